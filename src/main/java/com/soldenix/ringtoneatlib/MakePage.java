package com.soldenix.ringtoneatlib;

import android.content.Context;
import android.view.LayoutInflater;

import com.soldenix.ringtoneatlib.soundfile.CheapSoundFile;

// SKELETON: filled by the make-a-ringtone work.
public class MakePage extends MyView {
	public MakePage(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.make_page, this, true);
	}

	public void open(String title, String duration, String albumid, String album, String artist, String path) {
	}

	public void setSoundFile(CheapSoundFile soundFile) {
	}
}
