/*
 * Tracks whether the app is inside an interactive course. A start event sets that runtime flag
 * along with the course id from the metadata's uuid, and destroying the module clears the flag.
 */
package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 系统消息模块
 *
 */
public class SysMsgModule implements Module {
    public ModuleCore mModuleCore = null;
    public String mUUID = "";

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata data) {
        mModuleCore = new ModuleCore(16L, data.message_filter);
        // The uuid is stored here and handed to RuntimeConfig only when a start event arrives.
        mUUID = data.uuid;
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        // The flag is cleared even if no start event ever arrived.
        RuntimeConfig.getInstance().setInInInteractiveCourse(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStart(StartMessageEvent event) {
        RuntimeConfig.getInstance().setInInInteractiveCourse(true);
        RuntimeConfig.getInstance().setCourseId(mUUID);
    }

    public static int getViewHeight() {
        return 0;
    }
}
