package com.privono.android.broadcast;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follow button. Toggles the follow state for the streamer and updates userObj and the button
 * views before any server reply.
 */
class NewBroadCastPage$85 implements View.OnClickListener {
    final NewBroadCastPage this$0;
    final ImageView val$followIcon;
    final RelativeLayout val$followLayout;
    final TextView val$followText;
    final JSONObject val$streamerObject;
    final JSONObject val$userObj;

    NewBroadCastPage$85(NewBroadCastPage page, JSONObject streamerObject, JSONObject userObj, ImageView followIcon, RelativeLayout followLayout, TextView followText) {
        this.this$0 = page;
        this.val$streamerObject = streamerObject;
        this.val$userObj = userObj;
        this.val$followIcon = followIcon;
        this.val$followLayout = followLayout;
        this.val$followText = followText;
    }

    @Override
    public void onClick(View v) {
        // An empty or missing "_id" makes the click do nothing.
        if (!this.val$streamerObject.optString("_id").equals("")) {
            try {
                if (this.val$userObj.optBoolean("isFollowed")) {
                    this.this$0.unFollowUser(this.val$streamerObject.getString("_id"));
                    this.val$userObj.put("isFollowed", false);
                    this.val$followIcon.setImageResource(2130837767);
                    this.val$followLayout.setBackgroundResource(2130837768);
                    this.val$followText.setText("FOLLOW");
                    // Unfollowing hides view 2131624710 (8 is View.GONE).
                    this.this$0.findViewById(2131624710).setVisibility(8);
                    return;
                }
                this.this$0.followUser(this.val$streamerObject.getString("_id"));
                this.val$userObj.put("isFollowed", true);
                this.val$followIcon.setImageResource(2130837772);
                this.val$followLayout.setBackgroundResource(2130837773);
                this.val$followText.setText("FOLLOWING");
                ((ImageView) this.this$0.findViewById(2131624711)).setImageResource(2130837948);
                // Following also turns notifications on, matching the icon set on 2131624711, the
                // view NewBroadCastPage$84 uses for the notify state.
                this.val$userObj.put("notify", true);
                // 0 is View.VISIBLE.
                this.this$0.findViewById(2131624710).setVisibility(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
