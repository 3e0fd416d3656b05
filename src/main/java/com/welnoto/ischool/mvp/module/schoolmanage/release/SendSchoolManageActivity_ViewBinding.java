/*
 * Binds SendSchoolManageActivity's view fields and clicks. The constructor finds each view by id
 * under the given root, casts it into the activity's field, and wires three views to the
 * activity's onViewClicked through debouncing listeners: the photo button, the person row and the
 * honor row. unbind reverses this by clearing the fields and detaching the listeners, and works
 * only once per binding. The one-argument constructor uses the activity window's decor view as the
 * root, so the layout must already be set on the activity.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class SendSchoolManageActivity_ViewBinding implements Unbinder {
  private SendSchoolManageActivity target;

  /**
   * Kept only so unbind can detach this view's click listener.
   */
  private View sendPhotoView;

  private View layoutPersonView;

  /**
   * The honor row has no field on the activity, so this is the only reference to it.
   */
  private View layoutHonorView;

  @UiThread
  public SendSchoolManageActivity_ViewBinding(SendSchoolManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendSchoolManageActivity_ViewBinding(final SendSchoolManageActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail at bind time if the id is absent or the view has the wrong type,
    // instead of leaving a null field to fail later.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'mEditText'", EditText.class);
    target.mTvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'mTvNum'", TextView.class);
    target.mPhotoLayout = Utils.findRequiredViewAsType(source, R.id.photoLayout, "field 'mPhotoLayout'", BGASortableNinePhotoLayout.class);
    target.mTvHonorContent = Utils.findRequiredViewAsType(source, R.id.tv_honor_content, "field 'mTvHonorContent'", TextView.class);
    target.mSendHonorArrow = Utils.findRequiredViewAsType(source, R.id.send_honor_arrow, "field 'mSendHonorArrow'", IconTextView.class);
    target.mIvHonorIcon = Utils.findRequiredViewAsType(source, R.id.iv_honor_icon, "field 'mIvHonorIcon'", ImageView.class);
    // The photo button is both a field and a click target. It is looked up once, then the same
    // View is cast into the field and given the listener.
    view = Utils.findRequiredView(source, R.id.tv_send_photo, "field 'mTvSendPhoto' and method 'onViewClicked'");
    target.mTvSendPhoto = Utils.castView(view, R.id.tv_send_photo, "field 'mTvSendPhoto'", IconTextView.class);
    sendPhotoView = view;
    // The debouncing listener ignores further taps until the current click has been handled, so
    // rapid repeated taps call onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvPerson = Utils.findRequiredViewAsType(source, R.id.tv_person, "field 'mTvPerson'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_person, "field 'mLayoutPerson' and method 'onViewClicked'");
    target.mLayoutPerson = Utils.castView(view, R.id.layout_person, "field 'mLayoutPerson'", LinearLayout.class);
    layoutPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Only the click handler is bound for this id; no activity field receives it.
    view = Utils.findRequiredView(source, R.id.layout_honor, "method 'onViewClicked'");
    layoutHonorView = view;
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
    SendSchoolManageActivity target = this.target;
    // A second unbind throws. The target is cleared before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEditText = null;
    target.mTvNum = null;
    target.mPhotoLayout = null;
    target.mTvHonorContent = null;
    target.mSendHonorArrow = null;
    target.mIvHonorIcon = null;
    target.mTvSendPhoto = null;
    target.mTvPerson = null;
    target.mLayoutPerson = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which in turn
    // hold the activity.
    sendPhotoView.setOnClickListener(null);
    sendPhotoView = null;
    layoutPersonView.setOnClickListener(null);
    layoutPersonView = null;
    layoutHonorView.setOnClickListener(null);
    layoutHonorView = null;
  }
}
