/*
 * Compares the app's heap limit from Runtime.maxMemory() with a file size to grade how much room
 * an image decode has. The object also reports the system low-memory flag captured when it is
 * built. The size checks tighten in order: low when the heap is below four times the size, little
 * below half, none below a quarter. Each of these checks logs its inputs at error level.
 */
package com.welnoto.ischool.util.compresimage;

import android.app.Activity;
import android.app.ActivityManager;
import android.util.Log;

/**
 * 内存检查工具类
 */
public class MemoryCheck {

	/* 最大的允许分配的内存大小， 用于判断是否是坏手机 */
	private static final int BAD_PHONE_MEMORY = 1024 * 1024 * 30;

	/**
	 * Filled once in the constructor, so lowMemory reflects that moment, not the time of later
	 * calls.
	 */
	private ActivityManager.MemoryInfo info;

	public MemoryCheck(Activity activity) {

		ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		info = new ActivityManager.MemoryInfo();

		am.getMemoryInfo(info);
	}

	/**
	 * 判断内存是否允许分配的那么大，是否是坏手机
	 * 
	 * @return
	 */
	public boolean isBadPhone() {
		// Heap limit below 30 MB, or the system low-memory flag, counts as a bad
		// phone.
		return ((Runtime.getRuntime().maxMemory() < BAD_PHONE_MEMORY) || info.lowMemory);
	}

	/**
	 * 检查是否内存小
	 * 
	 * @param fileSize
	 * @return
	 */
	public boolean isLowMemory(long fileSize) {
		Log.e("MemoryCheck", "isLowMemory() --- max memory: " + Runtime.getRuntime().maxMemory());
		Log.e("MemoryCheck", "isLowMemory() --- file size: " + fileSize);
		Log.e("MemoryCheck", "isLowMemory() --- memory info lowMemory: " + info.lowMemory);
		// Example: a 10 MB file on a 32 MB heap needs 40 MB by this rule, so it counts as low.
		return Runtime.getRuntime().maxMemory() < (fileSize * 4) || info.lowMemory;
	}

	/**
	 * 低端内存
	 * 
	 * @param fileSize
	 * @return
	 */
	public boolean isLittleMemory(long fileSize) {
		Log.e("MemoryCheck", "isLittleMemory() --- max memory: " + Runtime.getRuntime().maxMemory());
		Log.e("MemoryCheck", "isLittleMemory() --- file size: " + fileSize);
		Log.e("MemoryCheck", "isLittleMemory() --- memory info lowMemory: " + info.lowMemory);
		return Runtime.getRuntime().maxMemory() < (fileSize / 2);
	}

	/**
	 * 无可用内存可以分配
	 * 
	 * @param fileSize
	 * @return
	 */
	public boolean isNoMemory(long fileSize) {
		Log.e("MemoryCheck", "isNoMemory() --- max memory: " + Runtime.getRuntime().maxMemory());
		Log.e("MemoryCheck", "isNoMemory() --- file size: " + fileSize);
		Log.e("MemoryCheck", "isNoMemory() --- memory info lowMemory: " + info.lowMemory);
		return Runtime.getRuntime().maxMemory() < (fileSize / 4);
	}
}
