/*
 * Empty callback type; WheelOptions only checks whether one is set before logging.
 */
package com.dorritro.btmobile.ui.widget.picker;

public interface OnOptionChangedListener {
}
