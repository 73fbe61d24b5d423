/*
 * Caches the views found in one youtube_chat_row, the letter-tile bitmap and drawable last built
 * for it, and the adapter given at construction. YoutubeChatBaseAdapter sets it as the row's tag
 * and reads it back whenever that row view is recycled.
 */
package com.privono.android.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pkmmte.view.CircularImageView;

class YoutubeChatViewHolder {
    RelativeLayout rowLayout;
    RelativeLayout contentLayout;
    ImageView imageView;
    ImageView badgeImage;
    Bitmap bitmap;
    BitmapDrawable drawable;
    CircularImageView avatar;
    TextView nameText, messageText, timeText;
    LinearLayout linearLayout;
    final YoutubeChatBaseAdapter outerAdapter;
    YoutubeChatViewHolder(YoutubeChatBaseAdapter adpt){outerAdapter=adpt;}
}
