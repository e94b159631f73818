package com.dorritro.btmobile.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Adds nothing to the adapter defaults; the pointer animator's start and end change no state.
 */
public class DialView$4 extends AnimatorListenerAdapter {
    public final DialView dialView;

    public DialView$4(DialView view) {
        this.dialView = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
    }
}
