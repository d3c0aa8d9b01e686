/*
 * Stands in for Android's MediaStore provider (authority "media"), audio part only: the tables
 * content://media/internal/audio/media and content://media/<any other volume>/audio/media (external,
 * external_primary, ...: one external table), rows at .../media/<_id>. An insert fills what the
 * media scanner would: _display_name, title (file name without extension), title_key, _size,
 * duration (read from the file), mime_type and date_added, where the values don't give them.
 */
package com.pelneza.host;

import java.io.File;
import java.util.List;
import java.util.Locale;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class MediaProvider extends SqlProvider {
	static final String COLUMNS = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
			+ " title TEXT, title_key TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER,"
			+ " date_modified INTEGER, duration INTEGER, artist TEXT, album TEXT,"
			+ " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
			+ " is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)";

	@Override
	String[] tables() {
		return new String[] { "CREATE TABLE internal" + COLUMNS, "CREATE TABLE external" + COLUMNS };
	}

	@Override
	String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() < 3 || !segments.get(1).equals("audio") || !segments.get(2).equals("media")) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return segments.get(0).equals("internal") ? "internal" : "external";
	}

	@Override
	int idSegment() {
		return 3;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		String path = values.getAsString("_data");
		if (path != null) {
			File file = new File(path);
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			if (!values.containsKey("_display_name")) {
				values.put("_display_name", name);
			}
			if (!values.containsKey("title")) {
				values.put("title", dot > 0 ? name.substring(0, dot) : name);
			}
			if (!values.containsKey("_size")) {
				values.put("_size", file.length());
			}
			int duration = AudioInfo.duration(path);
			if (!values.containsKey("duration") && duration >= 0) {
				values.put("duration", duration);
			}
			if (!values.containsKey("mime_type")) {
				values.put("mime_type", AudioInfo.mimeType(path));
			}
			if (!values.containsKey("date_modified")) {
				values.put("date_modified", file.lastModified() / 1000);
			}
		}
		if (!values.containsKey("date_added")) {
			values.put("date_added", System.currentTimeMillis() / 1000);
		}
		titleKey(values);
		return super.insert(uri, values);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		values = new ContentValues(values);
		titleKey(values);
		return super.update(uri, values, selection, selectionArgs);
	}

	/** title_key follows title, as MediaStore keeps it. */
	static void titleKey(ContentValues values) {
		String title = values.getAsString("title");
		if (title != null) {
			values.put("title_key", title.toLowerCase(Locale.ROOT));
		}
	}

	@Override
	public String getType(Uri uri) {
		if (uri.getPathSegments().size() <= idSegment()) {
			return "vnd.android.cursor.dir/audio";
		}
		Cursor cursor = query(uri, new String[] { "mime_type" }, null, null, null);
		String type = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return type;
	}
}
