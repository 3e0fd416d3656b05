package com.welnoto.ischool.common;

/**
 * long  lat
 */   
public class LongitudeLatitude {
	
	/**
	 * Plain holder with no range checks on either value.
	 */
	public double longitude;// 经度
	public double latitude; // 纬度
}
