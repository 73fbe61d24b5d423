/*
 * Lays out decorative sticker images over a page: a static map, built once, holds each theme's
 * images for portrait and landscape, and each fragment adds its page's images to a RelativeLayout.
 * onCreate builds the map through initFragments while it is still null, then maps the "bg"
 * argument to a page from 0 to 4. Sizes and offsets in the map are fractions of the screen that
 * keep each image's proportions, and addTypoToFragment turns them into pixels for the current
 * orientation. Keys are page * 2 for portrait and page * 2 + 1 for landscape; page 0 has no entry
 * and shows no stickers.
 */
package com.privono.android.stickers;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privono.android.R;
import com.privono.android.util.AppLibrary;

import java.util.ArrayList;
import java.util.HashMap;

public class ChildStickerFragment extends Fragment {
	private static final String TAG = "StickerFragment";

	/**
	 * Shared by every instance and null until initFragments runs; key page * 2 holds the portrait
	 * model and page * 2 + 1 the landscape one, so page 3 uses keys 6 and 7.
	 */
	static HashMap<Integer, ChildStickerFragment$ThemeModel> sThemeModelMap;
	private int mCurrentPage;
	/**
	 * Length of the page cycle; bundle numbers wrap modulo this value, and page 0 is the one
	 * without stickers.
	 */
	static final int sThemeCount = 5;

	// Screen parameters
	static int sDeviceHeight, sDeviceWidth;
	/**
	 * Screen height over width and its inverse, used by the init methods to turn a width fraction
	 * into a height fraction that keeps an image's proportions.
	 */
	static float invDeviceAspect;
	static float deviceAspect;

	private View rootView;
	private int bundleNumber;
	private int layoutId;

	/**
	 * Per-instance, so it starts false for every new fragment; it only gates the transparency step
	 * in onViewCreated.
	 */
	private boolean isFirstFragmentSetTransparent = false;

	/**
	 * Rebuilds the whole map from scratch, so a second call discards earlier models; the aspects
	 * must be set before the theme methods run, because every height they compute divides by one
	 * of them.
	 */
	static void initFragments(Activity activity, Resources resources) {
		int[] deviceParams = AppLibrary.getDeviceParams(activity);
		sDeviceWidth = deviceParams[0];
		sDeviceHeight = deviceParams[1];

		// For a 1080 x 1920 screen, invDeviceAspect = 1920 / 1080 ≈ 1.778 and deviceAspect = 1080
		// / 1920 = 0.5625.
		invDeviceAspect = (float) sDeviceHeight / (float) sDeviceWidth;
		deviceAspect = (float) sDeviceWidth / (float) sDeviceHeight;

		sThemeModelMap = new HashMap<>();

		// Starts at 1, so nothing is stored for page 0 (keys 0 and 1); i is both the switch case
		// and the page whose keys the theme fills.
		for (int i = 1; i < sThemeCount; ++i) {
			switch (i) {
			case 1:
				initFirstTheme(resources, i);
				break;
			case 2:
				initSecondTheme(resources, i);
				break;
			case 3:
				initThirdTheme(resources, i);
				break;
			case 4:
				initFourthTheme(resources, i);
				break;
			}
		}
	}

	/**
	 * Stores one horizontally centred image per orientation: portrait spans 0.1 + 0.8 + 0.1 of the
	 * width and landscape 0.3 + 0.4 + 0.3.
	 */
	private static void initFourthTheme(Resources resources, int currentPage) {
		int resId = R.drawable.sticker_fourth_theme;

		int dims[] = new int[2];

		// Portrait
		ChildStickerFragment$ThemeModel mPortraitModels = new ChildStickerFragment$ThemeModel();

		getResourceDimensions(resources, resId, dims);
		// Image height over width from the drawable's bounds; a width fraction times this, divided
		// by invDeviceAspect, gives the height fraction that leaves the picture undistorted.
		float aspect = (float) (dims[1]) / (dims[0]);
		// Example: a 200 x 100 image has aspect 0.5, so on a 1080 x 1920 screen height = 0.8 * 0.5
		// / 1.778 ≈ 0.225, which addTypoToFragment turns into 864 x 432 pixels, the same 2:1
		// shape.
		float width = 0.8f, height = 0.8f * aspect / invDeviceAspect;
		mPortraitModels.add(new ChildStickerFragment$ThemeAsset(width, height, resId, 0.100000024f, 0.19999999f));

		sThemeModelMap.put(currentPage * 2, mPortraitModels);

		// Landscape
		ChildStickerFragment$ThemeModel mLandscapeModels = new ChildStickerFragment$ThemeModel();

		getResourceDimensions(resources, resId, dims);
		aspect = (float) (dims[1]) / (dims[0]);
		width = 0.4f;
		// Landscape swaps the screen sides, so dividing by deviceAspect here does what dividing by
		// invDeviceAspect does in portrait.
		height = 0.4f * aspect / deviceAspect;
		mLandscapeModels.add(new ChildStickerFragment$ThemeAsset(width, height, resId, 0.3f, 0.050000012f));

		sThemeModelMap.put(currentPage * 2 + 1, mLandscapeModels);
	}

