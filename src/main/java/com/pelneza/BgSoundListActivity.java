/*
 * Shows background sounds from selectCursor in a checkbox list that can be narrowed by searching
 * titles. The finish button saves the ticked entries to BgsoundDatabase and closes the screen. The
 * ticks live in BgsoundCheckboxAdapter's static selectedList, which the finish handler reads.
 */
package com.pelneza;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelneza.database.BgsoundDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class BgSoundListActivity extends Local {

	ListView listView;
	BgsoundCheckboxAdapter checkboxAdapter;
	ArrayList<HashMap<String, Object>> data;
	ImageButton finish_button;
	EditText search_edittext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Base.activityList.add(this);
		initMenu();

		setContentView(R.layout.bgsound_list);
	    listView = (ListView) findViewById(R.id.listView);
	    // An empty extra condition loads every entry. The adapter is given this same list object,
	    // which is why the search handler refills it in place.
	    data = selectCursor("", null);
	    checkboxAdapter = new BgsoundCheckboxAdapter(this, R.layout.ring_checkbox_item, 
	    		data, new String[]{"title"}, new int[]{R.id.ring_title});
	    listView.setAdapter(checkboxAdapter);
	    
	    finish_button = (ImageButton) findViewById(R.id.finish_button);
	    finish_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// selectedList is static, so it belongs to the adapter class rather than to this
				// adapter instance. Each map supplies the "name", "path" and "type" values.
				ArrayList<HashMap<String, String>> selectedList = BgsoundCheckboxAdapter.selectedList;
				BgsoundDatabase db = new BgsoundDatabase(BgSoundListActivity.this);
				for (int i = 0; i < selectedList.size(); i++) {
					// Each selected entry becomes one insert, in list order.
					db.insert(selectedList.get(i).get("name"), selectedList.get(i).get("path"), selectedList.get(i).get("type"));
				}
				db.close();
				finish();
			}
		});
	    
	    search_edittext = (EditText) findViewById(R.id.search_edittext);
	    search_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String keyword = search_edittext.getText().toString();
				
				if (keyword != null) {
					// clear and addAll keep the list instance the adapter holds, so
					// notifyDataSetChanged is enough to redraw the rows.
					data.clear();
					// The keyword is wrapped in % wildcards and quoted by sqlEscapeString before
					// it is appended, so "rain" becomes and title like '%rain%'. An empty keyword
					// gives '%%'.
					data.addAll(selectCursor(" and title like " + DatabaseUtils.sqlEscapeString("%" + keyword + "%"), null));
					checkboxAdapter.notifyDataSetChanged();
				}
			}
		});
	}

}
