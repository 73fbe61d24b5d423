/*
 * Submits the code typed in the app to the verification page in the WebView. Input that is too
 * short only shows an error. Otherwise injected JavaScript writes the code into the page's form
 * field and submits the form, with a progress message shown meanwhile.
 */
package com.privono.android;

import android.view.View;

import com.privono.android.util.AppLibrary;

import org.json.JSONObject;

class ConfirmCodeClickListener implements View.OnClickListener {
    final SmsCountdownTimer timer;

    ConfirmCodeClickListener(SmsCountdownTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onClick(View v) {
        // Fewer than six characters counts as incomplete; for example, "12345" shows the error and
        // nothing is sent to the page.
        if (timer.chromeClient.activity.verifyCodeEditText.getText().toString().length() < 6) {
            timer.chromeClient.activity.confirmErrorTextView.setVisibility(View.VISIBLE);
        } else {
            timer.chromeClient.activity.tv_message.setText("Confirming verification code ...");
            timer.chromeClient.activity.rl_enable_live_stream_progress.setVisibility(View.VISIBLE);
            timer.chromeClient.activity.toolbar.setVisibility(View.VISIBLE);
            AppLibrary.log_i("I/NewIntroLogin", "Submitting your verification code");
            // The code is passed as a quoted JS string so leading zeros and other characters survive intact
            String javascript = "javascript:" + "document.getElementById('verification-code-input').value=" + JSONObject.quote(timer.chromeClient.activity.verifyCodeEditText.getText().toString()) + ";" +
                    "document.getElementById('input-verification-code-form').submit();";
            timer.webView.loadUrl(javascript);
        }
    }
}
