/*
 * Runs three jobs as the logged-in teacher: a class circle post with two pictures picked from a
 * media store the test fills, choosing a post's activity tag, and replacing the avatar with a
 * camera photo. The pictures are solid-colour JPEGs written by jpeg. Media serves the picker's
 * queries from a SQLite table. Each screen started for a result is opened by the test, and its
 * result is handed back through receiveResult. Afterwards the server's state is read with the
 * app's own AppService calls.
 */
package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.activity.SendCircleActivity;
import com.welnoto.ischool.activity.UserInfoActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.mvp.module.sendTopic.NewSendCircleActivity;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.DeployHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A circle post with pictures from the picker, a post's activity tag and a new avatar taken with the camera. */
public class PicturePostTagAndAvatarJobsTest extends ScreenTest {
    /**
     * The class group the post is made in and whose topics are read back.
     */
    private static final long CLASS = 201;

    @Test
    public void aCirclePostWithTwoPicturesUploadsThemAndShowsInTheCircle() throws IOException {
        assertEquals(0, login("teacher", "teach1234").resultCode);
        selectGroup(CLASS);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the device's media store holds two photos
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        for (String name : new String[]{"park.jpg", "lake.jpg"}) {
            File photo = new File(App.getAppContext().getExternalFilesDir(null), name);
            // The two photos get different colours.
            jpeg(new FileOutputStream(photo), name.startsWith("park") ? 0xFF33AA55 : 0xFF3366CC);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, photo.getPath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.SIZE, photo.length());
            // lastModified is in milliseconds, and the column is filled in seconds.
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, photo.lastModified() / 1000);
            App.getAppContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        PostingJobsTest.Circle circle = new PostingJobsTest.Circle();
        SendCircleActivity send = (SendCircleActivity) circle.send("班圈");
        // Sending with no text and no picture is refused with a toast.
        click(send.findViewById(R.id.title_view_right));
        assertEquals("请输入内容或添加图片", toast());

        click(send.findViewById(R.id.send_topic_pics));
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        Activity picker = open(pick.intent);
        // The picker's content view holds the file list as its first child and the confirm button
        // as its second.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) root.getChildAt(0);
        assertEquals(2, files.getAdapter().getCount());
        // Both files are chosen by position. The button's label then counts the two.
        files.performItemClick(null, 0, 0);
        files.performItemClick(null, 1, 1);
        click(root.getChildAt(1));
        assertEquals("使用(2)", ((Button) root.getChildAt(1)).getText().toString());
        // The picker's result is handed back to the send screen by hand.
        shadowOf(send).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        type(send, R.id.send_topic_edit, "今天的春游");
        // an upload that cannot reach the attachment server stops the loading, for a second try
        String att = DeployHelper.getATT();
        DeployHelper.setATT("http://127.0.0.1:1");
        click(send.findViewById(R.id.title_view_right));
        await(() -> String.valueOf(toast()).startsWith("上传文件失败"));
        // After the failure the loading dialog must be gone, so the user can send again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        DeployHelper.setATT(att);
        click(send.findViewById(R.id.title_view_right));
        // A successful send finishes the screen.
        await(send::isFinishing);

        Result<ApiDataResult<TopicV2List>> list = new Result<>();
        AppService.getInstance().getTopicListAsync(CLASS, 0, 0, 20, -1, 0, 0, 0, list);
        // The first topic of the class's list must be the post just sent, with both pictures
        // attached.
        TopicV2 sent = list.get().data.topics.get(0);
        assertEquals("今天的春游", sent.content);
        assertEquals(2, sent.getAttach().images.size());
        circle.shows(0, "今天的春游");
        circle.close();
    }

    @Test
    public void aPostsActivityTagIsChosenFromTheRunningActivities() {
        assertEquals(0, login("teacher", "teach1234").resultCode);
        Activity send = open(new Intent(App.getAppContext(), NewSendCircleActivity.class));
        click(send.findViewById(R.id.send_topic_tag));
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        Activity tags = open(pick.intent);
        ListView list = tags.findViewById(R.id.act_tag_list);
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals("亲子阅读月", list.getAdapter().getItem(0));
        assertEquals("春季运动会", list.getAdapter().getItem(1));
        // The list's adapter items are the activity names themselves.
        assertEquals(2, list.getAdapter().getCount()); // 寒假手抄报 is over
        shadowOf(list).performItemClick(1);
        shadowOf(send).receiveResult(pick.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // The chosen tag is put in front of the post's text.
        assertTrue(((TextView) send.findViewById(R.id.send_topic_edit)).getText().toString().startsWith("春季运动会"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture's pixels are drawn
    public void aNewAvatarTakenWithTheCameraIsSavedAndShown() throws IOException {
        login("teacher", "teach1234");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        // The server's icon is read before the change so a new one can be told apart.
        String before = serverUser().icon;
        UserInfoActivity info = (UserInfoActivity) open(new Intent(App.getAppContext(), UserInfoActivity.class));
        click(info.findViewById(R.id.btn_user_avatar));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        // The first item of the avatar menu starts the camera.
        menu.performItemClick(null, 0, 0);
        settle();

        // the camera writes its photo where asked, then the crop writes the square
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's photo is played by a JPEG written to the uri the app asked the camera to
        // use.
        jpeg(written(camera.intent), 0xFFCC6633);
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        jpeg(written(crop.intent), 0xFFCC6633);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);

        await(() -> {
            settle();
            return "修改成功".equals(toast());
        });
        String after = serverUser().icon;
        assertNotEquals(before, after);
        // The current user's icon, passed through getLogo3Url, must equal what the server now
        // holds.
        assertEquals(after, AttachHelper.getLogo3Url(AppService.getInstance().getCurrentUser().icon));
        // the screen shows the picture taken, cut round (the loaded layer over the placeholder)
        ImageView avatar = info.findViewById(R.id.iv_userinfo_avatar);
        await(() -> {
            settle();
            return avatar.getDrawable() instanceof TransitionDrawable
                    && near(centre(((TransitionDrawable) avatar.getDrawable()).getDrawable(1)), 0xCC6633);
        });
    }

    /**
     * The drawable is drawn into a 48 by 48 bitmap and the centre pixel (24, 24) is read. The
     * centre is kept by the round crop, while the corners are not.
     */
    private static int centre(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }

    /** The colours match within JPEG's error. */
    private static boolean near(int a, int b) {
        // Shifts 0, 8 and 16 compare blue, green and red, and alpha is left out. Each channel may
        // differ by 8 at most, so 0xCC6633 against 0xC96836 passes with differences of 3, 2 and 3.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }

    private static User serverUser() {
        Result<ApiDataResult<User>> result = new Result<>();
        AppService.getInstance().getUserInfoAsync(AppService.getInstance().getCurrentUser().uid, result);
        return result.get().data;
    }

    /** Where the app asks another app (the camera, the crop) to write its picture. */
    private static OutputStream written(Intent request) throws IOException {
        // The uri comes from EXTRA_OUTPUT, the extra the app set when starting the camera or the
        // crop.
        Uri uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return App.getAppContext().getContentResolver().openOutputStream(uri);
    }

    private static void jpeg(OutputStream to, int color) throws IOException {
        // A 64 by 48 bitmap is filled with one colour and compressed at quality 90. The try block
        // closes the stream it was given.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = to) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The device's media store: one table of files, as MediaStore's columns name them. */
    public static class Media extends ContentProvider {
        /**
         * The database lives only in memory, because create(null) opens no file.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, _size INTEGER, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so every query reads the files table.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri it was inserted under.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
