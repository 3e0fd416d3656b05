/*
 * Shows one category's notices in a pull-to-refresh list that loads further pages when scrolled to
 * its end. init reads the category from the arguments, wires the refresh and load-more listeners,
 * and subscribes an IschoolPresenter, which starts the first refresh. The presenter then calls
 * back into the view methods to fill or extend the adapter and to switch the footer, spinner and
 * empty view between loading, end, empty and error states. onDestroy cancels the last request and
 * drops the presenter.
 */
package com.welnoto.ischool.mvp.module.ischool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.model.IschoolNotify;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.RecyclerViewWithFooter.OnLoadMoreListener;
import com.welnoto.ischool.view.RecyclerViewWithFooter.RecyclerViewWithFooter;

import java.util.List;

public class CategoryFragment extends FragmentBase implements IschoolContract.IschoolView, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * newInstance writes the category under this key and init reads it back, so init expects
     * arguments holding it.
     */
    public static final String CATEGORY_NAME = "com.welnoto.ischool.mvp.module.ischool.CategoryFragment.CATEGORY_NAME";

    @BindView(R.id.category_recyclerView)
    RecyclerViewWithFooter mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.ischool_emptyView)
    ListEmptyView mEmptyView;

    private String categoryName;


    private IschoolContract.Presenter mPresenter;
    private NewIschoolRecyclerAdapter mAdapter;

    public static CategoryFragment newInstance(String categoryName) {
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_NAME, categoryName);
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_category;
    }

    @Override
    protected void init(Bundle bundle) {
        categoryName = getArguments().getString(CATEGORY_NAME);
        // The presenter keeps this view and the category, and it must exist before the listeners
        // below can fire.
        mPresenter = new IschoolPresenter(this, categoryName);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new NewIschoolRecyclerAdapter(getActivity());
        // No stable ids: the adapter gives its rows none (a notice carries no id), and RecyclerView
        // refuses equal ids once rows change (a refresh after a second page).

        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, 1, ResourceHelper.getColor(R.color.white_ischool_item)));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
        // The footer stays empty until a first refresh returns rows and the presenter calls
        // setLoading.
        mRecyclerView.setEmpty();

        // subscribe issues the first request as a refresh, so the swipe spinner shows at once.
        mPresenter.subscribe();
    }

    @Override
    public void getIschoolFailed(String error) {
        ToastyUtil.showError(error);
    }

    @Override
    public void setIschoolItems(List<IschoolNotify> list) {
        mAdapter.setData(list);
    }

    @Override
    public void addIschoolItems(List<IschoolNotify> list) {
        mAdapter.addData(list);
    }

    @Override
    public void showSwipeLoading() {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideSwipeLoading() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setLoading() {
        if (mRecyclerView != null)
            mRecyclerView.setLoading();
    }

    /**
     * Called when a refresh returns no rows, a null result or a non-zero result code; it clears
     * the footer and shows the empty state.
     */
    @Override
    public void setNoData() {
        if (mRecyclerView != null) {
            mRecyclerView.setEmpty();
        }
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    @Override
    public void setNoMore() {
        if (mRecyclerView != null) {
            // Shown once a page brings fewer than ten rows, or when a load-more fails or comes
            // back empty.
            mRecyclerView.setEnd("没有更多数据");
        }
    }

    @Override
    public void getDataError() {
        if (mEmptyView != null) {
            mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
            // The generic retry text replaces the error text only while the device is online;
            // offline the empty view keeps its own error text.
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                mEmptyView.setErrorText("未知错误，请重试！");
            }
        }
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public void onRefresh() {
        // A refresh restarts paging at offset 0 for this fragment's category.
        mPresenter.getIschoolItems(true, categoryName);
    }

    @Override
    public void onLoadMore() {
        // The presenter moves its offset on by ten before asking for the next page.
        mPresenter.getIschoolItems(false, categoryName);
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The three fields are looked up directly from the inflated root, so they are set as soon
        // as the view exists.
        View rootView = LayoutInflater.from(getActivity()).inflate(getContentViewLayoutID(), container, false);
        mRecyclerView = (RecyclerViewWithFooter) rootView.findViewById(R.id.category_recyclerView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mEmptyView = (ListEmptyView) rootView.findViewById(R.id.ischool_emptyView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the request the presenter started last; the presenter is then dropped.
        mPresenter.unSubscribe();
        mPresenter = null;
    }

}
