/*
 * Looks up the child-info screen's views in a root view, stores them in the activity's fields, and
 * sends clicks on eight of them to the activity's single onViewClicked handler. The constructor
 * must run on the UI thread after the layout has been set, because every lookup is required and
 * fails if its view is absent. The eight clickable views are also kept in this object's own fields
 * so that unbind can later detach their listeners. unbind clears the activity's fields too and may
 * run only once per binding.
 */
package com.welnoto.ischool.mvp.module.mychild.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;

public class MyChildInfoActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, and that is how a second unbind call
   * is detected.
   */
  private MyChildInfoActivity target;

  /**
   * Each view field below keeps one clickable view so that unbind can remove its click listener;
   * the field names are used as they stand.
   */
  private View view2131296689;

  private View view2131296695;

  private View view2131296694;

  private View view2131296692;

  private View view2131296693;

  private View view2131296691;

  private View view2131296690;

  private View view7f0904ed;

  @UiThread
  public MyChildInfoActivity_ViewBinding(MyChildInfoActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyChildInfoActivity_ViewBinding(final MyChildInfoActivity target, View source) {
    this.target = target;

    // Reused holder for each clickable view between its lookup and the cast, listener and field
    // store that follow.
    View view;
    // A required lookup throws if the id is missing or the view has the wrong type; the quoted
    // text names the field in that error message.
    target.mIconBack = Utils.findRequiredViewAsType(source, R.id.my_child_info_back, "field 'mIconBack'", IconTextView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.my_child_info_title, "field 'mTitleView'", TitleView.class);
    target.mImageBg = Utils.findRequiredViewAsType(source, R.id.my_child_info_header_bg, "field 'mImageBg'", ImageView.class);
    // Clickable views are first looked up as a plain View and then cast, so the same instance can
    // get a listener and be kept for unbind.
    view = Utils.findRequiredView(source, R.id.my_child_info_avatar, "field 'mImageAvatar' and method 'onViewClicked'");
    target.mImageAvatar = Utils.castView(view, R.id.my_child_info_avatar, "field 'mImageAvatar'", CircleImageView.class);
    view2131296689 = view;
    // Every listener forwards the clicked view to the same target.onViewClicked, so the activity
    // must tell the eight buttons apart by the view passed in. The debouncing base class
    // suppresses a second click that arrives right after the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_child_info_modify_picture, "field 'mModifyPicture' and method 'onViewClicked'");
    target.mModifyPicture = Utils.castView(view, R.id.my_child_info_modify_picture, "field 'mModifyPicture'", CircleImageView.class);
    view2131296695 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Plain display views get no listener and are not kept here, so for them unbind only nulls the
    // activity's fields.
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.my_child_info_name, "field 'mTextName'", TextView.class);
    target.mTextNoClass = Utils.findRequiredViewAsType(source, R.id.my_child_info_no_class, "field 'mTextNoClass'", TextView.class);
    target.mLayoutClass = Utils.findRequiredViewAsType(source, R.id.my_child_info_class_layout, "field 'mLayoutClass'", LinearLayout.class);
    target.mTextSchool = Utils.findRequiredViewAsType(source, R.id.my_child_info_school, "field 'mTextSchool'", IconTextView.class);
    target.mTextClass = Utils.findRequiredViewAsType(source, R.id.my_child_info_class, "field 'mTextClass'", IconTextView.class);
    target.mTextStatus = Utils.findRequiredViewAsType(source, R.id.my_child_info_status, "field 'mTextStatus'", TextView.class);
    target.mTextTime = Utils.findRequiredViewAsType(source, R.id.my_child_info_time, "field 'mTextTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.my_child_info_rename, "field 'mMenuRename' and method 'onViewClicked'");
    target.mMenuRename = Utils.castView(view, R.id.my_child_info_rename, "field 'mMenuRename'", CompositeButtonView.class);
    view2131296694 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_child_info_exit_class, "field 'mMenuExitClass' and method 'onViewClicked'");
    target.mMenuExitClass = Utils.castView(view, R.id.my_child_info_exit_class, "field 'mMenuExitClass'", CompositeButtonView.class);
    view2131296692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_child_info_look_grade, "field 'mMenuLookGrade' and method 'onViewClicked'");
    target.mMenuLookGrade = Utils.castView(view, R.id.my_child_info_look_grade, "field 'mMenuLookGrade'", CompositeButtonView.class);
    view2131296693 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_child_info_look_pay, "field 'mMenuLookPayRecords' and method 'onViewClicked'");
    target.mMenuLookPayRecords = Utils.castView(view, R.id.my_child_info_look_pay, "field 'mMenuLookPayRecords'", CompositeButtonView.class);
    view2131296691 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_child_info_imaq, "field 'mMenuIMAQ' and method 'onViewClicked'");
    target.mMenuIMAQ = Utils.castView(view, R.id.my_child_info_imaq, "field 'mMenuIMAQ'", CompositeButtonView.class);
    view2131296690 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_child_info_bind_card, "field 'mMenuBindCard' and method 'onViewClicked'");
    target.mMenuBindCard = Utils.castView(view, R.id.my_child_info_bind_card, "field 'mMenuBindCard'", CompositeButtonView.class);
    view7f0904ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The status layout is bound last; like the other non-clickable views it gets no listener.
    target.mLayoutStatus = Utils.findRequiredViewAsType(source, R.id.my_child_info_status_layout, "field 'mLayoutStatus'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local before nulling the field lets the activity's views still be
    // cleared while this binding is marked as used.
    MyChildInfoActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the view tree so that the views can be
    // collected after the screen is gone.
    target.mIconBack = null;
    target.mTitleView = null;
    target.mImageBg = null;
    target.mImageAvatar = null;
    target.mModifyPicture = null;
    target.mTextName = null;
    target.mTextNoClass = null;
    target.mLayoutClass = null;
    target.mTextSchool = null;
    target.mTextClass = null;
    target.mTextStatus = null;
    target.mTextTime = null;
    target.mMenuRename = null;
    target.mMenuExitClass = null;
    target.mMenuLookGrade = null;
    target.mMenuLookPayRecords = null;
    target.mMenuIMAQ = null;
    target.mMenuBindCard = null;
    target.mLayoutStatus = null;

    // Each anonymous listener holds the activity, so removing it breaks the chain from view to
    // listener to activity. Every clickable view kept in the constructor is cleared here, and then
    // its field is nulled.
    view2131296689.setOnClickListener(null);
    view2131296689 = null;
    view2131296695.setOnClickListener(null);
    view2131296695 = null;
    view2131296694.setOnClickListener(null);
    view2131296694 = null;
    view2131296692.setOnClickListener(null);
    view2131296692 = null;
    view2131296693.setOnClickListener(null);
    view2131296693 = null;
    view2131296691.setOnClickListener(null);
    view2131296691 = null;
    view2131296690.setOnClickListener(null);
    view2131296690 = null;
    view7f0904ed.setOnClickListener(null);
    view7f0904ed = null;
  }
}
