/*
 * Annotation for types with one required string value, kept at runtime so that it can be read
 * through reflection.
 */
package com.welnoto.ischool.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DbDataPrimaryKey {
    String value();
}
