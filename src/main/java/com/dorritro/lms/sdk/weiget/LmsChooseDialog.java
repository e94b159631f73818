/*
 * Shows a camera-or-gallery picker from its layout. Cancel always closes it, but the camera and
 * gallery listeners come from the caller and do not close the dialog themselves.
 */
package com.dorritro.lms.sdk.weiget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dorritro.lms.sdk.R;

/**
 * 选择图片来源: 相机或相册
 */
public class LmsChooseDialog extends Dialog {

    public LmsChooseDialog(Context context) {
        super(context);
        setContentView(R.layout.lms_dialog_choose);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    public void setCameraListener(View.OnClickListener listener) {
        findViewById(R.id.tv_camera).setOnClickListener(listener);
    }

    public void setGalleryListener(View.OnClickListener listener) {
        findViewById(R.id.tv_gallery).setOnClickListener(listener);
    }
}
