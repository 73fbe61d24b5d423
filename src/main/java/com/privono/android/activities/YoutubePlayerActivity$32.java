package com.privono.android.activities;

class YoutubePlayerActivity$32 implements Runnable {

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$32(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        // 10 is SCREEN_ORIENTATION_FULL_SENSOR, which lets the sensor choose any of the four
        // orientations.
        activity.setRequestedOrientation(10);
    }
}
