package com.soldenix.ringtoneatlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one vertical line per pixel for the frame level under it. At zoom 1 the whole sound fits
 * the width; mOffset is the pixel of the zoomed wave shown at the left edge.
 */
public class WaveformView extends View {
	public interface WaveformListener {
		public void waveformScale(WaveformView view, float scale);
		public void waveformScaleStart(WaveformView view, float span);
		public void waveformScaleEnd(WaveformView view);
	}

	private Paint mSelectedPaint;
	private Paint mUnselectedPaint;
	private Paint mUnselectedBkgndPaint;
	private Paint mPlaybackPaint;
	private int[] mLevels;
	private float mZoom = 1;
	private int mOffset;
	private int mStart, mEnd, mPlayback = -1;

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSelectedPaint = paint(R.drawable.waveform_selected);
		mUnselectedPaint = paint(R.drawable.waveform_unselected);
		mUnselectedBkgndPaint = paint(R.drawable.waveform_unselected_bkgnd_overlay);
		mPlaybackPaint = paint(R.drawable.playback_indicator);
	}

	private Paint paint(int color) {
		Paint p = new Paint();
		p.setColor(getResources().getColor(color));
		return p;
	}

	public void setLevels(int[] levels) {
		mLevels = levels;
		mZoom = 1;
		mOffset = 0;
		invalidate();
	}

	/**
	 * The selection [start, end) and the play position (-1 for none), in frames.
	 */
	public void setParameters(int start, int end, int playback) {
		mStart = start;
		mEnd = end;
		mPlayback = playback;
		invalidate();
	}

	public int frameToPixel(int frame) {
		return (int) (frame * getWidth() * mZoom / mLevels.length) - mOffset;
	}

	public int pixelToFrame(int x) {
		return (int) ((x + mOffset) * mLevels.length / (getWidth() * mZoom));
	}

	/**
	 * Multiplies the zoom, keeping the middle of the view in place; never below the whole sound.
	 */
	public void zoom(float scale) {
		float zoom = Math.max(1, mZoom * scale);
		mOffset = (int) ((mOffset + getWidth() / 2) * zoom / mZoom) - getWidth() / 2;
		mZoom = zoom;
		scroll(0);
	}

	public void scroll(int dx) {
		mOffset = Math.max(0, Math.min(mOffset + dx, (int) (getWidth() * (mZoom - 1))));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mLevels == null) return;
		int max = 1;
		for (int level : mLevels) max = Math.max(max, level);
		int height = getHeight(), mid = height / 2;
		for (int x = 0; x < getWidth(); x++) {
			int frame = pixelToFrame(x);
			if (frame >= mLevels.length) break;
			boolean selected = frame >= mStart && frame < mEnd;
			if (!selected) canvas.drawLine(x, 0, x, height, mUnselectedBkgndPaint);
			int h = mLevels[frame] * mid / max;
			canvas.drawLine(x, mid - h, x, mid + h + 1, selected ? mSelectedPaint : mUnselectedPaint);
		}
		if (mPlayback >= 0) {
			int x = frameToPixel(mPlayback);
			canvas.drawLine(x, 0, x, height, mPlaybackPaint);
		}
	}
}
