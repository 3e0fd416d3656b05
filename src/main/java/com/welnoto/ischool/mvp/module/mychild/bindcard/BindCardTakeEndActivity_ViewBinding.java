/*
 * Wires BindCardTakeEndActivity's image field and its click handler to views in the activity's
 * layout, and unwires them in unbind. The constructor looks each view up by id and fails if a
 * required view is missing. It keeps the two buttons so unbind can remove their listeners.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

public class BindCardTakeEndActivity_ViewBinding implements Unbinder {
  private BindCardTakeEndActivity target;

  private View backView;

  private View okView;

  @UiThread
  public BindCardTakeEndActivity_ViewBinding(BindCardTakeEndActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindCardTakeEndActivity_ViewBinding(final BindCardTakeEndActivity target, View source) {
    this.target = target;

    View view;
    target.mIvImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mIvImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    backView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // delivered. This stops a quick double tap from calling onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onViewClicked'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindCardTakeEndActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvImage = null;

    // Removing the listeners drops the anonymous classes that hold a reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
