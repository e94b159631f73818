/*
 * Wraps Glide loads into an ImageView: avatars come from a URL with a cache signature and a
 * default head image, and local resources are center-cropped with rounded corners.
 */
@file:JvmName("GlideLoader")

package com.dorritro.btmobile.lib.tools

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.blankj.utilcode.util.SizeUtils
import com.dorritro.btmobile.lib.R
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.utils.SPUtils

fun loadAvatar(img: ImageView, url: String) {
    // The signature is the Long stored under head_signature, default 0, so changing that value
    // makes Glide treat the same URL as a new image instead of reusing the cached avatar.
    val option = RequestOptions.bitmapTransform(
        MultiTransformation(
            CenterCrop()
        )
    ).placeholder(
        R.mipmap.ic_default_head
    ).error(R.mipmap.ic_default_head)
        .signature(
            ObjectKey(
                SPUtils.get(
                    BaseApplication.getInstance().applicationContext, "head_signature", 0L
                ) as Long
            )
        )
    Glide.with(img).load(url).apply(option).into(img)
}

fun loadRoundedImage(img: ImageView, id: Int) {
    // Corners are 6dp converted to pixels; unlike the avatar, no placeholder shows while loading.
    Glide.with(img).load(id)
        .apply(
            RequestOptions.bitmapTransform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(SizeUtils.dp2px(6f))
                )
            ).error(R.mipmap.ic_default_head)
        ).into(img)
}
