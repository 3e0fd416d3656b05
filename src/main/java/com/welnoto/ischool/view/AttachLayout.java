package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件布局: shows a post's or a comment's attachments under its text: the pictures in a grid
 * (a tap opens them full screen), the voice clip (a tap plays it, the play button and the time
 * follow it) and the videos (a tap opens the player). One voice clip is shown, the first.
 */
public class AttachLayout extends LinearLayout {

    /** Whether an attachment's voice clip is playing (set by OnAttachV2VoiceClickListener). */
    private static boolean sPlaying;

    /** The voice clip's play button and time, when the attachments have a clip. */
    public View mAudioBtnPlay;
    public TextView mAudioDurationTv;

    public AttachLayout(Context context) {
        this(context, null);
    }

    public AttachLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows attach (null shows nothing); the activity opens the pictures and plays the clips. */
    public void create(Activity activity, AttachV2 attach) {
        // Clears the previous attachments and the clip views, so the same layout can be filled
        // again for another post.
        removeAllViews();
        mAudioBtnPlay = null;
        mAudioDurationTv = null;
        if (attach == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (attach.images != null && !attach.images.isEmpty()) {
            List<String> urls = new ArrayList<>();
            for (AttachV2.Image image : attach.images) {
                urls.add(image.url);
            }
            NoScrollingGridView grid = (NoScrollingGridView) inflater.inflate(R.layout.attach_layout_images, this, false);
            grid.setAdapter(new CircleGirdAdapter(urls, inflater));
            grid.setOnItemClickListener(new TopicImageListenter(activity, urls));
            addView(grid);
        }
        if (attach.audios != null && !attach.audios.isEmpty()) {
            // Only the first clip is shown; any others are ignored.
            AttachV2.Audio audio = attach.audios.get(0);
            View row = inflater.inflate(R.layout.attach_layout_audio, this, false);
            mAudioBtnPlay = row.findViewById(R.id.attach_audio_play);
            mAudioDurationTv = row.findViewById(R.id.attach_audio_duration);
            mAudioDurationTv.setText(durationString(audio.duration));
            row.setOnClickListener(new OnAttachV2VoiceClickListener(activity, audio, this));
            addView(row);
        }
        if (attach.videos != null) {
            for (AttachV2.Video video : attach.videos) {
                TextView row = (TextView) inflater.inflate(R.layout.attach_layout_video, this, false);
                // A video with no name gets "" in the label.
                row.setText(getContext().getString(R.string.attach_layout_video, TextUtils.isEmpty(video.name) ? "" : video.name));
                row.setOnClickListener(new PlayVideoListenter(activity, video.url));
                addView(row);
            }
        }
    }

    /** Stops the attachment clip that plays, if any (the screen stops or leaves). */
    public void stopPlayAudio() {
        // sPlaying is static and shared by every layout, so this stops the player when any
        // attachment clip plays, not only this layout's.
        if (sPlaying) {
            MediaPlayerUtil.getInstance().stop();
        }
    }

    /**
     * Called when an attachment clip starts playing.
     */
    public static void onPlay() {
        sPlaying = true;
    }

    /**
     * Called when an attachment clip stops.
     */
    public static void onFinish() {
        sPlaying = false;
    }

    /** The clip's length as the listener shows it: 75 s is 1'15", 60 s is 1'. */
    private static String durationString(int seconds) {
        String s = seconds / 60 != 0 ? seconds / 60 + "'" : "";
        // Seconds are added when the length is not a whole minute or is under a minute, so 0 gives
        // 0" and 45 gives 45".
        return seconds % 60 != 0 || seconds < 60 ? s + seconds % 60 + "\"" : s;
    }
}
