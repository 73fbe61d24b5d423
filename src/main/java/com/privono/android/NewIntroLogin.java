/*
 * Runs the whole sign-in flow in one activity. onCreate builds a full-screen dialog holding the
 * WebView and its clients, fills the country spinner, and then either opens Google's sign-in page
 * or, for a user who is already signed in, goes straight to the live-streaming status check.
 * postLogin sends the authorization code; its reply saves the user to the "app_settings"
 * preferences and requests the status, whose reply NewIntroLogin$7 handles. The phone and terms
 * steps submit the web page's forms through injected JavaScript, and statusPoller repeats the
 * status request every STATUS_POLL_DELAY until the server reports live streaming as enabled. Each
 * callback reports isDestroyed, so its owner can tell that the activity has gone.
 */
package com.privono.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.privono.android.activities.FollowUserActivity;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.android.util.AppLibrary;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sign-in: Google OAuth in a WebView (auth_dialog), then, while YouTube live streaming is not
 * enabled, the YouTube signup and phone verification driven through native panels laid over the
 * page (LoginWebViewClient, LoginWebChromeClient). Ends on FollowUserActivity or NewBroadCastPage.
 */
public class NewIntroLogin extends Activity {
    /**
     * The same tag string appears as a literal in the listener classes, so log lines from the
     * whole flow share it.
     */
    static final String TAG = "I/NewIntroLogin";
    static final String OAUTH_URL = "https://accounts.google.com/o/oauth2/auth?client_id=YOUR_GOOGLE_CLIENT_ID"
            + "&redirect_uri=https://www.api-host.example/oauth2callback&response_type=code&access_type=offline"
            + "&scope=https://www.googleapis.com/auth/youtube%20profile%20email";
    /**
     * Milliseconds between status polls: 3000 ms, so a poll runs about every three seconds.
     */
    static final long STATUS_POLL_DELAY = 3000;

    /**
     * Static so that package classes such as CloseDialogClickListener and CancelTermsClickListener
     * can reach the dialog; each onCreate replaces it with a new one.
     */
    static Dialog auth_dialog;
    static WebView web;

    final boolean ENABLE_OVERLAY = true;
    /**
     * authComplete is cleared by signIn and by a failed login, and set when the activity starts
     * for a signed-in user; isDestroyed is set in onDestroy and read by every callback below.
     */
    boolean authComplete, isError, isDestroyed;
    SharedPreferences prefs;
    SharedPreferences.Editor editors, mEdit;
    /**
     * currentUrl is set to the "action_send_code=1" marker once a number is submitted;
     * countryCodeNumber holds the dial prefix without a "+".
     */
    String currentUrl = "", previousUrl, userCountryCode, countryCodeNumber = "";
    List<String> codeList;
    String[] dialCodes;
    long smsLatency;
    int timertext;
    CountDownTimer timer;
    int requiredVersion;
    String mUploadProfilePicPath = "";
    Context context;
    com.google.android.gms.gcm.GoogleCloudMessaging gcm;
    String regId;
    /**
     * Created during field initialization on the main thread, so the polls it runs execute there
     * and may touch views.
     */
    final Handler handler = new Handler();
    /**
     * Posted by getEnableLiveStreamingStatusFinal and re-posted by
     * enableLiveStreamingStatusCallbackFinal; onDestroy removes it.
     */
    final Runnable statusPoller = new NewIntroLogin$9(this);
    RequestManager.OnRequestFinishCallback enableLiveStreamingStatusCallback = new NewIntroLogin$7(this);

