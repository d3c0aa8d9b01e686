package com.pelneza;

import android.app.Activity;

/** Trims a sound and saves the selection as a ringtone, notification, alarm or music. */
public class RingdroidEditActivity extends Base {
	static Activity activity;
}
