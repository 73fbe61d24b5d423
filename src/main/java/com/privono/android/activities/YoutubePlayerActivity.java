/*
 * Shows one stream to a viewer: a shared PlayerActivity instance plays it inside streaming_layout,
 * a details block shows the streamer, the counts and the follow state, and a pager with paging
 * turned off holds the chat page. onCreate wires views and listeners. For an own recording it
 * plays the videoFileUrl extra directly; otherwise it requests the stream's video ID. It then
 * requests the stream data after the pager has posted, and registers any stored regId for the
 * stream, which onDestroy removes again before releasing the player. Many fields are static and
 * are overwritten by each onCreate, and the chat fragment and reply listeners share them. The
 * like, share, follower and chat counters are changed locally before the server replies.
 */
package com.privono.android.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.privono.android.ExoPlayer.PlayerActivity;
import com.privono.android.R;
import com.privono.android.adapters.LetterTileProvider;
import com.privono.android.adapters.SecondPagerAdapter;
import com.privono.android.adapters.YoutubeChatBaseAdapter;
import com.privono.android.adapters.YoutubeRowItem;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.data.ChatDetails;
import com.privono.android.data.EventDetails;
import com.privono.android.data.Session;
import com.privono.android.fragments.VideoActivityFragment;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.CustomViewPager;
import com.privono.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Viewer screen of one stream: the player on top, the stream's details, and a pager with the chat
 * (VideoActivityFragment) and the event map (MapViewFragment). Extras: event_sid (stream id),
 * event_thumbnail, broadcast_complete with videoFileUrl (own recording), Notification.
 */
public class YoutubePlayerActivity extends FragmentActivity {
    private static final String TAG = "YoutubePlayerActivity";

    /**
     * Reassigned by every onCreate; an empty "user_login_id" in it means the viewer is signed out,
     * which blocks following and liking.
     */
    public static SharedPreferences prefs;
    public static ArrayList<ChatDetails> chats = new ArrayList<>();
    /** The chat list and adapter of the chat page, once it has a view. */
    public static ListView lvYoutubeChat;
    public static YoutubeChatBaseAdapter adapter;
    public static View likeButton;
    public static TextView tv_interactions;
    public static TextView tvYoutubeWatchCount;
    public static View ivYoutubeLive;
    public static int viewCount;
    public static double video_time;

    File ManifestFile;
    String VIDEO_ID;
    String videoUrl;
    /**
     * Set to true only on the own-recording path in onCreate.
     */
    public boolean isStopped;
    Context mContext;
    boolean isDestroyed;
    EventDetails oldEventDetails;
    Session selectedSession;
    JSONArray streamViewMetrics;
    String status;
    String userId;
    String thumbnailUrl, eventSource, eventId;
    boolean isPrivate;
    boolean isFirstTimeLiked;
    /**
     * Shown by the interaction popup and the follower text, and changed locally on taps without
     * waiting for the server.
     */
    int likeCount, shareCount, followerCount, chatCount;
    String currentProfileUserId;
    boolean isPopupWindowVisible, isProfilePopupVisible;
    PopupWindow window;
    View popupView, interactionPopup, profilePopup;
    View ll_share, rl_share, ll_location, rlYoutubeDetailsProgressLoader;
    TextView tvYoutubeEventName, tvYoutubeUsername, tvYoutubeEventLocation, followerTextView;
    ImageView followImageView, ivProfilePic;
    CustomViewPager pager;
    LetterTileProvider tileProvider;
    int tileSize;
    Resources res;
    private String streamId;
    /**
     * Maps a user id to that user's like count for this stream: rebuilt by initializeLikeMap, set
     * to 1 by the viewer's own first like, and read by the profile popup.
     */
    private final HashMap<String, Integer> userLikeMap = new HashMap<>();

