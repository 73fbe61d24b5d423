/*
 * Sends the user back to the live streaming signup page in the shared WebView so verification can
 * start again, with a wait message shown and the code-entry panel hidden.
 */
package com.privono.android;

import android.view.View;
import android.webkit.WebView;

import com.privono.android.util.AppLibrary;

class ReVerifyClickListener implements View.OnClickListener {
    final LoginWebChromeClient chromeClient;
    final WebView webView;

    ReVerifyClickListener(LoginWebChromeClient chromeClient, WebView view) {
        this.chromeClient = chromeClient;
        webView = view;
    }

    @Override
    public void onClick(View v) {
        AppLibrary.log_d("I/NewIntroLogin", "Clicking back button");
        chromeClient.activity.rl_enable_live_stream_progress.setVisibility(View.VISIBLE);
        chromeClient.activity.toolbar.setVisibility(View.VISIBLE);
        chromeClient.activity.tv_message.setText("Please wait...");
        // It is the back layout that becomes unclickable here, so a back tap cannot start a second
        // reload meanwhile.
        chromeClient.activity.backButtonLayout.setClickable(false);
        webView.loadUrl("http://www.youtube.com/live_streaming_signup");
        chromeClient.activity.userConfirmationRelativeLayout.setVisibility(View.GONE);
    }
}
