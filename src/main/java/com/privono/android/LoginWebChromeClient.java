/*
 * Turns JavaScript alerts from the login and verification pages into steps of the native overlay
 * on the shared activity. Most of these alerts come from scripts that LoginWebViewClient injects.
 * The alert's text picks the branch: a normalized number is stored, a country code opens the
 * profile panel, a rejected number or code goes back a page with an error, the send-code step
 * starts the wait timer, and a matched code records success and presses the page's continue
 * button. Every alert is confirmed and reported as handled.
 */
package com.privono.android;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.privono.android.util.AppLibrary;

import org.json.JSONException;

class LoginWebChromeClient extends WebChromeClient {
    final NewIntroLogin activity;

    LoginWebChromeClient(NewIntroLogin activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AppLibrary.log_d("I/NewIntroLogin", "JSAlert Current Url is - " + url + " message - " + message);

        // The text after the prefix, trimmed, is saved both on the activity and in preferences;
        // for example, "normalizedNumber- 12345" gives "12345".
        if (message.contains("normalizedNumber-")) {
            String normalized_phone_num = message.replace("normalizedNumber-", "").trim();
            AppLibrary.log_d("I/NewIntroLogin", "Normalized number from youtube -" + normalized_phone_num);
            activity.updateExpectedPhoneNumber(normalized_phone_num);
            activity.prefs.edit().putString("expected_user_number", normalized_phone_num).commit();
        } else if (activity.ENABLE_OVERLAY && message.contains("CountryCode-")) {

            activity.userCountryCode = message.replace("CountryCode-", "").trim();

            AppLibrary.log_d("I/NewIntroLogin", "Fetching country code from youtube always..");
            AppLibrary.log_d("I/NewIntroLogin", "Users Country Code is :" + activity.userCountryCode);
            activity.countryNumberTextView.setText("+" + activity.countryCodeNumber);
            // The spinner is positioned by the code's index in codeList, so codeList must follow
            // the same order as the spinner's items.
            activity.countrySpinner.setSelection(activity.codeList.indexOf(activity.userCountryCode));

            activity.userConfirmationRelativeLayout.setVisibility(View.GONE);
            activity.confirmErrorTextView.setVisibility(View.GONE);
            activity.userProfileRelativeLayout.setVisibility(View.VISIBLE);
            activity.toolbar.setVisibility(View.GONE);
            activity.rl_enable_live_stream_progress.setVisibility(View.GONE);
            activity.userNameEditText.setText(activity.prefs.getString("user_name", ""));


            activity.verifyImageView.setOnClickListener(new VerifyClickListener(this));

        } else if (activity.ENABLE_OVERLAY && message.equals("Enter a different phone number")) {
            AppLibrary.log_d("I/NewIntroLogin", "Enter another number.");

            view.goBack();
            activity.userProfileRelativeLayout.setVisibility(View.VISIBLE);
            activity.userConfirmationRelativeLayout.setVisibility(View.GONE);
            activity.numberErrorTextView.setVisibility(View.VISIBLE);
            activity.rl_enable_live_stream_progress.setVisibility(View.GONE);
            activity.toolbar.setVisibility(View.GONE);
        } else if (activity.ENABLE_OVERLAY && message.contains("[object HTMLDivElement]")) {
            activity.isError = true;

            AppLibrary.log_d("I/NewIntroLogin", "Enter a valid code.");


            view.goBack();
            activity.userConfirmationRelativeLayout.setVisibility(View.VISIBLE);
            activity.userProfileRelativeLayout.setVisibility(View.GONE);
            activity.confirmErrorTextView.setVisibility(View.VISIBLE);
            activity.rl_enable_live_stream_progress.setVisibility(View.GONE);
        } else if (activity.ENABLE_OVERLAY && activity.currentUrl.equals("action_send_code=1") && !activity.isError) {
            activity.userProfileRelativeLayout.setVisibility(View.GONE);
            activity.confirmErrorTextView.setVisibility(View.GONE);

            activity.backButtonLayout.setOnClickListener(new BackClickListener(this, view));


            activity.reVerifyLayout.setOnClickListener(new ReVerifyClickListener(this, view));
            activity.smsLatency = System.currentTimeMillis();
            AppLibrary.log_i("I/NewIntroLogin", "Starting Timer for SMS...");
            long timeinms;
            // A voice call waits 60000 ms and an SMS waits 15000 ms. With 1000 ms ticks, that is
            // about 60 or 15 countdown steps before the code-entry panel appears.
            if (activity.verifyRadioGroup.getCheckedRadioButtonId() == R.id.voicecall) {
                timeinms = 60000;
            } else {
                timeinms = 15000;
            }
            activity.timer = new SmsCountdownTimer(this, timeinms, 1000, view).start();
        } else if (activity.currentUrl.equals("action_match_code=1") && message.contains("null")) {
            activity.previousUrl = "action_match_code=1";
            activity.editors = activity.prefs.edit();
            activity.editors.putString("previousUrl", activity.previousUrl);
            activity.editors.commit();
            activity.updateVerifiedPhoneNumber();

            if (activity.ENABLE_OVERLAY) {
                // A JSONException from the request is only printed, so the continue button is
                // still clicked.
                try {
                    activity.verifyUserRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLibrary.log_d("I/NewIntroLogin", "Clicking continue button");
                activity.confirmErrorTextView.setVisibility(View.GONE);

                String continueButtonJscript = "javascript:document.getElementsByClassName('verify-phone-number-success')[0].click();";
                view.loadUrl(continueButtonJscript);


            }
        }
        result.confirm();
        return true;
    }

}
