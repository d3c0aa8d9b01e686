/*
 * Lists the device's local audio and lets the user search it, sift it by folder, show every file,
 * or start a recording. The rows live in listItem, which the adapter holds, and refreshList
 * rebuilds them from createCursor whenever the search text changes, the sift dialog is confirmed
 * or the show-all menu item is chosen. The sift dialog keeps its choice in the "sift_paths"
 * preferences and writes it before it reloads the list. A row click opens the audio controller for
 * that row, and each row's options button opens the context menu registered on the list.
 */
package com.pelneza;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 全部本地音频：搜索、按文件夹筛选、显示全部、录音
 */
public class RingdroidSelectActivity extends Local {
	/**
	 * Item id of the options-menu entry; onOptionsItemSelected matches on it, and callers can
	 * click the entry by this id.
	 */
	static final int CMD_SHOW_ALL = 1;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Base.activityList.add(this);
		// No initMenu() here: the MENU key then opens this screen's own options menu (show all).
		setContentView(R.layout.media_select);
		// 找到所有View
		findAllView();
		bottomMenu = "edit";
		setPosition("", bottomMenu);
		menu_ring_imageButtonSetOnClickListener();
		menu_login_imageButtonSetOnClickListener();
		menu_member_imageButtonSetOnClickListener();
		menu_local_imageButtonSetOnClickListener();
		top_back_imageButtonSetOnClickListener();
		TextView top_title_textView = (TextView) findViewById(R.id.top_title_textView);
		top_title_textView.setText(R.string.top_title_local);

		list = (ListView) findViewById(R.id.media_select_list);
		mFilter = (TextView) findViewById(R.id.search_filter);
		// The adapter keeps this very list object, so refreshList must refill it in place instead
		// of assigning a new list.
		listItem = createCursor("");
		// The "_id" key is bound to the options button, so the ViewBinder below receives that
		// button and attaches the click there instead of letting SimpleAdapter bind a value to it.
		mAdapter = new MySimpleAdapter(this, listItem,
				R.layout.media_select_row, new String[] { "artist", "album",
						"title", "ICON", "_id" }, new int[] {
						R.id.row_artist, R.id.row_album, R.id.row_title,
						R.id.row_icon, R.id.row_options_button });
		list.setAdapter(mAdapter);
		// Lets the focusable options button in each row take its own clicks while a click on the
		// rest of the row still reaches the item listener.
		list.setItemsCanFocus(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// Each item is one of the maps createCursor returned, so the cast matches what the
				// adapter was given.
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) list
						.getItemAtPosition(position);
				// 显示控制面板
				local_audio_controller_show(map);
			}
		});
		mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			// Returning true tells SimpleAdapter the view is handled and stops its default binding
			// of the "_id" value to the button; false leaves the text and icon views to the
			// default binding.
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// 选项按钮打开文件菜单
				if (view.getId() == R.id.row_options_button) {
					((ImageView) view).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							openContextMenu(v);
						}
					});
					return true;
				}
				return false;
			}
		});
		registerForContextMenu(list);

		mFilter.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Every edit, including clearing the box, reloads the list; an empty filter gives the
			// same rows as the first load.
			public void afterTextChanged(Editable s) {
				refreshList();
			}
		});
		findViewById(R.id.sift).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSiftDialog();
			}
		});
		findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onRecord();
			}
		});
	}

	/** Reloads the rows in place with the current filter, sift and show-all setting. */
	void refreshList() {
		// Clearing and refilling keeps the adapter's reference valid, and notifyDataSetChanged
		// then redraws from the new contents.
		listItem.clear();
		listItem.addAll(createCursor(mFilter.getText().toString()));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, CMD_SHOW_ALL, 0, R.string.menu_show_all_audio);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == CMD_SHOW_ALL) {
			// The flag is only ever set to true here, so once chosen, show-all stays on for the
			// life of this activity.
			mShowAll = true;
			refreshList();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Folder sift: the folders ticked are written to preference file "sift_paths", key "paths",
	 * each ending in "/" and joined by ", "; "no" when none is ticked, "" when all are.
	 */
	void showSiftDialog() {
		SharedPreferences prefs = getSharedPreferences("sift_paths", MODE_PRIVATE);
		String paths = prefs.getString("paths", "");
		final ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// The folders ticked now: all when the value is "", none when it is "no".
		List<String> siftPaths = Arrays.asList(paths.split(", "));
		for (String folder : getFolderList()) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("path", folder);
			row.put("selected", paths.equals("") || siftPaths.contains(folder + "/"));
			rows.add(row);
		}
		final SiftCheckboxAdapter adapter = new SiftCheckboxAdapter(this, rows);
		final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
		dialog.setContentView(R.layout.sift_dialog);
		dialog.setTitle("按文件夹筛选");
		ListView siftList = (ListView) dialog.findViewById(R.id.sift_ListView);
		siftList.setAdapter(adapter);
		((Button) dialog.findViewById(R.id.sift_checkall_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The rows list is shared with the adapter, so changing the maps and notifying is
				// enough to redraw the checkboxes.
				for (Map<String, Object> row : rows) {
					row.put("selected", true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		((Button) dialog.findViewById(R.id.sift_invert_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (Map<String, Object> row : rows) {
					row.put("selected", !(Boolean) row.get("selected"));
				}
				adapter.notifyDataSetChanged();
			}
		});
		((Button) dialog.findViewById(R.id.sift_over_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: with folders /a, /b and /c and only /a and /c ticked, value becomes
				// "/a/, /c/"; with none ticked it becomes "no", and with all ticked it becomes "",
				// the same as never having sifted.
				String value = "";
				int ticked = 0;
				for (Map<String, Object> row : rows) {
					if ((Boolean) row.get("selected")) {
						value += (ticked == 0 ? "" : ", ") + row.get("path") + "/";
						ticked++;
					}
				}
				if (ticked == 0) {
					value = "no";
				} else if (ticked == rows.size()) {
					value = "";
				}
				// commit writes synchronously, so the refreshList call two lines below already
				// sees the new value.
				getSharedPreferences("sift_paths", MODE_PRIVATE).edit().putString("paths", value).commit();
				dialog.dismiss();
				refreshList();
			}
		});
		dialog.show();
	}
}
