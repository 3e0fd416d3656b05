package com.welnoto.ischool.scheme;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The arguments of an ischool:// command: the {arguments} part of the url, key=value pairs joined
 * by '&' with url-encoded values. Travels to the opened page as the "command_argument" extra.
 */
public class CommandArgument implements Serializable {
    private final String mRaw;
    private final HashMap<String, String> mArgs = new HashMap<>();

    public CommandArgument(String arguments) {
        // Null is kept as "", so toString never returns null.
        mRaw = arguments == null ? "" : arguments;
        // Only values are url-decoded, not keys. A key repeated later overwrites the earlier one.
        for (String pair : mRaw.split("&")) {
            // Pairs without '=' carry no value and are skipped.
            int pos = pair.indexOf('=');
            // pos > 0 also skips pairs with an empty key, such as "=x".
            if (pos > 0) {
                mArgs.put(pair.substring(0, pos), ISchoolUtil.urlDecodeString(pair.substring(pos + 1)));
            }
        }
    }

    /**
     * The sequence number the page gave the command ("cmdSeq"), used to route the result back to
     * its JavaScript caller; null when absent.
     */
    public String getCmdSeq() {
        return mArgs.get("cmdSeq");
    }

    /**
     * The argument read as the type of defaultValue (String, Integer, Long or Boolean);
     * defaultValue when the argument is missing or not of that type. A Boolean is true for "true"
     * or a non-zero number.
     */
    @SuppressWarnings("unchecked")
    public <T> T getArg(String name, T defaultValue) {
        String value = mArgs.get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(value.trim());
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(value.trim());
            } else if (defaultValue instanceof Boolean) {
                String v = value.trim();
                // Checked first so "true" is not passed to parseDouble. e.g. "2" or "0.5" give
                // true, "0" gives false, "yes" gives the default.
                if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
                    return (T) Boolean.valueOf(v);
                }
                return (T) Boolean.valueOf(Double.parseDouble(v) != 0);
            }
            // A default of any other type, or null, gets the decoded string as it is.
            return (T) value;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return mRaw;
    }
}
