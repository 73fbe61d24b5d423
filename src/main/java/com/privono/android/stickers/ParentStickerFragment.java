package com.privono.android.stickers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privono.android.R;
import com.privono.android.util.CustomViewPager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pager of sticker themes over the broadcast preview, one ChildStickerFragment per theme (the first one clear). The
 * theme paged to is handed to the listener, which burns it into the stream.
 */
public class ParentStickerFragment extends Fragment {

    /** Page arguments "bg": 125 makes the first page transparent, 1..4 are the themes. */
    private static final int TRANSPARENT_PAGE = 125;

    public static CustomViewPager stickerPager;

    private SceneCustomizationListener mListener;
    private final ArrayList<Fragment> mPages = new ArrayList<>();

    /** What the broadcast page does for the sticker pager. */
    public interface SceneCustomizationListener {
        void setOverlayResource(int drawableRid);

        void setOverlay(float offsetX, float offsetY, int drawableId);

        void setOverlay(StickerModel model);

        void setOverlays(ArrayList<ChildStickerFragment$ThemeModel> list);

        void toggleButtonsAnimation(boolean visibility);
    }

    public void setSceneCustomizationListener(SceneCustomizationListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_parent_sticker, container, false);
        stickerPager = (CustomViewPager) root.findViewById(R.id.sticker_pager);
        mPages.clear();
        for (int page = 0; page < ChildStickerFragment.sThemeCount; page++) {
            Fragment child = new ChildStickerFragment();
            Bundle args = new Bundle();
            args.putInt("bg", page == 0 ? TRANSPARENT_PAGE : page);
            child.setArguments(args);
            mPages.add(child);
        }
        CustomStickerPagerAdapter adapter = new CustomStickerPagerAdapter(getChildFragmentManager(), getActivity());
        adapter.setFragmentList(mPages);
        stickerPager.setAdapter(adapter);
        stickerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ArrayList<ChildStickerFragment$ThemeModel> models = ((ChildStickerFragment) mPages.get(position)).getStickerModelArrayList(position);
                // the clear page's models are null; empty ones take the overlays off, and keep them off on resume
                Collections.replaceAll(models, null, new ChildStickerFragment$ThemeModel());
                if (mListener != null)
                    mListener.setOverlays(models);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // the page's buttons step aside while a theme is being swiped in
                if (mListener != null)
                    mListener.toggleButtonsAnimation(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stickerPager = null;
    }
}
