/*
 * Checked exception thrown when image decoding or rotation lacks memory.
 */
package com.welnoto.ischool.util.compresimage;

/**
 * 内存不足异常
 */
public class LowMemoryException extends Exception {

	private static final long serialVersionUID = 2372359181543668494L;
}
