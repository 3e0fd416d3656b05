/*
 * Takes JPEG photos and records video through a caller-supplied Camera and preview Surface, using
 * mIsRecording as a single busy flag that turns away new captures until the current one ends.
 * takePicture rotates the JPEG when the display orientation is not 90, then hands the bytes to a
 * callback or writes them to a file. beginRecordVideo starts a recording, and it ends through
 * endRecordVideo or a recorder event. Every end goes through onRecordComplete. With the
 * no-argument constructor, call setCamera and setSurface before capturing, and call release last.
 */
package com.welnoto.ischool.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 使用MediaRecorder类录制视频或拍摄照片的辅助类
 * 
 */
public class IschoolMediaRecorder {

	public static final String TAG = "IschoolMediaRecorder";

	Context mContext;
	
	Camera mCamera = null;
	Surface mSurface = null;

	MediaRecorder mRecorder = null;

	int mCameraMode = 0;

	volatile boolean mIsRecording = false;
	/**
	 * Degrees. Photos are rotated by this value minus 90, so the default 90 needs no rotation, 0
	 * rotates by -90 and 180 rotates by 90. Video receives the value unchanged as its orientation
	 * hint.
	 */
	int mDisplayOrientation = 90;

	public IschoolMediaRecorder() {
		this.mRecorder = new MediaRecorder();
	}

	public IschoolMediaRecorder(Context context, Camera camera, Surface surface) {
		this.mContext = context;
		this.mCamera = camera;
		this.mSurface = surface;
		this.mRecorder = new MediaRecorder();
	}

	public void setCamera(Camera camera) {
		this.mCamera = camera;
	}

	public void setSurface(Surface surface) {
		this.mSurface = surface;
	}

	public void release() {
		if (this.mRecorder != null) {
			this.mRecorder.reset();
			this.mRecorder.release();
			this.mRecorder = null;
		}
		this.mSurface = null;
		this.mCamera = null;
	}

	public boolean getIsRecording() {
		return mIsRecording;
	}

	public int getCameraMode() {
		return mCameraMode;
	}

	public void setCameraMode(int mCameraMode) {
		// 录制中切换模式时上报异常，模式仍会被切换
		if (mIsRecording) {
			CrashReport.postCatchedException(
					new CrashReportException("录制模式下不可切换模式",
							new RuntimeException()));
		}
		this.mCameraMode = mCameraMode;
	}

	public void changeDisplayOrientation(int orientation) {
		this.mDisplayOrientation = orientation;
	}

	/**
	 * 录制完成回调
	 */
	public interface ICompleteCallback {
		void onComplete(boolean isSuccess);
	}

