/*
 * Screen that lists streamers in a ViewPager and lets the user follow or unfollow them from a
 * profile popup. onCreate wires the views and then posts a get-streamers request; its callback
 * fills streamerList and attaches the pager adapter. getStreamerList exposes that list, and
 * initializeProfilePopup shows one streamer record. The popup's follow icon keeps its state in its
 * tag, which the toggle handler reads before it calls followStreamerRequest or
 * unFollowUserRequest. The three request callbacks are created in the constructor and report the
 * public isDestroyed flag, which onDestroy raises.
 */
package com.privono.android.activities;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.privono.android.R;
import com.privono.android.Splash;
import com.privono.android.adapters.LetterTileProvider;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.apihandling.RequestManager.OnRequestFinishCallback;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowStreamersActivity extends FragmentActivity {
    PagerAdapter adapter;
    /**
     * Public so the request callbacks can report it; it is set only in onDestroy.
     */
    public boolean isDestroyed = false;
    ImageView followImageView;
    /**
     * Created empty in initializeObjects and handed out by getFollowStreamerList; nothing in this
     * class adds to it.
     */
    public List<String> followList;
    ViewPager followPager;
    private RelativeLayout loader;
    /**
     * The request callbacks are built in the constructor, so they already exist when onCreate
     * sends the first request.
     */
    private RequestManager.OnRequestFinishCallback getStreamersCallback;
    LetterTileProvider tileProvider;
    private RequestManager.OnRequestFinishCallback followUserCallback;
    private RequestManager.OnRequestFinishCallback unfollowUserCallback;
    private RelativeLayout overlay;
    private RelativeLayout popupRoot;
    Resources res;
    private final String TAG = "FollowStreamerActivity";
    /**
     * Null until a good get-streamers response arrives; each buildStreamersList call replaces it
     * with a new list.
     */
    private List<JSONObject> streamerList;
    /**
     * Edge length in pixels of the square letter tiles drawn when a profile has no usable picture.
     */
    int tileSize;

    public FollowStreamersActivity() {
        this.getStreamersCallback = new FollowStreamersActivity$3(this);
        this.followUserCallback = new FollowStreamersActivity$4(this);
        this.unfollowUserCallback = new FollowStreamersActivity$5(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_streamer);
        Splash.isCameraOpenChecker = true;
        this.res = getResources();
        this.tileSize = this.res.getDimensionPixelSize(R.dimen.letter_tile_size);
        this.tileProvider = new LetterTileProvider(this);
        // The views must be looked up before the request goes out, because its callback sets the
        // adapter on followPager.
        initializeObjects();
        getStreamersRequest();
    }

    private void initializeObjects() {
        this.loader = (RelativeLayout) findViewById(R.id.load);
        this.followList = new ArrayList();
        this.followPager = (ViewPager) findViewById(R.id.pager);
        findViewById(R.id.activity_skipFollow).setOnClickListener(new FollowStreamersActivity$1(this));
        findViewById(R.id.activity_streamer_single_follow).setOnClickListener(new FollowStreamersActivity$2(this));
    }

    @Override
    public void onBackPressed() {
        // While the popup overlay is visible, Back closes the popup instead of
        // leaving the screen.
        if (findViewById(R.id.layout_popup_overlay).getVisibility() == View.VISIBLE) {
            hideProfilePopUp();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onActivityPause below, so the AppsFlyer SDK sees each period this screen is
        // in the foreground.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    private void getStreamersRequest() {
        List<NameValuePair> params = new ArrayList();
        // The request carries a single neglect parameter with an empty value, and its response
        // goes to getStreamersCallback.
        params.add(new BasicNameValuePair("neglect", ""));
        RequestManager.makePostRequest(this, RequestManager.GET_STREAMERS_REQUEST, RequestManager.GET_STREAMERS_RESPONSE, null, params, this.getStreamersCallback);
    }

    /**
     * A JSONException part-way through stops the copy and keeps the entries added before it.
     */
    final void buildStreamersList(JSONArray streamerList) {
        this.streamerList = new ArrayList();
        try {
            for (int i = 0; i < streamerList.length(); i++) {
                this.streamerList.add(streamerList.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list itself, not a copy, and returns null before the first good response.
     */
    public List getStreamerList() {
        return this.streamerList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; callbacks that arrive later see true through isDestroyed().
        this.isDestroyed = true;
    }

    public List getFollowStreamerList() {
        return this.followList;
    }

    /**
     * With type "popup", the icon and tag change at once, before the server answers; this needs
     * followImageView to have been set by initializeProfilePopup. Any other type only sends the
     * request, and the follow callback only logs the result.
     */
    public void followStreamerRequest(String streamerId, String type) {
        if (type.equals("popup")) {
            this.followImageView.setImageResource(R.drawable.follow_green);
            this.followImageView.setTag(Integer.valueOf(R.drawable.follow_green));
        }
        List<NameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("followIds", streamerId));
        RequestManager.makePostRequest(this, RequestManager.FOLLOW_USER_REQUEST, RequestManager.FOLLOW_USER_RESPONSE, null, params, this.followUserCallback);
    }

    /**
     * Same flow as followStreamerRequest, but it sends unFollowIds and shows the unfollow
     * drawable.
     */
    public void unFollowUserRequest(String streamerId, String type) {
        if (type.equals("popup")) {
            this.followImageView.setImageResource(R.drawable.unfollow);
            this.followImageView.setTag(Integer.valueOf(R.drawable.unfollow));
        }
        List<NameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("unFollowIds", streamerId));
        RequestManager.makePostRequest(this, RequestManager.UNFOLLOW_USER_REQUEST, RequestManager.UNFOLLOW_USER_RESPONSE, null, params, this.unfollowUserCallback);
    }

    public void initializeProfilePopup(JSONObject rec, int position) throws JSONException {
        // Finds the current page fragment by the tag format the support library's
        // FragmentPagerAdapter uses for its pages, android:switcher:<pager id>:<position>; the
        // result may be null and is passed to the toggle handler as it is.
        Fragment topStreamPage = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + this.followPager.getCurrentItem());
        JSONObject user = rec.getJSONObject("user");
        this.popupRoot = (RelativeLayout) findViewById(R.id.layout_popup_profile);
        // Listeners are created again on every call and replace the previous popup's ones, so the
        // toggle handler always holds the record now shown.
        this.popupRoot.setOnClickListener(new FollowStreamersActivity$6(this));
        this.overlay = (RelativeLayout) findViewById(R.id.layout_popup_overlay);
        this.overlay.setOnClickListener(new FollowStreamersActivity$7(this));
        this.overlay.setVisibility(View.VISIBLE);
        this.popupRoot.setVisibility(View.VISIBLE);
        // Slides the card up over 100 ms; hideProfilePopUp plays the matching slide-out.
        YoYo.with(Techniques.SlideInUp).duration(100L).playOn(this.popupRoot);
        this.popupRoot.findViewById(R.id.btn_closePopup).setOnClickListener(new FollowStreamersActivity$8(this));
        this.followImageView = (ImageView) this.popupRoot.findViewById(R.id.image_topSteamer_follow);
        // The tag mirrors the drawable, because an ImageView cannot report which resource it
        // shows; the toggle handler compares the tag with R.drawable.unfollow.
        if (rec.getBoolean("isFollowed")) {
            this.followImageView.setImageResource(R.drawable.follow_green);
            this.followImageView.setTag(Integer.valueOf(R.drawable.follow_green));
        } else {
            this.followImageView.setImageResource(R.drawable.unfollow);
            this.followImageView.setTag(Integer.valueOf(R.drawable.unfollow));
        }
        this.followImageView.setOnClickListener(new FollowStreamersActivity$9(this, user, rec, topStreamPage));
        ImageView pictureUrlImage = (ImageView) this.popupRoot.findViewById(R.id.image_popup_profilePict);
        if (AppLibrary.checkStringObject(user.optString("pictureUrl")) != null) {
            // The remote image is loaded unless the URL contains both the fixed path fragment and
            // "google". In that case, or when pictureUrl is missing, a letter tile built from
            // fullName is shown. For example, a URL containing "google" but not the fragment is
            // still loaded by Picasso.
            if (!user.optString("pictureUrl").contains("/-XdUIqdMkCWA/") || !user.optString("pictureUrl").contains("google")) {
                // Picasso fits the image to the view, applies the rounding transformation and
                // shows the downloadimage drawable if loading fails.
                Picasso.with(this).load(user.getString("pictureUrl")).error(R.drawable.downloadimage).transform(new RoundedTransformation()).fit().into(pictureUrlImage);
            } else {
                pictureUrlImage.setImageDrawable(new BitmapDrawable(this.res, this.tileProvider.getLetterTile(user.getString("fullName"), user.getString("fullName"), this.tileSize, this.tileSize)));
            }
        } else {
            pictureUrlImage.setImageDrawable(new BitmapDrawable(this.res, this.tileProvider.getLetterTile(user.getString("fullName"), user.getString("fullName"), this.tileSize, this.tileSize)));
        }
        ((TextView) this.popupRoot.findViewById(R.id.text_streamerFullName)).setText(AppLibrary.TitleCase(user.getString("fullName")));
        ((TextView) this.popupRoot.findViewById(R.id.noOfStreams)).setText(rec.getString("streamCount"));
        ((TextView) this.popupRoot.findViewById(R.id.noOfFollowers)).setText(rec.getString("followerCount"));
        ((TextView) this.popupRoot.findViewById(R.id.noOfFollowing)).setText(rec.getString("followedCount"));
    }

    /**
     * Needs initializeProfilePopup to have run, since popupRoot and overlay are assigned there.
     * Only the overlay is set GONE; the card stays VISIBLE but slides off screen. onBackPressed
     * tests the overlay alone to decide whether a popup is open.
     */
    final void hideProfilePopUp() {
        YoYo.with(Techniques.SlideOutDown).duration(100L).playOn(this.popupRoot);
        this.overlay.setVisibility(View.GONE);
    }
}
