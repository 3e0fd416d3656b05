/*
 * Shows the scores passed in the intent as a selectable list and forwards the chosen ones to
 * ScoreSendActivity. init reads the score list and report from the intent, builds the adapter, and
 * wires the right title button. That button copies the adapter's current selection into a list and
 * opens ScoreSendActivity with that list and the report id. A receiver registered in init listens
 * for ScoreSendActivity's send-succeeded broadcast and closes this screen; onDestroy unregisters
 * it.
 */
package com.welnoto.ischool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.andedu.teacher.R;
import com.welnoto.ischool.adapter.ScoreSelectUserAdapter;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreSelectUserActivity extends ActivityBase {
    @BindView(R.id.titleBar)
    TitleView titleBar;
    @BindView(com.welnoto.ischool.R.id.user_select_list)
    ListView userSelectList;
    private ScoreSelectUserAdapter scoreSelectUserAdapter;
    private List<Score> mScores;
    private ScoreReport scoreReport;
    /**
     * Only the report's id is sent onward, so it is copied out of scoreReport once in init.
     */
    private long reportid = 0;
    /**
     * Kept as a field so onDestroy can unregister the same instance that registerReceiver created.
     */
    private SendGradeReceiver sendGradeReceiver;

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_select_user;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(com.welnoto.ischool.R.string.mass_send_comments);
        titleBar.setLeftButtonText(getResourceString(com.welnoto.ischool.R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightButtonText(getResourceString(com.welnoto.ischool.R.string.send));
        // The extra is cast unchecked; when it is absent, mScores is null, no adapter is set and
        // the right button gets no click handler.
        mScores = (List<Score>) getIntent().getSerializableExtra(ScoreSendActivity.SEND_DATA);
        scoreReport = (ScoreReport) getIntent().getSerializableExtra(ScoreSendActivity.SEND_DATA_REPORT);
        // The report extra must be present, because its id is read here without a null check.
        reportid = scoreReport.id;
        registerReceiver();

        if (mScores != null) {
            scoreSelectUserAdapter = new ScoreSelectUserAdapter(ScoreSelectUserActivity.this, mScores,scoreReport);
            userSelectList.setAdapter(scoreSelectUserAdapter);
            // Created once and captured by the click handler, so each click clears it before
            // refilling; without the clear, repeated taps would send duplicate entries.
            List<Score> selectList = new ArrayList<>();
            titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectList.clear();
                    // Rebuilt from the adapter's selection map on every tap, so it reflects
                    // whatever is checked at the moment the button is pressed.
                    for (Map.Entry<Long, Score> entry : scoreSelectUserAdapter.getSelectMap().entrySet()) {
                        selectList.add(entry.getValue());
                    }

                    HashMap<String, Object> map = new HashMap<>();
                    // An ArrayList is Serializable, so this cast succeeds and the list can travel
                    // as an intent extra under the key ScoreSendActivity reads with
                    // getSerializableExtra.
                    map.put(ScoreSendActivity.SEND_DATA, (Serializable) selectList);
                    // ScoreSendActivity reads this with getLongExtra, defaulting to 0 when it is
                    // missing.
                    map.put(ScoreSendActivity.SEND_DATA_REPORTID, reportid);
                    IntentUtil.newIntent(ScoreSelectUserActivity.this, ScoreSendActivity.class, map);
                }
            });
        }


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if init never reached registerReceiver.
        if(null != sendGradeReceiver){
            BroadcastUtil.unregisterReceiver(sendGradeReceiver);
        }
    }

    private void registerReceiver() {
        sendGradeReceiver = new SendGradeReceiver();
        // Registered through BroadcastUtil because ScoreSendActivity sends the success action
        // through BroadcastUtil.sendBroadcast.
        BroadcastUtil.registerReceiver(
                sendGradeReceiver,
                new IntentFilter(ScoreSendActivity.ACTION_GRADES_SEND_SUCCEED));
    }
    class SendGradeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ScoreSendActivity.ACTION_GRADES_SEND_SUCCEED.equals(action)) {
                // Closes this screen once the send succeeds, so the user does not land back on the
                // selection list.
                finish();
            }
        }
    }
}
