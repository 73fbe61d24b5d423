package com.privono.android.broadcast;

import org.json.JSONObject;

/**
 * Runs a "joined" socket event on socketHandler: adds the join to the feed, then shows the viewer's
 * particle, fetching the picture first when it is not cached.
 */
class NewBroadCastPage$78$1 implements Runnable {
    final NewBroadCastPage$78 listener;
    final String userId;
    final JSONObject object;
    final String imageURL;

    NewBroadCastPage$78$1(NewBroadCastPage$78 listener, String userId, JSONObject object, String imageURL) {
        this.listener = listener;
        this.userId = userId;
        this.object = object;
        this.imageURL = imageURL;
    }

    @Override
    public void run() {
        this.listener.page.addFeedToAdapter(this.object, true);
        if (this.listener.page.viewersProfileImages.containsKey(this.userId)) {
            this.listener.page.LikeParticleEmitter(this.userId);
        } else {
            this.listener.page.FetchBitmapMethod(this.userId, this.imageURL, true, this.object.optString("username"));
        }
    }
}
