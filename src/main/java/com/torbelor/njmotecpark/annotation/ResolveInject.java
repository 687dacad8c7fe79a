/*
 * A method annotation kept at runtime and holding one int flag: 1 by default, 0 to turn parsing
 * off.
 */
package com.torbelor.njmotecpark.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResolveInject {
    /**请求数据解析（1解析，0不解析）*/
    int isResolve() default 1;
}
