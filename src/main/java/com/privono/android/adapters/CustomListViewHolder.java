/*
 * Caches one row's layout, thumbnail and badge images, circular avatar, name and message texts and
 * a bitmap and drawable slot, along with the CustomBaseAdapter given at construction.
 */
package com.privono.android.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pkmmte.view.CircularImageView;

class CustomListViewHolder {
    RelativeLayout rowLayout;
    ImageView imageView;
    ImageView badgeImage;
    CircularImageView avatar;
    Bitmap bitmap;
    BitmapDrawable drawable;
    TextView nameText, messageText;
    final CustomBaseAdapter outerAdapter;
    CustomListViewHolder(CustomBaseAdapter adpt){outerAdapter=adpt;}
}
