package com.welnoto.ischool.api;
import android.text.TextUtils;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.model.Ad;
import com.welnoto.ischool.model.AuditedRecord;
import com.welnoto.ischool.model.AuditingRecord;
import com.welnoto.ischool.model.ClassMemberListInfo;
import com.welnoto.ischool.model.DiscoverInfo;
import com.welnoto.ischool.model.DiscoverInfoNew;
import com.welnoto.ischool.model.DiscoverService;
import com.welnoto.ischool.model.FindClassResult;
import com.welnoto.ischool.model.FindClassResultNew;
import com.welnoto.ischool.model.FindSchoolResult;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.model.NewMessage;
import com.welnoto.ischool.model.NewMessageCount;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.UserActivity;
import com.welnoto.ischool.model.UserActivityInfo;
import com.welnoto.ischool.model.UserHomeInfo;
import com.welnoto.ischool.model.UserVisitorInfo;
import com.welnoto.ischool.model.VerifyInfo;
import com.welnoto.ischool.model.Visitor;
import com.welnoto.ischool.net.volley.WebFormData;
import com.welnoto.ischool.util.DeployHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppService extends AppClient {

    public IAsyncResult getDiscoverInfoAsync(final IAsyncCallback<ApiDataResult<DiscoverInfo>> complete) {

        IAsyncCallback<JSONObject> finalCallback = new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                ApiDataResult<DiscoverInfo> discoverResult = new ApiDataResult<DiscoverInfo>();
                fillModel(result, discoverResult);
                // Banners and services are parsed only on result code zero. On any other code the
                // result holds just the fields filled from the top-level response.
                if (discoverResult.resultCode == 0) {
                    discoverResult.data = new DiscoverInfo();
                    JSONObject discoverObject = result.optJSONObject("discover");
                    if (discoverObject != null) {
                        // The list is made only when a "discover" object exists. When that key is
                        // absent, bannerAds stays unset rather than empty, and services behaves
                        // the same way below.
                        discoverResult.data.bannerAds = new LinkedList<Ad>();
                        Iterator<String> iterator = discoverObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // A key whose value is not an object gives null here, and that null is
                            // passed on to fillModel.
                            JSONObject item = discoverObject.optJSONObject(key);
                            Ad bannerAd = new Ad();
                            fillModel(item, bannerAd);
                            // Every entry from "discover" is forced to type 2, whatever fillModel
                            // read from the item. The type is set after filling so the fixed value
                            // always wins.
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

                // The callback runs once on every completed response, including non-zero result
                // codes. onError is kept for transport-level failures.
                complete.onComplete(discoverResult);
            }

            @Override
            public void onError(ErrorInfo error) {
                complete.onError(error);
            }
        };

        // The discover response is parsed by hand because its banners and services arrive as keyed
        // objects rather than arrays.
        String url = DeployHelper.getAPI() + "/mapi/discover";

        return new AsyncResult(getJsonObjectAsync(url, finalCallback));

    }

    public IAsyncResult getDiscoverInfoNewAsync(final IAsyncCallback<ApiDataResult<DiscoverInfoNew>> complete) {

        String url = DeployHelper.getAPI() + "/mapi_app/getDiscoverInfo";

        return new AsyncResult(getApiDataResult(url, null, DiscoverInfoNew.class, complete));

    }

    public IAsyncResult getServiceTelAsync(final IAsyncCallback<ApiDataResult<String>> complete) {
        String url = DeployHelper.getAPI() + "/mapi/cs400";
        // Only the "number" field of the response is returned, as a String.
        return new AsyncResult(getSimpleApiDataResult(url, null, "number", String.class, complete));
    }

    public IAsyncResult getResetPasswordSmsAsync(String username, IAsyncCallback<ApiDataResult<String>> complete) {
        String url = DeployHelper.getAPI() + "/mapi/resetPasswordSMS?mobile=" + username;

        // The type suffix is added only for the CMHSCHOOL build. A build that is neither teacher
        // nor parent sends no type, and other builds never send one.
        if (ProjectVersion.isCMHSCHOOL()) {
            if (ProjectVersion.isTeacher()) {
                url += "&type=1";
            } else if (ProjectVersion.isParent()) {
                url += "&type=2";
            }
        }
        // The returned "id" is the value that resetPasswordAsync later sends, along with the SMS
        // code.
        return new AsyncResult(getSimpleApiDataResult(url, null, "id", String.class, complete));
    }

    public IAsyncResult resetPasswordAsync(String id, String code, String newPassword, IAsyncCallback<ApiResult> complete) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("code", code);
        params.put("newPassword", newPassword);
        String url = DeployHelper.getAPI() + "/mapi/resetPassword";
        return new AsyncResult(getApiResult(url, params, complete));
    }

    public IAsyncResult activeAsync(String activeId, String userName, String email, String activePwd, String verifyCode, IAsyncCallback<ApiResult> complete) {
        Map<String, String> params = new HashMap<String, String>();
        // The username and email keys are sent only when non-empty. The mobile, password and
        // verification code are always sent.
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
        String url = DeployHelper.getAPI() + "/mapi/credits";
        return new AsyncResult(getSimpleApiDataResult(url, null, "credits", Long.class, complete));
    }

    public IAsyncResult getNewMessageCountAsync(final IAsyncCallback<ApiDataResult<NewMessageCount>> complete) {
        // All optional counters are off by default.
        return getNewMessageCountAsync(false, false, false, false, complete);
    }

    public IAsyncResult getNewMessageCountAsync(final boolean needAsks, final boolean needBbCourse, boolean needSsm, boolean needHm, final IAsyncCallback<ApiDataResult<NewMessageCount>> complete) {
        // Booleans format as "true"/"false" in the query string. The four-flag overload sends no
        // groupId at all, rather than a default value.
        String url = String.format("%s/mapi/getNotifyCount?needAsks=%s&needBbCourse=%s&needSsm=%s&needHm=%s", DeployHelper.getAPI(), needAsks, needBbCourse, needSsm, needHm);
        return new AsyncResult(getApiDataResult(url, null, NewMessageCount.class, complete));
    }

    public IAsyncResult getNewMessageCountAsync(final boolean needAsks, final boolean needBbCourse, final long groupId, boolean needSsm, boolean needHm, final IAsyncCallback<ApiDataResult<NewMessageCount>> complete) {
        String url = String.format("%s/mapi/getNotifyCount?needAsks=%s&needBbCourse=%s&groupId=%s&needSsm=%s&needHm=%s", DeployHelper.getAPI(), needAsks, needBbCourse, groupId, needSsm, needHm);
        return new AsyncResult(getApiDataResult(url, null, NewMessageCount.class, complete));
    }

    public IAsyncResult getNewMessageListAsync(final IAsyncCallback<ApiDataResult<List<NewMessage>>> complete, final int defaultPageSize) {
        // This always asks for the first page, starting at offset 0. Only the page size can vary.
        String url = String.format("%s/mapi/getNotifyList?offset=%s&size=%s", DeployHelper.getAPI(), 0, defaultPageSize);
        return new AsyncResult(getListApiDataResult(url, null, "list", NewMessage.class, complete));
    }

    public IAsyncResult getServiceMessagesByMidsAsync(String mids, final IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>> complete) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mids", mids);
        // "retver" is fixed at 1 for every batch request.
        params.put("retver", "1");
        String url = DeployHelper.getAPI() + "/mapi/pubMessageBatch";
        return new AsyncResult(getListApiDataResult(url, params, "list", ServiceChatMessage.class, complete));
    }

    public IAsyncResult getServiceMessageListAsync(final long serviceUserId, int size, final IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>> complete) {
        final IAsyncCallback<JSONObject> finalCallback = new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                ApiDataResult<List<ServiceChatMessage>> messageResult = new ApiDataResult<List<ServiceChatMessage>>();
                fillModel(result, messageResult);
                if (messageResult.resultCode == 0) {
                    // An empty list is made only on a zero result code. On any other code, data
                    // stays unset and the caller gets just the code and message.
                    messageResult.data = new LinkedList<ServiceChatMessage>();
                    JSONObject object = result.optJSONObject("list");
                    // Iteration follows the JSONObject key order. That order is not guaranteed to
                    // match the order the server sent, so callers should not rely on list order
                    // here.
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONArray item = object.optJSONArray(key);
                        ServiceChatMessage message = new ServiceChatMessage();
                        // Each value under "list" is a JSON array, not an object, so it goes
                        // through the static ServiceChatMessage.fillModel(message, array) rather
                        // than the inherited fillModel(json, model).
                        ServiceChatMessage.fillModel(message, item);
                        // The message id is the key in "list", not a field inside the array. It is
                        // set after filling so the key always wins over anything the array holds.
                        message.mid = key;
                        // Every message in this list is stamped as sent by the service account
                        // that was asked for. The payload itself is not used to decide who sent
                        // it.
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
        // An empty "mid" is sent on purpose instead of leaving the key out. The request therefore
        // always carries all three fields.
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
        // The id of the topic created by the forward comes back under "topicid".
        return new AsyncResult(getSimpleApiDataResult(url, params, "topicid", Long.class, complete));
    }

    public IAsyncResult getHomePageInfoAsync(long userId, IAsyncCallback<ApiDataResult<UserHomeInfo>> complete) {
        String url = DeployHelper.getAPI() + "/mapi/getUserHomeInfo";
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId + "");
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
        return new AsyncResult(getListApiDataResult(url, params, "list", Visitor.class, complete));
    }

    public IAsyncResult getMeMenuGroupListAsync(IAsyncCallback<ApiDataResult<List<MeMenuGroup>>> complete) {
        String url = DeployHelper.getAPI() + "/mapi/getMeMenuList";
        return new AsyncResult(getListApiDataResult(url, null, "groupList", MeMenuGroup.class, complete));
    }

    public IAsyncResult behaviorTrackAsync(String d, long groupid, String message, IAsyncCallback<ApiResult> complete) {
        // Only the message is URL-encoded. The d and id values go into the query as given.
        String url = String.format("%s/client/counter?d=%s&id=%s&m=%s", DeployHelper.getAPI(), d, groupid, getUrlEncoderString(message));
        return new AsyncResult(getApiResult(url, null, complete));
    }

    public IAsyncResult sendRegisterVerifyCodeAsync(String phoneNum, IAsyncCallback<ApiResult> complete) {
        // These classApply calls share one URL and are told apart only by the "action" parameter.
        String url = DeployHelper.getAPI() + "/moregister/classApply";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "mobile_code_send");
        params.put("mobile", phoneNum);
        return new AsyncResult(getApiResult(url, params, complete));
    }

    public IAsyncResult verifyRegisterVerifyCodeAsync(String phoneNum, String code, IAsyncCallback<ApiResult> complete) {
        String url = DeployHelper.getAPI() + "/moregister/classApply";
        Map<String, String> params = new HashMap<String, String>();
        // The action name is spelled "vertify" exactly as the server expects. Correcting the
        // spelling would change the request.
        params.put("action", "mobile_code_vertify_new");
        params.put("mobile", phoneNum);
        params.put("code", code);
        return new AsyncResult(getApiResult(url, params, complete));
    }

    /**
     * ts and sign are passed through unchanged. "ts" is built with string concatenation, so a null
     * ts is sent as the text "null".
     */
    public IAsyncResult sendVerifyCodeAsync(String phoneNum, String captcha, Long ts, String sign, IAsyncCallback<ApiDataResult<VerifyInfo>> complete) {
        String url = DeployHelper.getAPI() + "/mapi_sms/sendForOpenReg";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneNum);
        params.put("captcha", captcha);
        params.put("ts", ts + "");
        params.put("sign", sign);
        return new AsyncResult(getApiDataResult(url, params, VerifyInfo.class, complete));
    }

    public IAsyncResult getVerifyCaptchaCodeAsync(IAsyncCallback<ApiDataResult<String>> complete) {
        // The captcha arrives as a base64 string under "captchaImg", and the caller has to decode
        // it into an image.
        String url = DeployHelper.getAPI() + "/vcode/b64"; // base64 验证码图片
        return new AsyncResult(getSimpleApiDataResult(url, null, "captchaImg", String.class, complete));
    }

    /**
     * Same fields as sendVerifyCodeAsync, but sent to the WeChat registration endpoint. Here ts is
     * a primitive long, so it cannot be null.
     */
    public IAsyncResult sendWechatReg(String phoneNum, String captcha, long ts, String sign, IAsyncCallback<ApiDataResult<VerifyInfo>> complete) {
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
        // The city is left out only when it is null. An empty string is still sent.
        if (city != null) {
            params.put("city", city);
        }
        return new AsyncResult(getApiResult(url, params, complete));
    }

    public IAsyncResult uploadIconForRegisterAsync(File file, final IAsyncCallback<ApiDataResult<String>> complete) {

        String url = DeployHelper.getAPI() + "/moregister/classApply";
        WebFormData formData = new WebFormData();
        formData.setField("action", "user_avatar_set");
        // The file field must be named "Filedata". Together with the action field, it goes as
        // multipart form data rather than as a plain parameter map.
        formData.setField("Filedata", file);

        // "data/avatar" is a path: the avatar URL is read from the "avatar" field nested under
        // "data", not from a top-level key.
        return new AsyncResult(getSimpleApiDataResult(url, formData, "data/avatar", String.class, complete));
    }

    public IAsyncResult findClassAsync(String classId, String mobile, IAsyncCallback<ApiDataResult<FindClassResult>> complete) {
        String url = DeployHelper.getAPI() + "/moregister_join/classApply";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "class_data_get");
        params.put("class_id", classId);
        params.put("mobile", mobile);
        // The result object is read from under "data" instead of from the top-level response.
        return new AsyncResult(getApiDataResult(url, params, "data", FindClassResult.class, complete));
    }

    public IAsyncResult findClassListAsync(String mobile, IAsyncCallback<ApiDataResult<List<FindClassResultNew>>> complete) {
        String url = DeployHelper.getAPI() + "/mapi_openreg/findClassByCmMobile";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        return new AsyncResult(getListApiDataResult(url, params, "list", FindClassResultNew.class, complete));
    }

    public IAsyncResult joinClassAsync(long classId, String childName, int parentState, IAsyncCallback<ApiResult> complete) {
        String url = DeployHelper.getAPI() + "/mapi_openreg/joinClass";
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", classId + "");
        params.put("studentName", childName);
        // The relation is sent as the numeric parentState exactly as given. No mapping is done
        // here.
        params.put("relation", parentState + "");
        return new AsyncResult(getApiResult(url, params, complete));
    }

    public IAsyncResult getAuditingUserListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<AuditingRecord>>> complete) {
        String url = DeployHelper.getAPI() + "/moregister_approve";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "waiting_list_data");
        // The offset is a row count, not a page number. For example, page 2 with size 20 sends
        // start=40. Pages count from zero, so page 0 starts at row 0.
        params.put("start", (pageIndex * pageSize) + "");
        params.put("length", pageSize + "");
        return new AsyncResult(getListApiDataResult(url, params, "list", AuditingRecord.class, complete));
    }

    public IAsyncResult getAuditedUserListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<AuditedRecord>>> complete) {
        String url = DeployHelper.getAPI() + "/moregister_approve";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "approved_list_data");
        // Same zero-based paging as the waiting list: start = pageIndex * pageSize. Both values
        // are ints, so the product is int arithmetic.
        params.put("start", (pageIndex * pageSize) + "");
        params.put("length", pageSize + "");
        return new AsyncResult(getListApiDataResult(url, params, "list", AuditedRecord.class, complete));
    }

    public IAsyncResult setAuditResultAsync(long id, boolean result, IAsyncCallback<ApiResult> complete) {
        String url = DeployHelper.getAPI() + "/moregister_approve";
        Map<String, String> params = new HashMap<String, String>();
        // One endpoint serves both decisions. The boolean picks the action name, and the record is
        // named by "id".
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
        // -1 means no teacher type. The field is then left out of the form entirely instead of
        // being sent as "-1".
        if (teacherType != -1) {
            formData.setField("teacherType", teacherType + "");
        }
        // Unlike teacherType, referrerMobile is always set, even when the caller passes null.
        formData.setField("referrerMobile", referrerMobile);

        String url = DeployHelper.getAPI() + "/mapi_openreg/applyClass";
        return new AsyncResult(getApiResult(url, formData, complete));
    }

    public IAsyncResult findSchoolAsync(long areaId, int schoolType, IAsyncCallback<ApiDataResult<FindSchoolResult>> complete) {
        String url = DeployHelper.getAPI() + "/mapi_openreg/findSchool";
        Map<String, String> params = new HashMap<String, String>();
        params.put("areaId", areaId + "");
        params.put("schoolType", schoolType + "");
        return new AsyncResult(getApiDataResult(url, params, FindSchoolResult.class, complete));
    }

    public IAsyncResult createSchoolAsync(int schoolType, String schoolName, long areaId, IAsyncCallback<ApiDataResult<Long>> complete) {
        String url = DeployHelper.getAPI() + "/mapi_openreg/createSchool";
        Map<String, String> params = new HashMap<String, String>();
        params.put("schoolType", schoolType + "");
        params.put("schoolName", schoolName);
        params.put("areaId", areaId + "");
        // The new school's id comes back under "schoolId".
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
        // groupId is added to the URL here instead of going into a parameter map, so this request
        // carries no body.
        String url = DeployHelper.getAPI() + "/mcmanage/getClassMemberList?groupId=" + groupId;
        return new AsyncResult(getApiDataResult(url, null, ClassMemberListInfo.class, complete));
    }

    public IAsyncResult sendJoinClassInviteAsync(long groupId, long memberId, IAsyncCallback<ApiResult> complete) {
        // Both ids are formatted into the query string, and no body is sent.
        String url = String.format("%s/mcmanage/sendJoinClassInvite?groupId=%s&memberId=%s", DeployHelper.getAPI(), groupId, memberId);
        return new AsyncResult(getApiResult(url, null, complete));
    }

    public IAsyncResult removeClassMemberAsync(long groupId, long memberId, IAsyncCallback<ApiResult> complete) {
        String url = String.format("%s/mcmanage/removeClassMember?groupId=%s&memberId=%s", DeployHelper.getAPI(), groupId, memberId);
        return new AsyncResult(getApiResult(url, null, complete));
    }

    public IAsyncResult setClassAvatar(long groupId, File avatar, IAsyncCallback<ApiDataResult<String>> complete) {
        // Each of these setters fills exactly one slot of setClassInfoAsync and passes null for
        // the rest. The argument order is avatar, name, sign, poem, poemAuthor, vow.
        return setClassInfoAsync(groupId, avatar, null, null, null, null, null, complete);
    }

    public IAsyncResult setClassName(long groupId, String name, IAsyncCallback<ApiDataResult<String>> complete) {
        return setClassInfoAsync(groupId, null, name, null, null, null, null, complete);
    }

    public IAsyncResult setClassSign(long groupId, String sign, IAsyncCallback<ApiDataResult<String>> complete) {
        return setClassInfoAsync(groupId, null, null, sign, null, null, null, complete);
    }

    public IAsyncResult setClassPoem(long groupId, String poem, String poemAuthor, IAsyncCallback<ApiDataResult<String>> complete) {
        // The poem and its author are always set together in one request.
        return setClassInfoAsync(groupId, null, null, null, poem, poemAuthor, null, complete);
    }

    public IAsyncResult setClassVow(long groupId, String vow, IAsyncCallback<ApiDataResult<String>> complete) {
        return setClassInfoAsync(groupId, null, null, null, null, null, vow, complete);
    }
}
