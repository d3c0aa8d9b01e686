/*
 * Host setup: what an Android device gives the app and Robolectric lacks. Turns off the sdk-sandbox
 * flag that stops LocalActivityManager on SDK 35 under Robolectric, registers the MediaStore and
 * contacts providers, and gives MediaPlayer the media info of the files it plays. Also the tests'
 * wait for work that the app hands to its own threads.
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
		// The system's MediaStore and contacts providers, and MediaPlayer's media info.
		org.robolectric.Robolectric.setupContentProvider(MediaProvider.class, "media");
		org.robolectric.Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		AudioInfo.install();
	}

	/** Idles the main looper until done holds; fails after 10 seconds. */
	public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			org.junit.Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	private static com.pelneza.server.RingServer server;

	/**
	 * Stops the server stand-in started before, starts a fresh one (data from stubs/server/data) on a
	 * free loopback port and points the app's "server_url" setting at it.
	 */
	public static void startServer() {
		if (server != null)
			server.stop();
		try {
			server = com.pelneza.server.RingServer.start(0, new java.io.File("stubs/server/data"));
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
				.edit().putString("server_url", "http://localhost:" + server.getPort() + "/").commit();
	}
}
