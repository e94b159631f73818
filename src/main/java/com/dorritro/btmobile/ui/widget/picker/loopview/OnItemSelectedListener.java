/*
 * Called on the main thread after the wheel's selection has been recorded.
 */
package com.dorritro.btmobile.ui.widget.picker.loopview;

/**
 * Told the index of the item that settled in the middle of a LoopView; -1 means none.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
