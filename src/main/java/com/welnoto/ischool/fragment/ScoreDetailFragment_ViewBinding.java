/*
 * Sets ScoreDetailFragment's report name TextView and report RecyclerView from the inflated
 * layout, failing with the field name if either is absent or of another class. unbind nulls both
 * fields, and a second unbind throws.
 */
package com.welnoto.ischool.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

public class ScoreDetailFragment_ViewBinding implements Unbinder {
  private ScoreDetailFragment target;

  @UiThread
  public ScoreDetailFragment_ViewBinding(ScoreDetailFragment target, View source) {
    this.target = target;

    target.mTvReportName = Utils.findRequiredViewAsType(source, R.id.report_name, "field 'mTvReportName'", TextView.class);
    target.mRvReportList = Utils.findRequiredViewAsType(source, R.id.report_recycler, "field 'mRvReportList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the exception above.
    this.target = null;

    target.mTvReportName = null;
    target.mRvReportList = null;
  }
}
