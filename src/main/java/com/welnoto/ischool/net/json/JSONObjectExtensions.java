/*
 * Static helpers over org.json objects: a case-insensitive key lookup, a typed read by name that
 * the model mapper uses for simple fields, and a put wrapper that turns the checked JSONException
 * into an unchecked one.
 */
package com.welnoto.ischool.net.json;

import com.welnoto.ischool.common.Convert;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectExtensions {

	/**
	 * 获取被忽略大小写的属性值，如果可以没有找到返回null
	 * @param object
	 * @param name
	 * @return
	 */
	public static final Object getIgnoreCase(JSONObject object,String name){
		return getIgnoreCase(object, name, null);
	}
	/**
	 * 获取被忽略大小写的属性值，如果可以没有找到返回指定的值(defaultValue)
	 * @param object
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public static final Object getIgnoreCase(JSONObject object,String name,Object defaultValue){
		// Scans every key linearly, and if keys differ only in case, whichever the iterator yields
		// first wins.
		Iterator<String> iterator = object.keys();
		String key;
		while(iterator.hasNext()){
			key=iterator.next();
			if(key.equalsIgnoreCase(name)){
				try{
					return object.get(key);
				}catch(JSONException ex){
					return defaultValue;
				}
			}
		}
		return defaultValue;
	}
	
	/**
	 * 按类型从json对象中取值。
	 * @param object
	 * @param name
	 * @param type
	 * @return
	 */
	public static final Object getByType(JSONObject object,String name,Class<?> type){
		Object value = null;
		if(type == String.class)
			value = object.optString(name);
		else if(type == boolean.class || type == Boolean.class){
			boolean b=false;
			try{
				b = object.getBoolean(name);
			}catch(Exception e){
				// A non-boolean value falls back to a number test, so 0 or a missing key gives
				// false and 5 gives true.
				b=object.optInt(name)!=0;
			}
			value = b;
		}
		else if(type == int.class || type == Integer.class)
			value = object.optInt(name);
		else if(type == long.class || type == Long.class)
			value = object.optLong(name);
		else if(type == double.class || type == Double.class)
			value = object.optDouble(name);
		else if(type == Date.class)
			value = Convert.toDate(object.optString(name,"1970-1-1"));
		else
			throw new RuntimeException("不支持的类型："+type.getName());
		return value;
	}
	
	/**
	* 包装JSONObject的putOpt，将JSONException转为RuntimeException抛出
	* @param object
	* @param name
	* @param value
	* @return
	*/
	public static final JSONObject putOpt(JSONObject object, String name, Object value) {
       try {
           // putOpt does nothing when the name or value is null, so a null value leaves any
           // existing entry in place.
           return object.putOpt(name, value);
       } catch (JSONException e) {
           throw new RuntimeException(e);
       }
	}
}
