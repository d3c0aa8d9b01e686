package com.pelneza;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * 自动设置来电铃声Service
 */
public class AutoSetRingService extends Service {

	Handler handler = new Handler();
	/**
	 * Becomes true once the date-mode ringtone has been applied, so that mode acts at most once;
	 * nothing in this class sets it back to false.
	 */
	boolean isSet;
	/** DAY_OF_YEAR at the last weekday-mode check, or -1 before the first one. */
	int checkedDay = -1;
	Runnable timerRunnable = new Runnable() {
		public void run() {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			System.out.println("时间 " + c.getTime());
			
			// Type "0" sets a ringtone per weekday at midnight: in minute 0, or at the first check
			// of a new day, since a late or sleeping timer can miss that minute. Type "1" sets one
			// on a single stored date. Any other value only keeps the loop going.
			String type = SettingPreferenceActivity.autoSetRingType(AutoSetRingService.this);
			if ("0".equals(type)) {
				// && binds tighter than ||, so this is "it is 00:00" or "the day differs from the
				// previous check". checkedDay == -1 skips the day test on the first run. For
				// example, a check at 23:59 on day 100 and then one at 00:01 on day 101 still
				// fires, because 100 != 101.
				if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
						|| checkedDay != -1 && checkedDay != c.get(Calendar.DAY_OF_YEAR)) {
					System.out.println("0点了");
					
					// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 and turning
					// Sunday's 0 into 7 gives Monday = 1 ... Sunday = 7; for example, Wednesday 4
					// becomes 3.
					int week = c.get(Calendar.DAY_OF_WEEK) - 1;
					
					if (week == 0) {
						week = 7;
					}
					
					String path = SetringPreferenceActivity.getWeek(week, AutoSetRingService.this);
					
					// A path with neither prefix changes nothing.
					if (path.contains("file://")) {
						setDefaultRingtone(path.replace("file://", ""));
					} else if(path.contains("content://")) {
						RingtoneManager.setActualDefaultRingtoneUri(AutoSetRingService.this, RingtoneManager.TYPE_RINGTONE, Uri.parse(path));
					}
				}
				// This is updated on every mode-"0" run, not only when a ringtone is set, so the
				// next run compares against today.
				checkedDay = c.get(Calendar.DAY_OF_YEAR);
			} else  if ("1".equals(type)) {
				
				if (!isSet) {
					// Arguments 0, 1 and 2 select year, month and day. The month is compared with
					// Calendar.MONTH, which is zero-based (January = 0), so the stored month must
					// be zero-based as well.
					int year = SetringDatePreferenceActivity.getAutoSetDate(AutoSetRingService.this, 0);
					int month = SetringDatePreferenceActivity.getAutoSetDate(AutoSetRingService.this, 1);
					int day = SetringDatePreferenceActivity.getAutoSetDate(AutoSetRingService.this, 2);
					
					if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month && c.get(Calendar.DAY_OF_MONTH) == day) {
						String path = SetringDatePreferenceActivity.getRingtone(AutoSetRingService.this);
						
						if (path.contains("file://")) {
							setDefaultRingtone(path.replace("file://", ""));
						} else if(path.contains("content://")) {
							RingtoneManager.setActualDefaultRingtoneUri(AutoSetRingService.this, RingtoneManager.TYPE_RINGTONE, Uri.parse(path));
						}
							
						isSet = true;
					}
				}
			}
			// This runs in every mode, so the loop keeps going even while no mode matches. The
			// delay counts from the end of this run.
			handler.postDelayed(timerRunnable, 60 * 1000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Builds values that flag the file as a ringtone only, then looks up a MediaStore row whose
	 * DATA equals the file's absolute path. The row's URI, or a newly inserted one, becomes the
	 * default ringtone.
	 */
	public void setDefaultRingtone(String filePath) {
		File newfile = new File(filePath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, newfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, newfile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Reuse the existing media entry, or insert it into the database
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(newfile.getAbsolutePath());
		Cursor cursor = getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?",
				new String[] { newfile.getAbsolutePath() }, null);
		Uri newUri;
		if (cursor.moveToFirst() && cursor.getCount() > 0) {
			// The first column of the first matching row is parsed as a long and appended to the
			// table URI to form that row's content URI.
			String _id = cursor.getString(0);
			newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
		} else {
			// The values are written only here. A row that already exists keeps its own flags and
			// title.
			newUri = getContentResolver().insert(uri, values);
		}
		cursor.close();
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Using post rather than postDelayed makes the first check happen right after creation.
		handler.post(timerRunnable);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// Without this the runnable would keep posting itself after the service is destroyed.
		handler.removeCallbacks(timerRunnable);
		super.onDestroy();
	}
}
