package com.welnoto.ischool.api;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.heytap.msp.push.HeytapPushManager;
import com.welnoto.ischool.App;
import com.welnoto.ischool.CMAnalyticsKt;
import com.welnoto.ischool.base.ConfigFileBase;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.IAction;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.ConfigInfo;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.SSOModel;
import com.welnoto.ischool.net.volley.PersistentCookieStore;
import com.welnoto.ischool.net.volley.WebFormData;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.SerializableUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppService extends AppClient {
	private static final String TAG = "AppService";
	public static final String DEVICE_TYPE = "android";
	
	private static AppService mInstance = null;
	private String address;
	/**
	 * Lazily creates one shared instance; the constructor restores any saved session, so the first
	 * caller gets the logged-in state from disk.
	 */
	public synchronized static AppService getInstance() {
		if (mInstance == null) {
			mInstance = new AppService();
		}
		return mInstance;
	}
	
	public static String getUA() {
		String userType = ProjectVersion.isParent() ? "parent" :
				ProjectVersion.isTeacher() ? "teacher" :
				ProjectVersion.isMaster() ? "master" :
				"unknown";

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

		// Produces "<appType>-android-<versionName> (<userType>/<model>/<release>)", with
		// "unknown" for any app or user type not matched above.
		return String.format("%s-android-%s (%s/%s/%s)",
				appType,
				Environment.getPackageVersionName(),
				userType,
				Build.MODEL,
				Build.VERSION.RELEASE);
	}
	
	/**
	 * Drops the shared instance so the next getInstance() builds a new one, which reads the
	 * session file and cookie store again.
	 */
	public static void resetInstance() {
		mInstance = null;
	}
	
	private AppService() {
		setCookieStore(new PersistentCookieStore(App.getAppContext(), "app_service"));
		// Set once here from the stored channel; a successful login can change the channel and
		// then sets this header again.
		setHeader("Channel-Type", "" + DeployHelper.getChannel());

		SessionConfig sc = new SessionConfig();
		// Both fields are assigned even when only one of them could be restored, so isLogined()
		// may be true while this returns false.
		if (sc.readSession(this)) {
			Log.i(TAG, "已通过文件恢复了session");
		}
	}
	
	private ConfigInfo mInterfaceConfig;
	public ConfigInfo getInterfaceConfig() {
		return mInterfaceConfig;
	}
	
	public boolean isLogined() {
		return mCurrentUser != null;
	}
	
	private LoginUser mCurrentUser;
	public LoginUser getCurrentUser() {
		return mCurrentUser;
	}
	
	/**
	 * Persists the logged-in user and interface config as serialized strings in the "app_session"
	 * file, so a new AppService can resume without logging in.
	 */
	private static class SessionConfig extends ConfigFileBase {
		private static final String CURRENT_USER = "current_user";
		private static final String INTERFACE_CONFIG = "interface_config";
		
		@Override
		protected String getConfigFilePath() {
			return "app_session";
		}
		
		public SessionConfig() {
			init();
		}
		
		public void saveSession(AppService service) {
			setProperty(CURRENT_USER, 
					SerializableUtil.objectToString(service.mCurrentUser));
			setProperty(INTERFACE_CONFIG, 
					SerializableUtil.objectToString(service.mInterfaceConfig));
			save();
		}
		
		public boolean readSession(AppService service) {
			service.mCurrentUser = (LoginUser) SerializableUtil.stringToObject(
					getProperty(CURRENT_USER, (String)null));
			service.mInterfaceConfig = (ConfigInfo) SerializableUtil.stringToObject(
					getProperty(INTERFACE_CONFIG, (String)null));
			// A session counts as restored only when both the user and the interface config were
			// read back.
			return service.mCurrentUser != null && service.mInterfaceConfig != null; 
		}
	}
	
	private IAsyncResult loginResult = null;
	public synchronized IAsyncResult loginAsync(final String userName, final String password,
												final boolean isAutoLogin, final String suid, final boolean firstLogin,
												final IAsyncCallback<ApiResult> complete) {

		// The returned value is whatever this field holds when this method returns; on the SSO
		// paths it is set inside callbacks, so it may still be null here.
		loginResult = null;
		// The stored server certificate print is cleared and saved before every login attempt.
		AppConfig.getInstance().setServerCertSha1Print("");
		AppConfig.getInstance().save();
		// Order of choice: a suid logs in directly, an empty password uses the server-issued SSO
		// ticket, otherwise the user name and password first obtain an SSO ticket.
		if (!TextUtils.isEmpty(suid)) {
			// 如果传了suid直接登录
			loginResult = loginAsync(null, null, firstLogin, false, null, suid, complete);
		} else if (TextUtils.isEmpty(password)) {
			// 如果password为空的话，必须使用SSO票据登录
			getSSOTokenAsync(new IAsyncCallback<ApiDataResult<SSOModel>>() {
				@Override
				public void onComplete(ApiDataResult<SSOModel> ssoToLogin) {
					if (ssoToLogin != null && ssoToLogin.data != null && ssoToLogin.resultCode == 0) {
						loginResult = loginAsync(null, null, firstLogin, false, ssoToLogin.data.token, null, complete);
					} else {
						if (complete != null) {
							if (ssoToLogin != null && ssoToLogin.resultCode != 0) {
								complete.onComplete(new ApiResult(ssoToLogin.resultCode, ssoToLogin.resultMsg));
							} else {
								complete.onComplete(new ApiResult(-1, "手机网络不佳,请检查后尝试"));
							}
						}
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
						// Only this path stores the SSO token, and only on a resultCode of 0, so
						// later automatic logins start from the last ticket obtained by a password
						// login.
						AppConfig.getInstance().setSSOToken(ssoToLogin.data.sso);
						AppConfig.getInstance().save();
						loginResult = loginAsync(null, null, firstLogin, false, ssoToLogin.data.token, null, complete);
					} else {
						if (complete != null) {
							if (ssoToLogin != null && ssoToLogin.resultCode != 0) {
								complete.onComplete(new ApiResult(ssoToLogin.resultCode, ssoToLogin.resultMsg));
							} else {
								complete.onComplete(new ApiResult(-1, "手机网络不佳,请检查后尝试"));
							}
						}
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

		return loginResult;
	}
	
	public synchronized IAsyncResult loginAsync(final String username, final String password,
												final boolean firstLogin, final boolean fromSilent,
												final String sso, final String suid,
												final IAsyncCallback<ApiResult> complete) {
		// Wraps the caller's callback so that the session file is written only on a resultCode of
		// 0, before the caller is told.
		class my_complete extends AsyncCallbackWrapper<ApiResult> {

			public my_complete(IAsyncCallback<ApiResult> underlying) {
				super(underlying);
			}

			@Override
			public void onComplete(ApiResult result) {
				if (result.resultCode == 0) {
					SessionConfig sc = new SessionConfig();
					sc.saveSession(AppService.this);
				}
				
				if (complete != null) {
					complete.onComplete(result);
				}
			}
		}
		final my_complete cHandle = new my_complete(complete);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_platform", getAppPlatform());
		params.put("app_version", Environment.getPackageVersionName());
		params.put("device_type", DEVICE_TYPE);
		params.put("device_version", android.os.Build.VERSION.RELEASE);

		// The credentials sent depend on which is present: an SSO token takes priority over a
		// suid, and the user name and password are sent only when neither is present.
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
		params.put("first_login", firstLogin ? "1" : "0");
		// Any non-Chinese device language is reported as "english".
		params.put("language", "zh".equals(Locale.getDefault().getLanguage()) ? "zh-cn" : "english");
		if (fromSilent) {
			params.put("from", "silent");
		}
		params.put("deviceId", OSUtil.getDeviceId());
		params.put("deviceManuf", Build.MANUFACTURER);
		params.put("deviceModel", Build.MODEL);

		// 取返回结果的两个模型类
		final LoginUser userInfo = new LoginUser();
		final ConfigInfo config = new ConfigInfo();
		
		String loginUrl = DeployHelper.getAPI() + "/mapi/login";
		
		// Cookies from any earlier session are cleared before the login request, so the new
		// session does not carry them over.
		clearCookieStore();
		
		return new AsyncResult(fillModel(loginUrl, params, new AsyncCallbackWrapper<ApiResult>(cHandle) {
			
			@Override
			public void onComplete(ApiResult loginResult) {
				if (loginResult.resultCode == 0) {
					mCurrentUser = userInfo;
					mInterfaceConfig = config;

					boolean domainChanged = false;

					//更新Deploy
					if (mCurrentUser.deploy != null) {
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
							// The comparison must happen before setDomain, or it would always
							// compare the new domain with itself.
							domainChanged = !DeployHelper.getDomain().equals(mCurrentUser.deploy.domain);
							DeployHelper.setDomain(mCurrentUser.deploy.domain);
						}

						// A channel of 0 or below from the server leaves the stored channel
						// unchanged.
						if (mCurrentUser.deploy.channel > 0) {
							DeployHelper.setChannel(mCurrentUser.deploy.channel);
							// Refreshes the header set in the constructor so later requests carry
							// the new channel.
							setHeader("Channel-Type", "" + DeployHelper.getChannel());
						}
					}

					CMAnalyticsKt.updateConfig();
					String userId = mCurrentUser.mobile;
					if (userId == null || userId.isEmpty()) {
						// Analytics identify the user by mobile number, falling back to the last
						// saved login name when it is empty.
						userId = AppConfig.getInstance().getLastLoginUserName();
					}
					CMAnalyticsKt.login(userId);
					// 如果要获取详细信息
					if (userInfo.activated && !domainChanged) {
						String getUserInfoUrl = DeployHelper.getAPI()
								+ "/mapi/getUserInfoV2?uid=" + userInfo.uid;
						// Fills the same userInfo object that is already mCurrentUser, and the
						// session is saved only after this second request completes.
						fillModel(getUserInfoUrl, null, cHandle, userInfo);
					} else {
						cHandle.onComplete(loginResult);
					}
				} else {
					cHandle.onComplete(loginResult);
				}
			}
		}, userInfo, config));
	}
	

	private IAsyncResult autoLoginResult = null;
	/**
	 * 询问服务器获取最新SSO票据进行自动登录
	 */
	public IAsyncResult autoLoginByLastUserAsync(final boolean fromSilent, final IAsyncCallback<ApiResult> complete) {
		// As in the password login, the returned field may still be null if the callback has not
		// yet run.
		autoLoginResult = null;
		AppConfig.getInstance().setServerCertSha1Print("");
		AppConfig.getInstance().save();
		final String ssoLoginToken = AppConfig.getInstance().getSSOToken(); // 最近一次成功保存的票据
		if (TextUtils.isEmpty(ssoLoginToken)) {
			if (complete != null)
				complete.onComplete(new ApiResult(2, "没有保存的用户信息"));
			return new AsyncResult(); //取消登录
		}
		// 从服务器获得最新的SSO票据
		getSSOTokenAsync(new IAsyncCallback<ApiDataResult<SSOModel>>() {

			@Override
			public void onComplete(ApiDataResult<SSOModel> ssoResult) {
				// Unlike the password path, only the presence of data is checked here, not the
				// result code.
				if (ssoResult != null && ssoResult.data != null) { // 已成功获取了最新的SSOToken
					autoLoginResult = loginAsync(null, null, false, fromSilent, ssoResult.data.token, null, complete);
				} else {
					if (complete != null) {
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
		return autoLoginResult;
	}
	
	/**
	 * Clears the in-memory session, empties the saved session file and drops cookies.
	 */
	class LogoutImpl implements IAction<Void, Void> {
		@Override
		public Void execute(Void args) {
			
			// 清除我自己保存的信息
			mCurrentUser = null;
			mInterfaceConfig = null;
			SessionConfig sc = new SessionConfig();
			sc.clear();
			sc.save();
			
			// 清除cookies
			clearCookieStore();
			return null;
		}
		
	};
	
	public synchronized IAsyncResult logoutAsync(final IAsyncCallback<ApiResult> complete) {
		final LogoutImpl cleanup = new LogoutImpl();
		String logoutUrl = DeployHelper.getAPI() + "/mapi/logout";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_platform", getAppPlatform());
		params.put("deviceId", OSUtil.getDeviceId());

		return new AsyncResult(getApiResult(logoutUrl, params,
				new IAsyncCallback<ApiResult>() {
					@Override
					public void onComplete(ApiResult result) {
						// Local cleanup runs whether the server call succeeds or fails, so logout
						// always ends locally.
						cleanup.execute(null);
						if (complete != null) {
							complete.onComplete(result);
						}
					}

					@Override
					public void onError(ErrorInfo errorInfo) {
						cleanup.execute(null);
						if (complete != null) {
							complete.onError(errorInfo);
						}
					}
				}));
	}

	public IAsyncResult setPushToken(String token, final IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI() + "/mapi/setPushToken";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("app_platform", getAppPlatform());
		params.put("deviceId", OSUtil.getDeviceId());
		// Push services are chosen in this order: Huawei, then Vivo, then Oppo if its push is
		// supported, else Mi push.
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
	
	public IAsyncResult initDevice(IAsyncCallback<ApiDataResult<Long>> callback) {
		String url = DeployHelper.getAPI() + "/mapi/init";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceId", OSUtil.getDeviceId());
		return new AsyncResult(getSimpleApiDataResult(url, params, "ts", Long.class, callback));
	}
	
	public IAsyncResult uploadAttachAsync(File attachFile, final IAsyncCallback<ApiDataResult<UploadAttachResult>> complete) {
		return uploadAttachAsync(attachFile, "open", "project", complete);
	}
	
	public IAsyncResult uploadAttachAsync(File attachFile, final String authType,
			final String attachGroup, final IAsyncCallback<ApiDataResult<UploadAttachResult>> complete) {
		List<File> attachFiles = new ArrayList<File>(1);
		attachFiles.add(attachFile);
		return uploadAttachAsync(attachFiles, authType, attachGroup, new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult[]>>(complete) {

			@Override
			public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
				ApiDataResult<UploadAttachResult> ret = new ApiDataResult<UploadAttachResult>();
				// Only the first uploaded item is returned, or null when none came back; the
				// result code and message of the array result are not copied.
				ret.data = result.data != null && result.data.length > 0 ? result.data[0] : null;
				complete.onComplete(ret);
			}
		});
	}

	public IAsyncResult uploadAttachAsync(Iterable<File> uploadFiles, final IAsyncCallback<ApiDataResult<UploadAttachResult[]>> complete) {
		return uploadAttachAsync(uploadFiles, "open", "project", complete);
	}
	
	public IAsyncResult uploadAttachAsync(Iterable<File> uploadFiles, final String authType,
			final String attachGroup, final IAsyncCallback<ApiDataResult<UploadAttachResult[]>> complete) {
		WebFormData formData = new WebFormData();
		
		int index=0;
		// Form fields are numbered from 1, e.g. three files become attach1, attach2 and attach3.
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
				ApiDataResult<UploadAttachResult[]> ret = new ApiDataResult<UploadAttachResult[]>();
				if ("OK".equalsIgnoreCase(result.optString("ret"))) {
					JSONArray attach = result.optJSONArray("data");
					if (attach != null) {
						ret.data = new UploadAttachResult[attachCount];
						// Entries beyond the number of files sent are ignored; slots for failed
						// items stay null.
						for (int i=0; i<attachCount && i<attach.length(); i++) {
							JSONArray a = attach.optJSONArray(i);
							if (a.optBoolean(1)) {
								// The result code becomes 0 if any item succeeds, and resultMsg
								// keeps the last failure's message.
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

				// Reached when "ret" is not "OK" or "data" is not an array.
				complete.onError(new IAsyncCallback.ErrorInfo(new RuntimeException("上传失败：" + result.toString())));
			}
		}));
		
	}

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
						// Stops at the first failed item, so one failure makes the whole result -1
						// with that item's message.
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
	
	public synchronized IAsyncResult createTopicAsync(List<Long> groupIds,
													  int topicType, long subjectType, String title,
													  String content, Iterable<UploadAttachResult> attach,
													  String award, boolean toHomePage, boolean toUpGroup, long activityId,
													  long honorId, int signType, String msgSendTime,
													  HashMap<Long, List<Long>> receiverMap,
													  final IAsyncCallback<ApiDataResult<CreateTopicResult>> complete) {
		String receiverMapJson = "";
		if (receiverMap != null && receiverMap.size() != 0) {
			Gson gson = new Gson();
			receiverMapJson = gson.toJson(receiverMap);
			// When a receiver map is given, its keys replace the passed group ids.
			groupIds = new ArrayList<>(receiverMap.keySet());
		}

		StringBuilder gidBuilder = new StringBuilder();
		if (groupIds != null && groupIds.size() != 0) {
			for (Long gid : groupIds) {
				gidBuilder.append(gid + ",");
			}
			// Drops the trailing comma, e.g. ids 3 and 5 give "3,5".
			gidBuilder.deleteCharAt(gidBuilder.length() - 1);
		} else {
			// With no group ids, the topic goes to the last selected group.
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
		if (activityId > 0) {
			params.put("activityid", "" + activityId);
		}
		if (honorId > 0) {
			params.put("honorId", "" + honorId);
		}
		params.put("signType", "" + signType);
		params.put("msgSendTime", msgSendTime == null ? "" : msgSendTime);
		params.put("msgReceiverUIds", receiverMapJson);

		if (attach != null) {
			StringBuilder s = new StringBuilder();
			for (UploadAttachResult a : attach) {
				// Joins attachment info with "***", e.g. two attachments give "a***b"; null
				// entries add nothing.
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
	
}
