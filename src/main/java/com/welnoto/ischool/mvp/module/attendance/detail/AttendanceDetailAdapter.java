/*
 * Binds each attendance record to one row of attendance_detail_item. It turns timestamps into
 * text, marks abnormal records with a different color and icon, and forwards row taps to a
 * listener that the screen sets. In class mode the first column shows the member's name instead of
 * the date.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.content.Context;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.view.IconTextView;

class AttendanceDetailAdapter extends CommonRecyclerAdapter<AttendanceSignInModel> {

    private boolean isClassDetail = false;
    private ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> mListener;
    private Context mContext;

    /**
     * Starts with no data. isClassDetail is fixed here for the adapter's lifetime.
     */
    AttendanceDetailAdapter(Context context, boolean isClassDetail) {
        super(context, null, R.layout.attendance_detail_item);
        this.isClassDetail = isClassDetail;
        mContext = context;
    }

    public void setOnClickWithPositionListener(ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> listener) {
        this.mListener = listener;
    }

    @Override
    public void convert(final CommonRecyclerHolder holder, final AttendanceSignInModel attendanceSignInModel) {
        // A null record is skipped, so that row's views are not rebound.
        if (attendanceSignInModel != null) {
            String date = TimeUtils.getStrDate(attendanceSignInModel.getDate());
            String signIn = TimeUtils.getStrTime(attendanceSignInModel.getSignin());
            String signOut = TimeUtils.getStrTime(attendanceSignInModel.getSignout());

            // A zero timestamp means no punch was recorded, and it is shown as a dash instead of a
            // formatted time.
            if (attendanceSignInModel.getSignin() == 0) {
                signIn = "—";
            }
            if (attendanceSignInModel.getSignout() == 0) {
                signOut = "—";
            }

            IconTextView remarkView = (IconTextView) holder.getView(R.id.detail_item_remark);

            // The normal color is the default. An abnormal record switches both the color and the
            // icon.
            int color = ResourceHelper.getColor(R.color.attendance_detail_remark_text_color_ok);
            if (attendanceSignInModel.isAbnormal()) {
                color = ResourceHelper.getColor(R.color.attendance_detail_remark_text_color);
                remarkView.setText(ResourceHelper.getString(R.string.icon_wrog));
            } else {
                remarkView.setText(ResourceHelper.getString(R.string.icon_rightt));
            }

            // The chosen color applies to all four columns of the row, not only to the icon.
            holder.setTextColor(color, R.id.detail_item_remark, R.id.detail_item_date, R.id.detail_item_start_time, R.id.detail_item_end_time);

            if (isClassDetail) { // 班级考勤，显示姓名
                holder.setTextViewText(R.id.detail_item_date, attendanceSignInModel.getUname());
            } else {
                holder.setTextViewText(R.id.detail_item_date, date);
            }
            holder.setTextViewText(R.id.detail_item_start_time, signIn);
            holder.setTextViewText(R.id.detail_item_end_time, signOut);

            // The listener is attached when a row is bound, so it must be set before rows are
            // bound for those rows to respond to taps.
            if (mListener != null)
                holder.setOnClickListener(mListener, R.id.detail_item);
        }
    }
}
