package com.welnoto.ischool.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andedu.teacher.R;
import com.welnoto.ischool.view.ListViewForScrollView;
import com.welnoto.ischool.view.TitleView;

/**
 * Connects the layout's views to SchoolFragment's fields and routes the four clickable views to
 * its onClick. unbind undoes both.
 */
public class SchoolFragment_ViewBinding implements Unbinder {
    private SchoolFragment target;

    /**
     * The clickable views are kept here so their listeners can still be removed in unbind after
     * the target's fields are set to null.
     */
    private View btnActivityView;
    private View btnQAView;
    private View tvSchoolActivityWholeView;
    private View tvSchoolQAWholeView;

    @UiThread
    public SchoolFragment_ViewBinding(final SchoolFragment target, View source) {
        this.target = target;

        target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
        View view;
        view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_activity, "field 'btnActivity' and method 'onClick'");
        target.btnActivity = Utils.castView(view, com.welnoto.ischool.R.id.btn_activity, "field 'btnActivity'", LinearLayout.class);
        btnActivityView = view;
        // DebouncingOnClickListener drops repeated taps that arrive before the previous click is
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_QA, "field 'btnQA' and method 'onClick'");
        target.btnQA = Utils.castView(view, com.welnoto.ischool.R.id.btn_QA, "field 'btnQA'", LinearLayout.class);
        btnQAView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.scrollView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.scrollView, "field 'scrollView'", ScrollView.class);
        view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.tv_school_activity_whole, "field 'tvSchoolActivityWhole' and method 'onClick'");
        target.tvSchoolActivityWhole = Utils.castView(view, com.welnoto.ischool.R.id.tv_school_activity_whole, "field 'tvSchoolActivityWhole'", TextView.class);
        tvSchoolActivityWholeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.tv_school_QA_whole, "field 'tvSchoolQAWhole' and method 'onClick'");
        target.tvSchoolQAWhole = Utils.castView(view, com.welnoto.ischool.R.id.tv_school_QA_whole, "field 'tvSchoolQAWhole'", TextView.class);
        tvSchoolQAWholeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.recyclerAct = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.recycler_act, "field 'recyclerAct'", RecyclerView.class);
        target.recyclerQa = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.recycler_qa, "field 'recyclerQa'", ListViewForScrollView.class);
        target.layoutSchoolActivityNo = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_school_activity_no, "field 'layoutSchoolActivityNo'", LinearLayout.class);
        target.layoutSchoolQaNo = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_school_qa_no2, "field 'layoutSchoolQaNo'", LinearLayout.class);
        target.layoutSchoolAct = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_school_act, "field 'layoutSchoolAct'", LinearLayout.class);
        target.layoutSchoolQa = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_school_qa, "field 'layoutSchoolQa'", LinearLayout.class);
    }

    /**
     * A second call throws IllegalStateException. target is cleared first, so a later call fails
     * fast.
     */
    @CallSuper
    @Override
    public void unbind() {
        SchoolFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, SchoolFragment's view fields are null, which is why its title-bar updates
        // check for null.
        target.titleBar = null;
        target.btnActivity = null;
        target.btnQA = null;
        target.scrollView = null;
        target.tvSchoolActivityWhole = null;
        target.tvSchoolQAWhole = null;
        target.recyclerAct = null;
        target.recyclerQa = null;
        target.layoutSchoolActivityNo = null;
        target.layoutSchoolQaNo = null;
        target.layoutSchoolAct = null;
        target.layoutSchoolQa = null;

        // Removing the listeners stops these views from holding a reference to the fragment.
        btnActivityView.setOnClickListener(null);
        btnActivityView = null;
        btnQAView.setOnClickListener(null);
        btnQAView = null;
        tvSchoolActivityWholeView.setOnClickListener(null);
        tvSchoolActivityWholeView = null;
        tvSchoolQAWholeView.setOnClickListener(null);
        tvSchoolQAWholeView = null;
    }
}
