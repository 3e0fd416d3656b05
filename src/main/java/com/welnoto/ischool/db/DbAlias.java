/*
 * Annotation for fields that carries one required string value and is kept at runtime so that
 * reflection can read it.
 */
package com.welnoto.ischool.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DbAlias {
    String value();
}
