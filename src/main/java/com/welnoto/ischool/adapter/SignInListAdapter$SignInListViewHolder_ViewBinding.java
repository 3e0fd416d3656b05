/*
 * Looks up the six views of a sign-in row by id and assigns them to the holder's fields, then sets
 * them back to null on unbind. A missing view, or one of the wrong type, makes binding fail at
 * once.
 */
package com.welnoto.ischool.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.IconTextView;

public class SignInListAdapter$SignInListViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is why a second unbind throws.
   */
  private SignInListAdapter.SignInListViewHolder target;

  @UiThread
  public SignInListAdapter$SignInListViewHolder_ViewBinding(SignInListAdapter.SignInListViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, when the id is missing or the view
    // cannot be cast to the class given.
    target.iconTrophy = Utils.findRequiredViewAsType(source, R.id.item_sign_trophy_icon, "field 'iconTrophy'", IconTextView.class);
    target.textTrophy = Utils.findRequiredViewAsType(source, R.id.item_sign_trophy_text, "field 'textTrophy'", TextView.class);
    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.item_sign_avatar, "field 'imageAvatar'", CircleImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.item_sign_name, "field 'textName'", TextView.class);
    target.textTotal = Utils.findRequiredViewAsType(source, R.id.item_sign_total, "field 'textTotal'", TextView.class);
    target.textNum = Utils.findRequiredViewAsType(source, R.id.item_sign_num, "field 'textNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field is cleared before the views are nulled, so a
    // second call fails the null check and throws.
    SignInListAdapter.SignInListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconTrophy = null;
    target.textTrophy = null;
    target.imageAvatar = null;
    target.textName = null;
    target.textTotal = null;
    target.textNum = null;
  }
}
