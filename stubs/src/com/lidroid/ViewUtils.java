/*
 * Stand-in for the view injector's ViewUtils: sets each @ViewInject field declared by the
 * activity's class to the view with that id.
 */
package com.lidroid;

import android.app.Activity;

import com.lidroid.xview.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Activity activity) {
		// Only @ViewInject fields here; xUtils also binds event handlers.
		for (Field field : activity.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject != null) {
				field.setAccessible(true);
				try {
					field.set(activity, activity.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
