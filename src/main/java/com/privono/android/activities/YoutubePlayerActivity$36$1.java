/*
 * Runs after the chat list is stored: it calls VideoActivityFragment.updateFeedList and then
 * attaches interactionClick to both txt_chat and img_chat.
 */
package com.privono.android.activities;

import com.privono.android.R;
import com.privono.android.fragments.VideoActivityFragment;

class YoutubePlayerActivity$36$1 implements Runnable {

    final YoutubePlayerActivity$36 callback;

    YoutubePlayerActivity$36$1(YoutubePlayerActivity$36 chatCallback) {
        callback = chatCallback;
    }

    @Override
    public void run() {
        VideoActivityFragment.updateFeedList();
        callback.activity.findViewById(R.id.txt_chat).setOnClickListener(callback.activity.interactionClick);
        callback.activity.findViewById(R.id.img_chat).setOnClickListener(callback.activity.interactionClick);
    }
}