	/**
	 * 拍摄照片
	 * 
	 * @param jpeg 拍摄完成后接收jpeg数据的回调
	 */
	public void takePicture(final Camera.PictureCallback jpeg) {
		if (mIsRecording) {
			return;
		}
		// The flag is raised before the asynchronous camera call. It is cleared again on the
		// rotation-failure path, in the finally after the caller's callback, or in the outer catch
		// if takePicture itself throws.
		mIsRecording = true;
		try {
			mCamera.takePicture(null, null, new Camera.PictureCallback() {

				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					if (mDisplayOrientation != 90) {
						try {
							// If rotation fails, the caller's callback is never called, and the
							// toast needs mContext to be set.
							data = rotaingImage(data, mDisplayOrientation - 90);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mContext, "处理图像显示方向失败，请稍后重试或尝试竖屏拍摄。", Toast.LENGTH_LONG).show();
							mIsRecording = false;
							return;
						}
					}
					try{
						jpeg.onPictureTaken(data, camera);
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						mIsRecording = false;
					}
				}
			});
		} catch (Exception e) {
			mIsRecording = false;
			e.printStackTrace();
		}
	}

	/**
	 * 拍摄照片 拍摄后图片保存在指定路径内
	 * 
	 * @param jpegOutPath
	 *            保存jpeg图片路径
	 */
	public void takePicture(final String jpegOutPath) {
		takePicture(new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				File pictureFile = new File(jpegOutPath);
				try {
					FileOutputStream fos = new FileOutputStream(pictureFile);
					fos.write(data);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 旋转图片
	 * 
	 * @param jpgData 原始jpeg数据
	 * @param angle 旋转角度
	 * @return 旋转后的jpeg数据，处理失败时返回原始数据
	 * @throws IOException
	 */
	private byte[] rotaingImage(byte[] jpgData, int angle) throws IOException {
		// Decoding sits outside the try, so an exception from it reaches takePicture's handler.
		// After decoding, a Matrix rotates the bitmap into a copy, which is re-encoded as JPEG at
		// quality 100. Any Throwable during rotation or encoding is logged, and the original bytes
		// are returned unrotated.
		Bitmap srcBitmap = ImageUtil.decodeByteArray(jpgData, 720);
		Bitmap rotatedBitmap = null;
		ByteArrayOutputStream baos = null;
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(),
							matrix, true);
			srcBitmap.recycle();
			srcBitmap = null;
			
			baos = new ByteArrayOutputStream();
			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] rotaing_image_bytes = baos.toByteArray();
			return rotaing_image_bytes;
		} catch (Throwable ex) {
 			ex.printStackTrace();
		} finally{
			if (srcBitmap != null) {
				srcBitmap.recycle();
				srcBitmap = null;
			}
			if (rotatedBitmap != null) {
				rotatedBitmap.recycle();
				rotatedBitmap = null;
			}
			if (baos != null) {
				baos.close();
			}
		}

		return jpgData;
	}

	ICompleteCallback mRecorderCompleteCallback;

	/**
	 * 录制视频
	 * 
	 * @param mp4OutPath
	 * @param limitTimeSeconds
	 * @param recordCallback
	 */
	public void beginRecordVideo(final String mp4OutPath,
			final int limitTimeSeconds,
			final ICompleteCallback recordCallback) {
		if (mIsRecording) {
			return;
		}
		mIsRecording = true;
		this.mRecorderCompleteCallback = recordCallback;
		// The first pass caps the video bit rate. If prepare or start then throws a
		// RuntimeException, the loop retries once with the profile's own bit rate.
		boolean isCanLimitBandwidth = true;
		try {
			// The camera must be unlocked before the recorder can use it. Both sources are set
			// before setProfile, because the profile also fixes the output format.
			mCamera.unlock();
			mRecorder.setCamera(mCamera);

			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			while (true) {
				CamcorderProfile profile = CameraHelper
						.getBestCamcorderProfile();

				if (isCanLimitBandwidth) {
					// 限制带宽
					profile.videoBitRate = 512000;// bps
				}
				mRecorder.setProfile(profile);
				mRecorder.setAudioEncodingBitRate(profile.audioBitRate);
				mRecorder.setAudioChannels(profile.audioChannels);
				mRecorder.setAudioSamplingRate(profile.audioSampleRate);
				mRecorder.setAudioEncoder(profile.audioCodec);

				// Seconds become milliseconds, so 15 gives 15000. Reaching the limit raises
				// MAX_DURATION_REACHED, which the info listener reports as success.
				mRecorder.setMaxDuration(limitTimeSeconds * 1000);
				mRecorder.setOutputFile(mp4OutPath);
				mRecorder.setOrientationHint(mDisplayOrientation);
				mRecorder.setPreviewDisplay(mSurface);
				mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
					@Override
					public void onInfo(MediaRecorder mediarecorder, int what,
							int extra) {
						switch (what) {
						case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
						case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
							onRecordComplete(true);
							break;
						case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
							onRecordComplete(false);
							break;
						default:
							Log.e(TAG, "mRecorder.setOnInfoListener.onInfo: what:" + what + " extra:" + extra);
							break;
						}
					}
				});
				
				mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
					@Override
					public void onError(MediaRecorder mediarecorder, int what, int extra) {
						Log.e(TAG, "mRecorder.setOnErrorListener.onError: what:" + what + " extra:" + extra);
						onRecordComplete(false);
					}
				});

				try {
					mRecorder.prepare();
					mRecorder.start();
					break;
				} catch (Exception ex) {
					if ((ex instanceof RuntimeException)
							&& isCanLimitBandwidth) {
						// 可能是限制带宽的缘故
						isCanLimitBandwidth = false;
						// reset drops the camera, the sources and every setting, so they are set
						// again before the next pass re-applies the profile. With the cap now off,
						// a second failure falls through to onRecordComplete(false).
						mRecorder.reset();
						mRecorder.setCamera(mCamera);
						mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
						continue;
					}
					ex.printStackTrace();
					onRecordComplete(false);
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			onRecordComplete(false);
		}
	}

	/**
	 * 结束录制视频
	 */
	public void endRecordVideo() {
		//release()之后mRecorder为null
		if (mRecorder != null && mIsRecording) {
			try {
				mRecorder.stop();
				onRecordComplete(true);
			}catch (Exception ex) {
				onRecordComplete(false);
			}
		}
	}
	
	/**
	 * Every recording outcome ends here, and it relies on beginRecordVideo having set
	 * mRecorderCompleteCallback. The flag is cleared before the callback runs, so the callback may
	 * start a new capture.
	 */
	private void onRecordComplete(boolean isSuccess) {
		try{
			mRecorder.reset();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			mIsRecording = false;
			this.mRecorderCompleteCallback.onComplete(isSuccess);
		}
	}

}
