/*
 * Follow toggle inside the profile popup. Each tap reads the image's tag, which holds the drawable
 * id last shown. The unfollow drawable means the streamer is not followed yet, so a follow request
 * is sent; any other tag sends an unfollow request. The handler also writes isFollowed into the
 * streamer's record and, when the pager is on its first page, refreshes that page's list so the
 * row matches.
 */
package com.privono.android.activities;

import android.support.v4.app.Fragment;
import android.view.View;

import com.privono.android.R;
import com.privono.android.fragments.TopStreamerFragment;

import org.json.JSONException;
import org.json.JSONObject;

class FollowStreamersActivity$9 implements View.OnClickListener {
    final FollowStreamersActivity activity;
    final JSONObject user;
    final JSONObject entry;
    final Fragment fragment;

    FollowStreamersActivity$9(FollowStreamersActivity activity, JSONObject user, JSONObject entry, Fragment fragment) {
        this.activity = activity;
        this.user = user;
        this.entry = entry;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            Object followImageViewTag = this.activity.followImageView.getTag();
            // A null tag, or any tag other than the unfollow drawable, falls to the unfollow
            // branch.
            if (followImageViewTag != null && ((Integer) followImageViewTag).intValue() == R.drawable.unfollow) {
                // getString runs before the request is sent, so a record without _id throws, is
                // caught below and changes nothing.
                this.activity.followStreamerRequest(this.user.getString("_id"), "popup");
                this.entry.put("isFollowed", true);
                this.activity.followImageView.setTag(Integer.valueOf(R.drawable.follow_green));
                if (this.activity.followPager.getCurrentItem() == 0 && this.fragment != null) {
                    ((TopStreamerFragment) this.fragment).getListAdapter().notifyDataSetChanged();
                }
            } else {
                this.activity.unFollowUserRequest(this.user.getString("_id"), "popup");
                this.entry.put("isFollowed", false);
                this.activity.followImageView.setTag(Integer.valueOf(R.drawable.unfollow));
                if (this.activity.followPager.getCurrentItem() == 0 && this.fragment != null) {
                    ((TopStreamerFragment) this.fragment).getListAdapter().notifyDataSetChanged();
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
