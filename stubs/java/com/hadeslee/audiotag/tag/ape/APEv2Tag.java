/*
 * Stand-in for an outside tag library's APEv2Tag (no registry serves it): an APEv2 tag's Title,
 * Album and Artist, read from and written to the end of a file (before an ID3v1 tag if one is there).
 */
package com.hadeslee.audiotag.tag.ape;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class APEv2Tag {
	static final int ID3V1_SIZE = 128;
	static final int FOOTER_SIZE = 32;
	static final int HAS_HEADER = 0x80000000;
	static final int IS_HEADER = 0x20000000;

	String title = "";
	String album = "";
	String artist = "";

	public String getFirstTitle() {
		return title;
	}

	public String getFirstAlbum() {
		return album;
	}

	public String getFirstArtist() {
		return artist;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	/** Where the tag ends: before an ID3v1 tag, else at the file's end. */
	static long tagEnd(RandomAccessFile raf) throws IOException {
		long end = raf.length();
		if (end >= ID3V1_SIZE) {
			byte[] tag = new byte[3];
			raf.seek(end - ID3V1_SIZE);
			raf.readFully(tag);
			if (new String(tag, "ISO-8859-1").equals("TAG")) {
				end -= ID3V1_SIZE;
			}
		}
		return end;
	}

	/** The footer ending at end, or null when there is no APE tag there. */
	static byte[] footer(RandomAccessFile raf, long end) throws IOException {
		if (end < FOOTER_SIZE) {
			return null;
		}
		byte[] footer = new byte[FOOTER_SIZE];
		raf.seek(end - FOOTER_SIZE);
		raf.readFully(footer);
		return new String(footer, 0, 8, "ISO-8859-1").equals("APETAGEX") ? footer : null;
	}

	/** Where the tag ending at end starts (its header included). */
	static long tagStart(long end, byte[] footer) {
		long start = end - le32(footer, 12);
		if ((le32(footer, 20) & HAS_HEADER) != 0) {
			start -= FOOTER_SIZE;
		}
		return start;
	}

	/** The file's APEv2 tag, or null when it has none. */
	static APEv2Tag read(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			long end = tagEnd(raf);
			byte[] footer = footer(raf, end);
			if (footer == null) {
				return null;
			}
			int size = le32(footer, 12);
			int count = le32(footer, 16);
			byte[] items = new byte[size - FOOTER_SIZE];
			raf.seek(end - size);
			raf.readFully(items);
			APEv2Tag tag = new APEv2Tag();
			int pos = 0;
			for (int i = 0; i < count && pos + 8 < items.length; i++) {
				int valueSize = le32(items, pos);
				int keyStart = pos + 8;
				int keyEnd = keyStart;
				while (items[keyEnd] != 0) {
					keyEnd++;
				}
				String key = new String(items, keyStart, keyEnd - keyStart, "ISO-8859-1");
				String value = new String(items, keyEnd + 1, valueSize, "UTF-8");
				if (key.equalsIgnoreCase("Title")) {
					tag.title = value;
				} else if (key.equalsIgnoreCase("Album")) {
					tag.album = value;
				} else if (key.equalsIgnoreCase("Artist")) {
					tag.artist = value;
				}
				pos = keyEnd + 1 + valueSize;
			}
			return tag;
		} finally {
			raf.close();
		}
	}

	/** Puts this tag in place of the file's APEv2 tag, or before its ID3v1 tag / at its end. */
	void write(File file) throws IOException {
		ByteArrayOutputStream items = new ByteArrayOutputStream();
		item(items, "Title", title);
		item(items, "Album", album);
		item(items, "Artist", artist);
		byte[] body = items.toByteArray();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			long end = tagEnd(raf);
			byte[] old = footer(raf, end);
			long start = old == null ? end : tagStart(end, old);
			byte[] rest = new byte[(int) (raf.length() - end)];
			raf.seek(end);
			raf.readFully(rest);
			raf.setLength(start);
			raf.seek(start);
			raf.write(header(body.length, HAS_HEADER | IS_HEADER));
			raf.write(body);
			raf.write(header(body.length, HAS_HEADER));
			raf.write(rest);
		} finally {
			raf.close();
		}
	}

	static void item(ByteArrayOutputStream out, String key, String value) throws IOException {
		byte[] v = value.getBytes("UTF-8");
		out.write(le32(v.length));
		out.write(le32(0));
		out.write(key.getBytes("ISO-8859-1"));
		out.write(0);
		out.write(v);
	}

	static byte[] header(int itemsSize, int flags) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("APETAGEX".getBytes("ISO-8859-1"));
		out.write(le32(2000));
		out.write(le32(itemsSize + FOOTER_SIZE));
		out.write(le32(3));
		out.write(le32(flags));
		out.write(new byte[8]);
		return out.toByteArray();
	}

	static byte[] le32(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	static int le32(byte[] b, int pos) {
		return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
	}
}
