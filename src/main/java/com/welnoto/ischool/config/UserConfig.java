/*
 * Keeps per-user settings in a config file whose name carries the logged-in user's id, using the
 * typed getProperty/setProperty of ConfigFileBase. One shared instance is built lazily for the
 * current login and keeps its user id until resetInstance clears it, so later calls made after the
 * login changes still use the earlier user's file until then. The profile entry is stored
 * encrypted, and the constructor re-stores, in a single pass, any profile saved before encryption
 * was applied.
 */
package com.welnoto.ischool.config;

import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.ConfigFileBase;
import com.welnoto.ischool.model.LoginUser;

import java.util.Calendar;

public class UserConfig extends ConfigFileBase {
    /**
     * Prefix of the per-user file name: getConfigFilePath appends the user id, so user 42 maps to
     * user_config_42.
     */
    private static final String FILE_PATH = "user_config_";

    private static final String VALID_TIME = "valid_time";
    private static final String CONTACT_VERSION = "contact_version";
    private static final String LAST_SELECTED_GROUP_ID = "last_selected_group_id";
    private static final String LAST_SELECTED_SCHOOL_ID = "last_selected_school_id";
    //////////////////////用户个人资料//////////////////
    private static final String USER_RPROFILE = "user_profile";
    //////////////////////////////////////////////////
    private static final String USER_LIMIT = "user_limit";
    private static final String LAST_HOMEWORK = "last_homework";
    private static final String DRAFT_CIRCLE = "draft_circle";
    private static final String DRAFT_HOMEWORK = "draft_homework";
    /**
     * Key of the one-time profile encryption flag; an absent key reads as true, so the migration
     * runs on the first load.
     */
    private static final String SE_UPDATE = "se_update";
    private static final String DRAFT_NOTIFY = "draft_notify";

    /**
     * Fixed for the life of the instance; it decides which user's file this object reads and
     * writes.
     */
    private long mUserId;

    /**
     * Returns null while nobody is logged in, because no instance is built then; once built, the
     * cached instance is returned without checking whether the login has changed.
     */
    public static UserConfig getCurrentUserInstance(){
        if(mInstance == null){
            AppService appService = AppService.getInstance();
            if(appService.isLogined()){
                LoginUser loginUser = (LoginUser) appService.getCurrentUser();
                mInstance = new UserConfig(loginUser.uid);
            }
        }
        return mInstance;
    }

    /**
     * After this, the next getCurrentUserInstance call builds a fresh instance for whoever is
     * logged in at that moment.
     */
    public static void resetInstance(){
        mInstance = null;
    }

    private static UserConfig mInstance;
    private UserConfig(long userId){
        // The id is stored before init() so that getConfigFilePath already returns the per-user
        // name if the base class uses it while initialising.
        mUserId = userId;
        init();
        if(getSeUpdate()){ //一次性将已存的个人资料改为加密存储
            // The stored profile is read raw, without decrypting, and written back through
            // setUserProfile, which encrypts it; the flag is then cleared and saved so later loads
            // skip this step.
            setUserProfile(getProperty(USER_RPROFILE, ""));
            setSeUpdate(false);
            save();
        }
    }

    @Override
    protected String getConfigFilePath() {
        return FILE_PATH + mUserId;
    }

    public long getContactVersion(){
        return getProperty(CONTACT_VERSION, (long)0);
    }

    public void setContactVersion(long value){
        setProperty(CONTACT_VERSION, value);
    }

    public long getLastSelectedGroupId() {
        return getProperty(LAST_SELECTED_GROUP_ID, (long)0);
    }

    public void setLastSelectedGroupId(long value) {
        setProperty(LAST_SELECTED_GROUP_ID, value);
    }

    public long getLastSelectedSchoolId() {
        return getProperty(LAST_SELECTED_SCHOOL_ID, (long)0);
    }

    public void setLastSelectedSchoolId(long value) {
        setProperty(LAST_SELECTED_SCHOOL_ID, value);
    }

    public String getUserProfile(){
        // The stored text goes through the inherited encryption helper; when nothing is stored,
        // the empty default is what gets decrypted.
        return encryption.decryptOrNull(getProperty(USER_RPROFILE, ""));
    }

    public void setUserProfile(String value){
        setProperty(USER_RPROFILE, encryption.encryptOrNull(value));
    }

    public boolean getUserLimit() {
        // Reads as true when the key has never been written.
        return getProperty(USER_LIMIT, true);
    }

    public void setUserLimit(boolean value) {
        setProperty(USER_LIMIT, value);
    }

    public long getValidTime(){
        // With no stored value the current time is returned, so an unset value reads as the
        // present moment.
        return getProperty(VALID_TIME, System.currentTimeMillis());
    }

    public void setLastHomework(String value){
        setProperty(LAST_HOMEWORK, value);
    }

    public String getLastHomework(){
        return getProperty(LAST_HOMEWORK, "");
    }

    public void setDraftCircle(String value){
        setProperty(DRAFT_CIRCLE, value);
    }

    public String getDraftCircle(){
        return getProperty(DRAFT_CIRCLE, "");
    }

    public void setDraftHomework(String value){
        setProperty(DRAFT_HOMEWORK, value);
    }

    public String getDraftHomework(){
        return getProperty(DRAFT_HOMEWORK, "");
    }

    public void setDraftNotify(String value){
        setProperty(DRAFT_NOTIFY, value);
    }

    public String getDraftNotify(){
        return getProperty(DRAFT_NOTIFY, "");
    }

    public void setValidTime(long timestamp) {
        // Stores the given moment plus one hour, not the moment itself; for example 0 ms is stored
        // as 3,600,000 ms.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        c.add(Calendar.HOUR, 1);
        setProperty(VALID_TIME, c.getTimeInMillis());
    }

    private void setSeUpdate(boolean value){
        setProperty(SE_UPDATE, value);
    }

    private boolean getSeUpdate(){
        return getProperty(SE_UPDATE, true);
    }
}
