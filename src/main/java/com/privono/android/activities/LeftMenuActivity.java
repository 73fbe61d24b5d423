package com.privono.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privono.android.util.Constants;

/**
 * Single stream page opened from a stream of UserProfileActivity: plays that stream in
 * YoutubePlayerActivity, as every other stream tap does, and closes.
 */
public class LeftMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, YoutubePlayerActivity.class);
        intent.putExtra("event_sid", getIntent().getStringExtra(Constants.EXTRA_STREAM_ID));
        intent.putExtra("event_thumbnail", getIntent().getStringExtra(Constants.EXTRA_STREAM_PHOTO_URL));
        startActivity(intent);
        finish();
    }
}