	/**
	 * Single logo, horizontally centred at 0.35 + 0.3 + 0.35 of the width in portrait and 0.42 +
	 * 0.16 + 0.42 in landscape.
	 */
	private static void initJLFLogo1Theme(Resources resources, int currentPage) {
		int resId = R.drawable.sticker_jlf_logo1;

		int dims[] = new int[2];

		// Portrait
		ChildStickerFragment$ThemeModel mPortraitModels = new ChildStickerFragment$ThemeModel();

		getResourceDimensions(resources, resId, dims);
		float aspect = (float) (dims[1]) / (dims[0]);
		float width = 0.3f, height = 0.3f * aspect / invDeviceAspect;
		mPortraitModels.add(new ChildStickerFragment$ThemeAsset(width, height, resId, 0.35f, 0.07f));

		sThemeModelMap.put(currentPage * 2, mPortraitModels);

		// Landscape
		ChildStickerFragment$ThemeModel mLandscapeModels = new ChildStickerFragment$ThemeModel();

		getResourceDimensions(resources, resId, dims);
		aspect = (float) (dims[1]) / (dims[0]);
		width = 0.16f;
		height = 0.16f * aspect / deviceAspect;
		mLandscapeModels.add(new ChildStickerFragment$ThemeAsset(width, height, resId, 0.42000002f, 0.02f));

		sThemeModelMap.put(currentPage * 2 + 1, mLandscapeModels);
	}

	/**
	 * Single logo; in portrait it is centred at 0.3 + 0.4 + 0.3 of the width and sits 0.07 of the
	 * height from the top.
	 */
	private static void initJLFLogo2Theme(Resources resources, int currentPage) {
		int resId = R.drawable.sticker_jlf_logo2;

		int dims[] = new int[2];

		// Portrait
		ChildStickerFragment$ThemeModel mPortraitModels = new ChildStickerFragment$ThemeModel();
		getResourceDimensions(resources, resId, dims);
		float aspect = (float) (dims[1]) / (dims[0]);
		float width = 0.4f, height = 0.4f * aspect / invDeviceAspect;
		mPortraitModels.add(new ChildStickerFragment$ThemeAsset(width, height, resId, 0.3f, 0.07f));
		sThemeModelMap.put(currentPage * 2, mPortraitModels);

		// Landscape
		ChildStickerFragment$ThemeModel mLandscapeModels = new ChildStickerFragment$ThemeModel();

		getResourceDimensions(resources, resId, dims);
		aspect = (float) (dims[1]) / (dims[0]);
		width = 0.25f;
		height = width * aspect / deviceAspect;
		mLandscapeModels.add(new ChildStickerFragment$ThemeAsset(width, height, resId, 0.5f - height / 2.0f, 0.07f));
		sThemeModelMap.put(currentPage * 2 + 1, mLandscapeModels);
	}

