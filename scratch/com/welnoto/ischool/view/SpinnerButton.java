package com.welnoto.ischool.view;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
public class SpinnerButton extends LinearLayout {
    private final TextView t;
    public SpinnerButton(Context c, AttributeSet a) { super(c, a); t = new TextView(c); addView(t); }
    public void setTitleText(String s) { t.setText(s); }
}
