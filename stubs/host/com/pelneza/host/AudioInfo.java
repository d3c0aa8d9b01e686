/*
 * Stands in for what Android's media framework reads from a sound when MediaPlayer prepares it
 * or the media scanner scans it: its duration, from the file's own header and frames (wav, mp3,
 * amr), and its mime type. Robolectric's MediaPlayer plays nothing without that media info.
 */
package com.pelneza.host;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class AudioInfo {
	static final int[] MPEG1_KBPS = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	static final int[] MPEG2_KBPS = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	static final int[] MPEG1_RATES = { 44100, 48000, 32000 };
	static final int[] AMR_NB_BYTES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };
	static final int[] AMR_WB_BYTES = { 17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0 };

	/**
	 * Gives MediaPlayer the duration of what it is handed: a path, a file:// or content://media URI,
	 * an http(s) URL, or a file descriptor (an asset) read from its offset. A source that can't be
	 * read or isn't wav / mp3 / amr gets no media info, so setDataSource fails.
	 */
	static void install() {
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd:" + offset + ":" + duration(fd, offset));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			int duration = duration((String) ReflectionHelpers.getField(source, "dataSource"));
			return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
		});
	}

	/** Milliseconds, or -1 when the source can't be read or has no known audio format. */
	public static int duration(String source) {
		try {
			if (source.startsWith("fd:")) {
				return Integer.parseInt(source.substring(source.lastIndexOf(':') + 1));
			}
			if (source.startsWith("http://") || source.startsWith("https://")) {
				try (InputStream in = new URL(source).openStream()) {
					return duration(in.readAllBytes());
				}
			}
			if (source.startsWith("content://media/")) {
				Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
						.query(Uri.parse(source), new String[] { "_data" }, null, null, null);
				source = cursor.moveToFirst() ? cursor.getString(0) : "";
				cursor.close();
			} else if (source.startsWith("file://")) {
				source = Uri.parse(source).getPath();
			}
			return duration(Files.readAllBytes(new File(source).toPath()));
		} catch (IOException e) {
			return -1;
		}
	}

	static int duration(FileDescriptor fd, long offset) {
		try {
			// Not closed: the descriptor belongs to the caller.
			FileInputStream in = new FileInputStream(fd);
			in.getChannel().position(offset);
			return duration(in.readAllBytes());
		} catch (IOException e) {
			return -1;
		}
	}

	static int duration(byte[] b) {
		String head = new String(b, 0, Math.min(b.length, 9), StandardCharsets.ISO_8859_1);
		if (head.startsWith("RIFF")) {
			return wav(b);
		} else if (head.startsWith("#!AMR-WB\n")) {
			return amr(b, 9, AMR_WB_BYTES);
		} else if (head.startsWith("#!AMR\n")) {
			return amr(b, 6, AMR_NB_BYTES);
		}
		// Anything that is not wav or amr is parsed as mp3, and what fails that gets -1; Android's
		// media framework also plays formats such as ogg and m4a, which here get no media info.
		return mp3(b);
	}

	/** The data chunk's bytes over the fmt chunk's byte rate. */
	static int wav(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		long pos = 12;
		int byteRate = 0;
		while (pos + 8 <= b.length) {
			String id = new String(b, (int) pos, 4, StandardCharsets.ISO_8859_1);
			long size = buf.getInt((int) pos + 4) & 0xffffffffL;
			if (id.equals("fmt ") && pos + 20 <= b.length) {
				byteRate = buf.getInt((int) pos + 16);
			} else if (id.equals("data") && byteRate > 0) {
				return (int) (Math.min(size, b.length - pos - 8) * 1000 / byteRate);
			}
			pos += 8 + size + (size & 1);
		}
		return -1;
	}

	/** 20 ms a frame; a frame's size comes from its header byte's frame type. */
	static int amr(byte[] b, int pos, int[] frameBytes) {
		int frames = 0;
		while (pos < b.length) {
			pos += 1 + frameBytes[(b[pos] >> 3) & 15];
			frames++;
		}
		return frames * 20;
	}

	/** Counts the samples of the layer III frames after any ID3v2 tag, up to the first non-frame. */
	static int mp3(byte[] b) {
		int pos = 0;
		if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
			pos = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
		}
		long samples = 0;
		int rate = 0;
		while (pos + 4 <= b.length) {
			int h1 = b[pos + 1] & 0xff, h2 = b[pos + 2] & 0xff;
			int version = (h1 >> 3) & 3, layer = (h1 >> 1) & 3, kbpsIndex = h2 >> 4, rateIndex = (h2 >> 2) & 3;
			if ((b[pos] & 0xff) != 0xff || (h1 & 0xe0) != 0xe0 || version == 1 || layer != 1 || kbpsIndex == 0
					|| kbpsIndex == 15 || rateIndex == 3) {
				if (rate > 0) {
					break;
				}
				pos++;
				continue;
			}
			boolean first = rate == 0;
			// version 3: MPEG 1; 2: MPEG 2 (half the rate); 0: MPEG 2.5 (a quarter)
			rate = MPEG1_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
			int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[kbpsIndex];
			int frameSamples = version == 3 ? 1152 : 576;
			int frameBytes = frameSamples / 8 * kbps * 1000 / rate + ((h2 >> 1) & 1);
			// A first frame holding a Xing / Info header carries no sound.
			String frame = first ? new String(b, pos, Math.min(frameBytes, b.length - pos), StandardCharsets.ISO_8859_1) : "";
			if (!frame.contains("Xing") && !frame.contains("Info")) {
				samples += frameSamples;
			}
			pos += frameBytes;
		}
		return rate == 0 ? -1 : (int) (samples * 1000 / rate);
	}

	/** The mime type the media scanner gives a file of this extension. */
	static String mimeType(String path) {
		String name = path.toLowerCase();
		if (name.endsWith(".mp3")) {
			return "audio/mpeg";
		} else if (name.endsWith(".wav")) {
			return "audio/x-wav";
		} else if (name.endsWith(".amr")) {
			return "audio/amr";
		}
		return "audio/*";
	}
}
