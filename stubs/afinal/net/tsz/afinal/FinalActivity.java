// Stand-in for the afinal library's view injection, which no registry serves: only the member
// the app calls.
package net.tsz.afinal;

import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FinalActivity {

	/**
	 * Sets each @ViewInject field of target, in its class and superclasses, to the view of that id
	 * under root, and wires the named click method.
	 */
	public static void initInjectedView(final Object target, View root) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = root.findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(target, view);
					if (view != null && inject.click().length() > 0) {
						final Method method = target.getClass().getMethod(inject.click(), View.class);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									method.invoke(target, v);
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							}
						});
					}
				} catch (Exception e) {
					throw new RuntimeException("cannot inject " + field.getName(), e);
				}
			}
		}
	}
}
