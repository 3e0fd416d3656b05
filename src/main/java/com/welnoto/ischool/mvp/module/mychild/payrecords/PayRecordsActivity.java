/*
 * Lists a child's payment records at one school, PAGE_SIZE records a page. start packs the child
 * and school ids into the intent, and init reads them back, builds the adapter and asks for page
 * 1. Both the scroll listener and pull-to-refresh go through load, whose mLoading flag lets only
 * one request run at a time. Each successful reply either replaces the records (page 1) or appends
 * to them, and stores the server's total, which onScroll compares against to decide whether
 * another page exists.
 */
package com.welnoto.ischool.mvp.module.mychild.payrecords;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ChargeHistoryModel;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 缴费记录: a child's payments at one school, a page at a time (the next page loads when the list
 * reaches its end); pull to reload.
 */
public class PayRecordsActivity extends ActivityBase implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Extra keys carry the package name as a prefix; start writes them and init reads them back
     * with the same constants.
     */
    private static final String EXTRA_CHILD_ID = "com.welnoto.ischool.mvp.module.mychild.payrecords.CHILD_ID";
    private static final String EXTRA_SCHOOL_ID = "com.welnoto.ischool.mvp.module.mychild.payrecords.SCHOOL_ID";
    /**
     * Sent as the page size with every request and also used by onScroll to turn the record count
     * into the next page number, so both uses must agree.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Backing list handed to mAdapter: load changes it in place and then notifies the adapter, so
     * it must stay this same instance.
     */
    private final List<ChargeHistoryModel.ChargeHistoryItem> mRecords = new ArrayList<>();
    private BaseListAdapter<ChargeHistoryModel.ChargeHistoryItem> mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mEmptyView;
    private long mChildId;
    private long mSchoolId;
    /**
     * The server's totalRecordCount from the last successful reply; it starts at 0, so no scroll
     * paging happens before the first page arrives.
     */
    private int mTotal;
    /**
     * True while a request is in flight; load drops any call made meanwhile, and both callbacks
     * clear it.
     */
    private boolean mLoading;

    public static void start(Context context, long childId, long schoolId) {
        Intent intent = new Intent(context, PayRecordsActivity.class);
        intent.putExtra(EXTRA_CHILD_ID, childId);
        intent.putExtra(EXTRA_SCHOOL_ID, schoolId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.user_activity_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing extra reads as 0 and is sent to the server as it is.
        mChildId = getIntent().getLongExtra(EXTRA_CHILD_ID, 0);
        mSchoolId = getIntent().getLongExtra(EXTRA_SCHOOL_ID, 0);
        titleBar.setTitle(R.string.user_child_pay);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);
        mRefreshLayout = findViewById(R.id.user_list_refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mEmptyView = findViewById(R.id.user_list_empty);
        mEmptyView.setText(R.string.user_pay_empty);
        ListView listView = findViewById(R.id.user_list);
        mAdapter = new BaseListAdapter<ChargeHistoryModel.ChargeHistoryItem>(this, mRecords, R.layout.user_item_two_lines) {
            @Override
            public void convert(BaseListViewHolder holder, ChargeHistoryModel.ChargeHistoryItem item, int position) {
                holder.setText(R.id.user_item_title, getString(R.string.user_pay_date, TimeUtils.getPayCostTime(item.rechargeDate)));
                holder.setText(R.id.user_item_text, getString(R.string.user_pay_period,
                        TimeUtils.getPayCostTime(item.rechargeStart), TimeUtils.getPayCostTime(item.rechargeEnd)));
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // True once the last row is visible and the server reported more records than are
                // held; onScroll fires repeatedly, and mLoading in load keeps this from sending
                // duplicate requests.
                if (total > 0 && first + visible >= total && mRecords.size() < mTotal) {
                    // Next page from the count held, e.g. 40 records gives 40 / 20 + 1 = 3.
                    load(mRecords.size() / PAGE_SIZE + 1);
                }
            }
        });
        load(1);
    }

    private void load(final int pageIndex) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        AppService.getInstance().getChildChargeHistory(mChildId, mSchoolId, pageIndex, PAGE_SIZE, new IAsyncCallback<ApiDataResult<ChargeHistoryModel>>() {
            @Override
            public void onComplete(ApiDataResult<ChargeHistoryModel> result) {
                mLoading = false;
                // Stops the refresh spinner whether this load came from a pull or from scrolling.
                mRefreshLayout.setRefreshing(false);
                if (result != null && result.resultCode == 0 && result.data != null) {
                    // Page 1 means first open or pull to refresh; old rows are dropped only once
                    // the new page has arrived, so the list stays filled while waiting.
                    if (pageIndex == 1) {
                        mRecords.clear();
                    }
                    if (result.data.list != null) {
                        mRecords.addAll(result.data.list);
                    }
                    mTotal = result.data.totalRecordCount;
                    mAdapter.notifyDataSetChanged();
                } else if (result != null) {
                    // A null result shows no message; a non-zero resultCode shows the server's
                    // text.
                    ToastyUtil.showError(result.resultMsg);
                }
                // Runs after success and failure replies alike, so a failed first page shows the
                // empty view while a failed later page keeps the rows.
                mEmptyView.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                mLoading = false;
                mRefreshLayout.setRefreshing(false);
                // Only clears the flags and shows a message; the records and the empty view stay
                // as they were.
                ToastyUtil.showError(getString(R.string.bind_moblie_toast4));
            }
        });
    }

    @Override
    public void onRefresh() {
        // If a load is already running this call is dropped, and that load's reply stops the
        // spinner.
        load(1);
    }
}
