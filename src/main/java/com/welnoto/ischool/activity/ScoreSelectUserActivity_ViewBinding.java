/*
 * Fills ScoreSelectUserActivity's title bar and list view fields by looking their ids up in a view
 * tree, and clears them again on unbind. Each lookup throws if the view is missing or has the
 * wrong type.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andedu.teacher.R;
import com.welnoto.ischool.view.TitleView;

public class ScoreSelectUserActivity_ViewBinding implements Unbinder {
  private ScoreSelectUserActivity target;

  @UiThread
  public ScoreSelectUserActivity_ViewBinding(ScoreSelectUserActivity target) {
    // With no view given, the activity's window decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScoreSelectUserActivity_ViewBinding(ScoreSelectUserActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.userSelectList = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.user_select_list, "field 'userSelectList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreSelectUserActivity target = this.target;
    // A second unbind throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.userSelectList = null;
  }
}
