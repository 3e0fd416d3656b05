/*
 * Connects AttendanceDetailBaseFragment's annotated fields to views in the inflated layout and
 * wires the two arrow buttons to its onClick. The constructor looks up each view by id, failing if
 * any is missing or has the wrong type. It keeps the two clickable views so that unbind can detach
 * their listeners. unbind must run only once: it clears every field on the fragment, removes the
 * listeners and throws on a second call.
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

public class AttendanceDetailBaseFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; that null is how a second unbind is detected.
   */
  private AttendanceDetailBaseFragment target;

  /**
   * The left arrow view, kept only so unbind can remove its click listener.
   */
  private View view7f0900d3;

  /**
   * The right arrow view, kept for the same reason.
   */
  private View view7f0900d2;

  @UiThread
  public AttendanceDetailBaseFragment_ViewBinding(final AttendanceDetailBaseFragment target,
      View source) {
    this.target = target;

    View view;
    // If the view is missing, this description string goes into the exception message, naming both
    // the field and the method it serves.
    view = Utils.findRequiredView(source, R.id.attendance_detail_left, "field 'mIconBtnLeft' and method 'onClick'");
    target.mIconBtnLeft = Utils.castView(view, R.id.attendance_detail_left, "field 'mIconBtnLeft'", IconTextView.class);
    view7f0900d3 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap does not step the month twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTextDate = Utils.findRequiredViewAsType(source, R.id.attendance_detail_center, "field 'mTextDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.attendance_detail_date_right, "field 'mIconBtnRight' and method 'onClick'");
    target.mIconBtnRight = Utils.castView(view, R.id.attendance_detail_date_right, "field 'mIconBtnRight'", IconTextView.class);
    view7f0900d2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTextDateName = Utils.findRequiredViewAsType(source, R.id.detail_item_date, "field 'mTextDateName'", TextView.class);
    target.mTextStartTime = Utils.findRequiredViewAsType(source, R.id.detail_item_start_time, "field 'mTextStartTime'", TextView.class);
    target.mTextEndTime = Utils.findRequiredViewAsType(source, R.id.detail_item_end_time, "field 'mTextEndTime'", TextView.class);
    target.mTextRemark = Utils.findRequiredViewAsType(source, R.id.detail_item_remark, "field 'mTextRemark'", IconTextView.class);
    target.mDetailItem = Utils.findRequiredViewAsType(source, R.id.detail_item, "field 'mDetailItem'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.attendance_detail_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mNoContentImg = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_img, "field 'mNoContentImg'", ImageView.class);
    target.mNoContentText = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_text, "field 'mNoContentText'", TextView.class);
    target.mNoContentLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_no_content_layout, "field 'mNoContentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceDetailBaseFragment target = this.target;
    // A second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This is cleared first so the guard above trips on any later call.
    this.target = null;

    target.mIconBtnLeft = null;
    target.mTextDate = null;
    target.mIconBtnRight = null;
    target.mTextDateName = null;
    target.mTextStartTime = null;
    target.mTextEndTime = null;
    target.mTextRemark = null;
    target.mDetailItem = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mNoContentImg = null;
    target.mNoContentText = null;
    target.mNoContentLayout = null;

    // The listeners are removed as well as the references, so the views no longer hold the
    // fragment through their click callbacks.
    view7f0900d3.setOnClickListener(null);
    view7f0900d3 = null;
    view7f0900d2.setOnClickListener(null);
    view7f0900d2 = null;
  }
}
