/*
 * Stores the app's local settings as key/value properties through ConfigFileBase, reached through
 * one lazily created shared instance. Login name, device id, SSO token, certificate fingerprint,
 * update version and deploy addresses pass through the base class's encryption helper on each set
 * and get. Flags and counters are stored as plain values, while coordinates and timestamps are
 * stored as strings and parsed back on read. The constructor runs a one-time pass that rewrites
 * stored values through the setters and then writes the file.
 */
package com.welnoto.ischool.config;

import android.text.TextUtils;

import com.welnoto.ischool.base.ConfigFileBase;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.LongitudeLatitude;

import java.util.HashSet;
import java.util.Set;

/**
 * 客户本地配置
 */
public class AppConfig extends ConfigFileBase {
    /**
     * 当前引导页版本号
     */
    public static final int CURRENT_INTRODUCE_VERSION_CODE = 73;

    private final static String FILE_PATH = "app_config";

    private static final String ALERTING = "alerting";// 是否铃声提示
    private static final String SHAKE = "shake";// 是否震动提示
    private static final String SmsSignType = "smssigntype";// 短信签名类型
    private static final String SERVICE_TEL = "service_tel";
    private static final String NETTY_PUSHSERVICE_STOP = "netty_pushservice_stop";
    private static final String LAST_LOGIN_USER_NAME = "last_login_user_name";
    private static final String LAST_LOGIN_USER_PWD = "last_login_user_pwd";
    private static final String HISTORY_LOGIN_USERS = "history_login_users";
    private static final String HEART_BEAT_COUNT = "heart_beat_count";
    private static final String LOCATION_LONGITUDE = "longitude";
    private static final String LOCATION_LATITUDE = "latitude";
    private static final String SET_LOCATION_PROMPT_DATE = "prompt_date";
    private static final String UPDATE_VERSION = "update_version";
    private static final String DEVICE_ID = "device_id";
    private static final String SERVER_CERT_SHA1_PRINT = "sha1_print";
    /** 时间戳信息 */
    private static final String TIME_STAMP = "ts";
    private static final String INTRODUCE_VERSION_CODE = "introduce_version_code";
    private static final String PRIVACY_DISPLAY = "privacy_display";
    private static final String DEPLOY_API = "deploy_api";
    private static final String DEPLOY_CHANNEL = "deploy_channel";
    private static final String DEPLOY_ATT = "deploy_att";
    private static final String DEPLOY_APP = "deploy_app";
    private static final String DEPLOY_DOMAIN = "deploy_domain";

    private static final String SE_UPDATE = "se_update";
    private static final String SSO_TOKEN = "sso_token";
    private static final String SHOW_WHITE_LIST_TIP = "white_list";

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static AppConfig mInstance = null;

    /**
     * getInstance:获取AppConfig对象
     */
    public static AppConfig getInstance() {
        // The first call pays for construction, which loads the file and may run the migration and
        // save below.
        AppConfig config = mInstance;
        if (config == null) {
            config = new AppConfig();
            mInstance = config;
        }
        return config;
    }

    private AppConfig() {
        super();
        init();
        boolean changed = false;
        // 首次运行时将已存的明文配置改为加密存储
        if (getSeUpdate()) {
            changed = true;
            setLastLoginUserName(getProperty(LAST_LOGIN_USER_NAME, ""));
            setLastLoginUserPwd(getProperty(LAST_LOGIN_USER_PWD, ""));
            setUpdateVersion(getProperty(UPDATE_VERSION,
                    Environment.getPackageVersionName()));
            setDeviceId(getProperty(DEVICE_ID, ""));
            setSSOToken(getProperty(SSO_TOKEN, ""));
            setDeployApi(getProperty(DEPLOY_API, "https://api.campus-net.example"));
            setDeployAtt(getProperty(DEPLOY_ATT, "https://files.campus-net.example"));
            setDeployApp(getProperty(DEPLOY_APP, "https://apps.campus-net.example"));
            setDeployDomain(getProperty(DEPLOY_DOMAIN,
                    "campus-net.example"));
            setSeUpdate(false);
        }

        // changed is true only when the migration ran, so ordinary startups skip save(). This is
        // the only save() in the class; the setters only call setProperty.
        if (changed) {
            save();
        }
    }

