/*
 * Lists rings of one kind, chosen by the "type" intent extra, in pages of 20 fetched through
 * getJsonUserRingList on a worker thread. The result is posted back through handler to build the
 * adapter, whose options button opens the context menu. Tapping a row hands its map to
 * audio_controller_show. For collection rows the context menu adds delete, and a successful
 * delCollectionRing removes the row and moves limit_start back one. The scroll listener appends
 * later pages to the same listItem and removes the footer once a short page arrives.
 */
package com.pelneza;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberRingListActivity extends Base {
	ArrayList<HashMap<String,Object>> listItem;
	String type;
	/**
	 * Offset sent with each page request. It rises by 20 per page and falls by 1 per deleted
	 * collection row.
	 */
	int limit_start=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);		
		initMenu();
		// type must be present, because the equals calls here and in onCreateContextMenu are made
		// on it. Any value other than the three below leaves the title unset.
		type=getIntent().getStringExtra("type");
		setContentView(R.layout.member_ring_list);
		findAllView();
		setPosition("", "member");
		TextView title=(TextView)findViewById(R.id.top_title_textView);
		if(type.equals("collection")){
			title.setText("我的收藏"); 
		}
		if(type.equals("upload")){
			title.setText("已上传"); 
		}
		if(type.equals("download")){
			title.setText("已下载"); 
		}
		new Thread(){
			public void run()
			{				
				listItem=getJsonUserRingList(type,limit_start,limit_end);
				handler.post(new Runnable(){
					public void run()
					{								
						list.setVisibility(View.VISIBLE);
						loding.setVisibility(View.GONE);
						listItemAdapter = new MySimpleAdapter(MemberRingListActivity.this,listItem,
								R.layout.list_item,
								new String[] {"list_item_img","list_item_title","list_item_views","list_item_size","list_item_class",""},
								new int[] {R.id.list_item_img,R.id.list_item_title,R.id.list_item_views,R.id.list_item_size,R.id.list_item_class,R.id.row_options_button}
						);
						// Only the options button is handled here. It gets a click listener that
						// opens the context menu, and returning true skips default binding for its
						// empty key. Every other view returns false and is filled by the adapter's
						// normal binding.
						listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() { 
							public boolean setViewValue(View view, Object data, String textRepresentation) {
								boolean bResult = false;
								//判断是否为我们要处理的对象
								if (view.getId() == R.id.row_options_button){
									ImageView iv = (ImageView) view;
									iv.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v)
										{
											openContextMenu(v);
										} 
									});
									bResult = true;
								}
								return bResult;
							} 
						});
						loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
							
						// Same rule as paging: a first page of 20 or more rows adds the load-more
						// footer, and a shorter one adds none.
						if(listItemAdapter.getCount()>=20){
							list.addFooterView(loadMoreView);
						}
						//添加并且显示  
						list.setAdapter(listItemAdapter);
						list.setOnScrollListener( scrollListener );
						// Registers the list so long presses build their menu in
						// onCreateContextMenu below.
						registerForContextMenu(list);
						
						list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								//参数1：父视图容器；参数2：当前显示区域的视图；参数3：显示区域的位置；参数4：当前行ID
								HashMap<String,Object> map=(HashMap<String,Object>)list.getItemAtPosition(arg2);
								audio_controller_show(map);
								
								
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
	public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

    
        // Delete (item id 4) is offered only for the collection list, and only on a row that Base
        // gave a ring menu (none on the load-more footer).
        if(type.equals("collection")&&menu.size()>0){
        	menu.add(0, 4, 0, R.string.context_menu_delete);
        }
       
    }
	/**
	 * The row comes from the menu info position, and ring_id is parsed before the switch, so every
	 * selected item needs a row with a numeric ring_id. The result of super is not used. Item 4
	 * returns true, and any other id returns false.
	 */
	public boolean onContextItemSelected(MenuItem item) { 
		super.onContextItemSelected(item); 
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		HashMap<String,Object> map=(HashMap<String,Object>)list.getItemAtPosition(info.position);  
		Integer ring_id = Integer.valueOf(map.get("ring_id").toString());
					
        boolean result=false;
        switch (item.getItemId()) { 
	    case 4:
	    	result=true;	        
			// The row is dropped only when delCollectionRing returns 1. Any other result keeps it
			// and shows a toast. A dropped row shortens the server's list, so the next page starts
			// one row earlier.
			if(delCollectionRing(ring_id)==1){
				// Removes the same map object that was looked up through the list, so no index is
				// needed.
				listItem.remove(map);
				limit_start=limit_start-1;
				listItemAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(this,"删除失败", Toast.LENGTH_LONG).show(); 
			}
		break;        
        }
        return result;       	
	}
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
								// limit_start is raised by 20 before this fetch. With no deletes
								// the pages ask from 20, then 40, and one deleted row before the
								// first makes it 19.
								final ArrayList<HashMap<String,Object>> arraylist=getJsonUserRingList(type,limit_start,limit_end);

								load_over=true;
								// Fewer than 20 rows ends paging: load_over is left false and the
								// footer is removed.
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
									// The page is appended inside the handler post, so the
									// adapter's notify directly follows the change.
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
