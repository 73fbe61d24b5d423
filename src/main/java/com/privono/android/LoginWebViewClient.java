/*
 * Runs the sign-in and phone-verification flow from page-load callbacks of the WebView held in the
 * activity's static auth dialog. Until authorization completes, it shows the login page and reacts
 * to the redirect: a code is passed to postLogin, and an access-denied error closes the dialog.
 * After that, the finished URL picks the step: unverified channel pages are shown, error pages are
 * retried, verification pages get injected JavaScript whose alerts LoginWebChromeClient handles,
 * and the signup page after verification shows the terms. The activity's currentUrl marker and the
 * previousUrl preference carry progress from one load to the next.
 */
package com.privono.android;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.privono.android.data.LiveStreamController;
import com.privono.android.util.AppLibrary;

/**
 * A HTML Page callback
 */
class LoginWebViewClient extends WebViewClient {
    final NewIntroLogin activity;
    String authorizationCode;

    LoginWebViewClient(final NewIntroLogin activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, final String currentUrl) {
        super.onPageFinished(view, currentUrl);
        AppLibrary.log_d("I/NewIntroLogin", "Current Url on Page finished - " + currentUrl);


        // authComplete divides the callback into the authorization phase and the channel-setup
        // phase. Once it is set, every later load takes the else branch.
        if (!activity.authComplete) {
            NewIntroLogin.auth_dialog.findViewById(R.id.activity_circular_bar_layout).setVisibility(View.GONE);
            NewIntroLogin.web.setVisibility(View.VISIBLE);
            NewIntroLogin.auth_dialog.setCanceledOnTouchOutside(false);

            // The code query parameter is read through Uri.parse; for example,
            // "...?code=abc&scope=x" gives "abc". Setting authComplete before postLogin means a
            // repeated finish of the same URL cannot post the code a second time.
            if (currentUrl.contains("?code=") && !activity.authComplete) {
                activity.dialog_tv_message.setText("Preparing your channel");
                NewIntroLogin.auth_dialog.findViewById(R.id.activity_circular_bar_layout).setVisibility(View.VISIBLE);
                NewIntroLogin.web.setVisibility(View.GONE);
                authorizationCode = Uri.parse(currentUrl)
                        .getQueryParameter("code");
                Log.i("", "CODE received");
                activity.authComplete = true;

                activity.postLogin(authorizationCode);
            } else if (currentUrl.contains("error=access_denied")) {
                Log.i("", "ACCESS_DENIED_HERE");
                activity.authComplete = true;
                Toast.makeText(activity.getApplicationContext(), "Error Occurred", Toast.LENGTH_SHORT).show();

                NewIntroLogin.auth_dialog.dismiss();
            }
        } else {
            // The page is shown only while preferences hold neither a verified phone nor a matched
            // code, and any stored live stream URL is removed first.
            if ((currentUrl.contains("youtube.com/create_channel") || currentUrl.contains("youtube.com/live_streaming_signup")) && !activity.prefs.getBoolean("user_phone_verified", false) && !activity.prefs.getString("previousUrl", "").equals("action_match_code=1")) {
                activity.prefs.edit().remove("google_live_stream_url").commit();
                NewIntroLogin.auth_dialog.show();
                NewIntroLogin.auth_dialog.findViewById(R.id.activity_circular_bar_layout).setVisibility(View.GONE);
                NewIntroLogin.web.setVisibility(View.VISIBLE);

            }
            else if (currentUrl.contains("oops") || currentUrl.contains("features")) {

                // On an error or features page, a matched code goes back one page; any other state
                // reloads the signup page.
                if (activity.currentUrl.equals("action_match_code=1")) {
                    view.goBack();
                } else {
                    view.loadUrl("http://www.youtube.com/live_streaming_signup");
                }
            } else if (currentUrl.contains("youtube.com/verify_phone_number") && !currentUrl.contains("youtube.com/create_channel")) {

                // With the overlay on, touches on the WebView go to OverlayTouchListener and the
                // view stops taking focus in touch mode.
                if (activity.ENABLE_OVERLAY) {
                    NewIntroLogin.web.setFocusableInTouchMode(false);
                    NewIntroLogin.web.setOnTouchListener(new OverlayTouchListener(this));
                }
                NewIntroLogin.auth_dialog.show();
                NewIntroLogin.auth_dialog.findViewById(R.id.activity_circular_bar_layout).setVisibility(View.GONE);
                NewIntroLogin.web.setVisibility(View.VISIBLE);
                NewIntroLogin.auth_dialog.findViewById(R.id.backLayout).setVisibility(View.VISIBLE);
                NewIntroLogin.auth_dialog.findViewById(R.id.rlreverify).setVisibility(View.GONE);
                NewIntroLogin.auth_dialog.findViewById(R.id.backIcon).setOnClickListener(new CloseDialogClickListener(this));

                // On the send-code step, the overlay path alerts the text of the page's first
                // button content. Without the overlay, a resend control is shown and the
                // normalized number is alerted with its prefix for LoginWebChromeClient to store.
                if (currentUrl.contains("action_send_code=1")) {
                    if (activity.ENABLE_OVERLAY) {
                        AppLibrary.log_i("I/NewIntroLogin", "Sending phone number details (inner HTML)");
                        view.loadUrl("javascript:" + "(function(){var elem = document.getElementById('verify-phone-page');" + "alert(elem.getElementsByClassName('yt-uix-button-content')[0].innerHTML)})()");
                    } else {
                        NewIntroLogin.auth_dialog.findViewById(R.id.rlreverify).setVisibility(View.VISIBLE);
                        NewIntroLogin.auth_dialog.findViewById(R.id.rlreverify).setOnClickListener(new ResendCodeClickListener(this, view));
                        AppLibrary.log_d("I/NewIntroLogin", "Fetching normalized number");
                        view.loadUrl("javascript:" + "alert('normalizedNumber-'+document.getElementsByName('normalized_phone_number')[0].value)");
                    }

                } else if (currentUrl.contains("action_match_code=1")) {
                    // currentUrl must be set before the script runs, because the chrome client's
                    // match-code branch reads it when the alert arrives. activity.timer must
                    // already exist when the overlay is on.
                    activity.currentUrl = "action_match_code=1";
                    AppLibrary.log_i("I/NewIntroLogin", "Checking for wrong verification code");
                    if (activity.ENABLE_OVERLAY) {
                        activity.timer.cancel();
                    }
                    view.loadUrl("javascript:" + "alert(document.getElementById('invalid-verification-code-section'))");
                } else {
                    // On any other verification page with the overlay on, the dialog is hidden,
                    // the stored code is cleared and the selected country code is alerted with its
                    // prefix.
                    if (activity.ENABLE_OVERLAY) {
                        NewIntroLogin.auth_dialog.hide();
                        LiveStreamController.getInstance().setVerificationCode("");
                        view.loadUrl("javascript:" + "alert('CountryCode-'+document.getElementById('country-code-select').value);");
                    }
                }

            } else if (currentUrl.contains("youtube.com/live_streaming_signup") && (activity.prefs.getBoolean("user_phone_verified", false) || activity.prefs.getString("previousUrl", "").equals("action_match_code=1"))) {
                AppLibrary.log_d("I/NewIntroLogin", "On Agreement Page..");
                activity.getEnableLiveStreamingStatusFinal(activity.prefs.getString("user_login_id", null));
                if (activity.ENABLE_OVERLAY) {

                    activity.userConfirmationRelativeLayout.setVisibility(View.GONE);
                    activity.userProfileRelativeLayout.setVisibility(View.GONE);
                    activity.numberErrorTextView.setVisibility(View.GONE);
                    activity.confirmErrorTextView.setVisibility(View.GONE);
                    activity.userAgreementLayout.setVisibility(View.VISIBLE);
                    activity.rl_enable_live_stream_progress.setVisibility(View.GONE);
                    activity.toolbar.setVisibility(View.GONE);


                    activity.agreeTermsImageView.setOnClickListener(new AgreeTermsClickListener(this, view));

                    activity.cancelTermsImageView.setOnClickListener(new CancelTermsClickListener(this));
                } else {
                    NewIntroLogin.auth_dialog.show();
                    NewIntroLogin.auth_dialog.findViewById(R.id.activity_circular_bar_layout).setVisibility(View.GONE);
                    NewIntroLogin.web.setVisibility(View.VISIBLE);
                }
            }


        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (url.contains("create_channel")) {
            AppLibrary.log_d("I/NewIntroLogin", "Create Channel page loading...Starting loader..");
        }

        if (activity.ENABLE_OVERLAY && url.contains("youtube.com/verify_phone_number") && !url.contains("youtube.com/create_channel")) {
            NewIntroLogin.auth_dialog.hide();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLibrary.log_i("url from Override =", url);
        return false;

    }


}
