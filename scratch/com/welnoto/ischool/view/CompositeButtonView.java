package com.welnoto.ischool.view;
public class CompositeButtonView extends android.widget.LinearLayout {
    public CompositeButtonView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
