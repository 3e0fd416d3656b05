package com.welnoto.ischool.api;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.ActivitysModel;
import com.welnoto.ischool.model.ActivitysResultModel;
import com.welnoto.ischool.model.Ad;
import com.welnoto.ischool.model.AskCategory;
import com.welnoto.ischool.model.AskNewMessageList;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.ClassCourse;
import com.welnoto.ischool.model.ClassHonorItem;
import com.welnoto.ischool.model.EventList;
import com.welnoto.ischool.model.Honor;
import com.welnoto.ischool.model.HonorCategory;
import com.welnoto.ischool.model.HonorTemplate;
import com.welnoto.ischool.model.MicroCourse;
import com.welnoto.ischool.model.MicroCourseList;
import com.welnoto.ischool.model.MyInviteInfo;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.PraiseList;
import com.welnoto.ischool.model.QuestionOtherList;
import com.welnoto.ischool.model.School;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreGroup;
import com.welnoto.ischool.model.StudentHonorInfo;
import com.welnoto.ischool.model.StudentHonorListItem;
import com.welnoto.ischool.model.TopCharts;
import com.welnoto.ischool.model.Topic;
import com.welnoto.ischool.model.UserSelHonor;
import com.welnoto.ischool.model.VoteCommentList;
import com.welnoto.ischool.model.VoteOtherList;
import com.welnoto.ischool.net.volley.WebFormData;
import com.welnoto.ischool.util.DeployHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Client-side wrappers for the school app's HTTP endpoints. Each method only builds a URL and
 * parameters, hands them to a request helper inherited from AppClient, and wraps what that helper
 * returns in an AsyncResult, so the outcome always arrives through the callback, not as a return
 * value.
 */
public class AppService extends AppClient {
	
