/*
 * Parses mp3, wav and amr files into a list of frames, each held as a byte offset and length, plus
 * the sample rate and the samples per frame. create reads the whole file into memory and picks a
 * parser by extension. The frame list drives the conversions between seconds and frames. writeFile
 * later reopens the original file and copies frames by their recorded offsets, behind a fresh amr
 * or wav header or none for mp3. The source file must therefore stay unchanged between create and
 * writeFile.
 */
package com.pelneza.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Reads the frames of mp3, wav and amr files and writes a range of them to a new file.
 * mp3: MPEG audio layer III frames (an ID3v2 tag in front, a Xing / Info header frame and tags behind are skipped);
 * wav: PCM data cut into frames of 1024 samples; amr: AMR-NB frames of 20 ms.
 */
public class CheapSoundFile {
	/**
	 * A wav frame is therefore 1024 × block-align bytes; for 16-bit mono that is 2048 bytes.
	 */
	static final int WAV_FRAME_SAMPLES = 1024;
	static final byte[] AMR_MAGIC = "#!AMR\n".getBytes();
	// AMR-NB speech bytes after the frame's header byte, by frame type.
	static final int[] AMR_SIZES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };
	static final int[] MP3_BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 };
	static final int[] MP3_BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 };
	/**
	 * Indexed by the header's version field (0 MPEG 2.5, 2 MPEG 2, 3 MPEG 1); index 1 is null
	 * because mp3FrameLength rejects that version before any lookup.
	 */
	static final int[][] MP3_RATES = { { 11025, 12000, 8000 }, null, { 22050, 24000, 16000 }, { 44100, 48000, 32000 } };

	File mFile;
	String mExtension;
	int mSampleRate;
	int mSamplesPerFrame;
	/**
	 * Offsets refer to the original file, and writeFile copies bytes by these offsets.
	 */
	ArrayList<long[]> mFrames = new ArrayList<long[]>(); // offset, length
	byte[] mWavFmt; // the wav "fmt " chunk body, written again as it was
	int mWavBlockAlign;

	public static String[] getSupportedExtensions() {
		return new String[] { "mp3", "wav", "amr" };
	}

	/** Opens a file of a supported kind; null when its extension is not one of them. */
	public static CheapSoundFile create(String path) throws IOException {
		// With no dot, lastIndexOf gives -1 and the whole lowercased path becomes the extension,
		// which matches no kind, so the result is null; "x/B.MP3" gives "mp3".
		String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
		CheapSoundFile sound = new CheapSoundFile();
		sound.mFile = new File(path);
		sound.mExtension = ext;
		// The file is read completely before its kind is checked, so an unsupported file is still
		// loaded and then dropped.
		byte[] data = readAll(sound.mFile);
		if (ext.equals("mp3")) {
			sound.readMp3(data);
		} else if (ext.equals("wav")) {
			sound.readWav(data);
		} else if (ext.equals("amr")) {
			sound.readAmr(data);
		} else {
			return null;
		}
		// A non-null result therefore always has at least one frame, which keeps the frame and
		// second conversions meaningful.
		if (sound.mFrames.size() == 0) {
			throw new IOException("no audio frames in " + path);
		}
		return sound;
	}

	public String getExtension() {
		return mExtension;
	}

	public int getNumFrames() {
		return mFrames.size();
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getSamplesPerFrame() {
		return mSamplesPerFrame;
	}

	public double framesToSeconds(int frames) {
		return (double) frames * mSamplesPerFrame / mSampleRate;
	}

	/** The frame that holds the given second, within 0 .. getNumFrames(). */
	public int secondsToFrames(double seconds) {
		// The frame count is rounded to nearest and clamped so it can equal getNumFrames, an end
		// position; 0.5 s at 44100 Hz with 1152 samples per frame gives 19.14 + 0.5, which becomes
		// 19.
		int frame = (int) (seconds * mSampleRate / mSamplesPerFrame + 0.5);
		return Math.max(0, Math.min(frame, mFrames.size()));
	}

	public double getSeconds() {
		return framesToSeconds(mFrames.size());
	}

	/** Writes frames startFrame .. startFrame + numFrames - 1 to outFile, as a file of the same kind. */
	public void writeFile(File outFile, int startFrame, int numFrames) throws IOException {
		// The sizes are summed before any file is opened, so a range past the frame list throws
		// IndexOutOfBoundsException without creating outFile.
		long dataLength = 0;
		for (int i = startFrame; i < startFrame + numFrames; i++) {
			dataLength += mFrames.get(i)[1];
		}
		RandomAccessFile in = new RandomAccessFile(mFile, "r");
		FileOutputStream out = new FileOutputStream(outFile);
		try {
			// mp3 output gets no header at all: only the kept frames are copied, so any ID3 tag or
			// Xing/Info frame of the source is left out.
			if (mExtension.equals("amr")) {
				out.write(AMR_MAGIC);
			} else if (mExtension.equals("wav")) {
				out.write("RIFF".getBytes());
				// The RIFF size counts "WAVE" (4), the fmt chunk header (8) and its body, the data
				// header (8) and the data; for a 16-byte fmt and 12 frames of 2048 bytes that is 4
				// + 8 + 16 + 8 + 24576 = 24612.
				out.write(le32(4 + 8 + mWavFmt.length + 8 + dataLength));
				out.write("WAVE".getBytes());
				out.write("fmt ".getBytes());
				out.write(le32(mWavFmt.length));
				out.write(mWavFmt);
				out.write("data".getBytes());
				out.write(le32(dataLength));
			}
			byte[] buffer = new byte[4096];
			for (int i = startFrame; i < startFrame + numFrames; i++) {
				long[] frame = mFrames.get(i);
				// The buffer grows only for a frame longer than 4096 bytes, which can happen with
				// wav frames of a larger block align.
				if (buffer.length < frame[1]) {
					buffer = new byte[(int) frame[1]];
				}
				in.seek(frame[0]);
				in.readFully(buffer, 0, (int) frame[1]);
				out.write(buffer, 0, (int) frame[1]);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	void readMp3(byte[] data) {
		int pos = 0;
		// An ID3v2 tag: "ID3", version, flags, then a 28-bit size without the 10-byte header.
		if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// The ID3v2 size is stored as four 7-bit groups; size bytes 00 00 02 01 give 2×128 + 1
			// = 257, so the search starts at offset 267.
			pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
			// Flag bit 0x10 marks a 10-byte footer after the tag, which is skipped as well.
			if ((data[5] & 0x10) != 0) {
				pos += 10;
			}
		}
		// At least four bytes must remain for mp3FrameLength to read a full header.
		while (pos + 4 <= data.length) {
			int length = mp3FrameLength(data, pos);
			if (length <= 0) {
				// not a frame start: look for the next one
				pos++;
				continue;
			}
			// A frame that runs past the end of the data ends parsing, so a truncated last frame
			// is dropped.
			if (pos + length > data.length) {
				break;
			}
			// The sample rate and frame size come from the first accepted frame only; when a
			// Xing/Info frame is skipped, the next frame enters this branch again and sets them
			// anew.
			if (mFrames.size() == 0) {
				int version = (data[pos + 1] >> 3) & 3;
				mSampleRate = MP3_RATES[version][(data[pos + 2] >> 2) & 3];
				mSamplesPerFrame = version == 3 ? 1152 : 576;
				// A Xing or Info header after the side information describes the file: it is no sound.
				boolean mono = ((data[pos + 3] >> 6) & 3) == 3;
				// Side information is 17 or 32 bytes for MPEG 1 (mono or stereo) and 9 or 17 for
				// the others; a mono MPEG 1 frame at offset 0 has its tag at 4 + 17 = 21.
				int tag = pos + 4 + (version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17));
				// Only a tag that lies wholly inside the frame is compared.
				String id = tag + 4 <= pos + length ? new String(data, tag, 4) : "";
				if (id.equals("Xing") || id.equals("Info")) {
					pos += length;
					continue;
				}
			}
			mFrames.add(new long[] { pos, length });
			pos += length;
		}
	}

	/** The length of the layer III frame whose header starts at pos, or 0 when none starts there. */
	static int mp3FrameLength(byte[] data, int pos) {
		// A header starts with 11 set sync bits: the whole first byte and the top three bits of
		// the second.
		if ((data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xe0) != 0xe0) {
			return 0;
		}
		int version = (data[pos + 1] >> 3) & 3; // 0 MPEG 2.5, 2 MPEG 2, 3 MPEG 1
		int layer = (data[pos + 1] >> 1) & 3; // 1 layer III
		int bitrateIndex = (data[pos + 2] >> 4) & 15;
		int rateIndex = (data[pos + 2] >> 2) & 3;
		int padding = (data[pos + 2] >> 1) & 1;
		// Rejects the reserved version, any layer but III, the free-format and invalid bitrate
		// indexes, and the reserved rate index.
		if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
			return 0;
		}
		int sampleRate = MP3_RATES[version][rateIndex];
		if (version == 3) {
			// MPEG 1 frames hold 1152 samples; at 128 kbps and 44100 Hz with no padding this gives
			// 144000 × 128 / 44100 = 417 bytes.
			return 144000 * MP3_BITRATES_V1[bitrateIndex] / sampleRate + padding;
		}
		// MPEG 2 and 2.5 frames hold 576 samples, so the factor is halved.
		return 72000 * MP3_BITRATES_V2[bitrateIndex] / sampleRate + padding;
	}

	void readWav(byte[] data) throws IOException {
		if (data.length < 12 || !new String(data, 0, 4).equals("RIFF") || !new String(data, 8, 4).equals("WAVE")) {
			throw new IOException("not a wav file");
		}
		int pos = 12;
		while (pos + 8 <= data.length) {
			String id = new String(data, pos, 4);
			int size = (int) readLe32(data, pos + 4);
			int body = pos + 8;
			if (id.equals("fmt ")) {
				mWavFmt = new byte[size];
				System.arraycopy(data, body, mWavFmt, 0, size);
				mSampleRate = (int) readLe32(data, body + 4);
				// The fmt body keeps the sample rate at byte 4 and the block align at bytes 12 to
				// 13, both little-endian.
				mWavBlockAlign = (data[body + 12] & 0xff) | (data[body + 13] & 0xff) << 8;
			} else if (id.equals("data") && mWavFmt != null) {
				// A data size larger than the file is cut to the bytes actually present.
				int end = Math.min(body + size, data.length);
				int frameBytes = WAV_FRAME_SAMPLES * mWavBlockAlign;
				mSamplesPerFrame = WAV_FRAME_SAMPLES;
				// The last frame may be shorter than frameBytes; exactly 30 × 2048 data bytes give
				// 30 full frames.
				for (int p = body; p < end; p += frameBytes) {
					mFrames.add(new long[] { p, Math.min(frameBytes, end - p) });
				}
				// Only the first data chunk after fmt is used.
				return;
			}
			// Chunks are padded to an even length, so an odd size skips one more byte.
			pos = body + size + (size & 1);
		}
	}

	void readAmr(byte[] data) throws IOException {
		for (int i = 0; i < AMR_MAGIC.length; i++) {
			// A file shorter than the magic throws here instead of reading past its end.
			if (data.length <= i || data[i] != AMR_MAGIC[i]) {
				throw new IOException("not an amr file");
			}
		}
		// AMR-NB runs at 8000 Hz with 160 samples per frame, 20 ms each.
		mSampleRate = 8000;
		mSamplesPerFrame = 160;
		int pos = AMR_MAGIC.length;
		while (pos < data.length) {
			// The frame type is bits 3 to 6 of the header byte; 0x3c gives type 7, so 31 + 1 = 32
			// bytes, while types 12 to 15 give a one-byte frame.
			int length = 1 + AMR_SIZES[(data[pos] >> 3) & 15];
			if (pos + length > data.length) {
				break;
			}
			mFrames.add(new long[] { pos, length });
			pos += length;
		}
	}

	static byte[] readAll(File file) throws IOException {
		// The buffer is sized from the file length at this moment; if the stream ends early the
		// read stops and the rest stays zero.
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int done = 0;
			while (done < data.length) {
				int n = in.read(data, done, data.length - done);
				if (n < 0) {
					break;
				}
				done += n;
			}
		} finally {
			in.close();
		}
		return data;
	}

	static long readLe32(byte[] data, int pos) {
		return (data[pos] & 0xffL) | (data[pos + 1] & 0xffL) << 8 | (data[pos + 2] & 0xffL) << 16 | (data[pos + 3] & 0xffL) << 24;
	}

	static byte[] le32(long value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}
}
