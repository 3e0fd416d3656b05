/*
 * Finds each of ChatActivity's required views in the given root and stores it in the activity's
 * matching field; unbind later sets the same fields back to null and can run only once. The
 * one-argument constructor uses the window's decor view as that root, so it must run after the
 * activity's content view is set.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ChatKeyboardView;
import com.welnoto.ischool.view.TitleView;

/**
 * Binds ChatActivity's title, message list, recording popup (label, icon, volume, its layout) and
 * input bar.
 */
public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It becomes null once unbind has run, which is how a second unbind is
   * detected.
   */
  private ChatActivity target;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing from the
    // layout or the view has another type.
    target.mMTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mMTitleBar'", TitleView.class);
    target.mChat_meassage_list = Utils.findRequiredViewAsType(source, R.id.chat_meassage_list, "field 'mChat_meassage_list'", ListView.class);
    target.mLabel = Utils.findRequiredViewAsType(source, R.id.id_recorder_dialog_label, "field 'mLabel'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.id_recorder_dialog_icon, "field 'mIcon'", ImageView.class);
    target.mVoice = Utils.findRequiredViewAsType(source, R.id.id_recorder_dialog_voice, "field 'mVoice'", ImageView.class);
    target.mVoice_layout = Utils.findRequiredViewAsType(source, R.id.voice_layout, "field 'mVoice_layout'", LinearLayout.class);
    target.mChatkeyboard = Utils.findRequiredViewAsType(source, R.id.chatkeyboard, "field 'mChatkeyboard'", ChatKeyboardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivity target = this.target;
    // A second call throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMTitleBar = null;
    target.mChat_meassage_list = null;
    target.mLabel = null;
    target.mIcon = null;
    target.mVoice = null;
    target.mVoice_layout = null;
    target.mChatkeyboard = null;
  }
}
