package com.welnoto.ischool.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.Loading;
import com.welnoto.ischool.view.TitleView;

/**
 * 界面基类: colours the status bar (or lets the content draw under it), calls beforeInit(), sets
 * the layout of getContentViewLayoutID(), binds the screen's ButterKnife binding, finds the title
 * bar (R.id.titleBar) and calls init(). Also the flavour-aware resource getters, a loading dialog
 * and the press-back-twice exit.
 */
public abstract class ActivityBase extends AppCompatActivity {

    /** Two back presses within this time leave the program (ms). */
    private static final long EXIT_INTERVAL = 2000;

    /** The layout's view with id titleBar, or null when the layout has none. */
    protected TitleView titleBar;

    private Unbinder mUnbinder;
    private Loading mLoading;
    /** The loading dialog while shown. */
    protected Dialog mLoadingDialog;
    /**
     * Time of the last back press that showed the tip; 0 before any.
     */
    private long mLastBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Without this flag the status bar colour set below has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (translucentStatusBar()) {
            // 沉浸式: the content starts at the top of the screen, the screen pads it itself.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.setStatusBarColor(setStatusBarColor());
        }
        // Order matters: beforeInit runs before the layout exists, ButterKnife can bind only after
        // setContentView, and titleBar and init need the bound views.
        beforeInit();
        setContentView(getContentViewLayoutID());
        mUnbinder = ButterKnife.bind(this);
        titleBar = findViewById(R.id.titleBar);
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while its window still exists. The bindings are cleared so no
        // view is used after destroy.
        stopLoading();
        // Null when onCreate did not get as far as binding.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroy();
    }

    /** The screen's layout. */
    protected abstract int getContentViewLayoutID();

    /** Runs after the layout is set and bound. */
    protected abstract void init(Bundle savedInstanceState);

    /** Runs before the layout is set: read the intent, build presenters and adapters. */
    protected void beforeInit() {
    }

    /** True lets the content draw under a transparent status bar. */
    protected boolean translucentStatusBar() {
        return false;
    }

    /** The status bar colour when it is not translucent. */
    protected int setStatusBarColor() {
        return getResourceColor(R.color.main_color);
    }

    public String getResourceString(int resId) {
        return ResourceHelper.getString(resId);
    }

    public int getResourceColor(int resId) {
        return ResourceHelper.getColor(resId);
    }

    public Drawable getResourceDrawable(int resId) {
        return ResourceHelper.getDrawable(resId);
    }

    /** Whether the screen is still alive, so an async result may touch its views. */
    protected boolean canUpdateUI() {
        return !isFinishing() && !isDestroyed();
    }

    /** Shows the loading dialog (one at a time). */
    protected void showLoading(Context context) {
        // No dialog on a finishing or destroyed screen, and never a second one over one already
        // showing.
        if (!canUpdateUI() || (mLoadingDialog != null && mLoadingDialog.isShowing())) {
            return;
        }
        mLoading = new Loading();
        mLoadingDialog = mLoading.showLoading(context, null, null, "logo");
        // The returned dialog may not be showing yet, so it is shown here.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void stopLoading() {
        // mLoading is assigned together with mLoadingDialog, so it is set whenever the dialog is.
        if (mLoadingDialog != null) {
            mLoading.dialogDismiss(mLoadingDialog);
            mLoadingDialog = null;
        }
    }

    /** 再按一次退出程序: the first back press only tells, a second within 2 s finishes. */
    protected void exitProgram() {
        long now = SystemClock.elapsedRealtime();
        // 0 means no earlier press. elapsedRealtime ignores clock changes. Presses at 1000 and
        // 2500 ms finish; at 1000 and 3500 ms the second only shows the tip again.
        if (mLastBackTime == 0 || now - mLastBackTime > EXIT_INTERVAL) {
            mLastBackTime = now;
            ToastyUtil.showInfo(getResourceString(R.string.activity_base_exit_tip));
        } else {
            finish();
        }
    }
}
