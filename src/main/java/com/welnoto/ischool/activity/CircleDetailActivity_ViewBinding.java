/*
 * Finds CircleDetailActivity's required views in the given root, stores them in its fields, and
 * attaches debounced click listeners that call editComment, sendComment and chooseImage. The three
 * clicked views are also kept here, because unbind must remove their listeners after it has nulled
 * the activity's fields. unbind works once; a second call throws.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

/**
 * Binds CircleDetailActivity's title, comment list, comment input and picture chooser, and its
 * three clicks (send, choose a picture, open the input).
 */
public class CircleDetailActivity_ViewBinding implements Unbinder {
  private CircleDetailActivity target;

  /**
   * Kept only so that unbind can detach the listener; the activity's own field for this view is
   * nulled separately.
   */
  private View sendView;

  private View commentView;

  private View chooserView;

  @UiThread
  public CircleDetailActivity_ViewBinding(CircleDetailActivity target) {
    // Binds against the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CircleDetailActivity_ViewBinding(final CircleDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.circle_detail_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.circle_detail_recycler, "field 'mRecyclerView'", IRecyclerView.class);
    // A view that is both a field and a click target is found once and then cast to the field's
    // type. The description names both the field and the method, so a missing id reports which of
    // them needed it.
    view = Utils.findRequiredView(source, R.id.circle_detail_comment, "field 'mTextComment' and method 'editComment'");
    target.mTextComment = Utils.castView(view, R.id.circle_detail_comment, "field 'mTextComment'", TextView.class);
    commentView = view;
    // DebouncingOnClickListener drops clicks that follow too quickly, so a fast double tap calls
    // sendComment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.circle_detail_btn_send, "field 'mBtnSendComment' and method 'sendComment'");
    target.mBtnSendComment = Utils.castView(view, R.id.circle_detail_btn_send, "field 'mBtnSendComment'", Button.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendComment();
      }
    });
    target.mEtCommentFull = Utils.findRequiredViewAsType(source, R.id.circle_detail_comment_full, "field 'mEtCommentFull'", EditText.class);
    target.mRlAttachLayout = Utils.findRequiredViewAsType(source, R.id.attach_layout, "field 'mRlAttachLayout'", RelativeLayout.class);
    target.mBGAPhotos = Utils.findRequiredViewAsType(source, R.id.send_comment_photos, "field 'mBGAPhotos'", BGASortableNinePhotoLayout.class);
    view = Utils.findRequiredView(source, R.id.image_chooser, "field 'mItvImageChooser' and method 'chooseImage'");
    target.mItvImageChooser = Utils.castView(view, R.id.image_chooser, "field 'mItvImageChooser'", IconTextView.class);
    chooserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseImage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CircleDetailActivity target = this.target;
    // The target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mTextComment = null;
    target.mBtnSendComment = null;
    target.mEtCommentFull = null;
    target.mRlAttachLayout = null;
    target.mBGAPhotos = null;
    target.mItvImageChooser = null;

    // Listeners are removed so the views no longer call into the unbound activity.
    sendView.setOnClickListener(null);
    sendView = null;
    commentView.setOnClickListener(null);
    commentView = null;
    chooserView.setOnClickListener(null);
    chooserView = null;
  }
}
