/*
 * Keeps one theme's sticker assets for one orientation, in insertion order; getAssets returns the
 * live list, so changes through it alter the model.
 */
package com.privono.android.stickers;

import java.util.ArrayList;

public class ChildStickerFragment$ThemeModel {
	ArrayList<ChildStickerFragment$ThemeAsset> mAssets;

	public ChildStickerFragment$ThemeModel() {
		mAssets = new ArrayList<>();
	}

	public void add(ChildStickerFragment$ThemeAsset asset) {
		mAssets.add(asset);
	}

	public void removeAll() {
		mAssets.clear();
	}

	public int size() {
		return mAssets.size();
	}

	public ArrayList<ChildStickerFragment$ThemeAsset> getAssets() {
		return mAssets;
	}
}
