package com.privono.android.activities;

import android.view.View;
import android.view.animation.Animation;

/**
 * Share panel entry animation. ll_share becomes VISIBLE when the animation starts, so the
 * panel is seen while it animates.
 */
class YoutubePlayerActivity$16 implements Animation.AnimationListener {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$16(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.ll_share.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        activity.ll_share.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
