/*
 * Handles the reply to a broadcast status poll. While polling is allowed and the request
 * succeeded, it stops the polling request timer. It then maps the reported status to a
 * BroadCastStatus and passes it to the page's setState. A reply whose error field is not "false"
 * but whose value is "finished" instead removes the pending broadcastStatusCheck callback from
 * PollingHandler.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.Parser;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$35 implements RequestManager.OnRequestFinishCallback {
    NewBroadCastPage$35(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean success, Object response) {
        // Both the polling flag and request success must hold; otherwise the response is ignored
        // and the timer keeps running.
        if(this.page.isBroadcastPollingAllowed() && success) {
            this.page.StopPollingRequestTimer();
            AppLibrary.log_i("NewBroadCastPage", "broadcast status response: " + success + " : " + response);

            JSONObject value;
            try {
                JSONObject json = (JSONObject)response;
                if(json.getString("error").equalsIgnoreCase("false")) {
                    value = json.getJSONObject("value");
                    // The enum name is built by prefixing and upper-casing the parsed status, e.g.
                    // a parsed "live" gives "STATE_BROADCAST_LIVE" for the lookup.
                    NewBroadCastPage.BroadCastStatus status = NewBroadCastPage.BroadCastStatus.realValueOf(("state_broadcast_" + Parser.parseBroadcastStatus(value)).toUpperCase());
                    // While checkYoutubeAutoComplete is set, a COMPLETE report is applied as STOP
                    // instead.
                    if(status == NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_COMPLETE && NewBroadCastPage.checkYoutubeAutoComplete) {
                        status = NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_STOP;
                    }

                    AppLibrary.log_i("NewBroadCastPage", "setting state: " + status);
                    this.page.setState(status);
                    return;
                }

                if(json.getString("value").equalsIgnoreCase("finished")) {
                    this.page.PollingHandler.removeCallbacks(this.page.broadcastStatusCheck);
                    return;
                }

                AppLibrary.log_i("NewBroadCastPage", "Unknown error in broadcast status callback" + json.getString("value"));
            } catch (JSONException e) {
                // A malformed reply only prints the stack trace, and the page state is left as it
                // was.
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean isDestroyed() {
        // True once the page is destroyed or streaming is paused.
        return this.page.destroyed || this.page.pauseStreaming;
    }

    final NewBroadCastPage page;
}
