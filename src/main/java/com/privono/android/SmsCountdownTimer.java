/*
 * Counts down the wait for the verification message, then switches the overlay to the code-entry
 * panel. Each tick shows the whole seconds left in the activity's message. When time runs out, the
 * panels are reset and the confirm button is wired to submit through this timer's WebView.
 */
package com.privono.android;

import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;

import com.privono.android.util.AppLibrary;

class SmsCountdownTimer extends CountDownTimer {
    final LoginWebChromeClient chromeClient;
    final WebView webView;

    SmsCountdownTimer(LoginWebChromeClient chromeClient, long millisInFuture, long countDownInterval, WebView view) {
        super(millisInFuture, countDownInterval);
        this.chromeClient = chromeClient;
        webView = view;

    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The shown count is replaced unless the new whole-second value equals it or is exactly
        // one above it. For example, with 10 shown, 9400 ms becomes 9 and replaces it, but 11
        // would not.
        if (millisUntilFinished / 1000 != chromeClient.activity.timertext && millisUntilFinished / 1000 != chromeClient.activity.timertext + 1) {

            chromeClient.activity.timertext = (int) (millisUntilFinished / 1000);
        }
        chromeClient.activity.tv_message.setText("Waiting for Google Verification Call : " + String.valueOf(chromeClient.activity.timertext));
    }

    @Override
    public void onFinish() {
        AppLibrary.log_i("I/NewIntroLogin", "No SMS in 30 seconds :(...");
        chromeClient.activity.numberErrorTextView.setVisibility(View.GONE);
        chromeClient.activity.confirmErrorTextView.setVisibility(View.GONE);
        chromeClient.activity.userProfileRelativeLayout.setVisibility(View.GONE);
        chromeClient.activity.userConfirmationRelativeLayout.setVisibility(View.VISIBLE);
        chromeClient.activity.rl_enable_live_stream_progress.setVisibility(View.GONE);
        chromeClient.activity.toolbar.setVisibility(View.GONE);
        chromeClient.activity.confirmImageView.setOnClickListener(new ConfirmCodeClickListener(this));
    }
}
