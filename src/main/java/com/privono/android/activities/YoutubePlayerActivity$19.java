/*
 * Follow button handler for a streamer card. It flips isFollowed in the profile object, restyles
 * the passed-in icon, background and text, shows or hides the notification row, and asks the
 * activity to follow or unfollow the streamer's _id. The profile object and the views change first
 * and the request comes after, so the screen updates without waiting for a reply. The boolean
 * passed to followUser or unFollowUser is true only when the streamer's _id equals the activity's
 * userId.
 */
package com.privono.android.activities;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class YoutubePlayerActivity$19 implements View.OnClickListener {
    final YoutubePlayerActivity activity;
    final JSONObject streamer;
    final JSONObject profile;
    final ImageView follow_icon;
    final RelativeLayout follow_bg;
    final TextView follow_text;

    YoutubePlayerActivity$19(YoutubePlayerActivity activity, JSONObject streamer, JSONObject profile, ImageView follow_icon, RelativeLayout follow_bg, TextView follow_text) {
        this.activity = activity;
        this.streamer = streamer;
        this.profile = profile;
        this.follow_icon = follow_icon;
        this.follow_bg = follow_bg;
        this.follow_text = follow_text;
    }

    @Override
    public void onClick(View v) {
        // A streamer whose _id is missing or empty makes the click do nothing, since optString
        // yields an empty string for a missing key.
        if (!this.streamer.optString("_id").equals("")) {
            try {
                if (!this.profile.optBoolean("isFollowed")) {
                    this.profile.put("isFollowed", true);
                    this.follow_icon.setImageResource(injector.instaology.small.R.drawable.follower_tick);
                    this.follow_bg.setBackgroundResource(injector.instaology.small.R.drawable.following_name_text_bg);
                    this.follow_text.setText("FOLLOWING");
                    ((ImageView) activity.findViewById(injector.instaology.small.R.id.iv_notification)).setImageResource(injector.instaology.small.R.drawable.ic_bell_waiting);
                    // Following also turns notifications on, both in the profile object and in the
                    // bell icon set just above, and the notification row becomes visible.
                    this.profile.put("notify", true);
                    activity.findViewById(injector.instaology.small.R.id.rl_notificaton).setVisibility(View.VISIBLE);
                    // When checkStringObject returns null for userId, the views and profile have
                    // already changed but no follow request is sent.
                    if (AppLibrary.checkStringObject(activity.userId) != null) {
                        // When the streamer is the current user, the activity's own follower
                        // button is restyled too. Its tag takes the follow state as followClick reads
                        // it (ic_followed/ic_unfollowed), and true is passed to mark this case.
                        if (activity.userId.equals(this.streamer.optString("_id"))) {
                            activity.followerTextView.setTextColor(Color.parseColor("#7a7a7a"));
                            activity.followerTextView.setBackgroundResource(injector.instaology.small.R.drawable.follower_button_bg_click);
                            activity.followImageView.setImageResource(injector.instaology.small.R.drawable.tick_click);
                            activity.followImageView.setTag(Integer.valueOf(com.privono.android.R.drawable.ic_followed));
                            activity.followUser(this.streamer.getString("_id"), true);
                            return;
                        }
                        activity.followUser(this.streamer.getString("_id"), false);
                        return;
                    }
                    return;
                }
                // Unfollowing hides the notification row but leaves the notify flag and the bell
                // icon as they were.
                this.profile.put("isFollowed", false);
                this.follow_icon.setImageResource(injector.instaology.small.R.drawable.No_Follower);
                this.follow_bg.setBackgroundResource(injector.instaology.small.R.drawable.following_name_text_bg_normal);
                this.follow_text.setText("FOLLOW");
                activity.findViewById(injector.instaology.small.R.id.rl_notificaton).setVisibility(View.GONE);
                // As in the follow branch, no unfollow request is sent when checkStringObject
                // returns null for userId, though the card has already been restyled.
                if (AppLibrary.checkStringObject(activity.userId) != null) {
                    if (activity.userId.equals(this.streamer.optString("_id"))) {
                        activity.followerTextView.setTextColor(Color.parseColor("#ffffff"));
                        activity.followerTextView.setBackgroundResource(injector.instaology.small.R.drawable.follower_button_bg);
                        activity.followImageView.setImageResource(injector.instaology.small.R.drawable.tick);
                        // The tag is set to ic_unfollowed so the activity's own button reads as
                        // not followed, mirroring the ic_followed tag in the follow branch.
                        activity.followImageView.setTag(Integer.valueOf(com.privono.android.R.drawable.ic_unfollowed));
                        activity.unFollowUser(this.streamer.getString("_id"), true);
                        return;
                    }
                    activity.unFollowUser(this.streamer.getString("_id"), false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
