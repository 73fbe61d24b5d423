/*
 * Click handler for the share-user row inside the activity's popup. It closes the popup window
 * first, then calls the activity's enterShareFollowers.
 */
package com.privono.android.activities;

import android.view.View;

import com.privono.android.util.AppLibrary;

class YoutubePlayerActivity$15$1 implements View.OnClickListener {
    /**
     * This handler reaches the activity through the outer toggle listener that created it.
     */
    final YoutubePlayerActivity$15 outerListener;

    YoutubePlayerActivity$15$1(YoutubePlayerActivity$15 outerListener) {
        this.outerListener = outerListener;
    }

    @Override
    public void onClick(View v) {
        AppLibrary.log_d("YoutubePlayerActivity", "profile share clicked");
        outerListener.activity.window.dismiss();
        outerListener.activity.enterShareFollowers();
    }
}
