/*
 * Caches one event row's layout, thumbnail, badge and icon images, user, name, location, status
 * and count texts and a bitmap and drawable slot, along with the EventListBaseAdapter given at
 * construction.
 */
package com.privono.android.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class EventListViewHolder {
    RelativeLayout rowLayout;
    ImageView imageView;
    ImageView badgeImage;
    ImageView iconImage;
    Bitmap bitmap;
    BitmapDrawable drawable;
    final EventListBaseAdapter outerAdapter;
    TextView userNameText;
    TextView nameText, locationText, statusText, countText;
    EventListViewHolder(EventListBaseAdapter adpt){outerAdapter=adpt;}
}
