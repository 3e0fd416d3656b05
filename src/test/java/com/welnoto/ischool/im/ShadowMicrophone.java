package com.welnoto.ischool.im;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The device's microphone for the recorder: what it records is the file a test speaks into it
 * (speak), written to the recorder's output file when recording starts.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    /**
     * Set by speak before any recorder starts; stays set for later tests. Without it, start throws
     * a NullPointerException.
     */
    private static File sVoice;

    public static void speak(File voice) {
        sVoice = voice;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        try {
            // Replaces whatever the output file held.
            Files.copy(sVoice.toPath(), new File(getOutputPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
