/*
 * Shows a school's profile page. On start it fills the banner, badge and six navigation icons with
 * bundled placeholder images, wires click handlers, then requests the school list from AppService.
 * When a non-empty list arrives it is stored in mSchools, its names are copied into mSchoolNames,
 * and updateUI renders the school at mChooseIndex, revealing only the navigation slots that have
 * an entry. Tapping the name or its arrow opens a list dialog over mSchoolNames, and choosing a
 * row changes mChooseIndex and re-renders. Each icon click looks up the navigation at its fixed
 * position in the selected school and opens its uri through SchemeParserManager, passing the
 * navigation name as the title.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.School;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学校信息页面
 *
 */
public class SchoolActivity extends ActivityBase {

    @BindView(R.id.mTitleBar)
    TitleView mTitleView = null;

    @BindView(R.id.school_name_text)
    TextView mSchoolNameText;
    @BindView(R.id.school_icon)
    CircleImageView mSchoolIcon;

    @BindView(R.id.school_motto)
    TextView mSchoolMotto = null;
    @BindView(R.id.school_banner)
    ImageView mSchoolBanner = null;

    /**
     * Containers for the six navigation slots. updateUI hides all six, then shows slot n only when
     * the selected school has a non-null navigation at position n.
     */
    @BindView(R.id.item1)
    RelativeLayout mItem1RL = null;
    @BindView(R.id.item2)
    RelativeLayout mItem2RL = null;
    @BindView(R.id.item3)
    RelativeLayout mItem3RL = null;
    @BindView(R.id.item4)
    RelativeLayout mItem4RL = null;
    @BindView(R.id.item5)
    RelativeLayout mItem5RL = null;
    @BindView(R.id.item6)
    RelativeLayout mItem6RL = null;

    /**
     * Labels for the six slots, each set from the name of the navigation at the same position.
     */
    @BindView(R.id.news_text)
    TextView mSchoolNewsText = null;
    @BindView(R.id.dynamic_text)
    TextView mSchoolDynamicText = null;
    @BindView(R.id.course_text)
    TextView mSchoolCourseText = null;
    @BindView(R.id.culture_text)
    TextView mSchoolCultureText = null;
    @BindView(R.id.class_text)
    TextView mSchoolClassText = null;
    @BindView(R.id.introduction_text)
    TextView mSchoolIntroductionText = null;

    /**
     * Icon views for the six slots, in order: news, dynamic, course, culture, class, introduction.
     * Each is both the image target and the click target for navigation positions 0 through 5.
     */
    @BindView(R.id.imgbtn_news)
    ImageView mSchoolNews = null;
    @BindView(R.id.imgbtn_dynamic)
    ImageView mSchoolDynamic = null;
    @BindView(R.id.imgbtn_course)
    ImageView mSchoolCourse = null;
    @BindView(R.id.imgbtn_culture)
    ImageView mSchoolCulture = null;
    @BindView(R.id.imgbtn_class)
    ImageView mSchoolClass = null;
    @BindView(R.id.imgbtn_introduction)
    ImageView mSchoolIntroduction = null;

    /**
     * School list from the last successful non-empty response. It is null until then, and a failed
     * or empty response leaves it unchanged.
     */
    private List<School> mSchools = null;
    /**
     * Index into mSchools of the school being shown. It is reset to 0 for each new list and set
     * from the dialog row position, and every read checks it against mSchools.size() first.
     */
    private int mChooseIndex = 0;
    /**
     * Display names kept in the same order as mSchools, so a dialog row position is also an index
     * into mSchools.
     */
    private List<String> mSchoolNames = new ArrayList<>();

