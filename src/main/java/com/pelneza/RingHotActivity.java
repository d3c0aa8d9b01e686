/*
 * Shows ranked ring lists for four periods (day, week, month, all) in one list view, fetching
 * pages with getJsonRingList on worker threads and applying results on the UI thread through
 * handler. Each period keeps its rows in its own static list, while listItem is the single list
 * the adapter reads; switching tabs or loading more copies one period's rows into listItem and
 * notifies the adapter. onCreate starts the first day fetch and then posts showdata, which builds
 * the adapter, footer and click handling that setPosition and the scroll listeners later rely on.
 * Row taps and the context menu's play item broadcast the row map with action play.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class RingHotActivity extends Base {
	/**
	 * The adapter is built over this exact object, so it is never reassigned: every refill is
	 * clear followed by addAll from one of the period lists.
	 */
	public static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Per-period caches; being static they outlive an activity instance, so onCreate and
	 * setPosition skip the first fetch when the matching list is already non-empty.
	 */
	public static ArrayList<HashMap<String, Object>> dayListItem = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> weekListItem = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> monthListItem = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> allListItem = new ArrayList<HashMap<String, Object>>();

	TextView day;
	TextView week;
	TextView month;
	TextView all;

	// The offsets of the last pages already in the static lists, so loading more goes on after them.
	int day_limit_start = Math.max(0, dayListItem.size() - 20);
	/**
	 * Example: if weekListItem already holds 60 rows this starts at 40, and the first load-more
	 * adds 20 and asks for the page at 60.
	 */
	int week_limit_start = Math.max(0, weekListItem.size() - 20);
	int month_limit_start = Math.max(0, monthListItem.size() - 20);
	int all_limit_start = Math.max(0, allListItem.size() - 20);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);

		setContentView(R.layout.ring_list3);

		findAllView();

		// Fetches the first day page only when the day cache is empty, so a recreated activity
		// reuses earlier rows; showdata is posted either way, so the adapter is always built.
		Runnable runnable = new Runnable() {
			public void run() {
				if (dayListItem == null || dayListItem.size() == 0) {
					dayListItem = getJsonRingList("dayhot", day_limit_start, limit_end);
					listItem.clear();
					listItem.addAll(dayListItem);
				}
				handler.post(showdata);
			}
		};
		new Thread(runnable).start();

		// All four tabs share one listener, which maps the tapped view id to the period key passed
		// to setPosition.
		day = (TextView) findViewById(R.id.dayTextView);
		week = (TextView) findViewById(R.id.weekTextView);
		month = (TextView) findViewById(R.id.monthTextView);
		all = (TextView) findViewById(R.id.allTextView);
		day.setOnClickListener(onClickListener);
		week.setOnClickListener(onClickListener);
		month.setOnClickListener(onClickListener);
		all.setOnClickListener(onClickListener);

	}

	/**
	 * Resets all four tabs to the normal style, then handles the one matching key: highlights its
	 * tab, hides the list behind the loading view, fetches on a worker thread only if that
	 * period's cache is empty, and on the UI thread installs that period's scroll listener and
	 * copies its rows into listItem. A key other than day, week, month or all only resets the
	 * tabs; type must not be null.
	 */
	private void setPosition(String type) {

		day.setTextAppearance(this, R.style.HotMenuNormal);
		day.setBackgroundResource(0);

		week.setTextAppearance(this, R.style.HotMenuNormal);
		week.setBackgroundResource(0);

		month.setTextAppearance(this, R.style.HotMenuNormal);
		month.setBackgroundResource(0);

		all.setTextAppearance(this, R.style.HotMenuNormal);
		all.setBackgroundResource(0);

		if (type.equals("day")) {

			day.setTextAppearance(this, R.style.HotMenuPressed);
			day.setBackgroundResource(R.drawable.hot_menu_pressed_bg);
			list.setVisibility(View.GONE);
			loding.setVisibility(View.VISIBLE);
			// The footer is added only when the cache holds at least one full page of 20 and the
			// list has no footer yet, so repeated tab taps never stack footers.
			if (dayListItem.size() >= 20
					&& list.getFooterViewsCount() == 0) {
				list.addFooterView(loadMoreView);
			}
			System.out.println("list.getFooterViewsCount() "
					+ list.getFooterViewsCount());

			Thread thread = new Thread() {
				@Override
				public void run() {
					if (dayListItem == null || dayListItem.size() == 0) {
						dayListItem = getJsonRingList("dayhot", day_limit_start, limit_end);
					}
					handler.post(new Runnable() {
						public void run() {
							// The scroll listener is swapped per period so that load-more extends
							// the period now on screen, with that period's own offset and flag.
							list.setOnScrollListener(dayScrollListener);
							listItem.clear();
							listItem.addAll(dayListItem);
							listItemAdapter.notifyDataSetChanged();
							list.setVisibility(View.VISIBLE);
							loding.setVisibility(View.GONE);
						}
					});
				}
			};
			thread.start();
		}

		// Same steps as the day case, using weekListItem, the weekhot key and week_limit_start.
		if (type.equals("week")) {
			week.setTextAppearance(this, R.style.HotMenuPressed);
			week.setBackgroundResource(R.drawable.hot_menu_pressed_bg);
			list.setVisibility(View.GONE);
			loding.setVisibility(View.VISIBLE);
			if (weekListItem.size() >= 20
					&& list.getFooterViewsCount() == 0) {
				list.addFooterView(loadMoreView);
			}

			Thread thread = new Thread() {
				@Override
				public void run() {
					if (weekListItem == null || weekListItem.size() == 0) {
						weekListItem = getJsonRingList("weekhot",
								week_limit_start, limit_end);
					}
					handler.post(new Runnable() {
						public void run() {
							list.setOnScrollListener(weekScrollListener);
							listItem.clear();
							listItem.addAll(weekListItem);
							listItemAdapter.notifyDataSetChanged();
							list.setVisibility(View.VISIBLE);
							loding.setVisibility(View.GONE);
						}
					});
				}
			};
			thread.start();

		}

		// Same steps as the day case, using monthListItem, the monthhot key and month_limit_start.
		if (type.equals("month")) {
			month.setTextAppearance(this, R.style.HotMenuPressed);
			month.setBackgroundResource(R.drawable.hot_menu_pressed_bg);
			list.setVisibility(View.GONE);
			loding.setVisibility(View.VISIBLE);
			if (monthListItem.size() >= 20
					&& list.getFooterViewsCount() == 0) {
				list.addFooterView(loadMoreView);
			}

			Thread thread = new Thread() {
				@Override
				public void run() {
					if (monthListItem == null || monthListItem.size() == 0) {
						monthListItem = getJsonRingList("monthhot",
								month_limit_start, limit_end);
					}
					handler.post(new Runnable() {
						public void run() {
							list.setOnScrollListener(monthScrollListener);
							listItem.clear();
							listItem.addAll(monthListItem);
							listItemAdapter.notifyDataSetChanged();
							list.setVisibility(View.VISIBLE);
							loding.setVisibility(View.GONE);
						}
					});
				}
			};
			thread.start();

		}
		// Same steps as the day case, using allListItem, the allhot key and all_limit_start.
		if (type.equals("all")) {
			all.setTextAppearance(this, R.style.HotMenuPressed);
			all.setBackgroundResource(R.drawable.hot_menu_pressed_bg);
			list.setVisibility(View.GONE);
			loding.setVisibility(View.VISIBLE);
			if (allListItem.size() >= 20
					&& list.getFooterViewsCount() == 0) {
				list.addFooterView(loadMoreView);
			}

			Thread thread = new Thread() {
				@Override
				public void run() {
					if (allListItem == null || allListItem.size() == 0) {
						allListItem = getJsonRingList("allhot", all_limit_start,
								limit_end);
					}
					handler.post(new Runnable() {
						public void run() {
							list.setOnScrollListener(allScrollListener);
							listItem.clear();
							listItem.addAll(allListItem);
							listItemAdapter.notifyDataSetChanged();
							list.setVisibility(View.VISIBLE);
							loding.setVisibility(View.GONE);
						}
					});
				}
			};
			thread.start();

		}

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Ids other than the four tabs fall through the switch and do nothing.
			switch (v.getId()) {
			case R.id.dayTextView:
				setPosition("day");
				break;
			case R.id.weekTextView:
				setPosition("week");
				break;
			case R.id.monthTextView:
				setPosition("month");
				break;
			case R.id.allTextView:
				setPosition("all");
				break;
			}
		}
	};

	/**
	 * Runs on the UI thread once per onCreate, after the first fetch: builds the adapter over
	 * listItem, creates the load-more footer, and wires the option button, scroll paging, context
	 * menu and row taps.
	 */
	Runnable showdata = new Runnable() {
		public void run() {
			list.setVisibility(View.VISIBLE);
			loding.setVisibility(View.GONE);

			// The last key pairs with row_options_button; the view binder set below takes over
			// that view, so the adapter binds no data to it.
			listItemAdapter = new MySimpleAdapter(RingHotActivity.this,
					listItem, R.layout.list_item, new String[] {
					"list_item_img", "list_item_title", "list_item_views",
					"list_item_size", "list_item_class", "" },
					new int[] { R.id.list_item_img, R.id.list_item_title,
					R.id.list_item_views, R.id.list_item_size,
					R.id.list_item_class, R.id.row_options_button });

			// Inflated here because setPosition and the scroll listeners add and remove this same
			// view as the footer.
			loadMoreView = getLayoutInflater()
					.inflate(R.layout.loadmore, null);

			// 20 is the page size the scroll listeners test against, so a first page shorter than
			// 20 rows gets no load-more footer.
			if (listItemAdapter.getCount() >= 20) {
				list.addFooterView(loadMoreView);
			}
			// 选项按钮点击弹出菜单
			listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {

					// Returning true tells SimpleAdapter the view is handled; false for every
					// other view keeps SimpleAdapter's default text or image binding.
					if (view.getId() == R.id.row_options_button) {
						ImageView iv = (ImageView) view;
						iv.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Opens the context menu registered on the list below; its item
								// choices arrive in onContextItemSelected.
								openContextMenu(v);
							}
						});
						return true;
					} else
						return false;
				}
			});
			list.setAdapter(listItemAdapter);
			// Day is the period shown first, so its paging listener is installed to start with.
			list.setOnScrollListener(dayScrollListener);
			registerForContextMenu(list);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The play broadcast carries the tapped row's map; RingMainActivity registers
					// a receiver for this action and passes the map to its audio controller.
					Intent mIntent = new Intent(Intent.CATEGORY_DEFAULT);
					mIntent.setAction("play");
					mIntent.putExtra("map",(HashMap<String, Object>)list.getItemAtPosition(position));
					RingHotActivity.this.sendBroadcast(mIntent);
				}

			

			});

		}

	};

	/**
	 * Loads the next day page when the scroll state changes while the last position, the footer
	 * when present, is visible. load_over blocks a second request while one runs; it is set true
	 * after the fetch, then false again when fewer than 20 rows arrive, which also removes the
	 * footer, so this listener stops paging. Example: with 40 rows and offset 20, reaching the
	 * bottom moves the offset to 40 and fetches from 40; 13 rows back end paging.
	 */
	@SuppressWarnings("deprecation")
	AbsListView.OnScrollListener dayScrollListener = new AbsListView.OnScrollListener() {
		boolean load_over = true;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& load_over) {
				load_over = false;
				Thread thread = new Thread() {
					public void run() {
						// The offset advances before the request, so after it runs it always
						// points at the page just fetched.
						day_limit_start += 20;
						final ArrayList<HashMap<String, Object>> arraylist = getJsonRingList("dayhot",
								day_limit_start, limit_end);
						load_over = true;

						if (arraylist.size() < 20) {
							load_over = false;
							handler.post(new Runnable() {
								public void run() {
									list.removeFooterView(loadMoreView);
								}
							});
						}
						// Appending and refilling listItem happen in one UI-thread post, so the
						// list the adapter reads changes only on the UI thread, followed by
						// notifyDataSetChanged.
						handler.post(new Runnable() {
							public void run() {
								dayListItem.addAll(arraylist);
								listItem.clear();
								listItem.addAll(dayListItem);
								listItemAdapter.notifyDataSetChanged();

							}
						});

					}
				};
				thread.start();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Same paging as the day listener, on weekListItem with its own load_over flag and
	 * week_limit_start.
	 */
	@SuppressWarnings("deprecation")
	AbsListView.OnScrollListener weekScrollListener = new AbsListView.OnScrollListener() {
		boolean load_over = true;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& load_over) {
				load_over = false;
				Thread thread = new Thread() {
					public void run() {
						week_limit_start += 20;
						final ArrayList<HashMap<String, Object>> arraylist = getJsonRingList("weekhot",
								week_limit_start, limit_end);
						load_over = true;

						if (arraylist.size() < 20) {
							load_over = false;
							handler.post(new Runnable() {
								public void run() {
									list.removeFooterView(loadMoreView);
								}
							});
						}
						handler.post(new Runnable() {
							public void run() {
								weekListItem.addAll(arraylist);
								listItem.clear();
								listItem.addAll(weekListItem);
								listItemAdapter.notifyDataSetChanged();

							}
						});

					}
				};
				thread.start();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Same paging as the day listener, on monthListItem with its own load_over flag and
	 * month_limit_start.
	 */
	@SuppressWarnings("deprecation")
	AbsListView.OnScrollListener monthScrollListener = new AbsListView.OnScrollListener() {
		boolean load_over = true;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& load_over) {
				load_over = false;
				Thread thread = new Thread() {
					public void run() {
						month_limit_start += 20;
						final ArrayList<HashMap<String, Object>> arraylist = getJsonRingList("monthhot",
								month_limit_start, limit_end);
						load_over = true;

						if (arraylist.size() < 20) {
							load_over = false;
							handler.post(new Runnable() {
								public void run() {
									list.removeFooterView(loadMoreView);
								}
							});
						}
						handler.post(new Runnable() {
							public void run() {
								monthListItem.addAll(arraylist);
								listItem.clear();
								listItem.addAll(monthListItem);
								listItemAdapter.notifyDataSetChanged();

							}
						});

					}
				};
				thread.start();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Same paging as the day listener, on allListItem with its own load_over flag and
	 * all_limit_start.
	 */
	@SuppressWarnings("deprecation")
	AbsListView.OnScrollListener allScrollListener = new AbsListView.OnScrollListener() {
		boolean load_over = true;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& load_over) {
				load_over = false;
				Thread thread = new Thread() {
					public void run() {
						all_limit_start += 20;
						final ArrayList<HashMap<String, Object>> arraylist = getJsonRingList("allhot",
								all_limit_start, limit_end);
						load_over = true;

						if (arraylist.size() < 20) {
							load_over = false;
							handler.post(new Runnable() {
								public void run() {
									list.removeFooterView(loadMoreView);
								}
							});
						}
						handler.post(new Runnable() {
							public void run() {
								allListItem.addAll(arraylist);
								listItem.clear();
								listItem.addAll(allListItem);
								listItemAdapter.notifyDataSetChanged();

							}
						});

					}
				};
				thread.start();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Looks up the row by the menu's adapter position and acts on the item id: 0 broadcasts play
	 * as a row tap does, 2 downloads beiso joined with the row's url, 7 shares, 10 reports. Any
	 * other id returns false so the selection passes on unhandled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) list
				.getItemAtPosition(menuInfo.position);// 点击位置的原始数据

		// The row map must hold list_item_url, list_item_title, list_item_ext and a numeric
		// ring_id, since all four are read before the item id is checked.
		String path = map.get("list_item_url").toString();
		String title = map.get("list_item_title").toString();
		String ext = map.get("list_item_ext").toString();
		Integer ring_id = Integer.valueOf(map.get("ring_id").toString());
		// Example: title Rain and ext mp3 give the saved file name Rain.mp3.
		String filename = title + "." + ext;

		switch (item.getItemId()) {

		case 0:// 播放
		{
			Intent mIntent = new Intent(Intent.CATEGORY_DEFAULT);
			mIntent.setAction("play");
			mIntent.putExtra("map",map);
			RingHotActivity.this.sendBroadcast(mIntent);
		}
			return true;
		case 2:// 下载
		{
			downloadRing(beiso + path, filename);
		}
			return true;
		case 7:// 分享
			shareAudio(title, ring_id);
			return true;
		case 10:// 举报
			addReport(ring_id);
			return true;

		}

		return false;
	}

}