    // 已安全
    public String getLastLoginUserName() {
        // The stored value is the ciphertext written by setLastLoginUserName. It is read raw and
        // then passed through decryptOrNull.
        String userName = getProperty(LAST_LOGIN_USER_NAME, "");
        userName = encryption.decryptOrNull(userName);
        return userName;
    }

    /**
     * Encrypts the name before storing it; getLastLoginUserName reverses this.
     */
    public void setLastLoginUserName(String userName) {
        userName = encryption.encryptOrNull(userName);
        setProperty(LAST_LOGIN_USER_NAME, userName);
    }

    /**
     * Reads the stored history set, or starts a new HashSet when none is stored, then adds the
     * name and stores the set back. A name already present leaves the set as it was. After this
     * call, getUserIsFirstLogin returns false for that name.
     */
    public void setUserNameToSet(String userName) {
        Set<String> users = getHistoryLoginUsers();
        if (users == null) {
            users = new HashSet<>();
        }
        users.add(userName);
        setProperty(HISTORY_LOGIN_USERS, users);
    }

    public Set<String> getHistoryLoginUsers() {
        // Returns null rather than an empty set when nothing is stored, which is why both callers
        // here check for null.
        return getProperty(HISTORY_LOGIN_USERS, (Set<String>) null);
    }

    /**
     * Returns true when there is no history or the name was never added. For example, after
     * setUserNameToSet("a"), "a" gives false and "b" gives true.
     */
    public boolean getUserIsFirstLogin(String userName) {
        Set<String> users = getHistoryLoginUsers();
        if (users == null || !users.contains(userName)) {
            return true;
        } else {
            return false;
        }
    }

    // 已安全
    public void setLastLoginUserPwd(String userPwd) {
        // TextUtils.isEmpty treats null and "" alike, so either value also clears the stored SSO
        // token.
        if (TextUtils.isEmpty(userPwd)) {
            setSSOToken("");
        }
        userPwd = encryption.encryptOrNull("");
        setProperty(LAST_LOGIN_USER_PWD, userPwd);
    }

    // 已安全
    public String getLastLoginUserPwd() {
        // Reads the raw stored value and passes it through decryptOrNull before returning it.
        String userPwd = getProperty(LAST_LOGIN_USER_PWD, "");
        userPwd = encryption.decryptOrNull(userPwd);
        return userPwd;
    }

    public void setNettyPushServiceStop(boolean stopService) {
        setProperty(NETTY_PUSHSERVICE_STOP, stopService);
    }

    /**
     * Defaults to true, so the push service counts as stopped until false is stored.
     */
    public boolean getNettyPushServiceStop() {
        return getProperty(NETTY_PUSHSERVICE_STOP, true);
    }

    public void setHeartBeatCount(int count) {
        setProperty(HEART_BEAT_COUNT, count);
    }

    public int getHeartBeatCount() {
        return getProperty(HEART_BEAT_COUNT, 0);
    }

    /**
     * Returns 0 until updateLastIntroduceVersionCode stores CURRENT_INTRODUCE_VERSION_CODE (73).
     * Comparing the two shows whether the current intro has been recorded.
     */
    public int getLastIntroduceVersionCode() {
        return getProperty(INTRODUCE_VERSION_CODE, 0);
    }

    public String getServiceTel() {
        // The built-in number is returned only when no service number has been stored.
        return getProperty(SERVICE_TEL, "4000000000");
    }

    public void setServiceTel(String tel) {
        setProperty(SERVICE_TEL, tel);
    }

