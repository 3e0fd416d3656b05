/*
 * Shows the current child's learn-bag files in a pull-to-refresh list and lets each row download,
 * pause, resume or open its file. On init the fragment asks the presenter for the child. A uid
 * then arrives through setChildID, either from the presenter or from the child picker's result,
 * and triggers a refreshing load; pull and load-more gestures reload with the same uid. The
 * presenter reports back through the contract's view methods, which fill the adapter or switch the
 * empty view and refresh footer. Rows download through OkDownload into a temp folder, and a
 * finished file is copied to a learn_bag folder; a row counts as downloaded only while that copy
 * exists.
 */
package com.welnoto.ischool.mvp.module.learn_bag.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.listener.DownloadListener4;
import com.liulishuo.okdownload.core.listener.assist.Listener4Assist;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.model.LearnBagModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.OpenFileUtil;
import com.welnoto.ischool.util.SizeUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.DownloadView;
import com.welnoto.ischool.view.ListEmptyView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LearnBagHomeFragment extends FragmentBase
        implements LearnBagHomeContract.View, OnRefreshListener, OnLoadMoreListener {
    /**
     * Passed to startActivityForResult in chooseChild, while onActivityResult compares against the
     * literal 100, so the two must stay equal.
     */
    public static final int REQUEST_CODE_CHOOSE_CHILD = 100;//选择孩子的请求码
    private LearnBagPresenter mPresenter;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;//下拉刷新
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    private LearnBagHomeAdapter mAdapter;
    private List<LearnBagModel.LearnBagItem> mBagItems;
    /**
     * Uid of the child whose bag is listed. It stays 0 until setChildID runs, and every refresh or
     * load-more sends it as it stands.
     */
    private long mUid = 0;
    private final static String TAG = "LearnBagHomeFragment";

    public static LearnBagHomeFragment newInstance() {
        return new LearnBagHomeFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0, which is Activity.RESULT_CANCELED, closes the host activity whatever
        // the request. Any other result for request 100 takes the picked child's uid (0 if the
        // extra is missing) and loads that child's bag.
        if (resultCode == 0 && getActivity() != null) {
            getActivity().finish();
        } else if (requestCode == 100) {
            long uid = data.getLongExtra("extra_uid", 0);
            setChildID(uid);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mBagItems = new ArrayList<>();
        // Created before the activity check, so mPresenter is set even when the rest of init is
        // skipped; onDestroy calls it without a null check.
        mPresenter = new LearnBagPresenter(this);
        // Without an activity the list, the refresh layout and the child lookup are all left
        // unset, and nothing loads.
        if (getActivity() == null) return;
        mRecyclerView.setLayoutManager(
                new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mAdapter = new LearnBagHomeAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        // 设置头部
        mRefreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        mRefreshLayout.setOnRefreshListener(this);// 设置下拉刷新监听器
        mRefreshLayout.setOnLoadMoreListener(this);//设置上拉加载监听器
        // 设置主题色
        mRefreshLayout.setPrimaryColorsId(R.color.white1);
        // Touches on the list are ignored while a refresh or load-more is running.
        mRefreshLayout.setDisableContentWhenLoading(true);
        // This is a process-wide OkDownload setting: at most three downloads run at once, and
        // later ones wait in the queue.
        DownloadDispatcher.setMaxParallelRunningCount(3);
        //获取孩子信息
        mPresenter.getChildInfo();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_learn_bag;
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    public void hideSwipeLoading() {
        mRefreshLayout.finishRefresh();
    }

    /**
     * 当数据加载失败时
     */
    @Override
    public void getDataError() {
        hideSwipeLoading();
        if (mEmptyView != null) {
            mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
            // The error text is replaced only while a network connection is reported, so when
            // offline the empty view keeps whatever error text it already shows.
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                mEmptyView.setErrorText("未知错误，请重试！");//设置错误提示信息
            }
        }
    }

    @Override
    public void setNoMoreData() {
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }

    @Override
    public void addLearnBagData(List<LearnBagModel.LearnBagItem> beanList) {
        // Appends a page to the adapter's rows, whereas setLearnBagData replaces them all and
        // redraws every row.
        mAdapter.addData(beanList);
    }

    @Override
    public void setLearnBagData(List<LearnBagModel.LearnBagItem> beanList) {
        mAdapter.setData(beanList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setNoData() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void setPresenter(LearnBagHomeContract.Presenter presenter) {
        // The cast means any presenter other than a LearnBagPresenter fails here with
        // ClassCastException.
        mPresenter = (LearnBagPresenter) presenter;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Both gestures reload with the current uid, which is still 0 before a child is set.
        mPresenter.loadLearnBagData(false, mUid);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPresenter.loadLearnBagData(true, mUid);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        mPresenter.unSubscribe();
        mPresenter = null;
        // OkDownload.with() is the shared instance, so cancelAll stops every queued or running
        // download in the process, not only the ones from this list.
        OkDownload.with().downloadDispatcher().cancelAll();
        super.onDestroy();
    }

    @Override
    public void setChildID(long uid) {
        // Each new child replaces the uid and triggers a refreshing load, so the list shows only
        // that child's bag.
        this.mUid = uid;
        //加载数据
        mPresenter.loadLearnBagData(true, mUid);
    }

    @Override
    public void chooseChild() {
        Intent intent = new Intent(getActivity(), MyChildListActivity.class);
        // The picker is opened with uid -1 and the native-choose flag. The uid it returns in
        // extra_uid comes back through onActivityResult.
        intent.putExtra("extra_uid", -1L);
        intent.putExtra("extra_native_choose_child", true);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_CHILD);
    }

    @Override
    public void noChild() {
        // With no child there is nothing to list, so an error toast is shown and the host activity
        // is closed.
        showError("当前用户没有孩子信息");
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Binds each learn-bag item to a row and treats a row click as download, pause or open. The
     * four view fields and addDir are shared by all rows, so every method reloads the views from
     * its own holder before touching them. addDir is set on each bind and is read later by clicks
     * and downloads.
     */
    private static class LearnBagHomeAdapter
            extends CommonRecyclerAdapter<LearnBagModel.LearnBagItem>
            implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

        private boolean mkdirOk = true;

        public LearnBagHomeAdapter(Context context) {
            super(context, null, R.layout.layout_item_learn_bag_home);
            this.mContext = context;
        }

        ImageView mIvStatus;
        DownloadView mDownloadView;
        LinearLayout mLayoutDownloaded;
        LinearLayout mLayoutStatus;
        File addDir;


        @Override
        public void convert(final CommonRecyclerHolder holder,
                            final LearnBagModel.LearnBagItem data) {
            if (data == null) return;
            String dirs = FileUtils.getFileBasePath() + "/temp";
            addDir = new File(Environment.getExternalStorageDirectory(), dirs);
            // Every bind recomputes the temp download folder and tries to create it; a failure
            // only shows a toast, and binding carries on.
            if (!addDir.exists() && !addDir.mkdirs()) {
                //下载目录不存在且创建失败
                ToastyUtil.showError("文件夹创建失败！你可能无法下载~");
            }
            String parentPath = addDir.getAbsolutePath();
            // The file name comes from the title, so two items with the same title share one file
            // on disk and one download status.
            String fileName = fileNameOf(data.title);

            holder.setTextViewText(R.id.tv_name, data.title);
            holder.setTextViewText(R.id.tv_time, data.send_time);
            holder.setTextViewText(R.id.tv_size, SizeUtil.getNetFileSizeDescription(data.size));
            holder.setTextViewText(R.id.tv_size_download, SizeUtil.getNetFileSizeDescription(data.size));
            // The click is registered on the whole row and reaches onClick with this holder and
            // its position.
            holder.setOnClickListener(this, R.id.rootLayout);


            // The shared view fields are pointed at this row's views before the status branches
            // below use them.
            mLayoutStatus = holder.getView(R.id.layout_status);
            mLayoutDownloaded = holder.getView(R.id.layout_downloaded);
            mDownloadView = holder.getView(R.id.downloadView);
            mIvStatus = holder.getView(R.id.iv_status);

            // OkDownload finds a download's state from its URL, folder and file name, so no
            // DownloadTask object is needed here.
            StatusUtil.Status status =
                    StatusUtil.getStatus(data.file_url, parentPath, fileName);
            BreakpointInfo info = StatusUtil.getCurrentInfo(data.file_url, parentPath, fileName);
            // While OkDownload still holds breakpoint info for the file, the row shows a percent
            // and the running or paused state. For example, 1,536 of 2,048 bytes gives 0.75 × 100
            // = 75.
            if (info != null) {
                float progress = (((float) info.getTotalOffset()) / info.getTotalLength());
                progress *= 100;
                int n = (int) progress;
                mDownloadView.setVisibility(View.VISIBLE);
                mIvStatus.setVisibility(View.GONE);
                mLayoutStatus.setVisibility(View.VISIBLE);
                mLayoutDownloaded.setVisibility(View.GONE);
                mDownloadView.setProgress(n);
                // 0：下载中，1：暂停
                if (status == StatusUtil.Status.RUNNING) {
                    mDownloadView.setStatus(0);
                } else {
                    mDownloadView.setStatus(1);
                }
            } else if (status == StatusUtil.Status.COMPLETED) {
                String subDir = FileUtils.getFileBasePath() + "/learn_bag";
                File learnDir = new File(Environment.getExternalStorageDirectory(), subDir);
                if (!learnDir.exists() && !learnDir.mkdirs()) {
                    return;
                }
                if (!new File(learnDir, fileName).exists()) {
                    new File(parentPath, fileName).delete();
                } else {
                    mLayoutStatus.setVisibility(View.GONE);
                    mLayoutDownloaded.setVisibility(View.VISIBLE);
                }

            } else {
                // With no breakpoint info and no finished file, the row shows the download icon.
                // Any leftover learn_bag copy with the same name is deleted so the two folders
                // agree.
                mLayoutStatus.setVisibility(View.VISIBLE);
                mLayoutDownloaded.setVisibility(View.GONE);
                mIvStatus.setVisibility(View.VISIBLE);
                mDownloadView.setVisibility(View.GONE);
                String subDir = FileUtils.getFileBasePath() + "/learn_bag";
                File learnDir = new File(Environment.getExternalStorageDirectory(), subDir);
                if (!learnDir.exists() && !learnDir.mkdirs()) {
                    return;
                }
                File temp = new File(learnDir, fileName);
                if (temp.exists()) {
                    temp.delete();
                }
            }

        }

        /**
         * Slash and backslash become underscores, and the names . and .. become _ and __, so the
         * result is a single name inside the folder. A null title gives an empty name. For
         * example, "unit 1/2.pdf" becomes "unit 1_2.pdf".
         */
        private static String fileNameOf(String title) {
            String name = title == null ? "" : title.replace('/', '_').replace('\\', '_');
            if (name.equals(".") || name.equals("..")) {
                name = name.replace('.', '_');
            }
            return name;
        }


        @Override
        public void onClick(View view, int position, final CommonRecyclerHolder holder) {
            if (!mkdirOk) {
                ToastyUtil.showError("创建文件夹出错，无法下载！");
                return;
            }

            mLayoutStatus = holder.getView(R.id.layout_status);
            mLayoutDownloaded = holder.getView(R.id.layout_downloaded);
            mDownloadView = holder.getView(R.id.downloadView);
            mIvStatus = holder.getView(R.id.iv_status);
            //点击的项
            final LearnBagModel.LearnBagItem data = mData.get(position);
            final String fileName = fileNameOf(data.title);
            final File oldFile = new File(addDir, fileName);
            // Built with the same URL, folder and name used when binding, so its status matches
            // what the row shows. Progress callbacks come at most every 30 ms. With
            // pass-if-completed off, an enqueue downloads again rather than ending at once on an
            // existing file.
            final DownloadTask task = new DownloadTask
                    .Builder(data.file_url, addDir)
                    .setFilename(fileName)
                    .setMinIntervalMillisCallbackProcess(30)
                    .setPassIfAlreadyCompleted(false)
                    .build();

            StatusUtil.Status status = StatusUtil.getStatus(task);
            Log.e(TAG, "onClick: " + status);
            // A finished file is opened from the temp folder, not from the learn_bag copy, through
            // a system chooser.
            if (status == StatusUtil.Status.COMPLETED) {
                //下载完成
                Intent intent = OpenFileUtil.openFile(oldFile.getAbsolutePath());
                boolean canOpen = OpenFileUtil.hasAppOpen(intent);
                if (canOpen) {
                    mContext.startActivity(Intent.createChooser(intent, "请选择打开应用"));
                } else {
                    ToastyUtil.showError("未找到打开此类文件的应用程序，请您自行下载");
                }
            } else if (status == StatusUtil.Status.UNKNOWN || status == StatusUtil.Status.IDLE) {
                //没有下载
                mLayoutStatus = holder.getView(R.id.layout_status);
                mLayoutDownloaded = holder.getView(R.id.layout_downloaded);
                mDownloadView = holder.getView(R.id.downloadView);
                mIvStatus = holder.getView(R.id.iv_status);
                mLayoutDownloaded.setVisibility(View.GONE);
                mLayoutStatus.setVisibility(View.VISIBLE);
                mIvStatus.setVisibility(View.GONE);
                mDownloadView.setVisibility(View.VISIBLE);
                mDownloadView.setStatus(0);
                //下载
                task.enqueue(new DownloadListener4() {
                    @Override
                    public void taskStart(@NonNull DownloadTask task) {
                        Log.e(TAG, "taskStart: ");
                    }

                    @Override
                    public void connectStart(@NonNull DownloadTask task, int blockIndex,
                                             @NonNull Map<String, List<String>> requestHeaderFields) {
                        Log.e(TAG, "connectStart: ");
                    }

                    @Override
                    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode,
                                           @NonNull Map<String, List<String>> responseHeaderFields) {
                        Log.e(TAG, "connectEnd: ");
                    }

                    @Override
                    public void infoReady(DownloadTask task,
                                          @NonNull BreakpointInfo info,
                                          boolean fromBreakpoint,
                                          @NonNull Listener4Assist.Listener4Model model) {
                        Log.e(TAG, "infoReady: ");
                    }

                    @Override
                    public void progressBlock(DownloadTask task, int blockIndex,
                                              long currentBlockOffset) {

                    }

                    @Override
                    public void progress(final DownloadTask downloadTask, final long currentOffset) {
                        //更新进度
                        if (!showsItem(holder, data)) return;
                        // Views are reloaded from this row's holder because another row's bind or
                        // click may have changed the shared fields since.
                        mLayoutStatus = holder.getView(R.id.layout_status);
                        mLayoutDownloaded = holder.getView(R.id.layout_downloaded);
                        mDownloadView = holder.getView(R.id.downloadView);
                        mIvStatus = holder.getView(R.id.iv_status);
                        //获取下载项的进度信息
                        BreakpointInfo info = downloadTask.getInfo();
                        if (info != null) {
                            //计算进度百分比
                            float progress = ((float) currentOffset / info.getTotalLength());
                            // The cast truncates, so 2,047 of 2,048 bytes gives 99. The value 100
                            // is reached at the full length, which then shows the row as done and
                            // copies the file.
                            int progressInt = (int) (progress * 100);
                            if (progressInt == 100) {
                                //下载完成
                                downloaded(holder, fileName);

                            } else {
                                //下载中
                                mLayoutDownloaded.setVisibility(View.GONE);
                                mLayoutStatus.setVisibility(View.VISIBLE);
                                mIvStatus.setVisibility(View.GONE);
                                mDownloadView.setVisibility(View.VISIBLE);
                                mDownloadView.setStatus(0);
                                mDownloadView.setProgress(progressInt);
                            }
                        } else {
                            // Without breakpoint info the download's state decides: COMPLETED
                            // shows the row as downloaded, and anything else shows the download
                            // icon.
                            StatusUtil.Status status = StatusUtil.getStatus(downloadTask);
                            if (status == StatusUtil.Status.COMPLETED) {
                                //下载完成
                                mLayoutStatus.setVisibility(View.GONE);
                                mLayoutDownloaded.setVisibility(View.VISIBLE);
                            } else {
                                //未下载
                                mLayoutStatus.setVisibility(View.VISIBLE);
                                mLayoutDownloaded.setVisibility(View.GONE);
                                mIvStatus.setVisibility(View.VISIBLE);
                                mDownloadView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info) {
                        Log.e(TAG, "blockEnd: ");
                    }

                    @Override
                    public void taskEnd(DownloadTask task, EndCause cause,
                                        @Nullable Exception realCause,
                                        @NonNull Listener4Assist.Listener4Model model) {
                        Log.e(TAG, "taskEnd: ");
                        // The last progress can come after the download's info is dropped (no
                        // length, or none at all) and so miss 100%: the end says it for sure.
                        if (cause == EndCause.COMPLETED) {
                            downloaded(showsItem(holder, data) ? holder : null, fileName);
                        }
                    }
                });
            } else {
                //下载中，点击暂停
                mDownloadView.setStatus(1);
                // This branch covers PENDING or RUNNING. Cancel stops the download while
                // OkDownload keeps its breakpoint, so the row shows paused and a later click
                // resumes it.
                task.cancel();
            }

        }

        /**
         * Whether the holder still shows the given item.
         */
        private boolean showsItem(CommonRecyclerHolder holder, LearnBagModel.LearnBagItem item) {
            // The holder must still have a position inside the current list, and the item there
            // must be the very same object; an equal item from a newer load does not count. For
            // example, after a refresh replaces the list, callbacks from earlier downloads leave
            // the views alone.
            int pos = holder.getAdapterPosition();
            return pos != RecyclerView.NO_POSITION && pos < mData.size() && mData.get(pos) == item;
        }

        /**
         * The row, if a holder is given, shows the file as downloaded and the file is copied from
         * the temp folder to learn_bag (again, if an earlier call copied it already).
         */
        private void downloaded(CommonRecyclerHolder holder, String fileName) {
            if (holder != null) {
                mLayoutStatus = holder.getView(R.id.layout_status);
                mLayoutDownloaded = holder.getView(R.id.layout_downloaded);
                mLayoutStatus.setVisibility(View.GONE);
                mLayoutDownloaded.setVisibility(View.VISIBLE);
            }
            // The source is the temp file in addDir. If learn_bag cannot be made, the toast shows
            // and the copy is still tried, and a failed copy shows a second toast.
            File newFile = new File(addDir, fileName);
            String dirs = FileUtils.getFileBasePath() + "/learn_bag";
            File dir = new File(Environment.getExternalStorageDirectory(), dirs);
            if (!dir.exists() && !dir.mkdirs()) {
                //下载目录不存在且创建失败
                ToastyUtil.showError("文件夹创建失败！你可能无法下载~");
            }
            boolean isSuccess = FileUtils.copyFileUsingFileChannels(newFile, new File(dir, fileName));
            if (!isSuccess) {
                ToastyUtil.showError("error");
            }
        }
    }


}
