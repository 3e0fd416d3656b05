/*
 * Binds SendTopicMenuActivity's views and click handlers by resource id and releases them on
 * unbind. The constructor must run before the activity uses its fields, and unbind may be called
 * only once.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleMenuView;

public class SendTopicMenuActivity_ViewBinding implements Unbinder {
  private SendTopicMenuActivity target;

  private View menuExitView;

  private View menuExitBgView;

  @UiThread
  public SendTopicMenuActivity_ViewBinding(SendTopicMenuActivity target) {
    // Looks the views up in the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendTopicMenuActivity_ViewBinding(
      final SendTopicMenuActivity target,
      View source) {
    this.target = target;

    View view;
    target.mCircleMenuView = Utils.findRequiredViewAsType(source, R.id.send_topic_menu_circleMenuView, "field 'mCircleMenuView'", CircleMenuView.class);
    // The exit icon both fills mMenuExit and gets the click handler, so it is also kept in
    // menuExitView for unbind to detach.
    view = Utils.findRequiredView(source, R.id.send_topic_menu_exit, "field 'mMenuExit' and method 'onViewClicked'");
    target.mMenuExit = Utils.castView(view, R.id.send_topic_menu_exit, "field 'mMenuExit'", ImageView.class);
    menuExitView = view;
    // The debouncing listener drops clicks that repeat before the next frame, so a quick double
    // tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // The background view is needed only for its click, so it gets no field on the activity.
    view = Utils.findRequiredView(source, R.id.send_topic_menu_exit_bg, "method 'onViewClicked'");
    menuExitBgView = view;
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
    SendTopicMenuActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCircleMenuView = null;
    target.mMenuExit = null;

    menuExitView.setOnClickListener(null);
    menuExitView = null;
    menuExitBgView.setOnClickListener(null);
    menuExitBgView = null;
  }
}
