/*
 * Binds the user info screen's views into fields of UserInfoActivity and sends clicks on six of
 * them to the activity's one onClick method. The constructor finds each view by id and fails if it
 * is missing or has the wrong type. It keeps the six clickable views in its own fields and puts a
 * debouncing listener on each. unbind clears the activity's fields and removes those listeners,
 * and it may run only once.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;

public class UserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null means the bindings were already cleared, which is how a second unbind
   * is caught.
   */
  private UserInfoActivity target;

  /**
   * These six fields keep the clickable views apart from the activity's fields, so unbind can
   * still remove their listeners after it has set the activity's fields to null.
   */
  private View viewUserAvatar;

  private View viewUserSign;

  private View viewUserName;

  private View viewUserGender;

  private View viewUserPhone;

  private View viewUserPassword;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // Looks views up under the window's decor view, so the activity's content view must be set
    // before this runs, or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent under source, and the text names the field and
    // method in that error; castView then fails unless the view is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.btn_user_avatar, "field 'btnUserAvatar' and method 'onClick'");
    target.btnUserAvatar = Utils.castView(view, R.id.btn_user_avatar, "field 'btnUserAvatar'", LinearLayout.class);
    viewUserAvatar = view;
    // DebouncingOnClickListener drops a click that comes right after another, so a quick double
    // tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six listeners call the same onClick with the clicked view, so onClick must tell the
        // buttons apart by that view, for example by its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_sign, "field 'btnUserSign' and method 'onClick'");
    target.btnUserSign = Utils.castView(view, R.id.btn_user_sign, "field 'btnUserSign'", CompositeButtonView.class);
    viewUserSign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_name, "field 'btnUserName' and method 'onClick'");
    target.btnUserName = Utils.castView(view, R.id.btn_user_name, "field 'btnUserName'", CompositeButtonView.class);
    viewUserName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_gender, "field 'btnUserGender' and method 'onClick'");
    target.btnUserGender = Utils.castView(view, R.id.btn_user_gender, "field 'btnUserGender'", CompositeButtonView.class);
    viewUserGender = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_phone, "field 'btnUserPhone' and method 'onClick'");
    target.btnUserPhone = Utils.castView(view, R.id.btn_user_phone, "field 'btnUserPhone'", CompositeButtonView.class);
    viewUserPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_password, "field 'btnUserPassword' and method 'onClick'");
    target.btnUserPassword = Utils.castView(view, R.id.btn_user_password, "field 'btnUserPassword'", CompositeButtonView.class);
    viewUserPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This id comes from com.andedu.teacher.R, while the others come from com.welnoto.ischool.R.
    target.titleBar = Utils.findRequiredViewAsType(source, com.andedu.teacher.R.id.titleBar, "field 'titleBar'", TitleView.class);
    // This image gets no listener, so it has no stored view field and unbind only sets it to null.
    target.ivUserinfoAvatar = Utils.findRequiredViewAsType(source, R.id.iv_userinfo_avatar, "field 'ivUserinfoAvatar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoActivity target = this.target;
    // A second unbind call lands here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnUserAvatar = null;
    target.btnUserSign = null;
    target.btnUserName = null;
    target.btnUserGender = null;
    target.btnUserPhone = null;
    target.btnUserPassword = null;
    target.titleBar = null;
    target.ivUserinfoAvatar = null;

    // Removing each listener lets go of the anonymous listener, which captures the activity
    // through target.
    viewUserAvatar.setOnClickListener(null);
    viewUserAvatar = null;
    viewUserSign.setOnClickListener(null);
    viewUserSign = null;
    viewUserName.setOnClickListener(null);
    viewUserName = null;
    viewUserGender.setOnClickListener(null);
    viewUserGender = null;
    viewUserPhone.setOnClickListener(null);
    viewUserPhone = null;
    viewUserPassword.setOnClickListener(null);
    viewUserPassword = null;
  }
}
