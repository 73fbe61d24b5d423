/*
 * Callback for the notification toggle request. It only logs whether the server reported "error"
 * as "false" and changes no view or flag.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$86 implements RequestManager.OnRequestFinishCallback {
    final NewBroadCastPage page;

    NewBroadCastPage$86(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean result, Object resultObject) {
        if (result) {
            try {
                JSONObject response = (JSONObject) resultObject;
                // getString throws when "error" is missing, ending in the stack trace below.
                // "value" is read with optString, so a missing value logs as empty.
                if (response.getString("error").equalsIgnoreCase("false")) {
                    AppLibrary.log_d("NewBroadCastPage", "Toggle notification success -" + response.optString("value"));
                } else {
                    AppLibrary.log_d("NewBroadCastPage", "Toggle notification error -" + response.optString("value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppLibrary.log_d("NewBroadCastPage", "Request failed");
        }
    }

    @Override
    public boolean isDestroyed() {
        return this.page.isDestroyed;
    }
}
