/*
 * Opens YoutubePlayerActivity for the broadcast that was just recorded, once the recorded popup
 * has slid away. It passes broadcast_complete, the host's stream id and the last recorded file
 * path as videoFileUrl. It adds event_thumbnail only when NewBroadCastPage.eventThumbnailUrl is
 * set.
 */
package com.privono.android.fragments;

import android.content.Intent;

import com.privono.android.activities.YoutubePlayerActivity;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.android.broadcast.StreamingActionControllerKitKat;

class CreateEventFragment$19$1 implements Runnable {
    final CreateEventFragment$19 parent;

    CreateEventFragment$19$1(CreateEventFragment$19 listener) {
        this.parent = listener;
    }

    public void run() {
        Intent intent = new Intent(this.parent.owner.getActivity(), YoutubePlayerActivity.class);
        intent.putExtra("broadcast_complete", true);
        intent.putExtra("event_sid", this.parent.owner.newBroadCastPage.getStreamId());
        // If the thumbnail is null or empty, the extra is left out rather than sent empty.
        if ((NewBroadCastPage.eventThumbnailUrl != null) && (!NewBroadCastPage.eventThumbnailUrl.equals("")))
            intent.putExtra("event_thumbnail", NewBroadCastPage.eventThumbnailUrl);
        intent.putExtra("videoFileUrl", StreamingActionControllerKitKat.getLastRecordedFilepath());
        this.parent.owner.startActivity(intent);
    }
}
