/*
 * Binds sound rows to checkbox rows and mirrors each tick into one static selection that every
 * instance shares, keyed by file path. getView sets each box from that selection through indexOf.
 * It then installs a listener that adds or removes the row's entry, so ticks survive view
 * recycling and scrolling. Because the list is static, building any adapter wipes what an earlier
 * one recorded.
 */
package com.pelneza;

import android.content.Context;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound files with a tick box each; the ticked ones are kept in selectedList as rows name, path
 * and type "1" (a file path, as BgsoundThread plays it). A new adapter starts an empty selection.
 */
public class BgsoundCheckboxAdapter extends SimpleAdapter {
	/**
	 * Static, so a reader can take the ticks without holding the adapter; entries are matched by
	 * their "path" value, never by list position.
	 */
	static ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, Object>> data;

	public BgsoundCheckboxAdapter(Context context, int layout, ArrayList<HashMap<String, Object>> data,
			String[] from, int[] to) {
		super(context, data, layout, from, to);
		this.data = data;
		selectedList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		HashMap<String, Object> row = data.get(position);
		final String name = row.get(MediaStore.Audio.Media.TITLE).toString();
		final String path = row.get(MediaStore.Audio.Media.DATA).toString();
		CheckBox check = (CheckBox) view.findViewById(R.id.ringCheckBox);
		// The listener of a recycled row is dropped before its box shows this row's state.
		check.setOnCheckedChangeListener(null);
		// The tick comes from the selection, not from the recycled view, so a row scrolled back
		// into view shows its own state.
		check.setChecked(indexOf(path) >= 0);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int index = indexOf(path);
				// The index checks make repeated callbacks harmless: ticking a path already
				// selected adds no duplicate, and unticking an absent one removes nothing.
				if (isChecked && index < 0) {
					HashMap<String, String> selected = new HashMap<String, String>();
					selected.put("name", name);
					selected.put("path", path);
					selected.put("type", "1");
					selectedList.add(selected);
				} else if (!isChecked && index >= 0) {
					selectedList.remove(index);
				}
			}
		});
		return view;
	}

	/**
	 * Linear search by path; returns -1 when the path is not selected, which callers treat as
	 * unticked.
	 */
	static int indexOf(String path) {
		for (int i = 0; i < selectedList.size(); i++) {
			if (selectedList.get(i).get("path").equals(path)) {
				return i;
			}
		}
		return -1;
	}
}
