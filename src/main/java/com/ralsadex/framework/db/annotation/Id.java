/*
 * Marks the primary-key field of an entity class; runtime retention lets the strategy value be
 * read through reflection.
 */
package com.ralsadex.framework.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键字段注解。strategy 3: INTEGER PRIMARY KEY，值为0时由SQLite分配并回写到字段。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {

    int strategy();

}
