/*
 * Butter Knife binding that fills the activity's three view fields from the layout and clears them
 * on unbind. The single-argument constructor searches the window's decor view.
 * findRequiredViewAsType fails if an id is absent or has another view type, and the quoted string
 * names the field in that error.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.info;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class RecognitionInfoActivity_ViewBinding implements Unbinder {
  private RecognitionInfoActivity target;

  @UiThread
  public RecognitionInfoActivity_ViewBinding(RecognitionInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecognitionInfoActivity_ViewBinding(RecognitionInfoActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecognitionInfoActivity target = this.target;
    // unbind may run only once, because target is nulled on the first call and a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released; any later use of them in the activity would
    // throw a NullPointerException.
    target.mTitleView = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
  }
}