    /** Main follow button: follows at once, asks before unfollowing. */
    View.OnClickListener followClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (prefs.getString("user_login_id", "").equals("")) {
                showLoginConfirmationDialog();
            } else if (Integer.valueOf(R.drawable.ic_unfollowed).equals(followImageView.getTag())) {
                showFollowState(true);
                // Icon and count change at once, and the button stays unclickable so a second tap
                // cannot send a duplicate follow while the request is pending.
                followerTextView.setText(getStringCount(++followerCount));
                followImageView.setClickable(false);
                followUser(userId, true);
            } else {
                new AlertDialog.Builder(YoutubePlayerActivity.this)
                        .setMessage("Unfollow " + tvYoutubeUsername.getText() + "?")
                        .setPositiveButton("Unfollow", new YoutubePlayerActivity$37(YoutubePlayerActivity.this))
                        .setNegativeButton("Cancel", new YoutubePlayerActivity$38(YoutubePlayerActivity.this))
                        .show();
            }
        }
    };

    /** Chat/interactions button: slides up the counts of the stream. */
    View.OnClickListener interactionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((TextView) findViewById(R.id.tv_popup_like_count)).setText(getStringCount(likeCount));
            ((TextView) findViewById(R.id.tv_popup_share_count)).setText(getStringCount(shareCount));
            ((TextView) findViewById(R.id.tv_popup_chat_count)).setText(getStringCount(chatCount));
            ((TextView) findViewById(R.id.tv_popup_follower_count)).setText(getStringCount(followerCount));
            // The full-size view under the popup gets its own click listener in onCreate.
            findViewById(R.id.v_youtube_fake).setVisibility(View.VISIBLE);
            interactionPopup.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(300L).playOn(interactionPopup);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        prefs = getSharedPreferences("app_settings", 0);
        mContext = this;
        res = getResources();
        tileProvider = new LetterTileProvider(this);
        tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
        // The event_sid extra; it goes into nearly every request this screen makes.
        streamId = getIntent().getStringExtra("event_sid");

        likeButton = findViewById(R.id.iv_youtube_like);
        tv_interactions = (TextView) findViewById(R.id.tv_interactions);
        tvYoutubeWatchCount = (TextView) findViewById(R.id.tv_youtube_watch_count);
        ivYoutubeLive = findViewById(R.id.iv_youtube_live);
        tvYoutubeEventName = (TextView) findViewById(R.id.tv_youtube_event_name);
        tvYoutubeUsername = (TextView) findViewById(R.id.tv_youtube_username);
        tvYoutubeEventLocation = (TextView) findViewById(R.id.tv_youtube_event_location);
        followerTextView = (TextView) findViewById(R.id.tv_youtube_follower_count);
        followImageView = (ImageView) findViewById(R.id.iv_youtube_follow);
        ivProfilePic = (ImageView) findViewById(R.id.iv_youtube_profile_pic);
        ll_location = findViewById(R.id.ll_location);
        rlYoutubeDetailsProgressLoader = findViewById(R.id.rl_youtube_details_loader);
        interactionPopup = findViewById(R.id.interaction_popup);
        profilePopup = findViewById(R.id.profile_popup);
        ll_share = findViewById(R.id.ll_share_profile);
        rl_share = findViewById(R.id.rl_share_profile);

        pager = (CustomViewPager) findViewById(R.id.pager);
        pager.setAdapter(new SecondPagerAdapter(getSupportFragmentManager()));
        // Pages never change by swiping, so swipes on the player reach its own touch listener.
        pager.setPagingEnabled(false);

        popupView = getLayoutInflater().inflate(R.layout.popup_profile_menu, null);
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps isPopupWindowVisible false after any dismissal, including ones the window makes
        // itself.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isPopupWindowVisible = false;
            }
        });
        findViewById(R.id.iv_share_profile_fb).setOnClickListener(new YoutubePlayerActivity$1(this));
        findViewById(R.id.iv_share_profile_twitter).setOnClickListener(new YoutubePlayerActivity$12(this));
        findViewById(R.id.iv_share_profile_whatsapp).setOnClickListener(new YoutubePlayerActivity$23(this));
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitShareFollowers();
            }
        });
        findViewById(R.id.v_youtube_fake).setOnClickListener(new YoutubePlayerActivity$2(this));
        findViewById(R.id.iv_profile_close).setOnClickListener(new YoutubePlayerActivity$3(this));
        // Uses the same listener class as the close icon, so a tap on the dummy view behind the
        // popup acts like the close icon.
        findViewById(R.id.dummy_view).setOnClickListener(new YoutubePlayerActivity$3(this));
        findViewById(R.id.v_fake_join).setOnClickListener(new YoutubePlayerActivity$15(this));
        findViewById(R.id.iv_profile_copy_link).setOnClickListener(new YoutubePlayerActivity$34(this));
        // Swipe up enters full screen and swipe down leaves it; each checks the current state
        // first, so a repeated swipe does nothing.
        findViewById(R.id.streaming_layout).setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
                if (!PlayerActivity.getInstance().isFullScreen) toggleFullScreen();
            }

            @Override
            public void onSwipeBottom() {
                if (PlayerActivity.getInstance().isFullScreen) toggleFullScreen();
            }
        });

        String thumbnail = getIntent().getStringExtra("event_thumbnail");
        // The thumbnail is loaded only when checkStringObject returns non-null for the extra.
        if (AppLibrary.checkStringObject(thumbnail) != null) {
            Picasso.with(this).load(thumbnail).fit().centerCrop().into((ImageView) findViewById(R.id.iv_youtube_thumbnail));
        }

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("streamId", streamId));
        // Both broadcast_complete and videoFileUrl are needed to play the local file and offer
        // saving it. In every other case the stream's video ID is fetched first and playback waits
        // for that reply.
        if (isComingFromBroadcast() && getIntent().getStringExtra("videoFileUrl") != null) {
            findViewById(R.id.iv_save_recording).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_save_recording).setOnClickListener(new YoutubePlayerActivity$39(this));
            isStopped = true;
            PlayerActivity.getInstance().initializePlayer(this, findViewById(R.id.streaming_layout), getIntent().getStringExtra("videoFileUrl"), false, true);
        } else {
            RequestManager.makeGetRequest(this, RequestManager.STREAM_VIDEO_ID_REQUEST, RequestManager.STREAM_VIDEO_ID_RESPONSE, params, new YoutubePlayerActivity$29(this));
        }

        // Copied so that adding userId leaves params, and the regId copy made from it below,
        // unchanged.
        final List<NameValuePair> dataParams = new ArrayList<>(params);
        // Empty when signed out, since that is the stored default.
        dataParams.add(new BasicNameValuePair("userId", prefs.getString("user_login_id", "")));
        // Asked once the pager has made its pages (at its first layout): the reply ($30) looks them up.
        pager.post(new Runnable() {
            @Override
            public void run() {
                RequestManager.makeGetRequest(YoutubePlayerActivity.this, RequestManager.STREAM_VIDEO_DATA_REQUEST,
                        RequestManager.STREAM_VIDEO_DATA_REPONSE, dataParams, new YoutubePlayerActivity$30(YoutubePlayerActivity.this));
            }
        });

        String regId = prefs.getString("regId", null);
        // Registration happens only when a regId is stored; onDestroy removes the same stream and
        // regId pair.
        if (regId != null) {
            List<NameValuePair> regParams = new ArrayList<>(params);
            regParams.add(new BasicNameValuePair("regId", regId));
            RequestManager.makePostRequest(this, RequestManager.ADD_REGID_REQUEST, RequestManager.ADD_REGID_RESPONSE, null, regParams, new YoutubePlayerActivity$35(this));
        }
    }

    @Override
    protected void onDestroy() {
        // Set first, before the player is released and the removal request goes out.
        isDestroyed = true;
        PlayerActivity.getInstance().release();
        String regId = prefs.getString("regId", null);
        if (regId != null) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("streamId", streamId));
            params.add(new BasicNameValuePair("regId", regId));
            // No listener: the reply to the removal is ignored.
            RequestManager.makePostRequest(this, RequestManager.REMOVE_REGID_REQUEST, RequestManager.REMOVE_REGID_RESPONSE, null, params, null);
        }
        // Cleared so the statics hold no view of the destroyed screen; updatePlayerLayout sets
        // them again on the next screen.
        lvYoutubeChat = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the open profile popup through the same listener class as its close
        // icon, and leaves the screen only when no popup is open.
        if (isProfilePopupVisible) {
            new YoutubePlayerActivity$3(this).onClick(profilePopup);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation redraws the player from the stored isFullScreen value.
        updatePlayerLayout();
    }

    /** Player over the whole screen with the chat on top of it, or back above the details. */
    void toggleFullScreen() {
        PlayerActivity player = PlayerActivity.getInstance();
        // The flag is flipped first because both the orientation request and updatePlayerLayout
        // read it. Sensor landscape allows either landscape side.
        player.isFullScreen = !player.isFullScreen;
        setRequestedOrientation(player.isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        new Handler().postDelayed(new YoutubePlayerActivity$32(this), 3000);
        updatePlayerLayout();
    }

    void updatePlayerLayout() {
        boolean fullScreen = PlayerActivity.getInstance().isFullScreen;
        View player = findViewById(R.id.streaming_layout);
        // Full screen gives the player the whole parent; otherwise it takes the fixed
        // player_height dimension.
        player.getLayoutParams().height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : res.getDimensionPixelSize(R.dimen.player_height);
        player.requestLayout();
        findViewById(R.id.ll_youtube_details).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        if (fullScreen) {
            // Without BELOW the pager is laid over the player in full screen; putting the rule
            // back returns it under the details block.
            pagerParams.removeRule(RelativeLayout.BELOW);
        } else {
            pagerParams.addRule(RelativeLayout.BELOW, R.id.ll_youtube_details);
        }
        pager.requestLayout();
        // "android:switcher:<pager id>:0" is the tag FragmentPagerAdapter gives its page at
        // position 0. The fragment is null before the page exists and its view is null before
        // creation, so both are checked.
        Fragment chat = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        if (chat != null && chat.getView() != null) {
            ((VideoActivityFragment) chat).updateChatView(!fullScreen ? "normal" : isDisplayPortrait() ? "portraitFullscreen" : "landscapeFullscreen");
            // The shared chat list and adapter are refreshed from the fragment's current view each
            // time the layout changes.
            lvYoutubeChat = (ListView) chat.getView().findViewById(R.id.lv_chat_conversation);
            adapter = (YoutubeChatBaseAdapter) lvYoutubeChat.getAdapter();
            new Handler().post(new YoutubePlayerActivity$33(this));
        }
    }

    public void getVideoStreamUrl() {
        List<NameValuePair> params = new ArrayList<>();
        // VIDEO_ID has to be set before this call, since it is sent as is.
        params.add(new BasicNameValuePair("videoId", VIDEO_ID));
        params.add(new BasicNameValuePair("streamId", streamId));
        RequestManager.makeGetRequest(this, RequestManager.GET_VIDEO_STREAM_REQUEST, RequestManager.GET_VIDEO_STREAM_RESPONSE, params, new YoutubePlayerActivity$27(this));
    }

    /** Downloads the playlist of an ended live stream; $28 closes it and plays it. */
    void fetchPlaylistData(String url) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("url", url));
        // FETCH_FILE serves as both the request code and the response code.
        RequestManager.makeGetRequest(this, RequestManager.FETCH_FILE, RequestManager.FETCH_FILE, params, new YoutubePlayerActivity$28(this));
    }

    void sendRequestForChat() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("streamId", streamId));
        RequestManager.makeGetRequest(this, RequestManager.YOUTUBE_CHAT_DATA_REQUEST, RequestManager.YOUTUBE_CHAT_DATA_REPONSE, params, new YoutubePlayerActivity$36(this));
    }

    /** Opens a chatter's profile with what is known, then asks for the counts ($13). */
    public void showProfilePopup(String userId, String imageUrl, String name) {
        // Kept for shareThroughYoutubeIntent, which builds the profile link from it.
        currentProfileUserId = userId;
        ((TextView) findViewById(R.id.tv_popup_name)).setText(AppLibrary.TitleCase(name));
        // The four server counts start at "0" so values from a previously opened profile don't
        // show until the reply arrives.
        for (int id : new int[]{R.id.tv_popup_streams, R.id.tv_popup_followers, R.id.tv_popup_following, R.id.tv_popup_received}) {
            ((TextView) findViewById(id)).setText("0");
        }
        int comments = 0;
        // Comments are counted locally from the chat rows of this user whose feed type is "0";
        // likes come from userLikeMap, with 0 for users missing from it.
        for (YoutubeRowItem item : VideoActivityFragment.getRowItemsList()) {
            if (userId.equals(item.getUserId()) && "0".equals(item.getFeedType())) {
                comments++;
            }
        }
        ((TextView) findViewById(R.id.tv_popup_comments)).setText(String.valueOf(comments));
        ((TextView) findViewById(R.id.tv_popup_likes)).setText(String.valueOf(userLikeMap.containsKey(userId) ? userLikeMap.get(userId) : 0));
        // The follow button is hidden on the viewer's own profile.
        boolean isMe = userId.equals(prefs.getString("user_login_id", ""));
        findViewById(R.id.rl_popup_follow).setVisibility(isMe ? View.GONE : View.VISIBLE);
        findViewById(R.id.rl_notificaton).setVisibility(View.GONE);

        ImageView picture = (ImageView) findViewById(R.id.iv_popup_profile_pic);
        // A letter tile built from the name is used when the URL is missing or contains the given
        // path and "google"; otherwise the picture loads rounded over a default image.
        if (AppLibrary.checkStringObject(imageUrl) == null || (imageUrl.contains("/-XdUIqdMkCWA/") && imageUrl.contains("google"))) {
            Bitmap tile = tileProvider.getLetterTile(name, name, tileSize, tileSize);
            picture.setImageDrawable(new BitmapDrawable(res, tile));
        } else {
            Picasso.with(this).load(imageUrl).placeholder(R.drawable.ic_profile_default_pic).transform(new RoundedTransformation()).into(picture);
        }

        findViewById(R.id.dummy_view).setVisibility(View.VISIBLE);
        profilePopup.setVisibility(View.VISIBLE);
        isProfilePopupVisible = true;
        YoYo.with(Techniques.SlideInUp).duration(300L).playOn(profilePopup);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", userId));
        // Counts are asked for after the popup is shown, so it opens at once with the local
        // values.
        RequestManager.makePostRequest(this, RequestManager.GET_STREAMERS_DETAILS_REQUEST, RequestManager.GET_STREAMERS_DETAILS_RESPONSE, null, params, new YoutubePlayerActivity$13(this));
    }

    /** Fills the profile popup from the user's social counts (the value of 3036). */
    void initializeViewObjects(JSONObject value) throws JSONException {
        // "user" is required, since getJSONObject throws without it; the counts fall back to "0"
        // and the interactions object is optional.
        JSONObject user = value.getJSONObject("user");
        ((TextView) findViewById(R.id.tv_popup_name)).setText(AppLibrary.TitleCase(user.optString("fullName")));
        ((TextView) findViewById(R.id.tv_popup_streams)).setText(value.optString("streamCount", "0"));
        ((TextView) findViewById(R.id.tv_popup_followers)).setText(value.optString("followerCount", "0"));
        ((TextView) findViewById(R.id.tv_popup_following)).setText(value.optString("followedCount", "0"));
        if (user.optJSONObject("interactions") != null) {
            ((TextView) findViewById(R.id.tv_popup_received)).setText(getStringCount(user.optJSONObject("interactions").optInt("recieved")));
        }
        boolean followed = value.optBoolean("isFollowed");
        ImageView followIcon = (ImageView) findViewById(R.id.iv_popup_follow);
        RelativeLayout followBackground = (RelativeLayout) findViewById(R.id.rl_popup_follow);
        TextView followText = (TextView) findViewById(R.id.tv_popup_follow);
        followIcon.setImageResource(followed ? R.drawable.follower_tick : R.drawable.No_Follower);
        followBackground.setBackgroundResource(followed ? R.drawable.following_name_text_bg : R.drawable.following_name_text_bg_normal);
        followText.setText(followed ? "FOLLOWING" : "FOLLOW");
        followBackground.setOnClickListener(new YoutubePlayerActivity$19(this, user, value, followIcon, followBackground, followText));
        ((ImageView) findViewById(R.id.iv_notification)).setImageResource(value.optBoolean("notify") ? R.drawable.ic_bell_waiting : R.drawable.ic_bell);
        // The notification bell shows only for a followed user whose follow button is visible,
        // which excludes the viewer's own profile.
        findViewById(R.id.rl_notificaton).setVisibility(followed && followBackground.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_notificaton).setOnClickListener(new YoutubePlayerActivity$18(this, value, user));
    }

    public boolean isDisplayPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Per-user like counts from the stream's view metrics ({user{_id}, likes}). */
    void initializeLikeMap(JSONArray metrics) {
        // Cleared first, so a refetch replaces the counts rather than merging them. Entries
        // without a user or with zero likes are skipped, and a repeated id keeps the last value:
        // [{u1, 2}, {u1, 3}] leaves u1 → 3.
        userLikeMap.clear();
        for (int i = 0; i < metrics.length(); i++) {
            JSONObject metric = metrics.optJSONObject(i);
            if (metric != null && metric.optJSONObject("user") != null && metric.optInt("likes") > 0) {
                userLikeMap.put(metric.optJSONObject("user").optString("_id"), metric.optInt("likes"));
            }
        }
    }

    public HashMap<String, Integer> getUserLikeMap() {
        return userLikeMap;
    }

    public void incrementLikeObject() {
        likeCount++;
    }

    /** A like from this viewer: to the chat server each time, to the API the first time. */
    public void triggerLikeEvent(View view) {
        String me = prefs.getString("user_login_id", "");
        if (me.equals("")) {
            showLoginConfirmationDialog();
            return;
        }
        // Every tap sends a like over the chat socket, and the floating-avatar effect plays only
        // when the viewer's picture is cached.
        VideoActivityFragment.viewerLikeSocket();
        Bitmap avatar = VideoActivityFragment.viewersProfileImages != null ? VideoActivityFragment.viewersProfileImages.get(me) : null;
        if (avatar != null) {
            // One particle that lives 1500 ms, fades out from 500 to 1300 ms, and grows from 0.2
            // to full size over the first 800 ms.
            new com.plattysoft.leonids.ParticleSystem(this, 1, avatar, 1500L)
                    .setSpeedByComponentsRange(-0.03f, 0.03f, -0.18f, -0.24f)
                    .setAcceleration(3e-05f, -10)
                    .setInitialRotationRange(-30, 30)
                    .addModifier(new com.plattysoft.leonids.modifiers.AlphaModifier(255, 0, 500L, 1300L))
                    .addModifier(new com.plattysoft.leonids.modifiers.ScaleModifier(0.2f, 1.0f, 0L, 800L))
                    .oneShot(likeButton, 1);
        }
        // Only the first like reaches the API; after that the button is no longer clickable, so
        // the local count and the map grow by at most one.
        if (isFirstTimeLiked) {
            // The chat server's echo of a first like counts for the others only (VAF), so it is counted here.
            VideoActivityFragment.incrementInteractions(me);
            incrementLikeObject();
            userLikeMap.put(me, 1);
            isFirstTimeLiked = false;
            likeButton.setClickable(false);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("streamId", streamId));
            params.add(new BasicNameValuePair("eventId", eventId));
            RequestManager.makePostRequest(this, RequestManager.LIKE_VIDEO_REQUEST, RequestManager.LIKE_VIDEO_RESPONSE, null, params, new YoutubePlayerActivity$25(this));
        }
    }

    /** Sends the stream link (or, from the profile popup, the profile link) to one app. */
    public void shareThroughYoutubeIntent(String packageName, boolean fromProfilePopup) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        // From the popup the text is the profile link of currentProfileUserId; otherwise it is
        // "Watch", the event name and getVideoShareLink().
        intent.putExtra(Intent.EXTRA_TEXT, fromProfilePopup ? "http://www.videoapp.example/profile/" + currentProfileUserId
                : "Watch " + tvYoutubeEventName.getText() + " " + getVideoShareLink());
        startActivity(intent);
        // Sharing a profile returns here and is not counted as a share of the stream.
        if (fromProfilePopup) {
            exitShareFollowers();
            return;
        }
        // The share is counted locally, sent to the socket, then reported with the stream's
        // current status.
        shareCount++;
        VideoActivityFragment.viewerShareSocket();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventId", eventId));
        params.add(new BasicNameValuePair("streamId", streamId));
        params.add(new BasicNameValuePair("state", status));
        RequestManager.makePostRequest(this, RequestManager.SHARE_VIDEO_REQUEST, RequestManager.SHARE_VIDEO_RESPONSE, null, params, new YoutubePlayerActivity$26(this));
    }

    public String getVideoShareLink() {
        // The short URL wins when present; otherwise the view-page link uses the session's stream
        // id, or this screen's streamId when the session or its stream is null.
        if (selectedSession != null && AppLibrary.checkStringObject(selectedSession.getShortURL()) != null) {
            return "http://short.example/" + selectedSession.getShortURL();
        }
        return "http://www.videoapp.example/viewPage?sid=" + (selectedSession != null && selectedSession.getStream() != null ? selectedSession.getStream() : streamId);
    }

    /** isEventOwner: the streamer of this screen, whose callbacks re-enable the main follow button. */
    void followUser(String id, boolean isEventOwner) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("followIds", id));
        RequestManager.makePostRequest(this, RequestManager.FOLLOW_USER_REQUEST, RequestManager.FOLLOW_USER_RESPONSE, null, params,
                isEventOwner ? new YoutubePlayerActivity$22(this) : new YoutubePlayerActivity$20(this));
    }

    void unFollowUser(String id, boolean isEventOwner) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("unFollowIds", id));
        RequestManager.makePostRequest(this, RequestManager.UNFOLLOW_USER_REQUEST, RequestManager.UNFOLLOW_USER_RESPONSE, null, params,
                isEventOwner ? new YoutubePlayerActivity$24(this) : new YoutubePlayerActivity$21(this));
    }

    /** Confirmed unfollow of the streamer. */
    void unfollowUserRequest() {
        showFollowState(false);
        // Clamped so the shown count cannot go below zero: 0 stays 0, 5 becomes 4.
        followerCount = Math.max(0, followerCount - 1);
        followerTextView.setText(getStringCount(followerCount));
        followImageView.setClickable(false);
        unFollowUser(userId, true);
    }

    /** The main follow button as $30 draws it; the tag tells followClick the state. */
    void showFollowState(boolean followed) {
        // Opaque grey text when followed, opaque white when not.
        followerTextView.setTextColor(followed ? 0xff7a7a7a : 0xffffffff);
        followerTextView.setBackgroundResource(followed ? R.drawable.follow_background : R.drawable.unfollow_background);
        followImageView.setImageResource(followed ? R.drawable.ic_followed : R.drawable.ic_unfollowed);
        // followClick compares against this tag, so the icon and the tag have to be set together.
        followImageView.setTag(followed ? R.drawable.ic_followed : R.drawable.ic_unfollowed);
    }

    void toggleNotificationRequest(String state, String id) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("state", state));
        params.add(new BasicNameValuePair("followedId", id));
        RequestManager.makePostRequest(this, RequestManager.TOGGLE_NOTIFICATION_REQUEST, RequestManager.TOGGLE_NOTIFICATION_RESPONSE, null, params, new YoutubePlayerActivity$14(this));
    }

    /** Slides in the panel for sharing the profile shown in the popup. */
    void enterShareFollowers() {
        rl_share.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
        anim.setAnimationListener(new YoutubePlayerActivity$16(this));
        ll_share.startAnimation(anim);
    }

    void exitShareFollowers() {
        // The slide-out runs only while the panel is visible, so a second call does not replay it.
        if (rl_share.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);
            anim.setAnimationListener(new YoutubePlayerActivity$17(this));
            ll_share.startAnimation(anim);
        }
    }

    public void showLoginConfirmationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Sign in")
                .setMessage("Sign in to like, chat and follow.")
                .setPositiveButton("Sign in", new YoutubePlayerActivity$10(this))
                .setNegativeButton("Not now", new YoutubePlayerActivity$11(this))
                .show();
    }

    /** Adds the own recording (videoFileUrl) to the device's videos. */
    void addRecordingToMediaLibrary() {
        try {
            // Capacity 4 matches the four columns put below.
            ContentValues values = new ContentValues(4);
            values.put(MediaStore.Video.Media.TITLE, String.valueOf(tvYoutubeEventName.getText()));
            // DATE_ADDED is stored in seconds, hence the division of the milliseconds by 1000.
            values.put(MediaStore.Video.Media.DATE_ADDED, (int) (System.currentTimeMillis() / 1000));
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // The row points at the recording's path from the videoFileUrl extra, and the scan
            // broadcast below uses the Uri of the inserted row.
            values.put(MediaStore.Video.Media.DATA, getIntent().getStringExtra("videoFileUrl"));
            Uri videoEntry = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoEntry));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getStringCount(int count) {
        return AppLibrary.getStringCount(count);
    }

    public double getEventLatitude() {
        // 0.0 when no event details are held; the longitude getter does the same.
        return oldEventDetails != null ? oldEventDetails.getLatitude() : 0.0;
    }

    public double getEventLongitude() {
        return oldEventDetails != null ? oldEventDetails.getLongitude() : 0.0;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isComingFromBroadcast() {
        // False when the extra is absent.
        return getIntent().getBooleanExtra("broadcast_complete", false);
    }

    /** Turns flings on a view into swipe callbacks (SwipeGestureListener); override the ones needed. */
    public class OnSwipeTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new SwipeGestureListener(this));
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The event is consumed only when the detector reports it handled.
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * Empty by default: subclasses override only the directions they need, as onCreate does
         * for up and down.
         */
        public void onSwipeRight() {
        }

        public void onSwipeLeft() {
        }

        public void onSwipeTop() {
        }

        public void onSwipeBottom() {
        }
    }
}
