/*
 * Lists the sounds returned by useRingList, one row each with artist, album, title, icon and an
 * options button. Tapping a row hands its map to local_audio_controller_show. The options button
 * or a long press opens a one-item context menu, which finds the contacts whose custom ringtone
 * ends in that sound's path and opens ContactsActivity with their ids. onResume reloads the list
 * every time the screen returns.
 */
package com.pelneza;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class UseListActivity extends Local {
	protected void onResume() {
		  super.onResume();
		  // The list is refilled in place rather than reassigned, because mAdapter was built
		  // around this same listItem object in onCreate and would not see a new list. On first
		  // start this repeats the load done in onCreate, since onResume follows it.
		  listItem.clear();
		  listItem.addAll(useRingList());
		  mAdapter.notifyDataSetChanged();
		  
		  TextView top_count = (TextView) findViewById(R.id.top_count_TextView);
		  top_count.setText("正在使用的铃声:"+listItem.size()+"首");
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Base.activityList.add(this);
		initMenu();
		setContentView(R.layout.use_list);
		findAllView();
		bottomMenu="edit";
		setPosition("","edit");
		menu_ring_imageButtonSetOnClickListener();
		menu_login_imageButtonSetOnClickListener();
		menu_member_imageButtonSetOnClickListener();
		top_back_imageButtonSetOnClickListener();
		list = (ListView) findViewById(R.id.use_listView);
		TextView top_title_textView = (TextView) findViewById(R.id.top_title_textView);
		top_title_textView.setText(R.string.top_title_use);
		listItem = useRingList(); 
		
		// Each of the five keys feeds the view at the same index in the id array. The "_id" value
		// is never shown, because the binder below takes over the options button.
		mAdapter =new MySimpleAdapter(this,listItem,
        		  R.layout.media_select_row,
        	   new String[] {"artist","album","title","ICON","_id"},
        	   new int[] {R.id.row_artist,R.id.row_album,R.id.row_title,R.id.row_icon,R.id.row_options_button}
        	);
		
         list.setAdapter(mAdapter);
         mAdapter.setViewBinder(new SimpleAdapter.ViewBinder(){
 			public boolean setViewValue(View view, Object data, String textRepresentation) {
                 // Returning true tells SimpleAdapter that the view is handled, so it does not try
                 // to put the _id value into the ImageView; every other view keeps the default
                 // binding.
                 if (view.getId() == R.id.row_options_button) {
                     ImageView iv = (ImageView) view;
                     iv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
			                    openContextMenu(v);
	                    }
                     });
                     return true;
                 } else {
                     return false;
                 }
             }
         });
 		
 		// Lets focusable views inside the rows, such as the options button, take focus.
 		list.setItemsCanFocus(true);
 		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
 			public void onItemClick(AdapterView parent, View view, int position, long id) {
 				@SuppressWarnings("unchecked")
				HashMap<String,Object> map =(HashMap<String,Object>)list.getItemAtPosition(position);
 				local_audio_controller_show(map);
 			}
 		});
 		
	 	 registerForContextMenu(list);
	}
	@Override 
 	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
 		// The single entry uses id 8, the value that onContextItemSelected switches on.
 		menu.add(0, 8, 0, R.string.context_menu_use_contact);
 	}
 	@Override 
 	public boolean onContextItemSelected(MenuItem item) { 
 		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
 		@SuppressWarnings("unchecked")
		HashMap<String, Object> item2 = (HashMap<String, Object>) list.getItemAtPosition(info.position);
 		String path = (String) item2.get("_data");
 		boolean result = false;
 		switch(item.getItemId()){ 	 	 
 	 	 	case 8: 
 	 	 		Uri uri=Uri.parse("content://com.android.contacts/contacts");
 	 	 		// The file path, which must be non-null, is matched as a suffix of each contact's
 	 	 		// custom_ringtone. "/mnt/" becomes "/" and a leading % is added, e.g.
 	 	 		// "/mnt/sdcard/ring/a.mp3" turns into "%/sdcard/ring/a.mp3", which matches stored
 	 	 		// values ending in "/sdcard/ring/a.mp3" with or without the /mnt prefix.
 	 	 		Cursor cursor =managedQuery(uri,null,"custom_ringtone like ? ",new String[] {"%"+path.replace("/mnt/", "/")},null);	
 	 	      	ArrayList<String> ids = new ArrayList<String>();       	    
 	 	      	// The _id of every matching contact is collected; with no match the list stays
 	 	      	// empty and ContactsActivity is still opened.
 	 	      	while(cursor.moveToNext()){
 	 	           	String id = cursor.getString(cursor.getColumnIndex("_id")); 	          	
 	 	           	ids.add(id);        	
 	 	      	}
 	 	      	Intent intent = new Intent();
 	 	        intent.putStringArrayListExtra("checked_ids", ids);
 	 	        intent.putExtra("ring_type", "ringtone");
 	 	        intent.putExtra("tempRingtonePath", path);
 	 			intent.setClass(UseListActivity.this, ContactsActivity.class);
 	 			startActivity(intent);
 	  			result = true; 
 	 			break;
 		}
 		// True only for item 8; any other id returns false.
 		return result;
 	}
}
