/*
 * Builds styled toasts. Each of the four kinds (error, info, success, warning) passes its sign
 * string and colour resource to one shared builder. The builder inflates the toasty layout, paints
 * a rounded background in that colour, fills in the sign and the message, and returns the Toast
 * without showing it. The three-argument overloads always show the sign, and the caller must call
 * show().
 */
package com.welnoto.ischool.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welnoto.ischool.R;

/**
 * 带样式的 Toast: a rounded tile in the kind's colour (error red, info blue, success green, warning
 * orange) with the message and, when withIcon, the kind's sign before it. The caller shows it.
 */
public class Toasty {

    /**
     * Shorthand for the four-argument form with the sign shown. The same holds for each kind
     * below. Duration goes straight to Toast.setDuration, for example Toast.LENGTH_SHORT.
     */
    public static Toast error(Context context, CharSequence message, int duration) {
        return error(context, message, duration, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, R.string.toasty_icon_error, R.color.toasty_error, duration, withIcon);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return info(context, message, duration, true);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, R.string.toasty_icon_info, R.color.toasty_info, duration, withIcon);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return success(context, message, duration, true);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, R.string.toasty_icon_success, R.color.toasty_success, duration, withIcon);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return warning(context, message, duration, true);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, R.string.toasty_icon_warning, R.color.toasty_warning, duration, withIcon);
    }

    private static Toast custom(Context context, CharSequence message, int iconRes, int colorRes, int duration, boolean withIcon) {
        // Inflation, resource reads and the Toast itself all use the application context. The
        // given context is used only when getApplicationContext() returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Inflated with no parent because the view goes to Toast.setView rather than into a view
        // hierarchy.
        View layout = LayoutInflater.from(appContext).inflate(R.layout.toasty, null);
        TextView icon = layout.findViewById(R.id.toasty_icon);
        TextView text = layout.findViewById(R.id.toasty_text);

        // A new drawable for each toast, so setting the colour here never touches a background
        // another view uses.
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(appContext, colorRes));
        background.setCornerRadius(appContext.getResources().getDimension(R.dimen.toasty_corner_radius));
        layout.setBackground(background);

        icon.setText(iconRes);
        // GONE rather than INVISIBLE, so without the sign the message also takes up the sign's
        // space.
        icon.setVisibility(withIcon ? View.VISIBLE : View.GONE);
        text.setText(message);

        Toast toast = new Toast(appContext);
        toast.setDuration(duration);
        // Without setView a Toast built with its constructor has no view to show.
        toast.setView(layout);
        return toast;
    }
}
