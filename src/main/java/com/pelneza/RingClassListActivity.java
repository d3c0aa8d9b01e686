/*
 * Shows the rings of one category, chosen by the class_id and class_name intent extras, in pages
 * of 20. The first page is fetched on a background thread in onCreate, and the adapter, footer and
 * listeners are built afterwards on the UI thread through handler.post. When scrolling stops on
 * the last row, scrollListener fetches the next page off the UI thread and appends it on the UI
 * thread. Each row's options button opens the context menu registered on the list, and tapping a
 * row passes its map to audio_controller_show.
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

public class RingClassListActivity extends Base {

	/**
	 * This is the adapter's backing list; later pages are appended to it, followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	/**
	 * Offset of the most recently requested page. It grows by 20 for each extra page.
	 */
	int limit_start = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityList.add(this);
		initMenu(); // init menu view

		// The category id defaults to 0 if the extra is missing.
		class_id = getIntent().getIntExtra("class_id", 0);
		class_name = getIntent().getStringExtra("class_name");
		setContentView(R.layout.class_ring_main);
		findAllView();

		bottomMenu = "";
		setPosition("", "");

		TextView top_title_textView = (TextView) findViewById(R.id.top_title_textView);
		top_title_textView.setText(class_name);

		new Thread() {
			public void run() {
				// 载入分类铃声列表
				listItem = getJsonClassRingList(class_id, limit_start,
						limit_end);
				handler.post(new Runnable() {

					public void run() {
						list.setVisibility(View.VISIBLE);
						loding.setVisibility(View.GONE);
						listItemAdapter = new MySimpleAdapter(
								RingClassListActivity.this, listItem,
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
						// 20 is the page size. A first page with fewer rows means nothing more can
						// load, so no "load more" footer is added.
						if (listItemAdapter.getCount() >= 20) {
							list.addFooterView(loadMoreView);
						}
						list.setOnScrollListener(scrollListener);

						listItemAdapter
								.setViewBinder(new SimpleAdapter.ViewBinder() {

									// Only the options button is handled here: it gets a click
									// listener, and true tells the adapter to skip default binding
									// for it. Every other view returns false and is bound from its
									// mapped key.
									public boolean setViewValue(View view,
											Object data,
											String textRepresentation) {
										boolean result = false;

										if (view.getId() == R.id.row_options_button) {
											ImageView iv = (ImageView) view;
											iv
													.setOnClickListener(new View.OnClickListener() {
														public void onClick(
																View v) {
															openContextMenu(v);
														}
													});

											result = true;
										}
										return result;
									}

								});
						list.setAdapter(listItemAdapter);
						// Registering the list gives openContextMenu, called from the row button,
						// a menu to show.
						registerForContextMenu(list); // 注册上下文菜单

						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								@SuppressWarnings("unchecked")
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
		top_back_imageButtonSetOnClickListener();
		menu_ring_imageButtonSetOnClickListener();
		menu_local_imageButtonSetOnClickListener();
		menu_login_imageButtonSetOnClickListener();

	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// load_over is true when no page is loading and more may exist. It is cleared during a
		// load and stays false for good after a short page.
		boolean load_over = true;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int lastItemId = view.getLastVisiblePosition();

			// getCount includes the footer view, so this fires when the footer, or the last row if
			// there is no footer, is visible as scrolling stops.
			if (lastItemId == view.getCount() - 1 && load_over) {
				load_over = false;
				new Thread() {
					public void run() {
						// For example, the second page moves limit_start from 0 to 20 and asks for
						// rows starting at offset 20.
						limit_start += 20;
						final ArrayList<HashMap<String, Object>> arraylist = getJsonClassRingList(
								class_id, limit_start, limit_end);
						load_over = true;
						// fewer than a full page means no more data to load
						if (arraylist.size() < 20) {
							// Loading stays disabled, so later scrolls fetch nothing more.
							load_over = false;
							handler.post(new Runnable() {
								public void run() {
									list.removeFooterView(loadMoreView);
								}
							});
						}
						// The rows are appended on the UI thread, where the adapter is notified,
						// so the list and the adapter change together.
						handler.post(new Runnable() {
							public void run() {
								listItem.addAll(arraylist);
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
}
