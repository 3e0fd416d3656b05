package com.welnoto.ischool.api;
import android.text.TextUtils;
import android.util.Log;
import com.welnoto.ischool.base.ConfigFileBase;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.model.AESInfo;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.CMAnalyticsConfig;
import com.welnoto.ischool.model.ChargeHistoryModel;
import com.welnoto.ischool.model.ChildInfoDetailModel;
import com.welnoto.ischool.model.ChildList;
import com.welnoto.ischool.model.ChildSchoolServer;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.ConfigInfo;
import com.welnoto.ischool.model.DiscoverInfoNew;
import com.welnoto.ischool.model.IdentifyImageList;
import com.welnoto.ischool.model.IschoolNotify;
import com.welnoto.ischool.model.IschoolRegInfo;
import com.welnoto.ischool.model.IscoolLiveVidioItem;
import com.welnoto.ischool.model.LearnBagModel;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewMenuItemFilter;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.PraiseUserList;
import com.welnoto.ischool.model.QRCode;
import com.welnoto.ischool.model.RedpackInfo;
import com.welnoto.ischool.model.SSOModel;
import com.welnoto.ischool.model.SwitchStatusModel;
import com.welnoto.ischool.model.TeacherComment;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopicSubjectList;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.net.volley.WebFormData;
import com.welnoto.ischool.util.AESCBCUtil;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.SerializableUtil;
import com.welnoto.ischool.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

public class AppService extends AppClient {


    private LoginUser mCurrentUser;
    private ConfigInfo mInterfaceConfig;

    //获取新的通知
    public IAsyncResult getIschoolNotifyListAsync(int sid, int start, String classify, IAsyncCallback<ApiDataResult<List<IschoolNotify>>> listener) {
        String api = String.format("%s/ischoolapi/getNotify/%s/%s?classify=%s", DeployHelper.getAPI(), sid, start,classify);
        return new AsyncResult(getListApiDataResult(api, null, "list", IschoolNotify.class, listener));
    }

    public IAsyncResult getIschoolRegisterAvatarAsync(IAsyncCallback<ApiDataResult<List<IschoolRegInfo>>> listener) {
        String api = String.format("%s/ischoolapi/getRegister", DeployHelper.getAPI());
        return new AsyncResult(getListApiDataResult(api, null, "list", IschoolRegInfo.class, listener));
    }

    //获取IschoolLiveVidio
    public IAsyncResult getIschoolLiveVidioListAsync(IAsyncCallback<ApiDataResult<List<IscoolLiveVidioItem>>> listener) {
        String api = String.format("%s/ischoolapi/getCameraList", DeployHelper.getAPI());
        return new AsyncResult(getListApiDataResult(api, null, "list", IscoolLiveVidioItem.class, listener));
    }


    //头像和人脸注册
    public IAsyncResult setIschoolRegisterAvatarAsync(long uid, long sid, String img,
                                                      String stuNum, String idCrad,
                                                      IAsyncCallback<ApiResult> listener) {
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
        return new AsyncResult(getApiDataResult(api, null,  "data",DiscoverInfoNew.class,listener));
    }

    //点赞列表
    public IAsyncResult getTopicPraiseUsersAsync(long topicId, boolean isPraiseAsc, IAsyncCallback<ApiDataResult<PraiseUserList>> listener) {
        int praiseAsc = 1;
        if (isPraiseAsc) {
            praiseAsc = 0;
        }
        String api = String.format(Locale.CHINA, "%s/mapi_topic/getTopicPraise?topicId=%s&reverse=%d", DeployHelper.getAPI(), topicId,praiseAsc);
        return new AsyncResult(getApiDataResult(api, null, "data", PraiseUserList.class, listener));
    }

    //获取话题学科列表
    public IAsyncResult getTopicSubjectListAsync(long groupId, IAsyncCallback<ApiDataResult<TopicSubjectList>> listener) {
        String api = String.format("%s/mapi_topic/getTopicSubjectList?groupId=%s", DeployHelper.getAPI(), groupId);
        return new AsyncResult(getApiDataResult(api, null, "data", TopicSubjectList.class, listener));
    }

    //获取班级孩子列表
    public IAsyncResult getClassChildInfoListAsync(long groupId, IAsyncCallback<ApiDataResult<ChildList>> listener) {
        String api = String.format("%s/mapi_user/getClassChildInfoList?groupId=%s", DeployHelper.getAPI(), groupId);
        return new AsyncResult(getApiDataResult(api, null, "data", ChildList.class, listener));
    }

    //获取教师班级列表
    public IAsyncResult getClassListAsync(IAsyncCallback<ApiDataResult<ClassListModel>> listener) {
        String api = String.format("%s/api_group/getTeacherClassList", DeployHelper.getAPI());
        return new AsyncResult(getApiDataResult(api, null, "data", ClassListModel.class, listener));
    }


