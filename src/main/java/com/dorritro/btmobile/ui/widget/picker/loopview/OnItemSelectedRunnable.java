/*
 * Reads the selected index when it runs, 200 ms after being posted, so any change made in between
 * is what gets reported.
 */
package com.dorritro.btmobile.ui.widget.picker.loopview;

/**
 * Tells the wheel's listener which item it stopped on.
 */
final class OnItemSelectedRunnable implements Runnable {
    final LoopView loopView;

    OnItemSelectedRunnable(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final void run() {
        loopView.onItemSelectedListener.onItemSelected(loopView.getSelectedItem());
    }
}
