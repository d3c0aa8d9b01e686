/*
 * Lets the user edit a ringtone's name, pick a category from a spinner built on classList, and
 * choose a type with a radio group. Save packs the choices into the response message: obj holds
 * the name, arg1 the category id and arg2 one of two fixed codes for the type. It sends the
 * message only when the selected category has a "list_item_class_id"; otherwise it shows a toast
 * instead. Both save and cancel close the dialog.
 */
package com.pelneza;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog for choosing the name, category and type of a ringtone to upload.
 */
public class FileUploadDialog extends Dialog {

	private EditText mFilename;
	private Message mResponse;
	Spinner spinner;
	RadioGroup rg;

	public FileUploadDialog(Context context, Resources res,
			String originalName, ArrayList<HashMap<String, Object>> classList,
			Message response) {
		super(context, R.style.myDialogTheme);

		setContentView(R.layout.file_upload);
		setTitle(res.getString(R.string.file_upload_title));

		mFilename = (EditText) findViewById(R.id.filename);
		mFilename.setText(originalName);
		
		rg = (RadioGroup) findViewById(R.id.radioGroup);
		spinner = (Spinner) findViewById(R.id.ring_class);

		// Each row shows the "list_item_name" value of one classList map in text1.
		spinner.setAdapter(new SimpleAdapter(context, classList,
				R.layout.spinner_item,

				new String[] { "list_item_name" },

				new int[] { android.R.id.text1 }));

		Button ok_button = (Button) findViewById(R.id.save);
		ok_button.setOnClickListener(saveListener);
		Button cancel_button = (Button) findViewById(R.id.cancel);
		cancel_button.setOnClickListener(cancelListener);
		mResponse = response;
	}

	private View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View view) {
			// SimpleAdapter returns the classList entry itself, so the selected row casts back to
			// its map.
			HashMap<String, Object> data = (HashMap<String, Object>) spinner
					.getItemAtPosition(spinner.getSelectedItemPosition());
			Object classId = data.get("list_item_class_id");
			if (classId != null) {
				mResponse.obj = mFilename.getText().toString();
				// The class id must be decimal text, e.g. "12" becomes 12. Any other text throws
				// NumberFormatException.
				mResponse.arg1 = Integer.valueOf(classId.toString());
				// radioGk checked gives 477; any other choice, or none, gives 580.
				mResponse.arg2 = rg.getCheckedRadioButtonId() == R.id.radioGk ? 477
						: 580;
				mResponse.sendToTarget();
			} else {
				Toast.makeText(getContext(), "获取分类失败，上传失败",
						Toast.LENGTH_SHORT).show();
			}
			dismiss();
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View view) {
			dismiss();
		}
	};
}
