/*
 * Exposes an AudioRecord as an InputStream, so stream-based encoders can pull audio bytes from it;
 * all three read overloads end in AudioRecord.read.
 */
package com.welnoto.ischool.media;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.InputStream;

/**
 * 对AudioRecord的进一步封装
 * 以便接入InputStream的处理方式，进行编码
 */
public class AudioRecordInputStream extends InputStream {
    /**
     * The owner must start the AudioRecord; this class never starts, stops or releases it.
     */
    public AudioRecord mAudioRecord;
    private byte[] mOneByte = new byte[1];
    public AudioRecordInputStream(AudioRecord audioRecord) {
        mAudioRecord = audioRecord;
    }

    @Override
    public int read() throws IOException {
        int read = read(mOneByte, 0, 1);
        // Masks the byte to 0..255 as InputStream requires. Any result other than exactly one
        // byte, including 0 or a negative AudioRecord error code, becomes -1.
        return read == 1 ? (mOneByte[0] & 0xFF) : -1;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        // Returns AudioRecord.read's result unchanged: the byte count, or a negative error code.
        return mAudioRecord.read(buffer, byteOffset, byteCount);
    }

}
