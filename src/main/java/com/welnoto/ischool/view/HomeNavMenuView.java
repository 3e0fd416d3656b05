/*
 * Menu entry for the home navigation: it inflates a layout with an icon text and a name, then sets
 * both from styled attributes. All constructors chain to the three-argument one. Each attribute is
 * applied only when it is non-empty, otherwise the layout's content stays. setMenuName and
 * setMenuIcon can change either one later.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welnoto.ischool.R;

public class HomeNavMenuView extends LinearLayout {
    private IconTextView mIconTextView;
    private TextView mTvName;
    private String mName;
    private String mIconText;

    public HomeNavMenuView(Context context) {
        this(context, null);
    }

    public HomeNavMenuView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeNavMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_nav_home_menu, this);
        mIconTextView = (IconTextView) findViewById(R.id.iconText);
        mTvName = (TextView) findViewById(com.andedu.teacher.R.id.textView);

        // Attribute index 1 supplies the name and index 0 the icon text.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HomeNavMenuView);
        mName = array.getString(1);
        mIconText = array.getString(0);
        array.recycle();

        if (!TextUtils.isEmpty(mName)) {
            setMenuName(mName);
        }
        if (!TextUtils.isEmpty(mIconText)) {
            setMenuIcon(mIconText);
        }
    }

    public void setMenuName(String name) {
        mTvName.setText(name);
    }

    public void setMenuIcon(String icon) {
        mIconTextView.setText(icon);
    }
}
