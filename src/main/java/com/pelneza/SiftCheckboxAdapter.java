/*
 * Shows each map in a list as a row with its "path" text and a check box, and writes every tick
 * back into that map's "selected" entry, so the caller reads the choices from the same list it
 * passed in.
 */
package com.pelneza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class SiftCheckboxAdapter extends BaseAdapter{
	
	Context context;
	ArrayList<Map<String, Object>> listData;
	
	public SiftCheckboxAdapter(Context context, ArrayList<Map<String, Object>> listData) {
		this.context = context;
		this.listData = listData;
	}
	public int getCount() {
		return listData.size();
	}
	public Object getItem(int position) {
		return listData.get(position);
	}
	public long getItemId(final int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.sift_item, null);
		TextView path = (TextView) view.findViewById(R.id.sift_path);
		path.setText((String)listData.get(position).get("path"));
		CheckBox check = (CheckBox) view.findViewById(R.id.siftBox);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				listData.get(position).put("selected", isChecked);
			}
		});
		// Runs after the listener is attached, so setting true also fires it and stores the same
		// value back; "selected" must hold a non-null Boolean, since it is unboxed here.
		check.setChecked((Boolean) listData.get(position).get("selected"));
		return view;
	}
	
	

}
