/*
 * Listener for the share panel's exit animation, attached by startShareExitAnimation. Only
 * onAnimationEnd acts: after the slide it sets the panel to GONE and clears the finished
 * animation.
 */
package com.privono.android.fragments;

import android.view.View;
import android.view.animation.Animation;

class CreateEventFragment$21 implements Animation.AnimationListener {
    final CreateEventFragment owner;

    CreateEventFragment$21(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void onAnimationEnd(Animation animation) {
        this.owner.shareContentLayout.setVisibility(View.GONE);
        this.owner.shareContentLayout.clearAnimation();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
