package com.welnoto.ischool.view;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
public class HomeItemTitleView extends LinearLayout {
    public HomeItemTitleView(Context c, AttributeSet a) { super(c, a); }
    public void setIconTextClickListener(OnClickListener l) {}
    public void showTips() {}
    public void hideTips() {}
}
