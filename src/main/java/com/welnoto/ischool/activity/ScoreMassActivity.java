package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 群发成绩: sends a sheet's scores to the parents of all the students who have one, of the students
 * of one level, or of students picked one by one (ScoreSelectUserActivity); ScoreSendActivity then
 * takes the comment and the channel. ScoreAddActivity hands the sheet over under " ScoreReportData".
 */
public class ScoreMassActivity extends ActivityBase {
    /** The key ScoreAddActivity puts the sheet under, its leading space included. */
    private static final String EXTRA_REPORT = " ScoreReportData";

    private ScoreReport mReport;
    /** The scores entered, all together and by level (in the sheet's order of levels). */
    private final List<Score> mScored = new ArrayList<>();
    private final LinkedHashMap<String, List<Score>> mLevels = new LinkedHashMap<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_score_mass;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.score_mass_title);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);

        // The sheet must be under EXTRA_REPORT; the loops below read it straight away.
        mReport = (ScoreReport) getIntent().getSerializableExtra(EXTRA_REPORT);
        // One row per level name, in the sheet's order. Two levels with the same name share one
        // list.
        for (ScoreBasicReport.ScoreLevel level : mReport.reportInfo.levels) {
            mLevels.put(level.name, new ArrayList<Score>());
        }
        for (Score score : mReport.scores) {
            // -1: no score entered for the student
            if (score.score >= 0) {
                mScored.add(score);
                // A score whose level name is not among the sheet's levels counts in "all" but in
                // no level row.
                List<Score> level = mLevels.get(ScoreBasicReport.getScoreName(score.score, mReport.reportInfo.levels));
                if (level != null) {
                    level.add(score);
                }
            }
        }

        // The rows run: all, then one per level in mLevels' order, then select. The click handler
        // maps positions by this order; with levels A and B, 0 is all, 1 is A, 2 is B and 3 is
        // select.
        final List<String> rows = new ArrayList<>();
        rows.add(getString(R.string.score_mass_all, mScored.size()));
        for (Map.Entry<String, List<Score>> level : mLevels.entrySet()) {
            rows.add(getString(R.string.score_mass_level, level.getKey(), level.getValue().size()));
        }
        rows.add(getResourceString(R.string.score_mass_select));
        ListView list = findViewById(R.id.score_mass_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    send(mScored, ScoreSendActivity.SEND_DATA_LEVEL_ALL);
                } else if (position == rows.size() - 1) {
                    HashMap<String, Object> extras = new HashMap<>();
                    // The picker gets every score, unscored ones (-1) included, and the whole
                    // sheet.
                    extras.put(ScoreSendActivity.SEND_DATA, new ArrayList<>(mReport.scores));
                    extras.put(ScoreSendActivity.SEND_DATA_REPORT, mReport);
                    IntentUtil.newIntent(ScoreMassActivity.this, ScoreSelectUserActivity.class, extras);
                } else {
                    // LinkedHashMap keeps insertion order, so position - 1 finds the level of that
                    // row.
                    String level = new ArrayList<>(mLevels.keySet()).get(position - 1);
                    send(mLevels.get(level), level);
                }
            }
        });
    }

    /** To ScoreSendActivity: the students and the words naming them ("A" for level A's). */
    private void send(List<Score> scores, String level) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put(ScoreSendActivity.SEND_DATA, new ArrayList<>(scores));
        extras.put(ScoreSendActivity.SEND_DATA_LEVEL, level);
        extras.put(ScoreSendActivity.SEND_DATA_REPORTID, mReport.id);
        IntentUtil.newIntent(this, ScoreSendActivity.class, extras);
    }
}
