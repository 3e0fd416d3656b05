package com.welnoto.ischool.scheme;

import com.welnoto.ischool.common.IAsyncComplete;

import java.util.Map;

/**
 * Native side of the scheme bridge. Each FUNCTION_ constant is the name a page sends, matched
 * case-insensitively by FunctionAction.execute, so changing a value changes the name pages must
 * use. Methods receive the request's cmdSeq along with a callback. FunctionAction passes itself as
 * that callback, and every onComplete it receives turns into one execJavascript call of the form
 * onShouxinerSchemeCallback(seq,{...}). Example: completing seq "7" with new FunctionResult(0)
 * runs onShouxinerSchemeCallback(7,{"resultCode":0}). A result's extra args, set through setArg,
 * appear as extra keys in that object. execJavascript gets the whole script text, with the seq
 * already quoted unless it is numeric. Versions reported to pages come from the list in
 * FunctionAction, not from here. The "open" command reaches open only for http and https URIs.
 */
public interface ISchoolFunction extends IWebViewContainer{
	
	/**
	 * 获取所有协议列表
	 */
	public static final String FUNCTION_GETCOMMANDS = "getCommands";
	
	/**
	 * 获取支持的页面列表
	 */
	public static final String FUNCTION_GETPAGES = "getPages";
	
	/**
	 * 是否隐藏标题栏
	 */
	public static final String FUNCTION_SETTITLEBARVISIBLE = "setTitleBarVisible";
	
	/**
	 * 关闭当前窗口
	 */
	public static final String FUNCTION_CLOSE = "close";
	
	/**
	 * 发布主题
	 */
	public static final String FUNCTION_PUBLISHTOPIC = "publishTopic";
	
	/**
	 * 设置webview大小
	 */
	public static final String FUNCTION_SETWEBVIEWSIZE = "setWebViewSize";
	
	/**
	 * 在本地容器中打开页面
	 */
	public static final String FUNCTION_OPEN = "open";
	
	/**
	 * 安装apk
	 */
	public static final String FUNCTION_INSTALLAPP = "installApp";
	
	/**
	 * 提交付款单
	 */
	public static final String FUNCTION_SUBMIT_PAY_ORDER = "submitPayOrder";
	
	/**
	 * 扫描二维码
	 */
	public static final String FUNCTION_SCAN_GRAPHIC_CODE = "scanGraphicCode";
	
	/**
	 * Name of the command answered by getSelfInfo with the current user's info.
	 */
	public static final String FUNCTION_GETSELFINFO = "getSelfInfo";
	
	/**
	 * 分享到微信对话
	 */
	public static final String FUNCTION_SHARETOMM = "shareToMM";
	
	/**
	 * 获取手心的deviceId
	 */
	public static final String FUNCTION_GET_DEVICE_ID = "getDeviceId";
	
	/**
	 * 分享到想妈妈群组
	 */
	public static final String FUNCTION_SHARE_TO_CIRCLE = "shareToCircle";
	
	/**
	 * 播放微课视频
	 */
	public static final String FUNCTION_PLAY_LIVE_VIDEO = "playMicrCourseVideo";
	
	/**
	 * 录制视频
	 */
	public static final String FUNCTION_REC_VIDEO = "recVideo";
	
	
	/**
	 * 拍照
	 */
	public static final String FUNCTION_CAPTURE_PIC = "capturePic";
	
	/**
	 * 选择图片（相册）
	 */
	public static final String FUNCTION_SELECT_PIC = "selectPic";
	/**
	 * 录制视频
	 */
	public static final String FUNCTION_CAPTURE_VIDEO = "captureVideo";
	/**
	 * 选择视频
	 */
	public static final String FUNCTION_SELECT_VIDEO = "selectVideo";
	
	/**
	 * 录音
	 */
	public static final String FUNCTION_RECORD_VOICE= "recordVoice";
	/**
	 * 绑定TV设备
	 */
	public static final String FUNCTION_BIND_TV="bindTV";
	/**
	 * 获得当前学生
	 */
	public static final String FUNCTION_CHOOSE_CHILD="chooseChild";
	/**
	 * 获得当前班级
	 */
	public static final String FUNCTION_CHOOSE_GROUP="getCurrentGroupId";
	/**
	 * 获得证书的Token
	 */
	public static final String FUNCTION_SSO_TOKEN="cmh-getSSOToken";
	
	/**
	 * 获得当前学校
	 */
	public static final String FUNCTION_CHOOSE_SCHOOL="getCurrentSchoolId";
	
	/**
	 * Dispatched to setTitleBarVisibleV2 with the same isVisible argument as setTitleBarVisible,
	 * which defaults to false.
	 */
	public static final String FUNCTION_SETTITLEBARVISIBLE_V2 = "setTitleBarVisibleV2";
	
	/**
	 * Plays the "url" argument through playVOB. getCommands advertises it at version 1.
	 */
	public static final String FUNCTION_PLAY_VOB = "playVOB";
	
