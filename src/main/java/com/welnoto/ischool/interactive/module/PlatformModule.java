/*
 * Reports user behaviour to the upload address taken from metadata.dst. Each filtered MessageEvent
 * except types 1024 and 512 is uploaded with its type code and the last known position. A Handler
 * loop started in initModule also sends a type 2048 report of that position every 30 seconds, and
 * TimerMessageEvent keeps the position current. destroyModule unregisters and clears pending
 * Handler messages, which ends the loop.
 */
package com.welnoto.ischool.interactive.module;

import android.os.Handler;
import android.os.Message;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformModule implements Module {
    public ModuleCore mModuleCore = null;
    public String mUploadUrl = "";
    /**
     * Last position from TimerMessageEvent; it stays zero until the first timer event arrives.
     */
    private long mPos = 0;

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(4L, metadata.message_filter);
        mUploadUrl = metadata.dst;
        EventBus.getDefault().register(this);

        // Starts the report loop at once; handleMessage then reschedules itself.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        // A null token removes every pending message, so no further 30-second report is sent.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void uploadMessage(MessageEvent event) {
        if (mModuleCore == null || !Filter.canProcess(event, mModuleCore)) {
            return;
        }

        // The metadata is an empty JSON object ({}) except for seek events; for example, a seek to
        // pos 90 sends {"pos":90}.
        JSONObject respObj = new JSONObject();
        if (1024L == event.type || 512L == event.type) {
            return;
        } else if (8L == event.type) {
            SeekMessageEvent seekMessage = (SeekMessageEvent)event;
            try {
                respObj.put("pos", seekMessage.pos);
            } catch (JSONException e) {
            }
        }

        String metadata = respObj.toString();
        AppService.getInstance().uploadUserBehaviorAsync(mUploadUrl, event.type, mModuleCore.mType, mPos, metadata, null);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void updatePos(TimerMessageEvent event) {
        mPos = event.pos;
    }

    // Reports the current position every 30 seconds
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs the module, so
        // the reports run on that thread.
        @Override
        public void handleMessage(Message msg) {
            JSONObject respObj = new JSONObject();

            try {
                respObj.put("pos", mPos);
            } catch (JSONException e) {
            }

            String metadata = respObj.toString();
            // mModuleCore is already set here, because the loop starts only after initModule has
            // created it.
            AppService.getInstance().uploadUserBehaviorAsync(mUploadUrl, 2048L, mModuleCore.mType, mPos, metadata, null);
            mHandler.sendEmptyMessageDelayed(0, 30 * 1000);
        }
    };

    /**
     * Zero, because this module has no visible view.
     */
    public static int getViewHeight() {
        return 0;
    }
}
