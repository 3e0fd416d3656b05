/*
 * Wires the activity's six view fields to views found by id and clears them again on unbind.
 * Utils.findRequiredViewAsType throws if a view is missing or has the wrong type, and its message
 * names the field. unbind works once: it nulls the target first, so a second call throws
 * IllegalStateException.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.NoScrollingGridView;
import com.welnoto.ischool.view.TitleView;

public class ChatGroupDetailInfoActivity_ViewBinding implements Unbinder {
  private ChatGroupDetailInfoActivity target;

  @UiThread
  public ChatGroupDetailInfoActivity_ViewBinding(ChatGroupDetailInfoActivity target) {
    // With no source view given, the window's decor view is searched, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatGroupDetailInfoActivity_ViewBinding(ChatGroupDetailInfoActivity target, View source) {
    this.target = target;

    target.mMTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mMTitleBar'", TitleView.class);
    target.mView_GroupName = Utils.findRequiredViewAsType(source, R.id.mView_GroupName, "field 'mView_GroupName'", RelativeLayout.class);
    target.mTvGroupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mTvGroupName'", TextView.class);
    target.mGV_DataList = Utils.findRequiredViewAsType(source, R.id.mGV_DataList, "field 'mGV_DataList'", NoScrollingGridView.class);
    target.mBtn_StartChat = Utils.findRequiredViewAsType(source, R.id.mBtn_Start_Chat, "field 'mBtn_StartChat'", Button.class);
    target.mBtn_ExitAndDelete = Utils.findRequiredViewAsType(source, R.id.mBtn_ExitAndDelete, "field 'mBtn_ExitAndDelete'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatGroupDetailInfoActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMTitleBar = null;
    target.mView_GroupName = null;
    target.mTvGroupName = null;
    target.mGV_DataList = null;
    target.mBtn_StartChat = null;
    target.mBtn_ExitAndDelete = null;
  }
}
