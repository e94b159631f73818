/*
 * Bound to the main looper, so the redraws and settle steps that the scroll tasks request from
 * their background thread run on the UI thread. Each message calls one LoopView method, and any
 * other what value is ignored.
 */
package com.dorritro.btmobile.ui.widget.picker.loopview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the scroll tasks' requests on the main thread: 1000 redraw, 2000 settle after a fling,
 * 3000 the wheel has stopped on an item.
 */
final class MessageHandler extends Handler {
    public static final int WHAT_INVALIDATE_LOOP_VIEW = 1000;
    public static final int WHAT_SMOOTH_SCROLL = 2000;
    public static final int WHAT_ITEM_SELECTED = 3000;

    final LoopView loopView;

    MessageHandler(LoopView loopView) {
        super(Looper.getMainLooper());
        this.loopView = loopView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_INVALIDATE_LOOP_VIEW:
                loopView.invalidate();
                break;
            case WHAT_SMOOTH_SCROLL:
                // FLING makes smoothScroll round the current scroll to the nearest whole item.
                loopView.smoothScroll(LoopView.ACTION.FLING);
                break;
            case WHAT_ITEM_SELECTED:
                loopView.onItemSelected();
                break;
        }
    }
}