    //设置成绩显示开启状态
    public IAsyncResult setSwitchStatus(String deviceId, String categoryId, IAsyncCallback<ApiResult> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("ischool", categoryId);
        String api = String.format("%s/ischoolapi/setSwitchStatus", DeployHelper.getAPI());
        return new AsyncResult(getApiResult(api, params, listener));
    }


    //获取是否开启成绩显示
    public IAsyncResult getSwitchStatus(String deviceId, IAsyncCallback<ApiDataResult<SwitchStatusModel>> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        String api = String.format("%s/ischoolapi/getSwitchStatus", DeployHelper.getAPI());
        return new AsyncResult(getApiDataResult(api, params, "data", SwitchStatusModel.class, listener));
    }

    //获取手写图片的https
    public IAsyncResult getHandwritingImageAsync(String url, IAsyncCallback<ApiDataResult<Message>> listener) {
        String api = DeployHelper.getAPI() + url;

        return new AsyncResult<>(getApiDataResult(api, null, "data", Message.class, listener));
    }

    //抢红包
    public IAsyncResult grabRedpacketAsync(String url, int packetId, IAsyncCallback<ApiDataResult<Integer>> listener) {
        String api = DeployHelper.getAPI() + url;
        HashMap<String, String> params = new HashMap<>();
        params.put("rpId", "" + packetId);


        return new AsyncResult<>(getSimpleApiDataResult(api, params, "result", Integer.class, listener));
    }


    //我的红包抢取明细
    public IAsyncResult getMyRedpacketGrabDetailAsync(int packetId, IAsyncCallback<ApiDataResult<RedpackInfo>> listener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("rpId", "" + packetId);
        String api = String.format("%s/api_redpacket/getMyRedpacketGrabDetail\t", DeployHelper.getAPI());
        return new AsyncResult(getApiDataResult(api, params, null, RedpackInfo.class, listener));
    }


    //获取孩子详情
    public IAsyncResult getChildInfoDetail(long userId, IAsyncCallback<ApiDataResult<ChildInfoDetailModel>> listener) {
        String api = DeployHelper.getAPI() + "/mapi_user/getChildInfoDetail?userId=" + userId;
        return new AsyncResult(getApiDataResult(api, null, ChildInfoDetailModel.class, listener));
    }

    //获取充值历史
    public IAsyncResult getChildChargeHistory(long childId, long schoolId, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<ChargeHistoryModel>> listener) {
        String api = DeployHelper.getAPI() + "/mapi_user/getChildChargeHistory";
        HashMap<String, String> params = new HashMap<>();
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
        params.put("uid", uid);
        return new AsyncResult(getApiDataResult(api, params, "data", IdentifyImageList.class, listener));
    }

    public IAsyncResult getTeacherCommentAsync(long archiveId, long studentId, IAsyncCallback<ApiDataResult<List<TeacherComment>>> listener) {
        String api = DeployHelper.getAPI() + "/mapi_score/getArchiveTeacherComment";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("archive_id", "" + archiveId);
        params.put("student_id", "" + studentId);
        return new AsyncResult(getListApiDataResult(api, params, "data", TeacherComment.class, listener));

    }

    //获取老师的学校列表（含部门信息）
    public IAsyncResult getTeacherSchoolListAsync(IAsyncCallback<ApiDataResult<TeacherSchoolListModel>> listener) {
        String api = DeployHelper.getAPI() + "/api_group/getTeacherSchoolList";

        return new AsyncResult(getApiDataResult(api, null, "data", TeacherSchoolListModel.class, listener));
    }


    //获取学生信息－学校成绩服务器地址
    public IAsyncResult getChildSchoolServerAsync(String schoolId, IAsyncCallback<ApiDataResult<ChildSchoolServer>> listener) {

        String api = DeployHelper.getAPI() + "/ischoolapi/childGetSchoolServer";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", schoolId);

        return new AsyncResult(getApiDataResult(api, params, "data", ChildSchoolServer.class, listener));
    }

    public IAsyncResult getUserInfoAsync(List<Long> list, String schoolId, IAsyncCallback<ApiDataResult<List<UserInfoList.UserInfoModel>>> listener) {
        String api = DeployHelper.getAPI() + "/ischoolapi/getUserInfo";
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
        params.put("uid", uid);
        params.put("sid", schoolId);


        return new AsyncResult(getListApiDataResult(api, params, "list", UserInfoList.UserInfoModel.class, listener));
    }

    private String address;

    public IAsyncResult getFaceRecognitionAsync(File file, String targetGroup, IAsyncCallback<JSONObject> listener) {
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
        params.put("type", "" + type);
        params.put("start", "" + start);
        return new AsyncResult(getListApiDataResult(api, params, "list", ActionModel.ActionItem.class, listener));
    }

