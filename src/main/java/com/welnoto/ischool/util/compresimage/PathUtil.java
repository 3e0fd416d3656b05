/*
 * Supplies output and scratch file paths for compressed images from the app's temp-file helpers.
 */
package com.welnoto.ischool.util.compresimage;

import android.os.Environment;

import com.welnoto.ischool.util.FileHelper;
import com.welnoto.ischool.util.LocalStorageHelper;

import java.io.File;

/**
 * 本地存储路径操作工具类
 */
public class PathUtil {
	/* 存放图片的地方 */
	private static String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/";

	/**
	 * 获取存储路径
	 * 
	 * @return
	 */
	public static String getSavePath() {
		// The first .jpg in the temp name is cut and n.jpg appended, so abc.jpg becomes abcn.jpg;
		// a name without .jpg is returned unchanged.
		String path = LocalStorageHelper.createTempFile(".jpg").getPath();
		int t = path.indexOf(".jpg");
		if (t != -1) {
			path = path.substring(0, t);
			path += "n.jpg";
		}
		return path;
	}

	public static File getTempPath() {
		return FileHelper.createTempFile("temp");
	}
}
