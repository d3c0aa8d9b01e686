/*
 * Stands in for the system content providers' storage: what MediaProvider and ContactsProvider
 * share. One in-memory SQLite database per provider; a URI names a table, and one more path segment
 * names a row (its _id). Selections, their arguments and sort orders go to SQLite as given, and
 * every change notifies the URI's observers, as Android's providers do.
 */
package com.pelneza.host;

import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

abstract class SqlProvider extends ContentProvider {
	SQLiteDatabase db;

	/** The CREATE TABLE statements. */
	abstract String[] tables();

	/** The table the URI names. */
	abstract String table(Uri uri);

	/** Index of the path segment that holds a row's _id. */
	abstract int idSegment();

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : tables()) {
			db.execSQL(sql);
		}
		return true;
	}

	String where(Uri uri, String selection) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() <= idSegment()) {
			return selection;
		}
		String id = "_id=" + Long.parseLong(segments.get(idSegment()));
		return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
	}

	void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		if (id < 0) {
			return null;
		}
		Uri row = ContentUris.withAppendedId(uri, id);
		changed(row);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update(table(uri), values, where(uri, selection), selectionArgs);
		if (count > 0) {
			changed(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete(table(uri), where(uri, selection), selectionArgs);
		if (count > 0) {
			changed(uri);
		}
		return count;
	}
}
