/*
 * Loads an audio file into a CheapSoundFile on a worker thread and lets the user move a start and
 * end time in fixed steps. It previews that span with a MediaPlayer and writes it to a new file.
 * Saving runs onSave for the name and type, then saveRingtone to write frames off the UI thread,
 * then afterSavingRingtone to add the MediaStore row and offer follow-up actions. Worker threads
 * only post to handler, so views and fields change on the UI thread. Play and save do nothing
 * until mSoundFile is set.
 */
package com.pelneza;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneza.database.BgsoundDatabase;
import com.pelneza.soundfile.CheapSoundFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Trims a sound and saves the selection as a ringtone, notification, alarm or music. Opened with
 * the file's path as the intent's data.
 */
public class RingdroidEditActivity extends Base {
	/**
	 * Static reference to the live editor; onDestroy clears it only if it still points here, so a
	 * newer editor's reference survives an older one's teardown.
	 */
	static Activity activity;
	// A tap on a start / end button moves it by this many seconds.
	static final double STEP = 0.5;
	static final int TYPE_RINGTONE = 0;
	static final int TYPE_NOTIFICATION = 1;
	static final int TYPE_ALARM = 2;
	static final int TYPE_MUSIC = 3;
	/**
	 * typeFolder returns this for TYPE_MUSIC and for any unknown type.
	 */
	static String strMusicFolder = Environment.getExternalStorageDirectory() + "/media/audio/music";

	String mFilename;
	CheapSoundFile mSoundFile;
	/**
	 * In seconds; once loading sets them, the step buttons keep 0 <= mStart <= mEnd <= mDuration.
	 */
	double mStart, mEnd, mDuration;
	TextView mTitleText, mArtistText, mAlbumText, mStartText, mEndText;
	Button mPlayButton;
	MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		Base.activityList.add(this);
		initMenu();
		setContentView(R.layout.editor);
		// The intent's data is used as a plain file path for playback, the ID3 check, the media
		// lookup and the sound file.
		mFilename = getIntent().getData().toString();

		mTitleText = (TextView) findViewById(R.id.editor_top_title_textView);
		mArtistText = (TextView) findViewById(R.id.editor_top_artist_textView);
		mAlbumText = (TextView) findViewById(R.id.editor_top_album_textView);
		mStartText = (TextView) findViewById(R.id.starttext);
		mEndText = (TextView) findViewById(R.id.endtext);
		mPlayButton = (Button) findViewById(R.id.play);
		showTitle();

