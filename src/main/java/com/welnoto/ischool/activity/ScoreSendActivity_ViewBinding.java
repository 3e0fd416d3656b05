/*
 * Assigns the six views of ScoreSendActivity, from the title bar through the radio group, by
 * looking their ids up in a view tree. Each lookup throws with the field name if the view is
 * missing or is not of the expected type, so a layout that lacks one of these ids fails at bind
 * time instead of later. unbind drops the activity reference and nulls every bound field, and may
 * be called only once.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andedu.teacher.R;
import com.welnoto.ischool.view.TitleView;

public class ScoreSendActivity_ViewBinding implements Unbinder {
  private ScoreSendActivity target;

  @UiThread
  public ScoreSendActivity_ViewBinding(ScoreSendActivity target) {
    // With no view given, the activity's window decor view is searched, so this must run after the
    // content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScoreSendActivity_ViewBinding(ScoreSendActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.tvMassAccept = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_mass_accept, "field 'tvMassAccept'", TextView.class);
    target.layoutMassAccept = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_mass_accept, "field 'layoutMassAccept'", LinearLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.editText, "field 'editText'", EditText.class);
    target.commentTemplateLayout = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.comment_template_layout, "field 'commentTemplateLayout'", LinearLayout.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreSendActivity target = this.target;
    // The target is cleared first, so a second call takes this branch and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the activity's view references after unbinding.
    target.titleBar = null;
    target.tvMassAccept = null;
    target.layoutMassAccept = null;
    target.editText = null;
    target.commentTemplateLayout = null;
    target.radioGroup = null;
  }
}
