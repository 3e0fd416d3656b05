package com.welnoto.ischool.net.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置此属性的json模型，在默认的自动填充完成后，会调用模型中声明的onAfterFillJsonModel方法。
 * 
 *         <p>
 *         void onAfterFillJsonModel(JSONObject json) { //do your self }
 *         </p>
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface JsonCustomFill {

}
