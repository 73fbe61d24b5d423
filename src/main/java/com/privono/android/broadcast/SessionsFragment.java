/*
 * Shows the event's sessions in a ListView built in code from the fragment's "event_details"
 * argument, and turns a tap into a SessionAccessSignal on the app event bus.
 */
package com.privono.android.broadcast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privono.android.ILiveApp;
import com.privono.android.R;
import com.privono.android.data.EventDetails;
import com.privono.android.data.Session;
import com.privono.android.signals.BroadCastSignals;

/**
 * The event's sessions in the broadcast page's drawer (argument "event_details"). Tapping one posts a
 * SessionAccessSignal with its stream.
 */
public class SessionsFragment extends Fragment {

    /**
     * Set on each onCreateView call, so it is null until the view is first created.
     */
    LayoutInflater mInflater;

    /**
     * Android re-creates fragments through this no-argument constructor, so data must come in
     * through the arguments bundle.
     */
    public SessionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Arguments must hold an EventDetails under this key; if they do not, the adapter setup on
        // the next lines fails with a NullPointerException.
        final EventDetails eventDetails = (EventDetails) getArguments().getSerializable("event_details");
        ListView list = new ListView(getActivity());
        list.setAdapter(new SessionListAdapter(this, getActivity(), R.layout.sessions_item, eventDetails.getSessions()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position indexes the same sessions list the adapter shows, so it picks
                // the tapped session.
                Session session = eventDetails.getSessions().get(position);
                ILiveApp.getEventBus().post(new BroadCastSignals.SessionAccessSignal(session.getStream()));
            }
        });
        return list;
    }
}
