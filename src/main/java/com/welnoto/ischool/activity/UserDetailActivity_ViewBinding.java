/*
 * Connects UserDetailActivity to the views of its layout. The constructor looks up each view by id
 * inside a root view, stores it in the activity's fields, and gives two of them click listeners
 * that call the activity's onViewClicked. It keeps its own references to those two clickable views
 * so unbind can detach their listeners later. unbind may run only once per binding.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andedu.teacher.R;
import com.welnoto.ischool.view.TitleView;

public class UserDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and a null here is how a second unbind is detected.
     */
    private UserDetailActivity target;

    /**
     * Kept only so unbind can remove the click listeners; the activity's field holds the same view
     * under a narrower type.
     */
    private View serviceDetailBtnView;
    private View layoutMySpaceView;

    @UiThread
    public UserDetailActivity_ViewBinding(UserDetailActivity target) {
        // With no explicit root, the window's decor view is searched, so the activity's content
        // view must already be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserDetailActivity_ViewBinding(final UserDetailActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent or the view is not of the given class; the quoted
        // string names the field in that error.
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
        target.informationDetailImage = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_detail_image, "field 'informationDetailImage'", ImageView.class);
        target.informationDetailName = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_detail_name, "field 'informationDetailName'", TextView.class);
        target.informationSex = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_sex, "field 'informationSex'", TextView.class);
        target.informationMySpace = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_my_space, "field 'informationMySpace'", TextView.class);
        target.informationSignature = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.information_signature, "field 'informationSignature'", TextView.class);

        view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.service_detail_btn, "field 'serviceDetailBtn' and method 'onViewClicked'");
        target.serviceDetailBtn = Utils.castView(view, com.welnoto.ischool.R.id.service_detail_btn, "field 'serviceDetailBtn'", TextView.class);
        this.serviceDetailBtnView = view;
        // The debouncing listener filters rapid repeat clicks. Both views share the one
        // onViewClicked handler, which receives the clicked view to tell them apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.layout_my_space, "field 'layoutMySpace' and method 'onViewClicked'");
        target.layoutMySpace = Utils.castView(view, com.welnoto.ischool.R.id.layout_my_space, "field 'layoutMySpace'", LinearLayout.class);
        this.layoutMySpaceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserDetailActivity target = this.target;
        // A second call to unbind fails here instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.titleBar = null;
        target.informationDetailImage = null;
        target.informationDetailName = null;
        target.informationSex = null;
        target.informationMySpace = null;
        target.informationSignature = null;
        target.serviceDetailBtn = null;
        target.layoutMySpace = null;

        // The listeners are cleared so these views no longer hold the anonymous classes that
        // reference the activity.
        serviceDetailBtnView.setOnClickListener(null);
        serviceDetailBtnView = null;
        layoutMySpaceView.setOnClickListener(null);
        layoutMySpaceView = null;
    }
}
