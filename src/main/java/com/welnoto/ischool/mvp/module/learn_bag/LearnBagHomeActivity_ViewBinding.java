/*
 * Connects the learn-bag activity's two view fields to views found by id, and clears them again on
 * unbind. Construction with only the activity searches its window's decor view. A missing view, or
 * one of the wrong type, makes the lookup fail. Unbind may run only once, and a second call throws
 * IllegalStateException.
 */
package com.welnoto.ischool.mvp.module.learn_bag;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class LearnBagHomeActivity_ViewBinding implements Unbinder {
  private LearnBagHomeActivity target;

  @UiThread
  public LearnBagHomeActivity_ViewBinding(LearnBagHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LearnBagHomeActivity_ViewBinding(LearnBagHomeActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mLayoutCategory = Utils.findRequiredViewAsType(source, R.id.category_layout, "field 'mLayoutCategory'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LearnBagHomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mLayoutCategory = null;
  }
}
