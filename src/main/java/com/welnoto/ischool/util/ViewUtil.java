/*
 * Static helpers that move the cursor, style text and measure views. They move an EditText cursor
 * to the end, colour one segment of a TextView, give the two parts of an EditText hint different
 * sizes, and measure a view's natural size outside a layout pass. The private constructor throws,
 * so the class is only used through its static methods.
 */
package com.welnoto.ischool.util;

import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ViewUtil {

    private ViewUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void setCursorLocation(EditText editText) {
        CharSequence text = editText.getText();
        // The selection is moved only when the text is Spannable; other text leaves the cursor
        // where it is.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }
    
    public static void setTestViewStyle(TextView target,String origin,String special,String tail,int  textcolor){
    	
		if((origin+special).length()<=origin.length()){
			target.setText(origin+special+tail);
		}
		SpannableString one_str = new SpannableString(origin+special+tail);
		ForegroundColorSpan one_fcs = new ForegroundColorSpan(textcolor);//颜色
		// The colour span covers exactly the special characters: origin "Total: " (7 chars) and
		// special "12" give span 7 to 9; EXCLUSIVE_INCLUSIVE means text inserted right after it
		// takes the colour too.
		one_str.setSpan(one_fcs, origin.length(), (origin+special).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		target.setText(one_str);
    }
    
	/**
	 *   改变hint文本大小
	 */
    public static void setTestViewHintSize(EditText target,String begin,String end,int size1,int size2){
    	SpannableString result = new SpannableString(begin + end);
		// The true flag makes size1 and size2 dp values, so begin and end scale with screen
		// density.
		result.setSpan(new AbsoluteSizeSpan(size1, true), 0, begin.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setSpan(new AbsoluteSizeSpan(size2, true), begin.length(), (begin+end).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		target.setHint(result);
    }

    public static int getViewMeasuredHeight(View view) {
        calcViewMeasure(view);
        return view.getMeasuredHeight();
    }

    public static int getViewMeasuredWidth(View view) {
        calcViewMeasure(view);
        return view.getMeasuredWidth();
    }

    public static void calcViewMeasure(View view) {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // An unspecified width lets the view take its desired width, while the height may grow up
        // to a very large bound; the result lands in the view's measured size, which the two
        // getters read.
        int height = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        view.measure(width, height);
    }
}
