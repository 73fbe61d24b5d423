/*
 * Bell button handler that flips the notify flag in the settings object, swaps the bell icon and
 * shows a toast. It then sends the new state for the item's _id to the activity's
 * toggleNotificationRequest. Local state and icon change before the request goes out, so the
 * screen shows the choice at once.
 */
package com.privono.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class YoutubePlayerActivity$18 implements View.OnClickListener {
    final YoutubePlayerActivity activity;
    final JSONObject settings;
    final JSONObject item;

    YoutubePlayerActivity$18(YoutubePlayerActivity activity, JSONObject settings, JSONObject item) {
        this.activity = activity;
        this.settings = settings;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        try {
            // optBoolean reads a missing notify key as false, so the first click on such an item
            // enables notifications.
            if (this.settings.optBoolean("notify")) {
                this.settings.put("notify", false);
                ((ImageView) activity.findViewById(injector.instaology.small.R.id.iv_notification)).setImageResource(injector.instaology.small.R.drawable.ic_bell);
                Toast.makeText(activity, "Disabling notifications", Toast.LENGTH_SHORT).show();
                // The new state is sent as the string "false" or "true", not as a boolean.
                activity.toggleNotificationRequest("false", this.item.optString("_id"));
                return;
            }
            this.settings.put("notify", true);
            ((ImageView) activity.findViewById(injector.instaology.small.R.id.iv_notification)).setImageResource(injector.instaology.small.R.drawable.ic_bell_waiting);
            Toast.makeText(activity, "Enabling notifications", Toast.LENGTH_SHORT).show();
            activity.toggleNotificationRequest("true", this.item.optString("_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
