package com.dorritro.btmobile.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Raises animating for the whole count animation. The pointer listener skips its own redraws while
 * the flag is up.
 */
public class DialView$2 extends AnimatorListenerAdapter {
    public final DialView dialView;

    public DialView$2(DialView view) {
        this.dialView = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        dialView.animating = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        dialView.animating = true;
    }
}
