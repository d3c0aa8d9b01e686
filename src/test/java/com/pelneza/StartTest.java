/*
 * Checks that the splash screen, with offline committed to the default shared preferences before
 * it starts, opens LocalActivity once two seconds of main-looper time have passed.
 */
package com.pelneza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.pelneza.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void offlineSplashGoesToLocalScreen() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_key_offline", true).commit();
		HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
		// Advances the looper clock 2 s so the splash's delayed hand-off runs before the started
		// intent is read.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(hello).getNextStartedActivity();
		assertEquals(LocalActivity.class.getName(), next.getComponent().getClassName());
	}
}
