/*
 * Finds the activity's title bar and content frame in a view tree and stores them in its fields,
 * then clears them again on unbind. A missing id, or a view of the wrong type, raises an exception
 * that names the field.
 */
package com.welnoto.ischool.mvp.module.ischool.safeMoment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class SafeMomentActivity_ViewBinding implements Unbinder {
  private SafeMomentActivity target;

  @UiThread
  public SafeMomentActivity_ViewBinding(SafeMomentActivity target) {
    // The window's decor view is the search root, so the content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SafeMomentActivity_ViewBinding(SafeMomentActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.safe_moment_title, "field 'mTitleView'", TitleView.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.safe_moment_content, "field 'mFrameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SafeMomentActivity target = this.target;
    // Bindings can be cleared only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mFrameLayout = null;
  }
}
