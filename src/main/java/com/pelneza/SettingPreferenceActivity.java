/*
 * Main settings screen that wires listeners for an offline switch, the automatic ringtone switch,
 * the automatic ringtone mode list and four action entries. It also offers static readers for
 * those stored settings. Turning automatic ringtone setting on or off starts or stops
 * AutoSetRingService, and choosing mode 0 or 1 opens the weekday or date ringtone screen. The
 * other two ringtone screens call isAutoSetRing before applying a ringtone at once. When the
 * offline switch was turned on during this visit, onStop opens HelloActivity and finishes each
 * activity in Base.activityList.
 */
package com.pelneza;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class SettingPreferenceActivity extends PreferenceActivity {
	
	/**
	 * Starts false and is set only by the offline change listener. onStop therefore reacts only to
	 * a change made while this screen was open, not to the stored value.
	 */
	private boolean offline;
	
	/**
	 * Shared by the help, feedback, update and about entries, and dispatches on the preference
	 * key. It returns false, leaving the click to default handling.
	 */
	Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			String key = preference.getKey();
			if(key.equals("pref_key_help")) {
				Uri helpUri = Uri.parse("http://www.app-site.example/Help"); 
				Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
				startActivity(intent);	
			} else if(key.equals("pref_key_feedback")) {
				new Base().feedback(SettingPreferenceActivity.this);
			} else if (key.equals("pref_key_checkupdate")) {
				UpdateManager manager = new UpdateManager(getApplicationContext());
				// A toast is shown only when checkUpdate returns 0. Other results get no message
				// here.
				if (manager.checkUpdate() == 0)
					Toast.makeText(getApplicationContext(), "当前已是最新版本", Toast.LENGTH_LONG).show();
			} else if (key.equals("pref_key_about")) {
				new Base().onAbout(SettingPreferenceActivity.this);
			}
			
	
			
			return false;
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		
		Preference pref_key_offline = findPreference("pref_key_offline");
		pref_key_offline.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// The checkbox delivers a Boolean, and parsing its text gives the same flag.
				offline = Boolean.valueOf(newValue.toString());
				return true;
			}

		});
		
		CheckBoxPreference pref_key_autosetring = (CheckBoxPreference)findPreference("pref_key_autosetring");
		pref_key_autosetring.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				boolean autosetring = Boolean.valueOf(newValue.toString());
				// Returning true below lets the checkbox store the flag that isAutoSetRing reads.
				if (autosetring) {
					Intent service = new Intent();
					service.setClass(SettingPreferenceActivity.this, AutoSetRingService.class);
					startService(service); 
				} else {
					Intent service = new Intent();
					service.setClass(SettingPreferenceActivity.this, AutoSetRingService.class);
					stopService(service); 
				}
				return true;
			}

		});

		Preference pref_key_help = findPreference("pref_key_help");
		pref_key_help.setOnPreferenceClickListener(clickListener);
		
		Preference pref_key_feedback = findPreference("pref_key_feedback");
		pref_key_feedback.setOnPreferenceClickListener(clickListener);

		Preference pref_key_checkupdate = findPreference("pref_key_checkupdate");
		pref_key_checkupdate.setOnPreferenceClickListener(clickListener);

		Preference pref_key_about = findPreference("pref_key_about");
		pref_key_about.setOnPreferenceClickListener(clickListener);
		
		ListPreference pref_key_autosetring_type = (ListPreference)findPreference("pref_key_autosetring_type");
		pref_key_autosetring_type.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// Value 0 opens the weekday screen and 1 opens the date screen. Returning true
				// stores the choice so autoSetRingType later reads it. Other values open nothing.
				if (newValue.equals("0")) {
					Intent set = new Intent(SettingPreferenceActivity.this, SetringPreferenceActivity.class);
					startActivity(set);
				}else if (newValue.equals("1")) {
					Intent set = new Intent(SettingPreferenceActivity.this, SetringDatePreferenceActivity.class);
					startActivity(set);
				}
				return true;
			}

		});
	}
	
	protected void onStop() {
		super.onStop();
		if (offline) {
			Intent intent2 = new Intent();
			intent2.setClass(SettingPreferenceActivity.this, HelloActivity.class);
			startActivity(intent2);

			// The listed activities are finished from a new thread after HelloActivity is started,
			// and null slots in the list are skipped.
			new Thread() {
				public void run() {
					for(int i=0;i<Base.activityList.size();i++) {
						if(null!=Base.activityList.get(i)) {
							Base.activityList.get(i).finish();
						}
					}
				}
			}.start();	
		}
	}
	
	public static boolean isAutoSetRing(Context context) {
		
		SharedPreferences settings = 
			PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults to false when the switch was never stored.
		return settings.getBoolean("pref_key_autosetring",false);
	}
	
	public static String autoSetRingType(Context context) {
	
		SharedPreferences settings = 
			PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults to "0", the weekday mode.
		return settings.getString("pref_key_autosetring_type", "0");
	
	}
	
	public static boolean isOffline(Context context) {
		
		SharedPreferences settings = 
			PreferenceManager.getDefaultSharedPreferences(context);

		// Reads the stored offline flag, false when absent. The offline field, by contrast, tracks
		// only a change made during this visit.
		return settings.getBoolean("pref_key_offline",false);
	
	}
}
