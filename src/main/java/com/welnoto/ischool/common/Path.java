/*
 * Returns a file name's extension with its dot, so "clip.mp4" gives ".mp4". Null, empty, dotless
 * or dot-ending names come back unchanged.
 */
package com.welnoto.ischool.common;

import com.welnoto.ischool.util.StringHelper;

public class Path {

	public static String getExtension(String file) {
		if (StringHelper.isNullOrEmpty(file))
			return file;

		int splitIndex = file.lastIndexOf('.');
		if (splitIndex > -1 && splitIndex < (file.length() - 1))
			return file.substring(splitIndex);
		return file;
	}

}
