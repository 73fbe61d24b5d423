/*
 * Listener for the share panel's enter animation, attached by startShareEnterAnimation. When the
 * animation starts it makes the panel visible. The end and repeat callbacks do nothing.
 */
package com.privono.android.fragments;

import android.view.View;
import android.view.animation.Animation;

class CreateEventFragment$20 implements Animation.AnimationListener {
    final CreateEventFragment owner;

    CreateEventFragment$20(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        this.owner.shareContentLayout.setVisibility(View.VISIBLE);
        this.owner.shareContentLayout.clearAnimation();
    }
}
