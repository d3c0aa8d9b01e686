/*
 * Stands in for Android's contacts provider (authority "com.android.contacts"): the tables
 * content://com.android.contacts/contacts (_id, display_name, sort_key, custom_ringtone),
 * .../groups (_id, title) and .../data (_id, contact_id, mimetype, data1: a group membership row
 * has mimetype GroupMembership.CONTENT_ITEM_TYPE and the group's _id in data1), rows at
 * .../<table>/<_id>. Contacts are inserted straight into contacts (sort_key defaults to
 * display_name); there is no raw-contact aggregation.
 */
package com.pelneza.host;

import android.content.ContentValues;
import android.net.Uri;

public class ContactsProvider extends SqlProvider {
	@Override
	String[] tables() {
		return new String[] {
				"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, sort_key TEXT,"
						+ " custom_ringtone TEXT)",
				"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)",
				"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
						+ " data1 TEXT)" };
	}

	@Override
	String table(Uri uri) {
		String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		if (!table.equals("contacts") && !table.equals("groups") && !table.equals("data")) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}

	@Override
	int idSegment() {
		return 1;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// sort_key is copied from display_name unchanged, while Android's provider derives it, for
		// Chinese names in a Chinese locale from their pinyin.
		if (table(uri).equals("contacts") && !values.containsKey("sort_key")) {
			values = new ContentValues(values);
			values.put("sort_key", values.getAsString("display_name"));
		}
		return super.insert(uri, values);
	}

	@Override
	public String getType(Uri uri) {
		return (uri.getPathSegments().size() > idSegment() ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
				+ table(uri).replaceAll("s$", "");
	}
}
