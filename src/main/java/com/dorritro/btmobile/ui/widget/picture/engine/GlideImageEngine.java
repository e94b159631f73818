/*
 * Wraps Glide so the image browser can load one page's image with a single call, showing the same
 * placeholder drawable while the image loads.
 */
package com.dorritro.btmobile.ui.widget.picture.engine;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorritro.btmobile.ui.R;

/**
 * Loads one image (an address or a content URI) into a page of the image browser.
 */
public class GlideImageEngine {
    public void loadImage(Context context, String url, ImageView imageView) {
        // The placeholder is also the error drawable, so a failed load looks the same as one still
        // in progress.
        Glide.with(context).load(url).placeholder(R.drawable.ui_image_placeholder).error(R.drawable.ui_image_placeholder).into(imageView);
    }
}
