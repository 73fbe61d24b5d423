/*
 * Supplies a fixed set of ViewPager pages, each an EmoticonFragment that lays out one PAGES entry
 * as a row of equal-width white labels. Tapping a label hands its text to the hosting
 * NewBroadCastPage's sendChatMessage.
 */
package com.privono.android.adapters;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privono.android.broadcast.NewBroadCastPage;

/**
 * Pages of emoticons and quick replies under the broadcaster's live feed; a tap sends the text to
 * the stream's chat. The constructor installs the adapter on the pager.
 */
public class EmoticonPagerAdapter extends FragmentPagerAdapter {

    /**
     * Each inner array is one page; getCount follows PAGES.length, so adding an array adds a page.
     */
    static final String[][] PAGES = {{":)", ":D", ";)", "<3", ":O", "+1"}, {"Hi all!", "Thanks!", "Follow me", "Share it"}};

    public EmoticonPagerAdapter(NewBroadCastPage page, ViewPager pager, FragmentManager fm) {
        super(fm);
        pager.setAdapter(this);
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public Fragment getItem(int position) {
        // The page index travels in the "page" argument rather than a field, so a fragment the
        // FragmentManager recreates still finds its texts.
        Fragment fragment = new EmoticonFragment();
        Bundle args = new Bundle();
        args.putInt("page", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static with the default constructor so the framework can reinstantiate it; the cast in the
     * click listener throws if the host activity is not a NewBroadCastPage.
     */
    public static class EmoticonFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout row = new LinearLayout(getActivity());
            for (final String text : PAGES[getArguments().getInt("page")]) {
                TextView item = new TextView(getActivity());
                item.setText(text);
                item.setTextColor(Color.WHITE);
                item.setGravity(Gravity.CENTER);
                item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((NewBroadCastPage) getActivity()).sendChatMessage(text);
                    }
                });
                // Zero width with weight 1 splits the row evenly: six labels each take a sixth on
                // page 0, four take a quarter on page 1.
                row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            return row;
        }
    }
}
