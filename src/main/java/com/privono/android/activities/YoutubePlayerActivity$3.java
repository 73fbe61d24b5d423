/*
 * Click handler that closes the profile popup: it hides dummy_view, calls exitShareFollowers and
 * slides profilePopup down over 300 ms.
 */
package com.privono.android.activities;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.privono.android.R;

class YoutubePlayerActivity$3 implements View.OnClickListener {

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$3(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void onClick(final View view) {
        activity.findViewById(R.id.dummy_view).setVisibility(View.GONE);
        activity.exitShareFollowers();
        YoYo.with(Techniques.SlideOutDown)
                .duration(300L)
                .playOn(activity.profilePopup);
        // The flag is cleared at once, before the slide animation ends.
        activity.isProfilePopupVisible = false;
    }
}
