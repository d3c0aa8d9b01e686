/*
 * Lists audio files from the MediaStore internal and external volumes and handles the actions a
 * user can take on one of them. Query helpers build a SQL selection with `?` arguments, run it
 * against both volumes through managedQuery, and pass both cursors to MergeCursorToList, which
 * turns the rows into maps for a SimpleAdapter. The long-press dialog and the bottom audio
 * controller then act on one such map: preview playback, setting it as ringtone, notification or
 * alarm, upload, share, rename, delete and a properties box. Delete and rename change both the
 * file on disk and the shared listItem/mAdapter pair, and playback reuses player fields and
 * handlers inherited from Base.
 */
package com.pelneza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneza.soundfile.CheapSoundFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.micode.soundrecorder.SoundRecorder;

public class Local extends Base {
	static Map<String, Object> ringtoneMap = new HashMap<String, Object>();
	static Map<String, Object> notificationMap = new HashMap<String, Object>();
	static Map<String, Object> alarmMap = new HashMap<String, Object>();
	
	/**
	 * List view whose rows come from listItem through mAdapter; getItemAtPosition returns the row
	 * map itself, so the context menu acts on the same object that delete removes from listItem.
	 */
	ListView list;
	ArrayList<HashMap<String, Object>> listItem;
	SimpleAdapter mAdapter;
	/**
	 * When false, createCursor keeps only paths with an extension CheapSoundFile reports as
	 * supported; when true, every audio row matches.
	 */
	boolean mShowAll;
	TextView mFilter;
	ArrayList<Map<String,Object>> folders = new ArrayList<Map<String,Object>>();
	
	/**
	 * Folders of all supported audio files, passed through removeDuplicate and then sorted
	 * alphabetically; because getFolderListAll lowercases paths, folders that differ only in case
	 * compare equal at this point.
	 */
	List<String> getFolderList() {
		List<String> folderList = new ArrayList<String>();
		List<String> folderListAll = new ArrayList<String>();
		folderListAll = getFolderListAll();
		folderList = removeDuplicate(folderListAll);
		Collections.sort(folderList);
		return folderList;
	}
	
	/**
	 * Runs selectCursor with no extra clause and no filter, then derives each folder from its
	 * _data path by mapping "/mnt/" to "/", lowercasing and cutting at the last slash, so
	 * "/mnt/sdcard/Music/a.mp3" gives "/sdcard/music". One entry is added per file, so repeats are
	 * expected.
	 */
	List<String> getFolderListAll() {
		ArrayList<HashMap<String,Object>> selectFileListF = selectCursor("",null);
		List<String> folderListAll = new ArrayList<String>();
		for (int i = 0; i < selectFileListF.size(); i++) {
			String folder = selectFileListF.get(i).get("_data").toString().replace("/mnt/", "/").toLowerCase();
			folder = folder.substring(0, folder.lastIndexOf("/"));
			folderListAll.add(folder);
		}
		return folderListAll;
	}
	
	/**
	 * The OK button has an empty listener, and setCancelable(false) means the alert can only be
	 * closed with that button.
	 */
	void showFinalAlert(CharSequence message) {
		new AlertDialog.Builder(Local.this)
				.setTitle(getResources().getText(R.string.alert_title_failure))
				.setMessage(message)
				.setPositiveButton(R.string.alert_ok_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).setCancelable(false).show();
	}
	/**
	 * Projection for the internal volume; MergeCursorToList looks up each of these columns by
	 * name, so removing one makes getColumnIndex return -1 there.
	 */
	static final String[] INTERNAL_COLUMNS = { MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATE_ADDED,
		MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.IS_RINGTONE,
		MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION,
		MediaStore.Audio.Media.IS_MUSIC};
	
	static final String[] EXTERNAL_COLUMNS = { MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATE_ADDED,
		MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.IS_RINGTONE,
		MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION,
		MediaStore.Audio.Media.IS_MUSIC};
	
