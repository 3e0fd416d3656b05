/*
 * Butter Knife view binding for InteractiveClassActivity: the constructors look up root_view and
 * scroll_view in a source view and store them in the activity's fields, and unbind() clears those
 * fields again.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

/**
 * Binds InteractiveClassActivity's modules' container (root_view) and the scroll view around it.
 */
public class InteractiveClassActivity_ViewBinding implements Unbinder {
  private InteractiveClassActivity target;

  @UiThread
  public InteractiveClassActivity_ViewBinding(InteractiveClassActivity target) {
    // With no source given, the activity's whole window decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InteractiveClassActivity_ViewBinding(InteractiveClassActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws instead of returning null when the id is absent or of another
    // class, so the fields are only set when both views are found.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", RelativeLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InteractiveClassActivity target = this.target;
    // A second unbind() throws here, since the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mScrollView = null;
  }
}
