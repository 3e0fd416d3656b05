/*
 * Keeps one shared client for the school service: getInstance lazily builds the instance, and the
 * instance carries a persistent cookie store, a Channel-Type header and the logged-in user with
 * its server config. Login runs in stages. An SSO ticket is either fetched with the saved SSO
 * token or made from username and password. The ticket is then exchanged at /mapi/login, deploy
 * addresses from the reply are pushed into DeployHelper, and on success user and config are
 * written to a session file. The constructor reads that file back, so after resetInstance the next
 * getInstance resumes the saved login. Logout empties the same file and the cookies on success or
 * error, and the upload methods need the restored or fresh login because they read the current
 * user's uid and the config's suid.
 */
package com.welnoto.ischool.api;
import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.android.volley.Request;
import com.heytap.msp.push.HeytapPushManager;
import com.welnoto.ischool.App;
import com.welnoto.ischool.CMAnalyticsKt;
import com.welnoto.ischool.base.ConfigFileBase;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.Convert;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.IAction;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.module.P2PCourseInfo;
import com.welnoto.ischool.model.AESInfo;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.ActivitysModel;
import com.welnoto.ischool.model.ActivitysResultModel;
import com.welnoto.ischool.model.Ad;
import com.welnoto.ischool.model.AdV2;
import com.welnoto.ischool.model.AskCategory;
import com.welnoto.ischool.model.AskDailyList;
import com.welnoto.ischool.model.AskNewMessageList;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.model.AuditedRecord;
import com.welnoto.ischool.model.AuditingRecord;
import com.welnoto.ischool.model.CMAnalyticsConfig;
import com.welnoto.ischool.model.CameraServerModel;
import com.welnoto.ischool.model.ChargeHistoryModel;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.ChildInfoDetailModel;
import com.welnoto.ischool.model.ChildList;
import com.welnoto.ischool.model.ChildRadar;
import com.welnoto.ischool.model.ChildSchoolServer;
import com.welnoto.ischool.model.ChildSemesterInfo;
import com.welnoto.ischool.model.ChildTags;
import com.welnoto.ischool.model.ClassCourse;
import com.welnoto.ischool.model.ClassHonorItem;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.ClassMemberListInfo;
import com.welnoto.ischool.model.Comment;
import com.welnoto.ischool.model.CommentV2List;
import com.welnoto.ischool.model.ConfigInfo;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.CreateVoteResult;
import com.welnoto.ischool.model.DiscoverInfo;
import com.welnoto.ischool.model.DiscoverInfoNew;
import com.welnoto.ischool.model.DiscoverService;
import com.welnoto.ischool.model.EventList;
import com.welnoto.ischool.model.FindClassResult;
import com.welnoto.ischool.model.FindClassResultNew;
import com.welnoto.ischool.model.FindSchoolResult;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.Honor;
import com.welnoto.ischool.model.HonorCategory;
import com.welnoto.ischool.model.HonorTemplate;
import com.welnoto.ischool.model.IdentifyImageList;
import com.welnoto.ischool.model.IschoolNotify;
import com.welnoto.ischool.model.IschoolRegInfo;
import com.welnoto.ischool.model.IscoolLiveVidioItem;
import com.welnoto.ischool.model.LearnBagModel;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.model.MicroCourse;
import com.welnoto.ischool.model.MicroCourseList;
import com.welnoto.ischool.model.MyInviteInfo;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.NewMenuItemFilter;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.NewMessage;
import com.welnoto.ischool.model.NewMessageCount;
import com.welnoto.ischool.model.NoviceTaskBase;
import com.welnoto.ischool.model.PopupAd;
import com.welnoto.ischool.model.Praise;
import com.welnoto.ischool.model.PraiseList;
import com.welnoto.ischool.model.PraiseUserList;
import com.welnoto.ischool.model.QRCode;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionAnswer;
import com.welnoto.ischool.model.QuestionAnswerList;
import com.welnoto.ischool.model.QuestionList;
import com.welnoto.ischool.model.QuestionOtherList;
import com.welnoto.ischool.model.RedPackAmountList;
import com.welnoto.ischool.model.RedPackPay;
import com.welnoto.ischool.model.RedpackInfo;
import com.welnoto.ischool.model.SSOModel;
import com.welnoto.ischool.model.School;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreCommentTemplate;
import com.welnoto.ischool.model.ScoreGroup;
import com.welnoto.ischool.model.ScoreLevelSummary;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.ScoreReportList;
import com.welnoto.ischool.model.ScoreSignInfo;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.model.SigninHomeAd;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.SigninMood;
import com.welnoto.ischool.model.SigninRecord;
import com.welnoto.ischool.model.SigninTaskInfo;
import com.welnoto.ischool.model.StudentHonorInfo;
import com.welnoto.ischool.model.StudentHonorListItem;
import com.welnoto.ischool.model.StudentScoreMsgList;
import com.welnoto.ischool.model.SwitchStatusModel;
import com.welnoto.ischool.model.TagScales;
import com.welnoto.ischool.model.TeacherComment;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopCharts;
import com.welnoto.ischool.model.TopSignIn;
import com.welnoto.ischool.model.Topic;
import com.welnoto.ischool.model.TopicSubjectList;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.model.UpgradeInfo;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.model.UserActivity;
import com.welnoto.ischool.model.UserActivityInfo;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.model.UserHomeInfo;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.model.UserProfile;
import com.welnoto.ischool.model.UserSelHonor;
import com.welnoto.ischool.model.UserSignin;
import com.welnoto.ischool.model.UserTaskAward;
import com.welnoto.ischool.model.UserVisitorInfo;
import com.welnoto.ischool.model.VerifyInfo;
import com.welnoto.ischool.model.Visitor;
import com.welnoto.ischool.model.Vote;
import com.welnoto.ischool.model.VoteCommentList;
import com.welnoto.ischool.model.VoteList;
import com.welnoto.ischool.model.VoteOtherList;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.net.volley.PersistentCookieStore;
import com.welnoto.ischool.net.volley.WebFormData;
import com.welnoto.ischool.util.AESCBCUtil;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.SerializableUtil;
import com.welnoto.ischool.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AppService
 * 提供Mapi服务的接口
 *
 * Client-side wrappers for the school app's HTTP endpoints. Each method only builds a URL and
 * parameters, hands them to a request helper inherited from AppClient, and wraps what that helper
 * returns in an AsyncResult, so the outcome always arrives through the callback, not as a return
 * value.
 *
 * Facade over AppClient for the school, growth, topic, IM, live-course and red-pack endpoints.
 * Every method only builds a URL or a parameter map and hands it to an AppClient helper. Each
 * returns the wrapped async handle at once, and the result arrives later through the callback. The
 * base address comes from DeployHelper.getAPI() on every call, so a change of deployment applies
 * to the next request without rebuilding this object.
 */
public class AppService extends AppClient {
	/**
	 * Log tag, used only by the constructor's session-restore message.
	 */
	private static final String TAG = "AppService";
	/**
	 * Sent as device_type in the login form; it is the same fixed value for every build flavour,
	 * unlike app_platform, which getAppPlatform picks by role.
	 */
	public static final String DEVICE_TYPE = "android";
	
	/**
	 * Built on first use by getInstance and dropped by resetInstance. Each new instance rereads
	 * the cookie store and the session file, so a reset does not log the user out by itself.
	 */
	private static AppService mInstance = null;
	/**
	 * Host for the face-recognition server, optionally with a port since it is pasted straight
	 * after the scheme. It is set only through setAddress and read only by
	 * getFaceRecognitionAsync, and it stays null until someone sets it.
	 */
	private String address;
	/**
	 * Synchronized on the class, so two threads that call it at the same moment cannot each build
	 * an instance and overwrite each other's cookie store and restored session.
	 */
	public synchronized static AppService getInstance() {
		if (mInstance == null) {
			mInstance = new AppService();
		}
		return mInstance;
	}
	
	/**
	 * Builds a user-agent text of the form apptype-android-version (role/model/release). The role
	 * is chosen from ProjectVersion in the order parent, teacher, master, with "unknown" when none
	 * matches. The version comes from Environment, and the model and release from
	 * android.os.Build. For example, a parent build of the first app type, version name 3.2.0, on
	 * a device whose model is M and whose release is 10, gives ischool-android-3.2.0
	 * (parent/M/10).
	 */
	public static String getUA() {
		String userType = ProjectVersion.isParent() ? "parent" :
				ProjectVersion.isTeacher() ? "teacher" :
				ProjectVersion.isMaster() ? "master" :
				"unknown";

		// Stays "unknown" when none of the four build checks below match. The checks run in order,
		// so if a build somehow passed two of them, the earlier one would name it.
		String appType = "unknown";
		if (ProjectVersion.isISCHOOL()) {
			appType = "ischool";
		} else if (ProjectVersion.isCMHSCHOOL()) {
			appType = "andedu";
		} else if (ProjectVersion.isZYSCHOOL()) {
			appType = "zysy";
		} else if (ProjectVersion.isYXTSCHOOL()) {
			appType = "yxt";
		}

		// String.format fills the five %s slots in the order listed. The model and release are
		// inserted as the device reports them, without escaping.
		return String.format("%s-android-%s (%s/%s/%s)",
				appType,
				Environment.getPackageVersionName(),
				userType,
				Build.MODEL,
				Build.VERSION.RELEASE);
	}
	
	/**
	 * Only drops the static reference. The old object keeps its fields, and the session file and
	 * cookie store are left untouched, so the next getInstance builds a fresh instance that
	 * restores the same login from disk.
	 */
	public static void resetInstance() {
		mInstance = null;
	}
	
	/**
	 * The order matters. The cookie store is installed first, so restored cookies go with the very
	 * first request. The channel header is taken from whatever DeployHelper holds now. The session
	 * file is read last, to fill mCurrentUser and mInterfaceConfig before any caller can ask
	 * isLogined.
	 */
	private AppService() {
		// Cookies persist under their own "app_service" name, separate from the "app_session"
		// file. For that reason logout and login clear the cookie store explicitly, beside the
		// session file.
		setCookieStore(new PersistentCookieStore(App.getAppContext(), "app_service"));
		// The channel is sent as decimal text. loginAsync replaces this header when the login
		// reply carries a positive channel, so the constructor's value only holds until the first
		// successful login on a new deploy.
		setHeader("Channel-Type", "" + DeployHelper.getChannel());

		// readSession assigns both fields before it computes its return value. A file holding a
		// user but no config therefore still leaves mCurrentUser set, and isLogined true, even
		// though the log line below is skipped.
		SessionConfig sc = new SessionConfig();
		if (sc.readSession(this)) {
			Log.i(TAG, "已通过文件恢复了session");
		}
	}
	
	/**
	 * Server configuration returned beside the user by /mapi/login. The upload URLs read its suid,
	 * so it must be present before any attachment upload. It is null before login and after
	 * logout.
	 */
	private ConfigInfo mInterfaceConfig;
	public ConfigInfo getInterfaceConfig() {
		return mInterfaceConfig;
	}
	
	/**
	 * Looks only at mCurrentUser, which a restored session file, a successful login or a logout
	 * changes. No request is made, so a session the server has already expired still reads as
	 * logged in here.
	 */
	public boolean isLogined() {
		return mCurrentUser != null;
	}
	
	/**
	 * Set only when the login endpoint answers with resultCode 0. The getUserInfoV2 request that
	 * may follow writes into this same object in place, so holders of the reference see the
	 * details appear later.
	 */
	private LoginUser mCurrentUser;
	public LoginUser getCurrentUser() {
		return mCurrentUser;
	}
	
	/**
	 * Persists the logged-in user and interface config as serialized strings in the "app_session"
	 * file, so a new AppService can resume without logging in.
	 */
//----------------------------session读写----------------------------

	/**
	 * 会话文件
	 */
	private static class SessionConfig extends ConfigFileBase {
		/**
		 * Property key under which the serialized LoginUser is stored in the session file.
		 */
		private static final String CURRENT_USER = "current_user";
		/**
		 * Property key for the serialized ConfigInfo; it is saved and read together with the user.
		 */
		private static final String INTERFACE_CONFIG = "interface_config";
		
		/**
		 * Names the file that the ConfigFileBase base class uses; the same name is used for
		 * saving, reading and clearing the session.
		 */
		@Override
		protected String getConfigFilePath() {
			return "app_session";
		}
		
		/**
		 * A fresh SessionConfig is created for each save, read or clear. init runs in the
		 * constructor, so callers never call it themselves before using the properties.
		 */
		public SessionConfig() {
			init();
		}
		
		/**
		 * 存储会话
		 */
		public void saveSession(AppService service) {
			// Both properties are set before the single save call, so the file is written with a
			// user and config taken from the same moment. SerializableUtil turns each object into
			// a string for storage.
			setProperty(CURRENT_USER, 
					SerializableUtil.objectToString(service.mCurrentUser));
			setProperty(INTERFACE_CONFIG, 
					SerializableUtil.objectToString(service.mInterfaceConfig));
			save();
		}
		
		/**
		 * Reads both keys with a null default, converts them back with SerializableUtil, and casts
		 * them to LoginUser and ConfigInfo. It returns true only when both came back non-null.
		 */
		public boolean readSession(AppService service) {
			service.mCurrentUser = (LoginUser) SerializableUtil.stringToObject(
					getProperty(CURRENT_USER, (String)null));
			service.mInterfaceConfig = (ConfigInfo) SerializableUtil.stringToObject(
					getProperty(INTERFACE_CONFIG, (String)null));
			return service.mCurrentUser != null && service.mInterfaceConfig != null; 
		}
	}
	
	/**
	 * Handle returned by the six-argument loginAsync. It is an instance field because the SSO
	 * callbacks assign it, and it is reset to null at the start of each call.
	 */
	private IAsyncResult loginResult = null;
	/**
	 * Chooses one of three ways in. A non-empty suid logs in directly. An empty password asks the
	 * SSO service for a fresh ticket using the saved SSO token. Otherwise username and password
	 * are exchanged for a ticket first, and isAutoLogin is passed on as loginSSOAsync's isEncrypt
	 * flag. That flag decides whether the password is AES-encrypted with a prelogin iv or sent
	 * through StringUtils.encryptionBase64. Every path ends in the eight-argument loginAsync, or
	 * in complete.onComplete with the server's code or -1.
	 */
	public synchronized IAsyncResult loginAsync(final String userName, final String password,
												final boolean isAutoLogin, final String suid, final boolean firstLogin,
												final IAsyncCallback<ApiResult> complete) {

		// Cleared first, so a handle left by an earlier call is never returned from this one.
		loginResult = null;
		// The stored server certificate fingerprint is blanked, and saved below, before any
		// request goes out. Each login through this method therefore starts with an empty
		// fingerprint in AppConfig.
		AppConfig.getInstance().setServerCertSha1Print("");
		AppConfig.getInstance().save();
		// A non-empty suid skips the SSO stage. The inner call gets no sso token, so it sends suid
		// in place of username and password, with fromSilent false and firstLogin passed through.
		if (!TextUtils.isEmpty(suid)) {
			// 如果传了suid直接登录
			loginResult = loginAsync(null, null, firstLogin, false, null, suid, complete);
		} else if (TextUtils.isEmpty(password)) {
			// 如果password为空的话，必须使用SSO票据登录
			getSSOTokenAsync(new IAsyncCallback<ApiDataResult<SSOModel>>() {
				@Override
				public void onComplete(ApiDataResult<SSOModel> ssoToLogin) {
					// The ticket is used only when the reply exists, has data and has resultCode
					// 0. Every other shape falls to the failure branch, which reports through
					// onComplete and leaves an empty AsyncResult as the handle.
					if (ssoToLogin != null && ssoToLogin.data != null && ssoToLogin.resultCode == 0) {
						loginResult = loginAsync(null, null, firstLogin, false, ssoToLogin.data.token, null, complete);
					} else {
						if (complete != null) {
							// A reply with a non-zero code passes that code and message on
							// unchanged. A null reply, or one with code 0 but no data, is reported
							// as -1 with the poor-network message.
							if (ssoToLogin != null && ssoToLogin.resultCode != 0) {
								complete.onComplete(new ApiResult(ssoToLogin.resultCode, ssoToLogin.resultMsg));
							} else {
								complete.onComplete(new ApiResult(-1, "手机网络不佳,请检查后尝试"));
							}
						}
						// An empty AsyncResult stands for "no login request was sent", so
						// loginResult is not left null after a failure.
						loginResult = new AsyncResult();
					}
				}
				@Override
				public void onError(ErrorInfo errorInfo) {
					if (complete != null) {
						complete.onComplete(new ApiResult(-1, "手机网络不佳,请检查后尝试"));
					}
					loginResult = new AsyncResult();
				}
			});
		} else {
			// 先获取SSO票据，用SSO票据登录
			loginSSOAsync(userName, password, isAutoLogin, new IAsyncCallback<ApiDataResult<SSOModel>>() {
				@Override
				public void onComplete(ApiDataResult<SSOModel> ssoToLogin) {
					if (ssoToLogin != null && ssoToLogin.data != null && ssoToLogin.resultCode == 0) {
						// The long-lived sso value is saved only on this password path. The
						// empty-password path and autoLoginByLastUserAsync later read it back
						// through getSSOTokenAsync to get a new token without a password.
						AppConfig.getInstance().setSSOToken(ssoToLogin.data.sso);
						AppConfig.getInstance().save();
						// The login endpoint receives the reply's token field. The sso value saved
						// just above is not what gets sent here.
						loginResult = loginAsync(null, null, firstLogin, false, ssoToLogin.data.token, null, complete);
					} else {
						if (complete != null) {
							if (ssoToLogin != null && ssoToLogin.resultCode != 0) {
								complete.onComplete(new ApiResult(ssoToLogin.resultCode, ssoToLogin.resultMsg));
							} else {
								complete.onComplete(new ApiResult(-1, "手机网络不佳,请检查后尝试"));
							}
						}
						// Same fallback as the other branch: the failure has already been
						// reported, and the handle becomes an empty AsyncResult.
						loginResult = new AsyncResult();
					}
				}
				@Override
				public void onError(ErrorInfo errorInfo) {
					if (complete != null) {
						complete.onComplete(new ApiResult(-1, "手机网络不佳,请检查后尝试"));
					}
					loginResult = new AsyncResult();
				}
			});
		}

		// Returns the field as it stands when this method ends. On the suid path that is the inner
		// login's handle. On the two SSO paths it is whatever the callback has assigned by then,
		// which is null if the callback has not yet run.
		return loginResult;
	}
	
	/**
	 * Posts the credentials to /mapi/login and fills a LoginUser and a ConfigInfo from the reply.
	 * If the account is activated and the domain did not change, it chains getUserInfoV2 into the
	 * same LoginUser before reporting. The session file is written only when the final result code
	 * is 0, and complete is called exactly once for that outcome.
	 */
	public synchronized IAsyncResult loginAsync(final String username, final String password,
												final boolean firstLogin, final boolean fromSilent,
												final String sso, final String suid,
												final IAsyncCallback<ApiResult> complete) {
		// Last stage of every login chain. It saves the session when the result it receives has
		// code 0, then forwards that result to complete. It wraps complete, so the wrapper base
		// class holds the same callback.
		class my_complete extends AsyncCallbackWrapper<ApiResult> {

			public my_complete(IAsyncCallback<ApiResult> underlying) {
				super(underlying);
			}

			@Override
			public void onComplete(ApiResult result) {
				// On the detail-fetch path, the code seen here is the one from getUserInfoV2. A
				// failed detail fetch therefore skips the save even though mCurrentUser and
				// mInterfaceConfig are already set in memory.
				if (result.resultCode == 0) {
					SessionConfig sc = new SessionConfig();
					sc.saveSession(AppService.this);
				}
				
				if (complete != null) {
					complete.onComplete(result);
				}
			}
		}
		// A single instance serves both the direct finish and the detail-fetch finish, so the
		// save-then-report step is written once.
		final my_complete cHandle = new my_complete(complete);

		HashMap<String, String> params = new HashMap<String, String>();
		// The platform string depends on the build role: parent, teacher or master. getAppPlatform
		// picks it, and logout and setPushToken send the same value.
		params.put("app_platform", getAppPlatform());
		params.put("app_version", Environment.getPackageVersionName());
		params.put("device_type", DEVICE_TYPE);
		params.put("device_version", android.os.Build.VERSION.RELEASE);

		// Credential precedence: an sso token wins, then suid, and only when both are empty are
		// username and password sent. For example, suid "s" with sso "t" sends only token=t.
		if (TextUtils.isEmpty(sso)) {
			if (TextUtils.isEmpty(suid)) {
				params.put("username", username);
				params.put("password", password);
			} else {
				params.put("suid", suid);
			}
		} else {
			params.put("token", sso);
		}
		// Booleans travel as "1" or "0". fromSilent is not sent this way; it adds from=silent only
		// when true.
		params.put("first_login", firstLogin ? "1" : "0");
		// Only the language part of the default locale is checked, so every Chinese locale, such
		// as zh_CN or zh_TW, sends zh-cn. Any other language, for example en_US or ja_JP, sends
		// english.
		params.put("language", "zh".equals(Locale.getDefault().getLanguage()) ? "zh-cn" : "english");
		if (fromSilent) {
			params.put("from", "silent");
		}
		// The same OSUtil device id is also sent by logoutAsync, setPushToken and initDevice. The
		// manufacturer and model come straight from android.os.Build.
		params.put("deviceId", OSUtil.getDeviceId());
		params.put("deviceManuf", Build.MANUFACTURER);
		params.put("deviceModel", Build.MODEL);

		// 取返回结果的两个模型类
		final LoginUser userInfo = new LoginUser();
		// Both models start empty. They are handed to fillModel with the login URL and read back
		// in its callback, and they become the session state only when the result code is 0.
		final ConfigInfo config = new ConfigInfo();
		
		// Built from the API address current at call time. The reply below may replace that
		// address, but only for later requests.
		String loginUrl = DeployHelper.getAPI() + "/mapi/login";
		
		// Cookies from any earlier account or domain are dropped right before the login request,
		// so the new session's cookies start from nothing.
		clearCookieStore();
		
		// fillModel gets the URL, the form, this wrapper, and the two models to fill. The wrapper
		// decides whether to finish at once or chain the detail request, and both routes end at
		// cHandle.
		return new AsyncResult(fillModel(loginUrl, params, new AsyncCallbackWrapper<ApiResult>(cHandle) {
			
			@Override
			public void onComplete(ApiResult loginResult) {
				if (loginResult.resultCode == 0) {
					// The new user and config are swapped in before the deploy block. The
					// DeployHelper updates and the analytics calls below therefore see the new
					// account.
					mCurrentUser = userInfo;
					mInterfaceConfig = config;

					// Becomes true only when the reply names a domain different from the stored
					// one. When true, the detail fetch is skipped and the login reports straight
					// away.
					boolean domainChanged = false;

					//更新Deploy
					if (mCurrentUser.deploy != null) {
						// Each address is replaced only when the reply carries a non-empty value.
						// A deploy block with only some fields set keeps the others as they were.
						if (!TextUtils.isEmpty(mCurrentUser.deploy.api)) {
							DeployHelper.setAPI(mCurrentUser.deploy.api);
						}
						if (!TextUtils.isEmpty(mCurrentUser.deploy.att)) {
							DeployHelper.setATT(mCurrentUser.deploy.att);
						}
						if (!TextUtils.isEmpty(mCurrentUser.deploy.app)) {
							DeployHelper.setAPP(mCurrentUser.deploy.app);
						}
						if (!TextUtils.isEmpty(mCurrentUser.deploy.domain)) {
							// Compared before setDomain runs, so the flag reflects the old stored
							// domain. A reply naming the same domain gives false; any different
							// one gives true.
							domainChanged = !DeployHelper.getDomain().equals(mCurrentUser.deploy.domain);
							DeployHelper.setDomain(mCurrentUser.deploy.domain);
						}

						// A channel of 0 or less leaves both DeployHelper and the Channel-Type
						// header unchanged. A positive one updates both, so the header matches
						// from the next request on.
						if (mCurrentUser.deploy.channel > 0) {
							DeployHelper.setChannel(mCurrentUser.deploy.channel);
							setHeader("Channel-Type", "" + DeployHelper.getChannel());
						}
					}

					// Runs after the deploy block, so the analytics update happens with the
					// addresses from this reply already stored.
					CMAnalyticsKt.updateConfig();
					// The analytics user id is the mobile from the login reply. When that is null
					// or empty, AppConfig's last login user name is used instead.
					String userId = mCurrentUser.mobile;
					if (userId == null || userId.isEmpty()) {
						userId = AppConfig.getInstance().getLastLoginUserName();
					}
					CMAnalyticsKt.login(userId);
					// 如果要获取详细信息
					if (userInfo.activated && !domainChanged) {
						// Built after setAPI, so the detail request goes to the API address this
						// reply just set, not to the one the login was sent to.
						String getUserInfoUrl = DeployHelper.getAPI()
								+ "/mapi/getUserInfoV2?uid=" + userInfo.uid;
						// Fills the same userInfo object that is already mCurrentUser and routes
						// the outcome to cHandle. The detail call's result code then decides
						// whether the session is saved.
						fillModel(getUserInfoUrl, null, cHandle, userInfo);
					} else {
						// Accounts that are not activated, and logins that changed domain, finish
						// here. The login reply alone then decides the save.
						cHandle.onComplete(loginResult);
					}
				} else {
					// A failed login reaches cHandle with its own code. mCurrentUser,
					// mInterfaceConfig and the session file keep whatever they held before the
					// call.
					cHandle.onComplete(loginResult);
				}
			}
		}, userInfo, config));
	}
	

