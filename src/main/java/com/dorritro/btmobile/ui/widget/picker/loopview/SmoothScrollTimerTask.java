/*
 * Runs every 10 ms on the wheel's scroll thread, changing totalScrollY directly and asking the
 * main-thread handler to redraw or to report the selection.
 */
package com.dorritro.btmobile.ui.widget.picker.loopview;

/**
 * Moves the wheel by a tenth of the remaining offset per run (at least 1 px) until the offset is
 * used up, then reports the wheel as stopped.
 */
final class SmoothScrollTimerTask implements Runnable {
    int realTotalOffset;
    int realOffset;
    final int offset;
    final LoopView loopView;

    SmoothScrollTimerTask(LoopView loopView, int offset) {
        this.loopView = loopView;
        this.offset = offset;
        // Sentinel value: the first run copies offset into the remaining total.
        realTotalOffset = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (realTotalOffset == Integer.MAX_VALUE) {
            realTotalOffset = offset;
        }
        // With an offset of 35 the steps are 3, 3, 2 and so on, then single pixels. No step
        // exceeds what remains, so the wheel moves exactly 35 in total. An offset of 0 reports on
        // the first run.
        realOffset = (int) (realTotalOffset * 0.1F);
        if (realOffset == 0) {
            realOffset = realTotalOffset < 0 ? -1 : 1;
        }
        if (Math.abs(realTotalOffset) <= 0) {
            loopView.cancelFuture();
            loopView.handler.sendEmptyMessage(MessageHandler.WHAT_ITEM_SELECTED);
        } else {
            loopView.totalScrollY = loopView.totalScrollY + realOffset;
            loopView.handler.sendEmptyMessage(MessageHandler.WHAT_INVALIDATE_LOOP_VIEW);
            realTotalOffset = realTotalOffset - realOffset;
        }
    }
}
