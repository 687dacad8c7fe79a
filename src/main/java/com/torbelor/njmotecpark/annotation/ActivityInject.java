/*
 * A class annotation kept at runtime so that BaseActivity can read it in onCreate to choose the
 * layout, toolbar title and navigation icon. The value -1 marks a field as unset, and the title
 * and icon are skipped when unset.
 */
package com.torbelor.njmotecpark.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityInject {
    /**请输入布局id*/
    int contentViewId() default -1;
    /**请输入标题栏文本*/
    int toolBarTitle() default -1;
    /**请输入标题栏icon*/
    int toolBarNavigationIcon() default -1;
}
