/*
 * Rebuilds the adapter's own row list from a shared list of EventDetails each time a tab is
 * chosen, keeping only the events whose status fits that tab, and binds each row to the event's
 * name, an owner and location line, and its image. The caller's list is only read, so the show
 * methods can be called in any order and as often as needed.
 */
package com.privono.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privono.android.data.EventDetails;
import com.privono.android.util.AppLibrary;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Events of the Home tabs: one tab's share of all events at a time (event status 1 = live,
 * 0 = upcoming, anything else = past). Starts on the live ones, as the first tab.
 */
public class EventListAdapter extends ArrayAdapter<EventDetails> {

	private final Activity activity;
	private final int layoutRes;
	private final ArrayList<EventDetails> allEvents;

	public EventListAdapter(HomeFragment fragment, Activity activity, int layoutRes, ArrayList<EventDetails> events) {
		// The superclass gets a new empty list of its own, so the clear() and add() calls in
		// show() change only the rows shown and never the caller's events list.
		super(activity, layoutRes, new ArrayList<EventDetails>());
		this.activity = activity;
		this.layoutRes = layoutRes;
		// Kept by reference: events the caller adds to this list later appear on the next show
		// call, not before it.
		this.allEvents = events;
		showLiveEvents();
	}

	public void showLiveEvents() {
		show(1);
	}

	public void showUpcomingEvents() {
		show(0);
	}

	public void showPastEvents() {
		show(2);
	}

	private void show(int status) {
		clear();
		for (EventDetails event : allEvents) {
			int eventStatus = event.getEventStatus();
			// Past matches by exclusion: a status of 3 or -1 fails the first test but passes the
			// second, and a status of exactly 2 passes the first.
			if (eventStatus == status || (status == 2 && eventStatus != 0 && eventStatus != 1)) {
				add(event);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every field set below is overwritten, so no old
		// event's text or image stays.
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(layoutRes, parent, false);
		EventDetails event = getItem(position);
		((TextView) row.findViewById(R.id.channel_event_name)).setText(AppLibrary.TitleCase(event.getName()));
		String owner = AppLibrary.TitleCase(event.getFullName());
		String location = AppLibrary.checkStringObject(event.getLocation());
		((TextView) row.findViewById(R.id.channel_event_info)).setText(
				location == null ? owner : owner + " · " + location);
		// The logo_gray colour fills the image view until the download finishes; fit() sizes the
		// image to that view's measured bounds.
		Picasso.with(activity).load(AppLibrary.checkStringObject(event.getImageUrl()))
				.placeholder(R.color.logo_gray).fit().centerCrop()
				.into((ImageView) row.findViewById(R.id.channel_event_image));
		return row;
	}
}
