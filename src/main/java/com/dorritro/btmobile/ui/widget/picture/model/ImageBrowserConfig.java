/*
 * Plain mutable settings holder for the image browser: callers fill the public fields directly and
 * the browser reads them, with no defaults or checks here.
 */
package com.dorritro.btmobile.ui.widget.picture.model;

import android.view.View;

import com.dorritro.btmobile.ui.widget.picture.engine.GlideImageEngine;
import com.dorritro.btmobile.ui.widget.picture.listeners.OnPageChangeListener;

import java.util.ArrayList;

/**
 * What the image browser shows: the images, the first page, the overlay view and the page listener.
 */
public class ImageBrowserConfig {
    /**
     * Only a numeric indicator is defined, so indicatorType is either this value or null.
     */
    public enum IndicatorType { Indicator_Number }

    /**
     * Meant as an index into imageList; nothing in this class keeps the two consistent.
     */
    public int fromIndex;
    public GlideImageEngine imageEngine;
    public ArrayList<String> imageList;
    public View partView;
    public boolean fullScreenMode;
    public boolean isUrl;
    public OnPageChangeListener onPageChangeListener;
    public IndicatorType indicatorType;
}
