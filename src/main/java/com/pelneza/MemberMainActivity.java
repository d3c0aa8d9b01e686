/*
 * Member centre that shows four counts and links to the member lists. onCreate builds the menus,
 * fills the upload and download counts once, and highlights the member button. It links the
 * collection, upload and download rows to MemberRingListActivity with a matching "type" extra, and
 * the message row to MemberMessageListActivity. onResume refreshes the message and collection
 * counts each time the screen returns, while the upload and download counts are set only when the
 * activity is created.
 */
package com.pelneza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/*
 * 会员中心
 */
public class MemberMainActivity extends Base {
	@Override
	protected void onResume() {
		super.onResume();
		// The thread only posts to handler, so the getMemberNum calls run on that handler's
		// thread.
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						// 消息数量
						TextView message_num_textView = (TextView) MemberMainActivity.this
								.findViewById(R.id.message_num_textView);
						// The count keys "message", "collection", "upload" and "download" match
						// the "type" extras used below.
						int message_num = getMemberNum("message");
						message_num_textView.setText(message_num + "个");
						// 收藏数量
						TextView collection_num_textView = (TextView) MemberMainActivity.this
								.findViewById(R.id.collection_num_textView);
						int collection_num = getMemberNum("collection");
						collection_num_textView.setText(collection_num + "首");
					}
				});
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Base.activityList.add(this);
		// 绘制底部菜单
		initMenu();
		// 设置member_main.xml布局文件
		setContentView(R.layout.member_main);
		// 找到所有View
		findAllView();
		// 设置链接焦点
		bottomMenu = "member";
		// Marks "member" as the active bottom-menu entry.
		setPosition("", bottomMenu);
		// 设置一下数量
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						TextView upload_num_textView = (TextView) MemberMainActivity.this
								.findViewById(R.id.upload_num_textView);
						TextView download_num_textView = (TextView) MemberMainActivity.this
								.findViewById(R.id.download_num_textView);
						// 获取上传、下载数量
						int upload_num = getMemberNum("upload");
						int download_num = getMemberNum("download");
						upload_num_textView.setText(upload_num + "首");
						download_num_textView.setText(download_num + "首");
					}
				});
			}
		}.start();

		TextView top_title_textView = (TextView) this
				.findViewById(R.id.top_title_textView);
		top_title_textView.setText("会员中心");
		//设置底部菜单颜色
		menu_member_imageButton
		.setBackgroundResource(R.drawable.menu_member_pressed);
		// 4个Layout
		RelativeLayout collection_layout = (RelativeLayout) MemberMainActivity.this
				.findViewById(R.id.collection_layout);
		RelativeLayout upload_layout = (RelativeLayout) MemberMainActivity.this
				.findViewById(R.id.upload_layout);
		RelativeLayout download_layout = (RelativeLayout) MemberMainActivity.this
				.findViewById(R.id.download_layout);
		RelativeLayout message_layout = (RelativeLayout) MemberMainActivity.this
				.findViewById(R.id.message_layout);
		// 注册监听器
		message_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MemberMainActivity.this,
						MemberMessageListActivity.class);
				MemberMainActivity.this.startActivity(intent);
			}
		});
		collection_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The "type" extra tells MemberRingListActivity which list to show; "collection"
				// is also the record type LoginDialogActivity adds.
				intent.putExtra("type", "collection");
				intent.setClass(MemberMainActivity.this,
						MemberRingListActivity.class);
				MemberMainActivity.this.startActivity(intent);
			}
		});
		upload_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", "upload");
				intent.setClass(MemberMainActivity.this,
						MemberRingListActivity.class);
				MemberMainActivity.this.startActivity(intent);
			}
		});
		download_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", "download");
				intent.setClass(MemberMainActivity.this,
						MemberRingListActivity.class);
				MemberMainActivity.this.startActivity(intent);
			}
		});
		// 顶部监听器
		top_back_imageButtonSetOnClickListener();
		// 底部监听器
		menu_ring_imageButtonSetOnClickListener();
		// No listener is set for the member button, which leads to this screen itself.
		menu_local_imageButtonSetOnClickListener();
		// Only this screen among those here wires the logout button.
		logout_imageButtonSetOnClickListener();
	}
}
