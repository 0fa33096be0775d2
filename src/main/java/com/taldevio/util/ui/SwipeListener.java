/*
 * Passes every touch event to a GestureDetector and lets its callbacks decide what happened.
 * onDown claims the gesture so that later events arrive. A single tap becomes performClick on the
 * touched view. A mostly horizontal fling with enough distance and speed calls onSwipeRight or
 * onSwipeLeft. Subclasses override those two and return true when they acted, and that also
 * triggers a 50 ms vibration when vibrate is set.
 */
package com.taldevio.util.ui;

import android.content.Context;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a horizontal fling into onSwipeLeft/onSwipeRight; a tap goes on to the
 * view's click listener. With vibrate, a taken swipe is felt.
 */
public abstract class SwipeListener implements View.OnTouchListener {
    /**
     * Distance is in pixels and velocity in pixels per second, and neither is scaled by screen
     * density.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector detector;
    private final Context context;
    private final boolean vibrate;
    private View touchedView;

    public SwipeListener(Context context, boolean vibrate) {
        this.context = context;
        this.vibrate = vibrate;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // This must return true; with false the detector drops the rest of the gesture,
                // and neither the tap nor the fling is seen.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return touchedView.performClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be null when the detector did not see the down event.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Rejects moves that are mostly vertical, short or slow: dx 150 with dy 40 at 300
                // px/s passes, while dx 150 with dy 160 does not.
                if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
                    return false;
                }
                boolean taken = dx > 0 ? onSwipeRight() : onSwipeLeft();
                if (taken && vibrate) {
                    ((Vibrator) SwipeListener.this.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                }
                return taken;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Kept for onSingleTapUp, which gets only the event and not the view.
        touchedView = v;
        return detector.onTouchEvent(event);
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }
}
