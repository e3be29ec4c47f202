package com.soldenix.ringtoneatlib.soundfile;

// SKELETON: filled by the make-a-ringtone work.
public class CheapSoundFile {
	public interface ProgressListener {
		boolean reportProgress(double fractionComplete);
	}

	public static CheapSoundFile create(String fileName, ProgressListener progressListener) throws Exception {
		return null;
	}
	public int getNumFrames() { return 0; }
	public int getSamplesPerFrame() { return 0; }
	public int getSampleRate() { return 0; }
	public int[] getFrameGains() { return null; }
	public void WriteFile(java.io.File outputFile, int startFrame, int numFrames) throws java.io.IOException { }
}
