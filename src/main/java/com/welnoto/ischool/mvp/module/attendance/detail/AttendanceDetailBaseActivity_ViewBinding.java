/*
 * Connects AttendanceDetailBaseActivity's annotated fields and click method to views, as a Butter
 * Knife Unbinder. The constructor looks up each required view by id under the given root and casts
 * it into the activity's field. It also gives the left and right arrows click listeners that call
 * target.onClick. unbind reverses this by clearing every field and both listeners, and it may run
 * only once per binding.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;

public class AttendanceDetailBaseActivity_ViewBinding implements Unbinder {
  private AttendanceDetailBaseActivity target;

  /**
   * Kept so that unbind can detach their click listeners later.
   */
  private View mLeftView;
  private View mDateRightView;

  @UiThread
  public AttendanceDetailBaseActivity_ViewBinding(AttendanceDetailBaseActivity target) {
    // Uses the window's decor view as the root, so ids are looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttendanceDetailBaseActivity_ViewBinding(final AttendanceDetailBaseActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field when the id is missing or the view has
    // another type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.attendance_detail_title, "field 'mTitle'", TitleView.class);
    view = Utils.findRequiredView(source, R.id.attendance_detail_left, "field 'mLeft' and method 'onClick'");
    target.mLeft = Utils.castView(view, R.id.attendance_detail_left, "field 'mLeft'", IconTextView.class);
    mLeftView = view;
    // DebouncingOnClickListener filters out clicks that arrive in quick succession before
    // forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mTextDate = Utils.findRequiredViewAsType(source, R.id.attendance_detail_center, "field 'mTextDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.attendance_detail_date_right, "field 'mDateRight' and method 'onClick'");
    target.mDateRight = Utils.castView(view, R.id.attendance_detail_date_right, "field 'mDateRight'", IconTextView.class);
    mDateRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mDate = Utils.findRequiredViewAsType(source, R.id.detail_item_date, "field 'mDate'", TextView.class);
    target.mStartTime = Utils.findRequiredViewAsType(source, R.id.detail_item_start_time, "field 'mStartTime'", TextView.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.detail_item_end_time, "field 'mEndTime'", TextView.class);
    target.mRemark = Utils.findRequiredViewAsType(source, R.id.detail_item_remark, "field 'mRemark'", IconTextView.class);
    target.mDetailItem = Utils.findRequiredViewAsType(source, R.id.detail_item, "field 'm'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.attendance_detail_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mNoContentImg = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_img, "field 'mNoContentImg'", ImageView.class);
    target.mNoContentLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_layout, "field 'mNoContentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceDetailBaseActivity target = this.target;
    // target is nulled right away, so any later call to unbind hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mLeft = null;
    target.mTextDate = null;
    target.mDateRight = null;
    target.mDate = null;
    target.mStartTime = null;
    target.mEndTime = null;
    target.mRemark = null;
    target.mDetailItem = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mNoContentImg = null;
    target.mNoContentLayout = null;

    // Removing the listeners drops the references that these views hold, through the anonymous
    // listeners, to the activity.
    mLeftView.setOnClickListener(null);
    mLeftView = null;
    mDateRightView.setOnClickListener(null);
    mDateRightView = null;
  }
}
