/*
 * Handles the reply to an upload video start request and switches the page into
 * record-with-upload-later mode. On a non-error reply with a non-empty streamId, it silently stops
 * the live or livestarting broadcast recorded in mStatusOnRecordTransition and resets that field
 * to STATE_DEFAULT. It then sets STATE_RECORD_WITH_UPLOAD_LATER and copies the new stream and
 * short ids into eventDetails and selectedSession when they exist. Each failure path (request
 * failure, error flag, empty streamId or parse error) is reported through
 * uploadVideoStartRequestError with its own message.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$59 implements RequestManager.OnRequestFinishCallback {
    NewBroadCastPage$59(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean success, Object response) {
        if(success) {
            AppLibrary.log_d("NewBroadCastPage", "uploadVideoStartRequest response success!");

            try {
                JSONObject json = (JSONObject)response;
                if(json.getString("error").equalsIgnoreCase("false")) {
                    JSONObject value = json.getJSONObject("value");
                    String streamId = value.getString("streamId");
                    // getString throws when the key is missing, so a reply without shortId goes to
                    // the parse error path even when streamId is present.
                    String shortId = value.getString("shortId");
                    if(streamId != null && !streamId.isEmpty()) {
                        // Only LIVESTARTING and LIVE trigger a silent stop; any other recorded
                        // status goes straight to the state change.
                        if(this.page.mStatusOnRecordTransition == NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVESTARTING) {
                            this.page.stopBroadcastOnLiveStartingSilently();
                        } else if(this.page.mStatusOnRecordTransition == NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVE) {
                            this.page.stopBroadcastOnLiveSilently();
                        }

                        // The recorded transition is cleared before the new state is set.
                        this.page.mStatusOnRecordTransition = NewBroadCastPage.BroadCastStatus.STATE_DEFAULT;
                        this.page.setState(NewBroadCastPage.BroadCastStatus.STATE_RECORD_WITH_UPLOAD_LATER);
                        AppLibrary.log_d("NewBroadCastPage", "Just change event details now!");
                        // Either object may be null, and each is updated only when present.
                        if(this.page.eventDetails != null) {
                            this.page.eventDetails.setPresentStreamId(streamId);
                        }

                        if(this.page.selectedSession != null) {
                            this.page.selectedSession.setStream(streamId);
                            this.page.selectedSession.setShortURL(shortId);
                        }

                        AppLibrary.log_d("NewBroadCastPage", "All set with STATE_RECORD_WITH_UPLOAD_LATER!");
                        return;
                    }

                    // An empty streamId counts as an error even though the reply's error flag was
                    // "false".
                    this.page.uploadVideoStartRequestError("streamId empty in response");
                    return;
                }

                this.page.uploadVideoStartRequestError("error in response true");
                return;
            } catch (JSONException e) {
                AppLibrary.log_e("NewBroadCastPage", "Unable to parse uploadVideoStartRequest response! " + e.getMessage());
                this.page.uploadVideoStartRequestError("Unable to parse response");
                return;
            }
        } else {
            // A failed request is reported the same way as a bad reply, only with a different
            // message.
            this.page.uploadVideoStartRequestError("Request didn\'t succeed");
        }

    }

    @Override
    public boolean isDestroyed() {
        return this.page.isDestroyed;
    }

    final NewBroadCastPage page;
}
