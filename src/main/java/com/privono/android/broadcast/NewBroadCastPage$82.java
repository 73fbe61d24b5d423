/*
 * Picasso load target for one viewer's profile image, keyed by userId. Once the bitmap arrives it
 * either reuses the image already stored for that viewer or passes the new bitmap, with the
 * addLike flag, to createLikeBitmap.
 */
package com.privono.android.broadcast;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.privono.android.util.AppLibrary;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class NewBroadCastPage$82 implements Target {
    final NewBroadCastPage page;
    final boolean addLike;
    final String userId;

    NewBroadCastPage$82(NewBroadCastPage page, String userId, boolean addLike) {
        this.page = page;
        this.userId = userId;
        this.addLike = addLike;
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        AppLibrary.log_d("NewBroadCastPage", "Bitmap on PrepareLoad");
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Loads for a null or empty id are dropped, because the id is the key into
        // viewersProfileImages.
        if (this.userId != null && !this.userId.equals("")) {
            // For an id already present the new bitmap is discarded; only the like emitter runs,
            // and only when addLike is true.
            if (this.page.viewersProfileImages.containsKey(this.userId)) {
                if (this.addLike) {
                    this.page.LikeParticleEmitter(this.userId);
                }
                if (this.page.VERBOSE) {
                    AppLibrary.log_d("NewBroadCastPage", "Bitmap already added to hashmap");
                }
            } else {
                if (this.page.VERBOSE) {
                    AppLibrary.log_d("NewBroadCastPage", "Bitmap added to map is -" + bitmap);
                }
                this.page.createLikeBitmap(bitmap, this.addLike, this.userId);
            }
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // A failed load is only logged, so nothing is stored for this viewer and no like is
        // emitted from here.
        AppLibrary.log_d("NewBroadCastPage", "Bitmap load failed");
    }
}
