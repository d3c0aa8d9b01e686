/*
 * Lets the user pick one calendar date and one ringtone for it, storing the date as three ints and
 * the ringtone URI string in shared preferences. onCreate fills both summaries from stored values,
 * wires a click listener that opens a date picker, and attaches a change listener to the ringtone
 * preference. When the ringtone changes while automatic ringtone setting is on and today equals
 * the stored date, the choice is applied at once as the default phone ringtone. File URIs go
 * through setDefaultRingtone and content URIs are set directly. The static getters let other
 * classes read the stored date and ringtone.
 */
package com.pelneza;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class SetringDatePreferenceActivity extends PreferenceActivity {

	/**
	 * Handles the ringtone preference: it shows the chosen ringtone's title, saves the raw URI
	 * string under the preference key, and returns true so the preference also accepts the value.
	 */
	Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {                
		public boolean onPreferenceChange(Preference preference, Object newValue) {
		
			preference.setSummary(getRingtonName(Uri.parse(newValue.toString())));
			preference.setDefaultValue(getRingtonName(Uri.parse(newValue.toString())));
			SharedPreferences sp = getPreferenceManager().getSharedPreferences();
			sp.edit().putString(preference.getKey(), newValue.toString()).commit();
			
			if(SettingPreferenceActivity.isAutoSetRing(SetringDatePreferenceActivity.this)) {
				Calendar c = Calendar.getInstance();
				c.setTime(new Date()); 
				int year = getAutoSetDate(SetringDatePreferenceActivity.this, 0);
				int month = getAutoSetDate(SetringDatePreferenceActivity.this, 1);
				int day = getAutoSetDate(SetringDatePreferenceActivity.this, 2);
		        // Both sides use 0-based months, because the stored month comes from DatePicker's
		        // monthOfYear. A date that was never set reads as year 0 and never matches.
		        if(c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month && c.get(Calendar.DATE) == day) {
		        	
		        		// A file URI is reduced to a plain path and registered in the media store
		        		// first. Content URIs are set as they are. Any other scheme is saved but
		        		// not applied.
		        		if (newValue.toString().contains("file://"))
		        			setDefaultRingtone(newValue.toString().replace("file://", ""));
		        		else if (newValue.toString().contains("content://"))
		        			RingtoneManager.setActualDefaultRingtoneUri(SetringDatePreferenceActivity.this, RingtoneManager.TYPE_RINGTONE,Uri.parse(newValue.toString()));
		        	
		        }
			}
			
		return true;

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setringdate);
		
		Preference pref_key_setringdate = findPreference("pref_key_setringdate");
		int year = getAutoSetDate(this, 0);
		int month = getAutoSetDate(this, 1);
		int day = getAutoSetDate(this, 2);
        // Year 0 is the default when no date was ever picked, so it marks the unset state. The
        // month is shown plus one, so a stored 2 reads as 3.
        if (year != 0) {
        	pref_key_setringdate.setSummary(year+"-"+(month+1)+"-"+day);
        } else
        	pref_key_setringdate.setSummary("未设置");
		
		
		pref_key_setringdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {                
			public boolean onPreferenceClick(final Preference preference) { 
				Calendar c = Calendar.getInstance();
				c.setTime(new Date());
				System.out.println("month"+c.get(Calendar.MONTH));
				// The dialog opens on today's date. On confirm, the listener stores year, 0-based
				// month and day, then refreshes the summary in the same format as onCreate.
				final DatePickerDialog dpd = new DatePickerDialog(SetringDatePreferenceActivity.this,
											new DatePickerDialog.OnDateSetListener() {
												@Override
												public void onDateSet(DatePicker view, int year,
														int monthOfYear, int dayOfMonth) {
													SharedPreferences sp = getPreferenceManager().getSharedPreferences();
													SharedPreferences.Editor edit = sp.edit();
													edit.putInt("AutoDateYear", year);
													edit.putInt("AutoDateMonth", monthOfYear);
													edit.putInt("AutoDateDay", dayOfMonth);
													edit.commit();
													preference.setSummary(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
												}
											},  
					c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DATE)
											);  
				dpd.show();
				return false;
				
			}
		});

		RingtonePreference pref_key_setring = (RingtonePreference) findPreference("pref_key_setring");
		// An empty stored string parses to an empty URI. If no Ringtone comes back for it, the
		// placeholder text is shown.
		String name = getRingtonName(Uri.parse(getPreferenceManager().getSharedPreferences().getString("pref_key_setring", "")));
		pref_key_setring.setSummary(name);
		pref_key_setring.setOnPreferenceChangeListener(onPreferenceChangeListener);

	}

	/**
	 * Registers an audio file as a ringtone in the media store and makes its URI the default phone
	 * ringtone. An existing row whose DATA column equals the absolute path is reused; otherwise
	 * the values below are inserted as a new row.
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
        	  // The first column of the matching row is read as its numeric id and appended to the
        	  // collection URI.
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
	 * Returns the ringtone's title, or the fixed placeholder string when RingtoneManager yields no
	 * Ringtone for the URI.
	 */
	public String getRingtonName(Uri uri){
		System.out.println("uri "+uri);
		Ringtone r = RingtoneManager.getRingtone(this,uri);
		if(r == null)
			return "未设置";
		else
			return r.getTitle(this);
	}

	/**
	 * 自动换彩铃日期设置
	 */
	public static int getAutoSetDate(Context context, int type) {
		// Type 0, 1 and 2 select year, 0-based month and day. Any other type, or a key that was
		// never written, gives 0.
		int dateType = 0;
		SharedPreferences settings = 
			PreferenceManager.getDefaultSharedPreferences(context);

		switch(type) {
		case 0:
			dateType = settings.getInt("AutoDateYear", 0);
			break;
		case 1:
			dateType = settings.getInt("AutoDateMonth", 0);
			break;
		case 2:
			dateType = settings.getInt("AutoDateDay", 0);
			break;
		}
		
		return dateType;
	}
	
	public static String getRingtone(Context context) {
		
		SharedPreferences settings = 
			PreferenceManager.getDefaultSharedPreferences(context);

		// Returns the stored ringtone URI string, or an empty string when none was chosen.
		return settings.getString("pref_key_setring", "");
	}
	
}
