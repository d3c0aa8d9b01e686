/*
 * Results page for one search. onCreate reads the "keyword" extra, shows it in the top search box
 * and stores it in the search history. A background thread fetches the first page. A posted
 * runnable then builds the adapter, adds the footer when the page is full and attaches the scroll
 * listener, the options binder and row taps. Scrolling to the end fetches the next page of 20 and
 * appends it to searchListItem; a short page ends paging. The top search button opens a fresh copy
 * of this activity and finishes this one.
 */
package com.pelneza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelneza.database.SearchHistoryDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class  RingSearchListActivity extends Base {
	/**
	 * Null until the first fetch returns; the adapter is built over this same list, so appending
	 * to it adds rows.
	 */
	public ArrayList<HashMap<String, Object>> searchListItem = null;
	String keyword;
	/**
	 * Offset of the last requested page; it goes up by 20 per load, for example 0, 20, 40.
	 */
	int limit_start = 0;
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){
		// Only one page load can run at a time while this is false; it stays false for good after
		// a short page.
		boolean load_over=true;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires when scrolling changes state while the last item, counted with the footer, is
			// visible.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && load_over) {
				load_over = false;
				new Thread(){
					@Override
					public void run() {
						// Moved before the fetch, so this request asks for the next page.
						limit_start = limit_start + 20;
						final ArrayList<HashMap<String, Object>> arraylist =  getJsonSearchRingList(keyword,limit_start, limit_end);
						load_over=true;

						// Fewer than 20 rows means the last page. The footer is removed on the
						// main thread and load_over stays false, so no more loads start.
						if(arraylist.size()<20){
							load_over = false;
							handler.post(new Runnable() {
								@Override
								public void run() {
									list.removeFooterView(loadMoreView);
								}
							});

						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								// Appended on the main thread, where the adapter reads the list.
								searchListItem.addAll(arraylist);
								listItemAdapter.notifyDataSetChanged();
							}
						});
					};
				}.start();
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);

		initMenu();
		setContentView(R.layout.search_ring_main);
		findAllView();

		bottomMenu = "";
		setPosition("", "");

		// 获取intent信息
		Intent intent = getIntent();
		keyword = intent.getStringExtra("keyword");

		top_search_editText.setText(keyword);

		// 添加到检索数据库
		SearchHistoryDatabase db = new SearchHistoryDatabase(this);
		// Deleting before inserting keeps a repeated keyword stored only once.
		db.deleteKeyword(keyword);
		db.insert(keyword);
		db.close();

		new Thread() {
			@Override
			public void run() {

				searchListItem = getJsonSearchRingList(keyword, limit_start,
						limit_end);
				handler.post(new Runnable() {
					public void run() {
						list.setVisibility(View.VISIBLE);
						loding.setVisibility(View.GONE);
						// An empty result shows the toast, but the adapter is still built.
						if (searchListItem == null || searchListItem.size() == 0) {
							Toast.makeText(RingSearchListActivity.this, "没有您搜索的铃声",
									Toast.LENGTH_LONG).show();
						}

						listItemAdapter = new MySimpleAdapter(
								RingSearchListActivity.this, searchListItem,
								R.layout.list_item, new String[] {
										"list_item_img", "list_item_title",
										"list_item_views", "list_item_size",
										"list_item_class", "" }, new int[] {
										R.id.list_item_img,
										R.id.list_item_title,
										R.id.list_item_views,
										R.id.list_item_size,
										R.id.list_item_class,
										R.id.row_options_button });

						loadMoreView = getLayoutInflater().inflate(
								R.layout.loadmore, null);
						// Only a full first page of 20 or more rows gets the footer and can page
						// further.
						if (listItemAdapter.getCount() >= 20) {
							list.addFooterView(loadMoreView);
						}

						// Attached only after the first page and adapter exist, so the loader
						// always has something to append to.
						list.setOnScrollListener(scrollListener);

						listItemAdapter
								.setViewBinder(new SimpleAdapter.ViewBinder() {

									@Override
									public boolean setViewValue(View view,
											Object data,
											String textRepresentation) {
										// Returning true marks the options button as bound, so
										// SimpleAdapter skips its default image binding.
										if (view.getId() == R.id.row_options_button) {

											ImageView iv = (ImageView) view;
											iv.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													openContextMenu(v);
												}
											});
											return true;
										}
										return false;
									}
								});
						list.setAdapter(listItemAdapter);
						registerForContextMenu(list);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View view, int position, long id) {
								// Read through the list, since positions also count the footer.
								HashMap<String, Object> map = (HashMap<String, Object>) list
										.getItemAtPosition(position);
								audio_controller_show(map);
							}
						});
					}
				});
			}
		}.start();
		menu_member_imageButtonSetOnClickListener();
		menu_ring_imageButtonSetOnClickListener();
		menu_local_imageButtonSetOnClickListener();
		menu_login_imageButtonSetOnClickListener();

		top_search_imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("keyword", top_search_editText.getText()
						.toString());
				intent.setClass(RingSearchListActivity.this,
						RingSearchListActivity.class);
				// This copy is finished right after the new one starts, so only one results page
				// stays in the back stack.
				RingSearchListActivity.this.startActivity(intent);
				RingSearchListActivity.this.finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
	}
}
