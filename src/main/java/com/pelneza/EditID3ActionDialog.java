/*
 * Edits the title, album and artist of an MP3 through MP3File. The constructor reads the three
 * values from the first tag present, checking ID3v2, then ID3v1, then APEv2, and fills three text
 * fields. Save writes the same three values into all three tag kinds and saves the file once. The
 * tags read in the constructor are kept in fields, so save updates tags that exist and creates the
 * missing ones. After a save that throws nothing, the dialog closes and a copy of the response
 * message is sent.
 */
package com.pelneza;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hadeslee.audiotag.tag.ape.APEv2Tag;
import com.hadeslee.audiotag.tag.ape.MP3File;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v22Tag;

/**
 * Dialog for editing the title, album and artist tags of an MP3 file.
 */
public class EditID3ActionDialog extends Dialog {

	EditText titleEditText;
	/**
	 * Tags read in the constructor. Each is null when the file lacks that kind or reading failed,
	 * and save fills it with a new tag.
	 */
	AbstractID3v2Tag v2;
	EditText artistEditText;
	EditText albumEditText;
	MP3File mp3file;
	ID3v1Tag v1;
	APEv2Tag ape;
	private Message mResponse;

	public EditID3ActionDialog(Context context, String filepath, Message response) {
		super(context, R.style.myDialogTheme);

		mResponse = response;
		setContentView(R.layout.edit_id3);
		setTitle(R.string.edit_id3_title);

		// Empty defaults keep the fields blank when the file can't be read or has no tag.
		String title = "";
		String artist = "";
		String album = "";

		try {
			mp3file = new MP3File(filepath);
			v1 = mp3file.getID3v1Tag();
			v2 = mp3file.getID3v2Tag();
			ape = mp3file.getAPEv2Tag();
			// Example: a file with ID3v1 and APEv2 tags but no ID3v2 shows the ID3v1 values; the
			// APEv2 values are not read.
			if (v2 != null) {
				title = v2.getFirst(FieldKey.TITLE);
				album = v2.getFirst(FieldKey.ALBUM);
				artist = v2.getFirst(FieldKey.ARTIST);
			} else if (v1 != null) {
				title = v1.getFirst(FieldKey.TITLE);
				album = v1.getFirst(FieldKey.ALBUM);
				artist = v1.getFirst(FieldKey.ARTIST);
			} else if (ape != null) {
				title = ape.getFirstTitle();
				album = ape.getFirstAlbum();
				artist = ape.getFirstArtist();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (TagException e1) {
			e1.printStackTrace();
		} catch (ReadOnlyFileException e1) {
			e1.printStackTrace();
			Toast.makeText(context, "只读文件，无法修改", Toast.LENGTH_LONG).show();
		} catch (InvalidAudioFrameException e) {
			e.printStackTrace();
		}

		try {
			titleEditText = (EditText) findViewById(R.id.titleEditText);
			// The value's default-charset bytes are decoded again as UTF-8 before display.
			titleEditText.setText(new String(title.getBytes(), "utf8"));

			albumEditText = (EditText) findViewById(R.id.albumEditText);
			albumEditText.setText(new String(album.getBytes(), "utf8"));

			artistEditText = (EditText) findViewById(R.id.artistEditText);
			artistEditText.setText(new String(artist.getBytes(), "utf8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Button saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				try {
					// If opening the file threw, mp3file is null, so nothing is written, yet the
					// dialog still closes and the response is sent.
					if (mp3file != null) {
						if (ape == null) {
							ape = new APEv2Tag();
						}
						ape.setTitle(titleEditText.getText().toString());
						ape.setAlbum(albumEditText.getText().toString());
						ape.setArtist(artistEditText.getText().toString());
						mp3file.setAPEv2Tag(ape);

						if (v1 == null) {
							v1 = new ID3v1Tag();
						}
						v1.setTitle(titleEditText.getText().toString());
						v1.setAlbum(albumEditText.getText().toString());
						v1.setArtist(artistEditText.getText().toString());
						mp3file.setID3v1Tag(v1);

						if (v2 == null) {
							// A missing ID3v2 tag is created as version 2.2.
							v2 = new ID3v22Tag();
						}
						v2.setField(FieldKey.TITLE, titleEditText.getText().toString());
						v2.setField(FieldKey.ALBUM,
								albumEditText.getText().toString());
						v2.setField(FieldKey.ARTIST,
								artistEditText.getText().toString());
						mp3file.setID3v2Tag(v2);
						// One save writes all three tags set above.
						mp3file.save();
					}

					// The dialog closes and the response goes only if the save threw nothing.
					// After an exception it stays open. Each send takes a copy, because a sent
					// Message is recycled.
					EditID3ActionDialog.this.dismiss();
					Message.obtain(mResponse).sendToTarget();
				} catch (FieldDataInvalidException e) {
					e.printStackTrace();
				} catch (KeyNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (TagException e) {
					e.printStackTrace();
				}
			}
		});

		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				EditID3ActionDialog.this.dismiss();
			}
		});
	}
}
