/*
 * Stand-in for an outside tag library's MP3File (no registry serves it): jaudiotagger's MP3File
 * that also reads and writes an APEv2 tag.
 */
package com.hadeslee.audiotag.tag.ape;

import java.io.IOException;

import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

public class MP3File extends org.jaudiotagger.audio.mp3.MP3File {
	public MP3File(String path) throws IOException, TagException, ReadOnlyFileException, InvalidAudioFrameException {
		throw new UnsupportedOperationException("issue 7");
	}

	public APEv2Tag getAPEv2Tag() { throw new UnsupportedOperationException("issue 7"); }

	public void setAPEv2Tag(APEv2Tag tag) { throw new UnsupportedOperationException("issue 7"); }
}
