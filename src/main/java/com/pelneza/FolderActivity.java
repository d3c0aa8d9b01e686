/*
 * Lists the folders of the local ringtones with a count for each, on top of the menus, fields and
 * helpers inherited from Local. onResume rebuilds the list each time it runs. Delete also calls
 * onResume directly, so the list shows the change. Tapping a row opens FolderListActivity for that
 * path. The context menu offers delete, which removes the folder's files on a worker thread and
 * refreshes through the inherited handler, and rename, which uses FileRenameDialog and renames on
 * the main thread.
 */
package com.pelneza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderActivity extends Local {
	ListView list;
	private SimpleAdapter mAdapter;

	@Override
	protected void onResume() {
		System.out.println("onresume");
		List<String> temp = getFolderList();
		List<String> all = getFolderListAll();
		// Total ringtones across all listed folders, shown in the header.
		int allNum = 0;

		// The inherited folders list is replaced, not cleared, so the new adapter gets a fresh
		// list.
		folders = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < temp.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("folder_item_path", temp.get(i));
			int num = 0;
			// num counts the entries of the full list equal to this folder. Example: folders [/a,
			// /b] and full list [/a, /a, /b] give /a 2, /b 1 and allNum 3.
			for (int j = 0; j < all.size(); j++) {
				if (temp.get(i).equals(all.get(j))) {
					num++;
					allNum++;
				}
			}
			map.put("folder_item_num", num + "首");
			folders.add(map);
		}

		mAdapter = new MySimpleAdapter(this, folders, R.layout.folder_item,
				new String[] { "folder_item_path", "folder_item_num" },
				new int[] { R.id.folder_item_path, R.id.folder_item_num });

		list.setAdapter(mAdapter);

		TextView top_count = (TextView) findViewById(R.id.top_count_TextView);
		top_count.setText("文件夹分类，" + folders.size() + "个文件夹，" + allNum
				+ "首铃声");

		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Base.activityList.add(this);

		initMenu();
		setContentView(R.layout.folder);
		findAllView();
		bottomMenu = "edit";
		setPosition("", bottomMenu);

		menu_ring_imageButtonSetOnClickListener();
		menu_login_imageButtonSetOnClickListener();
		menu_member_imageButtonSetOnClickListener();
		menu_local_imageButtonSetOnClickListener();
		top_back_imageButtonSetOnClickListener();
		list = (ListView) findViewById(R.id.folder_list);

		TextView top_title = (TextView) findViewById(R.id.top_title_textView);
		top_title.setText(R.string.top_title_local);

		list.setItemsCanFocus(true);
		// Open the list of ringtones in the tapped folder
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> folderData = (HashMap<String, Object>) list
						.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.setClass(FolderActivity.this, FolderListActivity.class);
				intent.putExtra("path", folderData.get("folder_item_path")
						.toString());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
		registerForContextMenu(list);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		HashMap<String, Object> folderData = (HashMap<String, Object>) list
				.getItemAtPosition(adapterMenuInfo.position);
		String path = folderData.get("folder_item_path").toString();
		menu.setHeaderTitle(path);

		// Ids 6 and 4 are matched in onContextItemSelected.
		menu.add(0, 6, 0,
				R.string.context_menu_rename);
		menu.add(0, 4, 0,
				R.string.context_menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		final HashMap<String, Object> map = (HashMap<String, Object>) list
				.getItemAtPosition(adapterMenuInfo.position);
		final String path = map.get("folder_item_path").toString();

		switch (item.getItemId()) {
		case 4:
			myDialog = ProgressDialog.show(this, "删除中", "请等待......", true);
			// Deletion runs off the main thread. The inherited handler posts the refresh back, so
			// onResume and the dialog dismiss run on the main thread.
			new Thread() {

				@Override
				public void run() {
					deleteFolderFile(path);

					handler.post(new Runnable() {
						public void run() {
							FolderActivity.this.onResume();
							if (myDialog != null) {
								myDialog.dismiss();
							}
						}
					});
				}
			}.start();
			return true;
		case 6:
			// Name after the last slash: "/sdcard/media/ring" gives "ring", which prefills the
			// dialog.
			final String filename = path.substring(
					path.lastIndexOf("/") + 1, path.length());
			// This local handler hides the inherited one inside this case. Made on the main
			// thread, it runs the rename there once the dialog sends its message.
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message response) {
					CharSequence newTitle = (CharSequence) response.obj;
					File file = new File(path);
					// New path is the old parent plus the typed name: "/sdcard/a/old" with "new"
					// gives "/sdcard/a/new".
					File new_file = new File(path.substring(0,
							path.lastIndexOf("/") + 1)
							+ newTitle);
					// A failed rename shows an alert and skips the rescan and the row update.
					if (!file.renameTo(new_file)) {
						showFinalAlert("重命名失败");
						return;
					}
					scanSdCard(file.getAbsolutePath());
					scanSdCard();
					// The row's map is changed in place, so notifyDataSetChanged shows the new
					// path without rebuilding the list.
					map.remove("folder_item_path");
					map.put("folder_item_path", new_file.getAbsolutePath());
					mAdapter.notifyDataSetChanged();
				}

			};
			// The message targets the local handler, and the dialog fills obj with the typed name
			// before sending it.
			Message message = Message.obtain(handler);
			FileRenameDialog dlog = new FileRenameDialog(this, getResources(),
					filename, message);
			dlog.show();
			return true;
		default:
			break;
		}

		return false;
	}

}
