package com.welnoto.ischool.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.welnoto.ischool.App;

/**
 * Hides the soft keyboard of the window a view belongs to (by its window token).
 */
public class SoftInputMethodUtil {

    /**
     * A null token, as from a view with no window, does nothing.
     */
    public static void HideSoftInput(IBinder token) {
        if (token == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) App.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
