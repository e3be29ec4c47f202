/*
 * Forwards Android pinch gestures to a WaveformView listener. Touch events passed to onTouchEvent
 * drive a ScaleGestureDetector, and its begin, scale and end callbacks are forwarded with the view
 * as their first argument.
 */
package com.soldenix.ringtoneatlib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ScaleDetector
{
    private ScaleGestureDetector mDetector;
    private WaveformView.WaveformListener mListener;
    private WaveformView mView;

    public ScaleDetector(Context ctx, WaveformView view, WaveformView.WaveformListener listener)
    {
        mListener = listener;
        mView = view;
        mDetector = new ScaleGestureDetector(ctx, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the span ratio since the previous scale event, not since the
                // gesture began.
                mListener.waveformScale(mView, detector.getScaleFactor());
                return true;
            }

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The starting finger span in pixels is passed once per gesture, before any
                // waveformScale call.
                mListener.waveformScaleStart(mView, detector.getCurrentSpan());
                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
                mListener.waveformScaleEnd(mView);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Callers must pass every event of a gesture, including down and up, for the detector to
        // track spans.
        return mDetector.onTouchEvent(event);
    }
}
