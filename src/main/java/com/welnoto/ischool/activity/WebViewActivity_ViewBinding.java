/*
 * Finds four views of the web page screen by id and stores them in WebViewActivity's fields,
 * failing if any is missing or has the wrong type. It adds no click listeners, so unbind only sets
 * those fields to null, and it may run once.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andedu.teacher.R;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.webview.SchoolWebView;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target) {
        // Uses the window's decor view, so the activity's content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.web_title, "field 'mTitle'", TitleView.class);
        target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", SchoolWebView.class);
        target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.animation_layout, "field 'mLoadingLayout'", RelativeLayout.class);
        // Bound as a plain View with no type check, so any kind of view with this id is accepted.
        target.mStatusBar = Utils.findRequiredView(source, R.id.statusbar, "field 'mStatusBar'");
    }

    @Override
    @CallSuper
    public void unbind() {
        WebViewActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mWebview = null;
        target.mLoadingLayout = null;
        target.mStatusBar = null;
    }
}
