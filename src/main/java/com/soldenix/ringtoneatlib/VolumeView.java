/*
 * Draws a volume meter as a stack of bars that narrow toward the bottom, lighting the bottom
 * mCurVolume of mMaxVolume bars. A drag that begins with a touch down maps each finger height to a
 * level, redraws, and reports that level to the listener. setVolume and setMaxVolume change the
 * state from code and also trigger a redraw.
 */
package com.soldenix.ringtoneatlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class VolumeView extends View {
	
	private int mMaxVolume = 1;
	private int mCurVolume;
	private VolumeListener mListener;
	/**
	 * True from a down event until the next up, so only moves inside a started gesture change the
	 * level.
	 */
	private boolean mVolChange = false;
	private Paint mGrayPaint;
	private Paint mVolumePaint;
	private GestureDetector mGestureDetector;
	/**
	 * Pixels left empty between stacked bars; they are also taken out of the height before it is
	 * split into bars.
	 */
	private final static int mGap = 1;
	
	public static interface VolumeListener {
		public void volumeChanged(VolumeView v, int volume);
	}
	
	public VolumeView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    setFocusable(false);
	    mGrayPaint = new Paint();
	    mGrayPaint.setAntiAlias(false);
	    mGrayPaint.setColor(getResources().getColor(R.drawable.waveform_unselected));
	    
	    mVolumePaint = new Paint();
	    mVolumePaint.setAntiAlias(false);
	    mVolumePaint.setColor(getResources().getColor(R.drawable.waveform_selected));
	    mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
	            return true;
	        }
	    });
	    
	    invalidate();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		int vol;
		mGestureDetector.onTouchEvent(event);
		
		switch(event.getAction()&MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mVolChange) {
				vol = changeVolume(event.getY());
				// A listener must already be set through setListener, since it is called here
				// without a null check.
				mListener.volumeChanged(this, vol);
			}
			mVolChange = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mVolChange) {
				vol = changeVolume(event.getY());
				mListener.volumeChanged(this, vol);
			}
			break;
		case MotionEvent.ACTION_UP:
			mVolChange = false;
		}
	
		return true;
	}
	
	// Maps the touch height to a volume level; the top of the view is the maximum
	private int changeVolume(float y) {
		// The product is truncated before the division: with max 7, height 140 and y 35, this
		// gives 7 - 245/140 = 7 - 1 = 6.
		int vol = mMaxVolume - (int)(mMaxVolume * y) / getHeight();
		// A finger above the top or below the bottom keeps the nearest end.
		vol = Math.max(0, Math.min(mMaxVolume, vol));
		setVolume(vol);
		return vol;
	}
	
	public void setVolume(int nVol) {
		mCurVolume = nVol;
		invalidate();
	}
	
	public void setMaxVolume(int nVol) {
		mMaxVolume = nVol;
		invalidate();
	}
	
	public void setListener(Context ctx, VolumeListener listener) {
		mListener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect r;
		int i, vol;
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		// Bar height once the gaps are taken out of the height; height 200 with 7 bars gives (200
		// - 7 - 1) / 7 = 27. mMaxVolume must be at least 1 because it is the divisor.
		int hUnit = (height-mGap * mMaxVolume-1) / mMaxVolume;
		int minLineWidth = width/4;
		// Each lower bar is inset wUnit more on each side, so the bottom one keeps minLineWidth:
		// width 200 with 7 bars gives (150/6)/2 = 12.
		int wUnit = ((width - minLineWidth) / Math.max(mMaxVolume-1, 1)) / 2;
		int xStart, yStart, xEnd, yEnd;
		
		// Index, counted from the top, of the first lit bar: max 7 and volume 2 give 5, so bars 5
		// and 6 at the bottom use the selected color.
		vol = mMaxVolume - mCurVolume;
		
		for (i=0;i<mMaxVolume;i++) {
			xStart = wUnit*i;
			yStart = i*hUnit+i*mGap;
			// Each row loses wUnit on both sides, which keeps every bar centered as it narrows.
			xEnd = xStart+(width-i*2*wUnit);
			yEnd = yStart+hUnit;		
			r = new Rect(xStart, yStart, xEnd, yEnd);
			if (i>=vol) {
				canvas.drawRect(r, mVolumePaint);
			} else {
				canvas.drawRect(r, mGrayPaint);
			}
		}
	}
}
