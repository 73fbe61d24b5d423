/*
 * Keeps one process-wide player bound to a container view. initializePlayer stores the context and
 * container, attaches a fresh status label and starts playback; reInitializePlayer swaps only the
 * source; release drops every reference while the single instance itself lives on.
 * initializePlayer must run before reInitializePlayer, which needs the stored context. The label's
 * text then follows the state and error callbacks that util.ExoPlayer sends to this listener.
 */
package com.privono.android.ExoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayerImpl;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.ExoPlayer;
import com.privono.android.util.ExtractorRendererBuilder;

import java.io.File;

/**
 * The viewer's stream player, one per process (getInstance()); not an Activity. It plays an HLS
 * URL, a local playlist or an mp4 path into the container it is given, through util.ExoPlayer and
 * ExtractorRendererBuilder, and shows the playback state on a line in the container.
 */
public class PlayerActivity implements ExoPlayer.Listener {
    private static final String TAG = "PlayerActivity";
    /**
     * Created lazily by getInstance and never reset, so every screen shares the same object and
     * its fields.
     */
    private static PlayerActivity instance;

    public boolean isFullScreen;
    /** Set when a live stream has ended and the same screen goes on with its recording. */
    public boolean transition_to_complete;

    private Context context;
    private ViewGroup container;
    private TextView statusView;
    private ExoPlayer player;
    private String url;
    private boolean isLive, isStopped;

    public static synchronized PlayerActivity getInstance() {
        if (instance == null) {
            instance = new PlayerActivity();
        }
        return instance;
    }

    public void initializePlayer(Context context, View container, String url, boolean isLive, boolean isStopped) {
        this.context = context;
        this.container = (ViewGroup) container;
        // The label from an earlier call is detached from its old parent first, so initializing
        // again on another container leaves no stale label behind.
        if (statusView != null && statusView.getParent() != null) {
            ((ViewGroup) statusView.getParent()).removeView(statusView);
        }
        statusView = new TextView(context);
        statusView.setTextColor(Color.WHITE);
        // ARGB colour: black at 0x99 alpha, about 60% opaque, so the video shows through behind
        // the text.
        statusView.setBackgroundColor(0x99000000);
        statusView.setPadding(16, 8, 16, 8);
        // The cast above requires container to be a ViewGroup. FrameLayout parameters with TOP |
        // START gravity pin the label to the container's top-start corner.
        this.container.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        reInitializePlayer(url, isLive, isStopped);
    }

    /** Plays another URL or file in the container of initializePlayer. */
    public void reInitializePlayer(String url, boolean isLive, boolean isStopped) {
        // The previous player is released before the new one is built, so two streams never play
        // or hold decoders at once.
        releasePlayer();
        this.url = url;
        this.isLive = isLive;
        this.isStopped = isStopped;
        AppLibrary.log_d(TAG, "Playing " + url + " live=" + isLive + " stopped=" + isStopped);
        // A string containing "://" is treated as a URL and passed through RequestManager.hostUrl;
        // anything else is taken as a file path, so "/sdcard/clip.mp4" becomes a file Uri. A null
        // url throws here.
        Uri uri = url.contains("://") ? Uri.parse(RequestManager.hostUrl(url)) : Uri.fromFile(new File(url));
        player = new ExoPlayer(new ExtractorRendererBuilder(context, "privono-android", uri, null));
        player.addListener(this);
        // prepare() starts loading; with play-when-ready set, playback begins as soon as enough is
        // buffered.
        player.prepare();
        player.setPlayWhenReady(true);
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** The viewer screen has gone. */
    public void release() {
        releasePlayer();
        // Clearing context and container lets the old screen be collected, because the singleton
        // outlives it.
        context = null;
        container = null;
        statusView = null;
        url = null;
        isFullScreen = false;
        transition_to_complete = false;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        String text;
        switch (playbackState) {
            case ExoPlayerImpl.STATE_PREPARING:
            case ExoPlayerImpl.STATE_BUFFERING:
                text = "Loading…";
                break;
            case ExoPlayerImpl.STATE_READY:
                // "LIVE" shows only for a live stream that is not stopped. A stopped live stream,
                // like any recording, shows "Playing" or "Paused" depending on playWhenReady.
                text = isLive && !isStopped ? "LIVE" : playWhenReady ? "Playing" : "Paused";
                break;
            case ExoPlayerImpl.STATE_ENDED:
                text = "Ended";
                break;
            // Any other state, such as idle, leaves the label as it was.
            default:
                return;
        }
        // statusView is null after release(), so a late callback is ignored.
        if (statusView != null) {
            statusView.setText(text);
        }
    }

    @Override
    public void onError(Exception e) {
        if (statusView != null) {
            // Only the label changes; the failed player stays until the next reInitializePlayer or
            // release.
            statusView.setText("Can't play this video");
        }
    }
}
