/*
 * Tracks one checked id across every RadioButton found under it. onFinishInflate walks the view
 * tree once and hooks each button to a shared child listener. That listener routes every check
 * into setCheckedId, which unchecks the previous button and notifies the group listener. Only
 * buttons present when inflation finishes are tracked.
 */
package com.dorritro.btmobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose buttons may sit in nested layouts: checking one RadioButton anywhere below it
 * unchecks the others.
 */
public class XRadioGroup extends LinearLayout {
    /**
     * Holds NO_ID while nothing is checked.
     */
    private int mCheckedId = View.NO_ID;
    /**
     * True while setCheckedId unchecks the old button, so the child listener ignores that change
     * instead of treating it as a new one.
     */
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private final CompoundButton.OnCheckedChangeListener mChildListener = (button, isChecked) -> {
        if (mProtectFromCheckedChange) {
            return;
        }
        if (isChecked) {
            setCheckedId(button.getId());
        } else if (button.getId() == mCheckedId) {
            // Unchecking the tracked button clears the checked id; unchecking any other button
            // changes nothing.
            setCheckedId(View.NO_ID);
        }
    };

    public XRadioGroup(Context context) {
        super(context);
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watch(this);
    }

    private void watch(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(mChildListener);
                // If the layout checks two buttons, the later one wins, because its setCheckedId
                // unchecks the earlier one.
                if (((RadioButton) child).isChecked()) {
                    setCheckedId(child.getId());
                }
            } else if (child instanceof ViewGroup) {
                watch((ViewGroup) child);
            }
        }
    }

    public void check(int id) {
        // Checking the id that is already checked does nothing. Otherwise setChecked(true) fires
        // the child listener, which does the bookkeeping.
        if (id != View.NO_ID && id == mCheckedId) {
            return;
        }
        View button = findViewById(id);
        if (button instanceof RadioButton) {
            ((RadioButton) button).setChecked(true);
        }
    }

    private void setCheckedId(int id) {
        int old = mCheckedId;
        mCheckedId = id;
        // The old button is unchecked only if one existed and it differs from the new one: old 5
        // and new 7 unchecks 5. The group listener is told in every case, including NO_ID.
        if (old != View.NO_ID && old != id) {
            View button = findViewById(old);
            if (button instanceof RadioButton) {
                mProtectFromCheckedChange = true;
                ((RadioButton) button).setChecked(false);
                mProtectFromCheckedChange = false;
            }
        }
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(XRadioGroup group, int checkedId);
    }
}