	/**
	 * Uses the same sizes and offsets as initFourthTheme, applied to a different drawable.
	 */
	private static void initThirdTheme(Resources resources, int currentPage) {
		int resId = R.drawable.sticker_third_theme;

		int dims[] = new int[2];

		// Portrait
		ChildStickerFragment$ThemeModel mPortraitModels = new ChildStickerFragment$ThemeModel();

		getResourceDimensions(resources, resId, dims);
		float aspect = (float) (dims[1]) / (dims[0]);
		float width = 0.8f, height = 0.8f * aspect / invDeviceAspect;
		mPortraitModels.add(new ChildStickerFragment$ThemeAsset(width, height, resId, 0.100000024f, 0.19999999f));

		sThemeModelMap.put(currentPage * 2, mPortraitModels);

		// Landscape
		ChildStickerFragment$ThemeModel mLandscapeModels = new ChildStickerFragment$ThemeModel();

		getResourceDimensions(resources, resId, dims);
		aspect = (float) (dims[1]) / (dims[0]);
		width = 0.4f;
		height = 0.4f * aspect / deviceAspect;
		mLandscapeModels.add(new ChildStickerFragment$ThemeAsset(width, height, resId, 0.3f, 0.050000012f));

		sThemeModelMap.put(currentPage * 2 + 1, mLandscapeModels);
	}

	/**
	 * Two images per orientation: the theme drawable pinned to the bottom-right corner and
	 * sticker_third_theme_a at the top edge, 0.1 of the width from the left.
	 */
	private static void initSecondTheme(Resources resources, int currentPage) {
		int resId = R.drawable.sticker_second_theme;

		int dims[] = new int[2];

		// Portrait
		ChildStickerFragment$ThemeModel mPortraitModels = new ChildStickerFragment$ThemeModel();

		getResourceDimensions(resources, resId, dims);
		float aspect = (float) (dims[1]) / (dims[0]);
		float width = 0.3966f, height = 0.3966f * aspect / invDeviceAspect;
		// Left 0.6034 = 1 - 0.3966, and the top offset 1 - aspect * 0.3966 / invDeviceAspect
		// equals 1 - height, so the image's right and bottom edges meet the screen's.
		mPortraitModels.add(new ChildStickerFragment$ThemeAsset(width, height, resId, 0.6034f, 1.0f - aspect * 0.1983f * 2.0f / invDeviceAspect));

		getResourceDimensions(resources, R.drawable.sticker_third_theme_a, dims);
		aspect = (float) (dims[1]) / (dims[0]);
		width = 0.2153f;
		height = aspect * width / invDeviceAspect;
		mPortraitModels.add(new ChildStickerFragment$ThemeAsset(width, height, R.drawable.sticker_third_theme_a, 0.1f, 0.0f));

		sThemeModelMap.put(currentPage * 2, mPortraitModels);

		// Landscape
		ChildStickerFragment$ThemeModel mLandscapeModels = new ChildStickerFragment$ThemeModel();

		getResourceDimensions(resources, resId, dims);
		aspect = (float) (dims[1]) / (dims[0]);
		width = 0.2886f;
		height = width * aspect / deviceAspect;
		// As in portrait: 0.7114 = 1 - 0.2886 and 0.1443 * 2 = 0.2886, so the top offset is 1 -
		// height and the image sits in the bottom-right corner.
		mLandscapeModels.add(new ChildStickerFragment$ThemeAsset(width, height, resId, 0.71140003f, 1.0f - aspect * 0.1443f * 2.0f / deviceAspect));

		getResourceDimensions(resources, R.drawable.sticker_third_theme_a, dims);
		aspect = (float) (dims[1]) / (dims[0]);
		width = 0.1263f;
		height = aspect * width / deviceAspect;
		mLandscapeModels.add(new ChildStickerFragment$ThemeAsset(width, height, R.drawable.sticker_third_theme_a, 0.1f, 0.0f));

		sThemeModelMap.put(currentPage * 2 + 1, mLandscapeModels);
	}