	/**
	 * Handle returned by autoLoginByLastUserAsync. Like loginResult, it is assigned inside
	 * callbacks and returned at the end.
	 */
	private IAsyncResult autoLoginResult = null;
	/**
	 * 询问服务器获取最新SSO票据进行自动登录
	 */
	public IAsyncResult autoLoginByLastUserAsync(final boolean fromSilent, final IAsyncCallback<ApiResult> complete) {
		// Logs in again with the SSO token saved by the last password login. It fails at once with
		// code 2 when no token was saved. Otherwise it exchanges the token for a fresh one and
		// runs the eight-argument login with firstLogin false and fromSilent passed through.
		autoLoginResult = null;
		// As in the password login, the stored server certificate fingerprint is blanked and saved
		// before the token request goes out.
		AppConfig.getInstance().setServerCertSha1Print("");
		AppConfig.getInstance().save();
		final String ssoLoginToken = AppConfig.getInstance().getSSOToken(); // 最近一次成功保存的票据
		// No request is made when the token is empty. Code 2 lets callers tell "nothing saved"
		// apart from the -1 network failures below.
		if (TextUtils.isEmpty(ssoLoginToken)) {
			if (complete != null)
				complete.onComplete(new ApiResult(2, "没有保存的用户信息"));
			return new AsyncResult(); //取消登录
		}
		// 从服务器获得最新的SSO票据
		getSSOTokenAsync(new IAsyncCallback<ApiDataResult<SSOModel>>() {

			@Override
			public void onComplete(ApiDataResult<SSOModel> ssoResult) {
				// Unlike the other SSO callbacks, resultCode is not checked here. Any reply that
				// carries data goes on to the login request.
				if (ssoResult != null && ssoResult.data != null) { // 已成功获取了最新的SSOToken
					autoLoginResult = loginAsync(null, null, false, fromSilent, ssoResult.data.token, null, complete);
				} else {
					if (complete != null) {
						// A server error keeps its message, but its code is replaced by -1.
						// Callers therefore cannot read the SSO service's own code on this path.
						if (ssoResult != null && ssoResult.resultCode != 0) {
							complete.onComplete(new ApiResult(-1, ssoResult.resultMsg));
						} else {
							complete.onComplete(new ApiResult(-1, "手机网络不佳,请检查后尝试" ));
						}
					}
					autoLoginResult = new AsyncResult();
				}
			}
			@Override
			public void onError(ErrorInfo errorInfo) {
				if (complete != null) {
					complete.onComplete(new ApiResult(-1, "手机网络不佳,请检查后尝试" ));
				}
				autoLoginResult = new AsyncResult();
			}
		});
		// As with loginResult, this is null when the token callback has not yet run by the time
		// the method returns.
		return autoLoginResult;
	}
	
	/**
	 * Local cleanup shared by both outcomes of logoutAsync. It drops user and config, empties the
	 * session file and clears cookies, so a later resetInstance plus getInstance finds nothing to
	 * restore.
	 */
	class LogoutImpl implements IAction<Void, Void> {
		@Override
		public Void execute(Void args) {
			
			// 清除我自己保存的信息
			mCurrentUser = null;
			mInterfaceConfig = null;
			// A new SessionConfig is created only to clear it. clear followed by save writes an
			// empty file, so readSession later returns false.
			SessionConfig sc = new SessionConfig();
			sc.clear();
			sc.save();
			
			// 清除cookies
			clearCookieStore();
			return null;
		}
		
	};
	
	/**
	 * Synchronized with the login methods on this instance, so a logout cannot start while a login
	 * call is still building its request. The cleanup runs in both callbacks, so the app is logged
	 * out locally even when the request fails, and the caller's onComplete or onError comes after
	 * the cleanup.
	 */
	public synchronized IAsyncResult logoutAsync(final IAsyncCallback<ApiResult> complete) {
		final LogoutImpl cleanup = new LogoutImpl();
		String logoutUrl = DeployHelper.getAPI() + "/mapi/logout";
		HashMap<String, String> params = new HashMap<String, String>();
		// The same app_platform and deviceId that login sent, so the server receives the same
		// device fields at logout.
		params.put("app_platform", getAppPlatform());
		params.put("deviceId", OSUtil.getDeviceId());

		return new AsyncResult(getApiResult(logoutUrl, params,
				new IAsyncCallback<ApiResult>() {
					@Override
					public void onComplete(ApiResult result) {
						// Cleanup comes first, so by the time complete runs, isLogined is already
						// false whatever the server answered.
						cleanup.execute(null);
						if (complete != null) {
							complete.onComplete(result);
						}
					}

					@Override
					public void onError(ErrorInfo errorInfo) {
						// Errors still log out locally; the error is then passed to
						// complete.onError unchanged.
						cleanup.execute(null);
						if (complete != null) {
							complete.onError(errorInfo);
						}
					}
				}));
	}

	/**
	 * Registers a push token, telling the server which push service issued it. The checks run in
	 * order: OSUtil.isEmUi, OSUtil.isVivo, then HeytapPushManager.isSupportPush. The first that
	 * matches sets the service name, and the last name is the fallback when none match.
	 */
	public IAsyncResult setPushToken(String token, final IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI() + "/mapi/setPushToken";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("app_platform", getAppPlatform());
		params.put("deviceId", OSUtil.getDeviceId());
		// The vendor checks come before the push-library check, so a device that passes both is
		// reported under the vendor name.
		if (OSUtil.isEmUi()) {
			params.put("service", "huawei");
		} else if (OSUtil.isVivo()) {
			params.put("service", "Vivo");
		} else if (HeytapPushManager.isSupportPush()) {
			params.put("service", "Oppo");
		} else {
			params.put("service", "mipush");
		}

		return new AsyncResult(getApiResult(url, params, callback));

	}
	
	/**
	 * Sends only the device id and returns the reply's ts field as a Long.
	 */
	public IAsyncResult initDevice(IAsyncCallback<ApiDataResult<Long>> callback) {
		String url = DeployHelper.getAPI() + "/mapi/init";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceId", OSUtil.getDeviceId());
		return new AsyncResult(getSimpleApiDataResult(url, params, "ts", Long.class, callback));
	}
	
	/**
	 * Single-file upload with the default "open" auth type and "project" attach group.
	 */
	public IAsyncResult uploadAttachAsync(File attachFile, final IAsyncCallback<ApiDataResult<UploadAttachResult>> complete) {
		return uploadAttachAsync(attachFile, "open", "project", complete);
	}
	