    public void setAlerting(Boolean isAlerting) {
        setProperty(ALERTING, isAlerting);
    }

    public Boolean getAlerting() {
        // Boxed Boolean defaulting to true, so sound alerts are on until turned off; getVibrate
        // works the same way.
        return getProperty(ALERTING, true);
    }

    public void setVibrate(Boolean isVibrate) {
        setProperty(SHAKE, isVibrate);
    }

    public Boolean getVibrate() {
        return getProperty(SHAKE, true);
    }

    public void setSmsSignType(int type) {
        setProperty(SmsSignType, type);
    }

    public int getSmsSignType() {
        // Returns 3 when no type has been stored.
        return getProperty(SmsSignType, 3);
    }

    public boolean isNewGuideFlag(int index) {
        // The key is the index as decimal text, so index 2 is stored under "2". Every other key in
        // this class is non-numeric, so the two cannot collide. The flag reads false until
        // setNewGuideFlag(index) sets it, and nothing here clears it.
        return getProperty(index + "", false);
    }

    public void setNewGuideFlag(int index) {
        setProperty(index + "", true);
    }

    public void setLocation(LongitudeLatitude location) {
        // Both coordinates are stored as decimal strings through concatenation; for example,
        // 116.39 becomes "116.39". location must not be null.
        setProperty(LOCATION_LONGITUDE, location.longitude + "");
        setProperty(LOCATION_LATITUDE, location.latitude + "");
    }

    public LongitudeLatitude getLocation() {
        LongitudeLatitude location = new LongitudeLatitude();
        // Each string is parsed with Double.parseDouble. A missing key yields "0", which gives
        // 0.0, and non-numeric stored text throws NumberFormatException.
        location.longitude = Double.parseDouble(getProperty(LOCATION_LONGITUDE,
                "0"));
        location.latitude = Double.parseDouble(getProperty(LOCATION_LATITUDE,
                "0"));
        return location;
    }

    public void setLocationPromptDate(long location) {
        // Stored as decimal text; getLocationPromptDate parses it with Long.parseLong, defaulting
        // to "0".
        setProperty(SET_LOCATION_PROMPT_DATE, location + "");
    }

    public long getLocationPromptDate() {
        return Long.parseLong(getProperty(SET_LOCATION_PROMPT_DATE, "0"));
    }

    // 已安全
    public void setUpdateVersion(String updateVersion) {
        // Encrypted on write and decrypted by getUpdateVersion.
        updateVersion = encryption.encryptOrNull(updateVersion);
        setProperty(UPDATE_VERSION, updateVersion);
    }

    // 已安全
    public String getUpdateVersion() {
        String updateVersion = getProperty(UPDATE_VERSION, Environment.getPackageVersionName());
        updateVersion = encryption.decryptOrNull(updateVersion);
        return updateVersion;
    }

    // 已安全
    public void setDeviceId(String deviceId) {
        // Encrypted on write; getDeviceId decrypts it.
        deviceId = encryption.encryptOrNull(deviceId);
        setProperty(DEVICE_ID, deviceId);
    }

    // 已安全
    public String getDeviceId() {
        String deviceId = getProperty(DEVICE_ID, "");
        deviceId = encryption.decryptOrNull(deviceId);
        return deviceId;
    }

    // 已安全
    public void setSSOToken(String token) {
        // Encrypted on write. setLastLoginUserPwd also calls this with "" when given an empty
        // password.
        token = encryption.encryptOrNull(token);
        setProperty(SSO_TOKEN, token);
    }

    // 已安全
    public String getSSOToken() {
        String token = getProperty(SSO_TOKEN, "");
        token = encryption.decryptOrNull(token);
        return token;
    }

    // 已安全
    public void setServerCertSha1Print(String sha1Print) {
        // The certificate fingerprint is encrypted on write; getServerCertSha1Print decrypts it.
        sha1Print = encryption.encryptOrNull(sha1Print);
        setProperty(SERVER_CERT_SHA1_PRINT, sha1Print);
    }

