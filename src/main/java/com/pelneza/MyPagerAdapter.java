package com.pelneza;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;

/** Pages over the main screen's tab views. */
public class MyPagerAdapter extends PagerAdapter {
	public MyPagerAdapter(ArrayList<View> views) { throw new UnsupportedOperationException("issue 4"); }

	@Override
	public int getCount() { throw new UnsupportedOperationException("issue 4"); }

	@Override
	public boolean isViewFromObject(View view, Object object) { throw new UnsupportedOperationException("issue 4"); }
}
