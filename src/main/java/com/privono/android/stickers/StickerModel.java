package com.privono.android.stickers;

/**
 * A sticker placed on the preview: position and size as fractions of the preview, and its drawable.
 */
public class StickerModel {
    public float mPositionX, mPositionY, mWidth, mHeight;
    public int mResId;
}
