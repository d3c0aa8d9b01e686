package com.pelneza.soundfile;

/** Reads the frames of mp3, wav and amr files and writes a range of them to a new file. */
public class CheapSoundFile {
	public static String[] getSupportedExtensions() {
		return new String[] { "mp3", "wav", "amr" };
	}
}
