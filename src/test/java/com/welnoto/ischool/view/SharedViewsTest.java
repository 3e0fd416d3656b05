/*
 * Robolectric tests for views that many screens share. ListEmptyView switches between its states,
 * AttachLayout builds a picture grid, an audio row and a video row from an AttachV2, and a tapped
 * picture opens ImagesActivity with every picture at the tapped page. CompositeButtonView and
 * SpinnerButton take their texts from XML attributes.
 */
package com.welnoto.ischool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.model.AttachV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Views that the list and detail screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own plain activity to use as
     * the Context and to record the activities it starts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void listEmptyViewSwitchesBetweenEmptyErrorAndTheList() {
        ListEmptyView view = new ListEmptyView(activity);
        TextView text = view.findViewById(R.id.list_empty_text);
        // The empty text is set before any status change, and EMPTY shows it again after ERROR and
        // GONE, so ERROR's message does not overwrite it.
        view.setEmptyText("暂无作业");

        view.setEmptyView(ListEmptyView.Status.ERROR);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(activity.getString(R.string.list_empty_view_error), text.getText().toString());
        view.setEmptyView(ListEmptyView.Status.GONE);
        assertEquals(View.GONE, view.getVisibility());
        view.setEmptyView(ListEmptyView.Status.EMPTY);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("暂无作业", text.getText().toString());
    }

    @Test
    public void attachmentsShowPicturesClipAndVideoAndAPictureOpensThemAll() {
        AttachV2 attach = new AttachV2();
        attach.images = new ArrayList<>();
        // Three pictures, so the grid should end up with three cells.
        for (String url : Arrays.asList("http://127.0.0.1:9/a..", "http://127.0.0.1:9/b..", "http://127.0.0.1:9/c..")) {
            AttachV2.Image image = new AttachV2.Image();
            image.url = url;
            attach.images.add(image);
        }
        attach.audios = new ArrayList<>();
        AttachV2.Audio audio = new AttachV2.Audio();
        audio.url = "http://127.0.0.1:9/v..";
        // A duration of 75 seconds is shown as 1 minute 15 seconds, which is 1'15".
        audio.duration = 75;
        attach.audios.add(audio);
        attach.videos = new ArrayList<>();
        AttachV2.Video video = new AttachV2.Video();
        video.url = "http://127.0.0.1:9/m..";
        video.name = "课堂";
        attach.videos.add(video);

        AttachLayout layout = new AttachLayout(activity);
        layout.create(activity, attach);
        // The grid is child 0 and the video text is child 2.
        assertEquals(3, layout.getChildCount());
        GridView grid = (GridView) layout.getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("1'15\"", layout.mAudioDurationTv.getText().toString());
        assertTrue(((TextView) layout.getChildAt(2)).getText().toString().contains("课堂"));

        // The click passes a null view at position 1, the second picture, so the handler has to
        // work from the position alone.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries all three URLs in their order, not only the tapped one.
        assertEquals(Arrays.asList("http://127.0.0.1:9/a..", "http://127.0.0.1:9/b..", "http://127.0.0.1:9/c.."),
                intent.getStringArrayListExtra("extra_images"));

        // Started with that same intent, ImagesActivity opens on page 1 and shows the index
        // counting from one, 2/3.
        ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) images.findViewById(R.id.images_pager)).getCurrentItem());
        assertEquals("2/3", ((TextView) images.findViewById(R.id.images_index)).getText().toString());
    }

    @Test
    public void buttonsTakeTheirLayoutAttributes() {
        // buildAttributeSet supplies the custom attributes as a layout file would.
        CompositeButtonView composite = new CompositeButtonView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.compositeTitle, "班级")
                .addAttribute(R.attr.compositeContent, "一年级1班")
                .build());
        assertEquals("班级", ((TextView) composite.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("一年级1班", ((TextView) composite.findViewById(R.id.textView_content)).getText().toString());
        // No attribute asks for the right icon, so it stays hidden.
        assertEquals(View.GONE, composite.findViewById(R.id.icon_right).getVisibility());

        SpinnerButton spinner = new SpinnerButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.spinnerTitle, "全部科目")
                .build());
        assertEquals("全部科目", ((TextView) spinner.findViewById(R.id.tv_title)).getText().toString());
        // With no icon attribute given, the spinner shows the down-arrow icon string and hides
        // tv_icon.
        assertEquals(activity.getString(R.string.icon_arrowdown),
                ((TextView) spinner.findViewById(R.id.tv_icon_back)).getText().toString());
        assertEquals(View.GONE, spinner.findViewById(R.id.tv_icon).getVisibility());
    }
}
