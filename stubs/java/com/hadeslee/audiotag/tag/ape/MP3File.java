/*
 * Stand-in for an outside tag library's MP3File (no registry serves it): jaudiotagger's MP3File
 * that also reads and writes an APEv2 tag. jaudiotagger's constructor also throws
 * CannotReadException, which the app's callers don't name: here it becomes an IOException.
 */
package com.hadeslee.audiotag.tag.ape;

import java.io.IOException;

import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

public class MP3File extends org.jaudiotagger.audio.mp3.MP3File {
	APEv2Tag apeTag;

	public MP3File(String path) throws IOException, TagException, ReadOnlyFileException, InvalidAudioFrameException {
		super();
		org.jaudiotagger.audio.mp3.MP3File read;
		try {
			read = new org.jaudiotagger.audio.mp3.MP3File(path);
		} catch (CannotReadException e) {
			throw new IOException(e);
		}
		file = read.getFile();
		audioHeader = read.getAudioHeader();
		tag = read.getTag();
		setID3v1Tag(read.getID3v1Tag());
		if (read.getID3v2Tag() != null) {
			setID3v2Tag(read.getID3v2Tag());
		}
		apeTag = APEv2Tag.read(file);
	}

	public APEv2Tag getAPEv2Tag() {
		return apeTag;
	}

	public void setAPEv2Tag(APEv2Tag tag) {
		apeTag = tag;
	}

	/** Saves the ID3 tags as jaudiotagger does, then the APEv2 tag. */
	@Override
	public void save() throws IOException, TagException {
		super.save();
		if (apeTag != null) {
			apeTag.write(file);
		}
	}
}
