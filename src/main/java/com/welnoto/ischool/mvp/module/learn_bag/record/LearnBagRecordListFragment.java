/*
 * Lists the regular files in the learn_bag folder on external storage as FileModel rows in
 * LearnBagRecordAdapter, with pull-to-refresh and load-more turned off. init sets up the views and
 * starts an auto refresh whose onRefresh does the first scan. Later onStart calls rescan the
 * folder. The adapter's delete callback updates the count label and empty view without a rescan.
 * The same mFileModels list is cleared, refilled and handed to the adapter on each scan.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 已下载文件列表
 */
public class LearnBagRecordListFragment extends FragmentBase implements OnRefreshListener, LearnBagRecordAdapter.DeleteListener {

    private LearnBagRecordAdapter mAdapter;
    private List<FileModel> mFileModels;

    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_category)
    TextView mTvNums;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    /**
     * onStart skips its scan while this is true; init clears it once setup has started the first
     * refresh.
     */
    boolean isFirstIn = true;

    public static LearnBagRecordListFragment newInstance() {
        return new LearnBagRecordListFragment();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_learn_bag_record;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mFileModels = new ArrayList<>();
        // Without an activity it returns before the adapter and refresh layout are set up.
        if (getActivity() == null) return;
        mAdapter = new LearnBagRecordAdapter(getActivity());
        mAdapter.setDeleteListener(this);
        mRefreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setPrimaryColorsId(R.color.white1);
        // Blocks touches on the content while a refresh runs.
        mRefreshLayout.setDisableContentWhenLoading(true);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        // Triggers onRefresh, which performs the first folder scan.
        mRefreshLayout.autoRefresh();
        isFirstIn = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isFirstIn){
            loadLocalFile();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadLocalFile();
    }

    private void loadLocalFile() {
        // The list is rebuilt from disk on each scan, so deleted or newly downloaded files show
        // up.
        mFileModels.clear();
        String folderPath = FileUtils.getFileBasePath() + "/learn_bag";

        File sdcardPath = new File(Environment.getExternalStorageDirectory(), folderPath);
        boolean flag = true;

        if (!sdcardPath.exists()) {
            // A folder that cannot be created ends the load early, finishing the refresh but
            // leaving the list cleared and not re-shown.
            flag = sdcardPath.mkdirs();
            if (!flag) {
                ToastyUtil.showError("文件夹创建失败！你可能无法读取到下载信息~");
            }
        }
        if (!flag) {
            mRefreshLayout.finishRefresh();
            return;
        }
        String path = sdcardPath.getAbsolutePath();
        File dir = new File(path);
        File[] files = dir.listFiles();
        // listFiles() returns null when the folder can't be read
        if (files != null) {
            for (File file : files) {
                // Only regular files directly in the folder are listed; subfolders are skipped and
                // not searched.
                if (file.isFile()) {
                    FileModel model = new FileModel(file.getName(), file.length(), file.lastModified(), file.getAbsolutePath());
                    mFileModels.add(model);
                }
            }
        }
        mAdapter.setData(mFileModels);
        // Example: with 3 files the label ends in (3), and checkEmpty hides the empty view.
        mTvNums.setText(String.format(Locale.getDefault(), "全部完成(%d)", mFileModels.size()));
        checkEmpty(mFileModels.size());
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void deleteSuccess(int count) {
        // Switches to the empty view when the count hits zero.
        checkEmpty(count);
        // Null-checked because the bound views become null after unbind.
        if (mTvNums != null) {
            mTvNums.setText(String.format(Locale.getDefault(), "全部完成(%d)", count));
        }
    }

    private void checkEmpty(int size) {
        if (mEmptyView != null) {
            mEmptyView.setEmptyView(size == 0 ? ListEmptyView.Status.EMPTY : ListEmptyView.Status.GONE);
        }
    }

    /**
     * The visibility hooks are empty; loading is driven only by init, onStart and refresh.
     */
    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onUserVisible() {

    }
}
