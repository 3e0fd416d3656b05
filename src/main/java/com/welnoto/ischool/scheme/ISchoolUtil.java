package com.welnoto.ischool.scheme;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ISchoolUtil {
    public static final String SCHOOL_SCHEME = "ischool://";
    public static final String SCHOOL_PAGE = "page";
    public static final String SCHOOL_FUNCTION = "function";
    
    public static boolean isSchool(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(SCHOOL_SCHEME);
    }
    
    public static boolean isSchoolPage(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(SCHOOL_SCHEME + SCHOOL_PAGE + "/");
    }
    
    public static boolean isSchoolFunction(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(SCHOOL_SCHEME + SCHOOL_FUNCTION + "/");
    }
    
    public static String urlDecodeString(String s) {
        try {
            return URLDecoder.decode(s, "utf-8");
        }
        catch (UnsupportedEncodingException e) {
            // 永远不会跑出UnsupportedEncodingException异常
        }
        return s;
    }
    
    public static Map<String, String> urlParamsToMap(String query) {
        // Each parameter needs an '=': without one indexOf returns -1 and substring throws. Keys
        // stay raw, values are decoded, a repeated key keeps its last value, and "a=1&b=x%20y"
        // gives a→"1", b→"x y".
        String[] params = query.split("&");
        
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            int pos = param.indexOf('=');
            map.put(param.substring(0, pos), ISchoolUtil.urlDecodeString(param.substring(pos + 1)));
        }
        return map;
    }
}
