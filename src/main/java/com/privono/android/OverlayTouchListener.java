package com.privono.android;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch on the WebView while the native overlay drives the page.
 */
class OverlayTouchListener implements View.OnTouchListener {
    final LoginWebViewClient webViewClient;

    OverlayTouchListener(LoginWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
