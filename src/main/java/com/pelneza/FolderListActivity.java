/*
 * Lists the media rows that sit directly in one folder, whose path comes in as the "path" intent
 * extra, and lets the user act on each row. onCreate builds the shared menu bars from Local and
 * queries rows through selectCursor with a LIKE filter limited to that folder. It binds the
 * resulting maps to a row layout and fills the header with the row count and the path. A row click
 * passes that row's map to local_audio_controller_show, and the options icon in each row opens the
 * context menu registered on the list.
 */
package com.pelneza;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;

/*
 * 从文件夹浏览进入的文件列表
 */
public class FolderListActivity extends Local {
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Base.activityList.add(this);
		// 绘制底部菜单
		initMenu();
		// 设置对应的xml布局文件
		setContentView(R.layout.folder_list);
		// 找到所有View
		findAllView();
		// 设置链接焦点
		bottomMenu = "edit";
		setPosition("", bottomMenu);
		// 设置底部菜单对应的onClickListener
		menu_ring_imageButtonSetOnClickListener();
		menu_login_imageButtonSetOnClickListener();
		menu_member_imageButtonSetOnClickListener();
		menu_local_imageButtonSetOnClickListener();
		// 设置顶部菜单onClickListener
		top_back_imageButtonSetOnClickListener();
		list = (ListView) findViewById(R.id.folder_list);
		TextView top_title_textView = (TextView) findViewById(R.id.top_title_textView);
		top_title_textView.setText(R.string.top_title_local);
		// The starting intent must carry a "path" string extra.
		String path = getIntent().getExtras().getString("path");
		// The trailing slash makes the folder a prefix, and "not like path%/%" then drops deeper
		// levels: "/sdcard/ring" becomes "/sdcard/ring/", which matches "/sdcard/ring/a.mp3" but
		// not "/sdcard/ring/x/b.mp3" or "/sdcard/ringtones/c.mp3".
		path = path + "/";
		// 只显示当前目录
		// LIKE's wildcards and escape character in the path are escaped so they match only
		// themselves, and "/mnt/" is folded as in the folder list, so the path matches from the
		// start of _data.
		String likePath = path.replace("'", "''").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		String where = " and (replace(_data, '/mnt/', '/') like '" + likePath + "%' escape '\\' and replace(_data, '/mnt/', '/') not like '"
				+ likePath + "%/%' escape '\\')";
		listItem = selectCursor(where, null);
		// 创建一个SimpleAdapter:
		mAdapter = new MySimpleAdapter(this, listItem,
				R.layout.media_select_row, new String[] { "artist", "album",
						"title", "ICON", "_id" }, new int[] {
						R.id.row_artist, R.id.row_album, R.id.row_title,
						R.id.row_icon, R.id.row_options_button });
		list.setAdapter(mAdapter);
		// Lets the focusable options icon inside a row take focus instead of only the whole row.
		list.setItemsCanFocus(true);

		// 给list添加住监听器
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) list
						.getItemAtPosition(position);
				// 显示控制面板
				local_audio_controller_show(map);
			}
		});
		// Only the options icon is bound by hand, and returning true stops SimpleAdapter from
		// binding the "_id" value to it by default; every other view returns false and keeps the
		// default text and icon binding.
		mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean result = false;
				if (view.getId() == R.id.row_options_button) {
					ImageView iv = (ImageView) view;
					iv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// openContextMenu works on this icon because the list is registered
							// for context menus below.
							openContextMenu(v);
						}
					});
					result = true;
				}
				return result;
			}
		});
		registerForContextMenu(list);
		// 更新首数
		TextView top_num = (TextView) findViewById(R.id.top_num_TextView);
		// Shows how many rows the folder query returned.
		top_num.setText("" + listItem.size());

		TextView top_path = (TextView) findViewById(R.id.top_path_TextView);
		top_path.setText(path + ",");
	}
}
