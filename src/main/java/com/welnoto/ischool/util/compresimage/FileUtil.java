/*
 * Static file helpers used around image compression: writing a bitmap as a quality-100 JPEG to a
 * path from PathUtil, copying a file or a stream to a given path, deleting a file, and formatting
 * a byte count as MB or KB text. On success, the copy helpers return the target path they were
 * given and close the streams they open or receive.
 */
package com.welnoto.ischool.util.compresimage;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;

/**
 * 文件读写工具类
 */
public class FileUtil {

	/**
	 * 压缩手机文件到本地文件
	 * 
	 * @return
	 * @throws FileNotFoundException
	 */
	public static String write2LocalFile(Bitmap bitmap, float errId) throws FileNotFoundException {
		String path = PathUtil.getSavePath();
		File file = new File(path);
		// The stream is closed after compressing; the caller gets only the path back, and errId is
		// unused.
		FileOutputStream fos = new FileOutputStream(file, false);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * 获得文件大小
	 * 
	 * @param path
	 * @return
	 */
	public static String computSize(String path) {
		File tempFile = new File(path);
		return FileUtil.bytes2kb(tempFile.length());
	}

	/**
	 * 将源文件复制到一个新文件
	 * 
	 * @param orgFile
	 * @param realPathFromSD
	 * @return
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static String copy2File(File orgFile, String realPathFromSD) throws IOException, FileNotFoundException {
		// 目标文件
		String targetFileStr = realPathFromSD;
		File targetFile = new File(targetFileStr);
		// 将源文件复制到目标位置
		InputStream instreams = new FileInputStream(orgFile);
		OutputStream outstreams = new FileOutputStream(targetFile);

		FileChannel inChannel = ((FileInputStream) instreams).getChannel();
		FileChannel outChannel = ((FileOutputStream) outstreams).getChannel();

		// A single transferTo call from position 0 asks for the whole source size in bytes; the
		// target was truncated when its FileOutputStream opened.
		inChannel.transferTo(0, inChannel.size(), outChannel);

		instreams.close();
		inChannel.close();

		outstreams.close();
		outChannel.close();
		return targetFileStr;
	}

	/**
	 * 将文件输入流写入一个新文件
	 * 
	 * @param fileStream
	 * @param realPathFromSD
	 * @return
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static String write2File(InputStream fileStream, String realPathFromSD) throws IOException, FileNotFoundException {

		OutputStream os = new FileOutputStream(realPathFromSD); // 文件地址
		byte input[] = new byte[1024];
		int len;
		// Copies in 1 KB chunks until read returns -1; the caller's stream is closed afterwards,
		// so it cannot be read again.
		while ((len = fileStream.read(input)) != -1) {
			os.write(input, 0, len);
		}
		fileStream.close();
		os.close();
		return realPathFromSD;
	}

	/**
	 * 删除一个 文件
	 * 
	 * @param file
	 */
	public static void deletFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public static String bytes2kb(long fileLenth) {
		BigDecimal filesize = new BigDecimal(fileLenth);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		// Example: 1572864 bytes gives 1.5, shown in MB; exactly 1048576 gives 1.0, which is not
		// above 1, so it shows as 1024.0 KB. ROUND_UP at two decimals makes 2048 bytes 0.01 MB
		// before it is shown as 2.0 KB.
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
		if (returnValue > 1)
			return (returnValue + "  MB ");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
		return (returnValue + "  KB ");
	}
}
