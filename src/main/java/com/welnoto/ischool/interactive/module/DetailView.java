/*
 * Shows a module's page in the app's web view and reveals the title bar when the screen is touched
 * near its top. The two-argument initModule stores the activity. The one-argument form then builds
 * the ModuleCore tag, applies visibility from the metadata, loads data.src and registers the view
 * as its own touch listener.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.inner.ShowTitleBarEvent;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.webview.SchoolWebView;

import org.greenrobot.eventbus.EventBus;

public class DetailView extends SchoolWebView implements Module, View.OnTouchListener{

    /**
     * Routing tag of type MODULE_DETAIL carrying the metadata's message filter; it stays null
     * until initModule runs.
     */
    public ModuleCore mModuleCore = null;
    public String mUrl;

    private ActivityBase mActivity = null;

    public DetailView(Context context) {
        super(context);
    }

    public DetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Use this overload as the entry point: only it sets mActivity, and both initWebView and
     * onTouch read mActivity.
     */
    @Override
    public void initModule(ActivityBase context, Metadata data) {
        mActivity = context;
        initModule(data);
    }

    @Override
    public void initModule(Metadata data) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_DETAIL, data.message_filter);
        mUrl = data.src;

        if(data.visible) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }

        initWebView();

        this.setOnTouchListener(this);
    }

    public void destroyModule() {

    }

    private void initWebView() {
        this.setActivity(mActivity);
        openUrl(mActivity, mUrl);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The threshold is one fifth of the screen height, using integer division: on a 1920 px
        // screen, a touch with rawY below 384 posts the event. Returning false leaves the touch
        // unconsumed, so the web view still handles it.
        if (motionEvent.getRawY() < ScreenUtil.getScreenHeight(mActivity) / 5) {
            EventBus.getDefault().post(new ShowTitleBarEvent());
        }
        return false;
    }

    /**
     * Always returns 0 and reads no view state.
     */
    public static int getViewHeight() {
        return 0;
    }
}
