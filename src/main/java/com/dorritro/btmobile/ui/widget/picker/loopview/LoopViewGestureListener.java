/*
 * Passes a fling's vertical speed to LoopView.scrollBy. Returning true marks the event consumed,
 * so LoopView skips its tap-and-settle branch when the finger lifts.
 */
package com.dorritro.btmobile.ui.widget.picker.loopview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A fling hands its vertical speed to the wheel's inertia scroll.
 */
final class LoopViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final LoopView loopView;

    LoopViewGestureListener(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        loopView.scrollBy(velocityY);
        return true;
    }
}
