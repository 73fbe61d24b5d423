/*
 * Shows a list of events under tabs for live, upcoming and past events. onCreateView inflates the
 * layout and starts the events request at once, and onActivityCreated then wires the pager and tab
 * strip. A tab change switches the list adapter only once a reply has built it. The reply callback
 * fills the list, or shows the no-internet layout on failure or an empty result. The destroyed
 * flag, set in onDestroyView, is what the callback reports through isDestroyed().
 */
package com.privono.android;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.ListView;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.data.ChannelDetails;
import com.privono.android.data.EventDetails;
import com.privono.android.util.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class HomeFragment extends Fragment {

	Activity mContext;

	/**
	 * Holds the distinct channels from every successful reply and is never cleared, so a later
	 * reply on the same instance only adds channels that are not yet listed.
	 */
	ArrayList<ChannelDetails> channels = new ArrayList<ChannelDetails>();

	private View rootView;

	/**
	 * Holds the last list from a successful reply; it stays null until the first one.
	 */
	ArrayList<EventDetails> events;
	/**
	 * Built only when a reply holds at least one event, so tab changes before that do nothing.
	 */
	EventListAdapter mAdapter;
	LayoutInflater mInflater;

	boolean destroyed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// A view made again on the same instance (back from the back stack) takes replies again.
		destroyed = false;
		rootView = inflater
				.inflate(R.layout.home_tab_fragment, container, false);
		// The request starts before onActivityCreated, so its reply may arrive before the tabs are
		// wired.
		getAllEvents();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		Display display = mContext.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
	    	PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs1);
	    	final ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager1);
	    	HomeTabsAdapter tabsAdapter = new HomeTabsAdapter(this);
		pager.setAdapter(tabsAdapter);
		tabs.setViewPager(pager);
		tabs.setShouldExpand(false);
		tabs.setDividerColor(getResources().getColor(R.color.white));
		tabs.setBackgroundColor(getResources().getColor(R.color.primary_blue));
		// setup theme color for the indicator
		tabs.setUnderlineColor(getResources().getColor(
				R.color.privono_theme));
		tabs.setIndicatorColor(getResources().getColor(
				R.color.privono_theme));

		tabs.setIndicatorHeight((int) getResources().getDimension(
				R.dimen.small_height));

		tabs.setTextSize((int) getResources().getDimension(
				R.dimen.standard_text_size));

		tabs.setUnderlineHeight(1);
		tabs.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// switch the event list to the selected tab
				if (mAdapter != null)
					switch (position) {
					// Positions 0, 1 and 2 map to live, upcoming and past; any other position
					// leaves the list as it is.
					case 0:
						mAdapter.showLiveEvents();
						break;
					case 1:
						mAdapter.showUpcomingEvents();
						break;
					case 2:
						mAdapter.showPastEvents();
						break;
					}
			}
		});

	}
	
	@Override
	public void onDestroyView() {
		// The flag is set before the base class tears down the view, so isDestroyed() reports true
		// from this point on.
		destroyed = true;
		super.onDestroyView();
	};
	
	final View findViewById(int id) {
		// Lookups go through rootView, so they give null before onCreateView has inflated it.
		return rootView != null ? rootView.findViewById(id) : null;
	}

	private RequestManager.OnRequestFinishCallback getEventsCallback = new RequestManager.OnRequestFinishCallback() {

		@SuppressWarnings("unchecked")
		@Override
		public void onBindParams(boolean success, Object data) {
			if (success) {
				// The unchecked cast relies on the events request delivering an ArrayList of
				// EventDetails as its data.
				events = (ArrayList<EventDetails>) data;
				if (events.isEmpty()) {
					findViewById(R.id.eventListView).setVisibility(View.GONE);
					findViewById(R.id.loader).setVisibility(View.GONE);
					findViewById(R.id.no_internet_layout).setVisibility(
							View.VISIBLE);
				} else {
					for (EventDetails info : events) {
						// If the reply lists channels A, A and B, channels gains A and then B,
						// because the second A is already contained.
						if (!channels.contains(info.getChannel())) {
							channels.add(info.getChannel());
						}
					}
					ListView eventsListView = (ListView) findViewById(R.id.eventListView);
					// Pads all four sides by 20 pixels and sets dividers to 20 pixels; with
					// clip-to-padding off, rows scroll through the padding.
					eventsListView.setPadding(10 * 2, 10 * 2, 10 * 2,
							10 * 2);
					eventsListView.setDividerHeight(10 * 2);
					eventsListView.setClipToPadding(false);
					// Each non-empty reply makes a new adapter, which replaces the one that tab
					// changes used before.
					mAdapter = new EventListAdapter(HomeFragment.this,
							getActivity(), R.layout.search_channel_adapter,
							events);
					eventsListView.setAdapter(mAdapter);
					eventsListView.setVisibility(View.VISIBLE);
					eventsListView.setEmptyView(findViewById(R.id.no_internet_layout));
					findViewById(R.id.loader).setVisibility(View.GONE);
					findViewById(R.id.no_internet_layout).setVisibility(
							View.GONE);
				}
			} else {
				findViewById(R.id.eventListView).setVisibility(View.GONE);
				findViewById(R.id.loader).setVisibility(View.GONE);
				findViewById(R.id.no_internet_layout).setVisibility(
						View.VISIBLE);
			}
		}

		@Override
		public boolean isDestroyed() {
			return destroyed;
		}

	};
	int width;

	private void getAllEvents() {
		// The request sends no parameters; the capacity of 3 only presizes the empty list.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				3);
		RequestManager.makeGetRequest(getActivity(), RequestManager.GET_ALL_EVENTS_REQUEST,
				RequestManager.GET_ALL_EVENTS, nameValuePairs,
				getEventsCallback);
	}

}
