/*
 * Holds one sticker image's drawable id with its size and top-left offset, all given as fractions
 * of the screen's width and height.
 */
package com.privono.android.stickers;

public class ChildStickerFragment$ThemeAsset {
	public float mWidth, mHeight, mMarginTop, mMarginLeft;
	public int mResId;

	public ChildStickerFragment$ThemeAsset() {
		// A height of -1 makes addTypoToFragment leave the view's height as wrap-content.
		mHeight = -1;
	}

	public ChildStickerFragment$ThemeAsset(float width, float height, int resId) {
		mWidth = width;
		mHeight = height;
		mResId = resId;
	}

	public ChildStickerFragment$ThemeAsset(float width, float height, int resId, float posX, float posY) {
		mWidth = width;
		mHeight = height;
		mResId = resId;
		mMarginLeft = posX;
		mMarginTop = posY;
	}
}
