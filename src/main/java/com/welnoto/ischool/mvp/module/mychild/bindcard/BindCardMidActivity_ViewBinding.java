/*
 * Connects BindCardMidActivity's title and text fields to its layout and sends clicks on the start
 * button to onViewClicked. The constructor looks up each view by id and fails if the view is
 * missing or has the wrong type. It keeps the button so unbind can remove the listener. unbind
 * works once: it clears the activity reference, the two fields and the button's listener, and a
 * second call throws IllegalStateException.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class BindCardMidActivity_ViewBinding implements Unbinder {
  private BindCardMidActivity target;

  private View btnStartView;

  @UiThread
  public BindCardMidActivity_ViewBinding(BindCardMidActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindCardMidActivity_ViewBinding(final BindCardMidActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mTvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'mTvText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_start, "method 'onViewClicked'");
    btnStartView = view;
    // After one click, DebouncingOnClickListener ignores further clicks until a reset it posts to
    // the main thread has run. A fast double tap therefore calls onViewClicked once and opens the
    // photo screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindCardMidActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mTvText = null;

    btnStartView.setOnClickListener(null);
    btnStartView = null;
  }
}
