/*
 * Builds a horizontal row in code: an EditText taking the free width and a CheckBox that toggles
 * it between masked and visible password. The inner field is private, so callers read its text and
 * add watchers through this view.
 */
package com.dorritro.lms.sdk.weiget;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 密码输入框: EditText 加显示/隐藏密码开关
 */
public class ExpandEditText extends LinearLayout {
    private final EditText mEditText;

    public ExpandEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Width 0 with weight 1 lets the field fill whatever space the checkbox leaves.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        CheckBox show = new CheckBox(context);
        // TYPE_CLASS_TEXT is kept in both states, because a variation alone sets no input class.
        show.setOnCheckedChangeListener((button, checked) -> mEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | (checked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD)));
        addView(show);
    }

    public String getText() {
        // Trimmed, so spaces typed at either end are not returned.
        return mEditText.getText().toString().trim();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }
}