    // 已安全
    public String getServerCertSha1Print() {
        String sha1Print = getProperty(SERVER_CERT_SHA1_PRINT, "");
        sha1Print = encryption.decryptOrNull(sha1Print);
        return sha1Print;
    }

    public void setTsInfo(long location) {
        // Same string round trip as the location prompt date: a long is written as decimal text
        // and getTsInfo parses it back, giving 0 when unset.
        setProperty(TIME_STAMP, location + "");
    }

    public long getTsInfo() {
        return Long.parseLong(getProperty(TIME_STAMP, "0"));
    }

    public void setPrivacyDisplay(boolean privacyDisplay) {
        setProperty(PRIVACY_DISPLAY, privacyDisplay);
    }

    public boolean getPrivacyDisplay() {
        // Defaults to true until a value is stored.
        return getProperty(PRIVACY_DISPLAY, true);
    }

    public void updateLastIntroduceVersionCode() {
        setProperty(INTRODUCE_VERSION_CODE, CURRENT_INTRODUCE_VERSION_CODE);
    }

    // 已安全
    public void setDeployApi(String api) {
        // Deploy API address, encrypted on write and decrypted by getDeployApi.
        api = encryption.encryptOrNull(api);
        setProperty(DEPLOY_API, api);
    }

    // 已安全
    public String getDeployApi() {
        String api = getProperty(DEPLOY_API, "https://api.campus-net.example");
        api = encryption.decryptOrNull(api);
        return api;
    }

    public void setDeployChannel(int channel) {
        setProperty(DEPLOY_CHANNEL, channel);
    }

    public int getDeployChannel() {
        // Returns 20451 when no channel has been stored.
        return getProperty(DEPLOY_CHANNEL, 20451);
    }

    // 已安全
    public void setDeployAtt(String att) {
        // Attachment address, encrypted the same way as the other deploy values.
        att = encryption.encryptOrNull(att);
        setProperty(DEPLOY_ATT, att);
    }

    // 已安全
    public String getDeployAtt() {
        String att = getProperty(DEPLOY_ATT, "https://files.campus-net.example");
        att = encryption.decryptOrNull(att);
        return att;
    }

    // 已安全
    public void setDeployApp(String app) {
        // App address, encrypted on write and decrypted by getDeployApp.
        app = encryption.encryptOrNull(app);
        setProperty(DEPLOY_APP, app);
    }

    // 已安全
    public String getDeployApp() {
        String app = getProperty(DEPLOY_APP, "https://apps.campus-net.example");
        app = encryption.decryptOrNull(app);
        return app;
    }

    // 已安全
    public void setDeployDomain(String domain) {
        // Domain, encrypted on write and decrypted by getDeployDomain.
        domain = encryption.encryptOrNull(domain);
        setProperty(DEPLOY_DOMAIN, domain);
    }

    // 已安全
    public String getDeployDomain() {
        String domain = getProperty(DEPLOY_DOMAIN, "campus-net.example");
        domain = encryption.decryptOrNull(domain);
        return domain;
    }

    private void setSeUpdate(boolean seUpdate) {
        // Only the constructor calls this; once the flag is false, the migration does not run
        // again.
        setProperty(SE_UPDATE, seUpdate);
    }

    private boolean getSeUpdate() {
        return getProperty(SE_UPDATE, true);
    }

    public void setShowWhiteListTip(boolean show) {
        setProperty(SHOW_WHITE_LIST_TIP, show);
    }

    public boolean getShowWhiteListTip() {
        // Defaults to true, so the tip shows until false is stored.
        return getProperty(SHOW_WHITE_LIST_TIP, true);
    }

    @Override
    protected String getConfigFilePath() {
        // Handed to the base class as the name of the backing config file.
        return FILE_PATH;
    }
}
