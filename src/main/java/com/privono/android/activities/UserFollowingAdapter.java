/*
 * Lists the people a profile follows, reading from the activity's userFollowingArray on each call,
 * with the same row layout as the follower list. getView inflates a row or reuses one through the
 * UserFollowingViewHolder in its tag, and bindView fills it from the JSON element at that
 * position. Anonymous listeners capture the row's follower and user objects, the holder and the
 * position. The follow button toggles follow state through the activity, and a tap on the row
 * opens the user's detail popup.
 */
package com.privono.android.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privono.android.R;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

class UserFollowingAdapter extends BaseAdapter {
    final UserProfileActivity profileActivity;
    UserFollowingAdapter(UserProfileActivity activity){
        profileActivity = activity;
    }

    // UserProfileActivity passes its array too; the rows read the activity's field.
    UserFollowingAdapter(UserProfileActivity activity, JSONArray following) { this(activity); }

    @Override
    public int getCount() {
        return profileActivity.userFollowingArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when the position is outside the array; the
        // JSONException is only logged.
        Object object = null;
        try {
            object = profileActivity.userFollowingArray.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserFollowingViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) profileActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        //if there is no view
        if(convertView == null){
            convertView = inflater.inflate(R.layout.user_following_item, null);
            // Lookups happen only for a new row; the holder then stays on the view's tag for
            // reuse.
            holder = new UserFollowingViewHolder(this);

            holder.avatar = (ImageView) convertView.findViewById(R.id.user_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.user_name_view);
            holder.followButton = (ImageView) convertView.findViewById(R.id.follow_button);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.container_layout);

            convertView.setTag(holder);
        }else{
            holder = (UserFollowingViewHolder) convertView.getTag();
        }
        try {
            // A JSONException, such as an element without user or fullName, stops binding, and the
            // row may still show parts of the previous row.
            bindView(holder, position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    private void bindView(final UserFollowingViewHolder holder, final int pos) throws JSONException {
        // This is the array's own object, so setting isFollowed in the button listener changes
        // what later binds of this row read.
        final JSONObject follower = profileActivity.userFollowingArray.getJSONObject(pos);
        final JSONObject user = follower.getJSONObject("user");
        holder.nameView.setText(user.getString("fullName"));
        // The image is requested only when checkStringObject gives back non-null for the URL;
        // otherwise the row shows the placeholder, not the image of a recycled row's user.
        if(AppLibrary.checkStringObject(user.optString("pictureUrl"))!=null) {
            Picasso.with(profileActivity)
                    .load(user.optString("pictureUrl"))
                    .transform(new RoundedTransformation())
                    .fit()
                    .into(holder.avatar);
        } else {
            // Cancelling first keeps a load still running for a recycled row's previous user from
            // replacing the placeholder.
            Picasso.with(profileActivity).cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.ic_profile_placeholder);
        }
        // The icon is set in both branches so a recycled row never keeps the previous row's follow
        // state.
        if(follower.getBoolean("isFollowed")){
            holder.followButton.setBackgroundResource(R.drawable.ic_followed_user_button);
        }else{
            holder.followButton.setBackgroundResource(R.drawable.ic_follow_user_button);
        }
        // Listeners are rebuilt on every bind because the ones on a recycled view hold the earlier
        // row's objects.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The icon and the request go first, then the flag is flipped; a missing
                    // isFollowed throws before any change, and the tap is only logged.
                    if(follower.getBoolean("isFollowed")) {
                        holder.followButton.setBackgroundResource(R.drawable.ic_follow_user_button);
                        profileActivity.unFollowUserRequest(user.getString("_id"));
                        follower.put("isFollowed", false); //modify the value in the array
                    }else {
                        holder.followButton.setBackgroundResource(R.drawable.ic_followed_user_button);
                        profileActivity.followUserRequest(user.getString("_id"));
                        follower.put("isFollowed", true); //modify the value in the array
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the user's details
                profileActivity.followingListPosition = pos;
                // The position is stored before this call, so it is set even when a missing _id
                // keeps the popup from opening.
                try {
                    profileActivity.showUserDetailsPopup(user.getString("_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
