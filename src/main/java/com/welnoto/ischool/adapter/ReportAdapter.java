/*
 * Binds one score report per row: the publisher's avatar and name, the report name, its date, and
 * labels for the test type and course. Tapping a row opens a web page when the parent edition is
 * running and the report has an archive URL. Otherwise the tap opens the score details screen,
 * identified by the report id.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ScoreDetailsActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.TimeUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 成绩适配器
 */
public class ReportAdapter extends BaseRecyclerAdapter<ScoreReport> {

    private Context context = null;
    private List<ScoreReport> list = null;

    public ReportAdapter(Context context, List<ScoreReport> list) {
        super(context, list, R.layout.layout_item_report);
        this.context = context;
        this.list = list;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final ScoreReport item, final int position, boolean isScrolling) {
        // The avatar is loaded only when an icon is present. Otherwise the image view is left
        // unchanged.
        if (item.ownerUser.icon != null) {
            holder.setCircleAvatarByUrl(R.id.iv_report_avatar, item.ownerUser.icon);
        }
        holder.setText(R.id.tv_report_title, item.reportInfo.name);
        holder.setText(R.id.tv_report_release, item.ownerUser.userName);
        holder.setText(R.id.tv_report_date, TimeUtils.millis2StringIschool(item.reportInfo.date, "yyyy-MM-dd"));
        // Numeric test type and course codes are turned into labels by ScoreBasicReport's static
        // helpers.
        holder.setText(R.id.tv_report_flag, ScoreBasicReport.testTypeToString(item.reportInfo.testType));
        holder.setText(R.id.tv_report_subject, ScoreBasicReport.courseTypeToString(item.reportInfo.courseType));

        holder.setViewOnClickListener(R.id.rootlayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold. A non-parent edition, or a null or empty URL, falls
                // through to the details screen.
                if (ProjectVersion.isParent() && !TextUtils.isEmpty(item.schoolArchieveUrl)) {
                    HashMap<String, Object> maps = new HashMap<>();
                    maps.put("url", item.schoolArchieveUrl);
                    IntentUtil.newIntent(context, WebViewActivity.class, maps);
                } else {
                    HashMap<String, Object> maps = new HashMap<>();
                    maps.put("report", item);
                    // The details screen receives only the report id, under extra_id.
                    Intent intent = new Intent(context, ScoreDetailsActivity.class);
                    intent.putExtra("extra_id", item.id);
                    context.startActivity(intent);
                }
            }
        });
    }
}
