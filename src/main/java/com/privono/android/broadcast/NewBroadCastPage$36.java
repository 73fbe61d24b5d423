/*
 * Handles the reply to a broadcast transition request and, on success, derives one BroadCastStatus
 * that is passed to setState at the end. A non-error reply maps the parsed transition status to a
 * state. Error replies are told apart by their value string ("finished", "redundantTransition",
 * "alreadyCalled"), and each of these picks its own state. Unrecognised error values and JSON
 * parse failures fall through with the current mStatus, so setState is called again with the
 * existing state.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.Parser;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$36 implements RequestManager.OnRequestFinishCallback {
    NewBroadCastPage$36(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean success, Object response) {
        if(success) {
            AppLibrary.log_i("NewBroadCastPage", "broadcast status response: " + success + " : " + response);
            // This starting value is the page-wide current status, kept when no branch below
            // replaces it.
            NewBroadCastPage.BroadCastStatus status = NewBroadCastPage.mStatus;

            try {
                JSONObject json = (JSONObject)response;
                if(json.getString("error").equalsIgnoreCase("false")) {
                    JSONObject value = json.getJSONObject("value");
                    status = NewBroadCastPage.BroadCastStatus.realValueOf(("state_broadcast_" + Parser.parseBroadcastTransitionStatus(value)).toUpperCase());
                    // READY and LIVE are not applied directly; both become LIVESTARTING.
                    if(status == NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_READY || status == NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVE) {
                        status = NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVESTARTING;
                    }
                } else if(json.getString("value").equalsIgnoreCase("finished")) {
                    // A finished broadcast also cancels the pending broadcastStatusCheck poll.
                    status = NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_COMPLETE;
                    this.page.PollingHandler.removeCallbacks(this.page.broadcastStatusCheck);
                } else if(json.getString("value").equalsIgnoreCase("redundantTransition")) {
                    AppLibrary.log_i("NewBroadCastPage", "Transitioned when stream is inactive, resetting...");
                    status = NewBroadCastPage.BroadCastStatus.STATE_STREAM_INACTIVE;
                } else if(json.getString("value").equalsIgnoreCase("alreadyCalled")) {
                    AppLibrary.log_i("NewBroadCastPage", "Already transitioned, resetting to Livestarting");
                    status = NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVESTARTING;
                } else {
                    AppLibrary.log_i("NewBroadCastPage", "Unknown error in broadcast transition callback" + json.getString("value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AppLibrary.log_i("NewBroadCastPage", "setting state: " + status);
            this.page.setState(status);
        }

    }

    @Override
    public boolean isDestroyed() {
        // True once the page is destroyed or streaming is paused.
        return this.page.destroyed || this.page.pauseStreaming;
    }

    final NewBroadCastPage page;
}
