/*
 * Unwraps peer-to-peer messages back onto the bus. initModule stores the self and peer UUIDs from
 * the metadata and registers with EventBus. A P2PMessageEvent is handled only if it passes the
 * filter, has msgtype 2, comes from the stored peer id and is addressed to the stored self id. Its
 * payload is then parsed by Gson into a Message and re-posted through MessageEventPoster.
 * destroyModule unregisters.
 */
package com.welnoto.ischool.interactive.module;

import android.util.Log;

import com.google.gson.Gson;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEventPoster;
import com.welnoto.ischool.interactive.model.message.P2PMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class P2PModule implements Module{
    public ModuleCore mModuleCore = null;
    public String mSelfId = "";
    public String mPeerId = "";

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(524288L, metadata.message_filter);
        mSelfId = metadata.self_uuid;
        mPeerId = metadata.peer_uuid;
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * ASYNC runs this on an EventBus background thread, so the JSON parsing and re-posting stay
     * off both the posting thread and the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void processP2PMsg(P2PMessageEvent event) {
        if (mModuleCore == null || !Filter.canProcess(event, mModuleCore)) {
            return;
        }

        if (event.msgtype == 2 && event.from.equals(mPeerId) && event.to.equals(mSelfId)) {
            Log.e("Walker", "process P2p Msg:" + event.payload);
            MessageEventPoster.post(new Gson().fromJson(event.payload, Message.class));
        }
    }
}
