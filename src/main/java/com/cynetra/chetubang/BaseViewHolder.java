/*
 * Row holder base whose constructor fills @ViewID fields by reflection from the row view. The
 * static initViews is also used by BaseActivity and BaseFragment to fill their own fields.
 */
package com.cynetra.chetubang;

import android.view.View;

import java.lang.reflect.Field;

/**
 * 列表项的ViewHolder，构造时按@ViewID查找控件
 */
public abstract class BaseViewHolder {

    public BaseViewHolder(View convertView) {
        initViews(this, convertView);
    }

    public abstract void setValues(Object object);

    /**
     * 为target及其父类中标注@ViewID的字段赋值
     */
    static void initViews(Object target, View view) {
        // Walks up from the runtime class to just below Object, so fields declared in superclasses
        // are filled too; setAccessible reaches private ones.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewID viewID = field.getAnnotation(ViewID.class);
                if (viewID != null) {
                    field.setAccessible(true);
                    try {
                        // An id missing from the view stores null rather than failing, while a
                        // view whose type does not fit the field throws IllegalArgumentException.
                        field.set(target, view.findViewById(viewID.id()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
