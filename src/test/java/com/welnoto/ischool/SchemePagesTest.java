package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.TextView;

import com.andedu.teacher.R;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.home.SchoolManageActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.SendSchoolManageActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity;
import com.welnoto.ischool.scheme.SchemeParserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

/** The ischool://page commands (from a web page, a push or a scanned code) open the app's pages. */
public class SchemePagesTest extends ScreenTest {

    @Test
    public void aPageCommandOpensItsPageWithItsArgumentsAndAnUnknownOneIsTold() {
        login("teacher", "teach1234");
        // The tid=1 argument selects the topic whose text is then awaited.
        SchemeParserManager.showScheme(App.getAppContext(), "ischool://page/topic-detail/1/tid=1");
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(CircleDetailActivity.class.getName(), started.getComponent().getClassName());
        Activity detail = open(started);
        TextView text = detail.findViewById(R.id.circle_item_content_text);
        await(() -> "今天孩子在家读完了一本绘本".equals(text.getText().toString()));

        // No page by this name exists, so no screen starts and the toast is shown.
        SchemeParserManager.showScheme(App.getAppContext(), "ischool://page/no-such-page/1/");
        assertEquals("抱歉，当前客户端不支持此功能，请升级到最新版本", toast());
    }

    @Test
    public void theSchoolEthosPageSendsAReleaseThatShowsInItsList() throws Exception {
        login("teacher", "teach1234");
        SchemeParserManager.showScheme(App.getAppContext(), "ischool://page/school-ethos/1/");
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(SchoolManageActivity.class.getName(), started.getComponent().getClassName());
        Activity home = open(started);
        TextView title = home.findViewById(R.id.title_view_title);
        // The release needs both the school's name in the title and an address loaded into
        // AppService before it is started.
        await(() -> "示范小学".equals(title.getText().toString())
                && !TextUtils.isEmpty(AppService.getInstance().getAddress()));

        // 发布 opens the release for the school; the photo shows one of its faces
        click(home.findViewById(R.id.title_view_right));
        ShadowActivity.IntentForResult toSend = shadowOf(home).getNextStartedActivityForResult();
        // The release carries the school's group id, 100.
        assertEquals(100L, toSend.intent.getLongExtra(SendSchoolManageActivity.EXTRA_GROUP_ID, 0));
        Activity send = open(toSend.intent);
        type(send, R.id.editText, "升旗仪式队列整齐");
        click(send.findViewById(R.id.tv_send_photo));
        ShadowActivity.IntentForResult camera = shadowOf(send).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = send.getContentResolver().openOutputStream(photo)) {
            // The camera's result is these bytes written at the uri the send screen asked for.
            out.write("JPEG FACE-3001".getBytes(StandardCharsets.ISO_8859_1));
        }
        shadowOf(send).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // recognised: the success screen is started (Robolectric keeps every start, newest last)
        await(() -> shadowOf(send).peekNextStartedActivityForResult().intent
                .hasExtra(RecognitionSuccessActivity.EXTRA_UIDS));
        // Sending the release finishes the send screen.
        click(send.findViewById(R.id.title_view_right));
        await(send::isFinishing);

        // The send screen's result is handed back to the home screen, whose list must then show
        // the new release.
        shadowOf(home).receiveResult(toSend.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        await(() -> {
            settle();
            return texts(home.getWindow().getDecorView()).contains("升旗仪式队列整齐");
        });
    }

    @Test
    public void theTopicListPageShowsThePostsOfTheClassChosenLast() {
        login("teacher", "teach1234");
        // The topic list page shows the group selected here, 201.
        selectGroup(201);
        SchemeParserManager.showScheme(App.getAppContext(), "ischool://page/topic-list/1/");
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(NewCircleBaseActivity.class.getName(), started.getComponent().getClassName());
        Activity circle = open(started);
        await(() -> {
            settle();
            return texts(circle.getWindow().getDecorView()).contains("今天孩子在家读完了一本绘本");
        });
        assertTrue(texts(circle.getWindow().getDecorView()).contains("本周五下午三点召开家长会，请准时参加。"));
    }
}