	/**
	 * Wraps one file in a list, runs the multi-file upload, and reduces its array to the first
	 * element, or to null when the array is missing or empty. Only data is copied into the new
	 * result, and complete is called directly, so it must not be null.
	 */
	public IAsyncResult uploadAttachAsync(File attachFile, final String authType,
			final String attachGroup, final IAsyncCallback<ApiDataResult<UploadAttachResult>> complete) {
		List<File> attachFiles = new ArrayList<File>(1);
		attachFiles.add(attachFile);
		return uploadAttachAsync(attachFiles, authType, attachGroup, new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult[]>>(complete) {

			@Override
			public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
				ApiDataResult<UploadAttachResult> ret = new ApiDataResult<UploadAttachResult>();
				ret.data = result.data != null && result.data.length > 0 ? result.data[0] : null;
				complete.onComplete(ret);
			}
		});
	}

	/**
	 * Multi-file upload with the same default "open" auth type and "project" group.
	 */
	public IAsyncResult uploadAttachAsync(Iterable<File> uploadFiles, final IAsyncCallback<ApiDataResult<UploadAttachResult[]>> complete) {
		return uploadAttachAsync(uploadFiles, "open", "project", complete);
	}
	
	/**
	 * Adds the files as form fields attach1, attach2 and so on, in iteration order. It posts them
	 * to the attachment server from DeployHelper.getATT, not to the API address, under
	 * authType/attachGroup/uid with the config's suid, and turns the reply into one
	 * UploadAttachResult per file. It needs a logged-in session, because it reads getCurrentUser
	 * and getInterfaceConfig.
	 */
	public IAsyncResult uploadAttachAsync(Iterable<File> uploadFiles, final String authType,
			final String attachGroup, final IAsyncCallback<ApiDataResult<UploadAttachResult[]>> complete) {
		WebFormData formData = new WebFormData();
		
		// The index counts the files and doubles as the 1-based field suffix. Three files give
		// attach1 to attach3 and an attachCount of 3; an empty Iterable gives no fields and a
		// count of 0.
		int index=0;
		for (File file : uploadFiles) {
			index ++;
			formData.setField("attach" + index, file);
		}
		final int attachCount = index; // 一次上传多少个文件

		// For example, auth type open, group project, uid 7 and suid s give
		// ATT/attachment/put/open/project/7?suid=s.
		String url = String.format("%s/attachment/put/%s/%s/%s?suid=%s",
				DeployHelper.getATT(), authType, attachGroup, getCurrentUser().uid, getInterfaceConfig().suid);
		return new AsyncResult( getJsonObjectAsync(url, formData, new AsyncCallbackWrapper<JSONObject>(complete) {
			
			@Override
			public void onComplete(JSONObject result) {
				ApiDataResult<UploadAttachResult[]> ret = new ApiDataResult<UploadAttachResult[]>();
				// The ret value is compared case-insensitively, so ok or OK both pass. Any other
				// value, or a missing data array, ends in onError with the raw reply in the
				// exception message.
				if ("OK".equalsIgnoreCase(result.optString("ret"))) {
					JSONArray attach = result.optJSONArray("data");
					if (attach != null) {
						// The array is sized by the number of files sent, not by the number of
						// entries returned. Slots for failed or missing entries stay null.
						ret.data = new UploadAttachResult[attachCount];
						// Stops at the shorter of the two, the sent count or the returned array.
						// For example, three files but two entries leave the third slot null.
						for (int i=0; i<attachCount && i<attach.length(); i++) {
							JSONArray a = attach.optJSONArray(i);
							// Each entry is an array whose index 1 is read as a success flag. On
							// success the whole entry builds an UploadAttachResult; on failure the
							// string at index 8 becomes resultMsg. A single success sets
							// resultCode to 0 even if others failed, and the last failure's
							// message wins.
							if (a.optBoolean(1)) {
								ret.resultCode = 0;
								ret.data[i] = new UploadAttachResult(a);
							} else {
								ret.resultMsg = a.optString(8);
							}
						}
						// 返回一个数组
						complete.onComplete(ret);
						return;
					}
				}

				complete.onError(new IAsyncCallback.ErrorInfo(new RuntimeException("上传失败：" + result.toString())));
			}
		}));
		
	}

	/**
	 * Same form, URL and session requirement as uploadAttachAsync, but it returns the whole reply
	 * JSON as data and treats the batch as all-or-nothing. Each success sets code 0, and the first
	 * failure sets -1 with that entry's message and stops the scan.
	 */
	public IAsyncResult uploadAttachForSchoolAsync(Iterable<File> uploadFiles, final String authType,
											 final String attachGroup, final IAsyncCallback<ApiDataResult<JSONObject>> complete) {
		WebFormData formData = new WebFormData();

		int index=0;
		for (File file : uploadFiles) {
			index ++;
			formData.setField("attach" + index, file);
		}
		final int attachCount = index; // 一次上传多少个文件

		String url = String.format("%s/attachment/put/%s/%s/%s?suid=%s",
				DeployHelper.getATT(), authType, attachGroup, getCurrentUser().uid, getInterfaceConfig().suid);
		return new AsyncResult( getJsonObjectAsync(url, formData, new AsyncCallbackWrapper<JSONObject>(complete) {

			@Override
			public void onComplete(JSONObject result) {
				ApiDataResult<JSONObject> ret = new ApiDataResult<>();
				if ("OK".equalsIgnoreCase(result.optString("ret"))) {
					JSONArray attach = result.optJSONArray("data");
					if (attach != null) {
						ret.data = result;
						// For example, entries ok, fail, ok give code -1 with the second entry's
						// message, and the third is not examined. Entries ok, ok give code 0.
						for (int i=0; i<attachCount && i<attach.length(); i++) {
							JSONArray a = attach.optJSONArray(i);
							if (a.optBoolean(1)) {
								ret.resultCode = 0;
							} else {
								ret.resultCode = -1;
								ret.resultMsg = a.optString(8);
								break;
							}
						}
						complete.onComplete(ret);
						return;
					}
				}

				complete.onError(new IAsyncCallback.ErrorInfo(new RuntimeException("上传失败：" + result.toString())));
			}
		}));

	}
	
	/**
	 * Builds the topic-post form: group ids, type, subject, title, content, award, recommend
	 * flags, optional activity and honor ids, sign type, a scheduled send time, per-group
	 * receivers, and attachments joined with ***. It returns the server's CreateTopicResult.
	 */
	public synchronized IAsyncResult createTopicAsync(List<Long> groupIds,
													  int topicType, long subjectType, String title,
													  String content, Iterable<UploadAttachResult> attach,
													  String award, boolean toHomePage, boolean toUpGroup, long activityId,
													  long honorId, int signType, String msgSendTime,
													  HashMap<Long, List<Long>> receiverMap,
													  final IAsyncCallback<ApiDataResult<CreateTopicResult>> complete) {
		// Stays empty when no receivers are given, and is still sent as msgReceiverUIds in that
		// case.
		String receiverMapJson = "";
		if (receiverMap != null && receiverMap.size() != 0) {
			Gson gson = new Gson();
			// Gson writes the map as a JSON object keyed by group id. For example, group 12 with
			// receivers 3 and 4 gives {"12":[3,4]}.
			receiverMapJson = gson.toJson(receiverMap);
			// When receivers are given, their group ids replace groupIds, so the groupid field
			// always matches the keys of msgReceiverUIds.
			groupIds = new ArrayList<>(receiverMap.keySet());
		}

		StringBuilder gidBuilder = new StringBuilder();
		// The ids are joined with commas and the trailing comma is removed, so [12, 34] gives
		// "12,34". With no ids, the last selected group from RuntimeConfig is used, which requires
		// one to have been selected.
		if (groupIds != null && groupIds.size() != 0) {
			for (Long gid : groupIds) {
				gidBuilder.append(gid + ",");
			}
			gidBuilder.deleteCharAt(gidBuilder.length() - 1);
		} else {
			gidBuilder.append(RuntimeConfig.getInstance().getLastSelectedGroup().gid);
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupid", gidBuilder.toString());
		params.put("topictype", "" + topicType);
		params.put("subject", "" + subjectType);
		params.put("title", title);
		params.put("content", content);
		params.put("award", award);
		params.put("toHomePage", toHomePage ? "1" : "0");
		params.put("toUpGroup", toUpGroup ? "1" : "0");
		// Zero and negative ids are left out of the form, rather than being sent as 0.
		if (activityId > 0) {
			params.put("activityid", "" + activityId);
		}
		if (honorId > 0) {
			params.put("honorId", "" + honorId);
		}
		params.put("signType", "" + signType);
		// A null time becomes an empty string, so the field is sent in every case.
		params.put("msgSendTime", msgSendTime == null ? "" : msgSendTime);
		params.put("msgReceiverUIds", receiverMapJson);

		// Each attachment contributes its rawInfo, with *** between entries. A null entry adds
		// nothing, and a null first entry keeps the builder empty, so the next entry gets no
		// leading separator. For example, [null, a, b] gives "a***b", and [a, null, b] gives
		// "a***b" as well.
		if (attach != null) {
			StringBuilder s = new StringBuilder();
			for (UploadAttachResult a : attach) {
				if (s.length() > 0) {
					if (a == null)
						s.append("");
					else
						s.append("***" + a.rawInfo);
				} else {
					if (a == null)
						s.append("");
					else 
						s.append("" + a.rawInfo);
				}
			}
			params.put("attach", s.toString());
		}
		
		String url = DeployHelper.getAPI() + "/mapi/createTopic";
		return new AsyncResult(getApiDataResult(url, params, CreateTopicResult.class, complete));
	}

    /**
     * Wraps one group id in a list and calls the full createTopicAsync by position. iconSum goes
     * to subjectType, content to title, fileInfo to content, controlInfo to attach, pTime to
     * award, and the two booleans to the recommend flags. anonymousUid goes to activityId and
     * align to honorId, with signType 0 and no send time or receivers.
     */
    public synchronized IAsyncResult createTopicAsync(long groupId, int type, long iconSum, String content,
                                                      String fileInfo, Iterable<UploadAttachResult> controlInfo, String pTime, boolean toGroupHome, boolean toLcooa, long anonymousUid, long align, IAsyncCallback<ApiDataResult<CreateTopicResult>> callback) {
        List<Long> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        return createTopicAsync(groupIds, type, iconSum, content, fileInfo, controlInfo, pTime, toGroupHome, toLcooa, anonymousUid, align, 0, null, null, callback);
    }

    /**
     * Sends the build's platform string and version name, and maps the reply into UpgradeInfo.
     */
    public IAsyncResult checkUpgradeAsync(IAsyncCallback<ApiDataResult<UpgradeInfo>> callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("platform", getAppPlatform());
        parameters.put("version", Environment.getPackageVersionName());
        String requestUrl = DeployHelper.getAPI() + "/mapi/checkUpdate";
        return new AsyncResult(getApiDataResult(requestUrl, parameters, UpgradeInfo.class, callback));
    }
    /**
     * 获取用户信息
     */
    public IAsyncResult getUserProfileAsync(IAsyncCallback<ApiDataResult<UserProfile>> callback) {
        // No parameters: the profile is for whichever account the session cookies belong to.
        String requestUrl = DeployHelper.getAPI() + "/mapi/profile";
        return new AsyncResult(getApiDataResult(requestUrl, null, UserProfile.class, callback));
    }

    public IAsyncResult getUserInfoAsync(long uid, IAsyncCallback<ApiDataResult<User>> callback) {
        // The uid is appended to the query unencoded; it is a long, so it is plain digits.
        String requestUrl = DeployHelper.getAPI() + "/mapi/getUserInfoV2?uid=" + uid;
        return new AsyncResult(getApiDataResult(requestUrl, null, User.class, callback));
    }

    /**
     * uids is passed through exactly as given; the users are read from the reply's list field.
     */
    public IAsyncResult getUsersInfoAsync(String uids, IAsyncCallback<ApiDataResult<List<User>>> callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("uids", uids);
        String requestUrl = DeployHelper.getAPI() + "/mapi/getUserInfoBatchV2";
        return new AsyncResult(getListApiDataResult(requestUrl, parameters, "list", User.class, callback));
    }
    /**
     * 获取服务号用户列表
     */
    public IAsyncResult getServiceUserListAsync(IAsyncCallback<ApiDataResult<List<PublishAccount>>> complete) {
        // Builds PublishAccount objects by hand, because the reply's list is an object keyed by
        // account id rather than an array. Each key becomes pid, and its value supplies name, logo
        // and the description read from the key intraduction. Accounts appear in the order the
        // JSONObject yields its keys.
        String requestUrl = DeployHelper.getAPI() + "/mapi/pubAccounts";
        return new AsyncResult(getJsonObjectAsync(requestUrl, new AsyncCallbackWrapper<JSONObject>(complete) {
            @Override
            public void onComplete(JSONObject data) {
                ApiDataResult<List<PublishAccount>> result = new ApiDataResult<>();
                fillModel(data, result);
                if (result.resultCode == 0) {
                    result.data = new LinkedList<>();
                    JSONObject jsonListObj = data.optJSONObject("list");
                    Iterator<String> listIterator = jsonListObj.keys();
                    while (listIterator.hasNext()) {
                        String key = listIterator.next();
                        JSONObject userObj = jsonListObj.optJSONObject(key);
                        PublishAccount publishAccount = new PublishAccount();
                        publishAccount.pid = Convert.toLong(key);
                        publishAccount.name = userObj.optString("name");
                        publishAccount.logo = userObj.optString("logo");
                        publishAccount.introduction = userObj.optString("intraduction");
                        result.data.add(publishAccount);
                    }
                }
                complete.onComplete(result);
            }
        }));
    }

    /**
     * 获取指定群组学生
     *
     * @param groupId      群组Id
     * @param withOptFields 是否需要可选字段
     */
    public IAsyncResult getStudentListAsync(final long groupId, boolean withOptFields,
                                            final IAsyncCallback<ApiDataResult<List<UserBase>>> complete) {
        // Parses a two-level keyed reply. list maps group ids to objects, and only the entry for
        // groupId is read; that entry maps student uids to objects with uname and avatar. A
        // missing group entry gives an empty list with code 0.
        IAsyncCallback<JSONObject> callback = new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                ApiDataResult<List<UserBase>> result = new ApiDataResult<>();
                fillModel(data, result);
                if (result.resultCode == 0) {
                    result.data = new LinkedList<>();
                    JSONObject studentGroupsObj = data.optJSONObject("list");
                    JSONObject jsonListObj = studentGroupsObj.optJSONObject(groupId + "");
                    if (jsonListObj != null) {
                        Iterator<String> listIterator = jsonListObj.keys();
                        while (listIterator.hasNext()) {
                            String key = listIterator.next();
                            UserBase userBase = new UserBase();
                            userBase.uid = Convert.toLong(key);
                            userBase.userName = jsonListObj.optJSONObject(key).optString("uname");
                            userBase.icon = jsonListObj.optJSONObject(key).optString("avatar");
                            result.data.add(userBase);
                        }
                    }
                }
                complete.onComplete(result);
            }

            @Override
            public void onError(ErrorInfo error) {
                complete.onError(error);
            }
        };
        // optFields is sent as 1 or 0 and gids holds this single group id.
        String requestUrl = DeployHelper.getAPI() + "/mapi/getGroupStudent?gids=" + groupId + "&optFields=" + (withOptFields ? 1 : 0);
        return new AsyncResult(getJsonObjectAsync(requestUrl, callback));
    }
    /**
     * 获取群组列表
     */
    public IAsyncResult getGroupListAsync(IAsyncCallback<ApiDataResult<List<Group>>> callback) {
        // Groups are read from the reply's list field.
        String requestUrl = DeployHelper.getAPI() + "/mapi/getGroupList";
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", Group.class, callback));
    }
    /**
     * 获取群新消息信息
     *
     * @param groupId 群Id
     * @param lts     时间戳
     */
    public IAsyncResult getGroupUpdateInfoAsync(final long groupId, long lts, final IAsyncCallback<ApiDataResult<List<Topic>>> complete) {
        final String requestUrl = String.format("%s/mapi/getGroupUpdate?groupid=%s&ts=%s", DeployHelper.getAPI(), groupId, lts);
        return new AsyncResult(getJsonObjectAsync(requestUrl, (Object) null, new AsyncCallbackWrapper<JSONObject>(complete) {
            @SuppressLint("UseSparseArrays")
            @Override
            public void onComplete(JSONObject data) {
                ApiDataResult<List<Topic>> result = new ApiDataResult<>();
                fillModel(data, result);
                if (result.resultCode == 0) {
                    // Maps topic id to topic. Whichever section first mentions an id creates the
                    // Topic and sets its tid.
                    Map<Long, Topic> maps = new HashMap<>();
                    JSONObject jsonRecommendsObj = data.optJSONObject("recommends");
                    JSONObject jsonCommentsObj = data.optJSONObject("comments");
                    JSONObject jsonPraisesObj = data.optJSONObject("praises");
                    if (jsonRecommendsObj != null) {
                        Iterator<String> listIterator = jsonRecommendsObj.keys();
                        while (listIterator.hasNext()) {
                            String tid = listIterator.next();
                            // Keys must be numeric. Long.parseLong throws on any other key, and
                            // that exception escapes the callback.
                            long tidLong = Long.parseLong(tid);
                            Topic item = maps.get(tidLong);
                            if (item == null) {
                                item = new Topic();
                                maps.put(tidLong, item);
                                item.tid = tidLong;
                            }
                            // Copies the fields of the recommend object onto the shared topic.
                            JsonMappingManager.fillModel(item, jsonRecommendsObj.optJSONObject(tid));
                        }
                    }
                    if (jsonCommentsObj != null) {
                        Iterator<String> listIterator = jsonCommentsObj.keys();
                        while (listIterator.hasNext()) {
                            String tid = listIterator.next();
                            long tidLong = Long.parseLong(tid);
                            Topic item = maps.get(tidLong);
                            if (item == null) {
                                item = new Topic();
                                maps.put(tidLong, item);
                                item.tid = tidLong;
                            }
                            // optJSONArray returns null when the value is not an array, and such a
                            // value adds no comments. An empty or non-array value leaves
                            // item.comments as an empty list, so commentCount becomes 0 if the
                            // topic was not given comments earlier.
                            JSONArray jsonArray = jsonCommentsObj.optJSONArray(tid);
                            if (item.comments == null) {
                                item.comments = new LinkedList<>();
                            }
                            for (int indexArray = 0; jsonArray != null && indexArray < jsonArray.length(); indexArray++) {

                                if (item.comments == null) {
                                    item.comments = new LinkedList<>();
                                }
                                Comment newItem = new Comment();
                                newItem.topicId = tidLong;
                                item.comments.add(newItem);

                                // The comment is added to the list before it is filled, so
                                // fillModel writes into the object that is already in the list.
                                // topicId is set first, so it is present even if fillModel does
                                // not set it.
                                JsonMappingManager.fillModel(newItem, jsonArray.optJSONObject(indexArray));
                            }

                            item.commentCount = item.comments.size();
                        }
                    }

                    if (jsonPraisesObj != null) {
                        Iterator<String> listIterator = jsonPraisesObj.keys();
                        while (listIterator.hasNext()) {
                            String tid = listIterator.next();
                            long tidLong = Long.parseLong(tid);
                            Topic item = maps.get(tidLong);
                            if (item == null) {
                                item = new Topic();
                                maps.put(tidLong, item);
                                item.tid = tidLong;
                            }
                            JSONArray jsonArray = jsonPraisesObj.optJSONArray(tid);
                            if (item.praises == null) {
                                item.praises = new LinkedList<>();
                            }
                            for (int indexArray = 0; jsonArray != null && indexArray < jsonArray.length(); indexArray++) {
                                if (item.praises == null) {
                                    item.praises = new LinkedList<>();
                                }
                                Praise newItem = new Praise();
                                newItem.topicId = tidLong;
                                item.praises.add(newItem);

                                // As with comments, each praise is listed before fillModel fills
                                // it, and carries the topic id.
                                JsonMappingManager.fillModel(newItem, jsonArray.optJSONObject(indexArray));
                            }
                            // praiseCount counts only the praises in this response; empty arrays
                            // give an empty list and a count of 0, as with comments.
                            item.praiseCount = item.praises.size();
                        }
                    }

                    // Copies the merged topics into a list. A successful reply with none of the
                    // three sections gives an empty list.
                    result.data = new ArrayList<>(maps.values());
                }
                complete.onComplete(result);
            }
        }));
    }
    /***
     * 获取分组下的数据Id
     *
     * @param type 主题类型
     * @param size 数量
     */
    public IAsyncResult getTopicIdListAsync(long groupId, int type, int size,
                                            IAsyncCallback<ApiDataResult<List<Long>>> callback) {
        // ts=1 and offset=0 are fixed, so this always asks for the first size ids of the given
        // type in the group.
        String requestUrl = String.format("%s/mapi/getTopicList?groupid=%s&type=%s&ts=1&offset=0&size=%s", DeployHelper.getAPI(), groupId, type, size);
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", Long.class, callback));
    }
    /**
     * 获取班群主题
     *
     * @param topic 根据ID获取
     */
    public IAsyncResult getTopicByIdAsync(long topic,
                                          final IAsyncCallback<ApiDataResult<Topic>> complete) {
        // Reuses the list parser and keeps only the first topic. The code and message are copied
        // over, and data stays null when the call failed or the list is empty.
        String requestUrl = DeployHelper.getAPI() + "/mapi/getTopicInfo?topic=" + topic;
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", Topic.class, new AsyncCallbackWrapper<ApiDataResult<List<Topic>>>(complete) {
            @Override
            public void onComplete(ApiDataResult<List<Topic>> listApiDataResult) {
                ApiDataResult<Topic> result = new ApiDataResult<>();
                result.resultCode = listApiDataResult.resultCode;
                result.resultMsg = listApiDataResult.resultMsg;
                if (listApiDataResult.resultCode == 0 && listApiDataResult.data != null && listApiDataResult.data.size() > 0) {
                    result.data = listApiDataResult.data.get(0);
                }
                complete.onComplete(result);
            }
        }));
    }
    /**
     * 获取班群主题
     */
    public IAsyncResult getTopicsInfoListAsync(String topics, final long groupId,
                                               IAsyncCallback<ApiDataResult<List<Topic>>> callback) {
        // The same getTopicInfo endpoint with the topics string put into the query as given. Each
        // returned topic gets groupId set locally before the caller sees the list.
        String requestUrl = DeployHelper.getAPI() + "/mapi/getTopicInfo?topic=" + topics;
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", Topic.class, new AsyncCallbackWrapper<ApiDataResult<List<Topic>>>(callback) {
            @Override
            public void onComplete(ApiDataResult<List<Topic>> listApiDataResult) {
                if (listApiDataResult.resultCode == 0 && listApiDataResult.data != null) {
                    for (Topic topic : listApiDataResult.data) {
                        topic.groupId = groupId;
                    }
                }
                // super hands the modified list on to the wrapped callback.
                super.onComplete(listApiDataResult);
            }
        }));
    }
    /**
     * 获取某人发表的topic
     */
    public IAsyncResult getUserTopicListAsync(long uid, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<Topic>>> callback) {
        // Paging values are sent as decimal text; what pageIndex counts from is up to the server.
        String requestUrl = DeployHelper.getAPI() + "/mapi/getUserTopicList";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("uid", "" + uid);
        parameters.put("pageIndex", "" + pageIndex);
        parameters.put("pageSize", "" + pageSize);
        return new AsyncResult(getListApiDataResult(requestUrl, parameters, "list", Topic.class, callback));
    }
    /**
     * 删除主题
     */
    public IAsyncResult deleteTopicAsync(long topic, IAsyncCallback<ApiResult> callback) {
        // The topic id is a path segment, not a query parameter.
        String requestUrl = DeployHelper.getAPI() + "/mapi/deleteTopic/" + topic;
        return new AsyncResult(getApiResult(requestUrl, callback));
    }
    /**
     * 推荐主题
     *
     * @param toHomePage 是否推荐到首页
     * @param toUpGroup  是否推荐到上级群
     */
    public IAsyncResult recommendTopicAsync(long topicId, boolean toHomePage, boolean toUpGroup, IAsyncCallback<ApiResult> callback) {
        // Both recommend flags are sent as 1 or 0 on every call, so leaving one false clears that
        // recommendation target.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("topicid", "" + topicId);
        parameters.put("toHomePage", toHomePage ? "1" : "0");
        parameters.put("toUpGroup", toUpGroup ? "1" : "0");
        String requestUrl = DeployHelper.getAPI() + "/mapi/recommend/";
        return new AsyncResult(getApiResult(requestUrl, parameters, callback));
    }
    /**
     * 赞主题
     */
    public IAsyncResult praiseTopicAsync(long topic, IAsyncCallback<ApiResult> callback) {
        String requestUrl = DeployHelper.getAPI() + "/mapi/praise/" + topic;
        // Same as the three-argument call with praise true.
        return praiseTopicAsync(topic, true, callback);
    }
    public IAsyncResult praiseTopicAsync(long topic, boolean praise, IAsyncCallback<ApiResult> callback) {
        // true sends isPraise=1 and false sends 0, on the same praise path, so one endpoint
        // handles both adding and removing a praise.
        String isPraise = praise ? "1" : "0";
        String requestUrl = DeployHelper.getAPI() + "/mapi/praise/" + topic + "?isPraise=" + isPraise;
        return new AsyncResult(getApiResult(requestUrl, callback));
    }
    /**
     * 获取赞过某个主题的用户列表
     */
    public IAsyncResult getTopicPraiseUserListAsync(long topic, int page, int size, IAsyncCallback<ApiDataResult<List<User>>> callback) {
        // Page and size are path segments. This form asks for neither avatars nor signatures.
        String requestUrl = DeployHelper.getAPI() + "/mapi/getTopicPraises/" + topic + "/" + page + "/" + size;
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", User.class, callback));
    }
    /**
     * 获取赞过某个主题的用户列表
     *
     * @param showIcon 是否返回头像
     * @param showSign 是否返回签名
     */
    public IAsyncResult getTopicPraiseUserListAsync(long topic, int page, int size, boolean showIcon, boolean showSign, IAsyncCallback<ApiDataResult<List<User>>> callback) {
        // The two flags choose a trailing segment: avatar, sign, or avatar,sign. With neither set,
        // the URL is the same as the shorter overload's.
        String requestUrl = DeployHelper.getAPI() + "/mapi/getTopicPraises/" + topic + "/" + page + "/" + size;
        if (showIcon && !showSign) {
            requestUrl += "/avatar";
        } else if (!showIcon && showSign) {
            requestUrl += "/sign";
        } else if (showIcon && showSign) {
            requestUrl += "/avatar,sign";
        }
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", User.class, callback));
    }
    /**
     * 评论主题、评论子评论
     */
    public IAsyncResult commentTopicAsync(long topic, long replyTo, String data, Iterable<UploadAttachResult> attaches, IAsyncCallback<ApiResult> callback) {
        // replyTo is sent as given. The attach field is built as in createTopicAsync: rawInfo
        // joined with ***, null entries adding nothing, and a null first entry leaving no leading
        // separator. The field is omitted when attaches is null.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("replyto", "" + replyTo);
        parameters.put("comment", data);
        if (attaches != null) {
            StringBuilder sb = new StringBuilder();
            for (UploadAttachResult attach : attaches) {
                if (sb.length() <= 0) {
                    if (attach != null) {
                        sb.append("" + attach.rawInfo);
                    } else {
                        sb.append("");
                    }
                } else {
                    //***分割
                    if (attach != null) {
                        sb.append("***" + attach.rawInfo);
                    } else {
                        sb.append("");
                    }
                }
            }
            parameters.put("attach", sb.toString());
        }
        String requestUrl = DeployHelper.getAPI() + "/mapi/comment/" + topic;
        return new AsyncResult(getApiResult(requestUrl, parameters, callback));
    }
    /**
     * 获取班群主题的评论列表(分页)
     */
    public IAsyncResult getTopicCommentListAsync(long topic, int page, int size, IAsyncCallback<ApiDataResult<List<Comment>>> callback) {
        // Topic, page and size go into the query by position through String.format.
        String requestUrl = String.format("%s/mapi/getTopicComments?topicid=%s&page=%s&size=%s", DeployHelper.getAPI(), topic, page, size);
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", Comment.class, callback));
    }
    /**
     * 获取通讯录
     */
    public IAsyncResult getContactListAsync(IAsyncCallback<ApiDataResult<List<User>>> callback) {
        String requestUrl = DeployHelper.getAPI() + "/mapi/getContacts";
        // Contacts are read from the reply's list field.
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", User.class, callback));
    }
    /**
     * 获取通讯录Version2
     */
    public IAsyncResult getContactV2ListAsync(IAsyncCallback<ApiDataResult<List<User>>> callback) {
        String requestUrl = DeployHelper.getAPI() + "/mapi/getContactsV2";
        // Same parsing as getContactListAsync, against the V2 endpoint.
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", User.class, callback));
    }

    /**
     * 获取通讯录版本
     */
    public IAsyncResult getContactsVersionAsync(IAsyncCallback<ApiDataResult<Long>> callback) {
        String requestUrl = DeployHelper.getAPI() + "/mapi/getContactsVersion";
        // Returns only the reply's version field, as a Long.
        return new AsyncResult(getSimpleApiDataResult(requestUrl, null, "version", Long.class, callback));
    }
    /**
     * 发送手机验证码
     */
    public IAsyncResult getSmsVerifyCodeAsync(String mobile, IAsyncCallback<ApiResult> callback) {
        // A null or empty mobile sends no mobile field at all.
        Map<String, String> parameters = new HashMap<>();
        if (!TextUtils.isEmpty(mobile)) {
            parameters.put("mobile", mobile);
        }
        String requestUrl = DeployHelper.getAPI() + "/mapi/getSMSVerifyCode";
        return new AsyncResult(getApiResult(requestUrl, parameters, callback));
    }
    /**
     * 修改个人信息
     */
    public IAsyncResult setUserInfoAsync(String realName, String mobile, String oldPassword, String newPassword, Integer sex, String sign,
                                         String verifyCode, IAsyncCallback<ApiResult> callback) {
        // Sends only the fields that are set, so the one-field setters below reuse this method by
        // passing null for the rest. A mobile is always paired with verifycode, and a new password
        // with the old one; an old password on its own is sent too.
        Map<String, String> parameters = new HashMap<>();
        if (!TextUtils.isEmpty(realName)) {
            parameters.put("realname", realName);
        }
        if (!TextUtils.isEmpty(mobile)) {
            parameters.put("mobile", mobile);
            parameters.put("verifycode", verifyCode);
        }
        if (!TextUtils.isEmpty(newPassword)) {
            parameters.put("passwordOld", oldPassword);
            parameters.put("passwordNew", newPassword);
        } else if (!TextUtils.isEmpty(oldPassword)) {
            parameters.put("passwordOld", oldPassword);
        }
        // sex is boxed, so null means "leave unchanged" while 0 can still be sent.
        if (sex != null) {
            parameters.put("sex", sex.toString());
        }
        if (!TextUtils.isEmpty(sign)) {
            parameters.put("sign", sign);
        }
        String requestUrl = DeployHelper.getAPI() + "/mapi/setUserInfo";
        return new AsyncResult(getApiResult(requestUrl, parameters, callback));
    }

    public IAsyncResult setRealNameAsync(String realName,
                                         IAsyncCallback<ApiResult> callback) {
        // Only realname is sent.
        return setUserInfoAsync(realName, null, null, null, null, null, null, callback);
    }

    public IAsyncResult setMobileAsync(String mobile, String verifyCode,
                                       IAsyncCallback<ApiResult> callback) {
        // Sends mobile together with verifycode; an empty mobile sends neither.
        return setUserInfoAsync(null, mobile, null, null, null, null, verifyCode, callback);
    }

    public IAsyncResult setPasswordAsync(String oldPassword, String newPassword,
                                         IAsyncCallback<ApiResult> callback) {
        // Sends passwordNew with passwordOld; with an empty new password, only passwordOld goes
        // out.
        return setUserInfoAsync(null, null, oldPassword, newPassword, null, null, null, callback);
    }

    public IAsyncResult setGenderAsync(int sex, IAsyncCallback<ApiResult> callback) {
        // The int is boxed to Integer, so every value, including 0, is sent.
        return setUserInfoAsync(null, null, null, null, sex, null, null, callback);
    }

    public IAsyncResult setSignAsync(String sign, IAsyncCallback<ApiResult> callback) {
        // An empty sign sends nothing, so this cannot clear a signature.
        return setUserInfoAsync(null, null, null, null, null, sign, null, callback);
    }
    public IAsyncResult setIconAsync(File icon, final IAsyncCallback<ApiDataResult<SetAvatarResult>> complete) {
        // Posts the file to /mapi/setAvatar and builds the SetAvatarResult by hand: avatar from
        // the top-level field, and a UserTaskAward only when a userTaskAward object is present.
        IAsyncCallback<JSONObject> onCallback = new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                ApiDataResult<SetAvatarResult> apiDataResult = new ApiDataResult<>();
                fillModel(data, apiDataResult);
                if (apiDataResult.resultCode == 0) {
                    apiDataResult.data = new SetAvatarResult();
                    apiDataResult.data.avatar = data.optString("avatar");
                    JSONObject jsonTaskObj = data.optJSONObject("userTaskAward");
                    if (jsonTaskObj != null) {
                        apiDataResult.data.userTaskAward = new UserTaskAward();
                        fillModel(jsonTaskObj, apiDataResult.data.userTaskAward);
                    }
                }
                complete.onComplete(apiDataResult);
            }

            @Override
            public void onError(ErrorInfo error) {
                complete.onError(error);
            }
        };
        String requestUrl = DeployHelper.getAPI() + "/mapi/setAvatar";
        return new AsyncResult(getJsonObjectAsync(requestUrl, icon, onCallback));
    }
    /**
     * 获取登录后广告
     */
    public IAsyncResult getLoginAfterAdAsync(long groupId, final IAsyncCallback<ApiDataResult<PopupAd>> complete) {
        // Fills a PopupAd from the reply's content object and fixes its type at 1. closeButton is
        // read as a boolean, and autoClose as the number behind showCloseButtonTime.
        String requestUrl = DeployHelper.getAPI() + "/mapi/adv/login?groupid=" + groupId;
        return new AsyncResult(getJsonObjectAsync(requestUrl, (Object) null, new AsyncCallbackWrapper<JSONObject>(complete) {
            @Override
            public void onComplete(JSONObject data) {
                ApiDataResult<PopupAd> apiDataResult = new ApiDataResult<>();
                fillModel(data, apiDataResult);
                if (apiDataResult.resultCode == 0) {
                    PopupAd popupAd = new PopupAd();
                    apiDataResult.data = popupAd;
                    JSONObject jsonContentObj = data.optJSONObject("content");
                    fillModel(jsonContentObj, popupAd);
                    popupAd.type = 1;
                    popupAd.showCloseButton = jsonContentObj.optBoolean("closeButton");
                    popupAd.showCloseButtonTime = jsonContentObj.optInt("autoClose");
                }
                complete.onComplete(apiDataResult);
            }
        }));
    }
    /**
     * 获取班群间弹广告
     */
    public IAsyncResult getGroupPopupAdAsync(long groupId, final IAsyncCallback<ApiDataResult<List<PopupAd>>> complete) {
        // list is keyed by ad id. Each key becomes aid, the type is fixed at 3, and closeButton is
        // read as a number. A value of 0 or more shows the close button with that time, a negative
        // value hides it, and a missing one reads as 0 and so shows it.
        String requestUrl = DeployHelper.getAPI() + "/mapi/adv/classlist?groupid=" + groupId;
        return new AsyncResult(getJsonObjectAsync(requestUrl, (Object) null, new AsyncCallbackWrapper<JSONObject>(complete) {
            @Override
            public void onComplete(JSONObject data) {
                ApiDataResult<List<PopupAd>> apiDataResult = new ApiDataResult<>();
                fillModel(data, apiDataResult);
                if (apiDataResult.resultCode == 0) {
                    List<PopupAd> popupAdList = new LinkedList<>();
                    apiDataResult.data = popupAdList;
                    JSONObject jsonListObj = data.optJSONObject("list");
                    Iterator<String> jsonListIterator = jsonListObj.keys();
                    while (jsonListIterator.hasNext()) {
                        String key = jsonListIterator.next();
                        JSONObject jsonItemObj = jsonListObj.optJSONObject(key);
                        PopupAd item = new PopupAd();
                        fillModel(jsonItemObj, item);
                        item.aid = Long.parseLong(key);
                        item.type = 3;
                        item.showCloseButtonTime = jsonItemObj.optInt("closeButton");
                        // For example, closeButton 5 gives time 5 and a shown button, and -1 gives
                        // a hidden button.
                        item.showCloseButton = item.showCloseButtonTime >= 0;
                        popupAdList.add(item);
                    }
                }
                complete.onComplete(apiDataResult);
            }
        }));
    }
    /**
     * 获取通用广告
     */
    public IAsyncResult getAdsAsync(long groupId, IAsyncCallback<ApiDataResult<AdV2>> callback) {
        // Reads the reply's startup field into AdV2; optFields=1 is always sent.
        String requestUrl = DeployHelper.getAPI() + "/mapi/getAds?groupid=" + groupId + "&optFields=1";
        return new AsyncResult(getApiDataResult(requestUrl, null, "startup", AdV2.class, callback));
    }

    /**
     * Builds DiscoverInfo by hand. Banner ads come from the keyed discover object, with type fixed
     * at 2, and services come from the keyed service object. A missing section leaves its list
     * null rather than empty.
     */
    public IAsyncResult getDiscoverInfoAsync(final IAsyncCallback<ApiDataResult<DiscoverInfo>> complete) {

        IAsyncCallback<JSONObject> finalCallback = new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                ApiDataResult<DiscoverInfo> discoverResult = new ApiDataResult<DiscoverInfo>();
                fillModel(result, discoverResult);
                if (discoverResult.resultCode == 0) {
                    discoverResult.data = new DiscoverInfo();
                    JSONObject discoverObject = result.optJSONObject("discover");
                    if (discoverObject != null) {
                        discoverResult.data.bannerAds = new LinkedList<Ad>();
                        Iterator<String> iterator = discoverObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONObject item = discoverObject.optJSONObject(key);
                            Ad bannerAd = new Ad();
                            fillModel(item, bannerAd);
                            bannerAd.type = 2;
                            discoverResult.data.bannerAds.add(bannerAd);
                        }
                    }

                    JSONObject serviceObject = result.optJSONObject("service");
                    if (serviceObject != null) {
                        discoverResult.data.services = new LinkedList<DiscoverService>();
                        Iterator<String> iterator = serviceObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONObject item = serviceObject.optJSONObject(key);
                            DiscoverService service = new DiscoverService();
                            fillModel(item, service);
                            discoverResult.data.services.add(service);
                        }
                    }
                }

                complete.onComplete(discoverResult);
            }

            @Override
            public void onError(ErrorInfo error) {
                complete.onError(error);
            }
        };

        String url = DeployHelper.getAPI() + "/mapi/discover";

        return new AsyncResult(getJsonObjectAsync(url, finalCallback));

    }

    public IAsyncResult getDiscoverInfoNewAsync(final IAsyncCallback<ApiDataResult<DiscoverInfoNew>> complete) {

        // Maps the whole reply into DiscoverInfoNew, with no field name passed.
        String url = DeployHelper.getAPI() + "/mapi_app/getDiscoverInfo";

        return new AsyncResult(getApiDataResult(url, null, DiscoverInfoNew.class, complete));

    }

    public IAsyncResult getServiceTelAsync(final IAsyncCallback<ApiDataResult<String>> complete) {
        // Returns only the reply's number field, as a String.
        String url = DeployHelper.getAPI() + "/mapi/cs400";
        return new AsyncResult(getSimpleApiDataResult(url, null, "number", String.class, complete));
    }

    public IAsyncResult getResetPasswordSmsAsync(String username, IAsyncCallback<ApiDataResult<String>> complete) {
        // The mobile goes into the query unencoded. For the build matched by isCMHSCHOOL, type=1
        // is added for teachers and type=2 for parents; other builds send no type. The reply's id
        // field comes back as a String.
        String url = DeployHelper.getAPI() + "/mapi/resetPasswordSMS?mobile=" + username;

        if (ProjectVersion.isCMHSCHOOL()) {
            if (ProjectVersion.isTeacher()) {
                url += "&type=1";
            } else if (ProjectVersion.isParent()) {
                url += "&type=2";
            }
        }
        return new AsyncResult(getSimpleApiDataResult(url, null, "id", String.class, complete));
    }

    public IAsyncResult resetPasswordAsync(String id, String code, String newPassword, IAsyncCallback<ApiResult> complete) {
        // Sends the id, the SMS code and the new password as form fields.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("code", code);
        params.put("newPassword", newPassword);
        String url = DeployHelper.getAPI() + "/mapi/resetPassword";
        return new AsyncResult(getApiResult(url, params, complete));
    }

    public IAsyncResult activeAsync(String activeId, String userName, String email, String activePwd, String verifyCode, IAsyncCallback<ApiResult> complete) {
        // activeId is sent under username only when non-empty; userName is always sent as mobile,
        // with the password and verify code.
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(activeId)) {
            params.put("username", activeId);
        }
        params.put("mobile", userName);
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }
        params.put("password", activePwd);
        params.put("verifycode", verifyCode);
        String url = DeployHelper.getAPI() + "/mapi/active";
        return new AsyncResult(getApiResult(url, params, complete));
    }

    public IAsyncResult getCreditCountAsync(IAsyncCallback<ApiDataResult<Long>> complete) {
        // Returns the reply's credits field as a Long.
        String url = DeployHelper.getAPI() + "/mapi/credits";
        return new AsyncResult(getSimpleApiDataResult(url, null, "credits", Long.class, complete));
    }

    public IAsyncResult getNewMessageCountAsync(final IAsyncCallback<ApiDataResult<NewMessageCount>> complete) {
        // All four optional counts are switched off.
        return getNewMessageCountAsync(false, false, false, false, complete);
    }

    public IAsyncResult getNewMessageCountAsync(final boolean needAsks, final boolean needBbCourse, boolean needSsm, boolean needHm, final IAsyncCallback<ApiDataResult<NewMessageCount>> complete) {
        // %s prints the booleans as true or false, not as 1 or 0. For example, needAsks true gives
        // needAsks=true.
        String url = String.format("%s/mapi/getNotifyCount?needAsks=%s&needBbCourse=%s&needSsm=%s&needHm=%s", DeployHelper.getAPI(), needAsks, needBbCourse, needSsm, needHm);
        return new AsyncResult(getApiDataResult(url, null, NewMessageCount.class, complete));
    }

    public IAsyncResult getNewMessageCountAsync(final boolean needAsks, final boolean needBbCourse, final long groupId, boolean needSsm, boolean needHm, final IAsyncCallback<ApiDataResult<NewMessageCount>> complete) {
        // Same as the overload above, plus a groupId query value.
        String url = String.format("%s/mapi/getNotifyCount?needAsks=%s&needBbCourse=%s&groupId=%s&needSsm=%s&needHm=%s", DeployHelper.getAPI(), needAsks, needBbCourse, groupId, needSsm, needHm);
        return new AsyncResult(getApiDataResult(url, null, NewMessageCount.class, complete));
    }

    public IAsyncResult getNewMessageListAsync(final IAsyncCallback<ApiDataResult<List<NewMessage>>> complete, final int defaultPageSize) {
        // The offset is fixed at 0, so only the first page of size defaultPageSize is asked for.
        String url = String.format("%s/mapi/getNotifyList?offset=%s&size=%s", DeployHelper.getAPI(), 0, defaultPageSize);
        return new AsyncResult(getListApiDataResult(url, null, "list", NewMessage.class, complete));
    }

    public IAsyncResult getServiceMessagesByMidsAsync(String mids, final IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>> complete) {
        // retver=1 is always sent beside the mids string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mids", mids);
        params.put("retver", "1");
        String url = DeployHelper.getAPI() + "/mapi/pubMessageBatch";
        return new AsyncResult(getListApiDataResult(url, params, "list", ServiceChatMessage.class, complete));
    }

    public IAsyncResult getServiceMessageListAsync(final long serviceUserId, int size, final IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>> complete) {
        // The reply's list is keyed by message id, and each value is an array parsed by
        // ServiceChatMessage.fillModel. The key becomes mid and the sender is set to
        // serviceUserId, since the parsed array does not provide it.
        final IAsyncCallback<JSONObject> finalCallback = new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                ApiDataResult<List<ServiceChatMessage>> messageResult = new ApiDataResult<List<ServiceChatMessage>>();
                fillModel(result, messageResult);
                if (messageResult.resultCode == 0) {
                    messageResult.data = new LinkedList<ServiceChatMessage>();
                    JSONObject object = result.optJSONObject("list");
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONArray item = object.optJSONArray(key);
                        ServiceChatMessage message = new ServiceChatMessage();
                        ServiceChatMessage.fillModel(message, item);
                        message.mid = key;
                        message.fromUserId = serviceUserId;
                        messageResult.data.add(message);
                    }
                }
                complete.onComplete(messageResult);
            }

            @Override
            public void onError(ErrorInfo error) {
                complete.onError(error);
            }
        };

        String url = DeployHelper.getAPI() + "/mapi/pubAccountMessages";

        Map<String, String> params = new HashMap<String, String>();
        params.put("account", serviceUserId + "");
        // mid is sent empty, so the request does not name a starting message.
        params.put("mid", "");
        params.put("size", size + "");
        return new AsyncResult(getJsonObjectAsync(url, params, finalCallback));
    }

    public IAsyncResult forwardServiceMessageAsync(String mid, long groupId, String message, IAsyncCallback<ApiDataResult<Long>> complete) {
        String url = DeployHelper.getAPI() + "/mapi/pubMessageForward";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mid", mid);
        params.put("groupid", groupId + "");
        params.put("message", message);
        // Returns the reply's topicid field as a Long.
        return new AsyncResult(getSimpleApiDataResult(url, params, "topicid", Long.class, complete));
    }

    public IAsyncResult getHomePageInfoAsync(long userId, IAsyncCallback<ApiDataResult<UserHomeInfo>> complete) {
        String url = DeployHelper.getAPI() + "/mapi/getUserHomeInfo";
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId + "");
        // Only the uid is sent; the reply maps into UserHomeInfo.
        return new AsyncResult(getApiDataResult(url, params, UserHomeInfo.class, complete));
    }

    public IAsyncResult getInvolvedInfoAsync(long userId, IAsyncCallback<ApiDataResult<UserActivityInfo>> complete) {
        String url = DeployHelper.getAPI() + "/mapi/getUserActivityInfo";
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId + "");
        return new AsyncResult(getApiDataResult(url, params, UserActivityInfo.class, complete));
    }

    public IAsyncResult getInvolvedListAsync(long userId, long pageIndex, long pageSize, IAsyncCallback<ApiDataResult<List<UserActivity>>> complete) {
        String url = DeployHelper.getAPI() + "/mapi/getUserActivityList";
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId + "");
        params.put("pageIndex", pageIndex + "");
        // Paging values are longs sent as decimal text.
        params.put("pageSize", pageSize + "");
        return new AsyncResult(getListApiDataResult(url, params, "list", UserActivity.class, complete));
    }

    public IAsyncResult getVisitorInfoAsync(long userId, IAsyncCallback<ApiDataResult<UserVisitorInfo>> complete) {
        String url = DeployHelper.getAPI() + "/mapi/getUserVisitorInfo";
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId + "");
        return new AsyncResult(getApiDataResult(url, params, UserVisitorInfo.class, complete));
    }

    public IAsyncResult getVisitorListAsync(long userId, long pageIndex, long pageSize, IAsyncCallback<ApiDataResult<List<Visitor>>> complete) {
        String url = DeployHelper.getAPI() + "/mapi/getUserVisitorList";
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId + "");
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize + "");
        // Same paging fields as getInvolvedListAsync, against the visitor list.
        return new AsyncResult(getListApiDataResult(url, params, "list", Visitor.class, complete));
    }

    public IAsyncResult getMeMenuGroupListAsync(IAsyncCallback<ApiDataResult<List<MeMenuGroup>>> complete) {
        String url = DeployHelper.getAPI() + "/mapi/getMeMenuList";
        // Groups are read from the reply's groupList field, not from list.
        return new AsyncResult(getListApiDataResult(url, null, "groupList", MeMenuGroup.class, complete));
    }

    public IAsyncResult behaviorTrackAsync(String d, long groupid, String message, IAsyncCallback<ApiResult> complete) {
        // Only the message is URL-encoded, through the inherited getUrlEncoderString; d goes into
        // the query as given.
        String url = String.format("%s/client/counter?d=%s&id=%s&m=%s", DeployHelper.getAPI(), d, groupid, getUrlEncoderString(message));
        return new AsyncResult(getApiResult(url, null, complete));
    }

    public IAsyncResult sendRegisterVerifyCodeAsync(String phoneNum, IAsyncCallback<ApiResult> complete) {
        // Three registration steps share this endpoint and differ only in the action field:
        // sending the code here, then verifying it, then signing up.
        String url = DeployHelper.getAPI() + "/moregister/classApply";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "mobile_code_send");
        params.put("mobile", phoneNum);
        return new AsyncResult(getApiResult(url, params, complete));
    }

    public IAsyncResult verifyRegisterVerifyCodeAsync(String phoneNum, String code, IAsyncCallback<ApiResult> complete) {
        String url = DeployHelper.getAPI() + "/moregister/classApply";
        Map<String, String> params = new HashMap<String, String>();
        // The code is checked together with the same mobile it was sent to.
        params.put("action", "mobile_code_vertify_new");
        params.put("mobile", phoneNum);
        params.put("code", code);
        return new AsyncResult(getApiResult(url, params, complete));
    }

    public IAsyncResult sendVerifyCodeAsync(String phoneNum, String captcha, Long ts, String sign, IAsyncCallback<ApiDataResult<VerifyInfo>> complete) {
        // ts is a boxed Long, so a null ts is sent as the text "null".
        String url = DeployHelper.getAPI() + "/mapi_sms/sendForOpenReg";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneNum);
        params.put("captcha", captcha);
        params.put("ts", ts + "");
        params.put("sign", sign);
        return new AsyncResult(getApiDataResult(url, params, VerifyInfo.class, complete));
    }

    public IAsyncResult getVerifyCaptchaCodeAsync(IAsyncCallback<ApiDataResult<String>> complete) {
        // Returns the captchaImg field as a String, not as decoded bytes.
        String url = DeployHelper.getAPI() + "/vcode/b64"; // base64 验证码图片
        return new AsyncResult(getSimpleApiDataResult(url, null, "captchaImg", String.class, complete));
    }

    public IAsyncResult sendWechatReg(String phoneNum, String captcha, long ts, String sign, IAsyncCallback<ApiDataResult<VerifyInfo>> complete) {
        // Same fields as sendVerifyCodeAsync, with a primitive ts, so a value is always present.
        String url = DeployHelper.getAPI() + "/mapi_sms/sendForWechatReg";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneNum);
        params.put("captcha", captcha);
        params.put("ts", ts + "");
        params.put("sign", sign);
        return new AsyncResult(getApiDataResult(url, params, VerifyInfo.class, complete));
    }

    public IAsyncResult registerUserAsync(String realName, String password, String city, IAsyncCallback<ApiResult> complete) {
        String url = DeployHelper.getAPI() + "/moregister/classApply";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "user_data_signup");
        params.put("realname", realName);
        params.put("password", password);
        // The city field is left out when city is null.
        if (city != null) {
            params.put("city", city);
        }
        return new AsyncResult(getApiResult(url, params, complete));
    }

    public IAsyncResult uploadIconForRegisterAsync(File file, final IAsyncCallback<ApiDataResult<String>> complete) {

        // A multipart form on the registration endpoint: the action field selects the avatar step,
        // and the file goes in Filedata.
        String url = DeployHelper.getAPI() + "/moregister/classApply";
        WebFormData formData = new WebFormData();
        formData.setField("action", "user_avatar_set");
        formData.setField("Filedata", file);

        // Passes data/avatar as the field name for the returned String.
        return new AsyncResult(getSimpleApiDataResult(url, formData, "data/avatar", String.class, complete));
    }

    public IAsyncResult findClassAsync(String classId, String mobile, IAsyncCallback<ApiDataResult<FindClassResult>> complete) {
        // Looks up a class by its class id and mobile, and reads the reply's data object into
        // FindClassResult.
        String url = DeployHelper.getAPI() + "/moregister_join/classApply";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "class_data_get");
        params.put("class_id", classId);
        params.put("mobile", mobile);
        return new AsyncResult(getApiDataResult(url, params, "data", FindClassResult.class, complete));
    }

    public IAsyncResult findClassListAsync(String mobile, IAsyncCallback<ApiDataResult<List<FindClassResultNew>>> complete) {
        // Classes are read from the reply's list field.
        String url = DeployHelper.getAPI() + "/mapi_openreg/findClassByCmMobile";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        return new AsyncResult(getListApiDataResult(url, params, "list", FindClassResultNew.class, complete));
    }

    public IAsyncResult joinClassAsync(long classId, String childName, int parentState, IAsyncCallback<ApiResult> complete) {
        String url = DeployHelper.getAPI() + "/mapi_openreg/joinClass";
        Map<String, String> params = new HashMap<String, String>();
        // The class id goes out as groupId, and parentState as relation.
        params.put("groupId", classId + "");
        params.put("studentName", childName);
        params.put("relation", parentState + "");
        return new AsyncResult(getApiResult(url, params, complete));
    }

    public IAsyncResult getAuditingUserListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<AuditingRecord>>> complete) {
        String url = DeployHelper.getAPI() + "/moregister_approve";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "waiting_list_data");
        // start is pageIndex times pageSize, so pages count from 0. For example, page 2 with size
        // 20 starts at 40.
        params.put("start", (pageIndex * pageSize) + "");
        params.put("length", pageSize + "");
        return new AsyncResult(getListApiDataResult(url, params, "list", AuditingRecord.class, complete));
    }

    public IAsyncResult getAuditedUserListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<AuditedRecord>>> complete) {
        String url = DeployHelper.getAPI() + "/moregister_approve";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "approved_list_data");
        // Same 0-based paging as getAuditingUserListAsync.
        params.put("start", (pageIndex * pageSize) + "");
        params.put("length", pageSize + "");
        return new AsyncResult(getListApiDataResult(url, params, "list", AuditedRecord.class, complete));
    }

    public IAsyncResult setAuditResultAsync(long id, boolean result, IAsyncCallback<ApiResult> complete) {
        String url = DeployHelper.getAPI() + "/moregister_approve";
        Map<String, String> params = new HashMap<String, String>();
        // true selects the agree action and false the disagree action; the id names the record.
        params.put("action", result ? "agree_approve_action" : "disagree_approve_action");
        params.put("id", id + "");
        return new AsyncResult(getApiResult(url, params, complete));
    }

    public IAsyncResult applyClassAsync(File teacherCert, long areaId, int schoolType, long schoolId, int gradeId, int classId, int teacherType, String referrerMobile, IAsyncCallback<ApiResult> complete) {
        WebFormData formData = new WebFormData();
        formData.setField("teacherCert", teacherCert);
        formData.setField("areaId", areaId + "");
        formData.setField("schoolType", schoolType + "");
        formData.setField("schoolId", schoolId + "");
        formData.setField("gradeId", gradeId + "");
        formData.setField("classId", classId + "");
        // teacherType -1 means "not chosen" and leaves the field out. referrerMobile is set
        // whatever its value.
        if (teacherType != -1) {
            formData.setField("teacherType", teacherType + "");
        }
        formData.setField("referrerMobile", referrerMobile);

        String url = DeployHelper.getAPI() + "/mapi_openreg/applyClass";
        return new AsyncResult(getApiResult(url, formData, complete));
    }

    public IAsyncResult findSchoolAsync(long areaId, int schoolType, IAsyncCallback<ApiDataResult<FindSchoolResult>> complete) {
        String url = DeployHelper.getAPI() + "/mapi_openreg/findSchool";
        Map<String, String> params = new HashMap<String, String>();
        params.put("areaId", areaId + "");
        params.put("schoolType", schoolType + "");
        // Both values are sent as decimal text; the reply maps into FindSchoolResult.
        return new AsyncResult(getApiDataResult(url, params, FindSchoolResult.class, complete));
    }

    public IAsyncResult createSchoolAsync(int schoolType, String schoolName, long areaId, IAsyncCallback<ApiDataResult<Long>> complete) {
        String url = DeployHelper.getAPI() + "/mapi_openreg/createSchool";
        Map<String, String> params = new HashMap<String, String>();
        params.put("schoolType", schoolType + "");
        params.put("schoolName", schoolName);
        params.put("areaId", areaId + "");
        // Returns the new school's id from the schoolId field.
        return new AsyncResult(getSimpleApiDataResult(url, params, "schoolId", Long.class, complete));
    }

    public IAsyncResult reportUserAsync(long userId, String content, IAsyncCallback<ApiResult> complete) {
        String url = DeployHelper.getAPI() + "/mapi_user/discloseUser";
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId + "");
        params.put("content", content);
        return new AsyncResult(getApiResult(url, params, complete));
    }

    public IAsyncResult getClassMemberListAsync(long groupId, IAsyncCallback<ApiDataResult<ClassMemberListInfo>> complete) {
        // The group id goes into the query; the reply maps into ClassMemberListInfo.
        String url = DeployHelper.getAPI() + "/mcmanage/getClassMemberList?groupId=" + groupId;
        return new AsyncResult(getApiDataResult(url, null, ClassMemberListInfo.class, complete));
    }

    public IAsyncResult sendJoinClassInviteAsync(long groupId, long memberId, IAsyncCallback<ApiResult> complete) {
        // Group and member ids go into the query by position.
        String url = String.format("%s/mcmanage/sendJoinClassInvite?groupId=%s&memberId=%s", DeployHelper.getAPI(), groupId, memberId);
        return new AsyncResult(getApiResult(url, null, complete));
    }

    public IAsyncResult removeClassMemberAsync(long groupId, long memberId, IAsyncCallback<ApiResult> complete) {
        // Same parameters as sendJoinClassInviteAsync, on the removal endpoint.
        String url = String.format("%s/mcmanage/removeClassMember?groupId=%s&memberId=%s", DeployHelper.getAPI(), groupId, memberId);
        return new AsyncResult(getApiResult(url, null, complete));
    }

    public IAsyncResult setClassAvatar(long groupId, File avatar, IAsyncCallback<ApiDataResult<String>> complete) {
        // The avatar is the only field besides groupId. These five setters each pass a single
        // non-null item to setClassInfoAsync.
        return setClassInfoAsync(groupId, avatar, null, null, null, null, null, complete);
    }

    public IAsyncResult setClassName(long groupId, String name, IAsyncCallback<ApiDataResult<String>> complete) {
        return setClassInfoAsync(groupId, null, name, null, null, null, null, complete);
    }

    public IAsyncResult setClassSign(long groupId, String sign, IAsyncCallback<ApiDataResult<String>> complete) {
        return setClassInfoAsync(groupId, null, null, sign, null, null, null, complete);
    }

    public IAsyncResult setClassPoem(long groupId, String poem, String poemAuthor, IAsyncCallback<ApiDataResult<String>> complete) {
        // The poem name and the poem content are sent together in one request.
        return setClassInfoAsync(groupId, null, null, null, poem, poemAuthor, null, complete);
    }

    public IAsyncResult setClassVow(long groupId, String vow, IAsyncCallback<ApiDataResult<String>> complete) {
        return setClassInfoAsync(groupId, null, null, null, null, null, vow, complete);
    }

	/**
	 * 保存班级头像、名称、签名、班诗、誓言
	 */
	public IAsyncResult setClassInfoAsync(long groupId, File file,
			String className, String classSign, String classPoemName,
			String classPoemContent, String classPoemVow,
			IAsyncCallback<ApiDataResult<String>> callback) {
		// 接口名
		String api = "/mapi_cmanage/setClassInfo";

		// Only the non-null items are added besides groupId, so each setter above changes one
		// thing. classPoemVow goes out as classVow. The reply's avatar field is returned as the
		// String result.
		WebFormData mFormData = new WebFormData();
		mFormData.setField("groupId", groupId + "");

		if (file != null) {
			mFormData.setField("avatar", file);
		}
		if (className != null) {
			mFormData.setField("className", className);
		}
		if (classSign != null) {
			mFormData.setField("classSign", classSign);
		}
		if (classPoemName != null) {
			mFormData.setField("classPoemName", classPoemName);
		}
		if (classPoemContent != null) {
			mFormData.setField("classPoemContent", classPoemContent);
		}
		if (classPoemVow != null) {
			mFormData.setField("classVow", classPoemVow);
		}

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getSimpleApiDataResult(url, mFormData, "avatar", String.class, callback);
		return new AsyncResult(value);
	}

	// 请假
	public IAsyncResult attendanceAskForLeave(long classid, long start,
			long stop, int type, String comment,
			IAsyncCallback<ApiResult> callback) {
		// start and stop are longs sent as decimal text. Note that the comment field is named
		// Comment with a capital C.
		String api = "/ischoolsignin/askForLeave";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classid", "" + classid);
		params.put("start", "" + start);
		params.put("stop", "" + stop);
		params.put("type", "" + type);
		params.put("Comment", comment);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiResult(url, params, callback);
		return new AsyncResult(value);
	}

	// 班级考勤签到列表
	public IAsyncResult getAttendanceClassList(long classid, String date,
			IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		// Signs in by numeric class id, sent as classid.
		String api = "/ischoolsignin/getClassSignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classid", "" + classid);
		params.put("date", date);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(url, params, "list",
				AttendanceSignInModel.class, callback);
		return new AsyncResult(value);
	}

	public IAsyncResult getAttendanceClassList(String classSid, String date,
			IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		// Same endpoint as the long overload, but the String id is sent as classSid.
		String api = "/ischoolsignin/getClassSignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classSid", classSid);
		params.put("date", date);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(url, params, "list",
				AttendanceSignInModel.class, callback);
		return new AsyncResult(value);
	}

	/**
	 * 班级考勤签到列表
	 * @param classId 由useClassSid决定作为classid还是classSid传递
	 * @param date 日期
	 * @param useClassSid 是否使用ClassSid作为参数
	 */
	public IAsyncResult getAttendanceClassList(String classId,
			String date, boolean useClassSid,
			IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		// One method covering both overloads above: useClassSid decides whether the id goes out as
		// classSid or as classid.
		String api = "/ischoolsignin/getClassSignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		if(useClassSid) {
			params.put("classSid", classId);
		}else{
			params.put("classid", classId);
		}
		params.put("date", date);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(url, params, "list",
				AttendanceSignInModel.class, callback);
		return new AsyncResult(value);
	}


	// 某人签到列表
	public IAsyncResult getAttendanceMemberList(long classid, String month,
			int uid, IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		// Asks for one member's records for a month; uid is an int here, unlike the long childUid
		// in getAttendanceInfoList.
		String api = "/ischoolsignin/getMemberSignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classid", "" + classid);
		params.put("month", month);
		params.put("uid", "" + uid);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(url, params,
				"list", AttendanceSignInModel.class, callback);
		return new AsyncResult(value);
	}

	// 孩子签到列表
	public IAsyncResult getAttendanceChildList(long classid, String month,
			IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		// Same fields as getAttendanceMineList, on the child endpoint.
		String api = "/ischoolsignin/getChildSignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classid", "" + classid);
		params.put("month", month);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(url, params,
				"list", AttendanceSignInModel.class, callback);
		return new AsyncResult(value);
	}

	// 个人签到列表
	public IAsyncResult getAttendanceMineList(long classid, String month,
			IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		// Records for the logged-in user, for one class and month.
		String api = "/ischoolsignin/getMySignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classid", "" + classid);
		params.put("month", month);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(url, params,
				"list", AttendanceSignInModel.class, callback);
		return new AsyncResult(value);
	}

	/**
	 * Picks the endpoint by precedence. A non-zero childUid wins and sends uid to getMemberSignin;
	 * otherwise isChild chooses getChildSignin; otherwise getMySignin is used. For example,
	 * isChild true with childUid 5 ends at getMemberSignin with uid=5.
	 */
	public IAsyncResult getAttendanceInfoList(long classid, String month,
			long childUid, boolean isChild,
			IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		String api = "/ischoolsignin/getMySignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classid", "" + classid);
		params.put("month", month);

		String url = DeployHelper.getAPI() + api;
		if (isChild) {
			api = "/ischoolsignin/getChildSignin";
			url = DeployHelper.getAPI() + api;
		}

		if (childUid != 0) {
			// 指定了uid时查询该成员的签到
			params.put("uid", "" + childUid);
			api = "/ischoolsignin/getMemberSignin";
			url = DeployHelper.getAPI() + api;
		}

		Request<?> value = getListApiDataResult(url, params,
				"list", AttendanceSignInModel.class, callback);

		return new AsyncResult(value);
	}

	public IAsyncResult getClassListAsync(int schoolid,
			IAsyncCallback<ApiDataResult<List<ClassInfoModel>>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The school id is sent as decimal text; classes are read from list.
		params.put("schoolid", "" + schoolid);

		String api = "/ischoolsignin/getClassList";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(
				url, params, "list", ClassInfoModel.class, callback);
		return new AsyncResult(value);
	}

	public IAsyncResult getUserLimitList(int groupType, IAsyncCallback<ApiDataResult<List<String>>> callback) {
		// The group number is appended to the path query as given.
		String api = "/rightsapi/getRights?group=" + groupType;

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(
				url, null, "list", String.class, callback);
		return new AsyncResult(value);
	}
	
	public IAsyncResult getUserLimitList(IAsyncCallback<ApiDataResult<List<String>>> callback) {
		// Same as the overload above with the group fixed at 1.
		String api = "/rightsapi/getRights?group=1";

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(
				url, null, "list", String.class, callback);
		return new AsyncResult(value);
	}

	public IAsyncResult getCameraServerList(IAsyncCallback<ApiDataResult<List<CameraServerModel>>> callback) {
		// Camera servers are read from the reply's list field.
		String api = "/ischoolapi/getCameraServer";

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(url, null, "list",
				CameraServerModel.class, callback);
		return new AsyncResult(value);
	}
	
	public IAsyncResult getSigninInfoAsync(IAsyncCallback<ApiDataResult<SigninInfo>> callback) {
		// No parameters; the reply maps into SigninInfo.
		String api = "/mapi_user/getSigninInfo";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, null, SigninInfo.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 获取签到首页广告列表
	 */
	public IAsyncResult getSigninHomeAdListAsync(IAsyncCallback<ApiDataResult<List<SigninHomeAd>>> callback) {
		// Ads are read from the reply's list field.
		String api = "/mapi_user/getSigninHomeAdList";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(url, null, "list", SigninHomeAd.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 获取签到任务列表
	 */
	public IAsyncResult getSigninTaskListAsync(IAsyncCallback<ApiDataResult<List<SigninTaskInfo>>> callback) {
		// Tasks are read from the reply's list field.
		String api = "/mapi_user/getSigninTaskList";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(url, null, "list", SigninTaskInfo.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 领取签到任务
	 */
	public IAsyncResult receiveSigninTaskAsync(long taskId, IAsyncCallback<ApiResult> callback) {
		// The task id goes into the query; only the code and message come back.
		String api = "/mapi_user/receiveSigninTask?taskId=" + taskId;
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiResult(url, null, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 获取签到心情列表
	 */
	public IAsyncResult getSigninMoodListAsync(IAsyncCallback<ApiDataResult<List<SigninMood>>> callback) {
		// Moods are read from the reply's list field.
		String api = "/mapi_user/getSigninMoodList";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(url, null, "list", SigninMood.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 用户签到
	 * 
	 * @param moodId 选择的心情id
	 */
	public IAsyncResult userSigninAsync(int moodId, IAsyncCallback<ApiResult> callback) {
		// Signs in for the current day with a mood id.
		String api = "/mapi_user/UserSignin?moodId=" + moodId;
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiResult(url, null, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 用户签到
	 * 
	 * @param day 签到日期
	 * @param moodId 选择的心情id
	 */
	public IAsyncResult userSigninAsync(int day, int moodId, IAsyncCallback<ApiResult> callback) {
		// Same endpoint with a day value added, for signing in on another day.
		String api = "/mapi_user/UserSignin?day="+day+"&moodId=" + moodId;
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiResult(url, null, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 用户签到2
	 * <p>返回UserSignin对象，支持自定义心情
	 * 
	 * @param mood 心情内容
	 */
	public IAsyncResult userSigninAsync(String mood, IAsyncCallback<ApiDataResult<UserSignin>> callback) {
		// The mood is UTF-8 URL-encoded into the query. UTF-8 is a charset every Java platform
		// must support, so the catch that would leave url null is not reached in practice.
		String url;
		try {
			url = DeployHelper.getAPI() + "/mapi_user/userSignin2?mood=" + URLEncoder.encode(mood, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			url = null;
		}
		Request<?> value = getApiDataResult(url, null, UserSignin.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 用户签到2
	 * <p>返回UserSignin对象，支持自定义心情和非当日签到
	 * 
	 * @param day 签到日期
	 * @param mood 心情内容
	 */
	public IAsyncResult userSigninAsync(int day, String mood, IAsyncCallback<ApiDataResult<UserSignin>> callback) {
		// A null mood is left as it is and ends up as the text "null" in the query. On an encoding
		// failure, the raw mood is used unencoded.
		String encodedMood = mood;
		try {
			if (mood != null) {
				encodedMood = URLEncoder.encode(mood, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String api = "/mapi_user/userSignin2?day="+day+"&mood=" + encodedMood;
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, null, UserSignin.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 获取打卡记录
	 * 
	 * @param dates 日期列表，拼接成字符串
	 */
	public IAsyncResult getSigninRecordListAsync(String dates, IAsyncCallback<ApiDataResult<SigninRecord>> callback) {
		// The dates string goes into the query as given, unencoded.
		String api = "/mapi_user/getSigninRecordList?dates="+dates;
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, null, SigninRecord.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 签到排行榜
	 */
	public IAsyncResult getSigninRankingAsync(long groupId, int rType, IAsyncCallback<ApiDataResult<List<TopSignIn>>> callback) {
		// The ids are turned into text before formatting, and rankings are read from list.
		String api = String.format("%s/mapi_user/getSigninRanking?groupId=%s&rType=%s", DeployHelper.getAPI(), ""+groupId, ""+rType);
		Request<?> value = getListApiDataResult(api, null, "list", TopSignIn.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 发表问问
	 * 
	 * @param groupIds   班级id,多个用逗号分隔
	 * @param content    问问内容
	 * @param attachments 照片和语音，可以为null
	 * @param options    选项，可为空数组
	 * @param answer     回答 可为空，可以为null
	 * @param categoryId 问问类型
	 */
	public IAsyncResult createVoteAsync(String groupIds, String content, Iterable<UploadAttachResult> attachments, 
			Iterable<String> options, String answer, int categoryId, IAsyncCallback<ApiDataResult<CreateVoteResult>> callback) {
		
		// Posts a vote with group ids, content, attachments joined with ***, options as a JSON
		// array, an optional answer and a category. options must not be null, because it is
		// iterated unconditionally; an empty Iterable sends [].
		String api = "/mapi_asks/createVote";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupIds", groupIds);
		params.put("content", content);

		// 拼接图片语音资源
		if(attachments != null){
			StringBuilder sb = new StringBuilder();
			for (UploadAttachResult attach : attachments) {
				if(sb.length() <= 0) {
					sb.append(attach.rawInfo);
				}else{
					sb.append("***" + attach.rawInfo);
				}
			}
			params.put("attach", sb.toString());
		}
		
		//拼接选项
		JSONArray arr = new JSONArray();
		// For example, options "A" and "B" give ["A","B"], with the quoting done by JSONArray.
		for(String op : options){
			arr.put(op);
		}
		params.put("options", arr.toString());

		// The answer is sent only when it has something other than spaces. "  " is dropped, while
		// " a " is sent unchanged.
		if (answer != null && !TextUtils.isEmpty(answer) && !TextUtils.isEmpty(answer.replace(" ", ""))) {
			params.put("answer", answer);
		}

		params.put("categoryId", "" + categoryId);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, params, CreateVoteResult.class, callback);
		return new AsyncResult(value);
	}

	/**
	 * 删除问问
	 */
	public IAsyncResult deleteVoteAsync(long voteId, IAsyncCallback<ApiResult> callback) {
		// The vote id is a form field, not a path segment.
		String api = "/mapi_asks/deleteVote";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("voteId", "" + voteId);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiResult(url, params, callback);
		return new AsyncResult(value);
	}

	/**
	 * 参与问问，选择选项
	 */
	public IAsyncResult participateVoteAsync(long voteId, long optionId, IAsyncCallback<ApiResult> callback) {
		// Sends the vote and the chosen option together.
		String api = "/mapi_asks/participateVote";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("voteId", "" + voteId);
		params.put("optionId", "" + optionId);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiResult(url, params, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 获取问问类型列表
	 * 
	 * @param needOther 是否列出其它类型
	 */
	public IAsyncResult getAsksCategoryListAsync(int needOther, IAsyncCallback<ApiDataResult<List<AskCategory>>> callback) {
		// classid comes from RuntimeConfig's last selected group, not from a parameter, so a group
		// must have been selected first.
		String api = "/mapi_asks/getAsksCategoryList";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("needOther", "" + needOther);
		params.put("classid", RuntimeConfig.getInstance().getLastSelectedGroup().gid + "");
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getListApiDataResult(url, params, "list", AskCategory.class, callback);

		return new AsyncResult(value);
	}
	
	/**
	 * 获取问问列表，类型、热度和时间均为-1
	 * 
	 * @param pageIndex
	 *            页号
	 * @param pageSize
	 *            页大小
	 * @param userId
	 *            用户ID
	 * @param userRecordType
	 *            用户类型
	 */
	public IAsyncResult getAsksListAsync(int pageIndex, int pageSize, long userId,
			int userRecordType, IAsyncCallback<ApiDataResult<VoteList>> callback) {
		// Category, hot and time types are all sent as -1.
		return getAsksListAsync(pageIndex, pageSize, userId,
				userRecordType, -1, -1, -1, callback);
	}

	/**
	 * 获取问问列表
	 * 
	 * @param pageIndex
	 *            页号
	 * @param pageSize
	 *            页大小
	 * @param userId
	 *            用户ID
	 * @param userRecordType
	 *            用户类型
	 * @param categoryId
	 *            类型
	 * @param hotType
	 *            热度类型
	 * @param timeType 时间类型
	 */
	public IAsyncResult getAsksListAsync(int pageIndex, int pageSize, long userId,
			int userRecordType, int categoryId, int hotType, int timeType, IAsyncCallback<ApiDataResult<VoteList>> callback) {
		// Every filter is sent on each call, with -1 where the short overload fills them in.
		String api = "/mapi_asks/getWenwenList";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + pageSize);
		params.put("userId", "" + userId);
		params.put("userRecordType", "" + userRecordType);
		params.put("categoryId", "" + categoryId);
		params.put("hotType", "" + hotType);
		// 加入时间类型
		params.put("timeType", "" + timeType);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, params, VoteList.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 关注
	 */
	public IAsyncResult followVoteAsync(long voteId, IAsyncCallback<ApiResult> callback) {
		// Follows a vote by id; the endpoint is follow2Vote.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("voteId", "" + voteId);

		String api = "/mapi_asks/follow2Vote";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiResult(url, params, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 转发
	 */
	public IAsyncResult forwareVoteAsync(long voteId, long forwardGid, String forwardMsg, IAsyncCallback<ApiDataResult<Long>> callback) {
		// Forwards a vote to a group through the followVote endpoint and returns the new topic id.
		// A null forwardMsg is sent as "null".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("voteId", "" + voteId);
		params.put("forwardGid", "" + forwardGid);
		params.put("forwardMsg", "" + forwardMsg);

		String api = "/mapi_asks/followVote";
		
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getSimpleApiDataResult(url, params, "topicid", Long.class, callback);
		return new AsyncResult(value);
	}
	
	// 问问详情
	public IAsyncResult getVoteDetailsAsync(long voteId, IAsyncCallback<ApiDataResult<Vote>> callback) {
		// The vote id is the only field; the reply maps into Vote.
		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("voteId", "" + voteId);

		String api = "/mapi_asks/getVoteInfo";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, params, Vote.class, callback);
		return new AsyncResult(value);
	}
	
	// 问问评论列表
	public IAsyncResult getVoteCommentsAsync(long voteId, int pageIndex, int pageSize,
			IAsyncCallback<ApiDataResult<VoteCommentList>> callback) {
		// Page values are sent with the vote id; the reply maps into VoteCommentList.
		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("voteId", "" + voteId);
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + pageSize);

		String api = "/mapi_asks/getVoteCommentList";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, params, VoteCommentList.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 评论问问
	 * 
	 * @param replyUid
	 *            回复评论人id
	 */
	public IAsyncResult commentVoteAsync(long voteId, String content, long replyUid, IAsyncCallback<ApiResult> callback) {
		// replyUid is always sent, whatever its value.
		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("voteId", "" + voteId);
		params.put("content", content);
		params.put("replyUid", "" + replyUid);
		
		String api = "/mapi_asks/commentVote";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiResult(url, params, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 发表问题
	 * 
	 * @param groupIds   班级id,多个用逗号分隔
	 * @param content    问题内容
	 * @param attachments 照片和语音，可以为null
	 * @param categoryId 问题类型
	 */
	public IAsyncResult createQuestionAsync(String groupIds, String content, Iterable<UploadAttachResult> attachments,
			int categoryId, IAsyncCallback<ApiDataResult<CreateVoteResult>> callback) {
		// Like createVoteAsync without options or answer: attachments are joined with *** and the
		// category is sent as text.
		String api = "/mapi_asks/createQuestion";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupIds", groupIds);
		params.put("content", content);

		// 拼接图片语音资源
		if(attachments != null){
			StringBuilder sb = new StringBuilder();
			for (UploadAttachResult attach : attachments) {
				if(sb.length() <= 0) {
					sb.append(attach.rawInfo);
				}else{
					sb.append("***" + attach.rawInfo);
				}
			}
			params.put("attach", sb.toString());
		}
		
		params.put("categoryId", "" + categoryId);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, params, CreateVoteResult.class, callback);
		return new AsyncResult(value);
	}

	/**
	 * 获取每日一问问题列表
	 */
	public IAsyncResult getDailyListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<AskDailyList>> callback) {
		// Paging only; the reply maps into AskDailyList.
		String api = "/mapi_asks/getDailyList";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + pageSize);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, params, AskDailyList.class, callback);
		return new AsyncResult(value);
	}

	/**
	 * 获取问题列表
	 * 
	 * @param pageIndex
	 *            页号
	 * @param pageSize
	 *            页大小
	 * @param categoryId
	 *            类型
	 * @param hotType
	 *            热度类型
	 * @param timeType
	 *            时间类型
	 */
	public IAsyncResult getQuestionListAsync(int pageIndex, int pageSize, int categoryId,
			int hotType, int timeType, IAsyncCallback<ApiDataResult<QuestionList>> callback) {
		// Like the vote list, it sends every filter and also classid from RuntimeConfig's last
		// selected group.
		String api = "/mapi_asks/getQuestionList";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + pageSize);
		params.put("categoryId", "" + categoryId);
		params.put("hotType", "" + hotType);
		params.put("timeType", "" + timeType);

		// 当前选中班级id
		params.put("classid", RuntimeConfig.getInstance().getLastSelectedGroup().gid + "");

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, params, QuestionList.class, callback);
		return new AsyncResult(value);
	}

	// 问题列表，类型、热度和时间均为-1
	public IAsyncResult getQuestionListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<QuestionList>> callback) {
		// Category, hot and time are all -1.
		return getQuestionListAsync(pageIndex, pageSize, -1, -1, -1, callback);
	}

	/**
	 * 获取我的问题列表
	 * 
	 * @param recordType
	 *            用户记录类型
	 */
	public IAsyncResult getMyQuestionListAsync(int pageIndex, int pageSize, int recordType, IAsyncCallback<ApiDataResult<QuestionList>> callback) {
		// recordType picks which of the user's records are listed.
		String api = "/mapi_asks/getMyQuestionList";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + pageSize);
		params.put("recordType", "" + recordType);

		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, params, QuestionList.class, callback);
		return new AsyncResult(value);
	}

	// 问题详情
	public IAsyncResult getQuestionDetailsAsync(long id, IAsyncCallback<ApiDataResult<Question>> callback) {
		// The question id is sent as id.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("id", "" + id);

		String api = "/mapi_asks/getQuestionInfo";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, params, Question.class, callback);
		return new AsyncResult(value);
	}

	// 问题回答列表
	public IAsyncResult getQuestionAnswerListAsync(long questionId, int pageIndex, int pageSize,
			IAsyncCallback<ApiDataResult<QuestionAnswerList>> callback) {
		// Page values are sent with the question id; the reply maps into QuestionAnswerList.
		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("questionId", "" + questionId);
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + pageSize);

		String api = "/mapi_asks/getQuestionAnswerList";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, params, QuestionAnswerList.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 回答详情
	 * 
	 * @param id 回答的id号
	 */
	public IAsyncResult getQuestionAnswerDetails(long id, IAsyncCallback<ApiDataResult<QuestionAnswer>> callback) {
		// The id goes into the query; the reply maps into QuestionAnswer.
		String api = String.format("%s/mapi_asks/getQuestionAnswerInfo?id=%s", DeployHelper.getAPI(), "" + id);
		Request<?> value = getApiDataResult(api, null, QuestionAnswer.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 回答问题
	 * 
	 * @param questionId 问题id
	 * @param content    回答内容
	 * @param replyUid   被回复人
	 */
	public IAsyncResult answerQuestionAsync(long questionId, String content, long replyUid, IAsyncCallback<ApiDataResult<NoviceTaskBase>> callback) {
		// The reply maps into NoviceTaskBase rather than a plain result.
		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("questionId", "" + questionId);
		params.put("content", content);
		params.put("replyUid", "" + replyUid);
		
		String api = "/mapi_asks/answerQuestion";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiDataResult(url, params, NoviceTaskBase.class, callback);
		return new AsyncResult(value);
	}
	
	// 问题关注
	public IAsyncResult followQuestionAsync(long questionId, IAsyncCallback<ApiResult> callback) {
		// Follows a question by id.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("questionId", "" + questionId);

		String api = "/mapi_asks/followQuestion";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getApiResult(url, params, callback);
		return new AsyncResult(value);
	}
	
	// 问题转发
	public IAsyncResult forwardQuestionAsync(long questionId, long forwardGid, String forwardMsg, IAsyncCallback<ApiDataResult<Long>> callback) {
		// Returns the new topic id. A null forwardMsg is sent as "null", as in forwareVoteAsync.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("questionId", "" + questionId);
		params.put("forwardGid", "" + forwardGid);
		params.put("forwardMsg", "" + forwardMsg);

		String api = "/mapi_asks/forwardQuestion";
		String url = DeployHelper.getAPI() + api;
		Request<?> value = getSimpleApiDataResult(url, params, "topicid", Long.class, callback);
		return new AsyncResult(value);
	}

	/**
	 * 删除问题
	 */
	public IAsyncResult deleteQuestionAsync(long id, IAsyncCallback<ApiResult> callback) {
		// The id goes into the query, with no form fields.
		String api = String.format("%s/mapi_asks/deleteQuestion?id=%s", DeployHelper.getAPI(), "" + id);
		Request<?> value = getApiResult(api, null, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 关注问题回答
	 * @param answerId
	 * @param callback
	 * @return
	 */
	public IAsyncResult followQuestionAnswerAsync(long answerId, IAsyncCallback<ApiResult> callback) {
		// The answer id is sent as a form field.
		HashMap<String,String> reqParams =new HashMap<String, String>();
		reqParams.put("answerId", ""+answerId);
		
		String url =DeployHelper.getAPI() + "/mapi_asks/followQuestionAnswer";
		return new AsyncResult(getApiResult(url, reqParams, callback));
	}
	
	/**
	 * 消息--新回答/意见/投票取回通知
	 * @param pageIndex
	 * @param pageSize
	 * @param callback
	 * @return
	 */
	public IAsyncResult getAskNotifyListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<AskNewMessageList>> callback) {
		// Paging values as text; the reply maps into AskNewMessageList.
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("pageIndex", pageIndex + "");
		reqParams.put("pageSize", pageSize + "");
		String url = DeployHelper.getAPI() + "/mapi_asks/getNotifyList";
		return new  AsyncResult(getApiDataResult(url, reqParams, AskNewMessageList.class, callback));
	};
	/**
	 * The callback comes before rankType here, unlike most methods in this class.
	 */
	public IAsyncResult getTop10ChartsAsync(IAsyncCallback<ApiDataResult<TopCharts>> callback,int rankType){
		String url = String
				.format("%s/mapi_asks/getUserRankingInfo?rankType=%s",
						DeployHelper.getAPI(),rankType);
        return new AsyncResult(getApiDataResult(url, null, TopCharts.class, callback));
	}
	 /**
	  * totalRecordCount is sent beside the paging values, alongside the target uid.
	  */
	 public IAsyncResult getUserQuestionList(long uid,int pageIndex,int pageSize,int totalRecordCount,IAsyncCallback<ApiDataResult<QuestionOtherList>> callback) {
	        String url =
	                    String.format(
	                    "%s/mapi_asks/getUserQuestionList?uid=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s",
	                    	    DeployHelper.getAPI(), ""+uid,""+pageIndex,""+pageSize,""+totalRecordCount);
	        
			
	        return new AsyncResult(getApiDataResult(url, null, QuestionOtherList.class , callback));
	    }
    
	    /**
	     * Same query shape as getUserQuestionList, for the user's votes.
	     */
	    public IAsyncResult getUserVoteList(long uid,int pageIndex,int pageSize,int totalRecordCount,IAsyncCallback<ApiDataResult<VoteOtherList>> callback) {
	        String url =
	                String.format(
	                "%s/mapi_asks/getUserVoteList?uid=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s",
	                	    DeployHelper.getAPI(),""+uid,""+pageIndex,""+pageSize,""+totalRecordCount);
	    			return new AsyncResult(getApiDataResult(url,null,VoteOtherList.class,callback));
		}
	
	/**
	 * 获取孩子信息列表
	 * @param callback
	 * @return
	 */
	public IAsyncResult getChildInfoListAsync(IAsyncCallback<ApiDataResult<List<ChildInfo>>> callback){
		// Children are read from the reply's list field.
		String url = String
				.format("%s/mapi_user/getChildInfoList",
						DeployHelper.getAPI());
		  return new AsyncResult(getListApiDataResult(url, null,
	                "list", ChildInfo.class, callback)); 
	}
	
	/**
	 * singleInfo is sent as given, and the children are parsed as NewChildInfo.
	 */
	public IAsyncResult newGetChildInfoListAsync(int singleInfo, IAsyncCallback<ApiDataResult<List<NewChildInfo>>> callback){
		String url = String
				.format("%s/mapi_user/getChildInfoList?singleInfo=%s",
						DeployHelper.getAPI(), singleInfo);
		return new AsyncResult(getListApiDataResult(url, null,
				"list", NewChildInfo.class, callback));
	}
	
	/**
	 * 设置成员信息
	 * @param uid
	 * @param realName
	 * @param imageFile
	 * @param callback
	 * @return
	 */
	public IAsyncResult setChildInfoAsync(long uid, String realName, File imageFile, IAsyncCallback<ApiResult> callback) {
		// A multipart form: uid is always sent, and the name and avatar only when present.
		WebFormData formData = new WebFormData();
		formData.setField("uid", uid + "");
		if (!TextUtils.isEmpty(realName))
			formData.setField("realName", realName);
		if (imageFile != null)
			formData.setField("avatar", imageFile);
			
		String url = DeployHelper.getAPI() + "/mapi_user/setChildInfo";
		return new AsyncResult(getApiResult(url, formData, callback));
	}
	
	public IAsyncResult getInviteAdAsync(IAsyncCallback<ApiDataResult<List<Ad>>> callback){
		// Ads are read from the reply's list field.
		String url = String.format("%s/mapi/adv/cm-invite", DeployHelper.getAPI());
		return new AsyncResult(getListApiDataResult(url,null,"list",Ad.class, callback));
	}
	
	public IAsyncResult cmInviteJoinClassAsync(long groupId, int userType, String realName, String mobile, int courseType, IAsyncCallback<ApiResult> callback){
		// The name and mobile are added only when non-empty; the group, user type and course type
		// are always sent.
		WebFormData formData = new WebFormData();
		formData.setField("groupId", groupId + "");
		formData.setField("userType", userType+"");
		if(!TextUtils.isEmpty(realName)){
			formData.setField("realName", realName);
		}
		if(!TextUtils.isEmpty(mobile)){
			formData.setField("mobile", mobile);
		}
		formData.setField("courseType", courseType+"");
		
		String url = DeployHelper.getAPI() + "/mapi_cmanage/cmInviteJoinClass";
		return new AsyncResult(getApiResult(url, formData, callback));
	}
	
	public IAsyncResult getCmGetMyInviteInfoAsync(IAsyncCallback<ApiDataResult<MyInviteInfo>> callback){
		// No parameters; the reply maps into MyInviteInfo.
		String url = DeployHelper.getAPI() + "/mapi_cmanage/cmGetMyInviteInfo";
		return new AsyncResult(getApiDataResult(url,null,MyInviteInfo.class,callback));
	}
	
	public IAsyncResult cmReInviteJoinClassAsync(long recordId, IAsyncCallback<ApiResult> callback){
		// Re-sends an invite by record id.
		WebFormData formData = new WebFormData();
		formData.setField("recordId", recordId + "");
		
		String url = DeployHelper.getAPI() + "/mapi_cmanage/cmReInviteJoinClass";
		return new AsyncResult(getApiResult(url, formData, callback));
	}
	
	public IAsyncResult cmReceiveRewardAsync(long inviteId, IAsyncCallback<ApiResult> callback){
		// The invite id goes into the query.
		String url = String.format("%s/mapi_cmanage/cmReceiveReward?inviteId=%s", DeployHelper.getAPI(),inviteId+"");
		return new AsyncResult(getApiResult(url, null, callback));
	}
	
	/**
	 * 退出班级
	 * @param groupId
	 * @param callback
	 * @return
	 */
	public IAsyncResult exitClassAsync(long groupId, long memberId,
			IAsyncCallback<ApiResult> callback) {
		// Both ids are sent as multipart form fields.
		WebFormData formData = new WebFormData();
		formData.setField("groupId", groupId + "");
		formData.setField("memberId", memberId + "");
		String url = DeployHelper.getAPI() + "/mapi_user/exitClass";
		return new AsyncResult(getApiResult(url, formData, callback));
	}
	

	public IAsyncResult getSystemHonorListAsync(IAsyncCallback<ApiDataResult<List<Honor>>> callback) {
		// Honors are read from the reply's list field.
		String url = DeployHelper.getAPI() + "/mapi_user/getSystemHonorList";
		return new AsyncResult(getListApiDataResult(url, null, "list", Honor.class, callback));
	}
	
	public IAsyncResult getUserSelHonorListAsync(int targetUserType, IAsyncCallback<ApiDataResult<UserSelHonor>> callback) {
		// The target user type is sent as text; the reply maps into UserSelHonor.
		String url = DeployHelper.getAPI() + "/mapi_user/getUserSelHonorList";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("targetUserType", targetUserType+"");
		return new AsyncResult(getApiDataResult(url, reqParams, UserSelHonor.class, callback));
	}

	public IAsyncResult getClassHonorListAsync(long groupId, int awardType,
                                               int awardTime, int pageIndex, int pageSize,
                                               IAsyncCallback<ApiDataResult<List<ClassHonorItem>>> callback) {
		// An empty activity start and end, so no date range is applied.
		return getClassHonorListAsync(groupId, awardType, awardTime, "", "", pageIndex, pageSize, callback);
	}

	public IAsyncResult getClassHonorListAsync(long groupId, int awardType,
			int awardTime, String actStart, String actEnd, int pageIndex, int pageSize,
			IAsyncCallback<ApiDataResult<List<ClassHonorItem>>> callback) {
		// Every filter and paging value is sent as text on each call.
		String url = DeployHelper.getAPI() + "/mapi_user/getClassHonorList";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("awardType", awardType+"");
		reqParams.put("awardTime", awardTime+"");
		reqParams.put("actStart", actStart+"");
		reqParams.put("actEnd", actEnd+"");
		reqParams.put("pageIndex", pageIndex+"");
		reqParams.put("pageSize", pageSize+"");
		reqParams.put("groupId", groupId+"");
		return new AsyncResult(getListApiDataResult(url, reqParams, "list", ClassHonorItem.class, callback));
	}
	
	public IAsyncResult getStudentHonorInfoAsync(long uid, IAsyncCallback<ApiDataResult<StudentHonorInfo>> callback) {
		// Only the uid is sent.
		String url = DeployHelper.getAPI() + "/mapi_user/getStudentHonorInfo";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("uid", uid+"");
		return new AsyncResult(getApiDataResult(url, reqParams, StudentHonorInfo.class, callback));
	}
	
	public IAsyncResult getStudentHonorListAsync(long uid, int awardType, int awardTime, int pageIndex, int pageSize,
			IAsyncCallback<ApiDataResult<List<StudentHonorListItem>>> callback) {
		// Same paging and filter fields as the class list, keyed by uid.
		String url = DeployHelper.getAPI() + "/mapi_user/getStudentHonorList";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("awardType", awardType+"");
		reqParams.put("awardTime", awardTime+"");
		reqParams.put("pageIndex", pageIndex+"");
		reqParams.put("pageSize", pageSize+"");
		reqParams.put("uid", uid+"");
		return new AsyncResult(getListApiDataResult(url, reqParams, "list", StudentHonorListItem.class, callback));
	}

	public IAsyncResult receiveHonorAsync(long topicId, IAsyncCallback<ApiResult> callback) {
		// The topic id names the honor post being received.
		String url = DeployHelper.getAPI() + "/mapi_user/receiveHonor";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("topicId", topicId+"");
		return new AsyncResult(getApiResult(url, reqParams, callback));
	}

	public IAsyncResult getHonorMainCategoryListAsync(IAsyncCallback<ApiDataResult<List<HonorCategory>>> callback){
		
		// optFields 0.
		return  getHonorCategoryListAsync(0,callback);
	}
	
	public IAsyncResult getHonorSubCategoryListAsync(IAsyncCallback<ApiDataResult<List<HonorCategory>>> callback){
		
		// optFields 1.
		return getHonorCategoryListAsync(1,callback);
	}
	
	public IAsyncResult getHonorCategoryListAsync(int optFields,IAsyncCallback<ApiDataResult<List<HonorCategory>>> callback){
		// optFields is formatted straight into the query.
		String url = String.format("%s/mapi_user/getHonorCategoryList?optFields=%s",DeployHelper.getAPI(),optFields);
		return new AsyncResult(getListApiDataResult(url, null, "list", HonorCategory.class, callback));
	}
	
	public IAsyncResult getMyHonorListAsync(int type,int impressId,int ownerType,IAsyncCallback<ApiDataResult<List<Honor>>> callback){
		// All three filters are turned into text before formatting.
		String url = String.format("%s/mapi_user/getMyHonorList?type=%s&impressId=%s&ownerType=%s",DeployHelper.getAPI(),""+type,""+impressId,""+ownerType);
		return new AsyncResult(getListApiDataResult(url, null, "list", Honor.class, callback));
	}
	
	public IAsyncResult getHonorTemplateListAsync(int type,IAsyncCallback<ApiDataResult<List<HonorTemplate>>> callback){
		// Note the endpoint spelling getHonorTempateList, which is kept as it stands.
		String url = String.format("%s/mapi_user/getHonorTempateList?type=%s",DeployHelper.getAPI(),""+type);
		return new AsyncResult(getListApiDataResult(url, null, "list", HonorTemplate.class, callback));
	}
	public IAsyncResult deleteHonorAsync(long id,IAsyncCallback<ApiResult> callback){
		// The honor id is sent as a form field.
		String url = DeployHelper.getAPI() + "/mapi_user/deleteHonor";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("id", id+"");
		return new AsyncResult(getApiResult(url, reqParams, callback));
	}
	
	/**
	 * type -1 adds value=1 and type -2 adds value=-1; other types send no value. Returns the new
	 * honor's id.
	 */
	public IAsyncResult createHonorAsync(int type,int tmpletId,int categoryId,String name,IAsyncCallback<ApiDataResult<Long>> callback){
		String url = DeployHelper.getAPI() + "/mapi_user/createHonor";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("type", type+"");
		reqParams.put("tmpletId", tmpletId+"");
		reqParams.put("categoryId", categoryId+"");
		reqParams.put("name", name);
		if(type == -1){
			reqParams.put("value", "1");
		}else if(type == -2){
			reqParams.put("value", "-1");
		}
		return new AsyncResult(getSimpleApiDataResult(url, reqParams,"id", Long.class,callback));
	}

	public IAsyncResult getActivitysSxAsync(int pageNumber, int pageSize,
			IAsyncCallback<ApiDataResult<ActivitysResultModel>> callback) {
		// pageNumber is sent as pageIndex.
		String url = String.format("%s/mapi_user/getActiveSxActivityList?pageIndex=%s&pageSize=%s", DeployHelper.getAPI(),pageNumber, pageSize);
		return new AsyncResult(getApiDataResult(url, null, ActivitysResultModel.class, callback));
	}
	
	public IAsyncResult getSxActivitysAsync(int pageNumber, int pageSize,int totalRecordCount,
			IAsyncCallback<ApiDataResult<EventList>> callback) {
		// Same as above plus totalRecordCount; the reply maps into EventList.
		String url = String.format("%s/mapi_user/getSxActivityList?pageIndex=%s&pageSize=%s&totalRecordCount=%s", DeployHelper.getAPI(),pageNumber, pageSize,totalRecordCount);
		return new AsyncResult(getApiDataResult(url, null, EventList.class, callback));
	}
     public IAsyncResult getActivitysBbAsync(long groupId,int pageIndex ,int pageSize, IAsyncCallback<ApiDataResult<List<ActivitysModel>>> callback){
		
		// The group id and paging values are sent as text.
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("groupId", groupId + "");
		reqParams.put("pageIndex", pageIndex + "");
		reqParams.put("pageSize", pageSize + "");
		String url = DeployHelper.getAPI() + "/mapi_user/getActiveBbCourseList";
		return new AsyncResult(getListApiDataResult(url, reqParams, "list", ActivitysModel.class, callback));
	}

	/**
	 * 课程管家
	 */

	public IAsyncResult createBbCourseAsync(long groupId, String name, File poster,
	                                  String intro, long startTime, long endTime, int categoryId,
	                                  IAsyncCallback<ApiDataResult<ClassCourse>> callback){
		// A multipart form; the poster is attached only when given, and times are sent as decimal
		// text.
		WebFormData formData = new WebFormData();
		formData.setField("groupId", groupId + "");
		formData.setField("name", name);
		if (poster != null)
			formData.setField("poster", poster);
		formData.setField("intro", intro);
		formData.setField("startTime", startTime + "");
		formData.setField("endTime", endTime + "");
		formData.setField("categoryId", categoryId + "");

		String url = DeployHelper.getAPI() + "/mapi_user/createBbCourse";
		return new AsyncResult(getApiDataResult(url, formData, ClassCourse.class, callback));
	}

	/**
	 * Same fields as createBbCourseAsync, keyed by id rather than group.
	 */
	public IAsyncResult updateBbCourseAsync(long id, String name, File poster,
	                                  String intro, long startTime, long endTime, int categoryId,
	                                  IAsyncCallback<ApiDataResult<ClassCourse>> callback){
		WebFormData formData = new WebFormData();
		formData.setField("id", id + "");
		formData.setField("name", name);
		if (poster != null)
			formData.setField("poster", poster);
		formData.setField("intro", intro);
		formData.setField("startTime", startTime + "");
		formData.setField("endTime", endTime + "");
		formData.setField("categoryId", categoryId + "");

		String url = DeployHelper.getAPI() + "/mapi_user/updateBbCourse";
		return new AsyncResult(getApiDataResult(url, formData, ClassCourse.class, callback));
	}

	public IAsyncResult stopBbCourseAsync(long id, IAsyncCallback<ApiResult> callback){
		HashMap<String, String> reqParams = new HashMap<String, String>();
		// Only the course id is sent.
		reqParams.put("id", id + "");
		String url = DeployHelper.getAPI() + "/mapi_user/stopBbCourse";
		return new AsyncResult(getApiResult(url, reqParams, callback));
	}

	/*
	 * 获取班级课程列表
	 *
	 */
	public IAsyncResult getBbCourseListAsync(long groupId, int pageIndex, int pageSize,
	                                         IAsyncCallback<ApiDataResult<List<ClassCourse>>> callback) {
		// Category 0 and order type 0.
		return getBbCourseListAsync(groupId, pageIndex, pageSize, 0, 0, callback);
	}

	/*
	 * 获取班级课程列表
	 *
	 */
	public IAsyncResult getBbCourseListAsync(long groupId, int pageIndex, int pageSize,
			int categoryId, int orderbyType, IAsyncCallback<ApiDataResult<List<ClassCourse>>> callback) {
		// Every paging, category and order value is sent as text.
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("groupId", groupId + "");
		reqParams.put("pageIndex", pageIndex + "");
		reqParams.put("pageSize", pageSize + "");
		reqParams.put("categoryId", categoryId + "");
		reqParams.put("orderbyType", orderbyType + "");
		String url = DeployHelper.getAPI() + "/mapi_user/getBbCourseList";
		return new AsyncResult(getListApiDataResult(url, reqParams,
                "list", ClassCourse.class, callback));
	}

	/*
	 * 获取班级课程明细
	 *
	 */
	public IAsyncResult getBbCourseInfoAsync(long id, IAsyncCallback<ApiDataResult<ClassCourse>> callback) {
		// Only the id is sent; the reply maps into ClassCourse.
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("id", id + "");
		String url = DeployHelper.getAPI() + "/mapi_user/getBbCourseInfo";
		return new AsyncResult(getApiDataResult(url, reqParams,
                ClassCourse.class, callback));

	}

	/*
	 * 获取班级课程话题列表
	 *
	 */
	public IAsyncResult getBbCourseTopicListAsync(long id, int pageIndex,
	                                              int pageSize, IAsyncCallback<ApiDataResult<List<Topic>>> callback) {
		// The course id with paging; topics are read from list.
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("id", id + "");
		reqParams.put("pageIndex", pageIndex + "");
		reqParams.put("pageSize", pageSize + "");
		String url = DeployHelper.getAPI() + "/mapi_user/getBbCourseTopicList";
		return new AsyncResult(getListApiDataResult(url, reqParams, "list", Topic.class, callback));

	}

	/*
	 * 班级课程主题列表
	 *
	 */
	public IAsyncResult getBbCourseCategoryList(IAsyncCallback<ApiDataResult<List<AskCategory>>> callback) {
		// Categories are parsed as AskCategory.
		String url = DeployHelper.getAPI() + "/mapi_user/getBbCourseCategoryList";
		return new AsyncResult(getListApiDataResult(url, null, "list", AskCategory.class, callback));
	}

	/*
	 * 加载学校列表
	 *
	 */
	public IAsyncResult getSchoolListAsync(IAsyncCallback<ApiDataResult<List<School>>> callback) {
		// Schools are read from the reply's list field.
		String url = DeployHelper.getAPI() + "/mapi_school/getSchoolList";
		return new AsyncResult(getListApiDataResult(url, null, "list", School.class, callback));
	}

   /**
    * 微课
    */
   public IAsyncResult getMicroCourseListAsync(long id,int pageIndex,int pageSize,
		                                       IAsyncCallback<ApiDataResult<MicroCourseList>> callback){
	   // The id and paging values are turned into text before formatting.
	   String url = String.format("%s/mapi_res/getMicroCourseList?id=%s&pageIndex=%s&pageSize=%s",
			   DeployHelper.getAPI(), ""+id,""+pageIndex,""+pageSize);
	   return new AsyncResult(getApiDataResult(url, null,MicroCourseList.class,callback));
   }

   public IAsyncResult getMicroCourseInfoAsync(long id,IAsyncCallback<ApiDataResult<MicroCourse>> callback){
	   // The id goes into the query; the reply maps into MicroCourse.
	   String url =String.format("%s/mapi_res/getMicroCourseInfo?id=%s", DeployHelper.getAPI(),""+id);
	   return new AsyncResult(getApiDataResult(url,null,MicroCourse.class,callback));
   }

   public IAsyncResult getMicroCoursePraiseListAsync(long id,int pageIndex,int pageSize,
		   IAsyncCallback<ApiDataResult<PraiseList>> callback){
	   // Same query shape as the course list, on the praise endpoint.
	   String url = String.format("%s/mapi_res/getMicroCoursePraiseList?id=%s&pageIndex=%s&pageSize=%s",
			   DeployHelper.getAPI(),""+id,""+pageIndex,""+pageSize);
	   return new AsyncResult(getApiDataResult(url,null,PraiseList.class,callback));

   }
	public IAsyncResult getMicroCourseCommentListAsync(long id,int pageIndex,int pageSize,
			IAsyncCallback<ApiDataResult<VoteCommentList>> callback){
		// Comments come back as VoteCommentList, the same model the vote comments use.
		String url = String.format("%s/mapi_res/getMicroCourseCommentList?id=%s&pageIndex=%s&pageSize=%s",
				DeployHelper.getAPI(),""+id,""+pageIndex,""+pageSize);
		return new AsyncResult(getApiDataResult(url,null,VoteCommentList.class,callback));

	}
    public IAsyncResult praiseMicroCourseAsync(long id,IAsyncCallback<ApiResult> callback){
		// Only the id is sent.
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("id",""+id);
		String url = DeployHelper.getAPI()+"/mapi_res/praiseMicroCourse";
		return new AsyncResult(getApiResult(url,reqParams,callback));
	}
    public IAsyncResult commentMicroCourseAsync(long id,String content, long replyUid,IAsyncCallback<ApiResult> callback){
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("id",""+id);
		reqParams.put("content",content);
		// replyUid is sent only when positive, so 0 posts a top-level comment.
		if(replyUid > 0){
			reqParams.put("replyUid", replyUid+"");
		}
		String url = DeployHelper.getAPI()+"/mapi_res/commentMicroCourse";
		return new AsyncResult(getApiResult(url,reqParams,callback));
	}



	/*
	 * 成绩查询
	 */
	public IAsyncResult getScoreReportCollectListAsync(int pageIndex,int pageSize,IAsyncCallback<ApiDataResult<List<ScoreGroup>>> callback){
		// Groups are read from the reply's list field.
		String url = String.format("%s/mapi_score/getReportCollectList?pageIndex=%s&pageSize=%s",
				DeployHelper.getAPI(),""+pageIndex,""+pageSize);
		return new AsyncResult(getListApiDataResult(url,null,"list",ScoreGroup.class,callback));
	}

	/**
	 * groupId 0 is left out, levelDef is sent as Gson JSON, and joinAnaly only when non-empty.
	 * Returns the report id from the reply's id field.
	 */
	public IAsyncResult createScoreReportAsync(long id, long groupId, String name,
    		int maxScore, long date, int courseType,
    		int testType, List<ScoreBasicReport.ScoreLevel> levelDef, String joinAnaly,
    		IAsyncCallback<ApiDataResult<Long>> callback){

		Gson gson = new Gson();
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("id", ""+id);
		if(0 != groupId)
			reqParams.put("groupId", groupId + "");
		reqParams.put("name", name);
		reqParams.put("maxScore", ""+maxScore);
		reqParams.put("date", ""+date);
		reqParams.put("courseType", ""+courseType);
		reqParams.put("testType", ""+testType);
		reqParams.put("levelDef", gson.toJson(levelDef));
		if (!TextUtils.isEmpty(joinAnaly))
			reqParams.put("joinAnaly", joinAnaly);

		String url = DeployHelper.getAPI()+"/mapi_score/ceReport";
		return new AsyncResult(getSimpleApiDataResult(url, reqParams, "id", Long.class, callback));
	}

    public IAsyncResult setScoreOfReportAsync(long reportId, List<Score> scores, boolean isComplete, IAsyncCallback<ApiResult> complete)
    {
        Gson gson = new Gson();
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("reportId", reportId+"");
        // Gson turns the score list into a JSON array string.
        params.put("scores", gson.toJson( scores));
        // isComplete is sent as 1 or 0.
        if (isComplete) {
            params.put("isComplete", "1");
        }
        else {
            params.put("isComplete", "0");
        }
        
        String API_GOODRECORD = DeployHelper.getAPI() + "/mapi_score/setScoreOfReport";
        AsyncResult call = new AsyncResult(this.getApiResult(API_GOODRECORD, params, complete));
        return call;
    }

    public IAsyncResult setUnfinishedReportInfoAsync(ScoreReport reportInfo, IAsyncCallback<ApiResult> complete)
    {
        Gson gson = new Gson();
        HashMap<String,String> params = new HashMap<String,String>();
        if (reportInfo != null) {
            params.put("info", gson.toJson( reportInfo));
        }
        else {
            params.put("info", null);
        }
        
        String API_GOODRECORD = DeployHelper.getAPI() + "/mapi_score/setUnfinishedReportInfo";
        AsyncResult call = new AsyncResult(this.getApiResult(API_GOODRECORD, params, complete));
        return call;
    }

    public IAsyncResult getUnifinishedReportInfoAsync(long groupId, IAsyncCallback<ApiDataResult<ScoreReport>> complete)
    {
        final String API_REPORTDETAIL = "%s/mapi_score/getUnfinishedReportInfo?groupId=%s";
        // The group id goes into the query; the reply maps into ScoreReport.
        String url = String.format(API_REPORTDETAIL, DeployHelper.getAPI(), groupId);
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, ScoreReport.class,complete));
        return call;
    }

    public IAsyncResult deleteUnifinishedReportAsync(long remarkId, IAsyncCallback<ApiResult> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        // The argument is sent as id to deleteReport.
        params.put("id", remarkId+"");
        
        String API_GOODRECORD = DeployHelper.getAPI() + "/mapi_score/deleteReport";
        AsyncResult call = new AsyncResult(this.getApiResult(API_GOODRECORD, params, complete));
        return call;
    }

    public IAsyncResult checkIsAuthAsync(long groupId, IAsyncCallback<ApiResult> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        // The group id is sent under the name id.
        params.put("id", groupId+"");
        
        String API_GOODRECORD = DeployHelper.getAPI() + "/mapi_score/checkIsAuth";
        AsyncResult call = new AsyncResult(this.getApiResult(API_GOODRECORD, params, complete));
        return call;
    }

    public IAsyncResult getScoreReportDetailAsync(long reportId, IAsyncCallback<ApiDataResult<ScoreReport>> complete)
    {
        final String API_REPORTDETAIL = "%s/mapi_score/getReportDetail?id=%s";
        // The report id goes into the query as text.
        String url = String.format(API_REPORTDETAIL, DeployHelper.getAPI(), reportId+"");
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, ScoreReport.class,complete));
        return call;
    }

    public IAsyncResult getScoreReportListAsync(long groupId, int courseType, int testType, int filterSType, int pageIndex, int pageSize, int totalRecordCount, IAsyncCallback<ApiDataResult<ScoreReportList>> complete)
    {
        // Every filter and paging value is formatted as text in the query.
        final String API_REPORTDETAIL = "%s/mapi_score/getReportList?groupId=%s&courseType=%s&testType=%s&filterSType=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s";
        String url = String.format(API_REPORTDETAIL, DeployHelper.getAPI(), groupId+"", courseType+"", testType+"", filterSType+"", pageIndex+"", pageSize+"", totalRecordCount+"");
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, ScoreReportList.class,complete));
        return call;
    }

    public IAsyncResult getScoreReportCollectDetailAsync(long remarkId, long classId, IAsyncCallback<ApiDataResult<List<ScoreReport>>> complete){
        final String API_REPORTDETAIL = "%s/mapi_score/getReportCollectDetail?id=%s&groupId=%s";
        // Reports are read from the reply's reports field, not from list.
        String url = String.format(API_REPORTDETAIL, DeployHelper.getAPI(), remarkId+"", classId+"");
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "reports", ScoreReport.class,complete));
        return call;
    }

    public IAsyncResult sendStudentScoreAsync(long reportId, String uids, int sendType, String comment, IAsyncCallback<ApiResult> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        // uids is passed through as given, with the send type and comment.
        params.put("reportId", reportId+"");
        params.put("uids", uids);
        params.put("sendType", sendType+"");
        params.put("comment", comment);
        
        String API_GOODRECORD = DeployHelper.getAPI() + "/mapi_score/sendScore";
        AsyncResult call = new AsyncResult(this.getApiResult(API_GOODRECORD, params, complete));
        return call;
    }

    public IAsyncResult getCommentTemplateListAsync(IAsyncCallback<ApiDataResult<List<ScoreCommentTemplate>>> complete)
    {
        final String API_COMMENTTEMPLATE = "%s/mapi_score/getCommentTemplateList";
        // Templates are read from the reply's list field.
        String url = String.format(API_COMMENTTEMPLATE, DeployHelper.getAPI());
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "list", ScoreCommentTemplate.class, complete));
        return call;
    }

    public IAsyncResult getStudentScoreSummaryAsync(long childId, IAsyncCallback<ApiDataResult<List<ScoreLevelSummary>>> complete)
    {
        final String API_SCORESUMMARY = "%s/mapi_score/getStudentScoreSummary?uid=%s";
        // Levels are read from the reply's levels field.
        String url = String.format(API_SCORESUMMARY, DeployHelper.getAPI(), childId+"");
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "levels", ScoreLevelSummary.class,complete));
        return call;
    }

    public IAsyncResult getStudentScoreMsgListAsync(long childId, int pageIndex, int pageSize, int totalRecordCount, IAsyncCallback<ApiDataResult<StudentScoreMsgList>> complete)
    {
        final String API_SCOREMSGLIST = "%s/mapi_score/getStudentScoreMsgList?uid=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s";
        // The child id is sent as uid, with paging and totalRecordCount.
        String url = String.format(API_SCOREMSGLIST, DeployHelper.getAPI(), childId+"", pageIndex+"", pageSize+"", totalRecordCount+"");
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, StudentScoreMsgList.class,complete));
        return call;
    }

    public IAsyncResult signScore(long childId, long courseId, long scoreId, IAsyncCallback<ApiResult> complete)
    {
        // childId, courseId and scoreId go out as userId, classId and examId, with type fixed at
        // 1; checkSign sends the same four fields.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("userId", childId+"");
        params.put("classId", courseId+"");
        params.put("examId", scoreId+"");
        params.put("type", "1");
        
        String API_EXAMSIGN = DeployHelper.getAPI() + "/api_exam/signExam";
        AsyncResult call = new AsyncResult(this.getApiResult(API_EXAMSIGN, params, complete));
        return call;
    }

    public IAsyncResult checkSign(long childId, long courseId, long scoreId, IAsyncCallback<ApiDataResult<ScoreSignInfo>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("userId", childId+"");
        params.put("classId", courseId+"");
        params.put("examId", scoreId+"");
        params.put("type", "1");
        
        String API_EXAMSIGNCHECK = DeployHelper.getAPI() + "/api_exam/signCheck";
        // The reply's data object is read into ScoreSignInfo.
        AsyncResult call = new AsyncResult(this.getApiDataResult(API_EXAMSIGNCHECK, params, "data", ScoreSignInfo.class,complete));
        return call;
    }

    public IAsyncResult getTopicInfoAsync(long tid, IAsyncCallback<ApiDataResult<TopicV2>> complete)
    {
        final String API_GETTOPICINFO = "%s/mapi_topic/getTopicInfo?tid=%s";
        // The topic id goes into the query as text.
        String url = String.format(API_GETTOPICINFO, DeployHelper.getAPI(), tid+"");
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, TopicV2.class,complete));
        return call;
    }

    public IAsyncResult getTopicListAsync(long groupId, int topicListType, int pageIndex, int pageSize, int totalRecordCount, int filterMy, int version, int filterExt, IAsyncCallback<ApiDataResult<TopicV2List>> complete)
    {
        // filterMy goes out as isMy, version as newVersion and filterExt as isHonour; every value
        // is turned into text first.
        final String API_GETTOPICINFOLIST = "%s/mapi_topic/getTopicInfoList?groupId=%s&type=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s&isMy=%s&newVersion=%s&isHonour=%s";
        String url = String.format(API_GETTOPICINFOLIST, DeployHelper.getAPI(), groupId+"", topicListType+"", pageIndex+"", pageSize+"", totalRecordCount+"", filterMy+"", version+"", filterExt+"");
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, TopicV2List.class, complete));
        return call;
    }

    public IAsyncResult getTopicCommentListAsync(long tid, int pageIndex, int pageSize, int totalRecordCount, IAsyncCallback<ApiDataResult<CommentV2List>> complete)
    {
        final String API_GETTOPICCOMMENTLIST = "%s/mapi_topic/getTopicCommentList?topicId=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s";
        // tid is turned into text while the paging ints go straight to %s; both print the same
        // decimal digits.
        String url = String.format(API_GETTOPICCOMMENTLIST, DeployHelper.getAPI(), tid+"", pageIndex, pageSize, totalRecordCount);
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, CommentV2List.class, complete));
        return call;
    }

    public IAsyncResult shareToCircleAsync(long classId, String message, int sdkType, String resourceId, IAsyncCallback<ApiDataResult<Long>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("groupid", classId+"");
        params.put("message", message);
        params.put("type", sdkType+"");
        // resourceId is a String, so appending "" leaves it as it is, and a null one becomes
        // "null".
        params.put("id", resourceId+"");
        
        String API_SHARETOCIRCLE = DeployHelper.getAPI() + "/mapi_circle/shareToCircle";
        AsyncResult call = new AsyncResult(this.getSimpleApiDataResult(API_SHARETOCIRCLE, params, "topicid", Long.class, complete));
        return call;
    }

    public IAsyncResult getSemesterListAsync(IAsyncCallback<ApiDataResult<List<ChildSemesterInfo>>> complete)
    {
        final String API_GETSEMESTERIST = "%s/mapi_growup/getSemesterList";
        String url = String.format(API_GETSEMESTERIST, DeployHelper.getAPI());
        // Semesters are read from the reply's childs field.
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "childs", ChildSemesterInfo.class, complete));
        return call;
    }

    public IAsyncResult getChildsImpressAsync(long childId, String endTs, IAsyncCallback<ApiDataResult<ChildRadar>> complete){
        final String API_CHILDIMPRESS = "%s/mapi_growup/getChildsImpress?childId=%s&endTs=%s";
        // endTs is passed through as given.
        String url = String.format(API_CHILDIMPRESS, DeployHelper.getAPI(), childId+"", endTs);
        AsyncResult call = new AsyncResult(this.getApiDataResult(url,null, ChildRadar.class, complete));
        return call;
    }

    public IAsyncResult getChildTagsAsync(long childId, int type, IAsyncCallback<ApiDataResult<ChildTags>> complete){
        final String API_CHILDTAGS = "%s/mapi_growup/getChildTags?childId=%s&impressId=%s";
        // type is sent under the name impressId.
        String url = String.format(API_CHILDTAGS, DeployHelper.getAPI(), childId+"", type+"");
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, ChildTags.class, complete));
        return call;
    }

    public IAsyncResult getChildsTagsAsync(long parentId, IAsyncCallback<ApiDataResult<List<ChildTags>>> complete){
        final String API_CHILDSTAGS = "%s/mapi_growup/getChildsTags?parentId=%s";
        // Tag sets are read from the reply's childs field.
        String url = String.format(API_CHILDSTAGS, DeployHelper.getAPI(), parentId+"");
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "childs", ChildTags.class, complete));
        return call;
    }

    public IAsyncResult getTagStatisticAsync(long childId, long type, String endTs, IAsyncCallback<ApiDataResult<List<TagScales>>> complete){
        final String API_TAGSTATISTIC = "%s/mapi_growup/getTagStatistic?id=%s&groupId=%s&endTs=%s";
        // type is sent under the name groupId, and scales are read from the reply's scales field.
        String url = String.format(API_TAGSTATISTIC, DeployHelper.getAPI(), childId+"", type+"", endTs);
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "scales", TagScales.class, complete));
        return call;
    }

    public IAsyncResult getGroupChatInfoByIDAsync(List<Long> serverIDs, IAsyncCallback<ApiDataResult<List<ChatGroup>>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        // TextUtils.join puts commas between the ids; an empty list gives an empty gids value.
        params.put("gids", TextUtils.join(",", serverIDs));
        
        String API_GETGROUPCHATINFOBYID = DeployHelper.getAPI() + "/sxim/getGroupChatInfoByID";
        AsyncResult call = new AsyncResult(this.getListApiDataResult(API_GETGROUPCHATINFOBYID, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult getGroupsAsync(IAsyncCallback<ApiDataResult<List<ChatGroup>>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        
        String API_GETGROUPS = DeployHelper.getAPI() + "/sxim/getGroups";
        // An empty parameter map; groups are read from the reply's data field.
        AsyncResult call = new AsyncResult(this.getListApiDataResult(API_GETGROUPS, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult getGroupChatVersionByID(List<Long> serverIDs, IAsyncCallback<ApiDataResult<List<ChatGroup>>> complete){
        HashMap<String,String> params = new HashMap<String,String>();
        // Same comma-joined gids as getGroupChatInfoByIDAsync.
        params.put("gids", TextUtils.join(",", serverIDs));
        
        String API_GETGROUPCHATVERSIONBYID = DeployHelper.getAPI() + "/sxim/getGroupChatVersionByID";
        AsyncResult call = new AsyncResult(this.getListApiDataResult(API_GETGROUPCHATVERSIONBYID, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult getPubAccountInfoByIDAsync(List<Long> serverIDs, IAsyncCallback<ApiDataResult<List<PublishAccount>>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        // Account ids are joined with commas as pids.
        params.put("pids", TextUtils.join(",", serverIDs));
        
        String API_GETPUBACCOUNTINFOBYID = DeployHelper.getAPI() + "/sxim/getPubAccountInfoByID";
        AsyncResult call = new AsyncResult(this.getListApiDataResult(API_GETPUBACCOUNTINFOBYID, params, "data", PublishAccount.class, complete));
        return call;
    }

    public IAsyncResult getMessageListAsync(long sessionId, long mid, int size, IAsyncCallback<ApiDataResult<List<IMPack>>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("sessionid", sessionId+"");

        // -1 means "no starting message" and leaves out the id field.
        if (mid != -1) {
            params.put("id", mid+"");
        }
        
        params.put("size", size+"");
        
        String API_GETMESSAGELIST = DeployHelper.getAPI() + "/sxim/getMessageList";
        AsyncResult call = new AsyncResult(this.getListApiDataResult(API_GETMESSAGELIST, params, "data", IMPack.class, complete));
        return call;
    }

    public IAsyncResult getSessionsAsync(IAsyncCallback<ApiDataResult<List<IMPack>>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        
        String API_GETSESSIONS = DeployHelper.getAPI() + "/sxim/getSessions";
        // An empty map; sessions are read from the reply's data field.
        AsyncResult call = new AsyncResult(this.getListApiDataResult(API_GETSESSIONS, params, "data", IMPack.class, complete));
        return call;
    }

    public IAsyncResult uploadGroupChatIconAsync(File file, final IAsyncCallback<ApiDataResult<UploadAttachResult>> complete){
        ArrayList<File> list = new ArrayList<>();
        list.add(file);
        // Uploads under "im"/"glogo" and keeps the first result, or null. The wrapper is built
        // without an underlying callback, so both onComplete and onError are overridden here to
        // reach complete.
        IAsyncResult call = this.uploadAttachAsync(list, "im", "glogo", new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult[]>>(){
            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> result){
                ApiDataResult<UploadAttachResult> r = new ApiDataResult<UploadAttachResult>();
                r.data = (( result.data != null  && result.data.length > 0) ? result.data[0] : null);
                complete.onComplete( r );
            }
            @Override
            public void onError(IAsyncCallback.ErrorInfo error){
                complete.onError( error );
            }
        });
        return call;
    }

    public IAsyncResult createGroupChatAsync(String name, String image, List<ChatGroup.ChatGroupMember> member, IAsyncCallback<ApiDataResult<ChatGroup>> complete)
    {
        Gson gson = new Gson();
        HashMap<String,String> params = new HashMap<String,String>();

        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }

        if (!TextUtils.isEmpty(image)) {
            params.put("image", image+"");
        }

        // Members are sent as a Gson JSON array. The name and image are added only when non-empty.
        params.put("members", gson.toJson(member));
        
        String API_CREATEGROUPCHAT = DeployHelper.getAPI() + "/sxim/createGroupChat";
        AsyncResult call = new AsyncResult(this.getApiDataResult(API_CREATEGROUPCHAT, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult dropGroupChatAsync(long serverGroupId, IAsyncCallback<ApiResult> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        // Only the server group id is sent.
        params.put("gid", serverGroupId+"");

        String API_DROPGROUPCHAT = DeployHelper.getAPI() + "/sxim/dropGroupChat";
        AsyncResult call = new AsyncResult(this.getApiResult(API_DROPGROUPCHAT, params, complete));
        return call;
    }

    public IAsyncResult setGroupChatAsync(long serverGroupId, String name, String image, IAsyncCallback<ApiDataResult<ChatGroup>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();

        // The name and image are optional, so either can be changed alone.
        params.put("gid", serverGroupId+"");

        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }

        if (!TextUtils.isEmpty(image)) {
            params.put("image", image);
        }

        String API_SETGROUPCHAT = DeployHelper.getAPI() + "/sxim/setGroupChat";
        AsyncResult call = new AsyncResult(this.getApiDataResult(API_SETGROUPCHAT, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult groupChatAddMemberAsync(long serverGroupId, List<ChatGroup.ChatGroupMember> members, IAsyncCallback<ApiDataResult<ChatGroup>> complete)
    {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", serverGroupId + "");
        // Members are serialized with Gson, as in createGroupChatAsync.
        params.put("members", gson.toJson(members));

        String API_GROUPCHATADDMEMBER = DeployHelper.getAPI() + "/sxim/groupChatAddMember";
        AsyncResult call = new AsyncResult(this.getApiDataResult(API_GROUPCHATADDMEMBER, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult groupChatRemoveMemberAsync(long serverGroupId, List<ChatGroup.ChatGroupMember> members, IAsyncCallback<ApiDataResult<ChatGroup>> complete){
        Gson gson = new Gson();
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("gid", serverGroupId+"");
        // Same member JSON, on the removal endpoint.
        params.put("members", gson.toJson(members));

        String API_GROUPCHATREMOVEMEMBER = DeployHelper.getAPI() + "/sxim/groupChatRemoveMember";
        AsyncResult call = new AsyncResult(this.getApiDataResult(API_GROUPCHATREMOVEMEMBER, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult groupChatSetMemberNameAsync(long serverGroupId, long chatId, String Name, IAsyncCallback<ApiDataResult<ChatGroup>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        // The member id goes out as uid and Name as nickname.
        params.put("gid", serverGroupId+"");
        params.put("uid", chatId+"");
        params.put("nickname", Name);

        String API_SETGROUPCHATMEMBER = DeployHelper.getAPI() + "/sxim/groupChatSetMember";
        AsyncResult call = new AsyncResult(this.getApiDataResult(API_SETGROUPCHATMEMBER, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult getInteractiveMetadataAsync(String courseId, IAsyncCallback<ApiDataResult<List<Metadata>>> complete){
        final String API_GETINTERACTIVEMETADATA = "%s/mapi_wecourse/getCourse?id=%s&capacity=socket,flv";
        // capacity=socket,flv is always added to the course query.
        String url = String.format(API_GETINTERACTIVEMETADATA, DeployHelper.getAPI(), courseId);
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "list", Metadata.class, complete));
        return call;
    }

    public IAsyncResult getReplayDataAsync(String url, IAsyncCallback<ApiDataResult<List<Message>>> complete){
        // url is used as given, not joined to the API address.
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "list", Message.class, complete));
        return call;
    }

    public IAsyncResult uploadUserBehaviorAsync(String url, long msgType, long toUid, long position, String data, IAsyncCallback<ApiResult> complete){
        HashMap<String, String> params = new HashMap<>();
        // toUid is sent under the name sender, and all numbers as decimal text.
        params.put("type", msgType + "");
        params.put("sender", toUid + "");
        params.put("position", position + "");
        params.put("msg", data);
        AsyncResult call = new AsyncResult(this.getApiResult(url, params, complete));
        return call;
    }

    public IAsyncResult uploadChatAsync(String url, long courseId, String msg, IAsyncCallback<ApiResult> complete){
        HashMap<String,String> params = new HashMap<String,String>();
        // courseId is sent under the name position.
        params.put("position", courseId+"");
        params.put("msg", msg);
        AsyncResult call = new AsyncResult(this.getApiResult(url, params, complete));
        return call;
    }

    public IAsyncResult uploadInteractiveResult(String url, String courseId, String data, IAsyncCallback<ApiResult> complete){
        HashMap<String,String> params = new HashMap<String,String>();
        // url is used as given, as in uploadUserBehaviorAsync.
        params.put("id", courseId);
        params.put("data", data);
        AsyncResult call = new AsyncResult(this.getApiResult(url, params, complete));
        return call;
    }

    //p2p
    public IAsyncResult getP2pMasterAsync(String appId, IAsyncCallback<ApiDataResult<P2PCourseInfo>> complete){
        // appId is sent as master_uuid; the reply's data maps into P2PCourseInfo.
        HashMap<String, String> params = new HashMap<>();
        params.put("master_uuid", appId);
        final String API_P2P_GETMISKS = "%s/mapi_wecourse/p2pGetMaster";
        String url = String.format(API_P2P_GETMISKS, DeployHelper.getAPI());
        AsyncResult result = new AsyncResult(this.getApiDataResult(url, params, "data", P2PCourseInfo.class, complete));
        return result;
    }

    public IAsyncResult bindTvAsync(String token, IAsyncCallback<ApiResult> complete) {
        HashMap<String,String> params = new HashMap<String,String>();
        // Only the token is sent.
        params.put("token", token);

        String url = String.format("%s/api_tv/bindTV", DeployHelper.getAPI());
        AsyncResult call = new AsyncResult(this.getApiResult(url, params, complete));
        return call;
    }

    public IAsyncResult getInteractiveMetadataAsync(String courseId, String auditId, IAsyncCallback<ApiDataResult<List<Metadata>>> complete) {
        final String API = "%s/mapi_wecourse/getCourse?id=%s&slave_uuid=%s";
        // auditId goes out as slave_uuid, and the capacity value of the shorter overload is not
        // added.
        String url = String.format(API, DeployHelper.getAPI(), courseId, auditId);
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "list", Metadata.class, complete));
        return call;
    }

    public IAsyncResult exitCourseAsync(String courseId, String slaveId, IAsyncCallback<ApiResult> complete) {
        final String API = "%s/mapi_wecourse/exitCourse?id=%s&slave_uuid=%s";
        // A null or empty slaveId sends an empty slave_uuid.
        String uuid = TextUtils.isEmpty(slaveId) ? "" : slaveId;
        String url = String.format(API, DeployHelper.getAPI(), courseId, uuid);
        AsyncResult call = new AsyncResult(this.getApiResult(url, null, complete));
        return call;
    }

    ////红包
    public  IAsyncResult getRedpackAmountsAsync(int scene, String sceneTs, IAsyncCallback<ApiDataResult<RedPackAmountList>> callback) {
        // Only sceneTs is URL-encoded; scene is plain digits.
        final String redPackAmsount = "%s/api_account/getRedpackAmounts?scene=%s&sceneInfo=%s";
        String url = String.format(redPackAmsount, DeployHelper.getAPI(), scene + "", getUrlEncoderString(sceneTs));
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, "data", RedPackAmountList.class, callback));
        return call;
    }
    public IAsyncResult getRedpackTransferAsync(String toUid, double amount, int channel, int scene, String sceneInfo, String remark, IAsyncCallback<ApiDataResult<RedPackPay>> callback){
        HashMap<String,String> params = new HashMap<>();
        params.put("toUid", toUid);
        // String.valueOf prints the double, so 1.5 gives "1.5" and 2 gives "2.0". clientType is
        // always 1.
        params.put("amount", String.valueOf(amount));
        params.put("payChannel", String.valueOf(channel));
        params.put("clientType", "1");
        params.put("scene", String.valueOf(scene));
        params.put("sceneInfo", sceneInfo);
        params.put("remark", remark);

        String API_TRANSFER = "%s/api_account/redpackTransfer";
        String url = String.format(API_TRANSFER, DeployHelper.getAPI());
        AsyncResult result = new AsyncResult(this.getApiDataResult(url, params, "data", RedPackPay.class, callback));
        return result;
    }

    //获取新的通知
    public IAsyncResult getIschoolNotifyListAsync(int sid, int start, String classify, IAsyncCallback<ApiDataResult<List<IschoolNotify>>> listener) {
        // sid and start are path segments, and classify is a query value sent unencoded.
        String api = String.format("%s/ischoolapi/getNotify/%s/%s?classify=%s", DeployHelper.getAPI(), sid, start,classify);
        return new AsyncResult(getListApiDataResult(api, null, "list", IschoolNotify.class, listener));
    }

    public IAsyncResult getIschoolRegisterAvatarAsync(IAsyncCallback<ApiDataResult<List<IschoolRegInfo>>> listener) {
        String api = String.format("%s/ischoolapi/getRegister", DeployHelper.getAPI());
        // Registrations are read from the reply's list field.
        return new AsyncResult(getListApiDataResult(api, null, "list", IschoolRegInfo.class, listener));
    }

    //获取IschoolLiveVidio
    public IAsyncResult getIschoolLiveVidioListAsync(IAsyncCallback<ApiDataResult<List<IscoolLiveVidioItem>>> listener) {
        String api = String.format("%s/ischoolapi/getCameraList", DeployHelper.getAPI());
        // Cameras are read from the reply's list field.
        return new AsyncResult(getListApiDataResult(api, null, "list", IscoolLiveVidioItem.class, listener));
    }


    //头像和人脸注册
    public IAsyncResult setIschoolRegisterAvatarAsync(long uid, long sid, String img,
                                                      String stuNum, String idCrad,
                                                      IAsyncCallback<ApiResult> listener) {
        // img, stuNum and idCrad must not be null, because each is checked with isEmpty. Empty
        // ones are left out, and idCrad goes out as cardnum.
        String api = String.format("%s/ischoolapi/setRegister", DeployHelper.getAPI());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + uid);
        params.put("sid", "" + sid);
        if (!img.isEmpty()) {
            params.put("image", img);
        }
        if (!stuNum.isEmpty()) {
            params.put("stuNum", stuNum);
        }
        if (!idCrad.isEmpty()) {
            params.put("cardnum", idCrad);
        }
        return new AsyncResult(getApiResult(api, params, listener));
    }


    public IAsyncResult getDiscoverInfoV2NewAsync(IAsyncCallback<ApiDataResult<DiscoverInfoNew>> listener) {
        String api = DeployHelper.getAPI() + "/mapi_app/getDiscoverInfoV2";
        // The reply's data object maps into DiscoverInfoNew.
        return new AsyncResult(getApiDataResult(api, null,  "data",DiscoverInfoNew.class,listener));
    }

    //点赞列表
    public IAsyncResult getTopicPraiseUsersAsync(long topicId, boolean isPraiseAsc, IAsyncCallback<ApiDataResult<PraiseUserList>> listener) {
        // isPraiseAsc true sends reverse=0 and false sends reverse=1. Locale.CHINA is used only to
        // format the %d.
        int praiseAsc = 1;
        if (isPraiseAsc) {
            praiseAsc = 0;
        }
        String api = String.format(Locale.CHINA, "%s/mapi_topic/getTopicPraise?topicId=%s&reverse=%d", DeployHelper.getAPI(), topicId,praiseAsc);
        return new AsyncResult(getApiDataResult(api, null, "data", PraiseUserList.class, listener));
    }

    //获取话题学科列表
    public IAsyncResult getTopicSubjectListAsync(long groupId, IAsyncCallback<ApiDataResult<TopicSubjectList>> listener) {
        // The group id goes into the query; the data object maps into TopicSubjectList.
        String api = String.format("%s/mapi_topic/getTopicSubjectList?groupId=%s", DeployHelper.getAPI(), groupId);
        return new AsyncResult(getApiDataResult(api, null, "data", TopicSubjectList.class, listener));
    }

    //获取班级孩子列表
    public IAsyncResult getClassChildInfoListAsync(long groupId, IAsyncCallback<ApiDataResult<ChildList>> listener) {
        // The group id goes into the query; data maps into ChildList.
        String api = String.format("%s/mapi_user/getClassChildInfoList?groupId=%s", DeployHelper.getAPI(), groupId);
        return new AsyncResult(getApiDataResult(api, null, "data", ChildList.class, listener));
    }

    //获取教师班级列表
    public IAsyncResult getClassListAsync(IAsyncCallback<ApiDataResult<ClassListModel>> listener) {
        // No parameters; data maps into ClassListModel.
        String api = String.format("%s/api_group/getTeacherClassList", DeployHelper.getAPI());
        return new AsyncResult(getApiDataResult(api, null, "data", ClassListModel.class, listener));
    }


    //设置成绩显示开启状态
    public IAsyncResult setSwitchStatus(String deviceId, String categoryId, IAsyncCallback<ApiResult> listener) {
        HashMap<String, String> params = new HashMap<>();
        // categoryId is sent under the name ischool.
        params.put("deviceId", deviceId);
        params.put("ischool", categoryId);
        String api = String.format("%s/ischoolapi/setSwitchStatus", DeployHelper.getAPI());
        return new AsyncResult(getApiResult(api, params, listener));
    }


    //获取是否开启成绩显示
    public IAsyncResult getSwitchStatus(String deviceId, IAsyncCallback<ApiDataResult<SwitchStatusModel>> listener) {
        HashMap<String, String> params = new HashMap<>();
        // Only deviceId is sent; data maps into SwitchStatusModel.
        params.put("deviceId", deviceId);
        String api = String.format("%s/ischoolapi/getSwitchStatus", DeployHelper.getAPI());
        return new AsyncResult(getApiDataResult(api, params, "data", SwitchStatusModel.class, listener));
    }

    //获取手写图片的https
    public IAsyncResult getHandwritingImageAsync(String url, IAsyncCallback<ApiDataResult<Message>> listener) {
        // url is appended to the API address, so it must start with its own path.
        String api = DeployHelper.getAPI() + url;

        return new AsyncResult(getApiDataResult(api, null, "data", Message.class, listener));
    }

    //抢红包
    public IAsyncResult grabRedpacketAsync(String url, int packetId, IAsyncCallback<ApiDataResult<Integer>> listener) {
        // Like getHandwritingImageAsync, the path is given by the caller. The reply's result field
        // is returned as an Integer.
        String api = DeployHelper.getAPI() + url;
        HashMap<String, String> params = new HashMap<>();
        params.put("rpId", "" + packetId);


        return new AsyncResult(getSimpleApiDataResult(api, params, "result", Integer.class, listener));
    }


    //我的红包抢取明细
    public IAsyncResult getMyRedpacketGrabDetailAsync(int packetId, IAsyncCallback<ApiDataResult<RedpackInfo>> listener) {

        HashMap<String, String> params = new HashMap<>();
        // The packet id is sent as rpId.
        params.put("rpId", "" + packetId);
        String api = String.format("%s/api_redpacket/getMyRedpacketGrabDetail\t", DeployHelper.getAPI());
        return new AsyncResult(getApiDataResult(api, params, null, RedpackInfo.class, listener));
    }


    //获取孩子详情
    public IAsyncResult getChildInfoDetail(long userId, IAsyncCallback<ApiDataResult<ChildInfoDetailModel>> listener) {
        // userId goes into the query.
        String api = DeployHelper.getAPI() + "/mapi_user/getChildInfoDetail?userId=" + userId;
        return new AsyncResult(getApiDataResult(api, null, ChildInfoDetailModel.class, listener));
    }

    //获取充值历史
    public IAsyncResult getChildChargeHistory(long childId, long schoolId, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<ChargeHistoryModel>> listener) {
        String api = DeployHelper.getAPI() + "/mapi_user/getChildChargeHistory";
        HashMap<String, String> params = new HashMap<>();
        // childId is sent as userId, with the school and paging values.
        params.put("userId", "" + childId);
        params.put("schoolId", "" + schoolId);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        return new AsyncResult(getApiDataResult(api, params, ChargeHistoryModel.class, listener));
    }


    //头像和人脸注册
    public IAsyncResult setIdentifyImage(String uid, String img,
                                         int angle,
                                         IAsyncCallback<ApiResult> listener) {
        String api = DeployHelper.getAPI() + "/ischoolapi/setIdentifyImage";
        HashMap<String, String> params = new HashMap<String, String>();
        // angle is sent as decimal text beside uid and image.
        params.put("uid", uid);
        params.put("image", img);
        params.put("angle", "" + angle);

        return new AsyncResult(getApiResult(api, params, listener));
    }

    //获取人脸注册图片
    public IAsyncResult getIdentifyImage(String uid,
                                         IAsyncCallback<ApiDataResult<IdentifyImageList>> listener) {
        String api = DeployHelper.getAPI() + "/ischoolapi/getIdentifyImage";
        HashMap<String, String> params = new HashMap<String, String>();
        // Only uid is sent; data maps into IdentifyImageList.
        params.put("uid", uid);
        return new AsyncResult(getApiDataResult(api, params, "data", IdentifyImageList.class, listener));
    }

    public IAsyncResult getTeacherCommentAsync(long archiveId, long studentId, IAsyncCallback<ApiDataResult<List<TeacherComment>>> listener) {
        String api = DeployHelper.getAPI() + "/mapi_score/getArchiveTeacherComment";
        HashMap<String, String> params = new HashMap<String, String>();
        // The two ids go out as archive_id and student_id, and comments are read from data.
        params.put("archive_id", "" + archiveId);
        params.put("student_id", "" + studentId);
        return new AsyncResult(getListApiDataResult(api, params, "data", TeacherComment.class, listener));

    }

    //获取老师的学校列表（含部门信息）
    public IAsyncResult getTeacherSchoolListAsync(IAsyncCallback<ApiDataResult<TeacherSchoolListModel>> listener) {
        String api = DeployHelper.getAPI() + "/api_group/getTeacherSchoolList";

        // No parameters; data maps into TeacherSchoolListModel.
        return new AsyncResult(getApiDataResult(api, null, "data", TeacherSchoolListModel.class, listener));
    }


    //获取学生信息－学校成绩服务器地址
    public IAsyncResult getChildSchoolServerAsync(String schoolId, IAsyncCallback<ApiDataResult<ChildSchoolServer>> listener) {

        String api = DeployHelper.getAPI() + "/ischoolapi/childGetSchoolServer";
        HashMap<String, String> params = new HashMap<String, String>();
        // The school id is sent as sid.
        params.put("sid", schoolId);

        return new AsyncResult(getApiDataResult(api, params, "data", ChildSchoolServer.class, listener));
    }

    public IAsyncResult getUserInfoAsync(List<Long> list, String schoolId, IAsyncCallback<ApiDataResult<List<UserInfoList.UserInfoModel>>> listener) {
        String api = DeployHelper.getAPI() + "/ischoolapi/getUserInfo";
        // The uids are joined with commas, with the trailing comma removed. A null or empty list
        // sends an empty uid value.
        StringBuilder uidstr = new StringBuilder();
        if (list != null && list.size() != 0) {
            for (Long aList : list) {
                uidstr.append(aList);
                uidstr.append(",");
            }
            uidstr.deleteCharAt(uidstr.length() - 1);
        }


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uidstr.toString());
        params.put("sid", schoolId);


        return new AsyncResult(getListApiDataResult(api, params, "list", UserInfoList.UserInfoModel.class, listener));
    }

    public IAsyncResult getUsersInfoAsync(String uid, String schoolId, IAsyncCallback<ApiDataResult<List<UserInfoList.UserInfoModel>>> listener) {
        String api = DeployHelper.getAPI() + "/ischoolapi/getUserInfo";
        HashMap<String, String> params = new HashMap<String, String>();
        // uid is passed through as given.
        params.put("uid", uid);
        params.put("sid", schoolId);


        return new AsyncResult(getListApiDataResult(api, params, "list", UserInfoList.UserInfoModel.class, listener));
    }

    public IAsyncResult getFaceRecognitionAsync(File file, String targetGroup, IAsyncCallback<JSONObject> listener) {
        // An empty address is only logged. The URL below is still built from it.
        if (TextUtils.isEmpty(address)) {
            Log.e("AppService", "getFaceRecognitionAsync: 人脸识别服务器地址为空");
        }
        String url = "http://" + address + "/" + targetGroup + "/0/recong.do";
        WebFormData formData = new WebFormData();
        formData.setField("image", file);
        return new AsyncResult(getJsonObjectAsync(url, formData, listener));
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    //获取用户的学校列表（含部门信息）
    public IAsyncResult getUserSchoolListAsync(IAsyncCallback<ApiDataResult<List<TeacherSchoolListModel.SchoolInfo>>> listener) {
        // Schools are read from the reply's list field.
        String api = DeployHelper.getAPI() + "/api_group/getUserSchoolList";

        return new AsyncResult(getListApiDataResult(api, null, "list", TeacherSchoolListModel.SchoolInfo.class, listener));
    }

    public IAsyncResult getActionListAsync(String uid, String sid, int type,
                                           int start,
                                           IAsyncCallback<ApiDataResult<List<ActionModel.ActionItem>>> listener) {

        String api = DeployHelper.getAPI() + "/api_actions/getActions";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("sid", sid);
        // type and start are sent as text with the uid and sid strings.
        params.put("type", "" + type);
        params.put("start", "" + start);
        return new AsyncResult(getListApiDataResult(api, params, "list", ActionModel.ActionItem.class, listener));
    }

    public IAsyncResult getMyAppObjectAsync(long groupId, IAsyncCallback<ApiDataResult<List<NewMenuModel>>> listener) {
        // Type 0 means "all types".
        return getMyAppObjectAsync(groupId, 0, listener);
    }

    public IAsyncResult getMyAppObjectAsync(long groupId, int types, IAsyncCallback<ApiDataResult<List<NewMenuModel>>> listener) {
        String api = DeployHelper.getAPI() + "/api_app_object/getMyAppObject";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", groupId + "");
        // A type of 0 leaves the type field out.
        if (types != 0) {
            params.put("type", types + "");
        }
        return new AsyncResult(getListApiDataResult(api, params, "list", NewMenuModel.class, listener));
    }

    public IAsyncResult getMyAppObjectFilterAsync(IAsyncCallback<ApiDataResult<NewMenuItemFilter>> listener) {
        String api = DeployHelper.getAPI() + "/api_app_object/getAppObjectType";

        // The data object maps into NewMenuItemFilter.
        return new AsyncResult(getApiDataResult(api, null, "data", NewMenuItemFilter.class, listener));
    }

    /**
     * set my app objects to cloud <br/>
     * <p>
     * 设置我的应用栏目
     */
    public IAsyncResult setMyAppObjectAsync(List<Integer> objectIds, IAsyncCallback<ApiResult> listener) {
        String api = DeployHelper.getAPI() + "/api_app_object/setMyAppObject";
        HashMap<String, String> params = new HashMap<String, String>();
        // The ids are joined with commas; an empty list sends an empty object_ids value.
        String value = TextUtils.join(",", objectIds);
        params.put("object_ids", value);

        return new AsyncResult(getApiResult(api, params, listener));
    }

    //获取新的广告页
    public IAsyncResult getNewAdAsync(String fileName, long groupId, IAsyncCallback<ApiDataResult<List<NewAdModel>>> listener) {
        // fileName becomes a path segment after /adv/, and retver=1 is always sent.
        String api = String.format("%s/mapi/adv/%s?groupid=%s&retver=1", DeployHelper.getAPI(), fileName, groupId);
        return new AsyncResult(getListApiDataResult(api, null, "list", NewAdModel.class, listener));
    }

    //删除会话
    public IAsyncResult deleteSession(String sessionId, long messageId, IAsyncCallback<ApiResult> listener) {
        String api = DeployHelper.getAPI() + "/sxim/deleteSession";
        HashMap<String, String> params = new HashMap<String, String>();
        // messageId is sent as decimal text.
        params.put("sessionId", sessionId);
        params.put("messageId", "" + messageId);
        return new AsyncResult(getApiResult(api, params, listener));
    }

    /*==============================sso登录==============================*/


    public IAsyncResult preLogin(IAsyncCallback<ApiDataResult<AESInfo>> listener) {
        String api;
        // RuntimeConfig's disable-client-cert flag chooses between two SSO hosts. The reply's data
        // maps into AESInfo, whose iv loginSSOAsync uses.
        if (RuntimeConfig.getInstance().getDisableClientCert()) {
            api = "https://www.campus-portal.example/sso/app/prelogin";
        } else {
            api = "https://cc.campus-portal.example/sso/app/prelogin";
        }

        return new AsyncResult(getApiDataResult(api, null, "data", AESInfo.class, listener));
    }

    /**
     * @param username  用户名
     * @param password  密码(明文)
     * @param isEncrypt 是否先获取 iv 并用 AES 加密密码
     * @param callback  回调
     * @return 结果
     */
    public IAsyncResult loginSSOAsync(String username, String password, boolean isEncrypt, final IAsyncCallback<ApiDataResult<SSOModel>> callback) {

        // With isEncrypt, the login request waits until prelogin returns an iv. The password is
        // then AES-CBC encrypted with it, and the iv is sent too. Without it, the password goes
        // through StringUtils.encryptionBase64 beside a confuse field holding the current time in
        // milliseconds. type is 2 for parent builds and 1 otherwise. On the encrypted path the
        // returned handle is prelogin's.
        String api;
        if (RuntimeConfig.getInstance().getDisableClientCert()) {
            api = "https://www.campus-portal.example/sso/app/login";
        } else {
            api = "https://cc.campus-portal.example/sso/app/login";
        }

        // Final, so the prelogin callback can add to it later; username is put in up front for
        // both paths.
        final HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        if (isEncrypt) {
            // 先从 prelogin 取得 iv，再用 AES 加密密码后登录
            return preLogin(new IAsyncCallback<ApiDataResult<AESInfo>>() {
                @Override
                public void onError(IAsyncCallback.ErrorInfo info) {
                    // Prelogin failures reach callback.onError. loginAsync then reports them as
                    // onComplete with -1.
                    if (callback != null) {
                        callback.onError(info);
                    }
                }

                @Override
                public void onComplete(ApiDataResult<AESInfo> result) {
                    if (result != null && result.data != null && result.resultCode == 0) {
                        params.put("encrypt_password", AESCBCUtil.encrypt(password, result.data.iv));
                        params.put("iv", result.data.iv);
                        if (ProjectVersion.isParent()) {
                            params.put("type", "2");
                        } else {
                            params.put("type", "1");
                        }
                        // The login request's handle is not kept; the outcome reaches callback
                        // directly.
                        new AsyncResult(AppService.this.getApiDataResult(api, params, "data", SSOModel.class, callback));
                    } else if (callback != null) {
                        // A non-zero prelogin code carries the server message; a null reply or
                        // missing data gives the poor-network message.
                        if (result != null && result.resultCode != 0) {
                            callback.onError(new IAsyncCallback.ErrorInfo(new Throwable(result.resultMsg)));
                        } else {
                            callback.onError(new IAsyncCallback.ErrorInfo(new Throwable("手机网络不佳,请检查后尝试")));
                        }
                    }
                }
            });
        } else {
            params.put("password", StringUtils.encryptionBase64(password));
            // The current time in milliseconds, so this value differs on every call.
            params.put("confuse", "" + System.currentTimeMillis());
            if (ProjectVersion.isParent()) {
                params.put("type", "2");
            } else {
                params.put("type", "1");
            }
            return new AsyncResult(getApiDataResult(api, params, "data", SSOModel.class, callback));
        }

    }

    public IAsyncResult getSSOTokenAsync(IAsyncCallback<ApiDataResult<SSOModel>> listener) {
        String api;
        // With client certificates disabled, the host prefix depends on the build: the isCMHSCHOOL
        // build uses one subdomain and the others another. With them enabled, a fixed host is
        // used.
        if (RuntimeConfig.getInstance().getDisableClientCert()) {
            String tv;
            if (ProjectVersion.isCMHSCHOOL()) {
                tv = "tv.";
            } else {
                tv = "sso.";
            }
            api = "https://" + tv + "campus-portal.example/sso/app/token";
        } else {
            api = "https://cc.campus-portal.example/sso/app/token";
        }


        HashMap<String, String> params = new HashMap<String, String>();
        // Sends the SSO token that the password login saved in AppConfig.
        params.put("ssotoken", AppConfig.getInstance().getSSOToken());
        return new AsyncResult(getApiDataResult(api, params, "data", SSOModel.class, listener));
    }

    /**
     * @param account 用户名
     * @param pageNo  页码
     * @param callback 回调
     * @return 结果
     */
    public IAsyncResult getLearnBagAsync(String account, int pageNo, IAsyncCallback<ApiDataResult<LearnBagModel>> callback) {

        // The host is built from the domain DeployHelper holds now, which a login reply may have
        // changed.
        String api = "https://" + "tv." + DeployHelper.getDomain() + "/Mainbo/Studybag/getStudyList";

        final HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("pageNo", pageNo + "");

        return new AsyncResult(getApiDataResult(api, params, "data", LearnBagModel.class, callback));
    }

    public IAsyncResult getQRCode(long schoolId, int expire, IAsyncCallback<ApiDataResult<QRCode>> callback) {

        // The host is built from the current DeployHelper domain; both values are sent as text.
        String api = "https://" + "api." + DeployHelper.getDomain() + "/campusng/security/getUserQRInSchool";


        final HashMap<String, String> params = new HashMap<>();
        params.put("school_id", schoolId + "");
        params.put("expire", expire + "");

        return new AsyncResult(getApiDataResult(api, params, "data", QRCode.class, callback));
    }

    //获取移动分析配置
    public AsyncResult getCMAnalyticsConfig(IAsyncCallback<ApiDataResult<CMAnalyticsConfig>> callback) {
        // client_type is android_ followed by the role: teacher, parent, or master as the
        // fallback.
        String api = DeployHelper.getAPI() + "/he_school/api_hxy/device/info";
        final HashMap<String, String> params = new HashMap<>();
        String clientType = "android_";
        if (ProjectVersion.isTeacher()) {
            clientType += "teacher";
        } else if (ProjectVersion.isParent()) {
            clientType += "parent";
        } else {
            clientType += "master";
        }
        params.put("client_type", clientType);
        return new AsyncResult(getApiDataResult(api, params, "data", CMAnalyticsConfig.class, callback));
    }


    /**
     * Parent is checked before teacher, so a build that is neither reports the master platform.
     */
    public static String getAppPlatform() {
        if (ProjectVersion.isParent()) {
            return "android_v2";
        } else if (ProjectVersion.isTeacher()) {
            return "android_v2_teacher";
        }
        return "android_v2_master";
    }
}
