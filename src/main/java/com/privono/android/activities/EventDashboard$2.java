/*
 * Receives the result of the event-details request that EventDashboard starts, stores the details
 * on the activity and reveals the dashboard; isDestroyed reports the flag the activity raises in
 * onDestroy.
 */
package com.privono.android.activities;

import android.view.View;

import com.privono.android.R;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.apihandling.RequestManager.OnRequestFinishCallback;
import com.privono.android.data.EventDetails;

class EventDashboard$2 implements RequestManager.OnRequestFinishCallback {
    final EventDashboard activity;

    EventDashboard$2(EventDashboard activity) {
        this.activity = activity;
    }

    @Override
    public void onBindParams(boolean isSuccess, Object result) {
        // On failure the loader stays visible and nothing else changes. On success the content
        // and the go-live layout are shown.
        if (isSuccess) {
            // The cast expects an EventDetails for the EVENT_DETAILS request, and storing it here
            // is what lets the go-live handler open the broadcast page.
            this.activity.eventDetails = (EventDetails) result;
            this.activity.findViewById(R.id.loader_dash).setVisibility(View.GONE);
            this.activity.findViewById(R.id.layout_dash).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.go_live_now_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isDestroyed() {
        return this.activity.isDestroyed;
    }
}
