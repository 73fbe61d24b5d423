/*
 * Handles the reply to a stream quality bind request: success clears waitApiRunning, and failure
 * calls bindStreamQuality again with the present stream id and the selected session's format.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

class NewBroadCastPage$37 implements RequestManager.OnRequestFinishCallback {
    NewBroadCastPage$37(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean success, Object response) {
        if(success) {
            AppLibrary.log_i("NewBroadCastPage", "bind quality response: " + success + " : " + response);
            this.page.waitApiRunning = false;
        } else {
            // Each failed attempt issues another request with the same arguments, and
            // waitApiRunning stays unchanged until one succeeds.
            this.page.bindStreamQuality(this.page.eventDetails.getPresentStreamId(), this.page.selectedSession.getFormat());
        }

    }

    @Override
    public boolean isDestroyed() {
        return this.page.destroyed;
    }

    final NewBroadCastPage page;
}