	/**
	 * 关注问题回答
	 * @param answerId
	 * @param callback
	 * @return
	 */
	public IAsyncResult followQuestionAnswerAsync(long answerId, IAsyncCallback<ApiResult> callback) {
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
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("pageIndex", pageIndex + "");
		reqParams.put("pageSize", pageSize + "");
		String url = DeployHelper.getAPI() + "/mapi_asks/getNotifyList";
		return new  AsyncResult(getApiDataResult(url, reqParams, AskNewMessageList.class, callback));
	};
	/**
	 * The callback comes first here, unlike the other methods; rankType is placed directly into
	 * the query string.
	 */
	public IAsyncResult getTop10ChartsAsync(IAsyncCallback<ApiDataResult<TopCharts>> callback,int rankType){
		String url = String
				.format("%s/mapi_asks/getUserRankingInfo?rankType=%s",
						DeployHelper.getAPI(),rankType);
        return new AsyncResult(getApiDataResult(url, null, TopCharts.class, callback));
	}
	 /**
	  * Paging values go straight into the query string. totalRecordCount lets the server use a
	  * count the caller already has, e.g. 0 on the first page.
	  */
	 public IAsyncResult getUserQuestionList(long uid,int pageIndex,int pageSize,int totalRecordCount,IAsyncCallback<ApiDataResult<QuestionOtherList>> callback) {
	        String url =
	                    String.format(
	                    "%s/mapi_asks/getUserQuestionList?uid=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s",
	                    	    DeployHelper.getAPI(), ""+uid,""+pageIndex,""+pageSize,""+totalRecordCount);
	        
			
	        return new AsyncResult(getApiDataResult(url, null, QuestionOtherList.class , callback));
	    }
    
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
		String url = String
				.format("%s/mapi_user/getChildInfoList",
						DeployHelper.getAPI());
		  // The reply's "list" field is parsed as a list of ChildInfo. The other list helpers in
		  // this class read the same field name.
		  return new AsyncResult(getListApiDataResult(url, null,
	                "list", ChildInfo.class, callback)); 
	}
	
	/**
	 * singleInfo is sent as a query parameter, and the result is parsed into NewChildInfo instead
	 * of ChildInfo.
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
		WebFormData formData = new WebFormData();
		formData.setField("uid", uid + "");
		// An empty or null name leaves the field out, so the server only sees fields that are
		// meant to change. The uid is always sent.
		if (!TextUtils.isEmpty(realName))
			formData.setField("realName", realName);
		// The avatar is attached as a file part only when a file is given; otherwise the existing
		// picture is left untouched by this request.
		if (imageFile != null)
			formData.setField("avatar", imageFile);
			
		String url = DeployHelper.getAPI() + "/mapi_user/setChildInfo";
		return new AsyncResult(getApiResult(url, formData, callback));
	}
	
	public IAsyncResult getInviteAdAsync(IAsyncCallback<ApiDataResult<List<Ad>>> callback){
		String url = String.format("%s/mapi/adv/cm-invite", DeployHelper.getAPI());
		return new AsyncResult(getListApiDataResult(url,null,"list",Ad.class, callback));
	}
	
	public IAsyncResult cmInviteJoinClassAsync(long groupId, int userType, String realName, String mobile, int courseType, IAsyncCallback<ApiResult> callback){
		WebFormData formData = new WebFormData();
		formData.setField("groupId", groupId + "");
		formData.setField("userType", userType+"");
		// Name and mobile are optional and skipped when empty. groupId, userType and courseType
		// are always sent, even when they are 0.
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
		String url = DeployHelper.getAPI() + "/mapi_cmanage/cmGetMyInviteInfo";
		return new AsyncResult(getApiDataResult(url,null,MyInviteInfo.class,callback));
	}
	
	public IAsyncResult cmReInviteJoinClassAsync(long recordId, IAsyncCallback<ApiResult> callback){
		WebFormData formData = new WebFormData();
		formData.setField("recordId", recordId + "");
		
		String url = DeployHelper.getAPI() + "/mapi_cmanage/cmReInviteJoinClass";
		return new AsyncResult(getApiResult(url, formData, callback));
	}
	
	public IAsyncResult cmReceiveRewardAsync(long inviteId, IAsyncCallback<ApiResult> callback){
		// The inviteId travels in the query string, so no request parameters are passed.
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
		// Both the group and the member are sent, so the same call can remove a member other than
		// the signed-in user.
		WebFormData formData = new WebFormData();
		formData.setField("groupId", groupId + "");
		formData.setField("memberId", memberId + "");
		String url = DeployHelper.getAPI() + "/mapi_user/exitClass";
		return new AsyncResult(getApiResult(url, formData, callback));
	}
	

	public IAsyncResult getSystemHonorListAsync(IAsyncCallback<ApiDataResult<List<Honor>>> callback) {
		String url = DeployHelper.getAPI() + "/mapi_user/getSystemHonorList";
		return new AsyncResult(getListApiDataResult(url, null, "list", Honor.class, callback));
	}
	
	public IAsyncResult getUserSelHonorListAsync(int targetUserType, IAsyncCallback<ApiDataResult<UserSelHonor>> callback) {
		String url = DeployHelper.getAPI() + "/mapi_user/getUserSelHonorList";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("targetUserType", targetUserType+"");
		return new AsyncResult(getApiDataResult(url, reqParams, UserSelHonor.class, callback));
	}

	public IAsyncResult getClassHonorListAsync(long groupId, int awardType,
                                               int awardTime, int pageIndex, int pageSize,
                                               IAsyncCallback<ApiDataResult<List<ClassHonorItem>>> callback) {
		// Empty strings stand for "no activity date range"; they are still sent as actStart= and
		// actEnd= parameters.
		return getClassHonorListAsync(groupId, awardType, awardTime, "", "", pageIndex, pageSize, callback);
	}

	public IAsyncResult getClassHonorListAsync(long groupId, int awardType,
			int awardTime, String actStart, String actEnd, int pageIndex, int pageSize,
			IAsyncCallback<ApiDataResult<List<ClassHonorItem>>> callback) {
		String url = DeployHelper.getAPI() + "/mapi_user/getClassHonorList";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("awardType", awardType+"");
		reqParams.put("awardTime", awardTime+"");
		// Appending "" turns a null argument into the literal text "null" rather than omitting the
		// parameter.
		reqParams.put("actStart", actStart+"");
		reqParams.put("actEnd", actEnd+"");
		reqParams.put("pageIndex", pageIndex+"");
		reqParams.put("pageSize", pageSize+"");
		reqParams.put("groupId", groupId+"");
		return new AsyncResult(getListApiDataResult(url, reqParams, "list", ClassHonorItem.class, callback));
	}
	
	public IAsyncResult getStudentHonorInfoAsync(long uid, IAsyncCallback<ApiDataResult<StudentHonorInfo>> callback) {
		String url = DeployHelper.getAPI() + "/mapi_user/getStudentHonorInfo";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("uid", uid+"");
		return new AsyncResult(getApiDataResult(url, reqParams, StudentHonorInfo.class, callback));
	}
	
	public IAsyncResult getStudentHonorListAsync(long uid, int awardType, int awardTime, int pageIndex, int pageSize,
			IAsyncCallback<ApiDataResult<List<StudentHonorListItem>>> callback) {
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
		String url = DeployHelper.getAPI() + "/mapi_user/receiveHonor";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("topicId", topicId+"");
		return new AsyncResult(getApiResult(url, reqParams, callback));
	}

	public IAsyncResult getHonorMainCategoryListAsync(IAsyncCallback<ApiDataResult<List<HonorCategory>>> callback){
		
		// optFields 0 requests the main categories; getHonorSubCategoryListAsync passes 1 for the
		// sub-categories.
		return  getHonorCategoryListAsync(0,callback);
	}
	
	public IAsyncResult getHonorSubCategoryListAsync(IAsyncCallback<ApiDataResult<List<HonorCategory>>> callback){
		
		return getHonorCategoryListAsync(1,callback);
	}
	
	public IAsyncResult getHonorCategoryListAsync(int optFields,IAsyncCallback<ApiDataResult<List<HonorCategory>>> callback){
		String url = String.format("%s/mapi_user/getHonorCategoryList?optFields=%s",DeployHelper.getAPI(),optFields);
		return new AsyncResult(getListApiDataResult(url, null, "list", HonorCategory.class, callback));
	}
	
	public IAsyncResult getMyHonorListAsync(int type,int impressId,int ownerType,IAsyncCallback<ApiDataResult<List<Honor>>> callback){
		// type, impressId and ownerType are all sent even when they are 0.
		String url = String.format("%s/mapi_user/getMyHonorList?type=%s&impressId=%s&ownerType=%s",DeployHelper.getAPI(),""+type,""+impressId,""+ownerType);
		return new AsyncResult(getListApiDataResult(url, null, "list", Honor.class, callback));
	}
	
	public IAsyncResult getHonorTemplateListAsync(int type,IAsyncCallback<ApiDataResult<List<HonorTemplate>>> callback){
		// The path spells "Tempate" as it stands; the server route has to match it exactly.
		String url = String.format("%s/mapi_user/getHonorTempateList?type=%s",DeployHelper.getAPI(),""+type);
		return new AsyncResult(getListApiDataResult(url, null, "list", HonorTemplate.class, callback));
	}
	public IAsyncResult deleteHonorAsync(long id,IAsyncCallback<ApiResult> callback){
		String url = DeployHelper.getAPI() + "/mapi_user/deleteHonor";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("id", id+"");
		return new AsyncResult(getApiResult(url, reqParams, callback));
	}
	
	public IAsyncResult createHonorAsync(int type,int tmpletId,int categoryId,String name,IAsyncCallback<ApiDataResult<Long>> callback){
		String url = DeployHelper.getAPI() + "/mapi_user/createHonor";
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("type", type+"");
		reqParams.put("tmpletId", tmpletId+"");
		reqParams.put("categoryId", categoryId+"");
		// The name is put even when it is null. A HashMap accepts a null value, so how an absent
		// name is encoded depends on the request helper.
		reqParams.put("name", name);
		// The type code decides the "value" field: -1 sends "1" and -2 sends "-1". Any other type
		// sends no value at all, so callers relying on a default must not pass a negative type
		// outside these two.
		if(type == -1){
			reqParams.put("value", "1");
		}else if(type == -2){
			reqParams.put("value", "-1");
		}
		// The response is read as a single field named "id" and parsed as a Long, so the callback
		// receives just the new record's id rather than a full object.
		return new AsyncResult(getSimpleApiDataResult(url, reqParams,"id", Long.class,callback));
	}

	public IAsyncResult getActivitysSxAsync(int pageNumber, int pageSize,
			IAsyncCallback<ApiDataResult<ActivitysResultModel>> callback) {
		// pageNumber is sent under the name pageIndex.
		String url = String.format("%s/mapi_user/getActiveSxActivityList?pageIndex=%s&pageSize=%s", DeployHelper.getAPI(),pageNumber, pageSize);
		return new AsyncResult(getApiDataResult(url, null, ActivitysResultModel.class, callback));
	}
	
	public IAsyncResult getSxActivitysAsync(int pageNumber, int pageSize,int totalRecordCount,
			IAsyncCallback<ApiDataResult<EventList>> callback) {
		// Same paging parameters as getActivitysSxAsync, plus totalRecordCount, and the reply is
		// parsed as an EventList.
		String url = String.format("%s/mapi_user/getSxActivityList?pageIndex=%s&pageSize=%s&totalRecordCount=%s", DeployHelper.getAPI(),pageNumber, pageSize,totalRecordCount);
		return new AsyncResult(getApiDataResult(url, null, EventList.class, callback));
	}
     public IAsyncResult getActivitysBbAsync(long groupId,int pageIndex ,int pageSize, IAsyncCallback<ApiDataResult<List<ActivitysModel>>> callback){
		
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
		WebFormData formData = new WebFormData();
		formData.setField("groupId", groupId + "");
		formData.setField("name", name);
		// The poster is optional on create. The text fields name and intro are set even when they
		// are null or empty.
		if (poster != null)
			formData.setField("poster", poster);
		formData.setField("intro", intro);
		formData.setField("startTime", startTime + "");
		formData.setField("endTime", endTime + "");
		formData.setField("categoryId", categoryId + "");

		String url = DeployHelper.getAPI() + "/mapi_user/createBbCourse";
		return new AsyncResult(getApiDataResult(url, formData, ClassCourse.class, callback));
	}

	public IAsyncResult updateBbCourseAsync(long id, String name, File poster,
	                                  String intro, long startTime, long endTime, int categoryId,
	                                  IAsyncCallback<ApiDataResult<ClassCourse>> callback){
		WebFormData formData = new WebFormData();
		formData.setField("id", id + "");
		formData.setField("name", name);
		// On update, a null poster omits the field, so the course keeps its current poster.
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
		// Zero for categoryId and orderbyType is sent as-is. It is the value this overload uses
		// when no filter or ordering is chosen.
		return getBbCourseListAsync(groupId, pageIndex, pageSize, 0, 0, callback);
	}

	/*
	 * 获取班级课程列表
	 *
	 */
	public IAsyncResult getBbCourseListAsync(long groupId, int pageIndex, int pageSize,
			int categoryId, int orderbyType, IAsyncCallback<ApiDataResult<List<ClassCourse>>> callback) {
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
		String url = DeployHelper.getAPI() + "/mapi_user/getBbCourseCategoryList";
		return new AsyncResult(getListApiDataResult(url, null, "list", AskCategory.class, callback));
	}

	/*
	 * 加载学校列表
	 *
	 */
	public IAsyncResult getSchoolListAsync(IAsyncCallback<ApiDataResult<List<School>>> callback) {
		String url = DeployHelper.getAPI() + "/mapi_school/getSchoolList";
		return new AsyncResult(getListApiDataResult(url, null, "list", School.class, callback));
	}

   /**
    * 微课
    */
   public IAsyncResult getMicroCourseListAsync(long id,int pageIndex,int pageSize,
		                                       IAsyncCallback<ApiDataResult<MicroCourseList>> callback){
	   String url = String.format("%s/mapi_res/getMicroCourseList?id=%s&pageIndex=%s&pageSize=%s",
			   DeployHelper.getAPI(), ""+id,""+pageIndex,""+pageSize);
	   return new AsyncResult(getApiDataResult(url, null,MicroCourseList.class,callback));
   }

   public IAsyncResult getMicroCourseInfoAsync(long id,IAsyncCallback<ApiDataResult<MicroCourse>> callback){
	   String url =String.format("%s/mapi_res/getMicroCourseInfo?id=%s", DeployHelper.getAPI(),""+id);
	   return new AsyncResult(getApiDataResult(url,null,MicroCourse.class,callback));
   }

   public IAsyncResult getMicroCoursePraiseListAsync(long id,int pageIndex,int pageSize,
		   IAsyncCallback<ApiDataResult<PraiseList>> callback){
	   String url = String.format("%s/mapi_res/getMicroCoursePraiseList?id=%s&pageIndex=%s&pageSize=%s",
			   DeployHelper.getAPI(),""+id,""+pageIndex,""+pageSize);
	   return new AsyncResult(getApiDataResult(url,null,PraiseList.class,callback));

   }
	public IAsyncResult getMicroCourseCommentListAsync(long id,int pageIndex,int pageSize,
			IAsyncCallback<ApiDataResult<VoteCommentList>> callback){
		String url = String.format("%s/mapi_res/getMicroCourseCommentList?id=%s&pageIndex=%s&pageSize=%s",
				DeployHelper.getAPI(),""+id,""+pageIndex,""+pageSize);
		return new AsyncResult(getApiDataResult(url,null,VoteCommentList.class,callback));

	}
    public IAsyncResult praiseMicroCourseAsync(long id,IAsyncCallback<ApiResult> callback){
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("id",""+id);
		String url = DeployHelper.getAPI()+"/mapi_res/praiseMicroCourse";
		return new AsyncResult(getApiResult(url,reqParams,callback));
	}
    public IAsyncResult commentMicroCourseAsync(long id,String content, long replyUid,IAsyncCallback<ApiResult> callback){
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("id",""+id);
		reqParams.put("content",content);
		// Only a positive user id marks the comment as a reply; 0 or a negative value posts it as
		// a top-level comment.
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
		String url = String.format("%s/mapi_score/getReportCollectList?pageIndex=%s&pageSize=%s",
				DeployHelper.getAPI(),""+pageIndex,""+pageSize);
		return new AsyncResult(getListApiDataResult(url,null,"list",ScoreGroup.class,callback));
	}

	public IAsyncResult createScoreReportAsync(long id, long groupId, String name,
    		int maxScore, long date, int courseType,
    		int testType, List<ScoreBasicReport.ScoreLevel> levelDef, String joinAnaly,
    		IAsyncCallback<ApiDataResult<Long>> callback){

		// A fresh Gson instance is used per call, only to serialize levelDef.
		Gson gson = new Gson();
		HashMap<String,String> reqParams = new HashMap<String,String>();
		reqParams.put("id", ""+id);
		// A groupId of 0 means no group, and the field is left out entirely rather than sent as
		// "0".
		if(0 != groupId)
			reqParams.put("groupId", groupId + "");
		reqParams.put("name", name);
		reqParams.put("maxScore", ""+maxScore);
		reqParams.put("date", ""+date);
		reqParams.put("courseType", ""+courseType);
		reqParams.put("testType", ""+testType);
		// The level definitions are sent as one JSON string in a single form field. With Gson, a
		// null list serializes to "null", and an empty list serializes to "[]".
		reqParams.put("levelDef", gson.toJson(levelDef));
		// Analysis text is sent only when it is non-empty; both null and "" omit the field.
		if (!TextUtils.isEmpty(joinAnaly))
			reqParams.put("joinAnaly", joinAnaly);

		String url = DeployHelper.getAPI()+"/mapi_score/ceReport";
		// As with createHonorAsync, only the "id" field of the reply is handed back, parsed as a
		// Long. The same endpoint takes the caller's id, so the returned id is the one the caller
		// should keep for later edits.
		return new AsyncResult(getSimpleApiDataResult(url, reqParams, "id", Long.class, callback));
	}
}
