/*
 * Keeps the container, title, thumbnail and share-button views of one stream row, found once when
 * UserStreamsAdapter inflates the row and reused through its tag.
 */
package com.privono.android.activities;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class UserStreamViewHolder {
    final UserStreamsAdapter adapter;
    UserStreamViewHolder(UserStreamsAdapter adapter){
        this.adapter = adapter;
    }
    RelativeLayout container;
    TextView titleView;
    ImageView thumbnail;
    RelativeLayout shareButton;
}
