package com.soldenix.ringtoneatlib.soundfile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * The MPEG Layer III frames of an MP3 file: where each starts, how long it is and its level (the
 * global gain of its first granule), so a part of them can be copied to a new file unchanged.
 */
public class CheapSoundFile {
	public interface ProgressListener {
		boolean reportProgress(double fractionComplete);
	}

	// kbit/s by bitrate index, for MPEG-1 and for MPEG-2/2.5
	private static final int[][] BITRATES = {
		{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
		{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };
	private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

	private File mFile;
	private int mNumFrames;
	private int[] mFrameOffsets;
	private int[] mFrameLens;
	private int[] mFrameGains;
	private int mSampleRate;
	private int mSamplesPerFrame;

	/**
	 * Returns null when the file holds no Layer III frame.
	 */
	public static CheapSoundFile create(String fileName, ProgressListener progressListener) throws Exception {
		File file = new File(fileName);
		byte[] b = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		in.readFully(b);
		in.close();

		CheapSoundFile sf = new CheapSoundFile();
		sf.mFile = file;
		// The shortest frame (MPEG-2, 8 kbit/s, 24000 Hz) is 24 bytes.
		sf.mFrameOffsets = new int[b.length / 24 + 1];
		sf.mFrameLens = new int[sf.mFrameOffsets.length];
		sf.mFrameGains = new int[sf.mFrameOffsets.length];
		int pos = 0;
		// An ID3v2 tag: "ID3", version, flags, then its size in four 7-bit bytes.
		if (b.length >= 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
			pos = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
		}
		while (pos + 4 <= b.length) {
			int h1 = b[pos + 1] & 0xff, h2 = b[pos + 2] & 0xff;
			// version: 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5; layer 1 is Layer III
			int version = h1 >> 3 & 3, bitrate = h2 >> 4, rate = h2 >> 2 & 3;
			if ((b[pos] & 0xff) != 0xff || (h1 & 0xe0) != 0xe0 || version == 1 || (h1 >> 1 & 3) != 1
					|| bitrate == 0 || bitrate == 15 || rate == 3) {
				pos++;
				continue;
			}
			boolean mpeg1 = version == 3;
			int sampleRate = SAMPLE_RATES[rate] >> (mpeg1 ? 0 : 2 - version / 2);
			int len = (mpeg1 ? 144000 : 72000) * BITRATES[mpeg1 ? 0 : 1][bitrate] / sampleRate + (h2 >> 1 & 1);
			if (pos + len > b.length) break;
			if (sf.mNumFrames == 0) {
				sf.mSampleRate = sampleRate;
				sf.mSamplesPerFrame = mpeg1 ? 1152 : 576;
			}
			// Side information follows the header and its CRC; the global gain's bit position
			// depends on the version and on mono (channel mode 3) or not.
			boolean mono = (b[pos + 3] & 0xff) >> 6 == 3;
			int bit = 8 * (pos + ((h1 & 1) == 0 ? 6 : 4)) + (mpeg1 ? (mono ? 39 : 41) : (mono ? 30 : 31));
			int i = bit >> 3;
			sf.mFrameGains[sf.mNumFrames] = ((b[i] & 0xff) << 8 | (b[i + 1] & 0xff)) >> (8 - (bit & 7)) & 0xff;
			sf.mFrameOffsets[sf.mNumFrames] = pos;
			sf.mFrameLens[sf.mNumFrames++] = len;
			pos += len;
			if (progressListener != null) {
				progressListener.reportProgress((double) pos / b.length);
			}
		}
		if (sf.mNumFrames == 0) return null;
		sf.mFrameGains = Arrays.copyOf(sf.mFrameGains, sf.mNumFrames);
		return sf;
	}

	public int getNumFrames() { return mNumFrames; }
	public int getSamplesPerFrame() { return mSamplesPerFrame; }
	public int getSampleRate() { return mSampleRate; }
	public int[] getFrameGains() { return mFrameGains; }

	/**
	 * Copies frames [startFrame, startFrame + numFrames) as they are.
	 */
	public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
		RandomAccessFile in = new RandomAccessFile(mFile, "r");
		FileOutputStream out = new FileOutputStream(outputFile);
		byte[] buf = new byte[2048];
		for (int i = startFrame; i < startFrame + numFrames; i++) {
			in.seek(mFrameOffsets[i]);
			in.readFully(buf, 0, mFrameLens[i]);
			out.write(buf, 0, mFrameLens[i]);
		}
		in.close();
		out.close();
	}
}
