/*
 * Click handler for the notification bell. It flips the "notify" flag held in notifyObject, swaps
 * the notifyIcon image and shows a toast. It then asks the page to send the new state as "true" or
 * "false" for the streamer's _id.
 */
package com.privono.android.broadcast;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.privono.android.R;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$84 implements View.OnClickListener {
    final NewBroadCastPage page;
    final JSONObject notifyObject;
    final JSONObject streamerObject;

    NewBroadCastPage$84(NewBroadCastPage page, JSONObject notifyObject, JSONObject streamerObject) {
        this.page = page;
        this.notifyObject = notifyObject;
        this.streamerObject = streamerObject;
    }

    @Override
    public void onClick(View v) {
        try {
            // optBoolean gives false for a missing key, so the first click on an object without
            // "notify" turns notifications on.
            if (this.notifyObject.optBoolean("notify")) {
                this.notifyObject.put("notify", false);
                ((ImageView) this.page.findViewById(R.id.notifyIcon)).setImageResource(R.drawable.bell_disable);
                Toast.makeText(this.page, "Disabling notifications", Toast.LENGTH_SHORT).show();
                this.page.toggleNotificationRequest("false", this.streamerObject.optString("_id"));
                // The return keeps the enabling branch below from running after a disable.
                return;
            }
            this.notifyObject.put("notify", true);
            ((ImageView) this.page.findViewById(R.id.notifyIcon)).setImageResource(R.drawable.bell_enable);
            Toast.makeText(this.page, "Enabling notifications", Toast.LENGTH_SHORT).show();
            // optString passes "" when the streamer object has no _id.
            this.page.toggleNotificationRequest("true", this.streamerObject.optString("_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