    View toolbar;
    RelativeLayout rl_enable_live_stream_progress, userProfileRelativeLayout, userConfirmationRelativeLayout,
            backButtonLayout, reVerifyLayout, userAgreementLayout;
    TextView tv_message, dialog_tv_message, countryNumberTextView, numberErrorTextView, confirmErrorTextView;
    Spinner countrySpinner;
    EditText userNameEditText, phoneNumberEditText, verifyCodeEditText;
    ImageView verifyImageView, confirmImageView, agreeTermsImageView, cancelTermsImageView;
    RadioGroup verifyRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_intro_login);
        context = getApplicationContext();
        // The same "app_settings" file that Splash reads to choose the first screen, so keys
        // written here decide routing on later launches.
        prefs = getSharedPreferences("app_settings", MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        rl_enable_live_stream_progress = (RelativeLayout) findViewById(R.id.rl_enable_live_stream_progress);
        tv_message = (TextView) findViewById(R.id.tv_message);
        userProfileRelativeLayout = (RelativeLayout) findViewById(R.id.userProfileRelativeLayout);
        countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
        countryNumberTextView = (TextView) findViewById(R.id.countryNumberTextView);
        userNameEditText = (EditText) findViewById(R.id.userNameEditText);
        phoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        verifyImageView = (ImageView) findViewById(R.id.verifyImageView);
        verifyRadioGroup = (RadioGroup) findViewById(R.id.verifyRadioGroup);
        numberErrorTextView = (TextView) findViewById(R.id.numberErrorTextView);
        userConfirmationRelativeLayout = (RelativeLayout) findViewById(R.id.userConfirmationRelativeLayout);
        verifyCodeEditText = (EditText) findViewById(R.id.verifyCodeEditText);
        confirmImageView = (ImageView) findViewById(R.id.confirmImageView);
        confirmErrorTextView = (TextView) findViewById(R.id.confirmErrorTextView);
        backButtonLayout = (RelativeLayout) findViewById(R.id.backButtonLayout);
        reVerifyLayout = (RelativeLayout) findViewById(R.id.reVerifyLayout);
        userAgreementLayout = (RelativeLayout) findViewById(R.id.userAgreementLayout);
        agreeTermsImageView = (ImageView) findViewById(R.id.agreeTermsImageView);
        cancelTermsImageView = (ImageView) findViewById(R.id.cancelTermsImageView);

        auth_dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        auth_dialog.setContentView(R.layout.auth_dialog);
        dialog_tv_message = (TextView) auth_dialog.findViewById(R.id.dialog_tv_message);
        web = (WebView) auth_dialog.findViewById(R.id.webv);
        // JavaScript must be on, because the agree and phone steps drive the page through
        // "javascript:" URLs.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new LoginWebViewClient(this));
        web.setWebChromeClient(new LoginWebChromeClient(this));
        // Cookies are accepted so the Google session set during sign-in carries over to the pages
        // loaded afterwards.
        CookieManager.getInstance().setAcceptCookie(true);

        // The spinner lists ISO country codes; dialCodes holds the matching dial prefixes.
        codeList = Arrays.asList(getResources().getStringArray(R.array.login_country_iso));
        dialCodes = getResources().getStringArray(R.array.login_country_dial);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < codeList.size(); i++) {
            // Labels pair the two arrays: an ISO entry "IN" with dial entry "91" shows as "IN
            // +91".
            labels.add(codeList.get(i) + " +" + dialCodes[i]);
        }
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps countryCodeNumber and the visible prefix in step with the selection.
                countryCodeNumber = dialCodes[position];
                countryNumberTextView.setText("+" + countryCodeNumber);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // The registration task NewIntroLogin$8 runs only when no "regId" is saved; once it is
        // saved, later launches skip it.
        if (prefs.getString("regId", null) == null) {
            new NewIntroLogin$8(this).execute();
        }

        if (getIntent().getBooleanExtra("startEnableLiveStream", false)) {
            // Already signed in: only live streaming is left to enable.
            authComplete = true;
            rl_enable_live_stream_progress.setVisibility(View.VISIBLE);
            tv_message.setText("Checking your YouTube channel...");
            getEnableLiveStreamingStatus();
        } else {
            signIn();
        }
    }

    /**
     * Opens the Google sign-in page in the dialog. Starting over is allowed after a denial.
     */
    void signIn() {
        // Cleared first so that a new attempt after a denial starts from a clean state.
        authComplete = false;
        dialog_tv_message.setText("Loading...");
        auth_dialog.findViewById(R.id.activity_circular_bar_layout).setVisibility(View.VISIBLE);
        // The dialog is shown before the load, so its progress layout covers the page while it
        // loads.
        auth_dialog.show();
        web.loadUrl(OAUTH_URL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // Drops any pending statusPoller and other queued messages, so no poll fires after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
    }

    static int getAppVersion(Context context) {
        try {
            // Returns 0 when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    void storeRegistrationId(Context context, String regId) {
        // commit() writes synchronously, so "regId" is readable at once by postLogin.
        prefs.edit().putString("regId", regId).putInt("appVersion", getAppVersion(context)).commit();
    }

    /**
     * Sends the Google authorization code (3001). The reply's user becomes the signed-in user.
     */
    void postLogin(String code) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("code", code));
        // If NewIntroLogin$8 has not yet saved a registration id, this parameter carries null.
        params.add(new BasicNameValuePair("regId", prefs.getString("regId", null)));
        RequestManager.makePostRequest(this, RequestManager.USER_SIGN_UP_REQUEST, RequestManager.USER_SIGNUP_DETAILS, null, params, loginCallback);
    }

    private final RequestManager.OnRequestFinishCallback loginCallback = new RequestManager.OnRequestFinishCallback() {
        @Override
        public void onBindParams(boolean success, Object result) {
            AppLibrary.log_i(TAG, "Login response: " + success + " : " + result);
            try {
                // A reply counts as success only when success is true and "error" equals "false",
                // ignoring case. A missing "error" key throws JSONException and falls through to
                // the failure path below.
                if (success && ((JSONObject) result).getString("error").equalsIgnoreCase("false")) {
                    JSONObject value = ((JSONObject) result).getJSONObject("value");
                    mEdit = prefs.edit();
                    // "_id" is required, and getString throws without it. The other fields are
                    // optional, with defaults: null channel, false phoneVerified, and the signup
                    // page for liveStreamUrl.
                    mEdit.putString("user_login_id", value.getString("_id"));
                    mEdit.putString("user_name", value.optString("fullName"));
                    mEdit.putString("user_profile_pic_url", value.optString("pictureUrl"));
                    mEdit.putString("mobile_channel", value.optString("channel", null));
                    mEdit.putBoolean("user_phone_verified", value.optBoolean("phoneVerified"));
                    mEdit.putString("google_live_stream_url", value.optString("liveStreamUrl", "http://www.youtube.com/live_streaming_signup"));
                    mEdit.commit();
                    // A saved login moves straight on to the live-streaming check.
                    getEnableLiveStreamingStatus();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached on any rejected or malformed reply: the dialog closes and a toast invites
            // another try.
            authComplete = false;
            auth_dialog.dismiss();
            Toast.makeText(context, "Sign in failed, please try again", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean isDestroyed() {
            return isDestroyed;
        }
    };

    /**
     * Asks whether live streaming is enabled (3010); NewIntroLogin$7 handles the reply.
     */
    void getEnableLiveStreamingStatus() {
        AppLibrary.log_i(TAG, "getEnableLiveStreamingStatus called");
        RequestManager.makeGetRequest(this, RequestManager.ENABLE_LIVE_STREAMING_REQUEST, RequestManager.ENABLE_LIVE_STREAMING_STATUS, null, enableLiveStreamingStatusCallback);
    }

    /**
     * On the agreement page: polls 3010 (NewIntroLogin$9) until live streaming is enabled.
     */
    void getEnableLiveStreamingStatusFinal(String userLoginId) {
        AppLibrary.log_d(TAG, "Polling live streaming status for " + userLoginId);
        // Removing first keeps a single pending poll: two calls one second apart leave one poll,
        // three seconds after the second call.
        handler.removeCallbacks(statusPoller);
        handler.postDelayed(statusPoller, STATUS_POLL_DELAY);
    }

    RequestManager.OnRequestFinishCallback enableLiveStreamingStatusCallbackFinal = new RequestManager.OnRequestFinishCallback() {
        @Override
        public void onBindParams(boolean success, Object result) {
            try {
                // On success, the enabled flag is saved and the dialog closed, and the flow moves
                // on with eventCreated set.
                if (success && ((JSONObject) result).getString("error").equalsIgnoreCase("false")) {
                    prefs.edit().putBoolean("enabled_live_stream", true).commit();
                    auth_dialog.dismiss();
                    goToNextScreen(true);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any other reply, including one that fails to parse, schedules another poll in three
            // seconds; this code has no limit on the retries.
            handler.postDelayed(statusPoller, STATUS_POLL_DELAY);
        }

        @Override
        public boolean isDestroyed() {
            return isDestroyed;
        }
    };

    /**
     * FollowUserActivity on the first run (auto_follow unset), else the broadcast page.
     * eventCreated asks the broadcast page to check the event the enabling created.
     */
    void goToNextScreen(boolean eventCreated) {
        // auto_follow unset or false leads to FollowUserActivity; true leads to NewBroadCastPage.
        Intent intent = new Intent(this, prefs.getBoolean("auto_follow", false) ? NewBroadCastPage.class : FollowUserActivity.class);
        // Holds "" unless the field has been set somewhere else.
        intent.putExtra("UPLOAD_PROFILE_PIC_PATH", mUploadProfilePicPath);
        if (eventCreated) {
            intent.putExtra("CHECK_EVENT_STATUS", true);
        }
        startActivity(intent);
        // Finishing removes the login screen from the back stack.
        finish();
    }

    /**
     * Forced update: sign-in stops here and is not kept; the only way on is the store page.
     */
    void showUpdatePopup() {
        // Removing the login id makes Splash route to sign-in on the next launch.
        prefs.edit().remove("user_login_id").commit();
        auth_dialog.dismiss();
        rl_enable_live_stream_progress.setVisibility(View.GONE);
        // With setCancelable(false), back and outside taps do nothing; only the Update button
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Update required")
                .setMessage("A new version of the app is available. Please update to continue.")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The store app's market scheme is tried first; if no activity handles
                            // it, the https store page opens in a browser.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        finish();
                    }
                })
                .show();
    }

    private final RequestManager.OnRequestFinishCallback phoneCallback = new RequestManager.OnRequestFinishCallback() {
        @Override
        public void onBindParams(boolean success, Object result) {
            // Phone update replies are only logged; the flow never waits on them.
            AppLibrary.log_d(TAG, "Phone request response: " + success + " : " + result);
        }

        @Override
        public boolean isDestroyed() {
            return isDestroyed;
        }
    };

    /**
     * The number YouTube will verify, as YouTube normalized it (3045).
     */
    void updateExpectedPhoneNumber(String normalized) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("number", normalized));
        RequestManager.makePostRequest(this, RequestManager.USER_PHONE_EXPECTED_REQUEST, RequestManager.USER_PHONE_EXPECTED_RESPONSE, null, params, phoneCallback);
    }

    /**
     * YouTube accepted the code: the expected number is now the verified one (3043).
     */
    void updateVerifiedPhoneNumber() {
        // The local flag is set before the request is sent, whatever the server replies.
        prefs.edit().putBoolean("user_phone_verified", true).commit();
        List<NameValuePair> params = new ArrayList<>();
        // Sends the number saved by showVoiceConfirmationDialog, or "" if none was ever saved.
        params.add(new BasicNameValuePair("number", prefs.getString("expected_user_number", "")));
        RequestManager.makePostRequest(this, RequestManager.USER_PHONE_VERIFY_UPDATE, RequestManager.USER_PHONE_VERIFY_UPDATE_RESPONSE, null, params, phoneCallback);
    }

    /**
     * Marks the user's phone as verified on the server (3000).
     */
    void verifyUserRequest() throws JSONException {
        // Sent as one string parameter "phone" holding a JSON object with the number and verified
        // set to true.
        JSONObject phone = new JSONObject();
        phone.put("number", prefs.getString("expected_user_number", ""));
        phone.put("verified", true);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone", phone.toString()));
        RequestManager.makePostRequest(this, RequestManager.USER_VERIFY_PHONE_REQUEST, RequestManager.USER_PHONE_VERIFIED_DETAILS, null, params, phoneCallback);
    }

    /**
     * Confirms the number, then fills and submits YouTube's verification form; the page that
     * follows is the action_send_code=1 step.
     */
    void showVoiceConfirmationDialog() {
        final String number = phoneNumberEditText.getText().toString().trim();
        // An empty number only shows the error text; no dialog opens and nothing is sent.
        if (number.isEmpty()) {
            numberErrorTextView.setVisibility(View.VISIBLE);
            return;
        }
        int position = countrySpinner.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when nothing is selected. The prefix then stays at
        // its last value, and the country below falls back to userCountryCode.
        if (position >= 0) {
            countryCodeNumber = dialCodes[position];
        }
        // The voice radio button selects a call; any other choice, including none, means SMS.
        final boolean voice = verifyRadioGroup.getCheckedRadioButtonId() == R.id.voicecall;
        new AlertDialog.Builder(this)
                .setMessage((voice ? "Google will call you at +" : "Google will send an SMS with a code to +") + countryCodeNumber + " " + number)
                .setNegativeButton("Edit", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isError = false;
                        // Marks the step that should follow, matching the page that the form
                        // submission leads to.
                        currentUrl = "action_send_code=1";
                        numberErrorTextView.setVisibility(View.GONE);
                        rl_enable_live_stream_progress.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                        tv_message.setText("Sending verification code...");
                        // With the overlay the page never reports its normalized number, so the
                        // number entered here is the expected one.
                        prefs.edit().putString("expected_user_number", "+" + countryCodeNumber + number).commit();
                        updateExpectedPhoneNumber("+" + countryCodeNumber + number);
                        // position is captured from the enclosing method, so the country is the
                        // one selected when the dialog opened.
                        String country = position >= 0 ? codeList.get(position) : userCountryCode;
                        // JSONObject.quote turns each value into a quoted, escaped JavaScript
                        // string literal, so quotes in user input cannot break the script. The
                        // script sets the country, the number and the delivery method, then
                        // submits the form on the verify-phone page.
                        web.loadUrl("javascript:(function(){document.getElementById('country-code-select').value=" + JSONObject.quote(country) + ";"
                                + "document.getElementsByName('phone_number')[0].value=" + JSONObject.quote(number) + ";"
                                + "document.getElementsByName('send_code_by')[0].value=" + JSONObject.quote(voice ? "voice" : "sms") + ";"
                                + "document.getElementById('verify-phone-page').getElementsByTagName('form')[0].submit();})()");
                    }
                })
                .show();
    }
}
