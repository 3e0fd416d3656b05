package com.welnoto.ischool.net.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Json数据模型注解。
 * 
 * <p>
 * 利用json对象模型，可以将json对象数据转化为java对象：
 * <ol>
 * <li>默认以属性名（忽略大小写）作为json属性名，也可使用{@link JsonAlias}注解手动指定
 * <li>实现 IJsonModel 的属性将会进行递归填充
 * <li>支持 String、int、long、double、boolean 和 Date 类型，使用{@link JsonList}注解支持列表
 * <li>在模型类上加上注解{@link JsonCustomFill}并提供方法<br/>
 * <code>
 * void onAfterFillJsonModel(JSONObject json)
 * </code><br/>
 * 将会在当前模型填充完毕后调用该方法。
 * </ol>
 * </p>
 * 
 * @see JsonAlias
 * @see JsonList
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonModel {

}
