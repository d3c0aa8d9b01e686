/*
 * Lists ring categories and opens one when it is tapped. onCreate starts a background thread that
 * fetches the inherited classListItem through getJsonRingClassList only if it is null or empty, so
 * a filled list is reused. The thread then posts showdata to the handler, which builds the adapter
 * on the UI thread. A tap starts RingClassListActivity with that category's id and name as extras.
 */
package com.pelneza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

public class RingClassActivity extends Base {

	/**
	 * Runs on the UI thread through handler.post: it swaps the loading view for the list and binds
	 * the image, name and count keys to their row views.
	 */
	Runnable showdata = new Runnable() {

		public void run() {
			list.setVisibility(View.VISIBLE);
			loding.setVisibility(View.GONE);
			listItemAdapter = new MySimpleAdapter(RingClassActivity.this,
					classListItem, R.layout.class_list_item, new String[] {
							"list_item_img", "list_item_name",
							"list_item_count" }, new int[] {
							R.id.class_list_item_img, R.id.class_list_item_name,
							R.id.class_list_item_count });
			list.setAdapter(listItemAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) list
							.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.setClass(RingClassActivity.this,
							RingClassListActivity.class);
					// The class id is parsed from the string form of the map value. That value
					// must be integer text, or Integer.valueOf throws NumberFormatException.
					intent.putExtra("class_id", Integer.valueOf(map.get(
							"list_item_class_id").toString()));
					intent.putExtra("class_name", map.get("list_item_name")
							.toString());
					RingClassActivity.this.startActivity(intent);
					RingClassActivity.this.overridePendingTransition(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				}
			});
		}
	};;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);
		setContentView(R.layout.ring_list);
		findAllView();

		new Thread() {
			public void run() {
				// A category list that is already loaded is kept, so a second visit makes no new
				// request.
				if (classListItem == null || classListItem.size() == 0) {
					// 载入分类列表
					classListItem = getJsonRingClassList();
				}
				handler.post(showdata);
			}
		}.start();
	}
}
