package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;

import java.util.ArrayList;

/**
 * 附件展示：a post's or comment's attachments under its text: the pictures in a nine-photo grid
 * (a tap opens them large), the voice as a play button with its length, the video as a line that
 * plays it, and the names of files and links.
 */
public class AttachLayout extends LinearLayout {
    /** Whether an attachment's voice is playing (set by its click listener). */
    private static boolean sPlaying;

    /** The voice's play button and the length shown beside it (null without a voice). */
    public ImageView mAudioBtnPlay;
    public TextView mAudioDurationTv;

    public AttachLayout(Context context) {
        this(context, null);
    }

    public AttachLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static void onPlay() {
        sPlaying = true;
    }

    public static void onFinish() {
        sPlaying = false;
    }

    /** Stops an attachment's voice if one is playing. */
    public void stopPlayAudio() {
        if (sPlaying) {
            MediaPlayerUtil.getInstance().stop();
        }
    }

    /** Shows the attachments (none for null). */
    public void create(final Activity activity, AttachV2 attach) {
        removeAllViews();
        mAudioBtnPlay = null;
        mAudioDurationTv = null;
        if (attach == null) {
            return;
        }
        if (attach.images != null && !attach.images.isEmpty()) {
            final ArrayList<String> urls = new ArrayList<>();
            for (AttachV2.Image image : attach.images) {
                urls.add(image.url);
            }
            NinePhotosLayout photos = new NinePhotosLayout(activity, null);
            photos.setData(urls, getResources().getDisplayMetrics().widthPixels / 4);
            photos.setDelegate((view, position, model, models) -> {
                Intent intent = new Intent(activity, ImagesActivity.class);
                intent.putStringArrayListExtra("extra_images", urls);
                intent.putExtra("image_index", position);
                activity.startActivity(intent);
            });
            addView(photos);
        }
        if (attach.audios != null && !attach.audios.isEmpty()) {
            AttachV2.Audio audio = attach.audios.get(0);
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            mAudioBtnPlay = new ImageView(activity);
            mAudioBtnPlay.setBackgroundResource(R.mipmap.expert_voice_answer_icon_3);
            int size = (int) (32 * getResources().getDisplayMetrics().density);
            row.addView(mAudioBtnPlay, new LayoutParams(size, size));
            mAudioDurationTv = new TextView(activity);
            mAudioDurationTv.setPadding(size / 4, 0, 0, 0);
            mAudioDurationTv.setText(duration(audio.duration));
            row.addView(mAudioDurationTv);
            row.setOnClickListener(new OnAttachV2VoiceClickListener(activity, audio, this));
            addView(row);
        }
        if (attach.videos != null) {
            for (AttachV2.Video video : attach.videos) {
                TextView line = line(activity, "▶ 视频 " + duration(video.duration));
                line.setOnClickListener(new PlayVideoListenter(activity, video.url));
            }
        }
        if (attach.files != null) {
            for (AttachV2.File file : attach.files) {
                line(activity, "附件：" + file.name);
            }
        }
        if (attach.beginnings != null) {
            for (AttachV2.Beginning link : attach.beginnings) {
                line(activity, link.text);
            }
        }
    }

    private TextView line(Context context, String text) {
        TextView line = new TextView(context);
        line.setText(text);
        line.setPadding(0, 8, 0, 8);
        addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return line;
    }

    /** 75 s: 1'15"; 60 s: 1'; 0 s: 0". */
    private static String duration(int seconds) {
        String s = seconds / 60 != 0 ? seconds / 60 + "'" : "";
        return seconds % 60 != 0 || seconds < 60 ? s + seconds % 60 + "\"" : s;
    }
}
