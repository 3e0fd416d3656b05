/*
 * Puts any object into Android ContentValues by choosing the typed put overload that matches its
 * runtime class, so callers that hold only Object values can still fill a row.
 */
package com.welnoto.ischool.db;

import android.content.ContentValues;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.common.CrashReportException;

public class ContentValuesExtensions {
    public static void put(ContentValues values, String key, Object value){
        try {
            if (value instanceof String) {
                values.put(key, (String) value);
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value);
            } else if (value instanceof Short) {
                values.put(key, (Short) value);
            } else if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else if (value instanceof Long) {
                values.put(key, (Long) value);
            } else if (value instanceof Float) {
                values.put(key, (Float) value);
            } else if (value instanceof Double) {
                values.put(key, (Double) value);
            } else if (value != null) {
                values.put(key, value.toString());
            }
        }catch (Exception ex){
            // Failures are printed and sent to the crash reporter, not rethrown, so the caller
            // carries on and the key may be missing.
            ex.printStackTrace();
            CrashReport.postCatchedException(new CrashReportException(ex));
        }
    }
}
