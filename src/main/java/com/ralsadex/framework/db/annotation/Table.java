/*
 * Marks an entity class; runtime retention on a type lets its table version be read through
 * reflection.
 */
package com.ralsadex.framework.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体表注解。version 是表结构版本，变化时表被重建。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    int version();

}
