/*
 * Reads one JSON array element as a requested Java type, with the same type rules the mapper uses
 * for list items; any other type throws a RuntimeException.
 */
package com.welnoto.ischool.net.json;

import com.welnoto.ischool.common.Convert;

import java.util.Date;

import org.json.JSONArray;

public class JSONArrayExtensions {


	/**
	 * 按类型从数组中取值。
	 * @param array
	 * @param index
	 * @param type
	 * @return
	 */
	public static final Object getByType(JSONArray array,int index,Class<?> type){
		Object value = null;
		if(type == String.class)
			value = array.optString(index);
		else if(type == boolean.class || type == Boolean.class){
			boolean b=false;
			try{
				b = array.getBoolean(index);
			}catch(Exception e){
				// getBoolean throws unless the element is a boolean or a true/false string, so the
				// fallback is a number test: 1 gives true, and a missing or non-numeric element
				// gives false.
				b=array.optInt(index)!=0;
			}
			value = b;
		}
		else if(type == int.class || type == Integer.class)
			value = array.optInt(index);
		else if(type == long.class || type == Long.class)
			value = array.optLong(index);
		else if(type == double.class || type == Double.class)
			value = array.optDouble(index);
		else if(type == Date.class)
			value = Convert.toDate(array.optString(index,"1970-1-1"));
		else
			throw new RuntimeException("不支持的类型："+type.getName());
		return value;
	}
}
