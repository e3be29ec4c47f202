package com.soldenix.ringtoneatlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: filled by the make-a-ringtone work.
public class WaveformView extends View {
	public interface WaveformListener {
		public void waveformScale(WaveformView view, float scale);
		public void waveformScaleStart(WaveformView view, float span);
		public void waveformScaleEnd(WaveformView view);
	}

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
