package com.welnoto.ischool.api;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.module.P2PCourseInfo;
import com.welnoto.ischool.model.ChildRadar;
import com.welnoto.ischool.model.ChildSemesterInfo;
import com.welnoto.ischool.model.ChildTags;
import com.welnoto.ischool.model.CommentV2List;
import com.welnoto.ischool.model.RedPackAmountList;
import com.welnoto.ischool.model.RedPackPay;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreCommentTemplate;
import com.welnoto.ischool.model.ScoreLevelSummary;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.ScoreReportList;
import com.welnoto.ischool.model.ScoreSignInfo;
import com.welnoto.ischool.model.StudentScoreMsgList;
import com.welnoto.ischool.model.TagScales;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.util.DeployHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Facade over AppClient for the school, growth, topic, IM, live-course and red-pack endpoints.
 * Every method only builds a URL or a parameter map and hands it to an AppClient helper. Each
 * returns the wrapped async handle at once, and the result arrives later through the callback. The
 * base address comes from DeployHelper.getAPI() on every call, so a change of deployment applies
 * to the next request without rebuilding this object.
 */
public class AppService extends AppClient {

    public IAsyncResult setScoreOfReportAsync(long reportId, List<Score> scores, boolean isComplete, IAsyncCallback<ApiResult> complete)
    {
        Gson gson = new Gson();
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("reportId", reportId+"");
        // Scores are sent as one JSON array string in a single form field, not as repeated fields.
        // An empty list becomes "[]", and a null list becomes the JSON text "null".
        params.put("scores", gson.toJson( scores));
        // The boolean goes to the server as the string "1" or "0", never "true" or "false".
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
            // With a null report the "info" key is still present but maps to null, unlike the
            // optional keys elsewhere that are skipped. How a null value is sent depends on
            // getApiResult.
            params.put("info", null);
        }
        
