/*
 * Returns the application context from App, for code without a Context.
 */
package com.welnoto.ischool.util;

import android.content.Context;

import com.welnoto.ischool.App;

/**
 * 通用工具：应用 Context。
 */
public class Utils {

    public static Context getContext() {
        return App.getAppContext();
    }
}
