/*
 * Lists the ringtones of one special, named by the special_id and special_title extras, fetching
 * them in pages of 20. onCreate sets the title, and then a background thread loads the first page.
 * It posts code that builds the adapter, adds a load-more footer when a full page came back, and
 * attaches the scroll and click listeners. scrollListener fetches the next page whenever scrolling
 * stops at the last row and appends it to listItem, until a short page shows the end has been
 * reached.
 */
package com.pelneza;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class RingSpecialListActivity extends Base {

	String special_id;
	ArrayList<HashMap<String, Object>> listItem;
	int limit_start = 0;
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Prevents overlapping fetches: false while one runs, and left false for good once a page
		// of fewer than 20 rows arrives.
		boolean load_over = true;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so scrolling to the footer row triggers the next
			// fetch.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& load_over) {
				load_over = false;
				new Thread() {
					public void run() {
						// Offsets advance by one page: starting at 0, the second fetch uses 20,
						// the third 40.
						limit_start += 20;
						final ArrayList<HashMap<String, Object>> listItem_temp = getJsonSpecialRingList(
								special_id, limit_start, limit_end);
						load_over = true;

						// Example: a fetch returning 7 rows means nothing remains, so loading
						// stops and the footer is removed.
						if (listItem_temp.size() < 20) {
							load_over = false;
							handler.post(new Runnable() {
								public void run() {
									list.removeFooterView(loadMoreView);
								}
							});
						}

						handler.post(new Runnable() {
							public void run() {
								// listItem is the list the adapter was built on, so appending to
								// it and notifying shows the new rows below the old ones.
								listItem.addAll(listItem_temp);
								listItemAdapter.notifyDataSetChanged();
							}
						});
					}
				}.start();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        activityList.add(this);
        
        initMenu();
        
        // RingSpecialActivity supplies these extras from the chosen special's id and title.
        special_id = getIntent().getStringExtra("special_id");
        String special_title = getIntent().getStringExtra("special_title");
        
        setContentView(R.layout.class_ring_main);
        findAllView();
        TextView top_title_textView = (TextView)findViewById(R.id.top_title_textView);
        
        top_title_textView.setText(special_title);
		
		new Thread() {
			public void run() {
				listItem= getJsonSpecialRingList(special_id, limit_start, limit_end);

				handler.post(new Runnable() {
					public void run() {
						list.setVisibility(View.VISIBLE);
						loding.setVisibility(TextView.GONE);
						
						// The empty key is paired with row_options_button so that view gets a
						// binding call and reaches the binder below.
						listItemAdapter = new MySimpleAdapter(
								RingSpecialListActivity.this, listItem,
								R.layout.list_item, new String[] { "list_item_img",
										"list_item_title", "list_item_views",
										"list_item_size", "list_item_class",""}, new int[] {
										R.id.list_item_img, R.id.list_item_title,
										R.id.list_item_views, R.id.list_item_size,
										R.id.list_item_class,R.id.row_options_button});
						loadMoreView = getLayoutInflater().inflate(
								R.layout.loadmore, null);
						
						// The footer is added only when the first page is full; a shorter first
						// page means there is nothing more to load.
						if(listItemAdapter.getCount()>=20) {
							list.addFooterView(loadMoreView);
						}
						
						listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
		                    @Override
		                    public boolean setViewValue(View view, Object data,
                                                        String textRepresentation) {
		                        boolean isHandle = false;
		                        if (view.getId() == R.id.row_options_button ) {
		                        	isHandle = true;
		                            ImageView iv = (ImageView) view;
		                            iv.setOnClickListener(new View.OnClickListener() {
		                                @Override
		                                public void onClick(View v) {
		                                    openContextMenu(v);
		                                }
		                            });
		                        }
		                        // Returning true for the options button skips the adapter's
		                        // default binding for it; every other view returns false and is
		                        // bound normally.
		                        return isHandle;
		                    }
		                });

						list.setAdapter(listItemAdapter);
						list.setOnScrollListener(scrollListener); //监听页面是否需要刷新
						
						registerForContextMenu(list);
						
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        		
                        		HashMap<String, Object> map = (HashMap<String, Object>) list.getItemAtPosition(position);
                        		audio_controller_show(map);
                            }
			            });
						
					}
				});

			}
		}.start();
		
		//menu's listener
		menu_member_imageButtonSetOnClickListener();
		// These listener setups run at once, while the list is still waiting on the loading
		// thread.
		top_back_imageButtonSetOnClickListener();
		menu_ring_imageButtonSetOnClickListener();
		menu_local_imageButtonSetOnClickListener();
		menu_login_imageButtonSetOnClickListener();
	}
}
