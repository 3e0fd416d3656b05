/*
 * Turns incoming interactive messages into question dialogs, one at a time. EventBus delivers each
 * InteractiveMessageEvent on the main thread to popupDialog, which queues it and, when no dialog
 * is up, hands the oldest to processMsg. processMsg filters the event, may pause playback, parses
 * the JSON question and shows an InteractiveDialog. The dialog's dismiss listener resumes playback
 * if it was paused, clears mIsPopup and mDialog, and calls popupDialog(null) to show the next
 * queued event. initModule registers with EventBus and destroyModule unregisters.
 */
package com.welnoto.ischool.interactive.module;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.Toast;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.InteractiveClassActivity;
import com.welnoto.ischool.activity.InteractiveClassActivityForTV;
import com.welnoto.ischool.interactive.model.InteractiveOption;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.InteractiveMessageEvent;
import com.welnoto.ischool.interactive.model.message.MessageEventPoster;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.util.AppRunState;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveModule implements Module {

    /**
     * Style codes compared with event.style: CLEAR skips an event, and RADIO and RADIO_ANSWER are
     * the only styles that are shown.
     */
    public static int STYLE_CLEAR = 0;
    public static int STYLE_RADIO = 1;
    public static int STYLE_RADIO_ANSWER = 1001; // 随堂测试

    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity = null;

    /**
     * Set when this module paused playback for the current question, so dismissal resumes only a
     * pause it caused.
     */
    private boolean mIsAutoPause = false;
    /**
     * True from the moment a dialog is shown until its dismissal; while it is set, popupDialog
     * only queues.
     */
    private boolean mIsPopup = false;
    /**
     * Pending events in arrival order; this queue is also the lock for popupDialog.
     */
    private Queue<InteractiveMessageEvent> mEventQueue = new LinkedList<>();
    private InteractiveDialog mDialog = null;

    public InteractiveModule() {
    }

    @Override
    public void initModule(ActivityBase context, Metadata data) {
        mActivity = context;
        initModule(data);
    }

    @Override
    public void initModule(Metadata data) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_INTERACTIVE, data.message_filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passing null drains the queue without adding anything. Example: event A shows a dialog, then
     * B arrives and is queued; dismissing A calls popupDialog(null), which polls B. Nested calls
     * from processMsg re-enter the same lock, which Java monitors allow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void popupDialog(InteractiveMessageEvent event) {
        synchronized (mEventQueue) {
            if(event != null) {
                mEventQueue.offer(event);
            }

            InteractiveMessageEvent interactiveMsg = null;
            if (!mIsPopup) {
                interactiveMsg = mEventQueue.poll();
            }

            if (interactiveMsg != null) {
                processMsg(interactiveMsg);
            }
        }
    }

    private void processMsg(InteractiveMessageEvent event) {

        // An event rejected by Filter, of an unsupported style or arriving while the app is in the
        // background is dropped without polling the queue. Any events still queued then wait for
        // the next popupDialog call.
        if (mModuleCore != null && Filter.canProcess(event, mModuleCore)) {

            if(event.style == STYLE_CLEAR) { // 跳过此消息，处理队列中的下一条
                popupDialog(null);
                return ;
            }

            if (event.style != InteractiveModule.STYLE_RADIO && event.style != InteractiveModule.STYLE_RADIO_ANSWER) { // 当前版本只支持简洁的单选和随堂测试
                Toast.makeText(mActivity, ResourceHelper.getString(R.string.interactive_dialog_style_low_version), Toast.LENGTH_LONG).show();
                return ;
            }

            if (AppRunState.isBackground(App.getAppContext())) { // 应用在后台不管
                return ;
            }

            // Compares simple class names of the foreground activity. Unlike the checks above,
            // this path moves on to the next queued event.
            if(!OSUtil.getRunningActivityName().equals(InteractiveClassActivity.class.getSimpleName())
                    && !OSUtil.getRunningActivityName().equals(InteractiveClassActivityForTV.class.getSimpleName())) { // 不是在课堂不管
                popupDialog(null);
                return ;
            }


            if (event.pause) { // 是否需要暂停视频
                mIsAutoPause = true;
                MessageEventPoster.post(new PauseMessageEvent(-1L, ModuleCore.MODULE_INTERACTIVE, 0));
            } else {
                mIsAutoPause = false;
            }


            // 解析显示数据
            String data = event.data;
            String stem = "";
            List<InteractiveOption> opts = new ArrayList<>();
            // Missing fields default to empty strings, false or empty lists through the opt calls.
            // A JSONException stops parsing, but the dialog still shows with the stem and options
            // read so far; invalid data gives an empty stem and no options.
            try {
                JSONObject jsonObject = new JSONObject(data);
                stem = jsonObject.optString("stem");

                JSONArray jsonArray = jsonObject.optJSONArray("options");
                if(jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        JSONObject opt = jsonArray.getJSONObject(i);
                        if(opt != null) {
                            InteractiveOption interactiveOption = new InteractiveOption();
                            interactiveOption.id = opt.optString("id");
                            interactiveOption.val = opt.optString("val");
                            interactiveOption.isRight = opt.optBoolean("isRight");
                            interactiveOption.percentage = opt.optString("percentage");
                            interactiveOption.count = opt.optString("count");

                            JSONArray uidsArray = opt.optJSONArray("uids");
                            interactiveOption.uids = new ArrayList<>();
                            if (uidsArray != null) {
                                for (int j = 0; j < uidsArray.length(); j ++) {
                                    // optLong yields 0 for entries that are not numbers.
                                    interactiveOption.uids.add(uidsArray.optLong(j));
                                }
                            }

                            opts.add(interactiveOption);
                        }
                    }
                }

            } catch (JSONException e) {
            }

            // Set before showing, so events posted while this dialog is up are only queued.
            mIsPopup = true;
            if (mDialog == null) {
                mDialog = new InteractiveDialog(mActivity, stem, opts, event.dst, event.id, event.style);
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mIsAutoPause) {
                            mIsAutoPause = false;
                            MessageEventPoster.post(new PlayMessageEvent(-1L, ModuleCore.MODULE_INTERACTIVE, 0));
                        }
                        mIsPopup = false;
                        mDialog = null;
                        popupDialog(null);
                    }
                });

                // show runs the dialog's onCreate first, so the list exists before the height
                // limits below are applied.
                mDialog.show();

                // Any orientation other than these two leaves the list height unlimited by this
                // module.
                if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    onScreenLandspace();
                }else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    onScreenPortrait();
                }
            }

        }
    }

    /**
     * Caps the option list at 150 dp in landscape; does nothing when no dialog is up.
     */
    public void onScreenLandspace() {
        if (mDialog != null) {
            mDialog.setListViewMaxHeight(UnitUtil.dip2px(150));
        }
    }

    /**
     * Caps the option list at 296 dp in portrait.
     */
    public void onScreenPortrait() {
        if (mDialog != null) {
            mDialog.setListViewMaxHeight(UnitUtil.dip2px(296));
        }
    }

    /**
     * Always returns 0.
     */
    public static int getViewHeight() {
        return 0;
    }
}
