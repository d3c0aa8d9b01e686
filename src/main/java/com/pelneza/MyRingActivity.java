/*
 * Builds one local list of sounds. First it reads the system ringtone, notification and alarm
 * folders from disk into read-only rows with a type label and icon. Then it appends the rows
 * selectCursor returns for files directly inside those three folders and the three app folders.
 * The disk rows are also kept in systemListItem. Typing in the search box rebuilds listItem from
 * them by a case-insensitive title match, adds a fresh selectCursor result run with the filter
 * text, and notifies the adapter. A row tap passes its map to local_audio_controller_show, the
 * options button opens the context menu, and the record button calls onRecord.
 */
package com.pelneza;

import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyRingActivity extends Local {
	
	private TextView mFilter; 
	/**
	 * Disk-read system rows only, kept so the filter can rebuild listItem without listing the
	 * folders again.
	 */
	ArrayList<HashMap<String,Object>> systemListItem=new ArrayList<HashMap<String,Object>>();    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityList.add(this);
        //相关检测
        scanSdCard();
        initMenu();
        if(bIfExistRingtoneFolder(strRingtoneFolder)){
			Log.i("Ringtone Folder exists","Ringtone Folder exists.");
		}
        setContentView(R.layout.my_ring_main); 
        this.findAllView();
		   		 
        this.isLogin();
 
		this.bottomMenu="ring";
		this.setPosition("", "ring");
         
        list = (ListView) findViewById(R.id.myRingListView);
        
        // listItem is created once and then filled in place. The adapter and the filter below both
        // work on this one list.
        listItem = new ArrayList<HashMap<String,Object>>();       
        File system_file=new File(strSystemRingtoneFolder);
        // listFiles returns null when the path is missing or is not a directory, and the loop is
        // then skipped.
        File[] system_files=system_file.listFiles();
        if(system_files!=null){
	        for (int i = 0; i < system_files.length; i++) {
	        	HashMap<String,Object> map=new HashMap<String,Object>();
	        	String fileName = system_files[i].getName();
	        	map.put("_data",system_files[i].getAbsolutePath());	        	
	        	// The title is cut at the first dot, so "Over.the.Top.ogg" becomes "Over" and
	        	// ".beep" becomes empty. A name without a dot stays whole.
	        	if(fileName.contains(".")){
	        		map.put("title",fileName.substring(0,fileName.indexOf(".")));
	        		map.put("_display_name",fileName.substring(0,fileName.indexOf(".")));
	        	}else{
	        		map.put("title",fileName);
	        		map.put("_display_name",fileName);
	        	}	        	
	        	// _size is the file length in bytes, and ICON holds a drawable id that the adapter
	        	// shows in row_icon.
	        	map.put("_size",system_files[i].length());
	        	map.put("album","只读");
	        	map.put("artist","系统来电铃声");
	        	map.put("ICON",R.drawable.ic_ringtone);
	        	listItem.add(map);
	        }
        }
        // Same row build as above for notification sounds, with only the artist label and icon
        // changed.
        File system_file2=new File(strSystemNotificationsFolder);
        File[] system_files2=system_file2.listFiles();
        if(system_files2!=null){
	        for (int i = 0; i < system_files2.length; i++) {
	        	HashMap<String,Object> map=new HashMap<String,Object>();
	        	String fileName = system_files2[i].getName();
	        	map.put("_data",system_files2[i].getAbsolutePath());	        	
	        	if(fileName.contains(".")){
	        		map.put("title",fileName.substring(0,fileName.indexOf(".")));
	        		map.put("_display_name",fileName.substring(0,fileName.indexOf(".")));
	        	}else{
	        		map.put("title",fileName);
	        		map.put("_display_name",fileName);
	        	}	        	
	        	map.put("_size",system_files2[i].length());
	        	map.put("album","只读");
	        	map.put("artist","系统通知铃声");
	        	map.put("ICON",R.drawable.ic_notification);
	        	listItem.add(map);
	        }
        }
        // Same row build again for alarm sounds.
        File system_file3=new File(strSystemAlarmsFolder);
        File[] system_files3=system_file3.listFiles();
        if(system_files3!=null){
	        for (int i = 0; i < system_files3.length; i++) {
	        	HashMap<String,Object> map=new HashMap<String,Object>();
	        	String fileName = system_files3[i].getName();
	        	map.put("_data",system_files3[i].getAbsolutePath());	        	
	        	if(fileName.contains(".")){
	        		map.put("title",fileName.substring(0,fileName.indexOf(".")));
	        		map.put("_display_name",fileName.substring(0,fileName.indexOf(".")));
	        	}else{
	        		map.put("title",fileName);
	        		map.put("_display_name",fileName);
	        	}	        	
	        	map.put("_size",system_files3[i].length());
	        	map.put("album","只读");
	        	map.put("artist","系统闹钟铃声");
	        	map.put("ICON",R.drawable.ic_alarm);
	        	listItem.add(map);
	        }
        }
        // Copied before the query rows are added, so systemListItem holds only the disk rows.
        systemListItem.addAll(listItem);        
        // Keeps rows directly in one of the six folders (the folder strings have no trailing "/").
        // The second argument is null here, while the search handler passes the filter text.
        listItem.addAll(selectCursor(" and ( (_data like '%"+strSystemRingtoneFolder+"/%' and _data not like '%"+strSystemRingtoneFolder+"/%/%') or (_data like '%"+strSystemNotificationsFolder+"/%' and _data not like '%"+strSystemNotificationsFolder+"/%/%') or  (_data like '%"+strSystemAlarmsFolder+"/%' and _data not like '%"+strSystemAlarmsFolder+"/%/%')or  (_data like '%"+strRingtoneFolder+"/%' and _data not like '%"+strRingtoneFolder+"/%/%')or  (_data like '%"+strNotificationFolder+"/%' and _data not like '%"+strNotificationFolder+"/%/%')or  (_data like '%"+strAlarmFolder+"/%' and _data not like '%"+strAlarmFolder+"/%/%'))",null));
        // Media._ID maps to the options button, whose binding the view binder below takes over.
        mAdapter = new MySimpleAdapter(this,listItem,
                R.layout.media_select_row,
                new String[] {"artist", "album", "title","ICON", Media._ID},
                new int[] {R.id.row_artist, R.id.row_album, R.id.row_title,R.id.row_icon, R.id.row_options_button});
        // Binds only the options button, to a listener that opens the context menu, and returns
        // true to skip its default binding. Every other view returns false and gets the adapter's
        // normal binding.
        mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() { 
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
        
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				//参数1：父视图容器；参数2：当前显示区域的视图；参数3：显示区域的位置；参数4：当前行ID
				HashMap<String,Object> map=(HashMap<String,Object>)list.getItemAtPosition(arg2);
				local_audio_controller_show(map);
				
			}
		});
        registerForContextMenu(list);
        
        
        menu_member_imageButtonSetOnClickListener();
		menu_local_imageButtonSetOnClickListener();
		
		menu_login_imageButtonSetOnClickListener();
        
		Button recordButton = (Button) this.findViewById(R.id.record);
	    recordButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View clickedButton) {
	            onRecord();
	        } 
	    });
		
		// 搜索框文字改变时按标题过滤列表
		mFilter = (TextView) findViewById(R.id.search_filter);
		// Filtering is set up only when the layout has a search_filter view.
		if (mFilter != null) {
			mFilter.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void afterTextChanged(Editable s) {
					String filterStr = mFilter.getText().toString();
					// listItem is cleared and refilled in place rather than replaced, since the
					// adapter was built on it.
					listItem.clear();
					for (int i = 0; i < systemListItem.size(); i++) {
						String fileName = systemListItem.get(i).get("title").toString();
						// Case-insensitive substring match on the title. An empty filter keeps
						// every system row, and "ala" would match "Alarm_Beep".
						if(fileName.toLowerCase().contains(filterStr.toLowerCase()))
						{
							listItem.add(systemListItem.get(i));
						}
					}
					// The query rows are fetched again with the filter text, so they narrow with
					// the search too. System rows still come first, as on start-up.
					listItem.addAll(selectCursor(" and ( (_data like '%"+strSystemRingtoneFolder+"/%' and _data not like '%"+strSystemRingtoneFolder+"/%/%') or (_data like '%"+strSystemNotificationsFolder+"/%' and _data not like '%"+strSystemNotificationsFolder+"/%/%') or  (_data like '%"+strSystemAlarmsFolder+"/%' and _data not like '%"+strSystemAlarmsFolder+"/%/%')or  (_data like '%"+strRingtoneFolder+"/%' and _data not like '%"+strRingtoneFolder+"/%/%')or  (_data like '%"+strNotificationFolder+"/%' and _data not like '%"+strNotificationFolder+"/%/%')or  (_data like '%"+strAlarmFolder+"/%' and _data not like '%"+strAlarmFolder+"/%/%'))",filterStr));
					
					mAdapter.notifyDataSetChanged();
				}
			});
		}
    }
}
