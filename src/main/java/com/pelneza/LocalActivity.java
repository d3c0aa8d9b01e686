/*
 * Local-mode home screen with three entries: all media, folders, and rings in use. onCreate calls
 * scanSdCard, builds the shared menus, warns when external storage is not mounted, and links each
 * entry to RingdroidSelectActivity, FolderActivity or UseActivity. onResume recounts every time
 * the screen comes back. The total comes from createCursor(""), the folder count from
 * getFolderList(), and the in-use count is useRingList() plus one for each default ringtone,
 * notification and alarm sound found.
 */
package com.pelneza;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 本地模式
 */
public class LocalActivity extends Local {
	protected void onResume() {
		new Thread() {
			public void run() {
				// The new thread only posts this Runnable, so the counting queries run on the
				// thread handler dispatches to, not on the new thread.
				handler.post(new Runnable() {
					public void run() {
						// cursor条数
						ArrayList<HashMap<String, Object>> ringList = createCursor("");
						// When createCursor returns null the total label is left as it was.
						if (ringList != null) {
							int all = ringList.size();
							TextView all_num_textView = (TextView) findViewById(R.id.all_num_textView);
							all_num_textView.setText(all + "首");
						}
						// 文件夹列表
						List<String> folderList = getFolderList();
						int folder = folderList.size();
						TextView folder_num_textView = (TextView) findViewById(R.id.folder_num_textView);
						TextView use_num_textView = (TextView) findViewById(R.id.use_num_textView);
						folder_num_textView.setText(folder + "个");
						ringtoneMap = getDefaultRingtone(RingtoneManager.TYPE_RINGTONE);
						notificationMap = getDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION);
						alarmMap = getDefaultRingtone(RingtoneManager.TYPE_ALARM);
						// Example: two rings in useRingList with a default ringtone and alarm but
						// no notification gives 2 + 1 + 0 + 1 = 4, shown as "4首".
						int temp = useRingList().size();
						if (ringtoneMap.size() > 0) {
							temp++;
						}
						if (notificationMap.size() > 0) {
							temp++;
						}
						if (alarmMap.size() > 0) {
							temp++;
						}
						use_num_textView.setText(temp + "首");
					}
				});
			}
		}.start();

		super.onResume();
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Base.activityList.add(this);
		scanSdCard();
		// 绘制底部菜单
		initMenu();
		setContentView(R.layout.local_main);
		// 判断sdcard是否存在
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Only a warning; setup goes on without a mounted card.
			Toast.makeText(this, "内存卡读取失败", Toast.LENGTH_LONG).show();
		}
		// 找到所有View
		findAllView();
		// 设置链接焦点
		bottomMenu = "local";
		setPosition("", bottomMenu);
		// 设置顶部菜单onClickListener
		top_back_imageButtonSetOnClickListener();
		// 设置底部菜单对应的onClickListener
		menu_ring_imageButtonSetOnClickListener();
		menu_login_imageButtonSetOnClickListener();
		menu_member_imageButtonSetOnClickListener();
		TextView top_title_textView = (TextView) findViewById(R.id.top_title_textView);
		top_title_textView.setText(R.string.top_title_local);

		RelativeLayout all_layout = (RelativeLayout) findViewById(R.id.all_layout);
		RelativeLayout folder_layout = (RelativeLayout) findViewById(R.id.folder_layout);
		RelativeLayout use_layout = (RelativeLayout) findViewById(R.id.use_layout);
		all_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LocalActivity.this, RingdroidSelectActivity.class);
				startActivity(intent);
			}
		});
		folder_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LocalActivity.this, FolderActivity.class);
				startActivity(intent);				
			}
		});
		use_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LocalActivity.this, UseActivity.class);
				startActivity(intent);			
			}
		});
	}
}
