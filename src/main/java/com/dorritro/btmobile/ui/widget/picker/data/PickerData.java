/*
 * Holds three text fields of one picker choice behind getters and setters. Each field is null
 * until its setter runs, and none is checked or derived from another.
 */
package com.dorritro.btmobile.ui.widget.picker.data;

/**
 * One rating choice: the standard (firstItem), the value sent to the tester (secondItem) and the
 * text shown for it (secondShow).
 */
public class PickerData {
    private String firstItem;
    private String secondItem;
    private String secondShow;

    public String getFirstItem() {
        return firstItem;
    }

    public void setFirstItem(String firstItem) {
        this.firstItem = firstItem;
    }

    public String getSecondItem() {
        return secondItem;
    }

    public void setSecondItem(String secondItem) {
        this.secondItem = secondItem;
    }

    public String getSecondShow() {
        return secondShow;
    }

    public void setSecondShow(String secondShow) {
        this.secondShow = secondShow;
    }
}
