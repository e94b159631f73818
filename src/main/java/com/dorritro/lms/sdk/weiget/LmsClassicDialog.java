/*
 * Finds the message and both button views once from its layout. Each button setter makes its
 * button visible, sets its text and wraps the caller's listener so the dialog closes first.
 */
package com.dorritro.lms.sdk.weiget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorritro.lms.sdk.R;

/**
 * 提示对话框: 消息加左右两个按钮; 按钮无监听时点击只关闭对话框
 */
public class LmsClassicDialog extends Dialog {
    private final TextView mTvMessage;
    private final TextView mTvLeft;
    private final TextView mTvRight;

    public LmsClassicDialog(Context context) {
        super(context);
        setContentView(R.layout.lms_dialog_classic);
        mTvMessage = findViewById(R.id.tv_message);
        mTvLeft = findViewById(R.id.tv_left);
        mTvRight = findViewById(R.id.tv_right);
    }

    public void setMessage(String message) {
        mTvMessage.setText(message);
    }

    public void setLeftListener(int textRes, View.OnClickListener listener) {
        setButton(mTvLeft, textRes, listener);
    }

    public void setRightListener(int textRes, View.OnClickListener listener) {
        setButton(mTvRight, textRes, listener);
    }

    private void setButton(TextView button, int textRes, View.OnClickListener listener) {
        // Only configured buttons are forced visible; one never set keeps the visibility its
        // layout gives it.
        button.setVisibility(View.VISIBLE);
        button.setText(textRes);
        button.setOnClickListener(v -> {
            // dismiss runs before the caller's listener, so the dialog closes even if the listener
            // throws or opens another screen.
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}
