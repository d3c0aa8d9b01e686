/*
 * Lists contact groups with checkboxes and, on OK, collects the contacts of every ticked group and
 * passes their ids to setContactsRingtone. Groups are read from the Groups provider, skipping any
 * whose title contains the system "My Contacts" group name. The members of each group are found
 * through Data rows of the group-membership type. The adapter is created with no earlier checked
 * ids, so every group starts unticked.
 */
package com.pelneza;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Contacts_GroupActivity extends Base {

	ListView contacts_groupListView;
	ImageButton contacts_group_button;
	CheckboxAdapter checkboxAdapter;
	String ring_type;
	String tempRingtonePath;
	String newRingtonePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Base.activityList.add(this);
		initMenu();
		setContentView(R.layout.contacts_group);
		contacts_groupListView = (ListView) findViewById(R.id.contacts_groupListView);
		contacts_group_button = (ImageButton) findViewById(R.id.contacts_group_button);
		ring_type = getIntent().getExtras().getString("ring_type");
		tempRingtonePath = getIntent().getExtras().getString("tempRingtonePath");
		newRingtonePath = getIntent().getExtras().getString("newRingtonePath");
		
		contacts_group_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Collect the contacts of every checked group
				List<String> ids = new ArrayList<String>();
				// Ticks are read from each row's "selected" flag in the adapter's data, not from
				// row views, so rows scrolled off the screen count too.
				for (int j = 0; j < contacts_groupListView.getCount(); j++) {
		        	  if ((Boolean) checkboxAdapter.listData.get(j).get("selected")) {
		        		  // getItem(j) returns the same row map as listData.get(j); its "id" is
		        		  // the group's _id.
		        		  String id = ((HashMap) checkboxAdapter.getItem(j)).get("id").toString();
		        		  // Selects CONTACT_ID from Data rows that are group-membership rows with
		        		  // GROUP_ROW_ID equal to this group's id; for group 5 the selection ends
		        		  // in GROUP_ROW_ID = 5.
		        		  Cursor groupContactCursor = getContentResolver().query(Data.CONTENT_URI, new String[] { Data.CONTACT_ID }, Data.MIMETYPE
		        		              + "='" + GroupMembership.CONTENT_ITEM_TYPE + "' AND " + GroupMembership.GROUP_ROW_ID
		        		              + " = " + id, null, null);
		        		  
		        		  while (groupContactCursor.moveToNext()) 
		        		  {
		        			  // Ids are not de-duplicated, so a contact in two ticked groups is
		        			  // added twice.
		        			  ids.add(groupContactCursor.getString(0));
		        		  }
		        		  groupContactCursor.close();
		        	  }
		        }
				
				// With both paths the new path is passed; otherwise only the temporary path and
				// the ids are passed.
				if (tempRingtonePath != null && newRingtonePath != null) {
					setContactsRingtone(tempRingtonePath, newRingtonePath, ids);
				}  else {
					setContactsRingtone(tempRingtonePath, ids);
				}

				Contacts_GroupActivity.this.finish();
			}
		});

		ImageButton checkall_button = (ImageButton) findViewById(R.id.checkall_button);
		checkall_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check all and invert set the "selected" flag in the adapter's data, and the
				// redrawn rows show it.
				for (int i = 0; i < contacts_groupListView.getCount(); i++) {
					// The list view's getCount is the adapter's row count, so each row in listData
					// gets its flag set.
					checkboxAdapter.listData.get(i).put("selected", true);
				}
				checkboxAdapter.notifyDataSetChanged();
			}
		});

		ImageButton invert_button = (ImageButton) findViewById(R.id.invert_button);
		invert_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < contacts_groupListView.getCount(); i++) {
					Map<String, Object> row = checkboxAdapter.listData.get(i);
					if ((Boolean) row.get("selected")) {
						row.put("selected", false);
					} else {
						row.put("selected", true);
					}
				}
				checkboxAdapter.notifyDataSetChanged();
			}
		});

		ArrayList<Map<String, Object>> data = getData();
		// null means no group starts ticked.
		checkboxAdapter = new CheckboxAdapter(this, data, null);
		contacts_groupListView.setAdapter(checkboxAdapter);

		if (data.size() == 0) {
			Toast.makeText(this, "您没有群组", Toast.LENGTH_SHORT).show();
		}
	}

	private ArrayList<Map<String, Object>> getData() {
		ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
		
		Cursor cursor = getContentResolver().query(Groups.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            // Columns are read by name because the query asked for all columns.
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            // This skips any group whose title contains that system group's name.
            if (!title.contains("System Group: My Contacts")) {
	            Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("name", title);
				map.put("selected", false);
				mylist.add(map);
            }
        }
        cursor.close();
        
		return mylist;
	}
}
