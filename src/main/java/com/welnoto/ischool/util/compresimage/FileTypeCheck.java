package com.welnoto.ischool.util.compresimage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件类型检查: by the file's content, not its name.
 */
public class FileTypeCheck {

	/**
	 * Whether the file starts with JPEG's start-of-image marker (FF D8 FF); false when it can't be
	 * read.
	 */
	public static boolean isJpgFile(String path) {
		byte[] head = new byte[3];
		try (InputStream in = new FileInputStream(path)) {
			// A file shorter than 3 bytes counts as not JPEG. try-with-resources closes the stream
			// on every path.
			return in.read(head) == 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8
					&& (head[2] & 0xFF) == 0xFF;
		} catch (IOException e) {
			return false;
		}
	}
}
