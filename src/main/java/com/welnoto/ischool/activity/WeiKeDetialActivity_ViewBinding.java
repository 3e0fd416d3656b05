/*
 * Finds five views of the course detail screen by id and stores them in WeiKeDetialActivity's
 * fields. A lookup fails if the view is missing or is not of the stated type. There are no
 * listeners, so unbind only sets the fields to null, and a second unbind throws.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andedu.teacher.R;
import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.view.TitleView;

public class WeiKeDetialActivity_ViewBinding implements Unbinder {
  private WeiKeDetialActivity target;

  @UiThread
  public WeiKeDetialActivity_ViewBinding(WeiKeDetialActivity target) {
    // Looks views up under the decor view, so the activity's layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeiKeDetialActivity_ViewBinding(WeiKeDetialActivity target, View source) {
    this.target = target;

    // The title bar id comes from com.andedu.teacher.R, while the other four use
    // com.welnoto.ischool.R. Each layout id must exist in the class named.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'mTitleBar'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.course_detail_recycler, "field 'mRecyclerView'", IRecyclerView.class);
    // The field for the bottom layout is bound to the id praised, and castView fails unless that
    // view is a LinearLayout.
    target.mBottomLayout = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.praised, "field 'mBottomLayout'", LinearLayout.class);
    target.mEtComment = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.commentText, "field 'mEtComment'", EditText.class);
    target.mIvRedHeart = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.redHeart, "field 'mIvRedHeart'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeiKeDetialActivity target = this.target;
    // target is null only after an earlier unbind, so calling unbind twice lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mRecyclerView = null;
    target.mBottomLayout = null;
    target.mEtComment = null;
    target.mIvRedHeart = null;
  }
}
