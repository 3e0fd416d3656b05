package com.welnoto.ischool.scheme;
import android.content.Context;
import android.content.Intent;
import java.util.Map;
public class SchemeParserManager {
    public static void showScheme(Context c, String s, Map<String, Object> p) {
        Intent i = new Intent(c, com.welnoto.ischool.activity.WebViewActivity.class);
        i.putExtra("url", s);
        if (p != null && p.get("title") != null) i.putExtra("title", String.valueOf(p.get("title")));
        c.startActivity(i);
    }
}
