/*
 * Records microphone audio to an AMR-NB file with MediaRecorder on a background thread and reports
 * progress through a RecorderListener. startRecord stores the path and time limit in fields, sets
 * isRecording and starts an AmrRecorderRunnable. stopRecord only raises isStoping, which the
 * runnable's loop polls. The loop ends on that flag or when the time limit passes; the runnable
 * then stops the recorder, reports the total seconds and releases it. Every listener event goes
 * through the set* helpers, which post to mHandler, so callbacks run on the thread whose Looper
 * that Handler was bound to when the recorder was constructed.
 */
package com.welnoto.ischool.media;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class AmrRecorder {
    /************************************************************
     * 常量定义
     *************************************************************/
    private static final String TAG = AmrRecorder.class.getName();
    private static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Used by the no-argument constructor as the top of the volume-level scale; reported levels
     * run from 1 up to the chosen maximum.
     */
    private static final int DEFAULT_MAX_VOICE_LEVEL=7;

    /************************************************************
     * 成员变量
     *************************************************************/
    int mMaxDuration;                                    //采样结束时间 单位(秒)
    String mOutFilePath;                                 //录音输出文件路径
    /**
     * Both flags are written on the caller's thread and on the recording thread; volatile makes
     * each write visible to the other thread's next read.
     */
    volatile boolean isRecording = false;                //是否正在录音标志
    volatile boolean isStoping = false;                  //是否正在停止标志
    RecorderListener mRecorderListener;                  //录音监听器
    /**
     * Bound to the Looper of the thread that constructs the recorder, so an AmrRecorder must be
     * created on a thread that has one, such as the main thread.
     */
    Handler mHandler = new Handler();                    //内嵌Handler
    private int mMaxVoiceLevel =0;                   //最大音量等级

    /**
     * 构造函数
     */
    public AmrRecorder(){
        mMaxVoiceLevel=DEFAULT_MAX_VOICE_LEVEL;
    }
    /**
     * 构造函数
     */
    public AmrRecorder(int maxVoiceLevel){
        mMaxVoiceLevel=maxVoiceLevel;
    }
    /**
     * 设置录音事件的监听
     *
     * @param recorderListener 录音监听事件
     */
    public void setRecorderListener(RecorderListener recorderListener) {
        this.mRecorderListener = recorderListener;
    }

    /**
     * 启动录音,同时设置录音输出的文件和最大录音时长
     *
     * @param outFilePath 输出的录音文件
     * @param maxDuration 录音时长(秒)
     */
    public boolean startRecord(final String outFilePath, int maxDuration) {
        // Refuses a second start while a recording thread still runs. isRecording is cleared only
        // in the runnable's finally block, so a start right after stopRecord returns false until
        // that thread has released its recorder.
        if (isRecording) {
            Log.e("Walker", "AmrRecorder::startRecord detect isRecording is true");
            return false;
        }

        Log.e("Walker", "AmrRecorder::startRecord set isRecording to true");
        isRecording = true;
        // The previous run leaves isStoping true, so clearing it here is what lets the new
        // thread's loop run.
        isStoping = false;

        this.mOutFilePath = outFilePath;
        this.mMaxDuration = maxDuration;

        //开启录音线程（录音线程的循环是由isStoping == true决定的）
        new Thread(new AmrRecorderRunnable()).start();
        return true;
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // Returns at once. The recorder is stopped, onComplete is posted and resources are
        // released later on the recording thread. With no recording in progress this only sets the
        // flag, which the next startRecord clears.
        isStoping = true;
    }

    /**
     * 设置错误
     * @param error 错误信息
     */
    private void setError(final String error) {
        // Each set* helper does nothing when no listener is set; the argument is captured as
        // final, so the posted task delivers the value from the moment of posting.
        if (mRecorderListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onError(error);
                }
            });
        }
    }
    /**
     * 已经开始录音
     */
    private void setStart() {
        if (mRecorderListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onStart();
                }
            });
        }
    }

    /**
     * 录音完成(停止)
     * @param totalDuration 总录音时长
     */
    private void setComplete(final int totalDuration) {
        if (mRecorderListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onComplete(totalDuration);
                }
            });
        }
    }

    /**
     * 设置时长事件
     * @param duration 录音时长
     */
    private void setDuration(final int duration) {
        if (mRecorderListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onDurationChanged(duration);
                }
            });
        }
    }

    /**
     * 设置音量事件
     * @param level 音量级别
     */
    private void setVolumeLevel(final int level) {
        if (mRecorderListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onVolumeLevelChanged(level);
                }
            });
        }
    }

    /**
     * 根据音频数据获取分贝值
     * @param buffer 音频数据
     * @param readSize 有效数据长度
     * @return double 分贝值
     */
    private double getPcmVolume(byte[] buffer, int readSize){
        int sum = 0;
        for(int i = 0; i < readSize; i++)
        {
            // 这里没有做运算的优化，为了更加清晰的展示代码
            sum += buffer[i] * buffer[i];
        }
        double amplitude = sum / readSize;
        double volume=10 * Math.log10(Math.sqrt(amplitude));
        return volume;
    }
    /**
     * 录音线程(AmrRecorderRunnable内部类)
     * 使用MediaRecorder录制AMR文件
     */
    class AmrRecorderRunnable implements Runnable {
        /**
         * 录音线程主循环
         */
        @Override
        public void run() {
            int oldVoice = 0;
            int newVoice = 0;
            long timeWhenStartRecord = 0;
            long timeWhenStopRecord = 0;
            MediaRecorder recorderInternal = null;

            try {
                recorderInternal = new MediaRecorder();
                recorderInternal.setOutputFile(mOutFilePath);
                // MediaRecorder needs the audio source before the output format and the encoder
                // after it; a wrong order throws IllegalStateException, which the RuntimeException
                // catch turns into onError.
                recorderInternal.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorderInternal.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorderInternal.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                recorderInternal.prepare();
                // onStart is posted after prepare() succeeds but before start(), so an onStart can
                // still be followed by onError if start() throws.
                setStart();
                recorderInternal.start();
                // Wall-clock start time; both the loop's elapsed time and the final total are
                // measured from it.
                timeWhenStartRecord = System.currentTimeMillis();
                // Limit in milliseconds: 60 seconds gives 60000. A limit of 0 or less ends the
                // loop on its first pass.
                int maxDurationMs = mMaxDuration * 1000;
                int preDuration = 0;
                // Polls continuously until stopRecord or the limit; the two throttles below allow
                // about one volume event per 300 ms and one duration event per second.
                while (!isStoping) {
                    int duration = (int) (System.currentTimeMillis() - timeWhenStartRecord);
                    if (duration >= maxDurationMs) {
                        break;
                    }
                    //设置音量事件
                    if(oldVoice== 0 || (duration-oldVoice)>300){
                        // While oldVoice is still 0 every pass fires; after that a new level is
                        // sent only when more than 300 ms have passed since the last one.
                        oldVoice=duration;
                        // getMaxAmplitude gives the peak since its previous call, 0 to 32767,
                        // scaled into 1..mMaxVoiceLevel. With level 7, peak 0 gives 1, 16384 gives
                        // 7*16384/32768+1 = 4, and 32767 gives 6+1 = 7.
                        newVoice=mMaxVoiceLevel*recorderInternal.getMaxAmplitude() / 32768+1;
                        setVolumeLevel(newVoice);
                    }

                    //设置录音时长事件
                    if(preDuration ==0 || (duration-preDuration)>1000){
                        preDuration = duration;
                        // Whole seconds, truncated: 2500 ms reports 2.
                        setDuration(duration/1000);
                    }

                }


                try {
                    // MediaRecorder.stop throws RuntimeException when no valid audio was captured,
                    // for example on a stop right after start; its own try keeps that case out of
                    // the outer onError path.
                    recorderInternal.stop();
                }catch(Exception e){
                    //停止失败只打印异常，仍然回调完成
                    e.printStackTrace();
                }
                timeWhenStopRecord = System.currentTimeMillis();
                int totalDuration = (int) (timeWhenStopRecord - timeWhenStartRecord);
                // The total is wall-clock time that includes the stop() call, truncated to
                // seconds, so 1999 ms reports 1.
                setComplete(totalDuration / 1000);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                // Reached for failures in setup, prepare, start or the loop; onComplete is not
                // posted in this case.
                setError(e.getMessage());

            } finally {
                //无论成功与否都重置状态并释放录音器
                isRecording=false;
                // Setting isStoping too leaves both flags idle. release() runs on every path once
                // the MediaRecorder exists, so the microphone is freed for the next recording.
                isStoping=true;
                if(recorderInternal!=null){
                    recorderInternal.release();
                }

            }
        }

        /**
         * 写入6字节的AMR文件头(#!AMR\n)
         */
        private void writeAmrHead(OutputStream fosAmr) throws IOException {
            fosAmr.write(0x23);
            fosAmr.write(0x21);
            fosAmr.write(0x41);
            fosAmr.write(0x4D);
            fosAmr.write(0x52);
            fosAmr.write(0x0A);
        }
    }

    /************************************************************
     * 接口定义
     *************************************************************/
    /**
     * 录音监听器接口(录制在线程中，回调通过Handler发送到创建录音器的线程)
     */
    public interface RecorderListener {
        /***
         * 开始音频采样回调(音频采样正式启动前的回调)
         */
        void onStart();


        /**
         * 时长改变事件
         * @param duration 录音时长(秒)
         */
        void onDurationChanged(int duration);

        /**
         * 音量改变事件
         * @param value 音量级别
         */
        void onVolumeLevelChanged(int value);

        /**
         * 完成回调(录音正常结束时回调)
         *
         * @param totalDuration 录音总时长
         */
        void onComplete(int totalDuration);

        /**
         * 错误回调
         *
         * @param errorMessage 异常信息
         */
        void onError(String errorMessage);
    }
}
