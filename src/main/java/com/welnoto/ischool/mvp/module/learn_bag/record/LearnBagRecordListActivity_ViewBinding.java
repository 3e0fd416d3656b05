/*
 * Binds the activity's title view. One constructor looks up R.id.titleView in the window's decor
 * view; the other looks it up in a given root. The lookup fails if the view is missing or has the
 * wrong type. unbind clears the field and the target, so it can run only once.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class LearnBagRecordListActivity_ViewBinding implements Unbinder {
  private LearnBagRecordListActivity target;

  @UiThread
  public LearnBagRecordListActivity_ViewBinding(LearnBagRecordListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LearnBagRecordListActivity_ViewBinding(LearnBagRecordListActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LearnBagRecordListActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
  }
}
