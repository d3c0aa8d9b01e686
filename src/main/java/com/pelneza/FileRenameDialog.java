/*
 * Asks for a new file name, starting from the current one. Save puts the edited text into the
 * response message's obj, sends it to that message's handler and closes the dialog. Cancel closes
 * without sending, so the handler never hears about it.
 */
package com.pelneza;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Dialog that asks for a new file name and sends it back through the
 * response message.
 */
public class FileRenameDialog extends Dialog {

	private EditText mFilename;
	private Message mResponse;

	public FileRenameDialog(Context context, Resources res,
			String originalName, Message response) {
		super(context, R.style.myDialogTheme);

		setContentView(R.layout.file_rename);
		setTitle(res.getString(R.string.file_rename_title));

		mFilename = (EditText) findViewById(R.id.filename);
		mFilename.setText(originalName);

		Button ok_button = (Button) findViewById(R.id.save);
		ok_button.setOnClickListener(saveListener);
		Button cancel_button = (Button) findViewById(R.id.cancel);
		cancel_button.setOnClickListener(cancelListener);
		mResponse = response;
	}

	private View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View view) {
			// obj is the EditText's CharSequence, not a String, so the receiver must cast it to
			// CharSequence. A Message can be sent only once, so each dialog needs its own.
			mResponse.obj = mFilename.getText();
			mResponse.sendToTarget();
			dismiss();
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View view) {
			dismiss();
		}
	};
}
