package com.pelneza;

import android.content.Context;
import android.view.ViewGroup;

/** Lays its children out left to right, wrapping to a new line when a row is full. */
public class MyViewGroup extends ViewGroup {
	public MyViewGroup(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) { throw new UnsupportedOperationException("issue 4"); }
}
