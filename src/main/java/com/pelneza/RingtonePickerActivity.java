/*
 * Lets the user pick a ringtone from the files in the system ringtone, notification and alarm
 * folders and from audio in the media store, and returns its file URI to a ringtone-picker caller.
 * onCreate builds systemListItem from the folders, and ringListItem from those entries plus an
 * unfiltered media store query; the adapter shows ringListItem. Typing in the search box rebuilds
 * ringListItem in place: first the folder entries whose file name contains the text, then the
 * media store rows matching it. createCursor builds that query, and onStop releases
 * RingRadioButtonAdapter.mp.
 */
package com.pelneza;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RingtonePickerActivity extends Activity {
	ListView list;
	EditText search_edittext;
	String type;
	RingRadioButtonAdapter radioAdapter;
	/**
	 * Shown list; each search rebuilds it in place and then calls notifyDataSetChanged.
	 */
	ArrayList<Map<String, Object>> ringListItem = new ArrayList<Map<String, Object>>();
	/**
	 * Folder entries only, kept apart so each search filters the full set instead of the last
	 * result.
	 */
	ArrayList<Map<String, Object>> systemListItem = new ArrayList<Map<String, Object>>();
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        Base.activityList.add(this);
		
        setContentView(R.layout.ringtone_picker);
		list = (ListView) this.findViewById(R.id.ring_ListView);
		list.setCacheColorHint(Color.TRANSPARENT);
		
		type = RingtonePickerActivity.this.getIntent().getExtras().getString("ringtoneType");
		
		System.out.println("type " + type);
				
		File ringtoneFolder = new File(Base.strSystemRingtoneFolder);
        File[] ringtoneFiles = ringtoneFolder.listFiles();
        
        // listFiles returns null when the folder is missing or unreadable, and that folder is then
        // skipped.
        if(ringtoneFiles!=null){
	        for(int i=0;i<ringtoneFiles.length;i++){
	        	Map<String, Object> map = new HashMap<String, Object>();	
	        	String fileName = ringtoneFiles[i].getName();
	        	
	        	map.put("_data", ringtoneFiles[i].getAbsolutePath());
				// "title" holds the file name, which is what the search box matches against.
				map.put("title", fileName);
				ringListItem.add(map);
	        }
        }
        
        File notificationsFolder = new File(Base.strSystemNotificationsFolder);
        File[] notificationFiles = notificationsFolder.listFiles();
        
        if(notificationFiles!=null){
	        for(int i=0;i<notificationFiles.length;i++){
	        	Map<String, Object> map = new HashMap<String, Object>();	
	        	String fileName = notificationFiles[i].getName();
	        	
	        	map.put("_data", notificationFiles[i].getAbsolutePath());
				map.put("title", fileName);
				ringListItem.add(map);
	        }
        }
        
        File AlarmsFolder = new File(Base.strSystemAlarmsFolder);
        File[] AlarmFiles = AlarmsFolder.listFiles();
        
        if(AlarmFiles!=null){
	        for(int i=0;i<AlarmFiles.length;i++){
	        	Map<String, Object> map = new HashMap<String, Object>();	
	        	String fileName = AlarmFiles[i].getName();
	        	
	        	map.put("_data", AlarmFiles[i].getAbsolutePath());
				map.put("title", fileName);
				ringListItem.add(map);
	        }
        }
        
        
        // Copied before the media store rows are appended, so systemListItem holds folder entries
        // only.
        systemListItem.addAll(ringListItem);
		// An empty keyword queries with the path condition alone, so every media store audio row
		// is listed.
		ringListItem.addAll(createCursor(""));
		
		
		radioAdapter = new  RingRadioButtonAdapter(this, ringListItem);
		list.setAdapter(radioAdapter);
		
		ImageButton positive_button = (ImageButton) this.findViewById(R.id.positive_button);
		positive_button.setOnClickListener(new View.OnClickListener() {
			// Only a caller using ACTION_RINGTONE_PICKER gets a result; for any other action this
			// button does nothing.
			public void onClick(View v) {
        		//if we come from a ringtone picker, lets handle this
                if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(getIntent().getAction())) {
                        //we'll handle this by sending the resulting user chosen uri back
                	String path = radioAdapter.selectPath;
                        System.out.println("return " +Uri.parse("file://" + path));
                        Intent localIntent = new Intent();
                        localIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("file://" + path));
                        setResult(RESULT_OK, localIntent);
                        RingtonePickerActivity.this.finish();
                }
			}
		});
		
		ImageButton cancel_button = (ImageButton) this.findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No result is set, so the caller receives RESULT_CANCELED.
				RingtonePickerActivity.this.finish();
			}
		});
		
		search_edittext = (EditText) findViewById(R.id.search_edittext); 
		
		search_edittext.addTextChangedListener(new TextWatcher(){  
			  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
            }  
              
            public void beforeTextChanged(CharSequence s, int start, int count, int after){  
                  
            }  
              
            public void afterTextChanged(Editable s) { 
              //here refresh list data
               
              final String keyword = search_edittext.getText().toString();
              
              
              if(keyword != null){
            	  // An empty keyword is contained in every title, so clearing the box restores all
            	  // folder entries.
            	  ringListItem.clear();
                  
                  
 		          for(int i=0;i<systemListItem.size();i++){
		        	   String title = systemListItem.get(i).get("title").toString();
				       //search here
				       if(title.toLowerCase().contains(keyword.toLowerCase())){
				    	   ringListItem.add(systemListItem.get(i));
				       }
		           }
 		          
 		         // Media store rows are appended after the folder matches, so folder entries come
 		         // first.
 		         ringListItem.addAll(createCursor(keyword));
                 radioAdapter.notifyDataSetChanged();
                 
              }
            }  
          });  
	}

	ArrayList<HashMap<String, Object>> createCursor(String keyword) {

		ArrayList<String> Selection_args = new ArrayList<String>();

		// With the argument "%", this matches any row with a non-null path, giving a base
		// condition the name filter is ANDed onto.
		final String mainlimit = "(_DATA LIKE ?)";
		String selectionstring = mainlimit;
		Selection_args.add("%");

		// This is where we actually limit the Audio by a name specified.
		if (keyword != null && (keyword.length() > 0)) {
			// The string we are trying to search for
			final String like_clause = "%" + keyword + "%";
			final String Name_limit = " (("
					+ "TITLE LIKE ?)"
					+ " OR " + "(" + "ARTIST LIKE ?)"
					+ " OR " + "(" + "ALBUM LIKE ?))";
			// Example: keyword "rock" yields "((_DATA LIKE ?) AND ((TITLE LIKE ?) OR (ARTIST LIKE
			// ?) OR (ALBUM LIKE ?)))" with arguments "%", "%rock%", "%rock%", "%rock%".
			selectionstring = "(" + selectionstring + " AND" + Name_limit + ")";
			// The keyword goes in as bound arguments, not SQL text, so quotes in it do not change
			// the query, though % or _ typed by the user still act as wildcards.
			Selection_args.add(like_clause);
			Selection_args.add(like_clause);
			Selection_args.add(like_clause);
		}

		String[] AudioCursorArgs = Selection_args.toArray(new String[Selection_args.size()]);
		Cursor InternalCursor = getInternalAudioCursor(selectionstring, AudioCursorArgs);
		Cursor ExternalCursor = getExternalAudioCursor(selectionstring, AudioCursorArgs);

		// Both queries share the selection and arguments, and Local.MergeCursorToList combines
		// their rows into one list of maps.
		return Local.MergeCursorToList(InternalCursor, ExternalCursor);
	}
	
	Cursor getInternalAudioCursor(String selectionstring, String[] selectionargs) {
		// managedQuery ties the cursor to this activity's lifecycle; rows are sorted by the title
		// key column.
		return managedQuery(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				Local.INTERNAL_COLUMNS, selectionstring, selectionargs,
				MediaStore.Audio.Media.TITLE + "_key");
	}
	
	Cursor getExternalAudioCursor(String selectionstring, String[] selectionargs) {
		return managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				Local.EXTERNAL_COLUMNS, selectionstring, selectionargs,
				MediaStore.Audio.Media.TITLE + "_key");
	}

	@Override
	protected void onStop(){
		super.onStop();
		// Releases RingRadioButtonAdapter.mp and clears the static reference, so a later check
		// finds null and it is not released twice.
		if(RingRadioButtonAdapter.mp != null){
			RingRadioButtonAdapter.mp.release();
			RingRadioButtonAdapter.mp = null;
		}
	}
}
