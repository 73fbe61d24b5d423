package com.privono.android.activities;

import android.view.View;
import android.view.animation.Animation;

/**
 * Share panel exit animation. Both share layouts become GONE only after it ends, so the
 * animation stays visible until then.
 */
class YoutubePlayerActivity$17 implements Animation.AnimationListener {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$17(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.ll_share.setVisibility(View.GONE);
        activity.rl_share.setVisibility(View.GONE);
    }
}
