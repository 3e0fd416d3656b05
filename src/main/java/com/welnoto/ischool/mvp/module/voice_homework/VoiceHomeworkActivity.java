/*
 * Records one AMR voice clip into a new temporary file and returns it to the calling screen. The
 * record button either calls startRecord or asks the recorder to stop. AmrRecorder then reports
 * back through mListener: onDurationChanged updates the time label, and onComplete or onError
 * clear mRecording and reset the buttons. Only onComplete enables the use button, so a result is
 * sent only after a recording has completed. mRecording is the shared flag that the click handler
 * and onDestroy check to decide whether a recording must be stopped.
 */
package com.welnoto.ischool.mvp.module.voice_homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.media.AmrRecorder;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.Locale;

/**
 * 语音作业录音: records one voice clip (AMR, at most MAX_SECONDS); "use" hands the file and its
 * length back under RESULT_AUDIO and RESULT_TIME. Extras: "type" (1 homework), "flag" (start
 * recording at once).
 */
public class VoiceHomeworkActivity extends ActivityBase {
    public static final String RESULT_AUDIO = "com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_AUDIO";
    public static final String RESULT_TIME = "com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_TIME";
    private static final int MAX_SECONDS = 300;

    private TextView mTimeText;
    private Button mRecordButton;
    private Button mUseButton;
    private AmrRecorder mRecorder;
    private File mAudioFile;
    /**
     * True only between a successful startRecord and the listener's onComplete or onError; nothing
     * else changes it.
     */
    private boolean mRecording;
    /**
     * The length reported by the last onComplete, in the same seconds that showTime displays.
     */
    private int mSeconds;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_voice_homework;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleView = findViewById(R.id.voice_homework_title);
        titleView.setTitle(getString(R.string.circle2_voice_homework));
        titleView.setLeftButtonAsFinish(this);
        mTimeText = findViewById(R.id.voice_homework_time);
        mRecordButton = findViewById(R.id.voice_homework_record);
        mUseButton = findViewById(R.id.voice_homework_use);
        // There is nothing to hand back until a recording completes.
        mUseButton.setEnabled(false);
        mRecorder = new AmrRecorder();
        mRecorder.setRecorderListener(mListener);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    // State is not reset here; mRecording and the button labels change only when
                    // the listener's onComplete or onError runs.
                    mRecorder.stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        mUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(RESULT_AUDIO, mAudioFile);
                // The length is sent as a decimal string; for example, 42 seconds becomes "42".
                data.putExtra(RESULT_TIME, String.valueOf(mSeconds));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        showTime(0);
        // When the "flag" extra is true, recording starts as soon as the screen opens, without a
        // tap.
        if (getIntent().getBooleanExtra("flag", false)) {
            startRecord();
        }
    }

    private void startRecord() {
        // Each take asks for its own temporary .amr file, and the use button stays off until that
        // take completes.
        mAudioFile = LocalStorageHelper.createTempFile(".amr");
        mUseButton.setEnabled(false);
        // If the recorder refuses to start, mRecording stays false and the label is unchanged, so
        // the next tap tries again; MAX_SECONDS is passed as the recording limit.
        if (mRecorder.startRecord(mAudioFile.getAbsolutePath(), MAX_SECONDS)) {
            mRecording = true;
            mRecordButton.setText(R.string.circle2_stop_record);
        }
    }

    private void showTime(int seconds) {
        // Shows minutes and seconds, zero-padded: 125 gives "02:05" and the 300-second limit gives
        // "05:00"; the fixed locale stops the device locale from changing the digit format.
        mTimeText.setText(String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
    }

    private final AmrRecorder.RecorderListener mListener = new AmrRecorder.RecorderListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onDurationChanged(int duration) {
            showTime(duration);
        }

        @Override
        public void onVolumeLevelChanged(int value) {
        }

        @Override
        public void onComplete(int totalDuration) {
            mRecording = false;
            mSeconds = totalDuration;
            showTime(totalDuration);
            mRecordButton.setText(R.string.circle2_record_again);
            mUseButton.setEnabled(true);
        }

        @Override
        public void onError(String errorMessage) {
            mRecording = false;
            mRecordButton.setText(R.string.circle2_start_record);
            ToastyUtil.showError(errorMessage);
        }
    };

    @Override
    protected void onDestroy() {
        // Stops a take that is still running when the screen closes; a finished or failed take
        // needs nothing.
        if (mRecording) {
            mRecorder.stopRecord();
        }
        super.onDestroy();
    }
}
