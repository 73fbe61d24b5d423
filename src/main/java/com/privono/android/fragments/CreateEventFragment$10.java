/*
 * Handles the server's reply on whether live streaming is enabled for the user, for requests sent
 * by getEnableLiveStreamingStatus. It stores the answer under enabled_live_stream in the owner's
 * prefs. On a positive answer it closes the confirmation popup, puts the rotating loader in place
 * of the go-live buttons and starts polling pre-event creation. On an error answer it makes the
 * popup's cancel button clickable again, since showEnableLiveStreamConfirmationPopup disabled it.
 */
package com.privono.android.fragments;

import android.content.SharedPreferences;
import android.os.Handler;

import com.privono.android.R;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class CreateEventFragment$10 implements RequestManager.OnRequestFinishCallback {
    final CreateEventFragment owner;

    CreateEventFragment$10(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    /**
     * Here success means the request completed, and the body's error field then decides the
     * outcome. The cast expects a JSONObject. If the error or value key is missing, a
     * JSONException is thrown and only printed.
     */
    public void onBindParams(boolean success, Object response) {

        AppLibrary.log_i("CreateEventFragment","enable live streaming status response: "+success+" : "+response);
            JSONObject responseObject = (JSONObject) response;
            SharedPreferences.Editor editor;
            editor = this.owner.prefs.edit();

                    try {
                        if (success) {
                            if (responseObject.getString("error").equalsIgnoreCase("false")) {
                                // prefs and preferences both open app_settings, so this flag is
                                // what the pre-live click and onResume read later. commit writes
                                // the value before returning.
                                editor.putBoolean("enabled_live_stream", true);
                                editor.commit();
                                AppLibrary.log_i("CreateEventFragment", "Enable Live Streaming: " + response.toString());

                                // Closing the popup comes first. updateLiveProgressAsset then
                                // hides both buttons and spins the loader until the pre-event poll
                                // reports finished.
                                this.owner.hideEnableLiveStreamConfirmationPopup();
                                this.owner.updateLiveProgressAsset();
                                this.owner.checkPreEventCreatedStatus();
                            } else {
                                editor.putBoolean("enabled_live_stream", false);
                                editor.commit();
                                if (responseObject.getString("value").equalsIgnoreCase("500")) {
                                    AppLibrary.showServerDownDialog(this.owner.getActivity());
                                } else if (responseObject.getString("value").equalsIgnoreCase("notEnabled")) {
                                    AppLibrary.log_d("CreateEventFragment", "Live Streaming not enabled");
                                    // The cancel button was made unclickable when the popup
                                    // opened, and this reply lets the user leave it again.
                                    this.owner.enableLiveStreamPopup.findViewById(R.id.iv_cancel_live_streaming_dialogue).setClickable(true);
                                } else {
                                    AppLibrary.log_d("CreateEventFragment", "Something went wrong, Error- " + responseObject.getString("value"));
                                    this.owner.enableLiveStreamPopup.findViewById(R.id.iv_cancel_live_streaming_dialogue).setClickable(true);
                                }

                            }
                        } else {
                            // A failed request is repeated after 500 ms, while the fragment lives.
                            new Handler().postDelayed(() -> {
                                if (!isDestroyed()) {
                                    this.owner.getEnableLiveStreamingStatus();
                                }
                            }, 500L);
                        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isDestroyed() {
        return this.owner.isDestroyed;
    }
}
