package com.dorritro.btmobile.ui.widget;

import android.animation.ValueAnimator;

public class DialView$1 implements ValueAnimator.AnimatorUpdateListener {
    public final DialView dialView;

    public DialView$1(DialView view) {
        this.dialView = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Copies the count animation value into currentCount, which drives the digits and inner
        // arcs.
        dialView.currentCount = (Float) valueAnimator.getAnimatedValue();
        dialView.invalidate();
    }
}
