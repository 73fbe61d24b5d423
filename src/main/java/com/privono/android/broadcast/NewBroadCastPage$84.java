package com.privono.android.broadcast;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification bell toggle. Flips the shared "notify" flag, swaps the icon, and sends the new
 * state for the streamer's "_id".
 */
class NewBroadCastPage$84 implements View.OnClickListener {
    final NewBroadCastPage this$0;
    final JSONObject val$notifyObject;
    final JSONObject val$streamerObject;

    NewBroadCastPage$84(NewBroadCastPage page, JSONObject notifyObject, JSONObject streamerObject) {
        this.this$0 = page;
        this.val$notifyObject = notifyObject;
        this.val$streamerObject = streamerObject;
    }

    @Override
    public void onClick(View v) {
        try {
            if (this.val$notifyObject.optBoolean("notify")) {
                // Local state changes before the request is sent, and nothing reverts it if the
                // request fails.
                this.val$notifyObject.put("notify", false);
                ((ImageView) this.this$0.findViewById(2131624711)).setImageResource(2130837947);
                // 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.this$0, "Disabling notifications", 0).show();
                this.this$0.toggleNotificationRequest("false", this.val$streamerObject.optString("_id"));
                return;
            }
            this.val$notifyObject.put("notify", true);
            ((ImageView) this.this$0.findViewById(2131624711)).setImageResource(2130837948);
            Toast.makeText(this.this$0, "Enabling notifications", 0).show();
            this.this$0.toggleNotificationRequest("true", this.val$streamerObject.optString("_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
