/*
 * Holds the media picker's shared state in static fields: size and count limits, request codes, a
 * committed selection of images plus one video, and a temporary selection built while choosing.
 * Each selection is cleared by its own reset method. The helpers compute file sizes, format a
 * video duration as mm:ss and ask the media scanner to index new files.
 */
package com.welnoto.ischool.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.welnoto.ischool.model.MediaModel;
import com.welnoto.ischool.util.BroadcastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MediaStoreConstants {
	
	public static int MAX_MEDIA_LIMIT = 9;
	
	/**
	 * 图片文件最大尺寸
	 */
	public static int SELECTED_IMAGE_SIZE_IN_KB = 8192;
	/**
	 * 视频文件最大尺寸
	 */
	public static int SELECTED_VIDEO_SIZE_IN_KB = 8192;
	
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	
	public final static int BUCKET_SELECT_IMAGE_CODE	= 1000; 
	public final static int BUCKET_SELECT_VIDEO_CODE	= 2000;
	
	// 相机拍摄照片保存地址Uri
	public static Uri URI_CameraPhoto = null;
	// 已选择照片
	public static ArrayList<MediaModel> SelectedImageList = new ArrayList<MediaModel>();
	public static ArrayList<MediaModel> TempImageList = new ArrayList<MediaModel>();
	
	/**
	 * Constant value for the media type extra passed to the 
	 * intent
	 */
	public final static int MEDIA_TYPE_IMAGE = 1;
	public final static int MEDIA_TYPE_VIDEO = 2;
	
	// 已选择视频
	public static MediaModel SelectedVideoItem;
	// 是否已选择了视频
	public static boolean IS_SELECTED_VIDEO = false;
	// 选择过程中的视频临时对象
	public static MediaModel TempVideoItem;
	
	public static void resetMediaConstntsSelectItemAndList(){
		SelectedImageList.clear();  // 已选择照片清空
		SelectedVideoItem = null; 	// 已选择视频对象置空
	}
	
	public static void resetMediaConstntsTempItemAndList(){
		TempImageList.clear();  // 临时图片列表清空
		TempVideoItem = null; 	// 临时视频对象置空
	}
	
	
	/**
	 * 计算媒体文件大小
	 * 
	 * @return 文件大小（单位：KB）
	 */
	public static long calcMediaFileSize_KB(File mediaFile) {
		return (mediaFile.length() / 1024);
	}
	
	/**
	 * 计算媒体文件大小
	 * 
	 * @return 文件大小（单位：MB），未超过限制时返回0
	 */
	public static long calcMediaFileSize(File mediaFile, boolean isImage) {
		 // Returns whole megabytes only when the size in KB exceeds the current limit for the
		 // file's type, and 0 otherwise. With the default 8192, an 8704 KB file gives 8 because of
		 // integer division, and a file of exactly 8192 KB gives 0.
		 long mFSizeInMB =(long) (mediaFile.length() / 1024 / 1024);
		 int fsize = (isImage ? MediaStoreConstants.SELECTED_IMAGE_SIZE_IN_KB : MediaStoreConstants.SELECTED_VIDEO_SIZE_IN_KB);
		 if (calcMediaFileSize_KB(mediaFile) > fsize)
		 {
			 return mFSizeInMB;
		 }else
		 {
			 return 0;
		 }
	}
	
	/**
	 * 计算视频文件的持续时间
	 * 
	 * @return 持续时间（格式：分:秒）
	 */
	public static String calcMediaVideoFileDuration(int duration) {
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		// The duration in milliseconds is formatted as a time since the epoch, in UTC so no local
		// offset shifts it. 75000 gives 01:15. Hours are dropped, so 3700000 gives 01:40.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date();
		date.setTime(duration);
		String time = formatter.format(date);
		return time;
	}
	
	public static void updateMedia(Activity context, String filePath) {
		if (!TextUtils.isEmpty(filePath))
		{
			MediaScannerConnection.scanFile(context, new String[]{filePath}, null, 
					new MediaScannerConnection.OnScanCompletedListener() {
						
				public void onScanCompleted(String path, Uri uri) {
					Log.i("ExternalStorage", "Scanned " + path + ":");
					Log.i("ExternalStorage", "-> uri=" + uri);
				}
			});
		}
		
		// This runs independently of the path scan above, so a stored camera photo URI is
		// broadcast for scanning even when filePath was also given.
		if (URI_CameraPhoto != null)
		{
			BroadcastUtil.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, MediaStoreConstants.URI_CameraPhoto));
		}
	}
}
