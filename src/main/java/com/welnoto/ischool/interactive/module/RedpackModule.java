/*
 * Shows red packet dialogs one at a time. Each RedpackMessageEvent reaches popupDialog on the main
 * thread, which queues it and, when no dialog is up, hands the oldest queued event to processMsg.
 * processMsg filters the event, rejects unsupported styles with a toast and opens a RedpackDialog
 * only while an interactive class activity is in the foreground. Dismissing the dialog clears
 * mIsPopup and calls popupDialog(null) to show the next queued event.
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
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.RedpackMessageEvent;
import com.welnoto.ischool.util.AppRunState;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;

import java.util.LinkedList;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RedpackModule implements Module{
    /**
     * The only dialog style processMsg accepts.
     */
    public static int STYLE_ICON_GIFT = 1;

    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity = null;
    /**
     * True from the moment processMsg decides to show a dialog until that dialog is dismissed;
     * while it is true, new events wait in mEventQueue.
     */
    private boolean mIsPopup = false;
    private Queue<RedpackMessageEvent> mEventQueue = new LinkedList<>();
    private RedpackDialog mDialog = null;

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        // Used for the toast, as the dialog's context and for orientation checks; calling
        // initModule with the metadata alone leaves it null.
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(1048576L, metadata.message_filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void popupDialog(RedpackMessageEvent event) {
        // A null event only tries to show the next queued one. Java monitors are reentrant, so the
        // nested popupDialog(null) calls from processMsg on the same thread re-enter this lock.
        synchronized (mEventQueue) {
            RedpackMessageEvent msg = null;
            if (event != null) {
                mEventQueue.offer(event);
            }
            if (!mIsPopup) {
                msg = mEventQueue.poll();
            }
            if (msg != null) {
                processMsg(msg);
            }
        }
    }

    private void processMsg(RedpackMessageEvent event) {
        if (mModuleCore == null || !Filter.canProcess(event, mModuleCore)) {
            return;
        }

        if (event.style != STYLE_ICON_GIFT) {
            Toast.makeText(mActivity, ResourceHelper.getString(R.string.interactive_dialog_style_low_version), Toast.LENGTH_LONG).show();
            return;
        }

        // An event handled while the app is in the background is dropped rather than re-queued.
        if (AppRunState.isBackground(App.getAppContext())) return;

        // When the foreground activity is another screen, this event is likewise not shown, and
        // the next queued event is tried at once.
        if (!(OSUtil.getRunningActivityName().equals(InteractiveClassActivity.class.getSimpleName())
                || OSUtil.getRunningActivityName().equals(InteractiveClassActivityForTV.class.getSimpleName()))) {
            popupDialog(null);
            return;
        } else {
            mIsPopup = true;
        }

        // Prevents a second dialog while one still exists.
        if (mDialog == null) {
            mDialog =  new RedpackDialog(mActivity, event.id, event.dst);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsPopup = false;
                    mDialog = null;
                    popupDialog(null);
                }
            });
            mDialog.show();
            // Passes the orientation's height to the new dialog; RedpackDialog.setHeight applies
            // it only after a result view has been shown.
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                onScreenLandspace();
            } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                onScreenPortrait();
            }
        }
    }

    /**
     * Forwards 315 dp to an open dialog and does nothing when no dialog exists.
     */
    public void onScreenLandspace() {
        if (mDialog != null) {
            mDialog.setHeight(UnitUtil.dip2px(315));
        }
    }

    public void onScreenPortrait() {
        if (mDialog != null) {
            mDialog.setHeight(UnitUtil.dip2px(325));
        }
    }

    public static int getViewHeight() {
        return 0;
    }
}
