package com.welnoto.ischool.api;
import android.text.TextUtils;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.AskCategory;
import com.welnoto.ischool.model.AskDailyList;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.model.CameraServerModel;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.model.CreateVoteResult;
import com.welnoto.ischool.model.NoviceTaskBase;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionAnswer;
import com.welnoto.ischool.model.QuestionAnswerList;
import com.welnoto.ischool.model.QuestionList;
import com.welnoto.ischool.model.SigninHomeAd;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.SigninMood;
import com.welnoto.ischool.model.SigninRecord;
import com.welnoto.ischool.model.SigninTaskInfo;
import com.welnoto.ischool.model.TopSignIn;
import com.welnoto.ischool.model.UserSignin;
import com.welnoto.ischool.model.Vote;
import com.welnoto.ischool.model.VoteCommentList;
import com.welnoto.ischool.model.VoteList;
import com.welnoto.ischool.net.volley.WebFormData;
import com.welnoto.ischool.util.DeployHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class AppService extends AppClient {
	/**
	 * 保存班级头像、名称、签名、班诗、誓言
	 */
	public IAsyncResult setClassInfoAsync(long groupId, File file,
			String className, String classSign, String classPoemName,
			String classPoemContent, String classPoemVow,
			IAsyncCallback<ApiDataResult<String>> callback) {
		// 接口名
		String api = "/mapi_cmanage/setClassInfo";

		WebFormData mFormData = new WebFormData();
		// groupId is the only field that is always sent. All other fields are optional.
		mFormData.setField("groupId", groupId + "");

		// Each optional field is added only when non-null, so passing null leaves that field out
		// of the form. An empty string is still sent.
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
			// The parameter is named classPoemVow, but the server field is "classVow".
			mFormData.setField("classVow", classPoemVow);
		}

		String url = DeployHelper.getAPI() + api;
		// The "avatar" key tells the helper which field holds the file. Its String result is read
		// from that field of the response.
		ApiDataResult<?> value = getSimpleApiDataResult(url, mFormData, "avatar", String.class, callback);
		return new AsyncResult(value);
	}

	// 请假
	public IAsyncResult attendanceAskForLeave(long classid, long start,
			long stop, int type, String comment,
			IAsyncCallback<ApiResult> callback) {
		String api = "/ischoolsignin/askForLeave";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classid", "" + classid);
		// start and stop are sent as plain decimal longs. No unit conversion happens here.
		params.put("start", "" + start);
		params.put("stop", "" + stop);
		params.put("type", "" + type);
		// The key is "Comment" with a capital C, unlike the other lower-case keys.
		params.put("Comment", comment);

		String url = DeployHelper.getAPI() + api;
		ApiResult value = getApiResult(url, params, callback);
		return new AsyncResult(value);
	}

	// 班级考勤签到列表
	public IAsyncResult getAttendanceClassList(long classid, String date,
			IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		String api = "/ischoolsignin/getClassSignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classid", "" + classid);
		params.put("date", date);

		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(url, params, "list",
				AttendanceSignInModel.class, callback);
		return new AsyncResult(value);
	}

	/**
	 * This overload always sends classSid. The long overload above sends classid to the same
	 * endpoint.
	 */
	public IAsyncResult getAttendanceClassList(String classSid, String date,
			IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		String api = "/ischoolsignin/getClassSignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classSid", classSid);
		params.put("date", date);

		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(url, params, "list",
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
		ApiDataResult<?> value = getListApiDataResult(url, params, "list",
				AttendanceSignInModel.class, callback);
		return new AsyncResult(value);
	}


	// 某人签到列表
	public IAsyncResult getAttendanceMemberList(long classid, String month,
			int uid, IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		String api = "/ischoolsignin/getMemberSignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classid", "" + classid);
		params.put("month", month);
		params.put("uid", "" + uid);

		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(url, params,
				"list", AttendanceSignInModel.class, callback);
		return new AsyncResult(value);
	}

	// 孩子签到列表
	public IAsyncResult getAttendanceChildList(long classid, String month,
			IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		String api = "/ischoolsignin/getChildSignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classid", "" + classid);
		params.put("month", month);

		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(url, params,
				"list", AttendanceSignInModel.class, callback);
		return new AsyncResult(value);
	}

	// 个人签到列表
	public IAsyncResult getAttendanceMineList(long classid, String month,
			IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		String api = "/ischoolsignin/getMySignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classid", "" + classid);
		params.put("month", month);

		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(url, params,
				"list", AttendanceSignInModel.class, callback);
		return new AsyncResult(value);
	}

	public IAsyncResult getAttendanceInfoList(long classid, String month,
			long childUid, boolean isChild,
			IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		// getMySignin is the default endpoint. The two branches below may replace it, but the
		// params map is shared by all three.
		String api = "/ischoolsignin/getMySignin";

		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("classid", "" + classid);
		params.put("month", month);

		String url = DeployHelper.getAPI() + api;
		// isChild swaps getMySignin for getChildSignin. Both endpoints receive the same classid
		// and month params.
		if (isChild) {
			api = "/ischoolsignin/getChildSignin";
			url = DeployHelper.getAPI() + api;
		}

		// A non-zero childUid takes priority over isChild: the URL switches to getMemberSignin and
		// the uid is added, so getChildSignin is only used when childUid is 0. Keep this check
		// after the isChild branch so it overrides it.
		if (childUid != 0) {
			// 指定了uid时查询该成员的签到
			params.put("uid", "" + childUid);
			api = "/ischoolsignin/getMemberSignin";
			url = DeployHelper.getAPI() + api;
		}

		ApiDataResult<?> value = getListApiDataResult(url, params,
				"list", AttendanceSignInModel.class, callback);

		return new AsyncResult(value);
	}

	public IAsyncResult getClassListAsync(int schoolid,
			IAsyncCallback<ApiDataResult<List<ClassInfoModel>>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("schoolid", "" + schoolid);

		String api = "/ischoolsignin/getClassList";
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(
				url, params, "list", ClassInfoModel.class, callback);
		return new AsyncResult(value);
	}

	public IAsyncResult getUserLimitList(int groupType, IAsyncCallback<ApiDataResult<List<String>>> callback) {
		// The group number is appended directly to the query string, and no params map is passed.
		String api = "/rightsapi/getRights?group=" + groupType;

		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(
				url, null, "list", String.class, callback);
		return new AsyncResult(value);
	}
	
	public IAsyncResult getUserLimitList(IAsyncCallback<ApiDataResult<List<String>>> callback) {
		// The no-argument overload fixes group to 1.
		String api = "/rightsapi/getRights?group=1";

		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(
				url, null, "list", String.class, callback);
		return new AsyncResult(value);
	}

	public IAsyncResult getCameraServerList(IAsyncCallback<ApiDataResult<List<CameraServerModel>>> callback) {
		String api = "/ischoolapi/getCameraServer";

		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(url, null, "list",
				CameraServerModel.class, callback);
		return new AsyncResult(value);
	}
	
	public IAsyncResult getSigninInfoAsync(IAsyncCallback<ApiDataResult<SigninInfo>> callback) {
		String api = "/mapi_user/getSigninInfo";
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getApiDataResult(url, null, SigninInfo.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 获取签到首页广告列表
	 */
	public IAsyncResult getSigninHomeAdListAsync(IAsyncCallback<ApiDataResult<List<SigninHomeAd>>> callback) {
		String api = "/mapi_user/getSigninHomeAdList";
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(url, null, "list", SigninHomeAd.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 获取签到任务列表
	 */
	public IAsyncResult getSigninTaskListAsync(IAsyncCallback<ApiDataResult<List<SigninTaskInfo>>> callback) {
		String api = "/mapi_user/getSigninTaskList";
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(url, null, "list", SigninTaskInfo.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 领取签到任务
	 */
	public IAsyncResult receiveSigninTaskAsync(long taskId, IAsyncCallback<ApiResult> callback) {
		// taskId is passed in the query string rather than as a form param.
		String api = "/mapi_user/receiveSigninTask?taskId=" + taskId;
		String url = DeployHelper.getAPI() + api;
		ApiResult value = getApiResult(url, null, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 获取签到心情列表
	 */
	public IAsyncResult getSigninMoodListAsync(IAsyncCallback<ApiDataResult<List<SigninMood>>> callback) {
		String api = "/mapi_user/getSigninMoodList";
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(url, null, "list", SigninMood.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 用户签到
	 * 
	 * @param moodId 选择的心情id
	 */
	public IAsyncResult userSigninAsync(int moodId, IAsyncCallback<ApiResult> callback) {
		// Only moodId is sent, so no day is specified in this overload.
		String api = "/mapi_user/UserSignin?moodId=" + moodId;
		String url = DeployHelper.getAPI() + api;
		ApiResult value = getApiResult(url, null, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 用户签到
	 * 
	 * @param day 签到日期
	 * @param moodId 选择的心情id
	 */
	public IAsyncResult userSigninAsync(int day, int moodId, IAsyncCallback<ApiResult> callback) {
		// day and moodId are joined into the query. For example, day=5 and moodId=2 give
		// "?day=5&moodId=2".
		String api = "/mapi_user/UserSignin?day="+day+"&moodId=" + moodId;
		String url = DeployHelper.getAPI() + api;
		ApiResult value = getApiResult(url, null, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 用户签到2
	 * <p>返回UserSignin对象，支持自定义心情
	 * 
	 * @param mood 心情内容
	 */
	public IAsyncResult userSigninAsync(String mood, IAsyncCallback<ApiDataResult<UserSignin>> callback) {
		String url;
		try {
			// The free-text mood goes into the query string, so it is UTF-8 URL-encoded. A mood of
			// "a b" is sent as "a+b". A null mood is not checked in this overload.
			url = DeployHelper.getAPI() + "/mapi_user/userSignin2?mood=" + URLEncoder.encode(mood, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			url = null;
		}
		ApiDataResult<?> value = getApiDataResult(url, null, UserSignin.class, callback);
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
		// encodedMood starts as the raw mood, so if encoding throws, the raw value is used in the
		// URL.
		String encodedMood = mood;
		try {
			// A null mood skips encoding, and string concatenation then puts the literal text null
			// into the query.
			if (mood != null) {
				encodedMood = URLEncoder.encode(mood, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// day and mood are appended straight into the query string, and the request carries no
		// form params.
		String api = "/mapi_user/userSignin2?day="+day+"&mood=" + encodedMood;
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getApiDataResult(url, null, UserSignin.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 获取打卡记录
	 * 
	 * @param dates 日期列表，拼接成字符串
	 */
	public IAsyncResult getSigninRecordListAsync(String dates, IAsyncCallback<ApiDataResult<SigninRecord>> callback) {
		// dates is appended unencoded, so the caller must already have joined and escaped it.
		String api = "/mapi_user/getSigninRecordList?dates="+dates;
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getApiDataResult(url, null, SigninRecord.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 签到排行榜
	 */
	public IAsyncResult getSigninRankingAsync(long groupId, int rType, IAsyncCallback<ApiDataResult<List<TopSignIn>>> callback) {
		// groupId and rType are formatted into the full URL. Because the base is already included,
		// the resulting string is passed as the URL itself.
		String api = String.format("%s/mapi_user/getSigninRanking?groupId=%s&rType=%s", DeployHelper.getAPI(), ""+groupId, ""+rType);
		ApiDataResult<?> value = getListApiDataResult(api, null, "list", TopSignIn.class, callback);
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
		
		String api = "/mapi_asks/createVote";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupIds", groupIds);
		params.put("content", content);

		// 拼接图片语音资源
		if(attachments != null){
			StringBuilder sb = new StringBuilder();
			for (UploadAttachResult attach : attachments) {
				// The first attachment goes in as is, and each later one is prefixed with "***".
				// Two attachments A and B give "A***B", with no leading separator. An empty
				// iterable still sends "attach" as an empty string.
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
		// options is iterated without a null check, so callers must pass an empty iterable rather
		// than null. Each option becomes one JSON string element; ["a","b"] is sent as the text
		// ["a","b"].
		for(String op : options){
			arr.put(op);
		}
		params.put("options", arr.toString());

		// "answer" is sent only when it has at least one character other than a space. For
		// example, "   " is dropped and " x " is sent unchanged. Other whitespace, such as tabs,
		// is not stripped by replace(" ", "").
		if (answer != null && !TextUtils.isEmpty(answer) && !TextUtils.isEmpty(answer.replace(" ", ""))) {
			params.put("answer", answer);
		}

		params.put("categoryId", "" + categoryId);

		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getApiDataResult(url, params, CreateVoteResult.class, callback);
		return new AsyncResult(value);
	}

	/**
	 * 删除问问
	 */
	public IAsyncResult deleteVoteAsync(long voteId, IAsyncCallback<ApiResult> callback) {
		String api = "/mapi_asks/deleteVote";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("voteId", "" + voteId);

		String url = DeployHelper.getAPI() + api;
		ApiResult value = getApiResult(url, params, callback);
		return new AsyncResult(value);
	}

	/**
	 * 参与问问，选择选项
	 */
	public IAsyncResult participateVoteAsync(long voteId, long optionId, IAsyncCallback<ApiResult> callback) {
		String api = "/mapi_asks/participateVote";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("voteId", "" + voteId);
		params.put("optionId", "" + optionId);

		String url = DeployHelper.getAPI() + api;
		ApiResult value = getApiResult(url, params, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 获取问问类型列表
	 * 
	 * @param needOther 是否列出其它类型
	 */
	public IAsyncResult getAsksCategoryListAsync(int needOther, IAsyncCallback<ApiDataResult<List<AskCategory>>> callback) {
		String api = "/mapi_asks/getAsksCategoryList";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("needOther", "" + needOther);
		// The class id comes from the last selected group in RuntimeConfig, not from a parameter,
		// so a group must already be selected when this is called.
		params.put("classid", RuntimeConfig.getInstance().getLastSelectedGroup().gid + "");
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getListApiDataResult(url, params, "list", AskCategory.class, callback);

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
		// -1 is passed for categoryId, hotType and timeType, the values used when no filter is
		// chosen.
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
		ApiDataResult<?> value = getApiDataResult(url, params, VoteList.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 关注
	 */
	public IAsyncResult followVoteAsync(long voteId, IAsyncCallback<ApiResult> callback) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("voteId", "" + voteId);

		// The follow endpoint is follow2Vote, not followVote, which is used for forwarding.
		String api = "/mapi_asks/follow2Vote";
		String url = DeployHelper.getAPI() + api;
		ApiResult value = getApiResult(url, params, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 转发
	 */
	public IAsyncResult forwareVoteAsync(long voteId, long forwardGid, String forwardMsg, IAsyncCallback<ApiDataResult<Long>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("voteId", "" + voteId);
		params.put("forwardGid", "" + forwardGid);
		// String concatenation turns a null forwardMsg into the text null, so the key is always
		// present.
		params.put("forwardMsg", "" + forwardMsg);

		// The forward endpoint for votes is followVote, while following a vote uses follow2Vote.
		String api = "/mapi_asks/followVote";
		
		String url = DeployHelper.getAPI() + api;
		// Only the "topicid" field of the response is read, as a Long.
		ApiDataResult<?> value = getSimpleApiDataResult(url, params, "topicid", Long.class, callback);
		return new AsyncResult(value);
	}
	
	// 问问详情
	public IAsyncResult getVoteDetailsAsync(long voteId, IAsyncCallback<ApiDataResult<Vote>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("voteId", "" + voteId);

		String api = "/mapi_asks/getVoteInfo";
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getApiDataResult(url, params, Vote.class, callback);
		return new AsyncResult(value);
	}
	
	// 问问评论列表
	public IAsyncResult getVoteCommentsAsync(long voteId, int pageIndex, int pageSize,
			IAsyncCallback<ApiDataResult<VoteCommentList>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("voteId", "" + voteId);
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + pageSize);

		String api = "/mapi_asks/getVoteCommentList";
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getApiDataResult(url, params, VoteCommentList.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 评论问问
	 * 
	 * @param replyUid
	 *            回复评论人id
	 */
	public IAsyncResult commentVoteAsync(long voteId, String content, long replyUid, IAsyncCallback<ApiResult> callback) {
		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("voteId", "" + voteId);
		params.put("content", content);
		// replyUid is always sent. The value identifies the commenter being replied to.
		params.put("replyUid", "" + replyUid);
		
		String api = "/mapi_asks/commentVote";
		String url = DeployHelper.getAPI() + api;
		ApiResult value = getApiResult(url, params, callback);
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
		String api = "/mapi_asks/createQuestion";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupIds", groupIds);
		params.put("content", content);

		// 拼接图片语音资源
		if(attachments != null){
			// Attachments are joined with "***" in the same way as createVoteAsync, and null skips
			// the field.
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
		
		// Same attachment joining as createVoteAsync, but without options or answer.
		params.put("categoryId", "" + categoryId);

		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getApiDataResult(url, params, CreateVoteResult.class, callback);
		return new AsyncResult(value);
	}

	/**
	 * 获取每日一问问题列表
	 */
	public IAsyncResult getDailyListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<AskDailyList>> callback) {
		String api = "/mapi_asks/getDailyList";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + pageSize);

		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getApiDataResult(url, params, AskDailyList.class, callback);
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
		ApiDataResult<?> value = getApiDataResult(url, params, QuestionList.class, callback);
		return new AsyncResult(value);
	}

	// 问题列表，类型、热度和时间均为-1
	public IAsyncResult getQuestionListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<QuestionList>> callback) {
		// -1 is passed for category, hot and time type in the same way as the asks list overload.
		return getQuestionListAsync(pageIndex, pageSize, -1, -1, -1, callback);
	}

	/**
	 * 获取我的问题列表
	 * 
	 * @param recordType
	 *            用户记录类型
	 */
	public IAsyncResult getMyQuestionListAsync(int pageIndex, int pageSize, int recordType, IAsyncCallback<ApiDataResult<QuestionList>> callback) {
		String api = "/mapi_asks/getMyQuestionList";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + pageSize);
		// recordType selects which of the user's question records are listed.
		params.put("recordType", "" + recordType);

		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getApiDataResult(url, params, QuestionList.class, callback);
		return new AsyncResult(value);
	}

	// 问题详情
	public IAsyncResult getQuestionDetailsAsync(long id, IAsyncCallback<ApiDataResult<Question>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("id", "" + id);

		String api = "/mapi_asks/getQuestionInfo";
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getApiDataResult(url, params, Question.class, callback);
		return new AsyncResult(value);
	}

	// 问题回答列表
	public IAsyncResult getQuestionAnswerListAsync(long questionId, int pageIndex, int pageSize,
			IAsyncCallback<ApiDataResult<QuestionAnswerList>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("questionId", "" + questionId);
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + pageSize);

		String api = "/mapi_asks/getQuestionAnswerList";
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getApiDataResult(url, params, QuestionAnswerList.class, callback);
		return new AsyncResult(value);
	}
	
	/**
	 * 回答详情
	 * 
	 * @param id 回答的id号
	 */
	public IAsyncResult getQuestionAnswerDetails(long id, IAsyncCallback<ApiDataResult<QuestionAnswer>> callback) {
		// The id goes into the query of the full URL, and no params map is passed.
		String api = String.format("%s/mapi_asks/getQuestionAnswerInfo?id=%s", DeployHelper.getAPI(), "" + id);
		ApiDataResult<?> value = getApiDataResult(api, null, QuestionAnswer.class, callback);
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
		HashMap<String, String> params = new HashMap<String, String>();

		// 接口参数
		params.put("questionId", "" + questionId);
		params.put("content", content);
		// replyUid is always sent, identifying the person being replied to.
		params.put("replyUid", "" + replyUid);
		
		String api = "/mapi_asks/answerQuestion";
		String url = DeployHelper.getAPI() + api;
		// The answer response is parsed as NoviceTaskBase rather than a plain result.
		ApiDataResult<?> value = getApiDataResult(url, params, NoviceTaskBase.class, callback);
		return new AsyncResult(value);
	}
	
	// 问题关注
	public IAsyncResult followQuestionAsync(long questionId, IAsyncCallback<ApiResult> callback) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("questionId", "" + questionId);

		String api = "/mapi_asks/followQuestion";
		String url = DeployHelper.getAPI() + api;
		ApiResult value = getApiResult(url, params, callback);
		return new AsyncResult(value);
	}
	
	// 问题转发
	public IAsyncResult forwardQuestionAsync(long questionId, long forwardGid, String forwardMsg, IAsyncCallback<ApiDataResult<Long>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("questionId", "" + questionId);
		params.put("forwardGid", "" + forwardGid);
		// Same as the vote forward: the message is always sent, and only "topicid" is returned.
		params.put("forwardMsg", "" + forwardMsg);

		String api = "/mapi_asks/forwardQuestion";
		String url = DeployHelper.getAPI() + api;
		ApiDataResult<?> value = getSimpleApiDataResult(url, params, "topicid", Long.class, callback);
		return new AsyncResult(value);
	}

	/**
	 * 删除问题
	 */
	public IAsyncResult deleteQuestionAsync(long id, IAsyncCallback<ApiResult> callback) {
		// Deletion sends the id in the query string with no form params.
		String api = String.format("%s/mapi_asks/deleteQuestion?id=%s", DeployHelper.getAPI(), "" + id);
		ApiResult value = getApiResult(api, null, callback);
		return new AsyncResult(value);
	}

}