    /**
     * Placeholders and click handlers are set first; the request's callback later overwrites the
     * placeholders with server data.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        getSchoolInfo();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_school_info;
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;//开启沉浸状态栏
    }

    /**
     * Loads local drawables so the page has images before any server reply arrives. updateUI later
     * replaces them and uses the same drawables as error fallbacks.
     */
    private void initView(){

        Glide.with(this).load(R.drawable.bgfail).into(mSchoolBanner);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolIcon);

        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolNews);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolDynamic);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolCourse);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolCulture);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolClass);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolIntroduction);

        setTitle();
        setListener();
    }

    /**
     * The left button finishes the activity, and the title text gets the transparent colour so no
     * title text is visible.
     */
    private void setTitle(){
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitleColor(getResourceColor(R.color.transparent));
        mTitleView.showBottomLine(false);
    }

    /**
     * Registers one listener per icon. Listener k (news 0, dynamic 1, course 2, culture 3, class
     * 4, introduction 5) acts only when mSchools is loaded, mChooseIndex is in range and the
     * selected school's navigations has a non-null entry at k; otherwise the click does nothing.
     * For example, with three navigations, tapping the culture icon (k = 3) fails the size > 3
     * check and is ignored.
     */
    private void setListener(){
        mSchoolNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks short-circuit left to right, so each get is reached only after the
                // null and size checks before it have passed.
                if(mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null &&
                        mSchools.get(mChooseIndex).navigations.size() > 0 && mSchools.get(mChooseIndex).navigations.get(0) != null){

                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(0);
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("title",navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri,params);
                }
            }
        });
        // Same guard and action as the news icon, for navigation position 1.
        mSchoolDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null &&
                        mSchools.get(mChooseIndex).navigations.size() > 1 && mSchools.get(mChooseIndex).navigations.get(1) != null){

                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(1);
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("title",navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri,params);
                }
            }
        });
        mSchoolCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null &&
                        mSchools.get(mChooseIndex).navigations.size() > 2 && mSchools.get(mChooseIndex).navigations.get(2) != null){

                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(2);
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("title",navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri,params);
                }
            }
        });
        mSchoolCulture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null &&
                        mSchools.get(mChooseIndex).navigations.size() > 3 && mSchools.get(mChooseIndex).navigations.get(3) != null){

                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(3);
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("title",navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri,params);
                }
            }
        });
        mSchoolClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null &&
                        mSchools.get(mChooseIndex).navigations.size() > 4 && mSchools.get(mChooseIndex).navigations.get(4) != null){

                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(4);
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("title",navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri,params);
                }
            }
        });
        mSchoolIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null &&
                        mSchools.get(mChooseIndex).navigations.size() > 5 && mSchools.get(mChooseIndex).navigations.get(5) != null){

                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(5);
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("title",navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri,params);
                }
            }
        });
    }

    /**
     * Shows a loading indicator, then asks AppService for all schools. The callback hides the
     * indicator whatever the outcome.
     */
    private void getSchoolInfo(){

        showLoading(this);
        AppService.getInstance().getSchoolListAsync(new AsyncCallbackWrapper<ApiDataResult<List<School>>>() {
            @Override
            public void onComplete(ApiDataResult<List<School>> result) {

                stopLoading();

                // A non-zero resultCode counts as failure: its resultMsg is shown as a short toast
                // and the page is left as it was.
                if (result.resultCode != 0) {
                    Toast.makeText(SchoolActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                } else {
                    // A null or empty data list is ignored, so previously loaded schools and the
                    // current selection stay on screen.
                    if(result.data != null && result.data.size() > 0){
                        mSchools = result.data;

                        // Selection goes back to the first school because the old index may not
                        // fit the new list.
                        mChooseIndex = 0;
                        // Names are rebuilt from scratch so mSchoolNames stays parallel to
                        // mSchools.
                        mSchoolNames.clear();
                        for (int i = 0; i < mSchools.size(); i++) {
                            mSchoolNames.add(mSchools.get(i).name);
                        }

                        updateUI();
                    }
                }

                // The wrapper's own onComplete runs only after the page has been updated.
                super.onComplete(result);
            }
        });
    }

    /**
     * Renders the school at mChooseIndex. All six slots are hidden first, so switching from a
     * school with more navigations to one with fewer leaves no stale slot visible; then each
     * non-null navigation at positions 0 to 5 reveals its slot. Entries past position 5 match no
     * case and are not shown.
     */
    private void updateUI(){

        mItem1RL.setVisibility(View.INVISIBLE);
        mItem2RL.setVisibility(View.INVISIBLE);
        mItem3RL.setVisibility(View.INVISIBLE);
        mItem4RL.setVisibility(View.INVISIBLE);
        mItem5RL.setVisibility(View.INVISIBLE);
        mItem6RL.setVisibility(View.INVISIBLE);

        // If mSchools is null or the index is out of range, nothing is drawn and all slots stay
        // hidden.
        if(mSchools != null && mSchools.size() > mChooseIndex){

            String schoolName = mSchools.get(mChooseIndex).name;
            // Names longer than six characters are cut to their first six plus "...". For example,
            // a nine-character name shows as six characters followed by the ellipsis.
            if(schoolName.length() > 6){
                schoolName = schoolName.substring(0,6) + "...";
            }
            mSchoolNameText.setText(schoolName);
            // AttachHelper turns the avatar into a URL, and a failed load falls back to the same
            // badge drawable used as the placeholder.
            Glide.with(this).load(AttachHelper.getMmlogoUrl(mSchools.get(mChooseIndex).avatar)).error(R.drawable.xiaohui166).into(mSchoolIcon);

            mSchoolMotto.setText(mSchools.get(mChooseIndex).sign);
            // The banner value is loaded as given, with the placeholder drawable as the error
            // fallback.
            Glide.with(this).load(mSchools.get(mChooseIndex).banner).error(R.drawable.bgfail).into(mSchoolBanner);

            if(mSchools.get(mChooseIndex).navigations != null){

                School.Navigation navigation = null;
                for(int i = 0; i <  mSchools.get(mChooseIndex).navigations.size(); i++){
                    navigation = mSchools.get(mChooseIndex).navigations.get(i);

                    // A null entry is skipped, so its slot stays hidden while later positions
                    // still render.
                    if(navigation == null){
                        continue;
                    }

                    // The position, not any field of the navigation, picks the slot. Slot order
                    // must match the indices the listeners in setListener read.
                    switch (i){
                        case 0:
                            //新闻
                            mItem1RL.setVisibility(View.VISIBLE);
                            mSchoolNewsText.setText(navigation.name);
                            Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).error(R.drawable.xiaohui166).into(mSchoolNews);
                            break;

                        case 1:
                            //动态
                            mItem2RL.setVisibility(View.VISIBLE);
                            mSchoolDynamicText.setText(navigation.name);
                            Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).error(R.drawable.xiaohui166).into(mSchoolDynamic);
                            break;

                        case 2:
                            //课程
                            mItem3RL.setVisibility(View.VISIBLE);
                            mSchoolCourseText.setText(navigation.name);
                            Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).error(R.drawable.xiaohui166).into(mSchoolCourse);
                            break;

                        case 3:
                            //文化
                            mItem4RL.setVisibility(View.VISIBLE);
                            mSchoolCultureText.setText(navigation.name);
                            Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).error(R.drawable.xiaohui166).into(mSchoolCulture);
                            break;

                        case 4:
                            //班级
                            mItem5RL.setVisibility(View.VISIBLE);
                            mSchoolClassText.setText(navigation.name);
                            Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).error(R.drawable.xiaohui166).into(mSchoolClass);
                            break;

                        case 5:
                            //介绍
                            mItem6RL.setVisibility(View.VISIBLE);
                            mSchoolIntroductionText.setText(navigation.name);
                            Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).error(R.drawable.xiaohui166).into(mSchoolIntroduction);
                            break;

                    }
                }
            }
        }
    }

    /**
     * 显示切换当前学校的对话框
     */
    @OnClick({R.id.school_name_text, R.id.school_name_arrow})
    public void changeSchool(){
        // Lists mSchoolNames. Before any list has loaded it is empty, so the dialog has no rows.
        new MaterialDialog.Builder(this)
                .items(mSchoolNames)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The row position indexes mSchools directly because mSchoolNames was
                        // built in the same order.
                        mChooseIndex = position;
                        updateUI();
                    }
                })
                .show();
    }
}
