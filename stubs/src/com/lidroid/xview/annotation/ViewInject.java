/*
 * Stand-in for the view injector's ViewInject annotation: marks an Activity field that
 * ViewUtils.inject sets to findViewById(value()).
 */
package com.lidroid.xview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
