package com.privono.android.broadcast;

import org.json.JSONObject;

/**
 * Runs a "joined" socket event on socketHandler: adds the join to the feed, then shows the viewer's
 * particle, fetching the picture first when it is not cached.
 */
class NewBroadCastPage$78$1 implements Runnable {
    final NewBroadCastPage$78 this$1;
    final String val$userId;
    final JSONObject val$object;
    final String val$imageURL;

    NewBroadCastPage$78$1(NewBroadCastPage$78 listener, String userId, JSONObject object, String imageURL) {
        this.this$1 = listener;
        this.val$userId = userId;
        this.val$object = object;
        this.val$imageURL = imageURL;
    }

    @Override
    public void run() {
        this.this$1.this$0.addFeedToAdapter(this.val$object, true);
        if (this.this$1.this$0.viewersProfileImages.containsKey(this.val$userId)) {
            this.this$1.this$0.LikeParticleEmitter(this.val$userId);
        } else {
            this.this$1.this$0.FetchBitmapMethod(this.val$userId, this.val$imageURL, true, this.val$object.optString("username"));
        }
    }
}
