/*
 * Lets the user pick a sound file and sets it as the default ringtone, notification or alarm.
 * onCreate lists the files of six inherited folders (system and sdcard ringtone, notification and
 * alarm folders) as maps for a RingRadioButtonAdapter. Entries whose absolute path appears in the
 * defualtPath extra start selected. On confirm, the adapter's selectPath goes to
 * setDefaultRingtone, setDefaultNotification or setDefaultAlarm according to the type extra, and
 * the activity finishes. onDestroy releases the adapter's static MediaPlayer.
 */
package com.pelneza;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RingDialogActivity extends Base{
	ListView list;
    RingRadioButtonAdapter radioAdapter;
    /**
     * Each entry holds "title" (the file name), "_data" (the absolute path) and "selected" (a
     * Boolean). The six folders always appear in the same order whatever the type: system
     * ringtones, sdcard ringtones, system notifications, sdcard notifications, system alarms and
     * sdcard alarms.
     */
    ArrayList<Map<String,Object>> ringListItem = new ArrayList<Map<String,Object>>();
    String type;
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        activityList.add(this);
        setContentView(R.layout.ring_dialog);

        list = (ListView) this.findViewById(R.id.ring_ListView);

        // The intent must carry extras. defualtPath must be non-null whenever any listed folder
        // has files, because contains is called on it.
        type = this.getIntent().getExtras().getString("type");
        String defualtPath = this.getIntent().getExtras().getString("defualtPath");
        File system_file = new File(strSystemRingtoneFolder);  
        // listFiles returns null for a folder that is missing, not a directory or unreadable, and
        // the null check skips that folder.
        File[] system_files = system_file.listFiles();
        if (system_files!=null){
	        for (int i = 0; i < system_files.length; i++) {  
        		HashMap<String,Object> map = new HashMap<String,Object>();  
        		map.put("title", system_files[i].getName());
        		map.put("_data", system_files[i].getAbsolutePath());
	        	// Uses contains rather than equals, so an entry is marked when its absolute path
	        	// occurs anywhere inside defualtPath. For example, "/sdcard/ringtones/a.mp3"
	        	// matches a defualtPath that includes that text.
	        	if(defualtPath.contains(system_files[i].getAbsolutePath())){
	        		map.put("selected", true);
	        	}else{
	        		map.put("selected", false);
	        	}
        		ringListItem.add(map);
	        }
        }
        File sdcard_file = new File(strRingtoneFolder);  
        File[] sdcard_files = sdcard_file.listFiles();
        if (sdcard_files!=null){
	        for (int i = 0; i < sdcard_files.length; i++) {  
        		HashMap<String,Object> map = new HashMap<String,Object>();  
        		map.put("title", sdcard_files[i].getName());
        		map.put("_data", sdcard_files[i].getAbsolutePath());
	        	if(defualtPath.contains(sdcard_files[i].getAbsolutePath())){
	        		map.put("selected", true);
	        	}else{
	        		map.put("selected", false);
	        	}
        		ringListItem.add(map);
	        }
        }
        
        
        // The system variables are reused for the notifications folder, and the same loop body
        // repeats for each folder.
        system_file = new File(strSystemNotificationsFolder);  
        system_files = system_file.listFiles();
        if (system_files!=null){
	        for (int i = 0; i < system_files.length; i++) {  
        		HashMap<String,Object> map = new HashMap<String,Object>();  
        		map.put("title", system_files[i].getName());
        		map.put("_data", system_files[i].getAbsolutePath());
	        	if(defualtPath.contains(system_files[i].getAbsolutePath())){
	        		map.put("selected", true);
	        	}else{
	        		map.put("selected", false);
	        	}
        		ringListItem.add(map);
	        }
        }
        sdcard_file = new File(strNotificationFolder);  
        sdcard_files = sdcard_file.listFiles();
        if (sdcard_files!=null){
	        for (int i = 0; i < sdcard_files.length; i++) {  
        		HashMap<String,Object> map = new HashMap<String,Object>();  
        		map.put("title", sdcard_files[i].getName());
        		map.put("_data", sdcard_files[i].getAbsolutePath());
	        	if(defualtPath.contains(sdcard_files[i].getAbsolutePath())){
	        		map.put("selected", true);
	        	}else{
	        		map.put("selected", false);
	        	}
        		ringListItem.add(map);
	        }
        }
        system_file = new File(strSystemAlarmsFolder);  
        system_files = system_file.listFiles();
        if (system_files!=null){
	        for (int i = 0; i < system_files.length; i++) {  
        		HashMap<String,Object> map = new HashMap<String,Object>();  
        		map.put("title", system_files[i].getName());
        		map.put("_data", system_files[i].getAbsolutePath());
	        	if(defualtPath.contains(system_files[i].getAbsolutePath())){
	        		map.put("selected", true);
	        	}else{
	        		map.put("selected", false);
	        	}
        		ringListItem.add(map);
	        }
        }
        sdcard_file = new File(strAlarmFolder);  
        sdcard_files = sdcard_file.listFiles();
        if (sdcard_files!=null){
	        for (int i = 0; i < sdcard_files.length; i++) {  
        		HashMap<String,Object> map = new HashMap<String,Object>();  
        		map.put("title", sdcard_files[i].getName());
        		map.put("_data", sdcard_files[i].getAbsolutePath());
	        	if(defualtPath.contains(sdcard_files[i].getAbsolutePath())){
	        		map.put("selected", true);
	        	}else{
	        		map.put("selected", false);
	        	}
        		ringListItem.add(map);
	        }
        }
      
        // The adapter receives this list and records the user's choice in its selectPath field.
        radioAdapter = new RingRadioButtonAdapter(this, ringListItem);
        list.setAdapter(radioAdapter);

        ImageButton positive_button = (ImageButton) findViewById(R.id.positive_button);
        positive_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
            	// A null or empty path means nothing was chosen, so the activity finishes without
            	// changing any default.
            	String path = radioAdapter.selectPath; 
            	if (path!=null && !path.equals("")){
            		// At most one of the three checks can match a given type, and a type outside
            		// these three applies nothing.
            		if(type.equals("ringtone")){
						setDefaultRingtone(path);
	            	}
	            	if(type.equals("notification")){
						setDefaultNotification(path);
	            	}
	            	if(type.equals("alarm")){
						setDefaultAlarm(path);
	            	}
        		}
					
                finish();
            }

        });
        
        ImageButton cancel_button = (ImageButton) findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
            	finish();
            }

        });

    }
    
    @Override 
    protected void onDestroy() { 
   	  // mp is a static field of the adapter class, so it can outlive this screen. Releasing it and
   	  // setting it to null here frees the player when the dialog closes.
   	  if(RingRadioButtonAdapter.mp!=null){
   		  RingRadioButtonAdapter.mp.release();
   		  RingRadioButtonAdapter.mp=null;
   	  }
   	  super.onDestroy();
   }

}
