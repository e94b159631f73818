/*
 * Callback through which the image browser reports the index of each newly selected page.
 */
package com.dorritro.btmobile.ui.widget.picture.listeners;

/**
 * Told the index of the page the image browser shows.
 */
public interface OnPageChangeListener {
    void onPageSelected(int position);
}