    public IAsyncResult getMyAppObjectAsync(long groupId, IAsyncCallback<ApiDataResult<List<NewMenuModel>>> listener) {
        return getMyAppObjectAsync(groupId, 0, listener);
    }

    public IAsyncResult getMyAppObjectAsync(long groupId, int types, IAsyncCallback<ApiDataResult<List<NewMenuModel>>> listener) {
        String api = DeployHelper.getAPI() + "/api_app_object/getMyAppObject";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", groupId + "");
        if (types != 0) {
            params.put("type", types + "");
        }
        return new AsyncResult(getListApiDataResult(api, params, "list", NewMenuModel.class, listener));
    }

    public IAsyncResult getMyAppObjectFilterAsync(IAsyncCallback<ApiDataResult<NewMenuItemFilter>> listener) {
        String api = DeployHelper.getAPI() + "/api_app_object/getAppObjectType";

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
        String value = TextUtils.join(",", objectIds);
        params.put("object_ids", value);

        return new AsyncResult<>(getApiResult(api, params, listener));
    }

    //获取新的广告页
    public IAsyncResult getNewAdAsync(String fileName, long groupId, IAsyncCallback<ApiDataResult<List<NewAdModel>>> listener) {
        String api = String.format("%s/mapi/adv/%s?groupid=%s&retver=1", DeployHelper.getAPI(), fileName, groupId);
        return new AsyncResult<>(getListApiDataResult(api, null, "list", NewAdModel.class, listener));
    }

    //删除会话
    public IAsyncResult deleteSession(String sessionId, long messageId, IAsyncCallback<ApiResult> listener) {
        String api = DeployHelper.getAPI() + "/sxim/deleteSession";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionId", sessionId);
        params.put("messageId", "" + messageId);
        return new AsyncResult<>(getApiResult(api, params, listener));
    }

    /*==============================sso登录==============================*/


    public IAsyncResult preLogin(IAsyncCallback<ApiDataResult<AESInfo>> listener) {
        String api;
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

        String api;
        if (RuntimeConfig.getInstance().getDisableClientCert()) {
            api = "https://www.campus-portal.example/sso/app/login";
        } else {
            api = "https://cc.campus-portal.example/sso/app/login";
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        if (isEncrypt) {
            // 先从 prelogin 取得 iv，再用 AES 加密密码后登录
            return preLogin(new IAsyncCallback<ApiDataResult<AESInfo>>() {
                @Override
                public void onError(IAsyncCallback.ErrorInfo info) {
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
                        new AsyncResult(AppService.this.getApiDataResult(api, params, "data", SSOModel.class, callback));
                    } else if (callback != null) {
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

        String api = "https://" + "tv." + DeployHelper.getDomain() + "/Mainbo/Studybag/getStudyList";

        final HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("pageNo", pageNo + "");

        return new AsyncResult(getApiDataResult(api, params, "data", LearnBagModel.class, callback));
    }

    public IAsyncResult getQRCode(long schoolId, int expire, IAsyncCallback<ApiDataResult<QRCode>> callback) {

        String api = "https://" + "api." + DeployHelper.getDomain() + "/campusng/security/getUserQRInSchool";


        final HashMap<String, String> params = new HashMap<>();
        params.put("school_id", schoolId + "");
        params.put("expire", expire + "");

        return new AsyncResult(getApiDataResult(api, params, "data", QRCode.class, callback));
    }

    //获取移动分析配置
    public AsyncResult getCMAnalyticsConfig(IAsyncCallback<ApiDataResult<CMAnalyticsConfig>> callback) {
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


    public static String getAppPlatform() {
        if (ProjectVersion.isParent()) {
            return "android_v2";
        } else if (ProjectVersion.isTeacher()) {
            return "android_v2_teacher";
        }
        return "android_v2_master";
    }


//----------------------------session读写----------------------------

    /**
     * 会话文件
     */
    private static class SessionConfig extends ConfigFileBase {

        private static final String CURRENT_USER = "current_user";
        private static final String INTERFACE_CONFIG = "interface_config";

        public SessionConfig() {
            super();
            init();
        }

        /**
         * 存储会话
         */

        public void saveSession(AppService service) {
            setProperty(CURRENT_USER, SerializableUtil.objectToString(service.mCurrentUser));
            setProperty(INTERFACE_CONFIG, SerializableUtil.objectToString(service.mInterfaceConfig));
            save();
        }

        public boolean readSession(AppService service) {
            String defaultValue = null;
            service.mCurrentUser = (LoginUser) SerializableUtil.stringToObject(getProperty(CURRENT_USER, defaultValue));
            service.mInterfaceConfig = (ConfigInfo) SerializableUtil.stringToObject(getProperty(INTERFACE_CONFIG, defaultValue));
            return service.mCurrentUser != null && service.mInterfaceConfig != null;
        }

        @Override
        protected String getConfigFilePath() {
            return "app_session";
        }
    }



}
