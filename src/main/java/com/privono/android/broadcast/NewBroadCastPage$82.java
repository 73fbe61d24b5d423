package com.privono.android.broadcast;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.privono.android.util.AppLibrary;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target for a viewer's profile image, which feeds the like bitmaps kept per userId in
 * viewersProfileImages.
 */
class NewBroadCastPage$82 implements Target {
    final NewBroadCastPage this$0;
    final boolean val$addLike;
    final String val$userId;

    NewBroadCastPage$82(NewBroadCastPage page, String userId, boolean addLike) {
        this.this$0 = page;
        this.val$userId = userId;
        this.val$addLike = addLike;
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        AppLibrary.log_d("NewBroadCastPage", "Bitmap on PrepareLoad");
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Null or empty ids are dropped, so nothing is stored under a blank key.
        if (this.val$userId != null && !this.val$userId.equals("")) {
            // Already cached: the like is emitted only if requested, and the new bitmap is
            // discarded.
            if (this.this$0.viewersProfileImages.containsKey(this.val$userId)) {
                if (this.val$addLike) {
                    this.this$0.LikeParticleEmitter(this.val$userId);
                }
                if (this.this$0.VERBOSE) {
                    AppLibrary.log_d("NewBroadCastPage", "Bitmap already added to hashmap");
                }
            } else {
                if (this.this$0.VERBOSE) {
                    AppLibrary.log_d("NewBroadCastPage", "Bitmap added to map is -" + bitmap);
                }
                // First image for this user. createLikeBitmap also receives addLike.
                this.this$0.createLikeBitmap(bitmap, this.val$addLike, this.val$userId);
            }
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        AppLibrary.log_d("NewBroadCastPage", "Bitmap load failed");
    }
}
