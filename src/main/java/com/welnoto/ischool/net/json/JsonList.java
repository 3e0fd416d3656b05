/*
 * Runtime field annotation that has the mapper fill the field as a list from a JSON array.
 */
package com.welnoto.ischool.net.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 集合类型字段，itemType指定列表元素的类型。
 * 
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsonList {
	// An IJsonModel type is filled from each element object; other types use the array reader.
	Class<?> itemType();
}
