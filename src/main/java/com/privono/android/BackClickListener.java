/*
 * Sends the user back to the live streaming signup page in the shared WebView and shows a wait
 * message in place of the code-entry panel while the page reloads.
 */
package com.privono.android;

import android.view.View;
import android.webkit.WebView;

import com.privono.android.util.AppLibrary;

class BackClickListener implements View.OnClickListener {
    final LoginWebChromeClient chromeClient;
    final WebView webView;

    BackClickListener(LoginWebChromeClient chromeClient, WebView view) {
        this.chromeClient = chromeClient;
        webView = view;
    }

    @Override
    public void onClick(View v) {
        AppLibrary.log_d("I/NewIntroLogin", "Clicking back button");
        chromeClient.activity.rl_enable_live_stream_progress.setVisibility(View.VISIBLE);
        chromeClient.activity.toolbar.setVisibility(View.VISIBLE);
        chromeClient.activity.tv_message.setText("Please wait...");
        // Making the back layout unclickable stops repeated taps from queueing more reloads of the
        // signup page.
        chromeClient.activity.backButtonLayout.setClickable(false);
        webView.loadUrl("http://www.youtube.com/live_streaming_signup");
        chromeClient.activity.userConfirmationRelativeLayout.setVisibility(View.GONE);
    }
}
