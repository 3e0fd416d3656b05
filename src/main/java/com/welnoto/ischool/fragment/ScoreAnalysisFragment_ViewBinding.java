/*
 * Wires the views of an inflated score analysis layout into the fields of a ScoreAnalysisFragment,
 * and later releases them. The constructor looks up each view id under the given root and casts it
 * to the field's type through ButterKnife's Utils.findRequiredViewAsType, which fails at once,
 * quoting the field description, when a view is absent or of another class. unbind may run only
 * once per binding: it drops the fragment reference and then nulls every field the constructor
 * set.
 */
package com.welnoto.ischool.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andedu.teacher.R;
import com.github.mikephil.charting.charts.PieChart;

/**
 * Implements Unbinder, so the object created here is the one whose unbind call later releases the
 * views.
 */
public class ScoreAnalysisFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is what unbind checks to refuse a second call.
   */
  private ScoreAnalysisFragment target;

  /**
   * Must run on the main thread; source is the root view that every id below is searched under.
   */
  @UiThread
  public ScoreAnalysisFragment_ViewBinding(ScoreAnalysisFragment target, View source) {
    this.target = target;

    // This id comes from com.andedu.teacher.R while every other id comes from com.welnoto.ischool.R,
    // so the layout must resolve scroll_view under that package's resource ids.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    // Every lookup is required, so a layout missing any of these ids stops binding with an
    // exception naming the field in quotes, such as field 'mTvTagName'.
    target.mTvTagName = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tag_report_name, "field 'mTvTagName'", TextView.class);
    target.mTvTagDate = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tag_report_date, "field 'mTvTagDate'", TextView.class);
    target.mTvTagMax = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tag_report_max, "field 'mTvTagMax'", TextView.class);
    target.mTvTagType = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tag_report_type, "field 'mTvTagType'", TextView.class);
    target.mTvPointorTips = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.report_tips, "field 'mTvPointorTips'", TextView.class);
    // The grade bands are A, B, C, D and F, with no E; each label view has a matching count view
    // bound just below.
    target.mTvGroupA = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.group_a, "field 'mTvGroupA'", TextView.class);
    target.mTvGroupB = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.group_b, "field 'mTvGroupB'", TextView.class);
    target.mTvGroupC = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.group_c, "field 'mTvGroupC'", TextView.class);
    target.mTvGroupD = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.group_d, "field 'mTvGroupD'", TextView.class);
    target.mTvGroupF = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.group_f, "field 'mTvGroupF'", TextView.class);
    target.mTvGroupACount = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.group_a_count, "field 'mTvGroupACount'", TextView.class);
    target.mTvGroupBCount = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.group_b_count, "field 'mTvGroupBCount'", TextView.class);
    target.mTvGroupCCount = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.group_c_count, "field 'mTvGroupCCount'", TextView.class);
    target.mTvGroupDCount = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.group_d_count, "field 'mTvGroupDCount'", TextView.class);
    target.mTvGroupFCount = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.group_f_count, "field 'mTvGroupFCount'", TextView.class);
    target.mTvHighest = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.report_highest, "field 'mTvHighest'", TextView.class);
    target.mTvLowest = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.report_lowest, "field 'mTvLowest'", TextView.class);
    target.mTvAverage = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.report_average, "field 'mTvAverage'", TextView.class);
    target.mTvAverageUpper = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.report_average_upper, "field 'mTvAverageUpper'", TextView.class);
    target.mTvAverageLower = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.report_average_lower, "field 'mTvAverageLower'", TextView.class);
    // The comment list area and its empty placeholder are separate LinearLayouts, with the
    // RecyclerView bound on its own.
    target.mLlCommentLayout = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.comments_layout, "field 'mLlCommentLayout'", LinearLayout.class);
    target.mLlEmptyView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.empty_view, "field 'mLlEmptyView'", LinearLayout.class);
    target.mCommentRecycler = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.comment_recycler, "field 'mCommentRecycler'", RecyclerView.class);
    // The two analysis containers have different classes, LinearLayout and RelativeLayout, and
    // each must match the element type used in the layout.
    target.mLlTeacherAnalysisView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.teacher_view, "field 'mLlTeacherAnalysisView'", LinearLayout.class);
    target.mRlParentAnalysisView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.parent_view, "field 'mRlParentAnalysisView'", RelativeLayout.class);
    // PieChart is the MPAndroidChart view type, so the layout element must be that class or a
    // subclass of it.
    target.mPieChart = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.pie_chart, "field 'mPieChart'", PieChart.class);
    target.mIvPointor = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.pointor, "field 'mIvPointor'", ImageView.class);
    target.mTvScoreTitle = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.score_title, "field 'mTvScoreTitle'", TextView.class);
    target.mTvScore = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.score, "field 'mTvScore'", TextView.class);
    target.mLayoutSign = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_sign, "field 'mLayoutSign'", LinearLayout.class);
    target.mTvSign = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_sign, "field 'mTvSign'", TextView.class);
  }

  /**
   * CallSuper means a subclass overriding unbind must call this version, or the fragment keeps its
   * view references.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copies the field into a local before clearing it, so the nulling below still reaches the
    // fragment while this binding already reads as cleared.
    ScoreAnalysisFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here; a view field added above needs a matching
    // line here, or the fragment keeps a view after unbind.
    target.mScrollView = null;
    target.mTvTagName = null;
    target.mTvTagDate = null;
    target.mTvTagMax = null;
    target.mTvTagType = null;
    target.mTvPointorTips = null;
    target.mTvGroupA = null;
    target.mTvGroupB = null;
    target.mTvGroupC = null;
    target.mTvGroupD = null;
    target.mTvGroupF = null;
    target.mTvGroupACount = null;
    target.mTvGroupBCount = null;
    target.mTvGroupCCount = null;
    target.mTvGroupDCount = null;
    target.mTvGroupFCount = null;
    target.mTvHighest = null;
    target.mTvLowest = null;
    target.mTvAverage = null;
    target.mTvAverageUpper = null;
    target.mTvAverageLower = null;
    target.mLlCommentLayout = null;
    target.mLlEmptyView = null;
    target.mCommentRecycler = null;
    target.mLlTeacherAnalysisView = null;
    target.mRlParentAnalysisView = null;
    target.mPieChart = null;
    target.mIvPointor = null;
    target.mTvScoreTitle = null;
    target.mTvScore = null;
    target.mLayoutSign = null;
    target.mTvSign = null;
  }
}
