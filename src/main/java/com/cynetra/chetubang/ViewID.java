/*
 * Field annotation kept at runtime so that BaseViewHolder.initViews can read the layout id by
 * reflection.
 */
package com.cynetra.chetubang;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注控件字段，由initViews按id自动查找并赋值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewID {
    int id();
}
