/*
 * Lists one score per student, each row with a tick that toggles that student in or out of a
 * selection. The selection is a map keyed by student uid and is read by callers through
 * getSelectMap. Every tap changes the map and calls notifyDataSetChanged, so each visible tick is
 * redrawn from the map and not from view state. Inflated rows are reused through a holder kept in
 * the view's tag. Grade names are derived from each score and the report's maximum score.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.IconTextView;

import java.util.HashMap;
import java.util.List;

/**
 * 人员选择适配器
 */
public class ScoreSelectUserAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Score> mScores;
    /**
     * Selected scores keyed by student uid; a uid present as a key means that student is selected.
     * The map starts empty.
     */
    private HashMap<Long, Score> selectMap = new HashMap<>();
    /**
     * Holds the holder bound most recently. The click handlers capture the row's score, not this
     * field.
     */
    private Viewholder viewholder;
    private ScoreReport scoreReport;

    public ScoreSelectUserAdapter(Context context, List<Score> datas, ScoreReport scoreReport) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mScores = datas;
        this.scoreReport = scoreReport;
    }

    /**
     * Returns the adapter's own map, so the caller sees later taps, and any change the caller
     * makes shows up on the next redraw.
     */
    public HashMap<Long, Score> getSelectMap() {
        return selectMap;
    }

    @Override
    public int getCount() {
        return mScores.size();
    }

    @Override
    public Object getItem(int position) {
        return mScores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are inflated and looked up only for a new row. A reused row gets its holder back
        // from the tag.
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = mLayoutInflater.inflate(R.layout.layout_user_select_item, null);
            viewholder.mReport_item_layout = ((RelativeLayout) convertView.findViewById(R.id.report_item_layout));
            viewholder.mItem_right = ((RelativeLayout) convertView.findViewById(R.id.item_right));
            viewholder.mReport_item_portrait = ((CircleImageView) convertView.findViewById(R.id.report_item_portrait));
            viewholder.mReport_item_right_view = ((TextView) convertView.findViewById(R.id.report_item_right_view));
            viewholder.mReport_item_name = ((TextView) convertView.findViewById(R.id.report_item_name));
            viewholder.mReport_item_grade = ((TextView) convertView.findViewById(R.id.report_item_grade));
            viewholder.mReport_item_score = ((TextView) convertView.findViewById(R.id.report_item_score));
            viewholder.mReport_item_text = ((ImageView) convertView.findViewById(R.id.report_item_text));
            viewholder.mEdit_item_text = ((IconTextView) convertView.findViewById(R.id.edit_item_text));
            viewholder.mItem_right_txt = ((IconTextView) convertView.findViewById(R.id.item_right_txt));
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        final Score score = mScores.get(position);
        // A row without a student is shown as not selected.
        if (score.student != null && selectMap.get(((UserBase) score.student).uid) != null) {
            viewholder.mReport_item_text.setImageResource(R.drawable.icon_selected);
        } else {
            viewholder.mReport_item_text.setImageResource(R.drawable.icon_selected_no);
        }
        // The edit icon is always hidden in this list.
        viewholder.mEdit_item_text.setVisibility(View.GONE);
        // The name, avatar, grade and score are filled in only when the score has a student.
        if (score.student != null) {
            viewholder.mReport_item_name.setText(score.student.userName);
            Glide.with(mContext).load(AttachHelper.getMmlogoUrl(score.student.icon)).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(viewholder.mReport_item_portrait);
            // A score of -1 shows a dash for both grade and score. Any other score shows the grade
            // name from getScoreName, given the report's max score and this score, and the raw
            // number.
            if (score.score == -1) {
                viewholder.mReport_item_grade.setText("-");
                viewholder.mReport_item_score.setText("-");
            } else {
                viewholder.mReport_item_grade.setText(ScoreBasicReport.getScoreName(scoreReport.reportInfo.maxScore, score.score));
                viewholder.mReport_item_score.setText(score.score + "");
            }
        }

        // The listener is replaced on every bind, so it always toggles the score at the current
        // position.
        viewholder.mReport_item_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (score.student == null) {
                    return;
                }
                // The tap toggles selection. A uid already in the map is removed; a missing uid is
                // added with its score. The redraw then flips the tick.
                if (selectMap.get(((UserBase) score.student).uid) != null) {
                    selectMap.remove(Long.valueOf(((UserBase) score.student).uid));
                    notifyDataSetChanged();
                } else {
                    selectMap.put(((UserBase) score.student).uid, score);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the views looked up once per inflated row. getView reads the tick, edit icon, name,
     * avatar, grade and score.
     */
    public static class Viewholder {
        public TextView mReport_item_name;
        public TextView mReport_item_grade;
        public TextView mReport_item_score;
        public ImageView mReport_item_text;
        public CircleImageView mReport_item_portrait;
        public RelativeLayout mReport_item_layout;
        public TextView mReport_item_right_view;
        public IconTextView mEdit_item_text;
        public RelativeLayout mItem_right;
        public IconTextView mItem_right_txt;

    }
}
