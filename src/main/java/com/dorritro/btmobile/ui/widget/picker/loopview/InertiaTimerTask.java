/*
 * Animates a fling on a LoopView one step per call: the first call caps the speed at 1500, each
 * call shifts totalScrollY by the distance for a 10 ms step, holds the offset at the first or last
 * item when looping is off, cuts the speed by 20 and posts a redraw. Once the speed is within 20
 * of zero it cancels the LoopView's future and posts a smooth-scroll message instead.
 */
package com.dorritro.btmobile.ui.widget.picker.loopview;

public final class InertiaTimerTask implements Runnable {
    public final LoopView loopView;
    public final float initialVelocity;
    public float velocity;
    private static final int VELOCITY_THRESHOLD = 1500;
    private static final int SCROLL_DEVIATION = 20;
    private static final int SCROLL_INTERVAL_TIME = 10;

    public InertiaTimerTask(LoopView loopView, float initialVelocity) {
        this.loopView = loopView;
        this.initialVelocity = initialVelocity;
        // Marker value: the velocity has not been initialised yet.
        this.velocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (velocity == Integer.MAX_VALUE) {
            // E.g. an initial speed of -3000 becomes -1500, while 800 is kept as is.
            if (Math.abs(initialVelocity) > VELOCITY_THRESHOLD) {
                velocity = initialVelocity > 0 ? VELOCITY_THRESHOLD : -VELOCITY_THRESHOLD;
            } else {
                velocity = initialVelocity;
            }
        }
        if (Math.abs(velocity) >= 0 && Math.abs(velocity) <= 20) {
            loopView.cancelFuture();
            // Scrolling has finished.
            loopView.handler.sendEmptyMessage(MessageHandler.WHAT_SMOOTH_SCROLL);
            return;
        }
        // At the cap, 1500 * 10 / 1000 = 15 pixels per step; the offset moves opposite to the
        // speed's sign.
        int scrollSpanY = (int) (velocity * SCROLL_INTERVAL_TIME / 1000);
        loopView.totalScrollY -= scrollSpanY;
        if (!loopView.isLoop) {
            float itemHeight = loopView.lineSpacingMultiplier * loopView.maxTextHeight;
            // At either end the offset is pinned to that item and the speed is reset to 40 away
            // from the edge, so the fling ends after two more steps.
            if (loopView.totalScrollY <= (int) (-loopView.initPosition * itemHeight)) {
                velocity = 40;
                loopView.totalScrollY = (int) (-loopView.initPosition * itemHeight);
            } else if (loopView.totalScrollY >= (int) ((loopView.items.size() - 1 - loopView.initPosition) *
                    itemHeight)) {
                loopView.totalScrollY = (int) ((loopView.items.size() - 1 - loopView.initPosition) * itemHeight);
                velocity = -40;
            }
        }
        // Subtracting 20 toward zero each step means a capped fling runs about 1500 / 20 = 75
        // steps.
        if (velocity < 0) {
            velocity += SCROLL_DEVIATION;
        } else {
            velocity -= SCROLL_DEVIATION;
        }
        // Redraw with the new scroll offset.
        loopView.handler.sendEmptyMessage(MessageHandler.WHAT_INVALIDATE_LOOP_VIEW);
    }
}
