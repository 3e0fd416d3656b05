package com.welnoto.ischool.api;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.Convert;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.model.AdV2;
import com.welnoto.ischool.model.Comment;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.PopupAd;
import com.welnoto.ischool.model.Praise;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.model.Topic;
import com.welnoto.ischool.model.UpgradeInfo;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.model.UserProfile;
import com.welnoto.ischool.model.UserTaskAward;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.util.DeployHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AppService
 * 提供Mapi服务的接口
 */
public class AppService extends AppClient {

    /**
     * Single-group overload: wraps groupId in a one-element list and forwards to the multi-group
     * createTopicAsync, passing 0 and two nulls for the trailing arguments this overload does not
     * expose.
     */
    public synchronized IAsyncResult createTopicAsync(long groupId, int type, long iconSum, String content,
                                                      String fileInfo, Iterable<UploadAttachResult> controlInfo, String pTime, boolean toGroupHome, boolean toLcooa, long anonymousUid, long align, IAsyncCallback<ApiDataResult<CreateTopicResult>> callback) {
        List<Long> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        return createTopicAsync(groupIds, type, iconSum, content, fileInfo, controlInfo, pTime, toGroupHome, toLcooa, anonymousUid, align, 0, null, null, callback);
    }

    /**
     * Sends the app platform and the installed package version name so the server can compare that
     * version against the latest release.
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
        String requestUrl = DeployHelper.getAPI() + "/mapi/profile";
        return new AsyncResult(getApiDataResult(requestUrl, null, UserProfile.class, callback));
    }

    public IAsyncResult getUserInfoAsync(long uid, IAsyncCallback<ApiDataResult<User>> callback) {
        String requestUrl = DeployHelper.getAPI() + "/mapi/getUserInfoV2?uid=" + uid;
        return new AsyncResult(getApiDataResult(requestUrl, null, User.class, callback));
    }

    /**
     * uids is sent as one string exactly as given; this method does not split, join or check it.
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
        String requestUrl = DeployHelper.getAPI() + "/mapi/pubAccounts";
        return new AsyncResult(getJsonObjectAsync(requestUrl, new AsyncCallbackWrapper<JSONObject>(complete) {
            @Override
            public void onComplete(JSONObject data) {
                ApiDataResult<List<PublishAccount>> result = new ApiDataResult<>();
                fillModel(data, result);
                // The list is built only when resultCode is 0; on any other code the callback
                // still fires, with data left unset.
                if (result.resultCode == 0) {
                    result.data = new LinkedList<>();
                    // "list" is an object keyed by account id, not an array, so each key is parsed
                    // with Convert.toLong to get pid. If "list" is missing, optJSONObject returns
                    // null and the keys() call below throws.
                    JSONObject jsonListObj = data.optJSONObject("list");
                    Iterator<String> listIterator = jsonListObj.keys();
                    while (listIterator.hasNext()) {
                        String key = listIterator.next();
                        JSONObject userObj = jsonListObj.optJSONObject(key);
                        PublishAccount publishAccount = new PublishAccount();
                        publishAccount.pid = Convert.toLong(key);
                        publishAccount.name = userObj.optString("name");
                        publishAccount.logo = userObj.optString("logo");
                        // The JSON key is spelled "intraduction"; correcting the spelling here
                        // would stop the field from being read.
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
        // onError is forwarded by hand because this callback implements IAsyncCallback directly
        // instead of using AsyncCallbackWrapper.
        IAsyncCallback<JSONObject> callback = new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                ApiDataResult<List<UserBase>> result = new ApiDataResult<>();
                fillModel(data, result);
                if (result.resultCode == 0) {
                    result.data = new LinkedList<>();
                    JSONObject studentGroupsObj = data.optJSONObject("list");
                    // The response groups students by group id, so the entry is found with the
                    // decimal string of groupId. A group with no entry gives an empty list rather
                    // than null.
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
        // optFields is sent as 1 or 0; for example, withOptFields true produces "&optFields=1".
        String requestUrl = DeployHelper.getAPI() + "/mapi/getGroupStudent?gids=" + groupId + "&optFields=" + (withOptFields ? 1 : 0);
        return new AsyncResult(getJsonObjectAsync(requestUrl, callback));
    }
    /**
     * 获取群组列表
     */
    public IAsyncResult getGroupListAsync(IAsyncCallback<ApiDataResult<List<Group>>> callback) {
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
        // The (Object) null cast below selects the getJsonObjectAsync overload that takes a
        // request body, passing no body.
        final String requestUrl = String.format("%s/mapi/getGroupUpdate?groupid=%s&ts=%s", DeployHelper.getAPI(), groupId, lts);
        return new AsyncResult(getJsonObjectAsync(requestUrl, (Object) null, new AsyncCallbackWrapper<JSONObject>(complete) {
            @SuppressLint("UseSparseArrays")
            @Override
            public void onComplete(JSONObject data) {
                ApiDataResult<List<Topic>> result = new ApiDataResult<>();
                fillModel(data, result);
                if (result.resultCode == 0) {
                    // recommends, comments and praises are separate objects keyed by topic id.
                    // This map merges all three into one Topic per id, so a topic that appears in
                    // several sections is filled once from each. Long.parseLong throws on a key
                    // that is not numeric.
                    Map<Long, Topic> maps = new HashMap<>();
                    JSONObject jsonRecommendsObj = data.optJSONObject("recommends");
                    JSONObject jsonCommentsObj = data.optJSONObject("comments");
                    JSONObject jsonPraisesObj = data.optJSONObject("praises");
                    if (jsonRecommendsObj != null) {
                        Iterator<String> listIterator = jsonRecommendsObj.keys();
                        while (listIterator.hasNext()) {
                            String tid = listIterator.next();
                            long tidLong = Long.parseLong(tid);
                            Topic item = maps.get(tidLong);
                            if (item == null) {
                                item = new Topic();
                                maps.put(tidLong, item);
                                item.tid = tidLong;
                            }
                            // fillModel writes recommend fields onto the shared Topic, which may
                            // already exist or be created here.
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
                            // optJSONArray returns null when the value is not an array, and
                            // jsonArray.length() would then throw. An empty array leaves
                            // item.comments null, so the size() call below also throws if the
                            // topic was not given comments earlier.
                            JSONArray jsonArray = jsonCommentsObj.optJSONArray(tid);
                            for (int indexArray = 0; indexArray < jsonArray.length(); indexArray++) {

                                if (item.comments == null) {
                                    item.comments = new LinkedList<>();
                                }
                                Comment newItem = new Comment();
                                newItem.topicId = tidLong;
                                item.comments.add(newItem);

                                JsonMappingManager.fillModel(newItem, jsonArray.optJSONObject(indexArray));
                            }

                            // commentCount is the number of comments in this update only, not a
                            // server total; for example, an array of 3 gives commentCount 3.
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
                            for (int indexArray = 0; indexArray < jsonArray.length(); indexArray++) {
                                if (item.praises == null) {
                                    item.praises = new LinkedList<>();
                                }
                                Praise newItem = new Praise();
                                newItem.topicId = tidLong;
                                item.praises.add(newItem);

                                JsonMappingManager.fillModel(newItem, jsonArray.optJSONObject(indexArray));
                            }
                            // praiseCount counts only the praises in this response; empty arrays
                            // hit the same null-list case as comments.
                            item.praiseCount = item.praises.size();
                        }
                    }

                    // HashMap gives no order, so topics come back in no fixed order, not in server
                    // or id order.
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
        // ts=1 and offset=0 are fixed, so this always asks for the first page of size ids.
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
        String requestUrl = DeployHelper.getAPI() + "/mapi/getTopicInfo?topic=" + topic;
        // The server returns a list; this wraps the call and keeps only the first element. An
        // empty or missing list gives a result with resultCode copied and data null.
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
        // topics is inserted into the query as given, so several ids must already be joined in the
        // form the server expects.
        String requestUrl = DeployHelper.getAPI() + "/mapi/getTopicInfo?topic=" + topics;
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", Topic.class, new AsyncCallbackWrapper<ApiDataResult<List<Topic>>>(callback) {
            @Override
            public void onComplete(ApiDataResult<List<Topic>> listApiDataResult) {
                if (listApiDataResult.resultCode == 0 && listApiDataResult.data != null) {
                    for (Topic topic : listApiDataResult.data) {
                        // The response does not carry the group, so every returned topic is
                        // stamped with the caller's groupId before being passed on.
                        topic.groupId = groupId;
                    }
                }
                super.onComplete(listApiDataResult);
            }
        }));
    }
    /**
     * 获取某人发表的topic
     */
    public IAsyncResult getUserTopicListAsync(long uid, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<Topic>>> callback) {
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
        // requestUrl is built but not used; the call goes to the two-argument overload with praise
        // set to true.
        String requestUrl = DeployHelper.getAPI() + "/mapi/praise/" + topic;
        return praiseTopicAsync(topic, true, callback);
    }
    /**
     * isPraise=1 praises the topic and isPraise=0 takes the praise back.
     */
    public IAsyncResult praiseTopicAsync(long topic, boolean praise, IAsyncCallback<ApiResult> callback) {
        String isPraise = praise ? "1" : "0";
        String requestUrl = DeployHelper.getAPI() + "/mapi/praise/" + topic + "?isPraise=" + isPraise;
        return new AsyncResult(getApiResult(requestUrl, callback));
    }
    /**
     * 获取赞过某个主题的用户列表
     */
    public IAsyncResult getTopicPraiseUserListAsync(long topic, int page, int size, IAsyncCallback<ApiDataResult<List<User>>> callback) {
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
        String requestUrl = DeployHelper.getAPI() + "/mapi/getTopicPraises/" + topic + "/" + page + "/" + size;
        // Optional path segment: "/avatar", "/sign" or "/avatar,sign". When both flags are false,
        // no segment is added and the URL matches the overload without flags.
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
        Map<String, String> parameters = new HashMap<>();
        parameters.put("replyto", "" + replyTo);
        parameters.put("comment", data);
        if (attaches != null) {
            // Attachments are joined with "***". A null attach adds nothing; if the first element
            // is null the builder stays empty, so the next non-null element is added without a
            // separator.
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
            // "attach" is sent only when attaches is non-null; an empty iterable sends an empty
            // string.
            parameters.put("attach", sb.toString());
        }
        String requestUrl = DeployHelper.getAPI() + "/mapi/comment/" + topic;
        return new AsyncResult(getApiResult(requestUrl, parameters, callback));
    }
    /**
     * 获取班群主题的评论列表(分页)
     */
    public IAsyncResult getTopicCommentListAsync(long topic, int page, int size, IAsyncCallback<ApiDataResult<List<Comment>>> callback) {
        String requestUrl = String.format("%s/mapi/getTopicComments?topicid=%s&page=%s&size=%s", DeployHelper.getAPI(), topic, page, size);
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", Comment.class, callback));
    }
    /**
     * 获取通讯录
     */
    public IAsyncResult getContactListAsync(IAsyncCallback<ApiDataResult<List<User>>> callback) {
        String requestUrl = DeployHelper.getAPI() + "/mapi/getContacts";
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", User.class, callback));
    }
    /**
     * 获取通讯录Version2
     */
    public IAsyncResult getContactV2ListAsync(IAsyncCallback<ApiDataResult<List<User>>> callback) {
        String requestUrl = DeployHelper.getAPI() + "/mapi/getContactsV2";
        return new AsyncResult(getListApiDataResult(requestUrl, null, "list", User.class, callback));
    }

    /**
     * 获取通讯录版本
     */
    public IAsyncResult getContactsVersionAsync(IAsyncCallback<ApiDataResult<Long>> callback) {
        String requestUrl = DeployHelper.getAPI() + "/mapi/getContactsVersion";
        // Reads the single "version" field as a Long, not a list.
        return new AsyncResult(getSimpleApiDataResult(requestUrl, null, "version", Long.class, callback));
    }
    /**
     * 发送手机验证码
     */
    public IAsyncResult getSmsVerifyCodeAsync(String mobile, IAsyncCallback<ApiResult> callback) {
        Map<String, String> parameters = new HashMap<>();
        // A null or empty mobile sends no mobile field, leaving the server to choose the number.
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
        // Only non-empty fields are sent, so each set* wrapper below changes just one attribute
        // and leaves the others alone.
        Map<String, String> parameters = new HashMap<>();
        if (!TextUtils.isEmpty(realName)) {
            parameters.put("realname", realName);
        }
        if (!TextUtils.isEmpty(mobile)) {
            parameters.put("mobile", mobile);
            // verifycode is sent only together with a mobile number; it may be null if the caller
            // did not supply one.
            parameters.put("verifycode", verifyCode);
        }
        // passwordOld always goes with passwordNew. It is also sent alone when only the old
        // password is given, without a new one.
        if (!TextUtils.isEmpty(newPassword)) {
            parameters.put("passwordOld", oldPassword);
            parameters.put("passwordNew", newPassword);
        } else if (!TextUtils.isEmpty(oldPassword)) {
            parameters.put("passwordOld", oldPassword);
        }
        // sex is a boxed Integer so that null can mean "no change"; 0 is still sent.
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
        return setUserInfoAsync(realName, null, null, null, null, null, null, callback);
    }

    public IAsyncResult setMobileAsync(String mobile, String verifyCode,
                                       IAsyncCallback<ApiResult> callback) {
        return setUserInfoAsync(null, mobile, null, null, null, null, verifyCode, callback);
    }

    public IAsyncResult setPasswordAsync(String oldPassword, String newPassword,
                                         IAsyncCallback<ApiResult> callback) {
        return setUserInfoAsync(null, null, oldPassword, newPassword, null, null, null, callback);
    }

    /**
     * The int is boxed, so this always sends a sex value.
     */
    public IAsyncResult setGenderAsync(int sex, IAsyncCallback<ApiResult> callback) {
        return setUserInfoAsync(null, null, null, null, sex, null, null, callback);
    }

    public IAsyncResult setSignAsync(String sign, IAsyncCallback<ApiResult> callback) {
        return setUserInfoAsync(null, null, null, null, null, sign, null, callback);
    }
    public IAsyncResult setIconAsync(File icon, final IAsyncCallback<ApiDataResult<SetAvatarResult>> complete) {
        // The avatar file is passed as the request body of getJsonObjectAsync.
        IAsyncCallback<JSONObject> onCallback = new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                ApiDataResult<SetAvatarResult> apiDataResult = new ApiDataResult<>();
                fillModel(data, apiDataResult);
                if (apiDataResult.resultCode == 0) {
                    apiDataResult.data = new SetAvatarResult();
                    apiDataResult.data.avatar = data.optString("avatar");
                    JSONObject jsonTaskObj = data.optJSONObject("userTaskAward");
                    // userTaskAward is optional in the response; when it is absent, the field on
                    // the result stays null.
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
        String requestUrl = DeployHelper.getAPI() + "/mapi/adv/login?groupid=" + groupId;
        return new AsyncResult(getJsonObjectAsync(requestUrl, (Object) null, new AsyncCallbackWrapper<JSONObject>(complete) {
            @Override
            public void onComplete(JSONObject data) {
                ApiDataResult<PopupAd> apiDataResult = new ApiDataResult<>();
                fillModel(data, apiDataResult);
                if (apiDataResult.resultCode == 0) {
                    PopupAd popupAd = new PopupAd();
                    apiDataResult.data = popupAd;
                    // "content" must be present on success: if it is missing, fillModel gets null
                    // and the optBoolean call below throws.
                    JSONObject jsonContentObj = data.optJSONObject("content");
                    fillModel(jsonContentObj, popupAd);
                    // type 1 marks this as the after-login ad; the class-list popups below use
                    // type 3.
                    popupAd.type = 1;
                    // Here the close settings come from two keys, closeButton as a boolean and
                    // autoClose as an int, unlike the class-list ads.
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
                    // As with the other keyed lists, a missing "list" throws here, and each key
                    // must be a numeric ad id for parseLong.
                    Iterator<String> jsonListIterator = jsonListObj.keys();
                    while (jsonListIterator.hasNext()) {
                        String key = jsonListIterator.next();
                        JSONObject jsonItemObj = jsonListObj.optJSONObject(key);
                        PopupAd item = new PopupAd();
                        fillModel(jsonItemObj, item);
                        item.aid = Long.parseLong(key);
                        item.type = 3;
                        // In this response closeButton is an int. A negative value hides the close
                        // button, and zero or more shows it; for example, -1 hides it and 0 shows
                        // it at once.
                        item.showCloseButtonTime = jsonItemObj.optInt("closeButton");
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
        String requestUrl = DeployHelper.getAPI() + "/mapi/getAds?groupid=" + groupId + "&optFields=1";
        // Only the "startup" object of the response is mapped into AdV2; optFields=1 is always
        // requested.
        return new AsyncResult(getApiDataResult(requestUrl, null, "startup", AdV2.class, callback));
    }
}
