/*
 * Registers the device with Google Cloud Messaging off the main thread. doInBackground delegates
 * to registerInBackground, which gets the messaging instance if needed, registers, and keeps the
 * id on the activity and through storeRegistrationId. It returns a status message, which
 * onPostExecute passes to the empty onRegistered.
 */
package com.privono.android;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

class NewIntroLogin$8
  extends AsyncTask<Void, Void, String>
{
  final NewIntroLogin loginActivity;

  NewIntroLogin$8(NewIntroLogin loginActivity)
  {
    this.loginActivity = loginActivity;
  }

  @Override
  protected String doInBackground(Void... params)
  {
    return registerInBackground(params);
  }

  @Override
  protected void onPostExecute(String result)
  {
    onRegistered(result);
  }

  protected String registerInBackground(Void... params)
  {
    String message;
    try
    {
      // The instance is kept on the activity, so later tasks reuse it instead of calling
      // getInstance again.
      if (loginActivity.gcm == null) {
        loginActivity.gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(loginActivity.context);
      }
      loginActivity.regId = loginActivity.gcm.register("YOUR_GCM_SENDER_ID");
      Log.d("RegisterActivity", "registerInBackground - regId: " + loginActivity.regId);
      message = "Device registered, registration ID=" + loginActivity.regId;
      loginActivity.storeRegistrationId(loginActivity.context, loginActivity.regId);
    }
    catch (IOException e)
    {
      message = "Error :" + e.getMessage();
      Log.d("RegisterActivity", "Error: " + message);
    }
    Log.d("RegisterActivity", "AsyncTask completed: " + message);
    return message;
  }

  /**
   * Runs on the main thread with the returned message and does nothing with it.
   */
  protected void onRegistered(String result) {}
}
