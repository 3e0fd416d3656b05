package com.welnoto.ischool.view;
public class IconTextButton extends android.widget.LinearLayout {
    public IconTextButton(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
