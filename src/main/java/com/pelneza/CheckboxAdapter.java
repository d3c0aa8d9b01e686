/*
 * Shows row maps as name-and-checkbox rows and stores each tick back into the row's "selected"
 * entry, so the list itself records the choice. The constructor marks rows whose id is in
 * checked_ids before any view is built. getView then only reads and writes that flag.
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

/**
 * Contacts or groups with a tick box each; ids in checked_ids start ticked. Each row map holds
 * "id", "name" and a Boolean "selected", which the tick box shows and sets.
 */
public class CheckboxAdapter extends BaseAdapter {
	Context context;
	ArrayList<Map<String, Object>> listData;
	ArrayList<String> checked_ids;

	public CheckboxAdapter(Context context, ArrayList<Map<String, Object>> listData,
			ArrayList<String> checked_ids) {
		this.context = context;
		this.listData = listData;
		this.checked_ids = checked_ids;
		// With a null checked_ids, rows keep the "selected" value they came with; every row must
		// carry one, since getView unboxes it as a Boolean.
		if (checked_ids != null) {
			for (int i = 0; i < listData.size(); i++) {
				// contains compares with equals, so the map's id must be the same type as the
				// list's strings: a String "12" matches, an Integer 12 does not.
				if (checked_ids.contains(listData.get(i).get("id"))) {
					listData.get(i).put("selected", true);
				}
			}
		}
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift whenever listData changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so a listener never writes into another row.
		View view = LayoutInflater.from(context).inflate(R.layout.contacts_item, null);
		TextView name = (TextView) view.findViewById(R.id.contacts_name);
		name.setText((String) listData.get(position).get("name"));
		CheckBox check = (CheckBox) view.findViewById(R.id.contactsBox);
		// The box is set before the listener is attached, so showing the stored state does not
		// write it back.
		check.setChecked((Boolean) listData.get(position).get("selected"));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listData.get(position).put("selected", isChecked);
			}
		});
		return view;
	}
}
