/*
 * Receives event details on success and stores them on the page. When at least one session exists,
 * it selects the first session and records that session's stream as the present stream id. It then
 * saves that id under "current_stream_id" in prefs and switches to tempSocialFrag.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.data.EventDetails;
import com.privono.android.util.AppLibrary;

class NewBroadCastPage$39 implements RequestManager.OnRequestFinishCallback {
    NewBroadCastPage$39(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean success, Object response) {
        if(success) {
            AppLibrary.log_i("NewBroadCastPage", "Event Details: " + response.toString());
            this.page.eventDetails = (EventDetails)response;
            // With no sessions, only eventDetails is replaced, and selectedSession and the saved
            // stream id keep their earlier values.
            if(this.page.eventDetails.getSessions().size() > 0) {
                this.page.selectedSession = this.page.eventDetails.getSessions().get(0);
                this.page.eventDetails.setPresentStreamId(this.page.selectedSession.getStream());
                // commit writes the preference synchronously before the fragment switch.
                this.page.prefs.edit().putString("current_stream_id", this.page.eventDetails.getPresentStreamId()).commit();
                this.page.switchToSocialFragment(this.page.tempSocialFrag);
            }

        }
    }

    @Override
    public boolean isDestroyed() {
        return this.page.isDestroyed;
    }

    final NewBroadCastPage page;
}
