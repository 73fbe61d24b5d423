/*
 * Closes the interaction popup. It hides the v_youtube_fake view and slides interactionPopup
 * downward over 300 ms using the YoYo animation library.
 */
package com.privono.android.activities;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class YoutubePlayerActivity$2 implements View.OnClickListener {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$2(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(injector.instaology.small.R.id.v_youtube_fake).setVisibility(View.GONE);
        // SlideOutDown moves the view off screen, but its visibility is not changed here.
        YoYo.with(Techniques.SlideOutDown).duration(300L).playOn(activity.interactionPopup);
    }
}
