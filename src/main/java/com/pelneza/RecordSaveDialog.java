/*
 * Shows a dialog that copies the file at filePath into a user-chosen directory under a user-edited
 * name, keeping the source file's extension. The constructor fills the directory field from
 * pathname and the name field from the file's base name, then wires the save and cancel buttons.
 * On save, the directory is created if it is missing, the entered name is cut down to letters and
 * digits, and Base.copyFile does the copy. The dialog closes after a copy that throws nothing and
 * stays open otherwise.
 */
package com.pelneza;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

public class RecordSaveDialog extends Dialog {
	private Context context;
	private String filePath;
	private String ext;
	private EditText mFileDir;
	private EditText mFilename;	
	public RecordSaveDialog(Context context, Resources res, String filePath, String pathname) {
		super(context, R.style.myDialogTheme);
		this.context = context;
		setContentView(R.layout.record_save);
		this.setTitle(res.getString(R.string.file_save_title));
		this.filePath = filePath;
		mFileDir = (EditText)findViewById(R.id.filedir);
		mFileDir.setText(pathname);
		mFilename = (EditText)findViewById(R.id.filename);
		// The base name is the text between the last "/" and the last "."; for example
		// "/sdcard/rec/a1.amr" gives "a1". filePath must contain a "." after its last "/", or
		// substring throws.
		mFilename.setText(filePath.substring(filePath.lastIndexOf("/")+1,filePath.lastIndexOf(".")));
		// ext keeps its leading dot (".amr" in the example above) and is appended unchanged to the
		// new name.
		ext =filePath.substring(filePath.lastIndexOf("."),filePath.length());
		Button save =(Button)findViewById(R.id.save);
		save.setOnClickListener(saveListener);
		Button cancel =(Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(cancelListener);
	}
	
	private View.OnClickListener saveListener = new View.OnClickListener() {
        public void onClick(View v) {
        	File f=new File(mFileDir.getText().toString());
			// mkdirs runs only when the directory does not already exist, and it also creates any
			// missing parent directories.
			if (f.exists() || f.mkdirs()) {
				String title = mFilename.getText().toString();
				String filename="";
				// keep only letters and digits of the entered name
	        	for(int i = 0;i<title.length();i++){
		        	// Character.isLetterOrDigit accepts Unicode letters, so "my rec-1" becomes
		        	// "myrec1" while Chinese characters are kept.
		        	if(Character.isLetterOrDigit(title.charAt(i))){
		        		filename=filename+title.charAt(i);
		        	}
		        }
				try {
					if (filename != "") {
		        		System.out.println(mFileDir.getText().toString());
		        		System.out.println(filename);
		        		System.out.println(ext);
		        		// The target is the directory text, then "/", the cleaned name and ext.
		        		// Any exception from the copy goes to the catch below, which leaves the
		        		// dialog open.
		        		new Base().copyFile(new File(filePath), new File(mFileDir.getText().toString()+"/"+filename + ext));
		        		Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
		        		dismiss();
		        	} else {
		        		Toast.makeText(context, "请输入文件名", Toast.LENGTH_LONG).show();
		        	}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "保存失败", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(context, "目录创建失败", Toast.LENGTH_LONG).show();
			}
        }
	};;
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Cancel closes the dialog without copying anything.
        	dismiss();
        }
	};;
}
