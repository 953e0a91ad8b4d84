// Stand-in for xUtils 2.x ViewUtils: fills @ViewInject fields of an Activity (and its superclasses below
// android.app.Activity) with activity.findViewById(id). Ids not found in the layout leave the field as it is.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = activity.findViewById(inject.value());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					throw new IllegalStateException("@ViewInject " + c.getName() + "." + field.getName(), e);
				}
			}
		}
	}
}
