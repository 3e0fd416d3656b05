/*
 * Copies field values from source onto target by reflection, over the fields
 * ClassExtensions.getAllDeclaredFields gives for the target's class. A field that fails is logged
 * and skipped.
 */
package com.welnoto.ischool.common;

import java.lang.reflect.Field;

public class ObjectExtensions {

	public static void copyTo(Object source,Object target){
		for(Field field:ClassExtensions.getAllDeclaredFields(target.getClass())){
			try {
				field.setAccessible(true);
				Object value = field.get(source);
				field.set(target,value);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
}
