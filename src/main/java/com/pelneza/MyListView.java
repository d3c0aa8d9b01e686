package com.pelneza;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that refreshes when pulled down past its header and released. */
public class MyListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) { throw new UnsupportedOperationException("issue 4"); }

	public void onRefreshComplete() { throw new UnsupportedOperationException("issue 4"); }
}
