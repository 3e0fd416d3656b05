/*
 * RecyclerView adapter that shows downloaded files with their name, formatted time and readable
 * size. Tapping a row opens the file through an app chooser. Tapping the delete area asks for
 * confirmation, then removes the file and its same-named copy in a temp folder. After a successful
 * delete it updates mData, notifies the removed row and the rows that shifted, and reports the
 * remaining count through DeleteListener, which the fragment uses to update its label and empty
 * state.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.OpenFileUtil;
import com.welnoto.ischool.util.SizeUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;

import java.io.File;

public class LearnBagRecordAdapter extends CommonRecyclerAdapter<FileModel> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    private AlertDialog mAlertDialog;
    private Context mContext;
    private DeleteListener mDeleteListener;

    public LearnBagRecordAdapter(Context context) {
        // Starts with null data; rows appear only once data is set later.
        super(context, null, R.layout.layout_item_learn_bag_record);
        mContext = context;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    @Override
    public void convert(CommonRecyclerHolder holder, final FileModel item) {
        if (item == null){
            return;
        }
        holder.setTextViewText(R.id.tv_name,item.fileName);
        holder.setTextViewText(R.id.tv_time, TimeUtils.millis2String(item.time));
        holder.setTextViewText(R.id.tv_size,SizeUtil.getNetFileSizeDescription(item.size));
        // Both the delete area and the whole row route to onClick, which tells them apart by view
        // id.
        holder.setOnClickListener(this,R.id.layout_delete,R.id.rootLayout);
    }

    @Override
    public void onClick(View view, final int position, CommonRecyclerHolder holder) {
        // The position captured at click time is reused later inside the confirm callback.
        final FileModel fileModel = mData.get(position);
        if (view.getId() == R.id.layout_delete){
            mAlertDialog = new AlertDialog(mContext).builder();
            mAlertDialog.setMsg("确定删除吗？")
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            File file = new File(fileModel.filePath);
                            // The temp copy sits under the base path plus /temp on external
                            // storage. If that folder cannot be created, only a toast is shown;
                            // the copy then does not exist and counts as deleted.
                            String folderPath = FileUtils.getFileBasePath() + "/temp";
                            File filePath = new File(Environment.getExternalStorageDirectory(), folderPath);
                            if (!filePath.exists()) {
                                if (!filePath.mkdirs()) {
                                    ToastyUtil.showError("文件夹创建失败！你可能无法下载~");
                                }
                            }
                            File temp = new File(filePath,fileModel.fileName);
                            // Both the file and its temp copy must delete; since &&
                            // short-circuits, a failed first delete leaves the temp copy in place,
                            // and a missing temp copy counts as already deleted.
                            if (file.delete() && (!temp.exists() || temp.delete())){
                                // Removes the item by object, then notifies the removal at the
                                // position captured at click time.
                                mData.remove(fileModel);
                                notifyItemRemoved(position);
                                // Rebinds the rows after the removed one so their stored positions
                                // shift. Example: with 5 items, deleting position 2 leaves 4 and
                                // rebinds positions 2 and 3; deleting position 4 skips this
                                // because 4 equals the new size.
                                if (position != mData.size()) {
                                    notifyItemRangeChanged(position, mData.size() - position);
                                }
                                if (mDeleteListener != null){
                                    // Passes the count left after removal, so 0 means the list is
                                    // now empty.
                                    mDeleteListener.deleteSuccess(mData.size());
                                }
                            } else {
                                ToastyUtil.showError("删除文件失败！");
                            }

                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideDialog();
                        }
                    })
                    .show();
        } else {
            // Any tap other than delete opens the file. hasAppOpen is checked first, because
            // starting an intent that no app handles would throw ActivityNotFoundException.
            Intent intent = OpenFileUtil.openFile(fileModel.filePath);
            if (OpenFileUtil.hasAppOpen(intent)) {
                mContext.startActivity(Intent.createChooser(intent, "请选择打开应用"));
            } else {
                ToastyUtil.showError("未找到打开此类文件的应用程序，请您自行下载");
            }
        }

    }

    /**
     * mAlertDialog holds the latest dialog, which is dismissed only while it is showing.
     */
    private void hideDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * count is the number of items left after a delete.
     */
    interface DeleteListener{
        void deleteSuccess(int count);
    }

}