	/**
	 * Three images per orientation: a is pinned to the bottom-right corner, b touches the top edge
	 * right of centre, and c touches the left edge a little below the top.
	 */
	private static void initFirstTheme(Resources resources, int currentPage) {
		int dims[] = new int[2];

		// Portrait
		ChildStickerFragment$ThemeModel mPortraitModels = new ChildStickerFragment$ThemeModel();

		getResourceDimensions(resources, R.drawable.sticker_first_theme_a, dims);
		float aspect = (float) (dims[1]) / (dims[0]);
		float width = 0.1983f, height = 0.1983f * aspect / invDeviceAspect;
		// 0.8017 = 1 - 0.1983 and the top offset is 1 - height, so the image touches the right and
		// bottom edges.
		mPortraitModels.add(new ChildStickerFragment$ThemeAsset(width, height, R.drawable.sticker_first_theme_a, 0.8017f, 1.0f - aspect * 0.1983f / invDeviceAspect));

		getResourceDimensions(resources, R.drawable.sticker_first_theme_b, dims);
		aspect = (float) (dims[1]) / (dims[0]);
		width = 0.2153f;
		height = aspect * width / invDeviceAspect;
		// 0.6847 + 0.2153 = 0.9, so b ends a tenth of the width short of the right edge; landscape
		// keeps that with 0.7737 + 0.1263.
		mPortraitModels.add(new ChildStickerFragment$ThemeAsset(width, height, R.drawable.sticker_first_theme_b, 0.6847f, 0.0f));

		getResourceDimensions(resources, R.drawable.sticker_first_theme_c, dims);
		aspect = (float) (dims[1]) / (dims[0]);
		width = 0.2153f;
		height = aspect * width / invDeviceAspect;
		mPortraitModels.add(new ChildStickerFragment$ThemeAsset(width, height, R.drawable.sticker_first_theme_c, 0.0f, 0.1f));

		sThemeModelMap.put(currentPage * 2, mPortraitModels);

		// Landscape
		ChildStickerFragment$ThemeModel mLandscapeModels = new ChildStickerFragment$ThemeModel();

		getResourceDimensions(resources, R.drawable.sticker_first_theme_a, dims);
		aspect = (float) (dims[1]) / (dims[0]);
		width = 0.1443f;
		height = width * aspect / deviceAspect;
		// 0.8557 = 1 - 0.1443, again putting the image flush with the right and bottom edges.
		mLandscapeModels.add(new ChildStickerFragment$ThemeAsset(width, height, R.drawable.sticker_first_theme_a, 0.8557f, 1.0f - aspect * 0.1443f / deviceAspect));

		getResourceDimensions(resources, R.drawable.sticker_first_theme_b, dims);
		aspect = (float) (dims[1]) / (dims[0]);
		width = 0.1263f;
		height = aspect * width / deviceAspect;
		mLandscapeModels.add(new ChildStickerFragment$ThemeAsset(width, height, R.drawable.sticker_first_theme_b, 0.7737f, 0.0f));

		getResourceDimensions(resources, R.drawable.sticker_first_theme_c, dims);
		aspect = (float) (dims[1]) / (dims[0]);
		width = 0.1263f;
		height = aspect * width / deviceAspect;
		mLandscapeModels.add(new ChildStickerFragment$ThemeAsset(width, height, R.drawable.sticker_first_theme_c, 0.0f, 0.17f));

		sThemeModelMap.put(currentPage * 2 + 1, mLandscapeModels);
	}

	/** Reads only the bounds of a drawable into dims as {width, height}. */
	static private void getResourceDimensions(Resources resources, int resId, int dims[]) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds, decodeResource only fills outWidth and outHeight and allocates
		// no pixels, so the returned bitmap is null and ignored.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(resources, resId, options);
		dims[0] = options.outWidth;
		dims[1] = options.outHeight;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first fragment created builds the shared map; later ones reuse it, including the
		// screen size read at that time.
		if (sThemeModelMap == null) {
			initFragments(getActivity(), getResources());
		}

		bundleNumber = getArguments().getInt("bg", 0);
		// Numbers of 5 and up wrap, e.g. 7 % 5 = 2 and 125 % 5 = 0; values below 5 are used as
		// they are.
		mCurrentPage = bundleNumber < ChildStickerFragment.sThemeCount ? bundleNumber : bundleNumber % ChildStickerFragment.sThemeCount;
		layoutId = R.layout.fragment_sticker;

