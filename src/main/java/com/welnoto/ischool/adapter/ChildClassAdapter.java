/*
 * Lists the classes a child belongs to on the child info screen, each row showing the class name
 * and an exit-class action. Tapping a row opens a confirmation dialog. Confirming calls the
 * exit-class API with the group id and the child's uid. On resultCode 0 it shows a success toast,
 * asks the activity to reload its data and broadcasts ACTION_REMOVE_CLASS with the group id.
 * Otherwise it shows the server's message, or an unknown-error text when no result came back.
 */
package com.welnoto.ischool.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChildInfoActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.LinearLayoutListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 孩子-身份-信息-班级&老师-适配器
 */
public class ChildClassAdapter extends BaseRecyclerAdapter<Group> {

    /**
     * Typed as the concrete activity because the success path calls getDataList on it.
     */
    private ChildInfoActivity mContext;
    private List<Group> mDataList;

    // 当前孩子信息
    private ChildInfo mChildInfo;

    public ChildClassAdapter(ChildInfoActivity context, List<Group> data, ChildInfo childInfo) {
        super(context, data, R.layout.view_child_class_info);

        mContext = context;
        // Null data becomes an empty list here only, which keeps the last-row check from failing.
        // The superclass still receives the original argument.
        mDataList = null == data ? new ArrayList<Group>() : data;
        // A null childInfo is replaced with a new ChildInfo, so mChildInfo.uid can always be read
        // when exiting.
        mChildInfo = null == childInfo ? new ChildInfo() : childInfo;
    }

    @Override
    public void convert(BaseRecyclerHolder helper, final Group model, final int position, boolean isScrolling) {
        if (model != null) {
            LinearLayoutListItemView listItemView = (LinearLayoutListItemView) helper.getView(R.id.mLIV_Class);

            // The first row gets a full-width top line (mode 1) and the last row a full-width
            // bottom line (mode 3). In a one-row list both branches run and mode 3 wins, because
            // it is set last.
            if (0 == position) {
                listItemView.setListItemTopLineWidthSize(100);
                listItemView.setLineShowModel(1);
            }

            if (position == mDataList.size() - 1) {
                listItemView.setListItemBottomLineWidthSize(100);
                listItemView.setLineShowModel(3);
            }

            listItemView.setLeftText(model.fullName);
            listItemView.setLeftTextFontSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            listItemView.setLeftText_MarginLeft(48);
            listItemView.setLeftText_MarginRight(120);
            // The name is limited to 15 ems; the two booleans are passed straight to the view's
            // own handling.
            listItemView.setLeftTextMaxEms(15, true, true);

            // The right icon is hidden, so the right side shows only the exit-class text.
            listItemView.setRightIconVisiblity(false);
            listItemView.setRightText(ResourceHelper.getString(R.string.child_info_activity_exit_class));

            listItemView.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {

                @Override
                public void onLinearLayoutListItemClick(Object arg) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setMessage(R.string.child_info_activity_alert_remove)
                            .setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppService.getInstance().exitClassAsync(model.gid, mChildInfo.uid, new AsyncCallbackWrapper<ApiResult>() {

                                        @Override
                                        public void onComplete(ApiResult data) {
                                            super.onComplete(data);

                                            // Only a non-null result with resultCode 0 counts as
                                            // success. A null result falls through to the failure
                                            // toast.
                                            if(null != data && 0 == data.resultCode) {
                                                ToastyUtil.showSuccess(ResourceHelper.getString(R.string.child_info_activity_toast_remove_successfully));
                                                // The activity reloads the class list, so the
                                                // removed class disappears from this adapter's data.
                                                mContext.getDataList();

                                                Intent intent = new Intent("com.welnoto.ischool.activity.ChildInfoActivity.ACTION_REMOVE_CLASS");
                                                intent.putExtra("groupid", model.gid);
                                                BroadcastUtil.sendBroadcast(intent);
                                            } else {
                                                // resultMsg fills the failure string's placeholder.
                                                // When the result is null, the common unknown text
                                                // is used instead.
                                                ToastyUtil.showError(ResourceHelper.getString(R.string.child_info_activity_toast_remove_fail, null != data ? data.resultMsg
                                                        : ResourceHelper.getString(R.string.common_text_unknow)));
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                                // Cancel does nothing extra; the dialog button dismisses the
                                // dialog by itself.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    alertDialog.show();
                }
            });
        }
    }
}
