/*
 * Shows a paged list of recommended rings. The first page is fetched on a background thread, and
 * showdata is then posted to the handler so the adapter and listeners are built on the UI thread.
 * Scrolling to the last row loads the next 20 rows on another thread and appends them on the UI
 * thread. A short page removes the footer and stops further loads. Row taps and menu item 0
 * broadcast a "play" intent carrying the row's map.
 */
package com.pelneza;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class RingRecommendActivity extends Base {
	/**
	 * Static, so the rows outlive this activity and a new instance reuses them instead of fetching
	 * again.
	 */
	public static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
	// The offset of the last page already in the static list, so loading more goes on after it.
	int limit_start = Math.max(0, listItem.size() - 20);
	Runnable showdata = new Runnable() {
		public void run() {
			list.setVisibility(View.VISIBLE);
			loding.setVisibility(View.GONE);
			listItemAdapter = new MySimpleAdapter(
					RingRecommendActivity.this, listItem, R.layout.list_item,
					new String[] { "list_item_img", "list_item_title",
							"list_item_views","list_item_size","list_item_class",
							"" }, new int[] { R.id.list_item_img,
							R.id.list_item_title, R.id.list_item_views,R.id.list_item_size,R.id.list_item_class,
							R.id.row_options_button });
			loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
			// The footer is added only when the first page is full: 20 or more rows means more may
			// exist, while 12 rows gets no footer.
			if(listItemAdapter.getCount()>=20)
				list.addFooterView(loadMoreView);
			listItemAdapter
					.setViewBinder(new SimpleAdapter.ViewBinder() {
						@Override
						public boolean setViewValue(View view, Object data,
								String textRepresentation) {
							// Only the options button is bound here, and returning true skips the
							// adapter's default binding for it. Returning false lets image and
							// text views bind normally.
							if (view.getId() == R.id.row_options_button) {
								ImageView button = (ImageView) view;
								button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										openContextMenu(view);
									}
								});
								
								return true;
							} else {
								return false;
							}
						}
					});
			list.setAdapter(listItemAdapter);
			list.setOnScrollListener(scrollListener);
			
			// Both long presses and openContextMenu on the button then open the menu, whose info
			// supplies the row position.
			registerForContextMenu(list);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					Intent mIntent = new Intent("play");
					mIntent.putExtra("map", (HashMap<String,Object>)list.getItemAtPosition(arg2));

					sendBroadcast(mIntent);
				}
			});
		}
	};
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		boolean load_over = true;
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The last visible position includes the footer, so a load starts once the list is
			// scrolled to its very end.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if(load_over) {
					// Cleared before the thread starts, so repeated scroll events don't fetch the
					// same page twice.
					load_over=false;
					new Thread() {
						public void run() {
							final ArrayList<HashMap<String, Object>> arraylist;
							// Starting from 0, the first load asks for offset 20 and the next for
							// 40.
							limit_start+=20;
							arraylist = getJsonRingList("recommend", limit_start, limit_end);
							load_over=true;
							if(arraylist.size()<20){
								// Left false after a short page, so no further loads start.
								load_over=false;
								handler.post(new Runnable() {
									public void run() {
										list.removeFooterView(loadMoreView);

									}
								});
							}
							handler.post(new Runnable() { //通知listItemAdapter将更新后的数据刷新到listView中
								public void run() {
									for(int i=0;i<arraylist.size();i++){ //将新获取的铃声信息加入listItem当中
										listItem.add(arraylist.get(i));
									}
									listItemAdapter.notifyDataSetChanged();

								}
							});
						}
					}.start();
				}
			}
		}
	};


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);
		setContentView(R.layout.ring_list);
		findAllView();
		
		new Thread() {
			public void run() {
				// Fetches only when the static list is empty; otherwise earlier rows are shown as
				// they are.
				if(listItem==null||listItem.size()==0)
					listItem = getJsonRingList("recommend", limit_start, limit_end);
				handler.post(showdata);
				
			}
		}.start();
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Intent mIntent;
		HashMap<String, Object> map = (HashMap<String, Object>) list
				.getItemAtPosition(info.position);
		// Each row map must hold these keys, or toString throws.
		String src=map.get("list_item_url").toString();
		String title = map.get("list_item_title").toString();
		String ext = map.get("list_item_ext").toString();
		Integer ring_id=Integer.valueOf(map.get("ring_id").toString());
		// For example, title "Bell" and ext "mp3" give "Bell.mp3".
		String fn=title+"."+ext;
		switch (item.getItemId()) {
		case 0:
			mIntent = new Intent("play");
			mIntent.putExtra("map", map);
			sendBroadcast(mIntent);
			return true;
		case 2:
			downloadRing(beiso+src,fn);
			return true;
		case 7:
			shareAudio(title,ring_id);
			return true;
		case 10:
			addReport(ring_id);
			return true;
		// Any other item ID returns false, leaving it unhandled here.
		default:
			return false;
		}
	}
}
