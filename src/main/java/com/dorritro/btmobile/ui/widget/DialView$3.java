package com.dorritro.btmobile.ui.widget;

import android.animation.ValueAnimator;

public class DialView$3 implements ValueAnimator.AnimatorUpdateListener {
    public final DialView dialView;

    public DialView$3(DialView view) {
        this.dialView = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.dialView.pointerCount = (Float) valueAnimator.getAnimatedValue();
        DialView dialView = this.dialView;
        // While the count animator runs it already invalidates every frame, so this only redraws
        // once the flag clears.
        if (!dialView.animating) {
            dialView.invalidate();
        }
    }
}
