package com.pelneza;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** Sound files with a tick box each; the ticked ones are kept in selectedList. */
public class BgsoundCheckboxAdapter extends SimpleAdapter {
	static ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();

	public BgsoundCheckboxAdapter(Context context, int layout, ArrayList<HashMap<String, Object>> data,
			String[] from, int[] to) {
		super(context, data, layout, from, to);
		throw new UnsupportedOperationException("issue 7");
	}
}
