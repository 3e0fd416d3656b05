package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.andedu.teacher.R;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.scheme.SchemeParserManager;

import org.junit.Test;

/** The ischool://page commands (from a web page, a push or a scanned code) open the app's pages. */
public class SchemePagesTest extends ScreenTest {

    @Test
    public void aPageCommandOpensItsPageWithItsArgumentsAndAnUnknownOneIsTold() {
        login("teacher", "teach1234");
        SchemeParserManager.showScheme(App.getAppContext(), "ischool://page/topic-detail/1/tid=1");
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(CircleDetailActivity.class.getName(), started.getComponent().getClassName());
        Activity detail = open(started);
        TextView text = detail.findViewById(R.id.circle_item_content_text);
        await(() -> "今天孩子在家读完了一本绘本".equals(text.getText().toString()));

        SchemeParserManager.showScheme(App.getAppContext(), "ischool://page/no-such-page/1/");
        assertEquals("抱歉，当前客户端不支持此功能，请升级到最新版本", toast());
    }
}
