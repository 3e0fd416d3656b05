/*
 * Connects the settings screen to its layout. Each required view is looked up in source, cast to
 * its field type and stored on target. Every clickable row gets a debouncing listener that
 * forwards the view to target.onClick(View). The clicked views are also kept here so that unbind
 * can detach their listeners. unbind also nulls the target's view fields and can run only once.
 * The chat, protocol and privacy rows are looked up only for their click handlers and get no field
 * on target.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andedu.teacher.R;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private SettingActivity target;

  /**
   * Each of these view references is kept only so that unbind can remove the listener attached in
   * the constructor.
   */
  private View smsView;

  private View versionView;

  private View helpView;

  private View suggestView;

  private View aboutView;

  private View signoutView;

  private View chatView;

  private View protocolView;

  private View privacyView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set when this runs.
   */
  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is of another class, and its
    // message names the field.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.checkBoxSettingSound = Utils.findRequiredViewAsType(source, R.id.checkBox_setting_sound, "field 'checkBoxSettingSound'", CheckBox.class);
    target.checkBoxSettingShock = Utils.findRequiredViewAsType(source, R.id.checkBox_setting_shock, "field 'checkBoxSettingShock'", CheckBox.class);
    // Views that are both a field and a click target are found once and then cast separately, so
    // an error message can name both the field and the handler method.
    view = Utils.findRequiredView(source, R.id.btn_setting_sms, "field 'btnSettingSms' and method 'onClick'");
    target.btnSettingSms = Utils.castView(view, R.id.btn_setting_sms, "field 'btnSettingSms'", CompositeButtonView.class);
    smsView = view;
    // The debouncing listener filters rapid repeat clicks before doClick passes the view on to the
    // activity, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_version, "field 'btnSettingVersion' and method 'onClick'");
    target.btnSettingVersion = Utils.castView(view, R.id.btn_setting_version, "field 'btnSettingVersion'", CompositeButtonView.class);
    versionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_help, "field 'btnSettingHelp' and method 'onClick'");
    target.btnSettingHelp = Utils.castView(view, R.id.btn_setting_help, "field 'btnSettingHelp'", CompositeButtonView.class);
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_suggest, "field 'btnSettingSuggest' and method 'onClick'");
    target.btnSettingSuggest = Utils.castView(view, R.id.btn_setting_suggest, "field 'btnSettingSuggest'", CompositeButtonView.class);
    suggestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_about, "field 'btnSettingAbout' and method 'onClick'");
    target.btnSettingAbout = Utils.castView(view, R.id.btn_setting_about, "field 'btnSettingAbout'", CompositeButtonView.class);
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_signout, "field 'btnSettingSignout' and method 'onClick'");
    target.btnSettingSignout = Utils.castView(view, R.id.btn_setting_signout, "field 'btnSettingSignout'", Button.class);
    signoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // A plain field with no click handler, so no view reference is kept for it.
    target.layoutSettingSms = Utils.findRequiredViewAsType(source, R.id.layout_setting_sms, "field 'layoutSettingSms'", LinearLayout.class);
    // No field is bound here; the view is kept only so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.btn_setting_chat, "method 'onClick'");
    chatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_protocol, "method 'onClick'");
    protocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_privacy, "method 'onClick'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second call fails here, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the activity's view fields so that they no longer point into the released layout.
    target.titleBar = null;
    target.checkBoxSettingSound = null;
    target.checkBoxSettingShock = null;
    target.btnSettingSms = null;
    target.btnSettingVersion = null;
    target.btnSettingHelp = null;
    target.btnSettingSuggest = null;
    target.btnSettingAbout = null;
    target.btnSettingSignout = null;
    target.layoutSettingSms = null;

    // The anonymous listeners capture target, so each one is detached before the view reference is
    // dropped; otherwise the views would still reach the activity.
    smsView.setOnClickListener(null);
    smsView = null;
    versionView.setOnClickListener(null);
    versionView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    suggestView.setOnClickListener(null);
    suggestView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    signoutView.setOnClickListener(null);
    signoutView = null;
    chatView.setOnClickListener(null);
    chatView = null;
    protocolView.setOnClickListener(null);
    protocolView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
  }
}
