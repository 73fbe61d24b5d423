/*
 * Fetches a GCM registration token and posts it to the app server, recording the outcome in the
 * "app_settings" preferences. onHandleIntent runs on the IntentService worker thread, stores the
 * token in the token field and calls sendRegistrationToServer, whose callback later reads that
 * same field to save it as regId. sent_updated_token becomes true only when the server replies
 * with error "false"; a thrown exception, a failed request or an error reply set it false.
 */
package com.privono.android.chatsetup;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    SharedPreferences preferences;
    String token;

    public RegistrationIntentService() {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        preferences = getSharedPreferences("app_settings",
                MODE_PRIVATE);

        // TAG is one constant string for the whole process, so concurrent refreshes fetch and send
        // tokens one after another.
        try {

            // Process concurrent refreshes one at a time.
            synchronized (TAG) {

                InstanceID instanceID = InstanceID.getInstance(this);
                // getToken blocks on the network, which is allowed on this worker thread; a
                // failure throws and is handled by the catch below.
                token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                        "GCM", null);
                Log.i(TAG, "Generated GCM Registration Token");

                // send the token to the server
                sendRegistrationToServer();


            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // mark the token as not sent
            preferences.edit().putBoolean("sent_updated_token", false).commit();
        }
    }


    /**
     * Sends the GCM registration token to the app server.
     */
    private void sendRegistrationToServer() {
        List<NameValuePair> nameValuePairsList = new ArrayList<NameValuePair>();
        nameValuePairsList.add(new BasicNameValuePair("[user][gcmId]", token));
        RequestManager.makePostRequest(this, RequestManager.USER_PROFILE_PICTURE_UPDATE_REQUEST, RequestManager.USER_PROFILE_PICTURE_UPDATE_RESPONSE, null, nameValuePairsList,
                gcmIdUpdateCallback);
    }

    private RequestManager.OnRequestFinishCallback gcmIdUpdateCallback = new RequestManager.OnRequestFinishCallback() {
        @Override
        public void onBindParams(boolean success, Object resultObj) {
            if (success) {
                JSONObject jsonObject = (JSONObject) resultObj;

                try {
                    // A reply without an "error" key throws JSONException, which is only printed,
                    // leaving sent_updated_token unchanged.
                    String error = jsonObject.getString("error");
                    if (error.equalsIgnoreCase("false")) {

                        AppLibrary.log_d(TAG, "GcmId updated!");

                        // update account
                        SharedPreferences.Editor prefEditor = preferences.edit();

                        // The token is committed on its own, then the flag in a second commit, so
                        // a crash between them can leave regId stored with the flag not yet true.
                        prefEditor.putString("regId", token).commit();

                        prefEditor.putBoolean("sent_updated_token", true);
                        prefEditor.commit();

                    } else {
                        AppLibrary.log_e(TAG, "Error updating GcmId!" + jsonObject.getString("value"));
                        preferences.edit().putBoolean("sent_updated_token", false).commit();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                preferences.edit().putBoolean("sent_updated_token", false).commit();

            }
        }

        @Override
        public boolean isDestroyed() {
            return false;
        }
    };


}
