/*
 * Shows a running text log of bus messages. Once initModule has built the ModuleCore filter and
 * registered with EventBus, each MessageEvent posted on the bus reaches moniteMessage on the main
 * thread. That method drops events Filter.canProcess rejects, formats the rest by type code into
 * labelled lines and appends them to this TextView. Metadata.visible decides whether the view is
 * shown at all. destroyModule must be called to unregister, because EventBus keeps a reference to
 * every registered subscriber until then.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.model.message.InteractiveMessageEvent;
import com.welnoto.ischool.interactive.model.message.MessageEvent;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideMessageEvent;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;
import com.welnoto.ischool.interactive.model.message.StatsMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;
import com.welnoto.ischool.interactive.model.message.WebviewMessageEvent;
import com.welnoto.ischool.util.UnitUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonitorView extends TextView implements Module
{
    /**
     * Stays null until initModule runs, and moniteMessage ignores every event while it is null.
     */
    public ModuleCore mModuleCore = null;

    public MonitorView(Context context) {
        super(context);
    }

    public MonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The activity is not used, so this behaves exactly like initModule with the metadata alone.
     */
    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // Wraps the metadata's message filter with type code 2L; Filter.canProcess consults this
        // object for each incoming event.
        mModuleCore = new ModuleCore(2L, metadata.message_filter);
        // GONE removes the view from layout as well as hiding it, so a hidden monitor takes no
        // space.
        if (metadata.visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        // Greenrobot EventBus throws if this object is already registered, so a second initModule
        // call before destroyModule fails here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns 150 dp converted to pixels through UnitUtil.dip2px.
     */
    public static int getViewHeight() {
        return UnitUtil.dip2px(150);
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread whatever thread posted the event, which
     * TextView.append needs. Subscribing to the base MessageEvent type lets every posted subclass
     * reach this method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void moniteMessage(MessageEvent event) {
        if (mModuleCore == null || !Filter.canProcess(event, mModuleCore)) {
            return;
        }

        // Each branch compares the type code, a distinct power of two, and casts to the matching
        // subclass. A code outside these ten leaves the builder empty, so nothing visible is
        // appended.
        StringBuilder strBuilder = new StringBuilder("");

        if (1L == event.type) {
            StartMessageEvent startMessage = (StartMessageEvent)event;
            // For example, a start event at pos 300 appends the lines "Message : Start", the
            // module filter, the sender and "pos : 300".
            strBuilder.append("Message : Start\n").append("module filter : " + startMessage.module_filter + "\n").append("sender : " + startMessage.sender + "\n")
                    .append("pos : " + startMessage.pos + "\n");

        } else if (2L == event.type) {
            PlayMessageEvent playMessage = (PlayMessageEvent)event;
            strBuilder.append("Message : Play\n").append("module filter : " + playMessage.module_filter + "\n").append("sender : " + playMessage.sender + "\n");

        } else if (4L == event.type) {
            PauseMessageEvent pauseMessage = (PauseMessageEvent)event;
            strBuilder.append("Message : Pause\n").append("module filter : " + pauseMessage.module_filter + "\n").append("sender : " + pauseMessage.sender + "\n");

        } else if (8L == event.type) {
            SeekMessageEvent seekMessage = (SeekMessageEvent)event;
            strBuilder.append("Message : Seek\n").append("module filter : " + seekMessage.module_filter + "\n").append("sender : " + seekMessage.sender + "\n")
                    .append("pos : " + seekMessage.pos + "\n");

        } else if (16L == event.type) {
            StopMessageEvent stopMessage = (StopMessageEvent)event;
            strBuilder.append("Message : Stop\n").append("module filter : " + stopMessage.module_filter + "\n").append("sender : " + stopMessage.sender + "\n");

        } else if (32L == event.type) {
            SlideMessageEvent slideMessage = (SlideMessageEvent)event;
            strBuilder.append("Message : Slide\n").append("module filter : " + slideMessage.module_filter + "\n").append("sender : " + slideMessage.sender + "\n")
                    .append("src : " + slideMessage.src);

        } else if (64L == event.type) {
            ChatMessageEvent chatMessage = (ChatMessageEvent)event;
            // Chat entries carry the most fields; the avatar line reads the field spelled avater
            // on ChatMessageEvent.
            strBuilder.append("Message : Chat\n").append("module filter : " + chatMessage.module_filter + "\n").append("sender : " + chatMessage.sender + "\n")
                    .append("id : " + chatMessage.id + "\n").append("from : " + chatMessage.from + "\n").append("avatar : " + chatMessage.avater + "\n")
                    .append("name : " + chatMessage.name + "\n").append("content : " + chatMessage.content + "\n").append("ts : " + chatMessage.ts);

        } else if (128L == event.type) {
            InteractiveMessageEvent iMessage = (InteractiveMessageEvent)event;
            strBuilder.append("Message : Interactive\n").append("module filter : " + iMessage.module_filter + "\n").append("sender : " + iMessage.sender + "\n")
                    .append("pause : " + iMessage.pause + "\n").append("style : " + iMessage.style + "\n").append("data : " + iMessage.data + "\n")
                    .append("dst : " + iMessage.dst + "\n");

        } else if (256L == event.type) {
            WebviewMessageEvent wMessage = (WebviewMessageEvent)event;
            strBuilder.append("Message : Webview\n").append("module filter : " + wMessage.module_filter + "\n").append("sender : " + wMessage.sender + "\n")
                    .append("pause : " + wMessage.pause + "\n").append("title : " + wMessage.title + "\n").append("url : " + wMessage.url + "\n");

        } else if (512L == event.type) {
            StatsMessageEvent sMessage = (StatsMessageEvent)event;
            strBuilder.append("Message : Stats\n").append("module filter : " + sMessage.module_filter + "\n").append("sender : " + sMessage.sender + "\n")
                    .append("sender name : " + sMessage.sender_name + "\n").append("message : " + sMessage.message + "\n");

        }

        // append adds to the existing text instead of replacing it, so the view accumulates every
        // message received since it was created.
        this.append(strBuilder.toString());
    }
}
