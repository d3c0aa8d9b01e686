/*
 * Screen that sums up the sounds in use: on each resume it shows how many entries useRingList
 * returns, and the current default ringtone, notification and alarm sounds with their folders,
 * after reloading ringtoneMap, notificationMap and alarmMap from getDefaultRingtone. Tapping one
 * of those three rows opens RingDialogActivity with that kind and its current path, and the
 * contacts row opens UseListActivity. The click handlers read whatever the maps held after the
 * last onResume.
 */
package com.pelneza;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UseActivity extends Local {
	
	protected void onResume() {
		  super.onResume();
		  TextView use_contacts_count = (TextView) findViewById(R.id.use_contacts_count);
		  // The count is shown with a fixed unit suffix appended, e.g. three entries give "3"
		  // followed by that suffix.
		  use_contacts_count.setText(""+useRingList().size()+"首");
		  
		  TextView top_title_textView = (TextView) findViewById(R.id.top_title_textView);
		  top_title_textView.setText(R.string.top_title_use);
		  TextView ringtone_textView = (TextView)findViewById(R.id.ringtone_textView);
		  TextView ringtone_path = (TextView) findViewById(R.id.ringtone_path);
		  
		  // The maps are refreshed here rather than in onCreate, so a default changed on another
		  // screen shows up when this one comes back to the front.
		  ringtoneMap = getDefaultRingtone(RingtoneManager.TYPE_RINGTONE);
		  
		  notificationMap = getDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION);
		  alarmMap = getDefaultRingtone(RingtoneManager.TYPE_ALARM);
		  // An empty map means no default could be read: a fixed placeholder becomes the title and
		  // the path view keeps its previous text. A non-empty map must hold both "title" and
		  // "path", since toString is called on each.
		  if(ringtoneMap.size()==0){
					  ringtone_textView.setText("未知");
		  }else{
			  ringtone_textView.setText(ringtoneMap.get("title").toString()); 
			  String path= ringtoneMap.get("path").toString();
			  if(path!=null && !path.equals("")){
				  // Only the folder is shown, that is the text before the last slash, e.g.
				  // "/system/media/audio/ringtones/Ring.ogg" gives
				  // "/system/media/audio/ringtones".
				  ringtone_path.setText(path.substring(0,path.lastIndexOf("/")));
			  }
		  }
		  
		  
		  
		  TextView notification_textView = (TextView)findViewById(R.id.notification_textView);
		  TextView notification_path = (TextView)findViewById(R.id.notification_path);
		  
		  // Notification and alarm below follow the same rule as the ringtone: placeholder when
		  // empty, otherwise title and folder.
		  if(notificationMap.size()==0){
		     
					  notification_textView.setText("未知");
		  }else{
			  notification_textView.setText(notificationMap.get("title").toString()); 
			  String path= notificationMap.get("path").toString();
			  if(path!=null && !path.equals("")){
				  notification_path.setText(path.substring(0,path.lastIndexOf("/")));
			  }
		  }
		  
		  
		  TextView alarm_textView = (TextView)findViewById(R.id.alarm_textView);
		  TextView alarm_path = (TextView)findViewById(R.id.alarm_path);
		  
		  if(alarmMap.size()==0){
					  alarm_textView.setText("未知");
		  }else{
			  alarm_textView.setText(alarmMap.get("title").toString()); 
			  String path= alarmMap.get("path").toString();
			  if(path!=null && !path.equals("")){
				  alarm_path.setText(path.substring(0,path.lastIndexOf("/")));
			  }
		  }
	  }
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Base.activityList.add(this);
		initMenu();
		// setContentView comes before findAllView and the findViewById calls below, which need the
		// use_main layout in place.
		setContentView(R.layout.use_main);
		findAllView();
		bottomMenu="edit";
		setPosition("","edit");
		
		top_back_imageButtonSetOnClickListener();
		menu_ring_imageButtonSetOnClickListener();
		menu_login_imageButtonSetOnClickListener();
		menu_member_imageButtonSetOnClickListener();
		menu_local_imageButtonSetOnClickListener();
		
		
		RelativeLayout contacts_layout = (RelativeLayout) findViewById(R.id.contacts_layout);
		contacts_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UseActivity.this,UseListActivity.class);
				startActivity(intent);
			}
		});
		
		RelativeLayout ringtone_layout = (RelativeLayout) findViewById(R.id.ringtone_layout);
		ringtone_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UseActivity.this,RingDialogActivity.class);
				intent.putExtra("type", "ringtone");
				// When the map has no "path", for instance after an empty result from
				// getDefaultRingtone, an empty string is sent so the extra is always present.
				if(ringtoneMap.get("path")!=null){
					intent.putExtra("defualtPath", ringtoneMap.get("path").toString());
				}else{
					intent.putExtra("defualtPath", "");
				}
				startActivity(intent);
			}
		});
		
		RelativeLayout notification_layout = (RelativeLayout) findViewById(R.id.notification_layout);
		notification_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UseActivity.this,RingDialogActivity.class);
				// Same extras as the ringtone row, with type "notification"; the alarm row below
				// sends "alarm".
				intent.putExtra("type", "notification");
				if(notificationMap.get("path")!=null){
					intent.putExtra("defualtPath", notificationMap.get("path").toString());
				}else{
					intent.putExtra("defualtPath", "");
				}
				startActivity(intent);
			}
		});
		
		RelativeLayout alarm_layout = (RelativeLayout) findViewById(R.id.alarm_layout);
		alarm_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UseActivity.this,RingDialogActivity.class);
				intent.putExtra("type", "alarm");
				if(alarmMap.get("path")!=null){
					intent.putExtra("defualtPath", alarmMap.get("path").toString());
				}else{
					intent.putExtra("defualtPath", "");
				}
				startActivity(intent);
			}
		});
		
	}
}
