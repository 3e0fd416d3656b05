/*
 * Turns one named command and its arguments into a call on a native ISchoolFunction or
 * ISchoolPage, and reports the outcome back to page script. execute() picks the branch by
 * case-insensitive name and reads typed arguments, with defaults, from commandArgs. It then either
 * answers at once or hands itself to the native side as the IAsyncComplete callback. Every answer,
 * whether immediate or through onComplete, goes through invokeFunctionResult. That method builds a
 * call to onShouxinerSchemeCallback with the sequence id and the result's JSON text, and runs it
 * through execJavascript. commandName and commandArgs must be set before execute() runs, since
 * both are dereferenced without checks.
 */
package com.welnoto.ischool.scheme;

import android.util.Log;
import android.view.WindowManager;

import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.net.json.JSONObjectExtensions;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionAction extends ISchoolActioin implements
		IAsyncComplete<FunctionResult> {
	public static final String TAG = "FunctionAction";
	private ISchoolFunction mFuncImpl;
	private ISchoolPage mPageImpl;

	/**
	 * Fixed list, built once when the class loads, which getCommands reports in this order, with
	 * each entry's version sent as cmdVer. It is separate from the branches in execute, so
	 * getCurrentGroupId and setTitleBarVisibleV2, handled there but absent here, are not reported.
	 */
	private static final CommandInfo[] mFunctionInfos;
	static {
		List<CommandInfo> functions = new LinkedList<CommandInfo>();

		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_GETCOMMANDS, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_GETPAGES, 1));
		functions.add(new CommandInfo(
				ISchoolFunction.FUNCTION_SETTITLEBARVISIBLE, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_CLOSE, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_PUBLISHTOPIC, 1));
		functions
				.add(new CommandInfo(ISchoolFunction.FUNCTION_SETWEBVIEWSIZE, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_OPEN, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_INSTALLAPP, 1));
		// submitPayOrder is the only entry advertised at version 3; every other entry reports 1.
		functions.add(new CommandInfo(
				ISchoolFunction.FUNCTION_SUBMIT_PAY_ORDER, 3));
		functions.add(new CommandInfo(
				ISchoolFunction.FUNCTION_SCAN_GRAPHIC_CODE, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_GETSELFINFO, 1));
		functions
				.add(new CommandInfo(ISchoolFunction.FUNCTION_SHARETOMM, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_GET_DEVICE_ID,
				1));
		functions.add(new CommandInfo(
				ISchoolFunction.FUNCTION_SHARE_TO_CIRCLE, 1));
		functions.add(new CommandInfo(
				ISchoolFunction.FUNCTION_PLAY_LIVE_VIDEO, 1));
		functions
				.add(new CommandInfo(ISchoolFunction.FUNCTION_REC_VIDEO, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_CAPTURE_PIC, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_SELECT_PIC, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_CAPTURE_VIDEO, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_SELECT_VIDEO, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_RECORD_VOICE, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_BIND_TV,1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_CHOOSE_CHILD, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_SSO_TOKEN, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_CHOOSE_SCHOOL, 1));
		functions.add(new CommandInfo(ISchoolFunction.FUNCTION_PLAY_VOB, 1));

		// The array is sized to the list, so toArray fills it exactly with no trailing nulls.
		mFunctionInfos = functions.toArray(new CommandInfo[functions.size()]);
	}

	/**
	 * mPageImpl is read only by the getPages branch; mFuncImpl receives the native calls and also
	 * carries every result back as JavaScript.
	 */
	public FunctionAction(ISchoolFunction funcImpl, ISchoolPage pageImpl,
			String commandName, CommandArgument commandArgs) {
		super();
		this.actionName = "function";
		this.mFuncImpl = funcImpl;
		this.mPageImpl = pageImpl;
		this.commandName = commandName;
		this.commandArgs = commandArgs;
	}

	@Override
	public void execute() {
		Log.d("ischool_nanchen", "ischool function execute: commandName=" + commandName + ", commandArgs=(" + commandArgs + ")");

		// Names are compared case-insensitively and the first matching branch wins, so
		// "GETCOMMANDS" also selects this branch.
		if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_GETCOMMANDS)) {
			JSONArray functions = new JSONArray();

			// Each entry becomes an object with cmdName and cmdVer; for example, submitPayOrder
			// gives cmdName "submitPayOrder" and cmdVer 3.
			for (CommandInfo info : mFunctionInfos) {
				JSONObject commandObj = new JSONObject();

				JSONObjectExtensions.putOpt(commandObj, "cmdName",
						info.commandName);
				JSONObjectExtensions.putOpt(commandObj, "cmdVer",
						info.commandVersion);

				functions.put(commandObj);
			}

			// Code 0 with no message, plus the array under "list", so the script receives
			// {resultCode:0, list:[...]} synchronously, before execute returns.
			FunctionResult result = new FunctionResult(0, null);
			result.setArg("list", functions);

			invokeFunctionResult(commandArgs.getCmdSeq(), result);

		} else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_GETPAGES)) {
			// The page list comes from mPageImpl and must not be null, since the loop iterates it
			// directly; its entries use the keys pageName and pageVer.
			CommandInfo[] pageInfos = mPageImpl.getPages();

			JSONArray pages = new JSONArray();

			for (CommandInfo info : pageInfos) {
				JSONObject commandObj = new JSONObject();
				JSONObjectExtensions.putOpt(commandObj, "pageName",
						info.commandName);
				JSONObjectExtensions.putOpt(commandObj, "pageVer",
						info.commandVersion);
				pages.put(commandObj);
			}

			FunctionResult result = new FunctionResult(0, null);
			result.setArg("list", pages);

			invokeFunctionResult(commandArgs.getCmdSeq(), result);
		} else if (commandName
				.equalsIgnoreCase(ISchoolFunction.FUNCTION_SETTITLEBARVISIBLE)) {
			// A missing isVisible reads as false; the result arrives later through onComplete,
			// because this action is passed as the callback.
			boolean isVisible = commandArgs.getArg("isVisible", false);

			mFuncImpl.setTitleBarVisible(commandArgs.getCmdSeq(), isVisible,
					this);

		} else if (commandName
				.equalsIgnoreCase(ISchoolFunction.FUNCTION_CLOSE)) {
			// close is given no callback, so this action sends no result for it.
			mFuncImpl.close(commandArgs.getCmdSeq());

		} else if (commandName
				.equalsIgnoreCase(ISchoolFunction.FUNCTION_PUBLISHTOPIC)) {
			String activityId = commandArgs.getArg("activityId", "");
			String title = commandArgs.getArg("title", "");
			String content = commandArgs.getArg("content", "");
			// Defaults when absent: topicType 4, shouldImg 0, and empty strings for the text
			// fields.
			int topicType = commandArgs.getArg("topicType", 4);
			int shouldImg = commandArgs.getArg("shouldImg", 0);

			mFuncImpl.publishTopic(commandArgs.getCmdSeq(), activityId, title,
					content, topicType, shouldImg, this);

		} else if (commandName
				.equalsIgnoreCase(ISchoolFunction.FUNCTION_SETWEBVIEWSIZE)) {
			// Absent dimensions default to WRAP_CONTENT.
			int width = commandArgs.getArg("width",
					WindowManager.LayoutParams.WRAP_CONTENT);
			int height = commandArgs.getArg("height",
					WindowManager.LayoutParams.WRAP_CONTENT);

			mFuncImpl.setWebViewSize(commandArgs.getCmdSeq(), width, height,
					this);

		} else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_OPEN)) {
			String uri = commandArgs.getArg("uri", "");

			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				mFuncImpl.open(commandArgs.getCmdSeq(), uri, this);
			} else if (ISchoolUtil.isSchoolPage(uri)) {
				ISchoolParser parser = ISchoolParser.Factory.newInstance();
				parser.execute(uri);
			} else {
				FunctionResult result = new FunctionResult(
						1, "不支持的uri: " + uri);

				invokeFunctionResult(commandArgs.getCmdSeq(), result);
			}

		} else if (commandName
				.equalsIgnoreCase(ISchoolFunction.FUNCTION_INSTALLAPP)) {
			String url = commandArgs.getArg("url", "");

			mFuncImpl.installApp(commandArgs.getCmdSeq(), url, this);

		} else if (commandName
				.equalsIgnoreCase(ISchoolFunction.FUNCTION_SUBMIT_PAY_ORDER)) {
			// channelId defaults to 1; channelParams arrives as one string and is converted to a
			// map by ISchoolUtil.urlParamsToMap before the native call.
			int channelId = commandArgs.getArg("channelId", 1);
			String channelParams = commandArgs.getArg("channelParams", "");

			Map<String, String> channelParamsMap = ISchoolUtil
					.urlParamsToMap(channelParams);

			mFuncImpl.submitPayOrder(commandArgs.getCmdSeq(), channelId,
					channelParamsMap, this);

		} else if (commandName
				.equalsIgnoreCase(ISchoolFunction.FUNCTION_SCAN_GRAPHIC_CODE)) {
			mFuncImpl.scanGraphicCode(commandArgs.getCmdSeq(), this);

		} else if (commandName
				.equalsIgnoreCase(ISchoolFunction.FUNCTION_GETSELFINFO)) {
			mFuncImpl.getSelfInfo(commandArgs.getCmdSeq(), this);

		} else if(commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_SHARETOMM)){
			// Absent fields default to 1 for toType and shareType, and to empty strings otherwise.
			int toType = commandArgs.getArg("toType",1);
			int shareType = commandArgs.getArg("shareType",1);
			String text = commandArgs.getArg("text","");
			String url = commandArgs.getArg("url","");
			String title = commandArgs.getArg("title","");
			String desc = commandArgs.getArg("desc","");
			String imgData = commandArgs.getArg("imgData","");
			mFuncImpl.shareToMM(commandArgs.getCmdSeq(),toType,shareType,text,url,title,desc,imgData,this);
		}else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_GET_DEVICE_ID)) {
			mFuncImpl.getDeviceId(commandArgs.getCmdSeq(),this);
		}else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_SHARE_TO_CIRCLE)) {
			String  uri = commandArgs.getArg("uri","");
			String title = commandArgs.getArg("title","");
			String  desc = commandArgs.getArg("desc","");
			String imgData = commandArgs.getArg("imgData","");
			// type and id default to 0; id is read as an int and widened to the long parameter of
			// shareToCircle.
			int type = commandArgs.getArg("type",0);
			int id = commandArgs.getArg("id", 0);
			mFuncImpl.shareToCircle(commandArgs.getCmdSeq(), uri, title,desc,imgData,type,id, this);
		}else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_PLAY_LIVE_VIDEO)){
			// The address is read from the "uri" key, although the variable is named url.
			String url = commandArgs.getArg("uri", "");
			mFuncImpl.playLiveVideo(commandArgs.getCmdSeq(),url,this);
		}else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_REC_VIDEO)) {
			// maxDuration defaults to 30 here, unlike the captureVideo branch, where it defaults
			// to 9.
			int maxDuration =commandArgs.getArg("maxDuration", 30);
			mFuncImpl.recVideo(commandArgs.getCmdSeq(), maxDuration,this);
		}else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_CAPTURE_PIC)) {
			mFuncImpl.capturePic(commandArgs.getCmdSeq(),this);
		}else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_SELECT_PIC)) {
			// maxCount defaults to 9 when absent.
			int maxCount = commandArgs.getArg("maxCount",9);
			mFuncImpl.selectPic(commandArgs.getCmdSeq(),maxCount,this);
		}else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_CAPTURE_VIDEO)){
			int maxDuration = commandArgs.getArg("maxDuration", 9);
			mFuncImpl.captureVideo(commandArgs.getCmdSeq(),maxDuration,this);
		}else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_SELECT_VIDEO)){
			mFuncImpl.selectVideo(commandArgs.getCmdSeq(),this);
		}else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_RECORD_VOICE)){
			int type = commandArgs.getArg("type",0);
			mFuncImpl.recordVoice(commandArgs.getCmdSeq(),type,this);
		}else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_BIND_TV)) {
			String token = commandArgs.getArg("token", "");
			mFuncImpl.bindTv(commandArgs.getCmdSeq(),token, this);
		}else if(commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_CHOOSE_CHILD)){
			// uid defaults to -1 when absent and is held as a long.
			long uid = commandArgs.getArg("uid",-1);
			mFuncImpl.chooseChild(commandArgs.getCmdSeq(),uid,this);
		}
		else if(commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_CHOOSE_GROUP)){
			mFuncImpl.chooseGroup(commandArgs.getCmdSeq(), this);
		}
		else if(commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_SSO_TOKEN)){
			mFuncImpl.getSSOToken(commandArgs.getCmdSeq(), this);
		}
		else if(commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_CHOOSE_SCHOOL)){
			mFuncImpl.chooseSchool(commandArgs.getCmdSeq(), this);
		}else if (commandName.equalsIgnoreCase(ISchoolFunction.FUNCTION_SETTITLEBARVISIBLE_V2)) {
			boolean isVisible = commandArgs.getArg("isVisible", false);

			mFuncImpl.setTitleBarVisibleV2(commandArgs.getCmdSeq(), isVisible,
					this);
		}else if (commandName
				.equalsIgnoreCase(ISchoolFunction.FUNCTION_PLAY_VOB)) {
			// playVOB reads the "url" key, whereas playMicrCourseVideo reads "uri".
			String url = commandArgs.getArg("url", "");

			mFuncImpl.playVOB(commandArgs.getCmdSeq(), url, this);
		}else {
			// Unknown names answer at once with resultCode 3 and a message naming the command.
			FunctionResult result = new FunctionResult(
					3, "不支持的commandName: "
							+ commandName);

			invokeFunctionResult(commandArgs.getCmdSeq(), result);
		}
	}

	/**
	 * Does nothing when mFuncImpl is null, so no reply reaches the page in that case.
	 */
	private void invokeFunctionResult(String cmdSeq, FunctionResult result) {
		if (mFuncImpl != null) {
			String results = "";
			if(result!=null){
				// The result's JSON object text becomes the second argument, giving for example
				// onShouxinerSchemeCallback(12,{"resultCode":0}).
				results=result.getTextResults();
			}
			// Failures while running the script are printed and swallowed, so they do not
			// propagate into execute or onComplete.
			try {
				mFuncImpl.execJavascript("onShouxinerSchemeCallback("+ toJsLiteral(cmdSeq) + "," + results + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes the sequence id valid JavaScript source. Null becomes null, and an optional minus
	 * followed by digits is passed bare ("42" stays 42, "-7" stays -7). Anything else is quoted
	 * and escaped as a JSON string, so seq-a becomes "seq-a".
	 */
	private static String toJsLiteral(String value) {
		if (value == null) {
			return "null";
		}
		if (value.matches("-?\\d+")) {
			return value;
		}
		return JSONObject.quote(value);
	}

	/**
	 * Receives results from asynchronous native calls and forwards them under this action's
	 * cmdSeq; it is skipped when commandArgs is null.
	 */
	@Override
	public void onComplete(FunctionResult data) {
		if (commandArgs != null) {
			invokeFunctionResult(commandArgs.getCmdSeq(), data);
		}
	}

}