        String API_GOODRECORD = DeployHelper.getAPI() + "/mapi_score/setUnfinishedReportInfo";
        AsyncResult call = new AsyncResult(this.getApiResult(API_GOODRECORD, params, complete));
        return call;
    }

    public IAsyncResult getUnifinishedReportInfoAsync(long groupId, IAsyncCallback<ApiDataResult<ScoreReport>> complete)
    {
        final String API_REPORTDETAIL = "%s/mapi_score/getUnfinishedReportInfo?groupId=%s";
        String url = String.format(API_REPORTDETAIL, DeployHelper.getAPI(), groupId);
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, ScoreReport.class,complete));
        return call;
    }

    /**
     * Deletes by the id passed in. It uses the generic deleteReport endpoint with the key "id".
     */
    public IAsyncResult deleteUnifinishedReportAsync(long remarkId, IAsyncCallback<ApiResult> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("id", remarkId+"");
        
        String API_GOODRECORD = DeployHelper.getAPI() + "/mapi_score/deleteReport";
        AsyncResult call = new AsyncResult(this.getApiResult(API_GOODRECORD, params, complete));
        return call;
    }

    /**
     * groupId is sent under the generic key "id".
     */
    public IAsyncResult checkIsAuthAsync(long groupId, IAsyncCallback<ApiResult> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("id", groupId+"");
        
        String API_GOODRECORD = DeployHelper.getAPI() + "/mapi_score/checkIsAuth";
        AsyncResult call = new AsyncResult(this.getApiResult(API_GOODRECORD, params, complete));
        return call;
    }

    public IAsyncResult getScoreReportDetailAsync(long reportId, IAsyncCallback<ApiDataResult<ScoreReport>> complete)
    {
        final String API_REPORTDETAIL = "%s/mapi_score/getReportDetail?id=%s";
        String url = String.format(API_REPORTDETAIL, DeployHelper.getAPI(), reportId+"");
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, ScoreReport.class,complete));
        return call;
    }

    public IAsyncResult getScoreReportListAsync(long groupId, int courseType, int testType, int filterSType, int pageIndex, int pageSize, int totalRecordCount, IAsyncCallback<ApiDataResult<ScoreReportList>> complete)
    {
        final String API_REPORTDETAIL = "%s/mapi_score/getReportList?groupId=%s&courseType=%s&testType=%s&filterSType=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s";
        // All values are interpolated into the query string without URL encoding. That is harmless
        // for numeric arguments only.
        String url = String.format(API_REPORTDETAIL, DeployHelper.getAPI(), groupId+"", courseType+"", testType+"", filterSType+"", pageIndex+"", pageSize+"", totalRecordCount+"");
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, ScoreReportList.class,complete));
        return call;
    }

    public IAsyncResult getScoreReportCollectDetailAsync(long remarkId, long classId, IAsyncCallback<ApiDataResult<List<ScoreReport>>> complete){
        final String API_REPORTDETAIL = "%s/mapi_score/getReportCollectDetail?id=%s&groupId=%s";
        String url = String.format(API_REPORTDETAIL, DeployHelper.getAPI(), remarkId+"", classId+"");
        // The list is taken from the "reports" key of the response, and the id parameter is named
        // remarkId here.
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "reports", ScoreReport.class,complete));
        return call;
    }

    /**
     * uids is passed through as one preformatted string. comment may be null.
     */
    public IAsyncResult sendStudentScoreAsync(long reportId, String uids, int sendType, String comment, IAsyncCallback<ApiResult> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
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
        String url = String.format(API_COMMENTTEMPLATE, DeployHelper.getAPI());
        // Each list endpoint names its own wrapper key, here "list". That key must match the
        // server's JSON or the result comes back empty.
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "list", ScoreCommentTemplate.class, complete));
        return call;
    }

    public IAsyncResult getStudentScoreSummaryAsync(long childId, IAsyncCallback<ApiDataResult<List<ScoreLevelSummary>>> complete)
    {
        final String API_SCORESUMMARY = "%s/mapi_score/getStudentScoreSummary?uid=%s";
        String url = String.format(API_SCORESUMMARY, DeployHelper.getAPI(), childId+"");
        // Summaries are read from the "levels" key.
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "levels", ScoreLevelSummary.class,complete));
        return call;
    }

    public IAsyncResult getStudentScoreMsgListAsync(long childId, int pageIndex, int pageSize, int totalRecordCount, IAsyncCallback<ApiDataResult<StudentScoreMsgList>> complete)
    {
        final String API_SCOREMSGLIST = "%s/mapi_score/getStudentScoreMsgList?uid=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s";
        String url = String.format(API_SCOREMSGLIST, DeployHelper.getAPI(), childId+"", pageIndex+"", pageSize+"", totalRecordCount+"");
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, StudentScoreMsgList.class,complete));
        return call;
    }

    /**
     * Signs an exam result as the given child. type is fixed at "1", and checkSign below must send
     * the same four keys to match.
     */
    public IAsyncResult signScore(long childId, long courseId, long scoreId, IAsyncCallback<ApiResult> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("userId", childId+"");
        params.put("classId", courseId+"");
        params.put("examId", scoreId+"");
        params.put("type", "1");
        
        String API_EXAMSIGN = DeployHelper.getAPI() + "/api_exam/signExam";
        AsyncResult call = new AsyncResult(this.getApiResult(API_EXAMSIGN, params, complete));
        return call;
    }

    /**
     * Reads the sign state, using the same parameter set as signScore, and parses the "data"
     * object into ScoreSignInfo.
     */
    public IAsyncResult checkSign(long childId, long courseId, long scoreId, IAsyncCallback<ApiDataResult<ScoreSignInfo>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("userId", childId+"");
        params.put("classId", courseId+"");
        params.put("examId", scoreId+"");
        params.put("type", "1");
        
        String API_EXAMSIGNCHECK = DeployHelper.getAPI() + "/api_exam/signCheck";
        AsyncResult call = new AsyncResult(this.getApiDataResult(API_EXAMSIGNCHECK, params, "data", ScoreSignInfo.class,complete));
        return call;
    }

    public IAsyncResult getTopicInfoAsync(long tid, IAsyncCallback<ApiDataResult<TopicV2>> complete)
    {
        final String API_GETTOPICINFO = "%s/mapi_topic/getTopicInfo?tid=%s";
        String url = String.format(API_GETTOPICINFO, DeployHelper.getAPI(), tid+"");
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, TopicV2.class,complete));
        return call;
    }

    public IAsyncResult getTopicListAsync(long groupId, int topicListType, int pageIndex, int pageSize, int totalRecordCount, int filterMy, int version, int filterExt, IAsyncCallback<ApiDataResult<TopicV2List>> complete)
    {
        final String API_GETTOPICINFOLIST = "%s/mapi_topic/getTopicInfoList?groupId=%s&type=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s&isMy=%s&newVersion=%s&isHonour=%s";
        String url = String.format(API_GETTOPICINFOLIST, DeployHelper.getAPI(), groupId+"", topicListType+"", pageIndex+"", pageSize+"", totalRecordCount+"", filterMy+"", version+"", filterExt+"");
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, TopicV2List.class, complete));
        return call;
    }

    public IAsyncResult getTopicCommentListAsync(long tid, int pageIndex, int pageSize, int totalRecordCount, IAsyncCallback<ApiDataResult<CommentV2List>> complete)
    {
        final String API_GETTOPICCOMMENTLIST = "%s/mapi_topic/getTopicCommentList?topicId=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s";
        // Unlike the other builders, the paging ints here are passed to %s without +"". The output
        // is the same, because %s formats an Integer as its decimal text.
        String url = String.format(API_GETTOPICCOMMENTLIST, DeployHelper.getAPI(), tid+"", pageIndex, pageSize, totalRecordCount);
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, CommentV2List.class, complete));
        return call;
    }

    /**
     * resourceId+"" turns a null resourceId into the text "null". The new topic id is read from
     * "topicid" as a Long.
     */
    public IAsyncResult shareToCircleAsync(long classId, String message, int sdkType, String resourceId, IAsyncCallback<ApiDataResult<Long>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("groupid", classId+"");
        params.put("message", message);
        params.put("type", sdkType+"");
        params.put("id", resourceId+"");
        
        String API_SHARETOCIRCLE = DeployHelper.getAPI() + "/mapi_circle/shareToCircle";
        // getSimpleApiDataResult extracts a single scalar value instead of a model object.
        AsyncResult call = new AsyncResult(this.getSimpleApiDataResult(API_SHARETOCIRCLE, params, "topicid", Long.class, complete));
        return call;
    }

    public IAsyncResult getSemesterListAsync(IAsyncCallback<ApiDataResult<List<ChildSemesterInfo>>> complete)
    {
        final String API_GETSEMESTERIST = "%s/mapi_growup/getSemesterList";
        String url = String.format(API_GETSEMESTERIST, DeployHelper.getAPI());
        // Semester entries are read from the "childs" key.
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "childs", ChildSemesterInfo.class, complete));
        return call;
    }

    public IAsyncResult getChildsImpressAsync(long childId, String endTs, IAsyncCallback<ApiDataResult<ChildRadar>> complete){
        final String API_CHILDIMPRESS = "%s/mapi_growup/getChildsImpress?childId=%s&endTs=%s";
        // endTs goes into the query string as given, with no encoding. A null endTs is rendered by
        // String.format as the text "null".
        String url = String.format(API_CHILDIMPRESS, DeployHelper.getAPI(), childId+"", endTs);
        AsyncResult call = new AsyncResult(this.getApiDataResult(url,null, ChildRadar.class, complete));
        return call;
    }

    public IAsyncResult getChildTagsAsync(long childId, int type, IAsyncCallback<ApiDataResult<ChildTags>> complete){
        final String API_CHILDTAGS = "%s/mapi_growup/getChildTags?childId=%s&impressId=%s";
        // The int argument type is sent under the query key impressId.
        String url = String.format(API_CHILDTAGS, DeployHelper.getAPI(), childId+"", type+"");
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, ChildTags.class, complete));
        return call;
    }

    public IAsyncResult getChildsTagsAsync(long parentId, IAsyncCallback<ApiDataResult<List<ChildTags>>> complete){
        final String API_CHILDSTAGS = "%s/mapi_growup/getChildsTags?parentId=%s";
        String url = String.format(API_CHILDSTAGS, DeployHelper.getAPI(), parentId+"");
        // Tags for all children of a parent are read from the "childs" key as well.
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "childs", ChildTags.class, complete));
        return call;
    }

    public IAsyncResult getTagStatisticAsync(long childId, long type, String endTs, IAsyncCallback<ApiDataResult<List<TagScales>>> complete){
        final String API_TAGSTATISTIC = "%s/mapi_growup/getTagStatistic?id=%s&groupId=%s&endTs=%s";
        // The second argument, named type, is sent under the query key groupId.
        String url = String.format(API_TAGSTATISTIC, DeployHelper.getAPI(), childId+"", type+"", endTs);
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "scales", TagScales.class, complete));
        return call;
    }

    public IAsyncResult getGroupChatInfoByIDAsync(List<Long> serverIDs, IAsyncCallback<ApiDataResult<List<ChatGroup>>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        // IDs are joined with commas and no spaces, e.g. [12, 34, 56] becomes "12,34,56". An empty
        // list gives an empty string, and a null list throws from TextUtils.join.
        params.put("gids", TextUtils.join(",", serverIDs));
        
        String API_GETGROUPCHATINFOBYID = DeployHelper.getAPI() + "/sxim/getGroupChatInfoByID";
        AsyncResult call = new AsyncResult(this.getListApiDataResult(API_GETGROUPCHATINFOBYID, params, "data", ChatGroup.class, complete));
        return call;
    }

    /**
     * Sends an empty, not null, parameter map. getSessionsAsync does the same.
     */
    public IAsyncResult getGroupsAsync(IAsyncCallback<ApiDataResult<List<ChatGroup>>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        
        String API_GETGROUPS = DeployHelper.getAPI() + "/sxim/getGroups";
        AsyncResult call = new AsyncResult(this.getListApiDataResult(API_GETGROUPS, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult getGroupChatVersionByID(List<Long> serverIDs, IAsyncCallback<ApiDataResult<List<ChatGroup>>> complete){
        HashMap<String,String> params = new HashMap<String,String>();
        // Same comma-joined form as the group info request, e.g. [7, 9] becomes "7,9".
        params.put("gids", TextUtils.join(",", serverIDs));
        
        String API_GETGROUPCHATVERSIONBYID = DeployHelper.getAPI() + "/sxim/getGroupChatVersionByID";
        AsyncResult call = new AsyncResult(this.getListApiDataResult(API_GETGROUPCHATVERSIONBYID, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult getPubAccountInfoByIDAsync(List<Long> serverIDs, IAsyncCallback<ApiDataResult<List<PublishAccount>>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        // Public-account IDs use the key "pids", not "gids". They use the same comma format.
        params.put("pids", TextUtils.join(",", serverIDs));
        
        String API_GETPUBACCOUNTINFOBYID = DeployHelper.getAPI() + "/sxim/getPubAccountInfoByID";
        AsyncResult call = new AsyncResult(this.getListApiDataResult(API_GETPUBACCOUNTINFOBYID, params, "data", PublishAccount.class, complete));
        return call;
    }

    /**
     * size limits how many messages come back.
     */
    public IAsyncResult getMessageListAsync(long sessionId, long mid, int size, IAsyncCallback<ApiDataResult<List<IMPack>>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("sessionid", sessionId+"");

        // -1 is the sentinel for "no anchor message". With -1 the "id" key is left out entirely,
        // not sent as "-1". For example, mid = -1 and size = 20 send only sessionid and size=20.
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
        AsyncResult call = new AsyncResult(this.getListApiDataResult(API_GETSESSIONS, params, "data", IMPack.class, complete));
        return call;
    }

    public IAsyncResult uploadGroupChatIconAsync(File file, final IAsyncCallback<ApiDataResult<UploadAttachResult>> complete){
        ArrayList<File> list = new ArrayList<>();
        list.add(file);
        // The upload helper works on a list and yields an array, so one file is wrapped in a
        // one-element list here. The callback then narrows the array result back to a single item.
        IAsyncResult call = this.uploadAttachAsync(list, "im", "glogo", new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult[]>>(){
            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> result){
                ApiDataResult<UploadAttachResult> r = new ApiDataResult<UploadAttachResult>();
                // Only the first uploaded item is forwarded. A null or empty array gives r.data ==
                // null, and the caller still gets onComplete rather than onError, so callers must
                // check data for null. Other fields of the incoming result, such as status or
                // message, are not copied into r.
                r.data = (( result.data != null  && result.data.length > 0) ? result.data[0] : null);
                complete.onComplete( r );
            }
            @Override
            public void onError(IAsyncCallback.ErrorInfo error){
                // Errors pass straight through unchanged, so the caller sees the same ErrorInfo
                // the upload produced.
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

        // Members are serialised as JSON even when the list is empty or null. Name and image are
        // sent only when non-empty, so an empty name is omitted rather than sent blank.
        params.put("members", gson.toJson(member));
        
        String API_CREATEGROUPCHAT = DeployHelper.getAPI() + "/sxim/createGroupChat";
        AsyncResult call = new AsyncResult(this.getApiDataResult(API_CREATEGROUPCHAT, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult dropGroupChatAsync(long serverGroupId, IAsyncCallback<ApiResult> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("gid", serverGroupId+"");

        String API_DROPGROUPCHAT = DeployHelper.getAPI() + "/sxim/dropGroupChat";
        AsyncResult call = new AsyncResult(this.getApiResult(API_DROPGROUPCHAT, params, complete));
        return call;
    }

    public IAsyncResult setGroupChatAsync(long serverGroupId, String name, String image, IAsyncCallback<ApiDataResult<ChatGroup>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();

        params.put("gid", serverGroupId+"");

        // In this update call an empty name or image means "leave unchanged". Because such values
        // are skipped, a field cannot be cleared to an empty string through this method.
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

    /**
     * Add and remove send the same shape: the gid plus a JSON member array. Both return the
     * updated group.
     */
    public IAsyncResult groupChatAddMemberAsync(long serverGroupId, List<ChatGroup.ChatGroupMember> members, IAsyncCallback<ApiDataResult<ChatGroup>> complete)
    {
        Gson gson = new Gson();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", serverGroupId + "");
        params.put("members", gson.toJson(members));

        String API_GROUPCHATADDMEMBER = DeployHelper.getAPI() + "/sxim/groupChatAddMember";
        AsyncResult call = new AsyncResult(this.getApiDataResult(API_GROUPCHATADDMEMBER, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult groupChatRemoveMemberAsync(long serverGroupId, List<ChatGroup.ChatGroupMember> members, IAsyncCallback<ApiDataResult<ChatGroup>> complete){
        Gson gson = new Gson();
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("gid", serverGroupId+"");
        params.put("members", gson.toJson(members));

        String API_GROUPCHATREMOVEMEMBER = DeployHelper.getAPI() + "/sxim/groupChatRemoveMember";
        AsyncResult call = new AsyncResult(this.getApiDataResult(API_GROUPCHATREMOVEMEMBER, params, "data", ChatGroup.class, complete));
        return call;
    }

    /**
     * The member id is sent as "uid" and the name as "nickname". A null name is not filtered out.
     */
    public IAsyncResult groupChatSetMemberNameAsync(long serverGroupId, long chatId, String Name, IAsyncCallback<ApiDataResult<ChatGroup>> complete)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("gid", serverGroupId+"");
        params.put("uid", chatId+"");
        params.put("nickname", Name);

        String API_SETGROUPCHATMEMBER = DeployHelper.getAPI() + "/sxim/groupChatSetMember";
        AsyncResult call = new AsyncResult(this.getApiDataResult(API_SETGROUPCHATMEMBER, params, "data", ChatGroup.class, complete));
        return call;
    }

    public IAsyncResult getInteractiveMetadataAsync(String courseId, IAsyncCallback<ApiDataResult<List<Metadata>>> complete){
        final String API_GETINTERACTIVEMETADATA = "%s/mapi_wecourse/getCourse?id=%s&capacity=socket,flv";
        // This overload always asks for the socket and flv capabilities. The other overload sends
        // slave_uuid instead and asks for no capabilities.
        String url = String.format(API_GETINTERACTIVEMETADATA, DeployHelper.getAPI(), courseId);
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "list", Metadata.class, complete));
        return call;
    }

    /**
     * The caller supplies the full URL, so DeployHelper is not consulted. The response list is
     * read from the "list" key.
     */
    public IAsyncResult getReplayDataAsync(String url, IAsyncCallback<ApiDataResult<List<Message>>> complete){
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "list", Message.class, complete));
        return call;
    }

    /**
     * The full target URL comes from the caller. toUid is sent under the key "sender", not as a
     * recipient field.
     */
    public IAsyncResult uploadUserBehaviorAsync(String url, long msgType, long toUid, long position, String data, IAsyncCallback<ApiResult> complete){
        HashMap<String, String> params = new HashMap<>();
        params.put("type", msgType + "");
        params.put("sender", toUid + "");
        params.put("position", position + "");
        params.put("msg", data);
        AsyncResult call = new AsyncResult(this.getApiResult(url, params, complete));
        return call;
    }

    /**
     * courseId is sent under the key "position".
     */
    public IAsyncResult uploadChatAsync(String url, long courseId, String msg, IAsyncCallback<ApiResult> complete){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("position", courseId+"");
        params.put("msg", msg);
        AsyncResult call = new AsyncResult(this.getApiResult(url, params, complete));
        return call;
    }

    /**
     * The posting URL comes from the caller. The payload string is sent unchanged under "data".
     */
    public IAsyncResult uploadInteractiveResult(String url, String courseId, String data, IAsyncCallback<ApiResult> complete){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("id", courseId);
        params.put("data", data);
        AsyncResult call = new AsyncResult(this.getApiResult(url, params, complete));
        return call;
    }

    //p2p
    public IAsyncResult getP2pMasterAsync(String appId, IAsyncCallback<ApiDataResult<P2PCourseInfo>> complete){
        HashMap<String, String> params = new HashMap<>();
        params.put("master_uuid", appId);
        final String API_P2P_GETMISKS = "%s/mapi_wecourse/p2pGetMaster";
        String url = String.format(API_P2P_GETMISKS, DeployHelper.getAPI());
        AsyncResult result = new AsyncResult(this.getApiDataResult(url, params, "data", P2PCourseInfo.class, complete));
        return result;
    }

    /**
     * Binds this account to a TV using a token. The token is sent as a form parameter.
     */
    public IAsyncResult bindTvAsync(String token, IAsyncCallback<ApiResult> complete) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("token", token);

        String url = String.format("%s/api_tv/bindTV", DeployHelper.getAPI());
        AsyncResult call = new AsyncResult(this.getApiResult(url, params, complete));
        return call;
    }

    public IAsyncResult getInteractiveMetadataAsync(String courseId, String auditId, IAsyncCallback<ApiDataResult<List<Metadata>>> complete) {
        final String API = "%s/mapi_wecourse/getCourse?id=%s&slave_uuid=%s";
        // Neither id is encoded or null-checked here. A null auditId appears as "null" in the URL.
        String url = String.format(API, DeployHelper.getAPI(), courseId, auditId);
        AsyncResult call = new AsyncResult(this.getListApiDataResult(url, null, "list", Metadata.class, complete));
        return call;
    }

    public IAsyncResult exitCourseAsync(String courseId, String slaveId, IAsyncCallback<ApiResult> complete) {
        final String API = "%s/mapi_wecourse/exitCourse?id=%s&slave_uuid=%s";
        // A null slave id is turned into "", so the URL ends with slave_uuid= and never
        // slave_uuid=null.
        String uuid = TextUtils.isEmpty(slaveId) ? "" : slaveId;
        String url = String.format(API, DeployHelper.getAPI(), courseId, uuid);
        AsyncResult call = new AsyncResult(this.getApiResult(url, null, complete));
        return call;
    }

    ////红包
    public  IAsyncResult getRedpackAmountsAsync(int scene, String sceneTs, IAsyncCallback<ApiDataResult<RedPackAmountList>> callback) {
        final String redPackAmsount = "%s/api_account/getRedpackAmounts?scene=%s&sceneInfo=%s";
        // Only sceneInfo is URL-encoded before insertion, because it is free text. The numeric
        // scene needs no encoding.
        String url = String.format(redPackAmsount, DeployHelper.getAPI(), scene + "", getUrlEncoderString(sceneTs));
        AsyncResult call = new AsyncResult(this.getApiDataResult(url, null, "data", RedPackAmountList.class, callback));
        return call;
    }
    /**
     * Creates a red-pack transfer and returns payment data under the "data" key. clientType is
     * fixed at "1" for this client.
     */
    public IAsyncResult getRedpackTransferAsync(String toUid, double amount, int channel, int scene, String sceneInfo, String remark, IAsyncCallback<ApiDataResult<RedPackPay>> callback){
        HashMap<String,String> params = new HashMap<>();
        params.put("toUid", toUid);
        // The amount is formatted with String.valueOf(double), e.g. 5.0 becomes "5.0" and 0.1
        // becomes "0.1". Very large or very small values may come out in exponent form, such as
        // 1.0E7.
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
}
