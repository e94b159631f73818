/*
 * Builds a loading dialog from a fixed layout: a spinning image, an optional message, and a window
 * width derived from the screen. All setup happens in the constructor, so the dialog is ready to
 * show once created. The message is applied only here, so later changes to the message field don't
 * reach the view.
 */
package com.dorritro.btmobile.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritro.btmobile.lib.R;

/**
 * 加载进度的对话框Dialog
 */
public class CustomProgressDialog extends Dialog {
    public String message;//显示的提示文字
    public TextView messageView;
    public ImageView loadingImage;

    public CustomProgressDialog(Context context, String message) {
        // Theme id 0 makes Dialog fall back to the context's default dialog theme.
        super(context, 0);
        this.message = message;
        setContentView(R.layout.dialog_default_progress);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_progress_bg_shap);

        loadingImage = findViewById(R.id.iv_dialog_anim);
        Animation loadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);//获取加载动画资源
        // Linear interpolation keeps the rotation speed constant instead of easing in and out on
        // each cycle.
        loadingAnim.setInterpolator(new LinearInterpolator());//线性插值
        loadingImage.startAnimation(loadingAnim);//添加动画

        // 对话框宽度为屏幕宽度减去 70dp
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics); // 获取屏幕宽、高
        int marginDp = 70;
        // Example: a 1080-pixel-wide screen at density 3 gives 1080 - 210 = 870 pixels. The 70dp
        // margin is converted with the system metrics, not the dialog context's metrics.
        int value = metrics.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, Resources.getSystem().getDisplayMetrics());// 设置宽度
        android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        params.width = value;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params); // 设置生效
        messageView = this.findViewById(R.id.tv_dialog_message);
        // A null message leaves whatever text the layout defines.
        if (message != null) {
            messageView.setText(message);
        }
    }
}
