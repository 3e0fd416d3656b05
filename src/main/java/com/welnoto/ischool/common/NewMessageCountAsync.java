/*
 * Polls the server for new-message counts and sends the results out as broadcasts. getNewAskCount
 * raises the open flag and starts a thread that requests the counts every 30 seconds, skipping
 * requests while the app is in the background. askstop clears the flag, and the loop ends after
 * its current sleep. Each successful response updates RuntimeConfig and sends one broadcast per
 * kind of count. instance() creates the shared object on its first call.
 */
package com.welnoto.ischool.common;

import android.content.Intent;

import com.welnoto.ischool.App;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.DiscoverInfoNew;
import com.welnoto.ischool.model.DiscoverServiceNew;
import com.welnoto.ischool.model.NewMessageCount;
import com.welnoto.ischool.util.AppRunState;
import com.welnoto.ischool.util.BroadcastUtil;

import java.util.ArrayList;
import java.util.List;

public class NewMessageCountAsync {
	
	private boolean open = false;
	
	private static NewMessageCountAsync messageCountAsync;
	
	/**问吧轮询时间*/
	private static final int SLEEP_TIME = 30000;
	
	/**全局管理者*/
	public static NewMessageCountAsync instance() {
		if (messageCountAsync == null) {
			messageCountAsync = new NewMessageCountAsync();
		}
		return messageCountAsync;
	}
	
	/**问吧开始轮询*/
	public void askStart() {
		setAskOpen(true);
	}
	
	/**问吧停止轮询*/
	public void askstop() {
		setAskOpen(false);
	}
	
	/**问吧是否轮询标示*/
	public void setAskOpen(boolean open) {
		this.open = open;
	}
	
	// ----------------------------问吧---------------------------
	public static final String ASK_NEW_MESSAGE_COUNT_ACTION = "com.idtechinfo.shouxiner.ask.new.message";
	public static final String ASK_EXTRA_DATA = "com.idtechinfo.shouxiner.ask.data";
	/**
	 * 问吧轮询
	 */
	public void getNewAskCount() {
		/** 问吧轮询开始标示*/
		askStart();
		
		// Each call starts its own thread, and every such thread reads the same open flag. The
		// first request goes out at once, then one after each 30000 ms sleep. An interrupted sleep
		// is logged and the loop carries on.
		new Thread() {
			public void run() {
				while (open) {
					try {
						//不是后台情况再去请求
						if (!AppRunState.isBackground(App.getAppContext()))
						{
							getAskNewMessageCountAsync();
						}
						sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * 问吧新信息数量
	 */
	public void getAskNewMessageCountAsync() {
		UserConfig userConfig = UserConfig.getCurrentUserInstance();
		if (userConfig == null) {
			return;
		}
		
		// Requests counts for the user's last selected group. With no current user, nothing is
		// requested or broadcast.
		AppService.getInstance().getNewMessageCountAsync(true, true, userConfig.getLastSelectedGroupId(), true, true, new AsyncCallbackWrapper<ApiDataResult<NewMessageCount>>() {
			@Override
			public void onComplete(ApiDataResult<NewMessageCount> dataResult) {
				int asksCount = 0;
				// Only a result with code 0 and data is broadcast. Asks and courses are sent even
				// at zero because their checks are >= 0, while the circle count goes out only when
				// positive. Login notices and score messages are sent only when present, and the
				// score broadcast carries no extra because the messages are stored in
				// RuntimeConfig first.
				if (dataResult != null && dataResult.resultCode == 0 && dataResult.data != null) {
					asksCount = dataResult.data.asksCount;
					
					/** 问吧信息*/
					if (asksCount >= 0) {
						RuntimeConfig.getInstance().setAskNewCount(dataResult.data.asksCount);
						
						Intent intent = new Intent();
						intent.setAction(ASK_NEW_MESSAGE_COUNT_ACTION);
						intent.putExtra(ASK_EXTRA_DATA, dataResult.data.asksCount);
						BroadcastUtil.sendBroadcast(intent);
					}
					
					/** 课表信息*/
					if (dataResult.data.bbCourseCount >= 0) {
						Intent intent = new Intent();
						intent.setAction(BBCOURSE_NEW_MESSAGE_COUNT_ACTION);
						intent.putExtra(BBCOURSE_NEW_MESSAGE_COUNT, dataResult.data.bbCourseCount);
						BroadcastUtil.sendBroadcast(intent);
					}
					
					if (dataResult.data.loginNotify != null)
					{
						Intent intent = new Intent();
						intent.setAction(LOGIN_NOTIFY_ACTION);
						intent.putExtra(LOGIN_NOTIFY_DATA, dataResult.data.loginNotify);
						BroadcastUtil.sendBroadcast(intent);
					}
					
					if (dataResult.data.count > 0)
					{
						//广播圈子新消息数量
						Intent countIntent = new Intent("com.idtechinfo.shouxiner.circlepagerfragment.NewMessageCount");
						countIntent.putExtra("com.idtechinfo.shouxiner.circlepagerfragment.NewMessageCount.data", dataResult.data.count);
						BroadcastUtil.sendBroadcast(countIntent);
						
					}
					if (dataResult.data.scoreMsgs != null)
					{
						RuntimeConfig.getInstance().setStudentSocreNewMsgs(dataResult.data.scoreMsgs);
						
						Intent intent = new Intent();
						intent.setAction(SCORE_NEW_MESSAGE_ACTION);
						BroadcastUtil.sendBroadcast(intent);
					}
				}
			}
		});
	}
	
	// -----------------发现-------------
	public void getDiscoverNewMessageCount() {
		AppService.getInstance().getDiscoverInfoNewAsync(new AsyncCallbackWrapper<ApiDataResult<DiscoverInfoNew>>() {
			@Override
			public void onComplete(ApiDataResult<DiscoverInfoNew> result) {
				// A failed or empty response changes nothing.
				if (result == null || result.resultCode != 0 || result.data == null) {
					return;
				}
				List<DiscoverServiceNew> discoverList = new ArrayList<DiscoverServiceNew>();
				if(result.data.serviceGroups != null){
					for(int i = 0; i < result.data.serviceGroups.size(); i++){
					}
				}
				setTabItemNewCount(discoverList);
			}
		});
	}
	
	public void setTabItemNewCount(List<DiscoverServiceNew> discoverList) {
		for (DiscoverServiceNew bean : discoverList) {
			boolean newF = bean.isNew;
		}
	}
	
	/**报告消息*/
	public static final String LOGIN_NOTIFY_ACTION = "com.idtechinfo.shouxiner.loginnotify";
	public static final String LOGIN_NOTIFY_DATA = "com.idtechinfo.shouxiner.loginnotify.data";

	/**课表消息*/
	public static final String BBCOURSE_NEW_MESSAGE_COUNT_ACTION = "com.idtechinfo.shouxiner.bbcourse.action";
	public static final String BBCOURSE_NEW_MESSAGE_COUNT = "com.idtechinfo.shouxiner.bbcourse.count";

	public static final String SCORE_NEW_MESSAGE_ACTION = "com.idtechinfo.shouxiner.source.action";
}
