/*
 * Connects SchoolActivity to its layout. The constructors look up every view the activity expects
 * by id, cast it to the field's type and assign it, and Utils throws when a required view is
 * missing or of the wrong type. The school name text and the arrow view both get debouncing click
 * listeners that call changeSchool, and those two views are kept in fields so unbind can detach
 * them. unbind works once: it clears the activity's view fields and the two listeners and drops
 * the reference to the activity.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.TitleView;

public class SchoolActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. It becomes null after unbind, which is how a second unbind is detected.
   */
  private SchoolActivity target;

  /**
   * Holds the school name view so its click listener can be removed in unbind.
   */
  private View view2131297739;

  /**
   * Holds the arrow view so its click listener can be removed in unbind.
   */
  private View view2131297738;

  @UiThread
  public SchoolActivity_ViewBinding(SchoolActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SchoolActivity_ViewBinding(final SchoolActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleView'", TitleView.class);
    // Looked up as a plain View first because it serves both a field and a click handler; castView
    // then checks that it is a TextView before assigning the field.
    view = Utils.findRequiredView(source, R.id.school_name_text, "field 'mSchoolNameText' and method 'changeSchool'");
    target.mSchoolNameText = Utils.castView(view, R.id.school_name_text, "field 'mSchoolNameText'", TextView.class);
    view2131297739 = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so one burst
    // of taps calls changeSchool only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeSchool();
      }
    });
    target.mSchoolIcon = Utils.findRequiredViewAsType(source, R.id.school_icon, "field 'mSchoolIcon'", CircleImageView.class);
    target.mSchoolMotto = Utils.findRequiredViewAsType(source, R.id.school_motto, "field 'mSchoolMotto'", TextView.class);
    target.mSchoolBanner = Utils.findRequiredViewAsType(source, R.id.school_banner, "field 'mSchoolBanner'", ImageView.class);
    target.mItem1RL = Utils.findRequiredViewAsType(source, R.id.item1, "field 'mItem1RL'", RelativeLayout.class);
    target.mItem2RL = Utils.findRequiredViewAsType(source, R.id.item2, "field 'mItem2RL'", RelativeLayout.class);
    target.mItem3RL = Utils.findRequiredViewAsType(source, R.id.item3, "field 'mItem3RL'", RelativeLayout.class);
    target.mItem4RL = Utils.findRequiredViewAsType(source, R.id.item4, "field 'mItem4RL'", RelativeLayout.class);
    target.mItem5RL = Utils.findRequiredViewAsType(source, R.id.item5, "field 'mItem5RL'", RelativeLayout.class);
    target.mItem6RL = Utils.findRequiredViewAsType(source, R.id.item6, "field 'mItem6RL'", RelativeLayout.class);
    target.mSchoolNewsText = Utils.findRequiredViewAsType(source, R.id.news_text, "field 'mSchoolNewsText'", TextView.class);
    target.mSchoolDynamicText = Utils.findRequiredViewAsType(source, R.id.dynamic_text, "field 'mSchoolDynamicText'", TextView.class);
    target.mSchoolCourseText = Utils.findRequiredViewAsType(source, R.id.course_text, "field 'mSchoolCourseText'", TextView.class);
    target.mSchoolCultureText = Utils.findRequiredViewAsType(source, R.id.culture_text, "field 'mSchoolCultureText'", TextView.class);
    target.mSchoolClassText = Utils.findRequiredViewAsType(source, R.id.class_text, "field 'mSchoolClassText'", TextView.class);
    target.mSchoolIntroductionText = Utils.findRequiredViewAsType(source, R.id.introduction_text, "field 'mSchoolIntroductionText'", TextView.class);
    target.mSchoolNews = Utils.findRequiredViewAsType(source, R.id.imgbtn_news, "field 'mSchoolNews'", ImageView.class);
    target.mSchoolDynamic = Utils.findRequiredViewAsType(source, R.id.imgbtn_dynamic, "field 'mSchoolDynamic'", ImageView.class);
    target.mSchoolCourse = Utils.findRequiredViewAsType(source, R.id.imgbtn_course, "field 'mSchoolCourse'", ImageView.class);
    target.mSchoolCulture = Utils.findRequiredViewAsType(source, R.id.imgbtn_culture, "field 'mSchoolCulture'", ImageView.class);
    target.mSchoolClass = Utils.findRequiredViewAsType(source, R.id.imgbtn_class, "field 'mSchoolClass'", ImageView.class);
    target.mSchoolIntroduction = Utils.findRequiredViewAsType(source, R.id.imgbtn_introduction, "field 'mSchoolIntroduction'", ImageView.class);
    // The arrow is not stored on the activity; it is looked up only to receive the same
    // changeSchool handler.
    view = Utils.findRequiredView(source, R.id.school_name_arrow, "method 'changeSchool'");
    view2131297738 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeSchool();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SchoolActivity target = this.target;
    // A second call throws instead of passing silently, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the guard above trips on any later call.
    this.target = null;

    target.mTitleView = null;
    target.mSchoolNameText = null;
    target.mSchoolIcon = null;
    target.mSchoolMotto = null;
    target.mSchoolBanner = null;
    target.mItem1RL = null;
    target.mItem2RL = null;
    target.mItem3RL = null;
    target.mItem4RL = null;
    target.mItem5RL = null;
    target.mItem6RL = null;
    target.mSchoolNewsText = null;
    target.mSchoolDynamicText = null;
    target.mSchoolCourseText = null;
    target.mSchoolCultureText = null;
    target.mSchoolClassText = null;
    target.mSchoolIntroductionText = null;
    target.mSchoolNews = null;
    target.mSchoolDynamic = null;
    target.mSchoolCourse = null;
    target.mSchoolCulture = null;
    target.mSchoolClass = null;
    target.mSchoolIntroduction = null;

    // The listeners are removed so these views no longer call into the activity after unbinding.
    view2131297739.setOnClickListener(null);
    view2131297739 = null;
    view2131297738.setOnClickListener(null);
    view2131297738 = null;
  }
}
