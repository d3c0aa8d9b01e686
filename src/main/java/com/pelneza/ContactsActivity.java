/*
 * Lets the user tick contacts and assign a ringtone to them through setContactsRingtone. Intent
 * extras supply the ring type, the ringtone paths and, optionally, earlier checked contact ids.
 * Those earlier contacts are moved to the top of the list and also passed to CheckboxAdapter. The
 * search field queries the contacts provider again and builds a new adapter. The OK button chooses
 * one of three setContactsRingtone calls depending on which extras were given.
 */
package com.pelneza;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsActivity extends Base {

	ListView contactsListView;
	ImageButton contacts_button;
	CheckboxAdapter checkboxAdapter;
	/**
	 * Rows currently shown; each map holds "id", "name" and a Boolean "selected".
	 */
	ArrayList<Map<String, Object>> data;
	EditText search_contact;
	String ring_type;
	String tempRingtonePath;
	String newRingtonePath;
	/**
	 * null when the "checked_ids" extra is absent, which is why every use checks for null first.
	 */
	ArrayList<String> extra_checked_ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Base.activityList.add(this);
		initMenu();
		setContentView(R.layout.contacts);
		contactsListView = (ListView) findViewById(R.id.contactsListView);
		contacts_button = (ImageButton) findViewById(R.id.contacts_button);
		// getExtras() is dereferenced directly, so this activity must be started with extras; a
		// missing key only yields a null string.
		ring_type = getIntent().getExtras().getString("ring_type");
		tempRingtonePath = getIntent().getExtras().getString("tempRingtonePath");
		newRingtonePath = getIntent().getExtras().getString("newRingtonePath");
		extra_checked_ids = getIntent().getStringArrayListExtra("checked_ids");
		
		contacts_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				List<String> checked_ids = new ArrayList<String>();
				List<String> unchecked_ids = new ArrayList<String>();
				// Reading the adapter's data rather than the row views means rows scrolled off the
				// screen count too.
				ArrayList<Map<String, Object>> listData = ContactsActivity.this.checkboxAdapter.listData;
				for (int i = 0; i < listData.size(); i++) {
					if ((Boolean) listData.get(i).get("selected") == true) {
						System.out.println(listData.get(i).get("id"));
						System.out.println(listData.get(i).get("name"));
						checked_ids.add(listData.get(i).get("id").toString());
					} else {
						unchecked_ids.add(listData.get(i).get("id").toString());
					}
				}
				
				// If both paths are given, the new path and the checked ids are passed. Otherwise,
				// if the activity started with earlier checks, both the checked and the unchecked
				// lists are passed. If neither holds, only the checked ids are passed.
				if (ContactsActivity.this.tempRingtonePath != null && ContactsActivity.this.newRingtonePath != null) {
					setContactsRingtone(ContactsActivity.this.tempRingtonePath, ContactsActivity.this.newRingtonePath, checked_ids);
				} else if (extra_checked_ids != null && extra_checked_ids.size() > 0) {
					setContactsRingtone(ContactsActivity.this.tempRingtonePath, checked_ids, unchecked_ids);
				} else {
					setContactsRingtone(ContactsActivity.this.tempRingtonePath, checked_ids);
				}
				
				ContactsActivity.this.finish();
			}
		});

		ImageButton checkall_button = (ImageButton) findViewById(R.id.checkall_button);
		checkall_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Map<String, Object>> listData = ContactsActivity.this.checkboxAdapter.listData;
				for (int i = 0; i < listData.size(); i++) {
					listData.get(i).put("selected", true);
				}
				ContactsActivity.this.checkboxAdapter.notifyDataSetChanged();
			}
		});

		ImageButton invert_button = (ImageButton) findViewById(R.id.invert_button);
		invert_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Map<String, Object>> listData = ContactsActivity.this.checkboxAdapter.listData;
				for (int i = 0; i < listData.size(); i++) {
					if ((Boolean) listData.get(i).get("selected") == true) {
						listData.get(i).put("selected", false);
					} else {
						listData.get(i).put("selected", true);
					}
				}
				// Inverting also sets the adapter's checked_ids to null, while check-all leaves it
				// as it was.
				ContactsActivity.this.checkboxAdapter.checked_ids = null;
				ContactsActivity.this.checkboxAdapter.notifyDataSetChanged();
			}
		});

		// An empty keyword gives no where clause, so every contact is loaded.
		data = getData("");
		
		// Move the previously checked contacts to the top of the list
		if (extra_checked_ids != null && extra_checked_ids.size() > 0) {
			ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			
			for (int i = 0; i < extra_checked_ids.size(); i++) {
				for (int j = 0; j < data.size(); j++) {
					// Ids are compared as strings. For example, extras ["7","3"] and data ids
					// [1,3,7] move 7 and then 3 into list, leaving data [1], so the final order is
					// [7,3,1]. The order follows the extra list, not the query.
					if (extra_checked_ids.get(i).equals(data.get(j).get("id"))) {
						list.add(data.get(j));
						data.remove(j);
					}
				}
			}
			
			list.addAll(data);
			data = list;
		}
		
		// The earlier ids go to the adapter as well as being used for the reordering above.
		checkboxAdapter = new CheckboxAdapter(this, data, extra_checked_ids);
		contactsListView.setAdapter(checkboxAdapter);

		// The toast is shown only at creation; a search with no matches shows no toast.
		if (data.size() == 0) {
			Toast.makeText(this, "您没有联系人", Toast.LENGTH_SHORT).show();
		}

		search_contact = (EditText) findViewById(R.id.search_contact);
		search_contact.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = search_contact.getText().toString();

				if (keyword != null) {

					// Every text change replaces data and the adapter with fresh maps whose
					// "selected" is false. Ticks made before the change are not carried over; only
					// extra_checked_ids is passed on again.
					data = getData(keyword);
					
					if (extra_checked_ids != null && extra_checked_ids.size() > 0) {
						ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						
						for (int i = 0; i < extra_checked_ids.size(); i++) {
							for (int j2 = 0; j2 < data.size(); j2++) {
								if (extra_checked_ids.get(i).equals(data.get(j2).get("id"))) {
									list.add(data.get(j2));
									data.remove(j2);
								}
							}
						}
						
						list.addAll(data);
						data = list;
					}
					
					checkboxAdapter = new CheckboxAdapter(ContactsActivity.this, data, extra_checked_ids);
					contactsListView.setAdapter(checkboxAdapter);
				}
			}
		});
	}

	private ArrayList<Map<String, Object>> getData(String keyword) {
		ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
		ContentResolver contentResolver = getContentResolver();
		Uri uri = Uri.parse("content://com.android.contacts/contacts");
		
		String where = null;
		String[] whereArgs = null;
		if (keyword != null && !keyword.equals("")) {
			where = "sort_key like ? or display_name like ? ";
			whereArgs = new String[] { "%" + keyword + "%", "%" + keyword + "%" };
		}
		
		// A null projection returns all columns, which is why the columns are looked up by name
		// below.
		Cursor cursor = contentResolver.query(uri, null, where, whereArgs, null);

		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("display_name"));

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("name", name);
			// Every row starts unticked; earlier ticks come only from the ids handed to the
			// adapter.
			map.put("selected", false);
			mylist.add(map);
		}

		cursor.close();
		return mylist;
	}
}
