package com.pelneza;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Map;

/** Contacts or groups with a tick box each; ids in checked_ids start ticked. */
public class CheckboxAdapter extends BaseAdapter {
	ArrayList<Map<String, Object>> listData;
	ArrayList<String> checked_ids;

	public CheckboxAdapter(Context context, ArrayList<Map<String, Object>> listData,
			ArrayList<String> checked_ids) { throw new UnsupportedOperationException("issue 6"); }

	public int getCount() { throw new UnsupportedOperationException("issue 6"); }

	public Object getItem(int position) { throw new UnsupportedOperationException("issue 6"); }

	public long getItemId(int position) { throw new UnsupportedOperationException("issue 6"); }

	public View getView(int position, View convertView, ViewGroup parent) { throw new UnsupportedOperationException("issue 6"); }
}
