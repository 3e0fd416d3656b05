/*
 * Connects ScoreAddActivity's three bound view fields to views found by id under a root view and
 * clears them on unbind. Each lookup is required and typed, so a missing view or a wrong class
 * fails at binding time.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andedu.teacher.R;
import com.welnoto.ischool.view.TitleView;

public class ScoreAddActivity_ViewBinding implements Unbinder {
  private ScoreAddActivity target;

  @UiThread
  public ScoreAddActivity_ViewBinding(ScoreAddActivity target) {
    // Uses the window's decor view as root, so the content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScoreAddActivity_ViewBinding(ScoreAddActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.scoreDetailsRecycler = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.score_details_recycler, "field 'scoreDetailsRecycler'", RecyclerView.class);
    target.layoutScoreTitle = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_score_title, "field 'layoutScoreTitle'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreAddActivity target = this.target;
    // A second unbind throws. target is cleared before the fields, so each field is reset only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.scoreDetailsRecycler = null;
    target.layoutScoreTitle = null;
  }
}
