/*
 * Applies the stream-data response to the player screen. It reads value.stream, value.event,
 * value.metrics and the followed and liked flags into activity fields and views. It then builds
 * socket join data, seeds the joined-user list from the stream's view metrics, requests chat,
 * joins the viewer socket and wires the follow and like buttons. Only a successful response whose
 * "error" string equals "false", in any letter case, does anything. A missing required key throws
 * JSONException, which ends processing at that step while every earlier update stays, and state is
 * shared through activity fields and static fields of YoutubePlayerActivity and
 * VideoActivityFragment.
 */
package com.privono.android.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.privono.android.R;
import com.privono.android.apihandling.Parser;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.data.JoinedUser;
import com.privono.android.fragments.MapViewFragment;
import com.privono.android.fragments.VideoActivityFragment;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request callback holding the activity whose fields and views the response fills.
 */
class YoutubePlayerActivity$30 implements RequestManager.OnRequestFinishCallback {
    private static final String TAG = "YoutubePlayerActivity";

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$30(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        boolean isPrivateStream;
        if (success) {
            AppLibrary.log_i(TAG, "getStreamVideoDataCallBack response: " + success + " : " + result.toString());
            try {
                JSONObject response = (JSONObject) result;
                // Any other "error" value, including "true", leaves the screen as it is, with the
                // progress loader still shown.
                if (response.getString("error").equalsIgnoreCase("false")) {
                    // getJSONObject throws on a missing key, so value, value.stream and
                    // stream.view are all required before anything is set.
                    JSONObject value = response.getJSONObject("value");
                    JSONObject stream = value.getJSONObject("stream");
                    JSONObject streamView = stream.getJSONObject("view");
                    if (stream != null) {
                        isPrivateStream = true;
                    } else {
                        isPrivateStream = false;
                    }
                    // isPrivateStream ends true only when stream_type is 1. For any other type,
                    // activity.isPrivate is left as it was, since it is only ever set to true
                    // here.
                    isPrivateStream &= stream.getInt("stream_type") == 1;

                    if (isPrivateStream) {
                        activity.isPrivate = true;
                    }
                    // video_length falls back to 0.0 when it is absent or not a number; it is a
                    // static field, so it is shared across instances.
                    YoutubePlayerActivity.video_time = stream.optDouble("video_length", 0.0);
                    AppLibrary.log_d(TAG, "Video time is - " + YoutubePlayerActivity.video_time);

                    // streamViewMetrics is replaced and the like map rebuilt only when the view
                    // has a metrics array; otherwise the earlier array, if any, stays and is used
                    // below to seed joined users.
                    if (streamView.optJSONArray("metrics") != null) {
                        activity.streamViewMetrics = streamView.optJSONArray("metrics");
                        activity.initializeLikeMap(activity.streamViewMetrics);
                    }

                    AppLibrary.log_i(TAG, "getStreamVideoDataCallBack success, stream view metrics: " + activity.streamViewMetrics);
                    // The event object is required. Event status 1 maps to "live" and any other
                    // value to "complete", the same rule used for the socket state below.
                    activity.oldEventDetails = Parser.parseEvent(value.getJSONObject("event"));
                    if (activity.oldEventDetails.getEventStatus() == 1) {
                        activity.status = "live";
                    } else {
                        activity.status = "complete";
                    }

                    // The event owner's _id is compared with the logged-in id from prefs:
                    // dummy_view2 is hidden when viewers watch their own stream and shown
                    // otherwise.
                    activity.userId = value.getJSONObject("event").getJSONObject("user").getString("_id");
                    if (activity.userId.equals(YoutubePlayerActivity.prefs.getString("user_login_id", ""))) {
                        activity.findViewById(R.id.dummy_view2).setVisibility(View.GONE);
                    } else {
                        activity.findViewById(R.id.dummy_view2).setVisibility(View.VISIBLE);
                    }


                    if (value.optJSONObject("event") != null) {
                        // optString returns a default instead of throwing, so a missing imageUrl
                        // or source does not abort the response.
                        activity.thumbnailUrl = "" + value.getJSONObject("event").optString("imageUrl");
                        activity.eventSource = "" + value.getJSONObject("event").optString("source");
                    }
                    Log.d(TAG, "thumbnail url -: " + activity.thumbnailUrl);

                    // followed and liked are required booleans. The follow icon's tag stores the
                    // id of the drawable shown, so the follow state can be read back from the
                    // view.
                    if (value.getBoolean("followed")) {
                        activity.followerTextView.setTextColor(Color.parseColor("#7a7a7a"));
                        activity.followerTextView.setBackgroundResource(R.drawable.follow_background);
                        activity.followImageView.setImageResource(R.drawable.ic_followed);
                        activity.followImageView.setTag(R.drawable.ic_followed);
                    } else {
                        activity.followerTextView.setTextColor(Color.parseColor("#ffffff"));
                        activity.followerTextView.setBackgroundResource(R.drawable.unfollow_background);
                        activity.followImageView.setImageResource(R.drawable.ic_unfollowed);
                        activity.followImageView.setTag(R.drawable.ic_unfollowed);
                    }

                    // isFirstTimeLiked is the negation of liked: true means the viewer has not
                    // liked this stream yet.
                    if (value.getBoolean("liked")) {
                        activity.isFirstTimeLiked = false;
                    } else {
                        activity.isFirstTimeLiked = true;
                    }
                    // metrics is required, but each count is updated only when its key is present,
                    // so a missing key keeps the previous value; viewCount is static.
                    JSONObject metrics = value.getJSONObject("metrics");
                    if (metrics.has("like")) {
                        activity.likeCount = metrics.getInt("like");
                    }
                    if (metrics.has("share")) {
                        activity.shareCount = metrics.getInt("share");
                    }
                    if (metrics.has("follower")) {
                        activity.followerCount = metrics.getInt("follower");
                    }
                    if (metrics.has("view")) {
                        YoutubePlayerActivity.viewCount = metrics.getInt("view");
                    }
                    if (metrics.has("chatCount")) {
                        activity.chatCount = metrics.getInt("chatCount");
                    }
                    AppLibrary.log_d(TAG, "like count is " + activity.likeCount);

                    // interactions is required and shown as a raw number, while the view and
                    // follower counts go through getStringCount.
                    int interactions = stream.getInt("interactions");
                    YoutubePlayerActivity.tv_interactions.setText(interactions + "");

                    YoutubePlayerActivity.tvYoutubeWatchCount.setText(activity.getStringCount(YoutubePlayerActivity.viewCount) + "");
                    activity.followerTextView.setText(activity.getStringCount(activity.followerCount));

                    // The selected session is the entry at index getNextSession; when getSessions
                    // is null, selectedSession keeps whatever value it had.
                    if (activity.oldEventDetails.getSessions() != null) {
                        activity.selectedSession = activity.oldEventDetails.getSessions().get(activity.oldEventDetails.getNextSession());
                    }

                    // When coming from a broadcast, the screen shows "Just Now" and "Views".
                    // Otherwise, session status 1 shows the live icon and "Watching". Any other
                    // status hides the icon, shows the relative live time only when liveOn is set,
                    // and labels "Views".
                    if (activity.selectedSession != null) {
                        if (activity.selectedSession.getStream() != null) {
                            // A session's stream becomes the present stream id, which the socket
                            // join data below sends as streamId.
                            activity.oldEventDetails.setPresentStreamId(activity.selectedSession.getStream());
                        }

                        if (activity.isComingFromBroadcast()) {
                            YoutubePlayerActivity.ivYoutubeLive.setVisibility(View.GONE);
                            ((TextView) activity.findViewById(R.id.tv_event_live_time)).setText("Just Now");
                            activity.findViewById(R.id.event_live_time_layout).setVisibility(View.VISIBLE);
                            ((TextView) activity.findViewById(R.id.tv_watch_text)).setText("Views");
                        } else {
                            if (activity.selectedSession.getStatus() == 1) {
                                activity.findViewById(R.id.event_live_time_layout).setVisibility(View.GONE);
                                YoutubePlayerActivity.ivYoutubeLive.setVisibility(View.VISIBLE);
                                ((TextView) activity.findViewById(R.id.tv_watch_text)).setText("Watching");
                            } else {
                                YoutubePlayerActivity.ivYoutubeLive.setVisibility(View.GONE);
                                if (activity.selectedSession.getLiveOn() != null) {
                                    activity.findViewById(R.id.event_live_time_layout).setVisibility(View.VISIBLE);
                                    ((TextView) activity.findViewById(R.id.tv_event_live_time)).setText(AppLibrary.timeAccCurrentTime(AppLibrary.convertDateToLong(activity.selectedSession.getLiveOn())));
                                }
                                ((TextView) activity.findViewById(R.id.tv_watch_text)).setText("Views");
                            }
                        }
                    }

                    if (activity.oldEventDetails.getId() != null) {
                        activity.eventId = activity.oldEventDetails.getId();
                    }
                    if (activity.oldEventDetails.getName() != null) {
                        activity.tvYoutubeEventName.setText(AppLibrary.TitleCase(activity.oldEventDetails.getName()));
                        activity.tvYoutubeEventName.setVisibility(View.VISIBLE);
                    }

                    if (activity.oldEventDetails.getFullName() != null) {
                        activity.tvYoutubeUsername.setText(AppLibrary.TitleCase(activity.oldEventDetails.getFullName()));
                        activity.tvYoutubeUsername.setVisibility(View.VISIBLE);
                    }
                    // When checkStringObject gives a non-null URL, Picasso loads it with the
                    // default placeholder and a rounded transform. The exception is a URL
                    // containing both "/-XdUIqdMkCWA/" and "google", which, like a missing URL, is
                    // replaced by a square letter tile of tileSize built from the full name. The
                    // fallback profileImage sent in the join data below passes that same test.
                    if (AppLibrary.checkStringObject(activity.oldEventDetails.getProfilePicUrl()) != null) {
                        if (activity.oldEventDetails.getProfilePicUrl().contains("/-XdUIqdMkCWA/") && activity.oldEventDetails.getProfilePicUrl().contains("google")) {
                            Bitmap letterTile = activity.tileProvider.getLetterTile(activity.oldEventDetails.getFullName(), activity.oldEventDetails.getFullName(), activity.tileSize, activity.tileSize);
                            BitmapDrawable roundedBitmapDrawable = new BitmapDrawable(activity.res, letterTile);
                            activity.ivProfilePic.setImageDrawable(roundedBitmapDrawable);
                        } else {
                            Picasso.with(activity).load(activity.oldEventDetails.getProfilePicUrl()).placeholder(R.drawable.ic_profile_default_pic).transform(new RoundedTransformation()).fit().into(activity.ivProfilePic);
                        }

                    } else {
                        Bitmap letterTile = activity.tileProvider.getLetterTile(activity.oldEventDetails.getFullName(), activity.oldEventDetails.getFullName(), activity.tileSize, activity.tileSize);
                        BitmapDrawable roundedBitmapDrawable = new BitmapDrawable(activity.res, letterTile);
                        activity.ivProfilePic.setImageDrawable(roundedBitmapDrawable);
                    }

                    if (activity.oldEventDetails.getLocation() != null && !activity.oldEventDetails.getLocation().equals("")) {
                        Log.d(TAG, "location : " + activity.oldEventDetails.getLocation());
                        String location;
                        // A multi-line location shows only its first two lines joined by a space,
                        // without title casing. For example, "Park\nCity\nState" shows "Park
                        // City", and "Park\n" shows "Park ".
                        if (activity.oldEventDetails.getLocation().contains("\n")) {
                            String[] split = activity.oldEventDetails.getLocation().split("\n", -1);
                            location = split[0] + " " + split[1];
                            activity.tvYoutubeEventLocation.setText(location);
                        } else {
                            location = AppLibrary.TitleCase(activity.oldEventDetails.getLocation());
                            activity.tvYoutubeEventLocation.setText(location);
                        }

                        AppLibrary.log_d(TAG, "latitude -" + activity.oldEventDetails.getLatitude() + " longitude- " + activity.oldEventDetails.getLongitude() + " at location " + location);
                        // The tag "android:switcher:<pager id>:1" is how FragmentPagerAdapter
                        // names page 1; the map fragment there gets the new marker only if it has
                        // already been created.
                        Fragment mapPage = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 1);
                        if (mapPage != null) {
                            AppLibrary.log_d(TAG, "Updating marker in the map fragment");
                            ((MapViewFragment) mapPage).updateMarker(location);
                        }
                        // The pager can be swiped to other pages only when there is a location;
                        // with none, the location row is hidden but keeps its space.
                        activity.ll_location.setVisibility(View.VISIBLE);
                        activity.pager.setPagingEnabled(true);
                    } else {
                        activity.ll_location.setVisibility(View.INVISIBLE);
                        activity.pager.setPagingEnabled(false);
                    }

                    // The loader is hidden only in this branch, after the event details are filled
                    // in.
                    activity.rlYoutubeDetailsProgressLoader.setVisibility(View.GONE);
                    // Join data holds streamId, the logged-in userId, a state chosen by the same
                    // status rule as above, source "mobile", and profileImage from prefs or a
                    // fixed fallback URL. A JSONException here is only printed, and the socket is
                    // still joined with the keys put so far.
                    JSONObject socketJoinData = new JSONObject();
                    try {
                        socketJoinData.put("streamId", activity.oldEventDetails.getPresentStreamId());
                        socketJoinData.put("userId", YoutubePlayerActivity.prefs.getString("user_login_id", ""));
                        if (activity.oldEventDetails.getEventStatus() == 1) {
                            socketJoinData.put("state", "live");
                        } else {
                            socketJoinData.put("state", "complete");
                        }
                        socketJoinData.put("source", "mobile");
                        if (YoutubePlayerActivity.prefs.getString("user_profile_pic_url", null) != null) {
                            socketJoinData.put("profileImage", YoutubePlayerActivity.prefs.getString("user_profile_pic_url", null));
                        } else {
                            socketJoinData.put("profileImage", "https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg?sz=50");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (activity.streamViewMetrics != null) {
                        // Each entry that is an object holding a user object is appended to the
                        // static joinedUserList with optString fields. Entries of other shapes are
                        // skipped, and the list is not cleared here.
                        for (int i = 0; i < activity.streamViewMetrics.length(); i++) {
                            if (activity.streamViewMetrics.optJSONObject(i) != null) {
                                if (activity.streamViewMetrics.getJSONObject(i).optJSONObject("user") != null) {
                                    AppLibrary.log_d(TAG, "streamViewMetrics, User " + activity.streamViewMetrics.getJSONObject(i).get("user").toString() + " to be added");
                                    JoinedUser joinedUser = new JoinedUser();
                                    joinedUser.setFullName(activity.streamViewMetrics.getJSONObject(i).getJSONObject("user").optString("fullName"));
                                    joinedUser.setId(activity.streamViewMetrics.getJSONObject(i).getJSONObject("user").optString("_id"));
                                    joinedUser.setPictureUrl(activity.streamViewMetrics.getJSONObject(i).getJSONObject("user").optString("pictureUrl"));
                                    VideoActivityFragment.joinedUserList.add(joinedUser);
                                }
                            }
                        }
                    } else {
                        AppLibrary.log_d(TAG, "streamViewMetrics is null");
                    }

                    // Chat is requested and the viewer socket joined only after the details are
                    // set; the follow and like listeners are attached last.
                    activity.sendRequestForChat();
                    VideoActivityFragment.viewerInitSocket(socketJoinData);
                    activity.followImageView.setOnClickListener(activity.followClick);
                    YoutubePlayerActivity.likeButton.setOnClickListener(new YoutubePlayerActivity$30$1(this));


                    // Share listeners are set up only when the pager shows page 0 and that page's
                    // fragment exists, which is then cast to VideoActivityFragment.
                    Fragment currentPage = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + activity.pager.getCurrentItem());
                    if (activity.pager.getCurrentItem() == 0 && currentPage != null) {
                        ((VideoActivityFragment) currentPage).setUpShareLayoutClickListeners();
                    }

                }
            } catch (JSONException e) {
                // A missing or mistyped key ends the handler here; fields and views updated before
                // it keep their new values.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the activity's isDestroyed flag to the request manager.
     */
    @Override
    public boolean isDestroyed() {
        return activity.isDestroyed;
    }
}
