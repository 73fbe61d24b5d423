/*
 * Scrolls the static chat list so that its last row is selected, showing the newest entry.
 */
package com.privono.android.activities;

class YoutubePlayerActivity$33 implements Runnable {

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$33(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void run() {
        // The position is the adapter count minus one; with 10 items, position 9 is selected.
        YoutubePlayerActivity.lvYoutubeChat.setSelection(YoutubePlayerActivity.adapter.getCount() - 1);
    }
}
