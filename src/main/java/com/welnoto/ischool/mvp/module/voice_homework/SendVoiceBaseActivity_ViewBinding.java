/*
 * Binds the voice bar views into SendVoiceBaseActivity's package-private fields after the parent
 * binding has bound its own. Each lookup is required, so a layout lacking one of these ids fails
 * at bind time. unbind clears these fields before passing on to the parent, and a second call
 * throws.
 */
package com.welnoto.ischool.mvp.module.voice_homework;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.SendTopicBaseActivity_ViewBinding;
import com.welnoto.ischool.view.IconTextView;

/**
 * Binds SendVoiceBaseActivity's voice clip bar and voice tool, after the base's views.
 */
public class SendVoiceBaseActivity_ViewBinding extends SendTopicBaseActivity_ViewBinding {
  private SendVoiceBaseActivity target;

  @UiThread
  public SendVoiceBaseActivity_ViewBinding(SendVoiceBaseActivity target, View source) {
    // The parent binds first, so its views are in place before these.
    super(target, source);

    this.target = target;

    target.mVoiceLayout = Utils.findRequiredViewAsType(source, R.id.send_voice_layout, "field 'mVoiceLayout'", LinearLayout.class);
    target.mVoiceTime = Utils.findRequiredViewAsType(source, R.id.send_voice_time, "field 'mVoiceTime'", TextView.class);
    target.mVoiceAgain = Utils.findRequiredViewAsType(source, R.id.send_voice_again, "field 'mVoiceAgain'", TextView.class);
    target.mVoiceDelete = Utils.findRequiredViewAsType(source, R.id.send_voice_delete, "field 'mVoiceDelete'", TextView.class);
    target.mVoiceTool = Utils.findRequiredViewAsType(source, R.id.send_topic_voice, "field 'mVoiceTool'", IconTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendVoiceBaseActivity target = this.target;
    // target is nulled on the first unbind, so a second call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVoiceLayout = null;
    target.mVoiceTime = null;
    target.mVoiceAgain = null;
    target.mVoiceDelete = null;
    target.mVoiceTool = null;

    super.unbind();
  }
}
