package com.welnoto.ischool.view;
public class HomeNavMenuView extends android.widget.LinearLayout {
    public HomeNavMenuView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
