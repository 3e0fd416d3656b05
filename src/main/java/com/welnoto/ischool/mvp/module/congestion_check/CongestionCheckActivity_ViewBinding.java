/*
 * Looks up the activity's four views by id, stores them in its fields, and clears those fields
 * again on unbind.
 */
package com.welnoto.ischool.mvp.module.congestion_check;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class CongestionCheckActivity_ViewBinding implements Unbinder {

    private CongestionCheckActivity target;

    @UiThread
    public CongestionCheckActivity_ViewBinding(CongestionCheckActivity target) {
        // Without an explicit root, the window's decor view is searched, which holds the whole
        // content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CongestionCheckActivity_ViewBinding(CongestionCheckActivity target, View source) {
        this.target = target;

        // Required lookups throw, naming the field, when an id is missing or its view has another
        // type.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CongestionCheckActivity target = this.target;
        // A second unbind throws, because the target reference is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mEmptyView = null;
        target.mRecyclerView = null;
        target.mRefreshLayout = null;
    }
}
