/*
 * Hosts a chat page in the app's web view, loading data.url. Setup follows the same steps as
 * DetailView: the two-argument initModule stores the activity, then the one-argument form tags the
 * module, applies visibility and opens the page. Its touch handler first forwards each event to an
 * optional external listener set with setTouchListener. It then posts ShowTitleBarEvent for
 * touches in the top fifth of the screen.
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

public class LegacyChatView extends SchoolWebView implements Module{

    public ModuleCore mModuleCore = null;
    public String mUrl;

    private ActivityBase mActivity = null;

    public LegacyChatView(Context context) {
        super(context);
    }

    public LegacyChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LegacyChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Use this overload as the entry point, because initWebView and the touch handler both read
     * mActivity.
     */
    @Override
    public void initModule(ActivityBase context, Metadata data) {
        mActivity = context;
        initModule(data);
    }

    @Override
    public void initModule(Metadata data) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_LEGACY_CHAT, data.message_filter);
        mUrl = data.url;

        if(data.visible) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }

        initWebView();

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The external listener's return value is ignored, so it sees touches but cannot
                // consume them. The handler always returns false and lets the web view process the
                // event.
                if (mTouchListener != null) {
                    mTouchListener.onTouch(v, event);
                }

                // Integer division: on a 2400 px screen the cutoff is 480 px.
                if (event.getRawY() < ScreenUtil.getScreenHeight(mActivity) / 5) {
                    EventBus.getDefault().post(new ShowTitleBarEvent());
                }
                return false;
            }
        });
    }

    public void destroyModule() {

    }

    private void initWebView() {
        this.setActivity(mActivity);
        openUrl(mActivity, mUrl);

    }

    /**
     * Optional; while it is null, touches are not forwarded.
     */
    private OnTouchListener mTouchListener;

    public void setTouchListener(OnTouchListener listener) {
        this.mTouchListener = listener;
    }

    public static int getViewHeight() {
        return 0;
    }
}
