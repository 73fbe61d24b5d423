/*
 * Callback for the streamer-details request. A response whose "error" equals "false", ignoring
 * case, has its "value" object passed to initializeViewObjects; any other response is only logged.
 */
package com.privono.android.broadcast;

import com.privono.android.adapters.CustomBaseAdapter;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$83 implements RequestManager.OnRequestFinishCallback {
    final NewBroadCastPage page;

    NewBroadCastPage$83(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean result, Object resultObject) {
        JSONObject response = (JSONObject) resultObject;
        try {
            if (result) {
                // getString throws if "error" or "value" is missing; the catch resets the flag.
                if (response.getString("error").equalsIgnoreCase("false")) {
                    AppLibrary.log_d("NewBroadCastPage", "Get Streamer Details Success, Response:- " + response.getString("value"));
                    // "value" must be a JSON object here. Logging it with getString above works
                    // either way, but getJSONObject throws for a plain string and control lands in
                    // the catch.
                    JSONObject valueObject = response.getJSONObject("value");
                    this.page.initializeViewObjects(valueObject);
                    // Row clicks are re-enabled on every path, a JSON exception too.
                    CustomBaseAdapter.enableRowClickListener = true;
                } else {
                    AppLibrary.log_d("NewBroadCastPage", "Get Streamer Details Error, Response:- " + response.getString("value"));
                    CustomBaseAdapter.enableRowClickListener = true;
                }
            } else {
                // A failed request (result false) skips all parsing.
                CustomBaseAdapter.enableRowClickListener = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomBaseAdapter.enableRowClickListener = true;
        }
    }

    @Override
    public boolean isDestroyed() {
        return this.page.isDestroyed;
    }
}
