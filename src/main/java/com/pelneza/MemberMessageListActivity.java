/*
 * Shows a paged list of short messages. A worker thread fetches the first page from limit_start
 * through getJsonUserMessageList, then posts back through handler to build the adapter, the
 * load-more footer and the listeners. Tapping a row opens a dialog with its title, sender, time
 * and content, calls readMessage when its status is "1", and offers delete. Scrolling to the last
 * row fetches the next page the same way and appends it to listItem. limit_start is shared by the
 * first load, paging and delete, and holds the offset of the next request.
 */
package com.pelneza;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberMessageListActivity extends Base {
	ArrayList<HashMap<String,Object>> listItem;
	String type;
	/**
	 * Offset sent with each page request. It rises by 20 for each page loaded and falls by 1 for
	 * each deleted row.
	 */
	int limit_start=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);		
		initMenu();
		setContentView(R.layout.member_ring_list);
		findAllView();
		setPosition("", "member");
		TextView title=(TextView)findViewById(R.id.top_title_textView);
		title.setText("短消息"); 
		// The fetch runs off the UI thread, and every view change waits for the handler post
		// below.
		new Thread(){
			public void run()
			{				
				listItem=getJsonUserMessageList(limit_start,limit_end);
				handler.post(new Runnable(){
					public void run()
					{								
						list.setVisibility(View.VISIBLE);
						loding.setVisibility(View.GONE);
						// The adapter is built on listItem, which later additions and removals
						// change in place before notifyDataSetChanged.
						listItemAdapter = new MySimpleAdapter(MemberMessageListActivity.this,listItem,
								R.layout.list_msg_item,
								new String[] {"list_item_img","list_item_title","status","send_time","sender"},
								new int[] {R.id.list_item_img,R.id.list_item_title,R.id.status,R.id.send_time,R.id.sender}
						);
						loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
							
						// A first page of 20 or more rows adds the load-more footer, and 12 rows,
						// for example, add none, since a short page is treated as the last one.
						// The footer is added before setAdapter is called.
						if(listItemAdapter.getCount()>=20){
							list.addFooterView(loadMoreView);
						}
						//添加并且显示  
						list.setAdapter(listItemAdapter);
						list.setOnScrollListener( scrollListener );
						list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							// arg2 is final because the delete listener below uses it to remove
							// the row.
							public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
								//参数1：父视图容器；参数2：当前显示区域的视图；参数3：显示区域的位置；参数4：当前行ID
								HashMap<String,Object> map=(HashMap<String,Object>)list.getItemAtPosition(arg2);
								// The load-more footer has no message row behind it.
								if(map==null){
									return;
								}
								View msg_show=View.inflate(getApplicationContext(),R.layout.msg_show, null);
								TextView title=(TextView)msg_show.findViewById(R.id.title);
								title.setText(map.get("list_item_title").toString());
								
								TextView sender=(TextView)msg_show.findViewById(R.id.sender);
								sender.setText(map.get("sender").toString()); 
								
								TextView send_time=(TextView)msg_show.findViewById(R.id.send_time);
								send_time.setText(map.get("send_time").toString());
								
								TextView content=(TextView)msg_show.findViewById(R.id.content);
								content.setText(map.get("content").toString());
								
								final String messageid=map.get("messageid").toString();
								
								final AlertDialog showDialog = new AlertDialog.Builder(MemberMessageListActivity.this).create();
								showDialog.setView(msg_show,0,0,0,0);
								showDialog.setCanceledOnTouchOutside(true);
								showDialog.show();
								// Only a status of exactly "1" triggers readMessage, and any other
								// status just shows the dialog.
								if(map.get("status").toString().equals("1")){
									readMessage(messageid);
								}
								
								Button close=(Button)msg_show.findViewById(R.id.close);
								close.setOnClickListener(new View.OnClickListener() { 
									public void onClick(View v)  { 
										showDialog.dismiss(); 
									}
								});
								
								Button delete=(Button)msg_show.findViewById(R.id.delete);
								delete.setOnClickListener(new View.OnClickListener() { 
									public void onClick(View v)  { 
										deleteMessage(messageid);
										showDialog.dismiss();
										// arg2 is the tapped list position, and the row is removed
										// from listItem by that same index. The server's list is one
										// shorter too, so the next page starts one row earlier.
										listItem.remove(arg2);
										limit_start=limit_start-1;
										listItemAdapter.notifyDataSetChanged();
										
									}
								});
								
							}
						});
					}
				});
			}
		}.start();
		top_back_imageButtonSetOnClickListener();
		menu_ring_imageButtonSetOnClickListener();
		menu_local_imageButtonSetOnClickListener();
		logout_imageButtonSetOnClickListener();		
	}
	/**
	 * Starts one page load when the scroll state changes while the last row, footer included, is
	 * visible. load_over blocks a second load while one runs. It stays false for good once a page
	 * of fewer than 20 rows arrives, which ends paging.
	 */
	AbsListView.OnScrollListener scrollListener =new AbsListView.OnScrollListener(){
		boolean load_over=true;
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			 if (view.getLastVisiblePosition() == (view.getCount() -1) && load_over) { 
				 load_over=false;
				 new Thread(){
						public void run()
						{	
							
								// 在这里执行读取更多代码 						  
								limit_start=limit_start+20;
								
								// limit_start moves by 20 before the fetch. The first extra page
								// asks from 20, or from 19 after one earlier delete.
								final ArrayList<HashMap<String,Object>> arraylist=getJsonUserMessageList(limit_start,limit_end);
								load_over=true;
								// For example, 7 rows back means the end, so the footer is removed
								// and load_over is left false.
								if(arraylist.size()<20){
									load_over=false;
									handler.post(new Runnable(){
										public void run()
										{
											list.removeFooterView(loadMoreView);
										}
									});
								}
							
							
							handler.post(new Runnable(){
								public void run()
								{
									// The page is added on the main thread right before the
									// notify, so the list never sees listItem change unnotified.
									for(int i=0;i<arraylist.size();i++){
										listItem.add(arraylist.get(i));
									}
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
