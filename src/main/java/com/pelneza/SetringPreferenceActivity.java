/*
 * Lets the user assign a ringtone to each weekday through seven ringtone preferences keyed
 * pref_key_week1 to pref_key_week7, each storing a URI string. onCreate attaches one shared change
 * listener to all seven and shows each stored ringtone's title as its summary. When a choice
 * changes while automatic ringtone setting is on and the changed key is today's weekday, it is
 * applied at once as the default ringtone. getWeek lets other classes read a stored URI by weekday
 * number.
 */
package com.pelneza;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.MediaStore;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class SetringPreferenceActivity extends PreferenceActivity {

	/**
	 * Shared by all seven weekday preferences. It updates the summary, commits the URI string
	 * under the preference's key, and returns true so the value is accepted.
	 */
	Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {                
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			
			preference.setSummary(getRingtonName(Uri.parse(newValue.toString())));
			preference.setDefaultValue(getRingtonName(Uri.parse(newValue.toString())));
			SharedPreferences sp = getPreferenceManager().getSharedPreferences();
			sp.edit().putString(preference.getKey(), newValue.toString()).commit();
			
			if(SettingPreferenceActivity.isAutoSetRing(SetringPreferenceActivity.this)) {
				Calendar c = Calendar.getInstance();
				c.setTime(new Date()); 
		        // Calendar numbers Sunday 1 through Saturday 7. Subtracting one and mapping 0 to 7
		        // gives Monday 1 through Sunday 7, so on a Sunday the key checked is
		        // pref_key_week7.
		        int week = c.get(Calendar.DAY_OF_WEEK)-1;
				if(week == 0)
					week = 7;
				if(preference.getKey().equals("pref_key_week"+week)) {
		        		// File URIs become a path registered through setDefaultRingtone. Content
		        		// URIs are applied directly. Other schemes are only saved.
		        		if (newValue.toString().contains("file://"))
		        			setDefaultRingtone(newValue.toString().replace("file://", ""));
		        		else if (newValue.toString().contains("content://"))
		        			RingtoneManager.setActualDefaultRingtoneUri(SetringPreferenceActivity.this, RingtoneManager.TYPE_RINGTONE,Uri.parse(newValue.toString()));
		        	
		        }
			}
		
		return true;

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setring);

		// Indexes 1 to 7 must match the keys in the setring layout and the numbering used by the
		// change listener and getWeek.
		for (int i=1;i<8;i++) {
			RingtonePreference pref_key_week = (RingtonePreference) findPreference("pref_key_week"+i);
			pref_key_week.setOnPreferenceChangeListener(onPreferenceChangeListener);
			System.out.println("path "+getPreferenceManager().getSharedPreferences().getString("pref_key_week"+i, ""));
			String name = getRingtonName(Uri.parse(getPreferenceManager().getSharedPreferences().getString("pref_key_week"+i, "")));
			pref_key_week.setSummary(name);
		}
	}

	/**
	 * Reuses an existing media row whose DATA column equals this path, or inserts a new ringtone
	 * row, and makes the resulting URI the default phone ringtone.
	 */
	public void setDefaultRingtone(String filePath) {
		File newfile = new File(filePath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA,newfile.getAbsolutePath());  
        values.put(MediaStore.MediaColumns.TITLE, newfile.getName());  
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");  
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);  
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);  
        values.put(MediaStore.Audio.Media.IS_ALARM, false);  
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);  
        
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(newfile.getAbsolutePath());
        ContentResolver contentResolver = getContentResolver();  
        Cursor cursor = contentResolver.query(uri, null,  
                MediaStore.MediaColumns.DATA + "=?", new String[] {newfile.getAbsolutePath()},  
                null);
        Uri newUri=null;
        if(cursor.moveToFirst()&& cursor.getCount()>0) {
        	  // The first column of the matching row is taken as its numeric id.
        	  String _id = cursor.getString(0);  
              newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));  
        }else {
        	 newUri = getContentResolver().insert(uri, values);  
        }
        cursor.close();
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE,  
                newUri);  
        
    }  
	
	/**
	 * week is expected in 1 to 7 with Monday as 1. Returns an empty string when that day has no
	 * ringtone stored.
	 */
	public static String getWeek(int week, Context context) {
		SharedPreferences settings = 
			PreferenceManager.getDefaultSharedPreferences(context);

		return settings.getString("pref_key_week"+week, "");
	}
	
	/**
	 * Falls back to the placeholder string when no Ringtone is found for the URI, for example an
	 * empty one.
	 */
	public String getRingtonName(Uri uri){
		System.out.println("uri "+uri);
		Ringtone r = RingtoneManager.getRingtone(this,uri);
		if(r == null)
			return "未设置";
		else
			return r.getTitle(this);
	}
	
}
