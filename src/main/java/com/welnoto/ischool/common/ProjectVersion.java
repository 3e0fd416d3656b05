/*
 * Defines product build codes in which the hundreds digit picks the product line and the last
 * digit picks the role: 0 teacher, 1 parent, 2 management. The is* checks return fixed values and
 * never compare these codes. As written, they report a CMHSCHOOL teacher build and answer false
 * for every other line and role.
 */
package com.welnoto.ischool.common;

/**
 * 项目版本
 */
public class ProjectVersion {

	/**
	 * ISCHOOL教师版
	 */
	public static final int PROJECT_VERSION_ISCHOOL_TEACHER = 0;

	/**
	 * ISCHOOL家长版
	 */
	public static final int PROJECT_VERSION_ISCHOOL_PARENT = 1;

	/**
	 * ISCHOOL管理版(m版本)
	 */
	public static final int PROJECT_VERSION_ISCHOOL_MASTER = 2;

	/**
	 * CMHSCHOOL教师版
	 */
	public static final int PROJECT_VERSION_CMHSCHOOL_TEACHER = 100;

	/**
	 * CMHSCHOOL家长版
	 */
	public static final int PROJECT_VERSION_CMHSCHOOL_PARENT = 101;

	/**
	 * CMHSCHOOL管理版(m版本)
	 */
	public static final int PROJECT_VERSION_CMHSCHOOL_MASTER = 102;

	/**
	 * YXTSCHOOL教师版
	 */
	public static final int PROJECT_VERSION_YXTSCHOOL_TEACHER = 200;

	/**
	 * YXTSCHOOL家长版
	 */
	public static final int PROJECT_VERSION_YXTSCHOOL_PARENT = 201;

	/**
	 * YXTSCHOOL管理版(m版本)
	 */
	public static final int PROJECT_VERSION_YXTSCHOOL_MASTER = 202;

	/**
	 * ZYSCHOOL教师版
	 */
	public static final int PROJECT_VERSION_ZYSCHOOL_TEACHER = 300;

	/**
	 * ZYSCHOOL家长版
	 */
	public static final int PROJECT_VERSION_ZYSCHOOL_PARENT = 301;

	/**
	 * ZYSCHOOL管理版(m版本)
	 */
	public static final int PROJECT_VERSION_ZYSCHOOL_MASTER = 302;

	/**
	 * 是否是Ischool构建
	 */
	public static boolean isISCHOOL() {
		return false;
	}
	
	/**
	 * 是否是YXTSCHOOL构建
	 */
	public static boolean isYXTSCHOOL() {
		return false;
	}

	/**
	 * 是否是CMHSCHOOL构建
	 */
	public static boolean isCMHSCHOOL() {
		// This is the only one of the four product-line checks that returns true, so code
		// branching on them takes the CMHSCHOOL path.
		return true;
	}
	
	/**
	 * 是否是ZYSCHOOL构建
	 */
	public static boolean isZYSCHOOL() {
		return false;
	}

	/**
	 * 是否是老师构建
	 */
	public static boolean isTeacher() {
		// isParent and isMaster both return false, so role-based branches always take the teacher
		// path.
		return true;
	}

	/**
	 * 是否是家长构建
	 */
	public static boolean isParent() {
		return false;
	}

	/**
	 * 是否是管理构建
	 */
	public static boolean isMaster() {
		return false;
	}
}
