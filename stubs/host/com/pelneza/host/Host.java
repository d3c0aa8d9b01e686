/*
 * Host setup: what an Android device gives the app and Robolectric lacks. Turns off the sdk-sandbox
 * flag that stops LocalActivityManager on SDK 35 under Robolectric.
 */
package com.pelneza.host;

import java.lang.reflect.Proxy;

import org.robolectric.util.ReflectionHelpers;

public class Host {
	/** Call before starting any activity. */
	public static void setUp() {
		Class<?> featureFlags = ReflectionHelpers.loadClass(Host.class.getClassLoader(),
				"com.android.sdksandbox.flags.FeatureFlags");
		Object off = Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class<?>[] { featureFlags },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Host.class.getClassLoader(),
				"com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
	}
}
