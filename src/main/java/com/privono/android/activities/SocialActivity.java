/*
 * Shows an event's name, description and location taken from the launching intent, and lets the
 * user switch the Facebook and Twitter share icons on and off. A tap on the tilt-phone icon posts
 * a quick-event request. Its result arrives in bindCallback, which opens BroadCastPage with the
 * returned event details and their first session. Share state is kept in fb_state and
 * twitter_state. isDestroyed is set in onDestroy and reported back through the callback.
 */
package com.privono.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privono.android.R;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.broadcast.BroadCastPage;
import com.privono.android.data.EventDetails;
import com.privono.android.data.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SocialActivity extends android.support.v7.app.AppCompatActivity
        implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView tv_event_name, tv_event_description, tv_event_location;
    private ImageView iv_fb_share, iv_twitter_share, iv_tilt_phone;
    private String eventName = "", eventDescription = "", eventLocation = "";
    private boolean fb_state = false, twitter_state = false;
    /**
     * Reported through bindCallback.isDestroyed(); it is false from creation until onDestroy runs.
     */
    boolean isDestroyed=false;

    Session session;
    EventDetails eventDetails;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_page);

        prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // If an extra is missing from the intent, getStringExtra returns null and replaces the
        // empty-string default.
        eventName = getIntent().getStringExtra("event_name");
        eventDescription = getIntent().getStringExtra("event_description");
        eventLocation = getIntent().getStringExtra("event_location");

        // Set Toolbar as the ActionBar
        toolbar = (Toolbar) findViewById(R.id.commonToolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar has just installed
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.black_back);
        getSupportActionBar().setTitle("Go Live Now");

        tv_event_name = (TextView) findViewById(R.id.tv_event_name);
        tv_event_description = (TextView) findViewById(R.id.tv_event_description);
        tv_event_location = (TextView) findViewById(R.id.tv_event_location);

        iv_fb_share = (ImageView) findViewById(R.id.iv_fb_share);
        iv_twitter_share = (ImageView) findViewById(R.id.iv_twitter_share);
        iv_tilt_phone = (ImageView) findViewById(R.id.iv_tilt_phone);

        tv_event_name.setText(eventName);
        tv_event_description.setText(eventDescription);
        tv_event_location.setText(eventLocation);

        iv_fb_share.setOnClickListener(this);
        iv_twitter_share.setOnClickListener(this);
        iv_tilt_phone.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true, so action_cast and home both count as handled; only other ids take the
        // superclass result.
        boolean toReturn = true;
        int id = item.getItemId();

        switch (id) {
            // The cast item is consumed without any action.
            case R.id.action_cast:
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);

        }

        return toReturn;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_twitter_share:
                // The current state picks the argument: on passes 1 so the toggle turns sharing
                // off, and off passes 0 so it turns on. Example: with twitter_state false, the
                // call is toggleTwitterShare(0, v), which sets it true and shows twitter_toggle.
                if (twitter_state)
                    toggleTwitterShare(1, v);
                else
                    toggleTwitterShare(0, v);
                break;
            case R.id.iv_fb_share:
                if (fb_state)
                    toggleFacebookShare(1, v);
                else
                    toggleFacebookShare(0, v);
                break;
            case R.id.iv_tilt_phone:
                createEventRequest();
                break;
        }
    }

    /**
     * Builds the form list from the intent values and the stored mobile_channel preference, plus a
     * separate list holding format=360p, and hands both to RequestManager; the answer goes to
     * bindCallback.
     */
    private void createEventRequest() {
        List<NameValuePair> postData=new ArrayList<>(3);
        postData.add(new BasicNameValuePair("name", eventName));
        postData.add(new BasicNameValuePair("location", eventLocation));
        // If the preference was never saved, the channel value is null.
        postData.add(new BasicNameValuePair("channel", prefs.getString("mobile_channel", null)));
        postData.add(new BasicNameValuePair("description", eventDescription));

        List<NameValuePair> getData = new ArrayList<NameValuePair>(3);
        getData.add(new BasicNameValuePair("format", "360p"));
        RequestManager.makePostRequest(SocialActivity.this, RequestManager.CREATE_QUICK_EVENT_REQUEST,
                RequestManager.CREATE_EVENT_DETAILS, getData, postData, bindCallback);
    }

    private RequestManager.OnRequestFinishCallback bindCallback = new RequestManager
            .OnRequestFinishCallback() {

        @Override
        public void onBindParams(boolean success, Object result) {
            // On success the result is cast to EventDetails and its first session is taken, so the
            // response must carry at least one session. A failed request does nothing here, which
            // leaves the user on this screen to tap again.
            if (success) {
                eventDetails = (EventDetails) result;
                session = eventDetails.getSessions().get(0);

                Intent i = new Intent(SocialActivity.this,
                        BroadCastPage.class);
                i.putExtra("event_details", eventDetails);
                i.putExtra("session_selected", session);
                // This activity is not finished, so going back from BroadCastPage returns here.
                startActivity(i);
            }
        }

        @Override
        public boolean isDestroyed() {
            return isDestroyed;
        }
    };

    /**
     * toggleValue 0 switches sharing on and any other value switches it off; v must be the
     * ImageView whose icon shows the state.
     */
    private void toggleTwitterShare(int toggleValue, View v) {
        if (toggleValue == 0) {
            twitter_state = true;
            ((ImageView) v).setImageResource(R.drawable.twitter_toggle);
        } else {
            twitter_state = false;
            ((ImageView) v).setImageResource(R.drawable.twitter_toggle_off);
        }
    }

    /**
     * Facebook counterpart of toggleTwitterShare; the off state uses fb_toggle_off.
     */
    private void toggleFacebookShare(int toggleValue, View v) {
        if (toggleValue == 0) {
            fb_state = true;
            ((ImageView) v).setImageResource(R.drawable.facebook_toggle);
        } else {
            fb_state = false;
            ((ImageView) v).setImageResource(R.drawable.fb_toggle_off);
        }
    }
}
