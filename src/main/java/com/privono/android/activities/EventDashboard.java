/*
 * Event dashboard screen that fetches event details once in onCreate and hands them to
 * BroadCastPage when the user goes live. While the GET request runs, the loader is shown. The
 * callback held in eventRequestBindCallback then fills eventDetails and swaps the loader for the
 * content, and the go-live listener reads eventDetails. onDestroy raises isDestroyed, which the
 * callback reports back, and it drops the callback reference.
 */
package com.privono.android.activities;

import android.os.Bundle;
import android.view.View;

import com.privono.android.R;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.apihandling.RequestManager.OnRequestFinishCallback;
import com.privono.android.data.EventDetails;

import java.util.ArrayList;

public class EventDashboard extends android.support.v7.app.AppCompatActivity {
    EventDetails eventDetails;
    boolean isDestroyed = false;
    RequestManager.OnRequestFinishCallback eventRequestBindCallback = new EventDashboard$2(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_dashboard);
        // Must run after setContentView, because fetchEventDetails looks up the loader and content
        // views by id.
        fetchEventDetails();
        findViewById(R.id.go_live_now_bt_dashboard).setOnClickListener(new EventDashboard$1(this));
    }

    private void fetchEventDetails() {
        // Show the loader and hide the content and the go-live button
        // until the callback reveals them.
        findViewById(R.id.loader_dash).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_dash).setVisibility(View.GONE);
        findViewById(R.id.go_live_now_layout).setVisibility(View.GONE);
        RequestManager.makeGetRequest(this, RequestManager.EVENT_INFO_REQUEST, RequestManager.EVENT_DETAILS, new ArrayList(3), this.eventRequestBindCallback);
    }

    @Override
    protected void onDestroy() {
        this.isDestroyed = true;
        this.eventRequestBindCallback = null;
        super.onDestroy();
    }
}