	/**
	 * 发布主题
	 * @param cmdSeq 			协议的seq
	 * @param activityId 		活动编号
	 * @param title 			标题
	 * @param content			内容
	 * @param topicType			主题类型
	 * @param shouldImg			是否需要图片
	 * @param callback			异步返回结果的回调
	 */
	void publishTopic(String cmdSeq, String activityId, String title, String content,  int topicType, int shouldImg, IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 设置webview
	 * @param cmdSeq 			协议的seq
	 * @param width 			宽度
	 * @param height 			高度
	 * @param callback			异步返回结果的回调
	 */
	void setWebViewSize(String cmdSeq, int width, int height, IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 在本地容器中打开页面
	 * @param cmdSeq 			协议的seq
	 * @param uri 				目标页面的uri
	 * @param callback			异步返回结果的回调
	 */
	void open(String cmdSeq, String uri, IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 安装手机应用
	 * @param cmdSeq
	 * @param url
	 * @param callback
	 */
	void installApp(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 执行js脚本
	 * @param js
	 */
	void execJavascript(String js);
	
	/**
	 * 执行支付
	 * @param cmdSeq			协议的seq
	 * @param channelId			渠道id
	 * @param channelParams		渠道支付参数
	 */
	void submitPayOrder(String cmdSeq, int channelId, Map<String,String> channelParams, IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 扫描二维码
	 * @param cmdSeq			协议的seq
	 */
	void scanGraphicCode(String cmdSeq, IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 获取当前用户信息
	 * @param cmdSeq			协议的seq
	 * @param callback
	 */
	void getSelfInfo(String cmdSeq, IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 分享到微信
	 * @param cmdSeq			协议的seq
	 * @param toType			分享目的地（0：会话，1：朋友圈）
	 * @param shareType			分享类型（0：链接，1：图片）
	 * @param text				文本内容
	 * @param url				分享跳转的url（分享任务，web分享）
	 * @param title				标题
	 * @param desc				描述
	 * @param imgData			图片内容
	 * @param callback
	 */
	void shareToMM(String cmdSeq,int toType,int shareType,String text,String url,String title,String desc,String imgData, IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 获取设备id
	 * @param cmdSeq			协议的seq
	 * @param callback
	 */
	void getDeviceId(String cmdSeq, IAsyncComplete<FunctionResult> callback);
	/***
	 * 分享到想妈妈圈子
	 * @param cmdSeq 
	 * @param uri  的url
	 * @param title  分享的标题
	 * @param desc  内容
	 * @param imgData  图片的url
	 * @param type  0表示小组,1表示校级，2表示区级，3表示市级，4表示省级，5表示全国
	 * @param id  小组的id或者校id
	 * @param callback
	 */
	void shareToCircle(String cmdSeq,String uri, String title, String desc,
			String imgData, int type, long id,IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 录制视频
	 * @param cmdSeq 协议id
	 * @param maxDuration 最长时间
	 * @param callback 回调
	 */
	void recVideo(String cmdSeq, int maxDuration,IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 拍照
	 * @param cmdSeq
	 * @param callback
	 */
	void capturePic(String cmdSeq,IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 从相册选择照片
	 * @param cmdSeq
	 * @param maxCount
	 * @param callback
	 */
	void selectPic(String cmdSeq,int maxCount,IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 录制视频
	 * @param cmdSeq
	 * @param maxDuration
	 * @param callback
	 */
	void captureVideo(String cmdSeq,int maxDuration,IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 从相册选择视频
	 * @param cmdSeq
	 * @param callback
	 */
	void selectVideo(String cmdSeq,IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 录制音频
	 * @param cmdSeq
	 * @param type
	 * @param callback
	 */
	void recordVoice(String cmdSeq,int type ,IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 绑定TV
	 * @param cmdSeq
	 * @param token
	 * @param callback
	 */
	void bindTv(String cmdSeq,String token,IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 获得当前选中小孩的信息
	 * @param cmdSeq
	 * @param callback
	 */
	void chooseChild(String cmdSeq,long uid, IAsyncComplete<FunctionResult> callback);
	/**
	 * 获得当前班级的信息
	 * @param cmdSeq
	 * @param callback
	 */
	 void chooseGroup(String cmdSeq, IAsyncComplete<FunctionResult> callback);
	 
	 /**
	  * 获得证书的Token
	  * @param cmdSeq
	  * @param callback
	  */
	 void getSSOToken(String cmdSeq, IAsyncComplete<FunctionResult> callback);
	 
	 /***
	  * 获得当前定位
	  * @param cmdSeq
	  * @param callback
	  */
	 void getLocate(String cmdSeq, IAsyncComplete<FunctionResult> callback);
	 
	 /**
	  * 获得所有的印象
	  * @param cmdSeq
	  * @param minScore 获得大于该分数的印象
	  * @param activityId 需要获得印象的活动Id 为空获得所有的印象
	  * @param callback
	  */
	 void getChildsImpress(String cmdSeq, int minScore, String activityId, IAsyncComplete<FunctionResult> callback);

	 /**
	  * 显示红包
	  * @param cmdSeq
	  * @param amount 红包的总额
	  * @param count 红包的个数
	  * @param wishing 贺语
	  * @param callback
	  */
	void showRedpack(String cmdSeq, int amount, int count, String wishing, IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 选择学校
	 * @param cmdSeq
	 * @param callback
	 */
	void chooseSchool(String cmdSeq, IAsyncComplete<FunctionResult> callback);
	
	/**
	 * 播放媒体（视频，轻播客）
	 * @param cmdSeq
	 * @param url
	 * @param mediaType
	 * @param vodTitle
	 * @param uri
	 * @param callback
	 */
	void playMedia(String cmdSeq, String url,int mediaType,String vodTitle,String uri,IAsyncComplete<FunctionResult> callback);
	
	
	/**
	 * 获得学校当前的学期信息
	 * @param cmdSeq
	 * @param callback
	 */
	void getSemesterList(String cmdSeq, IAsyncComplete<FunctionResult> callback);
}
