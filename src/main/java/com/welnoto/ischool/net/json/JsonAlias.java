/*
 * Runtime field annotation naming the JSON keys the mapper tries instead of the field's own name.
 */
package com.welnoto.ischool.net.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * json属性别名。
 * 使用json对象模型时，默认按照属性命名方式从json对象填充模型属性。
 * 但遇到对方返回的json属性名与客户端不一致时，可手动指定（多个名字以,号分割）
 * 
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsonAlias {

   // Names are joined, lowercased and split on commas, so {"A,b","c"} gives a, b and c.
   public String[] value(); 
}
