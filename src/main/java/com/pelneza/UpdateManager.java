package com.pelneza;

import android.app.Activity;
import android.content.Context;

/** Asks the server for the newest version and offers the update. */
public class UpdateManager {
	public UpdateManager(Context context) { throw new UnsupportedOperationException("issue 4"); }

	public UpdateManager(Context context, Activity activity) { throw new UnsupportedOperationException("issue 4"); }

	public int checkUpdate() { throw new UnsupportedOperationException("issue 4"); }
}
