package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEventPoster;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.WebviewMessageEvent;
import com.welnoto.ischool.scheme.SchemeParserManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The web page module (type 131072): a web-page message from the class opens its page (url, with
 * its title); when the message asks for it the lesson is paused meanwhile and played again when
 * the class comes back to the front (onFinish).
 */
public class WebviewModule implements Module {
    public ModuleCore mModuleCore;
    private ActivityBase mActivity;
    /**
     * Set only when this module paused the lesson, so onFinish plays again only what it paused
     * itself.
     */
    private boolean mIsAutoPause = false;

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_WEBVIEW, metadata.message_filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebview(WebviewMessageEvent event) {
        // mActivity is set only by the two-argument initModule. A module set up through the other
        // one ignores web-page messages.
        if (mActivity == null || !Filter.canProcess(event, mModuleCore)) {
            return;
        }
        if (event.pause) {
            // The flag is set before the pause is posted, so an onFinish that follows always sees
            // it.
            mIsAutoPause = true;
            MessageEventPoster.post(new PauseMessageEvent(-1L, ModuleCore.MODULE_WEBVIEW, 0));
        }
        Map<String, Object> extras = new HashMap<>();
        extras.put("title", event.title);
        SchemeParserManager.showScheme(mActivity, event.url, extras);
    }

    /** The class is in front again: a lesson this module paused plays on. */
    public void onFinish() {
        // The flag is cleared first, so a second onFinish, or one with no pause before it, posts
        // nothing.
        if (mIsAutoPause) {
            mIsAutoPause = false;
            MessageEventPoster.post(new PlayMessageEvent(-1L, ModuleCore.MODULE_WEBVIEW, 0));
        }
    }
}
