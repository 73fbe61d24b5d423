/*
 * Go-live handler for the event dashboard: once event details have loaded, it opens BroadCastPage
 * and passes the whole details object and its latest session as extras.
 */
package com.privono.android.activities;

import android.content.Intent;
import android.view.View;

import com.privono.android.broadcast.BroadCastPage;

class EventDashboard$1 implements View.OnClickListener {
    final EventDashboard activity;

    EventDashboard$1(EventDashboard activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Until the fetch callback succeeds, eventDetails is null, so taps before then do nothing.
        if (this.activity.eventDetails != null) {
            Intent broadcastPageIntent = new Intent(this.activity.getApplicationContext(), BroadCastPage.class);
            broadcastPageIntent.putExtra("event_details", this.activity.eventDetails);
            broadcastPageIntent.putExtra("session_selected", this.activity.eventDetails.getLatestSession());
            this.activity.startActivity(broadcastPageIntent);
        }
    }
}
