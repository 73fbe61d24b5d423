package com.privono.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.privono.android.activities.FollowUserActivity;
import com.privono.android.activities.YoutubePlayerActivity;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.android.util.AppLibrary;

/**
 * Launcher: shows the logo, then routes on the saved sign-in state. A viewPage?sid= link opens
 * that stream, through sign-in when nobody is signed in.
 */
public class Splash extends Activity {
    /**
     * Set by screens opened from the dashboard that are not the camera, so the broadcast page does
     * not resume its preview on return; the broadcast page reads and resets it.
     */
    public static boolean isCameraOpenChecker;
    static final long SPLASH_TIME = 1500;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                route();
            }
        }, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    void route() {
        SharedPreferences prefs = getSharedPreferences("app_settings", MODE_PRIVATE);
        Uri link = getIntent().getData();
        String streamId = link != null ? link.getQueryParameter("sid") : getIntent().getStringExtra("streamId");
        Intent intent;
        if (prefs.getString("user_login_id", null) == null) {
            intent = new Intent(this, NewIntroLogin.class);
            if (streamId != null) {
                intent.putExtra("fromWeb", true);
                intent.putExtra("streamId", streamId);
            }
        } else if (streamId != null) {
            intent = new Intent(this, YoutubePlayerActivity.class);
            intent.putExtra("event_sid", streamId);
            intent.putExtra("Notification", true);
        } else if (!prefs.getBoolean("auto_follow", false)) {
            intent = new Intent(this, FollowUserActivity.class);
        } else {
            intent = new Intent(this, NewBroadCastPage.class);
        }
        AppLibrary.log_i("I/Splash", "Opening " + intent.getComponent().getClassName());
        startActivity(intent);
        finish();
    }
}
