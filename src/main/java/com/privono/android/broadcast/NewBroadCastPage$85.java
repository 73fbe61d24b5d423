/*
 * Click handler for the follow button, which treats the "isFollowed" flag in userObj as the
 * current state. It calls unFollowUser or followUser with the streamer's _id, then flips the flag
 * and restyles the icon, background and label. Following also shows the notification button and
 * enables the bell, while unfollowing hides that button.
 */
package com.privono.android.broadcast;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privono.android.R;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$85 implements View.OnClickListener {
    final NewBroadCastPage page;
    final ImageView followIcon;
    final RelativeLayout followLayout;
    final TextView followText;
    final JSONObject streamerObject;
    final JSONObject userObj;

    NewBroadCastPage$85(NewBroadCastPage page, JSONObject streamerObject, JSONObject userObj, ImageView followIcon, RelativeLayout followLayout, TextView followText) {
        this.page = page;
        this.streamerObject = streamerObject;
        this.userObj = userObj;
        this.followIcon = followIcon;
        this.followLayout = followLayout;
        this.followText = followText;
    }

    @Override
    public void onClick(View v) {
        // A streamer with a missing or empty _id makes the click do nothing.
        if (!this.streamerObject.optString("_id").equals("")) {
            try {
                // optBoolean treats a missing isFollowed as false, so such a user gets followed on
                // the first click.
                if (this.userObj.optBoolean("isFollowed")) {
                    this.page.unFollowUser(this.streamerObject.getString("_id"));
                    // The flag and views change here in the click handler, right after the request
                    // call, not in a request callback.
                    this.userObj.put("isFollowed", false);
                    this.followIcon.setImageResource(R.drawable.follow);
                    this.followLayout.setBackgroundResource(R.drawable.button_main_unfollow);
                    this.followText.setText("FOLLOW");
                    this.page.findViewById(R.id.notificationButton).setVisibility(View.GONE);
                    // Returning skips the follow branch, so only one of unFollowUser and
                    // followUser runs per click.
                    return;
                }
                this.page.followUser(this.streamerObject.getString("_id"));
                this.userObj.put("isFollowed", true);
                this.followIcon.setImageResource(R.drawable.following);
                this.followLayout.setBackgroundResource(R.drawable.button_main_follow);
                this.followText.setText("FOLLOWING");
                ((ImageView) this.page.findViewById(R.id.notifyIcon)).setImageResource(R.drawable.bell_enable);
                // Following also turns notifications on, matching the icon set on notifyIcon, the
                // view NewBroadCastPage$84 uses for the notify state.
                this.userObj.put("notify", true);
                // The notification button is shown only after following; the unfollow branch hides
                // it again.
                this.page.findViewById(R.id.notificationButton).setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