		setRetainInstance(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in rootView because onConfigurationChanged and getStickerModelArrayList reach the
		// sticker container through it.
		rootView = inflater.inflate(layoutId, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The tint goes on first so the transparency step below can overwrite it; in the reverse
		// order the tint would remain.
		setFragmentBackground();

		// Only a fragment whose bg argument is 125, which maps to the sticker-free page 0, ends up
		// fully transparent.
		if (!isFirstFragmentSetTransparent && bundleNumber == 125) {
			makeThisTransparent();
			isFirstFragmentSetTransparent = true;
		}

		addTypoToFragment(rootView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs when the activity handles the change itself; the stickers are rebuilt with the
		// model and pixel sizes for the new orientation.
		addTypoToFragment(rootView);
	}

	/** Gives this fragment's view a semi-transparent black background. */
	public void setFragmentBackground() {
		if (getView() == null) {
			return;
		}

		// Every page from 0 to 4 gets the same tint, alpha 0x32 = 50 of 255 or about 20% black;
		// any other value leaves the background unchanged.
		switch (mCurrentPage) {
		case 0:
			getView().setBackgroundColor(Color.parseColor("#32000000"));
			break;
		case 1:
			getView().setBackgroundColor(Color.parseColor("#32000000"));
			break;
		case 2:
			getView().setBackgroundColor(Color.parseColor("#32000000"));
			break;
		case 3:
			getView().setBackgroundColor(Color.parseColor("#32000000"));
			break;
		case 4:
			getView().setBackgroundColor(Color.parseColor("#32000000"));
			break;
		case 5:
			getView().setBackgroundColor(Color.parseColor("#32000000"));
			break;
		}
	}

	/** Makes the background of this fragment's view fully transparent. */
	public void makeThisTransparent() {
		if (getView() == null) {
			return;
		}
		getView().setBackgroundColor(Color.parseColor("#00000000"));
	}

	private void addTypoToFragment(View view) {
		// Page 0 has no models in the map, so the method returns before the lookup.
		if (mCurrentPage == 0) {
			return;
		}

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.stickerView);
		// Removes images from an earlier call, since this runs again on each configuration change
		// and would otherwise stack duplicates.
		parent.removeAllViews();

		int orientation = getResources().getConfiguration().orientation;
		int width = sDeviceWidth, height = sDeviceHeight;
		ChildStickerFragment$ThemeModel currentModels = null;
		// In landscape the stored device sizes are swapped, matching the deviceAspect-based
		// heights stored under the odd key.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			currentModels = sThemeModelMap.get(mCurrentPage * 2 + 1);
			width = sDeviceHeight;
			height = sDeviceWidth;
		} else {
			currentModels = sThemeModelMap.get(mCurrentPage * 2);
		}
		int assetCounts = currentModels.size();
		ArrayList<ChildStickerFragment$ThemeAsset> assets = currentModels.getAssets();
		for (int i = 0; i < assetCounts; ++i) {
			ChildStickerFragment$ThemeAsset asset = assets.get(i);
			ImageView img = new ImageView(getActivity());
			img.setImageResource(asset.mResId);
			img.setTag(asset.mResId);

			// A negative width fraction selects CENTER_CROP; otherwise the image is scaled down to
			// fit inside its box.
			img.setScaleType(asset.mWidth >= 0 ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);

			// With adjustViewBounds, a wrap-content height follows the image's proportions at the
			// width that is set.
			img.setAdjustViewBounds(true);

			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lps.width = (int) (asset.mWidth * width);
			// A height of -1, the no-argument ThemeAsset default, keeps WRAP_CONTENT; otherwise
			// 0.225 * 1920, for example, gives 432 pixels.
			if (asset.mHeight >= 0) {
				lps.height = (int) (asset.mHeight * height);
			}
			if (asset.mWidth >= 0) {
				lps.width = (int) (asset.mWidth * width);
			}

			// Offsets are measured from the top-left corner: a left margin of 0.1 on a
			// 1080-pixel-wide screen is 108 pixels, while the right and bottom margins stay 0.
			lps.setMargins((int) (asset.mMarginLeft * width), (int) (asset.mMarginTop * height), 0, 0);
			parent.addView(img, lps);
		}
	}

	/**
	 * Returns this page's portrait model followed by its landscape model; for page 0 both entries
	 * are null, because the map has no keys 0 and 1.
	 */
	private ArrayList<ChildStickerFragment$ThemeModel> addViewsToArrayList(View view) {

		ArrayList<ChildStickerFragment$ThemeModel> themeModelArrayList = new ArrayList<ChildStickerFragment$ThemeModel>();
		themeModelArrayList.add(sThemeModelMap.get(mCurrentPage * 2));
		themeModelArrayList.add(sThemeModelMap.get(mCurrentPage * 2 + 1));

		return themeModelArrayList;

	}

	/**
	 * rootView is set in onCreateView, so this can only be called once the fragment's view exists.
	 */
	public ArrayList<ChildStickerFragment$ThemeModel> getStickerModelArrayList(int currentItem) {
		View view = rootView.findViewById(R.id.stickerView);
		return addViewsToArrayList(view);
	}
}
