/*
 * Lists sessions as rows built from the sessions_item layout with the fragment's inflater,
 * labelling each row with its one-based number and time range.
 */
package com.privono.android.broadcast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privono.android.R;
import com.privono.android.data.Session;

import java.util.List;

class SessionListAdapter extends ArrayAdapter<Session> {
    final SessionsFragment fragment;
    private List<Session> sessions;

    SessionListAdapter(SessionsFragment sessionsFragment, Context context, int resource, List objects) {
        super(context, resource, objects);
        fragment = sessionsFragment;
        // The same list also goes to ArrayAdapter, and getCount and the labels read it directly,
        // so later changes to it show up there.
        sessions = objects;
    }

    @Override
    public int getCount() {
        return this.sessions == null ? super.getCount() : this.sessions.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view that lacks btn_delete is replaced by a fresh inflation with 20-pixel
        // padding on every side.
        if (view == null || view.findViewById(R.id.btn_delete) == null) {
            LayoutInflater inflater = this.fragment.mInflater;
            view = inflater.inflate(R.layout.sessions_item, parent, false);
            view.setPadding(20, 20, 20, 20);
        }
        TextView textView = (TextView) view.findViewById(R.id.session_info);
        textView.setText(formatSessionLabel(position));
        return view;
    }

    private String formatSessionLabel(int position) {
        Session session = this.sessions.get(position);
        // Position 0 yields "Session#1 ", then the from time, " - " and the to time.
        return "Session#" + (position + 1) + " " + session.getFromTime() + " - " + session.getToTime();
    }
}
