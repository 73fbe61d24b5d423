package com.privono.android;

import android.view.View;
import android.webkit.WebView;

import com.privono.android.util.AppLibrary;

/**
 * Agree button of the agreement panel: ticks and submits the signup form of the page. The status
 * poll started on the agreement page then moves on once live streaming is enabled.
 */
class AgreeTermsClickListener implements View.OnClickListener {
    final LoginWebViewClient webViewClient;
    final WebView webView;

    AgreeTermsClickListener(LoginWebViewClient webViewClient, WebView view) {
        this.webViewClient = webViewClient;
        webView = view;
    }

    @Override
    public void onClick(View v) {
        NewIntroLogin activity = webViewClient.activity;
        AppLibrary.log_i("I/NewIntroLogin", "Agreeing to the live streaming terms");
        activity.userAgreementLayout.setVisibility(View.GONE);
        activity.rl_enable_live_stream_progress.setVisibility(View.VISIBLE);
        activity.toolbar.setVisibility(View.VISIBLE);
        activity.tv_message.setText("Enabling live streaming...");
        webView.loadUrl("javascript:(function(){var f=document.forms[0];var c=f.querySelectorAll('input[type=checkbox]');"
                + "for(var i=0;i<c.length;i++){c[i].checked=true;}f.submit();})()");
    }
}