	/**
	 * Rows are sorted by title_key, and managedQuery ties the cursor to the activity's lifecycle,
	 * so callers do not close it.
	 */
	Cursor getInternalAudioCursor(String selection, String[] selectionArgs) {
		return managedQuery(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				INTERNAL_COLUMNS, selection, selectionArgs, "title_key");
	}
	Cursor getExternalAudioCursor(String selection, String[] selectionArgs) {
		return managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				EXTERNAL_COLUMNS, selection, selectionArgs, "title_key");
	}
	/**
	 * Builds the selection for the main list in three optional layers: the extension or match-all
	 * clause, the title/artist/album text filter, and the folder restriction stored in the
	 * "sift_paths" preferences. The first two layers use `?` arguments, while the folder layer is
	 * written straight into the SQL text.
	 */
	ArrayList<HashMap<String,Object>> createCursor(String filter) {
		String selection = "";

		// Restrict the list to only the type of sound that was requested.

		ArrayList<String> selectionArgs = new ArrayList<String>();

		if (!mShowAll) {
			// The selection starts as "(", so the length check adds " OR " before every term
			// except the first. With two extensions the result is ((_data LIKE ?) OR (_data LIKE
			// ?)) AND (_data NOT LIKE ?), with arguments %.ext1, %.ext2 and %espeak-data/scratch%.
			selection = "(";
			for (String extension : CheapSoundFile.getSupportedExtensions()) {
				selectionArgs.add("%." + extension);
				if (selection.length() > 1) {
					selection += " OR ";
				}
				selection += "(" + MediaStore.Audio.Media.DATA + " LIKE ?)";
			}
			selection += ")";

			// Add in a clause to filter out "wave" files, which aren't really
			// sound files at all, they're
			// just used internally by the speech synthesis engine
			selection = "(" + selection + ") AND ("
					+ MediaStore.Audio.Media.DATA + " NOT LIKE ?)";
			selectionArgs.add("%espeak-data/scratch%");
		} else {
			// A single LIKE '%' still produces one placeholder and one argument, so the filter
			// step below can wrap this clause the same way it wraps the extension clause.
			selection += "(" + MediaStore.Audio.Media.DATA + " LIKE ?)";
			selectionArgs.add("%");
		}

		// The same "%filter%" pattern is added three times because the clause has three
		// placeholders, for title, artist and album, in that order.
		if (filter != null && filter.length() > 0) {
			String where = "%" + filter + "%";
			selection = "(" + selection + " AND ("
					+ "(" + MediaStore.Audio.Media.TITLE + " LIKE ?) OR ("
					+ MediaStore.Audio.Media.ARTIST + " LIKE ?) OR ("
					+ MediaStore.Audio.Media.ALBUM + " LIKE ?)" + "))";
			selectionArgs.add(where);
			selectionArgs.add(where);
			selectionArgs.add(where);
		}
		SharedPreferences prefs = getSharedPreferences("sift_paths",
				MODE_PRIVATE);
		// An empty value adds no folder restriction, the literal "no" returns an empty list
		// without querying, and any other value is read as folder paths separated by ", ".
		String paths = prefs.getString("paths", "");
		if (paths == null || paths.equals("")) {

		} else if (paths.equals("no")) {
			return new ArrayList<HashMap<String,Object>>();
		} else {
			// Each folder adds one "(... like ... and ... not like ...) or" branch, with single
			// quotes doubled so the path stays inside its SQL literal. The final " 0 )" closes the
			// chain of trailing "or"s. These clauses use no `?`, so the argument array built above
			// stays unchanged.
			String[] path = paths.split(", ");
			String where = " and (";
			for (String p : path) {
				where +=
						"   (_data like '%"
								+ p.replace("'", "''").replace("\"", "\\\"")
								+ "%' and _data not like '%"
								+ p.replace("'", "''").replace("\"", "\\\"")
								+ "%/%') or ";

			}
			where += " 0 )";
			selection += where;
		}

		String[] selectionArgsList = selectionArgs.toArray(new String[selectionArgs.size()]);
		Cursor InternalCursor = getInternalAudioCursor(selection,
				selectionArgsList);
		
		Cursor ExternalCursor = getExternalAudioCursor(selection,
				selectionArgsList);
		ArrayList<HashMap<String,Object>> MergeList = MergeCursorToList(InternalCursor,ExternalCursor);
		return MergeList;
	}
	/**
	 * Like createCursor, but the extension filter is always applied and there is no folder
	 * preference. The where text is appended right after the closing ")" of the NOT LIKE clause,
	 * so it must be empty or start with an operator such as " and ". A null or empty filter skips
	 * the title/artist/album clause.
	 */
	ArrayList<HashMap<String,Object>> selectCursor(String where , String filter) {
		String selection = "";

		// Restrict the list to only the type of sound that was requested.

		ArrayList<String> selectionArgs = new ArrayList<String>();

			selection = "(";
			for (String extension : CheapSoundFile.getSupportedExtensions()) {
				selectionArgs.add("%." + extension);
				if (selection.length() > 1) {
					selection += " OR ";
				}
				selection += "(" + MediaStore.Audio.Media.DATA + " LIKE ?)";
			}
			selection += ")";

			// Add in a clause to filter out "wave" files, which aren't really
			// sound files at all, they're
			// just used internally by the speech synthesis engine
			selection = "(" + selection + ") AND ("
					+ MediaStore.Audio.Media.DATA + " NOT LIKE ?)";
			selectionArgs.add("%espeak-data/scratch%");
			
			selection = selection + where;

		if (filter != null && filter.length() > 0) {
			String s_filter = "%" + filter + "%";
			selection = "(" + selection + " AND ("
					+ "(" + MediaStore.Audio.Media.TITLE + " LIKE ?) OR ("
					+ MediaStore.Audio.Media.ARTIST + " LIKE ?) OR ("
					+ MediaStore.Audio.Media.ALBUM + " LIKE ?)" + "))";
			selectionArgs.add(s_filter);
			selectionArgs.add(s_filter);
			selectionArgs.add(s_filter);
		}
		String[] selectionArgsList = selectionArgs.toArray(new String[selectionArgs.size()]);
		Cursor InternalCursor = getInternalAudioCursor(selection,
				selectionArgsList);
		
		Cursor ExternalCursor = getExternalAudioCursor(selection,
				selectionArgsList);

		ArrayList<HashMap<String,Object>> MergeList = MergeCursorToList(InternalCursor,ExternalCursor);
		return MergeList;
	}
	
	/**
	 * Runs a caller-built clause with no `?` arguments against both volumes. The leading "1=1 "
	 * lets the clause begin with " and ", as the one from useRingList does.
	 */
	ArrayList<HashMap<String,Object>> selectCursorUse(String where) {
		String selection = "";

		ArrayList<String> selectionArgs = new ArrayList<String>();
		selection = "1=1 ";

		selection = selection + where;

		String[] selectionArgsList = selectionArgs.toArray(new String[selectionArgs.size()]);
		Cursor InternalCursor = getInternalAudioCursor(selection,
				selectionArgsList);
		
		Cursor ExternalCursor = getExternalAudioCursor(selection,
				selectionArgsList);

		ArrayList<HashMap<String,Object>> MergeList = MergeCursorToList(InternalCursor,ExternalCursor);
		return MergeList;
	}
	/**
	 * Internal rows are added first. The external loop then drops every entry already in the list
	 * whose _data is contained in the current external path, before adding the external row
	 * itself, so a file indexed on both volumes appears once, as the external row. Both cursors
	 * are read to the end. Each map also gets "URI", the content URI of its volume as a string.
	 */
	public static ArrayList<HashMap<String,Object>> MergeCursorToList(Cursor InternalCursor,Cursor ExternalCursor) {
		ArrayList<HashMap<String,Object>> listItemAll = new ArrayList<HashMap<String,Object>>();
		// Internal paths are lowercased here so the contains check in the external loop can match
		// them against the lowercased external path.
		while(InternalCursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(MediaStore.Audio.Media._ID,InternalCursor.getString(ExternalCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
			map.put(MediaStore.Audio.Media.DATA,InternalCursor.getString(InternalCursor.getColumnIndex(MediaStore.Audio.Media.DATA)).toLowerCase());
			map.put(MediaStore.Audio.Media.TITLE,InternalCursor.getString(InternalCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
			map.put(MediaStore.Audio.Media.SIZE,InternalCursor.getString(InternalCursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
			map.put(MediaStore.Audio.Media.DISPLAY_NAME,InternalCursor.getString(InternalCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
			map.put(MediaStore.Audio.Media.DATE_ADDED,InternalCursor.getString(InternalCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));
			map.put(MediaStore.Audio.Media.DURATION,InternalCursor.getString(InternalCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
			map.put(MediaStore.Audio.Media.ARTIST,InternalCursor.getString(InternalCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
			map.put(MediaStore.Audio.Media.ALBUM,InternalCursor.getString(InternalCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
			// The first flag that is set picks the icon, in the order ringtone, alarm,
			// notification, music. A row with none of them set gets no "ICON" key.
			if (InternalCursor.getInt(InternalCursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
				map.put("ICON", R.drawable.ic_ringtone);
			} else if (InternalCursor.getInt(InternalCursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)) != 0) {
				map.put("ICON", R.drawable.ic_alarm);
			} else if (InternalCursor.getInt(InternalCursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0) {
				map.put("ICON", R.drawable.ic_notification);
			} else if (InternalCursor.getInt(InternalCursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0) {
				map.put("ICON", R.drawable.ic_music);
			}	
			map.put("URI",MediaStore.Audio.Media.INTERNAL_CONTENT_URI+"");
			listItemAll.add(map);
		}
		while( ExternalCursor.moveToNext()) {
			String data = ExternalCursor.getString(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.DATA)).toLowerCase();
			// Removing at p and then decrementing p keeps the index on the element that moved into
			// that slot. For example, with entries [a, b, c], removing b at p=1 leaves c at index
			// 1, and p-- then p++ checks it next.
			for (int p = 0; p < listItemAll.size(); p++) {
				if (data.contains(listItemAll.get(p).get("_data").toString())) {
					listItemAll.remove(p--);
				}
			} 
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(MediaStore.Audio.Media._ID,ExternalCursor.getString(ExternalCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
			map.put(MediaStore.Audio.Media.DATA,ExternalCursor.getString(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
			map.put(MediaStore.Audio.Media.TITLE,ExternalCursor.getString(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
			map.put(MediaStore.Audio.Media.SIZE,ExternalCursor.getString(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
			map.put(MediaStore.Audio.Media.DISPLAY_NAME,ExternalCursor.getString(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
			map.put(MediaStore.Audio.Media.DATE_ADDED,ExternalCursor.getString(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));
			map.put(MediaStore.Audio.Media.DURATION,ExternalCursor.getString(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
			map.put(MediaStore.Audio.Media.ARTIST,ExternalCursor.getString(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
			map.put(MediaStore.Audio.Media.ALBUM,ExternalCursor.getString(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
			if (ExternalCursor.getInt(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
				map.put("ICON", R.drawable.ic_ringtone);
			} else if (ExternalCursor.getInt(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)) != 0) {
				map.put("ICON", R.drawable.ic_alarm);
			} else if (ExternalCursor.getInt(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0) {
				map.put("ICON", R.drawable.ic_notification);
			} else if (ExternalCursor.getInt(ExternalCursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0) {
				map.put("ICON", R.drawable.ic_music);
			}	
			map.put("URI",MediaStore.Audio.Media.EXTERNAL_CONTENT_URI+"");
			listItemAll.add(map);
		}
		return listItemAll;
	}
	
	/**
	 * When the activity started with request code 1 returns RESULT_OK, its result intent is passed
	 * on as this activity's result and this screen closes.
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent dataIntent) {
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, dataIntent);
			finish();
		}
	}

	/**
	 * A custom dialog replaces the standard context menu, so the ContextMenu argument is not
	 * filled. Path and title are read once from the pressed row's map and captured by every button
	 * listener, and each listener dismisses the dialog before it acts.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final HashMap<String, Object> map = (HashMap<String, Object>) list.getItemAtPosition(info.position);
		final String path = map.get(MediaStore.Audio.Media.DATA).toString();
		final String title = map.get(MediaStore.Audio.Media.TITLE).toString();
		final Dialog dialog = new Dialog(Local.this, R.style.dialog);
		View view = View.inflate(Local.this, R.layout.list_menu, null);
		dialog.setContentView(view);
		dialog.show();
		TextView  title_TextView = (TextView)view.findViewById(R.id.title_TextView);
		title_TextView.setText(title);
		Button setring = (Button) view.findViewById(R.id.list_menu_setring);
		Button edit = (Button) view.findViewById(R.id.list_menu_edit);
		Button upload = (Button) view.findViewById(R.id.list_menu_upload);
		Button share = (Button) view.findViewById(R.id.list_menu_share);
		Button rename = (Button) view.findViewById(R.id.list_menu_rename);
		Button delete = (Button) view.findViewById(R.id.list_menu_delete);
		Button property = (Button) view.findViewById(R.id.list_menu_property);
		setring.setOnClickListener(new android.view.View.OnClickListener() {				
			public void onClick(View v) {
				dialog.dismiss();
				AlertDialog.Builder setRingBuilder = new AlertDialog.Builder(Local.this);
					setRingBuilder.setTitle("设置铃声");
					setRingBuilder.setItems(R.array.setRingArray, new DialogInterface.OnClickListener(){
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 // Index 0 opens a second choice: make the file the default ringtone,
							 // or hand it to the contacts or contact-group screen with the extras
							 // "ring_type" and "tempRingtonePath". Indexes 1 and 2 set the default
							 // notification and alarm directly.
							 switch(which){
							 	case 0:
							 		//system ringtone
							 		AlertDialog.Builder setRingtoneBuilder = new AlertDialog.Builder(Local.this);
									setRingtoneBuilder.setTitle("设为来电铃声");
									setRingtoneBuilder.setItems(R.array.setRingtoneArray, new DialogInterface.OnClickListener(){

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											switch(which){
											case 0:setDefaultRingtone(path);
													Toast.makeText(Local.this, "设置成功", Toast.LENGTH_SHORT)
													.show();
												break;
											case 1:
												Intent contactsIntent = new Intent();
												contactsIntent.setClass(Local.this, ContactsActivity.class);
												contactsIntent.putExtra("ring_type", "ringtone");
												contactsIntent.putExtra("tempRingtonePath", path);
												startActivity(contactsIntent);
												break;
									        case 2:
									        	Intent groupIntent = new Intent();
												groupIntent.setClass(Local.this, Contacts_GroupActivity.class);
												groupIntent.putExtra("ring_type", "ringtone");
												groupIntent.putExtra("tempRingtonePath", path);
												startActivity(groupIntent);
												break;
											}
															
										}				
									}).show();
								break;
							 	case 1:
							 		setDefaultNotification(path);
							 		Toast.makeText(Local.this, "设置成功", Toast.LENGTH_SHORT)
									.show();
							 		break;
							 	case 2:
							 		setDefaultAlarm(path);
									Toast.makeText(Local.this, "设置成功", Toast.LENGTH_SHORT)
									.show();
							 		break;
							 }
						}}).show();

			}
		});
		edit.setOnClickListener(new android.view.View.OnClickListener() {				
			public void onClick(View v) {
				dialog.dismiss();
				startRingdroidEditor(path);
			}
		});
		upload.setOnClickListener(new android.view.View.OnClickListener() {				
			public void onClick(View v) {
				dialog.dismiss();
				// A userid above zero counts as logged in; otherwise the login screen is opened
				// with type "editor", and nothing is uploaded.
				if (userid > 0) {
					// The category list is loaded only when it is null or empty, so later uploads
					// reuse the copy already held.
					if(classListItem == null || classListItem.size() == 0){
						classListItem = getJsonRingClassList();
					}
					// The dialog gets a Message whose target is this handler. When the handler
					// receives it, obj holds the title, arg1 the class id and arg2 qx, and the
					// file extension is the text after the last dot, so "/sdcard/a.b.mp3" gives
					// "mp3".
					Handler uploadhandler = new Handler() {
						
						
						@Override
						public void handleMessage(Message response) {
							
							String title = (String)response.obj;
							int class_id = response.arg1;
							int qx = response.arg2;
							uploadFile(path,title,path.substring(path.lastIndexOf(".") + 1,path.length()),class_id,qx);
						}
						
						
					};
					Message message = Message.obtain(uploadhandler);  
					FileUploadDialog dlog = new FileUploadDialog(Local.this,getResources(),title,classListItem, message);
					dlog.show();
				} else{
					Intent loginintent = new Intent();
					loginintent.setClass(Local.this, LoginDialogActivity.class);
					loginintent.putExtra("type", "editor");
					startActivity(loginintent);
					overridePendingTransition(android.R.anim.slide_in_left,  
							android.R.anim.slide_out_right);
				}
			}
		});
		share.setOnClickListener(new android.view.View.OnClickListener() {				
			public void onClick(View v) {
				dialog.dismiss();
				shareAudio(path);
			}
		});
		rename.setOnClickListener(new android.view.View.OnClickListener() {				
			public void onClick(View v) {
				dialog.dismiss();
				onRename(map);
			}
		});
		delete.setOnClickListener(new android.view.View.OnClickListener() {				
			public void onClick(View v) {
				dialog.dismiss();
				confirmDelete(map);
			}
		});
		property.setOnClickListener(new android.view.View.OnClickListener() {				
			public void onClick(View v) {
				dialog.dismiss();
				String path = map.get(MediaStore.Audio.Media.DATA).toString();
				String diplay_name = map.get(MediaStore.Audio.Media.DISPLAY_NAME).toString();
				// Each property defaults to "未知" when its map value is null; otherwise the stored
				// string is parsed as a number and passed to the matching formatter in Base.
				String sizeText = "未知";
				if (map.get(MediaStore.Audio.Media.SIZE) != null) {
					Long size = Long.valueOf(map.get(MediaStore.Audio.Media.SIZE).toString());
					
					sizeText = FormetFileSize(size);
				}
				
				String dateText = "未知";
				if (map.get(MediaStore.Audio.Media.DATE_ADDED) != null) {
					Long date_added = Long.valueOf(map.get(MediaStore.Audio.Media.DATE_ADDED).toString());
					dateText = DateLongToString(date_added);
				}
				String durationText = "未知";
				if (map.get(MediaStore.Audio.Media.DURATION) != null) { 
					int duration = Integer.valueOf(map.get(MediaStore.Audio.Media.DURATION).toString());
					durationText = getDuration(duration);
				}
				AlertDialog.Builder infoDialog = new AlertDialog.Builder(Local.this);
				infoDialog.setTitle("属性");
				infoDialog.setMessage("名称：" + diplay_name + "\n"+  
									"位置：" + path + "\n" +
									"大小：" + sizeText + "\n" + 
									"时长：" + durationText + "\n" +
									"创建时间:" + dateText);
				infoDialog.setPositiveButton(R.string.alert_ok_button, null);
				infoDialog.show();
			}
		});
	}
	/**
	 * The "Delete" button runs onDelete and then lowers the count shown in top_num_TextView by
	 * one. The count is changed only when that view exists and is above zero, so it never goes
	 * negative.
	 */
	void confirmDelete(final HashMap<String, Object> map) {
		CharSequence message = getResources().getText(R.string.confirm_delete_non_ringdroid);

		new AlertDialog.Builder(Local.this)
				.setTitle("删除文件")
				.setMessage(message)
				.setPositiveButton(R.string.delete_ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								onDelete(map);
								TextView top_num = (TextView) findViewById(R.id.top_num_TextView);
								if (top_num != null) {
									int num = Integer.valueOf(top_num.getText().toString());
									if (num > 0) {
										top_num.setText(num - 1 + "");
									}
								}
							}
						}).setNegativeButton(R.string.delete_cancel_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).setCancelable(true).show();
	}
	/**
	 * The file is removed first. Only if that succeeds are the MediaStore rows deleted from both
	 * volumes, matched by _data equal to the path, and then the list entry is removed and the
	 * adapter refreshed.
	 */
	void onDelete(HashMap<String, Object> map) {
		String file_path = map.get(MediaStore.Audio.Media.DATA).toString();
		File file = new File(file_path);
		if (!file.delete()) {
			showFinalAlert(getResources().getText(
					R.string.delete_failed));
		} else {
			getContentResolver().delete(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
					"_data = ?", new String[] { file_path });
			getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					"_data = ?", new String[] { file_path });
			scanSdCard(file_path);
			listItem.remove(map);
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Opens the SoundRecorder activity; an exception while starting it is only logged.
	 */
	void onRecord() {
		try {
			Intent intent = new Intent();

			intent.setClass(Local.this, SoundRecorder.class);
			startActivity(intent);
		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
		}
	}
	 /**
	  * Collects the custom_ringtone value of each contact that the query returns, removes
	  * duplicates, and builds " and ( _data like '%p' or ... 1=2)". The closing 1=2 ends the chain
	  * of "or"s, so with no paths, or a null cursor, the clause matches nothing. With one path p,
	  * selectCursorUse runs "1=1   and  ( _data like '%p' or  1=2)".
	  */
	 public ArrayList<HashMap<String,Object>>  useRingList(){
		  String selection = "  and  (";
		  Uri uri = Uri.parse("content://com.android.contacts/contacts");
		  String projection [] = {"custom_ringtone"};
		  String where = "custom_ringtone!='null'";

		  Cursor cursor = managedQuery(uri, projection, where, null, null);
		  List<String> usePathList_temp = new ArrayList<String>();
		  if(cursor!=null){
			  while(cursor.moveToNext()){
	           	String customRingPath = cursor.getString(cursor.getColumnIndex("custom_ringtone"));
	           	
	            //每一次都将 具备铃声路径放入 集合中
	           	 usePathList_temp.add(customRingPath);
	          }
		  
			 List<String> usePathList = new ArrayList<String>();
			 usePathList = removeDuplicate(usePathList_temp);
			 
			 
			 for(int i=0;i<usePathList.size();i++){
				// The pattern has no trailing %, so it matches _data values that end with the
				// stored path. Quotes are doubled as in createCursor, because the value is written
				// into the SQL text.
				selection +=" _data like '%"+usePathList.get(i).replace("'", "''").replace("\"", "\\\"")+"' or ";
			 }
		  }
		  selection +=" 1=2)";
		  
		  
		  ArrayList<HashMap<String,Object>> useListItem = selectCursorUse(selection);
		  return useListItem;
	 }
	 /**
	  * Tapping the row that is already loaded, where data equals ring_file_url, does nothing. Any
	  * other row stops and releases the current player, hides the controller, and starts loading
	  * the new file on a background thread. The controller's delete, edit and set-ring buttons get
	  * new listeners on each such switch, so they always act on the latest row.
	  */
	 public void local_audio_controller_show(final HashMap<String, Object> map) {
			final String data = map.get(MediaStore.Audio.Media.DATA).toString();
			final String name = map.get(MediaStore.Audio.Media.TITLE).toString();
			if (!data.equals(ring_file_url)) {
				ring_file_url = data;
				ring_name = name;
				if (mp != null) {
					handler.removeCallbacks(updatesb);
					mp.release();
					mp = null;
					hideAudioController();
				}
				// The thread works on its own player: a later tap may release mp and make a new one.
				final MediaPlayer player = new MediaPlayer();
				mp = player;
				new Thread() {
					public void run() {
						try {
							// tempRingtonePath is set here, on the loading thread, and the edit
							// and set-ring buttons below read it later.
							tempRingtonePath = ring_file_url;
							player.setDataSource(ring_file_url);
							player.prepare();
							// Looping is enabled, so the preview repeats until the player is
							// released.
							player.setLooping(true);
							seekBar = (SeekBar) findViewById(R.id.audiocontroller_SeekBar);
							duration = player.getDuration();
							seekBar.setMax(player.getDuration());
							player.start();
							//刷新进度条
							handler.post(start);
							//进度条拖拽
							seekBar.setOnSeekBarChangeListener(sbLis);
							//暂停播放按钮
							audiocontroller_Play
									.setOnClickListener(playlistener);
							//错误
							player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								// A playback error releases this player, stops progress updates
								// and posts the error toast. mp is cleared only if it still points
								// to this player, so a newer player started by a later tap is not
								// affected.
								public boolean onError(MediaPlayer mp2,
										int what, int extra) {
									handler.removeCallbacks(updatesb);
									player.release();
									if (mp == player) {
										mp = null;
									}
									handler.post(showToast);
									return false;
								}
							});
						} catch (Exception e) {
							// Any failure while loading releases this player. If it is still mp,
							// mp is cleared, its progress updates stop and the error toast is
							// posted; a player that a later tap replaced fails silently.
							player.release();
							if (mp == player) {
								handler.removeCallbacks(updatesb);
								mp = null;
								handler.post(showToast);
							}
							e.printStackTrace();
						}
					}
				}.start();
				// onDelete already removes the map from listItem and notifies the adapter when the
				// file is deleted. This listener then removes the map again, refreshes the
				// adapter, and swaps the controller back for the bottom menu even if the delete
				// failed.
				ImageButton  audiocontroller_Delete = (ImageButton)findViewById(R.id.audiocontroller_Delete);
				audiocontroller_Delete.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						onDelete(map);
						listItem.remove(map);
						mAdapter.notifyDataSetChanged();
						bottom_menu_layout.setVisibility(View.VISIBLE);
						audio_controller_layout.setVisibility(View.GONE);
					}
				});
				//编辑按钮
				 audiocontroller_Edit.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						startRingdroidEditor(tempRingtonePath);
					}
				 });
				//设置铃声按钮
				audiocontroller_SetRing.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						AlertDialog.Builder setRingBuilder = new AlertDialog.Builder(Local.this);
						setRingBuilder.setTitle("设置铃声");
						setRingBuilder.setItems(R.array.setRingArray, new DialogInterface.OnClickListener(){
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								 switch(which){
								 	case 0:
								 		//system ringtone
								 		AlertDialog.Builder setRingtoneBuilder = new AlertDialog.Builder(Local.this);
										setRingtoneBuilder.setTitle("设为来电铃声");
										setRingtoneBuilder.setItems(R.array.setRingtoneArray, new DialogInterface.OnClickListener(){

											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												switch(which){
												case 0:setDefaultRingtone(tempRingtonePath);
														Toast.makeText(Local.this, "设置成功", Toast.LENGTH_SHORT)
														.show();
													break;
												case 1:
													Intent contactsIntent = new Intent();
													contactsIntent.setClass(Local.this, ContactsActivity.class);
													contactsIntent.putExtra("ring_type", "ringtone");
													contactsIntent.putExtra("tempRingtonePath", tempRingtonePath);
													startActivity(contactsIntent);
												break;
										        case 2:
										        	Intent groupIntent = new Intent();
										        	groupIntent.setClass(Local.this, Contacts_GroupActivity.class);
										        	groupIntent.putExtra("ring_type", "ringtone");
										        	groupIntent.putExtra("tempRingtonePath", tempRingtonePath);
										        	startActivity(groupIntent);
												break;
												}
											}				
										}).show();
									break;
								 	case 1:
								 		setDefaultNotification(tempRingtonePath);
								 		Toast.makeText(Local.this, "设置成功", Toast.LENGTH_SHORT)
										.show();
								 		break;
								 	case 2:
								 		setDefaultAlarm(tempRingtonePath);
										Toast.makeText(Local.this, "设置成功", Toast.LENGTH_SHORT)
										.show();
								 		break;
								 }
							}}).show();

					}
				 });
			}
		}
	 /**
	  * FileRenameDialog is given the current title and a Message whose target is the handler
	  * below. When the handler receives it, obj holds the new title, which replaces the name
	  * between the last "/" and the last ".", so "/sdcard/music/old.mp3" renamed to "new" becomes
	  * "/sdcard/music/new.mp3".
	  */
	 public void onRename(final HashMap<String, Object> map) {
			final String filepath = map.get(MediaStore.Audio.Media.DATA).toString();
			final String filename = map.get(MediaStore.Audio.Media.TITLE).toString();
			Handler handler = new Handler() {
				public void handleMessage(Message response) {
					CharSequence newTitle = (CharSequence)response.obj;
					File file = new File(filepath);
					File newFile = new File(filepath.substring(0, filepath.lastIndexOf("/")+1) + newTitle + filepath.substring(filepath.lastIndexOf("."), filepath.length()));
					// If the rename on disk fails, an alert is shown and the map keeps its old
					// path and title.
					if (!file.renameTo(newFile)) {
						showFinalAlert("重命名失败");
						return;
					}
					// DATA, TITLE and DISPLAY_NAME are updated in place on the same map object
					// that listItem holds, and the new path is then passed to scanSdCard.
					map.remove(MediaStore.Audio.Media.DATA);
					map.remove(MediaStore.Audio.Media.TITLE);
					map.remove(MediaStore.Audio.Media.DISPLAY_NAME);
					map.put(MediaStore.Audio.Media.DATA, newFile.getAbsolutePath());
					map.put(MediaStore.Audio.Media.TITLE, newTitle);
					map.put(MediaStore.Audio.Media.DISPLAY_NAME, newFile.getName());
					scanSdCard(newFile.getAbsolutePath());
				}
			};
			Message message = Message.obtain(handler);  
			FileRenameDialog dlog = new FileRenameDialog(Local.this,getResources(),filename,message);
			dlog.show();
		}
}
