/*
 * Shows one score sheet in two tabs that share one container. Its id comes from the Intent, and
 * the sheet is fetched once per init. The analysis and detail fragments are created, or found
 * again after recreation, added to the same container, and switched by hiding one and showing the
 * other as the tab changes. When the server answers, both fragments get the same sheet, but only
 * if the activity can still update its UI and the data passes ScoreReport.isDataIntegrity.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.fragment.ScoreAnalysisFragment;
import com.welnoto.ischool.fragment.ScoreDetailFragment;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * 成绩详情: one sheet (Intent extra "extra_id", its id, as ReportAdapter sends it), fetched from the
 * server and shown in two tabs: the analysis (ScoreAnalysisFragment, for a teacher or a parent by
 * the app's flavour) and each student's score (ScoreDetailFragment).
 */
public class ScoreDetailsActivity extends ActivityBase {
    private static final String EXTRA_ID = "extra_id";
    private static final String TAG_ANALYSIS = "score_analysis";
    private static final String TAG_DETAIL = "score_detail";

    private ScoreAnalysisFragment mAnalysis;
    private ScoreDetailFragment mDetail;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_score_details;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.score_details_title);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);

        // A missing extra gives id 0, which is still passed to the analysis fragment and to the
        // request.
        long id = getIntent().getLongExtra(EXTRA_ID, 0);
        // After recreation the fragment manager has already put back the fragments it saved, so
        // they are looked up by tag rather than added again on top of the old ones.
        if (savedInstanceState != null) {
            mAnalysis = (ScoreAnalysisFragment) getSupportFragmentManager().findFragmentByTag(TAG_ANALYSIS);
            mDetail = (ScoreDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_DETAIL);
        }
        // On a fresh start both lookups are skipped and both fields are null, so both fragments
        // are created here.
        if (mAnalysis == null || mDetail == null) {
            mAnalysis = ScoreAnalysisFragment.newInstance(id, ProjectVersion.isTeacher());
            mDetail = new ScoreDetailFragment();
            // Both fragments go into the same container, with the detail hidden so the analysis
            // shows first. commitNow runs the transaction at once, so both fragments are attached
            // before the tabs and the request use them.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.score_details_content, mAnalysis, TAG_ANALYSIS)
                    .add(R.id.score_details_content, mDetail, TAG_DETAIL)
                    .hide(mDetail)
                    .commitNow();
        } else {
            // Restored fragments keep their old visibility, but the tabs below are rebuilt with
            // the first tab selected, so the analysis is shown again to match it.
            getSupportFragmentManager().beginTransaction()
                    .show(mAnalysis)
                    .hide(mDetail)
                    .commitNow();
        }

        TabLayout tabs = findViewById(R.id.score_details_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.score_details_analysis));
        tabs.addTab(tabs.newTab().setText(R.string.score_details_detail));
        // Adding the first tab to an empty TabLayout selects it, and the listener is attached only
        // after both tabs exist, so that first selection sends no callback. That is why the
        // visibility is already set above.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Tab 0 is the analysis and tab 1 the detail, in the order they were added.
                if (tab.getPosition() == 0) {
                    transaction.show(mAnalysis).hide(mDetail);
                } else {
                    transaction.show(mDetail).hide(mAnalysis);
                }
                // Unlike the setup above, a tab switch uses an ordinary asynchronous commit.
                transaction.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The request runs on every init, so restored fragments also get fresh data.
        AppService.getInstance().getScoreReportDetailAsync(id, new AsyncCallbackWrapper<ApiDataResult<ScoreReport>>() {
            @Override
            public void onComplete(ApiDataResult<ScoreReport> result) {
                // The answer can come after the activity has gone; then nothing is touched.
                if (!canUpdateUI()) {
                    return;
                }
                // A nonzero result code shows the server's message, and both fragments keep what
                // they had.
                if (result.resultCode != 0) {
                    ToastyUtil.showWarning(result.resultMsg);
                } else if (ScoreReport.isDataIntegrity(result.data)) {
                    mAnalysis.update(result.data);
                    mDetail.update(result.data);
                }
            }
        });
    }
}
