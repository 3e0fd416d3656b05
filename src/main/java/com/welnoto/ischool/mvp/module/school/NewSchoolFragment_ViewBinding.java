package com.welnoto.ischool.mvp.module.school;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.NestedWebView;
import com.welnoto.ischool.view.TitleView;

public class NewSchoolFragment_ViewBinding implements Unbinder {
    private NewSchoolFragment target;

    @UiThread
    public NewSchoolFragment_ViewBinding(NewSchoolFragment target, View source) {
        this.target = target;

        target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.new_school_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.new_school_title, "field 'mTitleView'", TitleView.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.new_school_nestedWebView, "field 'mWebView'", NestedWebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewSchoolFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCoordinatorLayout = null;
        target.mTitleView = null;
        target.mWebView = null;
    }
}
