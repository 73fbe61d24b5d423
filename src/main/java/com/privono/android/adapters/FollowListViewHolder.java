/*
 * Caches one row's layout, image and badge views, name and follower-count texts and a bitmap and
 * drawable slot, along with the FollowListAdapter given at construction.
 */
package com.privono.android.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class FollowListViewHolder {
    RelativeLayout rowLayout;
    ImageView imageView;
    ImageView badgeImage;
    Bitmap bitmap;
    BitmapDrawable drawable;
     TextView nameText, followerCountText;
    final FollowListAdapter outerAdapter;
    FollowListViewHolder(FollowListAdapter adpt){outerAdapter=adpt;}
}