		findViewById(R.id.startjian).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// From 0.3, one tap gives 0 rather than a negative time.
				mStart = Math.max(0, mStart - STEP);
				showSelection();
			}
		});
		findViewById(R.id.startjia).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Capped at mEnd, so the span can shrink to zero length but never invert.
				mStart = Math.min(mStart + STEP, mEnd);
				showSelection();
			}
		});
		findViewById(R.id.endjian).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mEnd = Math.max(mEnd - STEP, mStart);
				showSelection();
			}
		});
		findViewById(R.id.endjia).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mEnd = Math.min(mEnd + STEP, mDuration);
				showSelection();
			}
		});
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPlay();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSave();
			}
		});
		findViewById(R.id.bgSoundButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBgsoundGrid();
			}
		});
		View editId3 = findViewById(R.id.edit_id3_imageButton);
		// Only mp3 files carry ID3 tags.
		if (!mFilename.toLowerCase().endsWith(".mp3")) {
			editId3.setVisibility(View.GONE);
		}
		editId3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onEditId3();
			}
		});
		loadSoundFile();
	}

	// 读取音频帧
	void loadSoundFile() {
		// The read runs on a worker thread; fields change only inside the Runnable posted back to
		// the UI thread.
		new Thread() {
			public void run() {
				CheapSoundFile soundFile = null;
				try {
					soundFile = CheapSoundFile.create(mFilename);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final CheapSoundFile loaded = soundFile;
				handler.post(new Runnable() {
					public void run() {
						// Whether create threw or returned null, a missing sound file closes the
						// editor.
						if (loaded == null) {
							Toast.makeText(RingdroidEditActivity.this, "无法读取此文件", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						mSoundFile = loaded;
						mDuration = loaded.getSeconds();
						// A reload, as after an ID3 edit, resets the selection to the whole file.
						mStart = 0;
						mEnd = mDuration;
						showSelection();
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Drops any queued end check so it cannot run against a released player.
		handler.removeCallbacks(checkPlayEnd);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	/**
	 * Title, artist and album from the file's media row (external volume, then internal, as
	 * Local lists them); the file's name when it has none.
	 */
	void showTitle() {
		String name = new File(mFilename).getName();
		// Strips the extension: "song.mp3" gives "song", while ".hidden" keeps its name because
		// its dot is at index 0.
		String title = name.lastIndexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name;
		String artist = "";
		String album = "";
		// Volumes are searched in order, and the loop stops at the first one with a row whose DATA
		// equals the path.
		Uri[] volumes = { MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.INTERNAL_CONTENT_URI };
		for (Uri volume : volumes) {
			Cursor cursor = getContentResolver().query(volume,
					new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM },
					MediaStore.Audio.Media.DATA + "=?", new String[] { mFilename }, null);
			boolean found = cursor.moveToFirst();
			if (found) {
				title = cursor.getString(0);
				// A null artist or album becomes empty text, which is also what
				// afterSavingRingtone later writes from these fields.
				artist = cursor.getString(1) == null ? "" : cursor.getString(1);
				album = cursor.getString(2) == null ? "" : cursor.getString(2);
			}
			cursor.close();
			if (found) {
				break;
			}
		}
		mTitleText.setText(title);
		mArtistText.setText(artist);
		mAlbumText.setText(album);
	}

	void showSelection() {
		mStartText.setText(String.format("%.1f", mStart));
		mEndText.setText(String.format("%.1f", mEnd));
	}

	/** Plays the selection from its start, stopping at its end; a tap while playing pauses. */
	void onPlay() {
		if (mSoundFile == null) {
			return;
		}
		// A tap while playing pauses; the next tap seeks back to mStart, not to the pause point.
		if (mPlayer != null && mPlayer.isPlaying()) {
			stopPlaying();
			return;
		}
		try {
			// The player is created and prepared once, then reused for later plays until onDestroy
			// releases it.
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(mFilename);
				mPlayer.prepare();
				// a selection that runs to the file's end stops there
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						stopPlaying();
					}
				});
			}
			// Seconds to milliseconds: a start of 2.5 seeks to 2500.
			mPlayer.seekTo((int) (mStart * 1000));
			mPlayer.start();
			mPlayButton.setText("暂停");
			handler.post(checkPlayEnd);
		} catch (IOException e) {
			e.printStackTrace();
			mPlayer.release();
			mPlayer = null;
			Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Re-posts itself every 50 ms while playing and pauses once the position reaches mEnd (4.0 s
	 * gives 4000 ms); a pause or finish ends the loop because it returns without re-posting.
	 */
	Runnable checkPlayEnd = new Runnable() {
		public void run() {
			if (mPlayer == null || !mPlayer.isPlaying()) {
				return;
			}
			if (mPlayer.getCurrentPosition() >= (int) (mEnd * 1000)) {
				stopPlaying();
			} else {
				handler.postDelayed(checkPlayEnd, 50);
			}
		}
	};

	void stopPlaying() {
		// Removing the callback first keeps a queued check from running after the pause.
		handler.removeCallbacks(checkPlayEnd);
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		mPlayButton.setText(R.string.play);
	}

	/** Asks the name and type (layout file_save), then writes the selection. */
	void onSave() {
		if (mSoundFile == null) {
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
		dialog.setContentView(R.layout.file_save);
		dialog.setTitle(R.string.file_save_title);
		final EditText filename = (EditText) dialog.findViewById(R.id.filename);
		filename.setText(mTitleText.getText());
		final Spinner type = (Spinner) dialog.findViewById(R.id.ringtone_type);
		ArrayAdapter<String> types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { getString(R.string.type_ringtone), getString(R.string.type_notification),
						getString(R.string.type_alarm), getString(R.string.type_music) });
		types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(types);
		dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = filename.getText().toString().trim();
				// A name of only spaces is empty after trim, so it is rejected and the dialog
				// stays open.
				if (title.length() == 0) {
					Toast.makeText(RingdroidEditActivity.this, "请输入文件名", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				// The spinner's position equals the TYPE_ constant because the adapter lists the
				// types in that same order.
				saveRingtone(title, type.getSelectedItemPosition());
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Maps a TYPE_ constant to its folder; unknown values fall back to the music folder.
	 */
	static String typeFolder(int type) {
		switch (type) {
		case TYPE_RINGTONE:
			return strRingtoneFolder;
		case TYPE_NOTIFICATION:
			return strNotificationFolder;
		case TYPE_ALARM:
			return strAlarmFolder;
		default:
			return strMusicFolder;
		}
	}

	/** Writes the selection into the type's folder off the UI thread, then adds its media row. */
	void saveRingtone(final String title, final int type) {
		File folder = new File(typeFolder(type));
		folder.mkdirs();
		String ext = "." + mSoundFile.getExtension();
		File file = new File(folder, title + ext);
		// Never overwrites: if "tone.mp3" exists it tries "tone1.mp3", then "tone2.mp3", and so
		// on.
		for (int i = 1; file.exists(); i++) {
			file = new File(folder, title + i + ext);
		}
		final File outFile = file;
		// Frames are fixed on the UI thread before the worker starts, so taps made during the
		// write do not change what is written.
		final int startFrame = mSoundFile.secondsToFrames(mStart);
		final int endFrame = mSoundFile.secondsToFrames(mEnd);
		// Milliseconds taken from the frame count rather than from mEnd - mStart.
		final int duration = (int) (mSoundFile.framesToSeconds(endFrame - startFrame) * 1000);
		new Thread() {
			public void run() {
				try {
					mSoundFile.writeFile(outFile, startFrame, endFrame - startFrame);
				} catch (IOException e) {
					e.printStackTrace();
					// A partly written file is deleted when the write fails.
					outFile.delete();
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(RingdroidEditActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						afterSavingRingtone(title, outFile, duration, type);
					}
				});
			}
		}.start();
	}

	void afterSavingRingtone(String title, File outFile, int duration, int type) {
		String path = outFile.getAbsolutePath();
		String ext = mSoundFile.getExtension();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, outFile.getName());
		values.put(MediaStore.MediaColumns.SIZE, outFile.length());
		// MIME type by extension: mp3 and wav get their own types, and anything else is labelled
		// audio/amr.
		values.put(MediaStore.MediaColumns.MIME_TYPE, ext.equals("mp3") ? "audio/mpeg" : ext.equals("wav") ? "audio/x-wav" : "audio/amr");
		// DATE_ADDED is in seconds, hence the division of the millisecond clock.
		values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		values.put(MediaStore.Audio.Media.ARTIST, mArtistText.getText().toString());
		values.put(MediaStore.Audio.Media.ALBUM, mAlbumText.getText().toString());
		values.put(MediaStore.Audio.Media.DURATION, duration);
		// Exactly one IS_ flag is true, the one for the chosen type.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, type == TYPE_MUSIC);
		// Inserted into the table for the volume that holds the path; a null URI means the insert
		// failed, and the editor stays open.
		Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
		if (uri == null) {
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		// Music is only kept; the other kinds may become a default or a contact's ringtone.
		if (type == TYPE_MUSIC) {
			finish();
			return;
		}
		showAfterSaveAction(path, type);
	}

	/** Layout after_save_action: make default, choose contacts, choose group, do nothing. */
	void showAfterSaveAction(final String path, final int type) {
		final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
		dialog.setContentView(R.layout.after_save_action);
		dialog.setTitle(R.string.what_to_do_with_ringtone);
		// Not cancelable, so the user must pick a button, and each button ends in finish or a
		// chooser.
		dialog.setCancelable(false);
		dialog.findViewById(R.id.button_make_default).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only ringtone, notification and alarm reach this dialog, so the else branch is
				// the alarm type.
				if (type == TYPE_RINGTONE) {
					setDefaultRingtone(path);
				} else if (type == TYPE_NOTIFICATION) {
					setDefaultNotification(path);
				} else {
					setDefaultAlarm(path);
				}
				Toast.makeText(RingdroidEditActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
			}
		});
		View contact = dialog.findViewById(R.id.button_choose_contact);
		View group = dialog.findViewById(R.id.button_choose_contact_group);
		// Only a ringtone can be a contact's ringtone.
		if (type != TYPE_RINGTONE) {
			contact.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
		}
		contact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				startContactsChooser(ContactsActivity.class, path);
			}
		});
		group.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				startContactsChooser(Contacts_GroupActivity.class, path);
			}
		});
		dialog.findViewById(R.id.button_do_nothing).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Passes the edited source file and the saved file as extras, then closes the editor once the
	 * chooser is started.
	 */
	void startContactsChooser(Class<?> chooser, String path) {
		Intent intent = new Intent();
		intent.setClass(this, chooser);
		intent.putExtra("ring_type", "ringtone");
		intent.putExtra("tempRingtonePath", mFilename);
		intent.putExtra("newRingtonePath", path);
		startActivity(intent);
		finish();
	}

	/** The background sounds (BgsoundDatabase) in a grid: a tap plays one, the button adds more. */
	void showBgsoundGrid() {
		final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
		dialog.setContentView(R.layout.bgsound_gridview);
		dialog.setTitle(R.string.bgsoundoption);
		// Rows are copied out of the cursor so the database can be closed before the dialog shows.
		final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		BgsoundDatabase db = new BgsoundDatabase(this);
		Cursor cursor = db.select();
		while (cursor.moveToNext()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put(BgsoundDatabase.ID, cursor.getString(cursor.getColumnIndex(BgsoundDatabase.ID)));
			row.put(BgsoundDatabase.NAME, cursor.getString(cursor.getColumnIndex(BgsoundDatabase.NAME)));
			row.put(BgsoundDatabase.PATH, cursor.getString(cursor.getColumnIndex(BgsoundDatabase.PATH)));
			row.put(BgsoundDatabase.TYPE, cursor.getString(cursor.getColumnIndex(BgsoundDatabase.TYPE)));
			rows.add(row);
		}
		cursor.close();
		db.close();
		GridView grid = (GridView) dialog.findViewById(R.id.gridview);
		grid.setAdapter(new SimpleAdapter(this, rows, R.layout.bgsound_item,
				new String[] { BgsoundDatabase.NAME }, new int[] { R.id.item_text }));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> row = rows.get(position);
				dialog.dismiss();
				// The dialog is dismissed first; the thread gets the row's four values and the
				// activity's handler.
				new BgsoundThread(RingdroidEditActivity.this, (String) row.get(BgsoundDatabase.ID),
						(String) row.get(BgsoundDatabase.NAME), (String) row.get(BgsoundDatabase.PATH),
						(String) row.get(BgsoundDatabase.TYPE), handler).start();
			}
		});
		dialog.findViewById(R.id.add_bgsound).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(RingdroidEditActivity.this, BgSoundListActivity.class);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	void onEditId3() {
		// A one-element array lets the handler, built before the dialog exists, reach the dialog
		// once it is assigned.
		final EditID3ActionDialog[] dialog = new EditID3ActionDialog[1];
		Handler id3handler = new Handler() {
			public void handleMessage(Message response) {
				// 显示新的标签
				mTitleText.setText(dialog[0].titleEditText.getText());
				mArtistText.setText(dialog[0].artistEditText.getText());
				mAlbumText.setText(dialog[0].albumEditText.getText());
				// 标签改变了文件头的长度，重新读取音频帧
				loadSoundFile();
			}
		};
		// The dialog gets a message bound to id3handler, so handleMessage runs when that message
		// is sent.
		dialog[0] = new EditID3ActionDialog(this, mFilename, Message.obtain(id3handler));
		dialog[0].show();
	}
}
