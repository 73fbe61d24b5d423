package com.privono.android;

import android.view.View;
import android.webkit.WebView;

import com.privono.android.util.AppLibrary;

/**
 * Resend link of the sign-in dialog (without the overlay): starts the signup again, which leads
 * back to the phone verification page.
 */
class ResendCodeClickListener implements View.OnClickListener {
    final LoginWebViewClient webViewClient;
    final WebView webView;

    ResendCodeClickListener(LoginWebViewClient webViewClient, WebView view) {
        this.webViewClient = webViewClient;
        webView = view;
    }

    @Override
    public void onClick(View v) {
        AppLibrary.log_d("I/NewIntroLogin", "Resending verification code");
        v.setVisibility(View.GONE);
        webView.loadUrl("http://www.youtube.com/live_streaming_signup");
    }
}
