/*
 * Handles the response to the live-streaming status request for the login activity and decides
 * where the user goes next. A failed request is sent again by calling
 * getEnableLiveStreamingStatus. On success, a forceUpdate value in the response can stop login at
 * the update popup. Otherwise the handler records the af_login event, stores whether live
 * streaming is enabled, and starts the player, follow, or broadcast screen. For a "notEnabled"
 * reply it may instead show the verification overlay. isDestroyed reports the activity's own flag
 * through the callback interface.
 */
package com.privono.android;

import android.content.Intent;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.privono.android.activities.FollowUserActivity;
import com.privono.android.activities.YoutubePlayerActivity;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class NewIntroLogin$7
  implements RequestManager.OnRequestFinishCallback
{
  /**
   * Outer activity whose prefs, editor, dialog, views and web view every branch reads or changes.
   */
  final NewIntroLogin loginActivity;

  NewIntroLogin$7(NewIntroLogin loginActivity)
  {
    this.loginActivity = loginActivity;
  }

  @Override
  public void onBindParams(boolean success, Object response)
  {
    AppLibrary.log_i("I/NewIntroLogin", "enable live streaming status response: " + success + " : " + response);
    JSONObject json = (JSONObject)response;
    // A fresh editor is taken before branching, so the commits in the branches below write through
    // this editor.
    this.loginActivity.mEdit = this.loginActivity.prefs.edit();
    if (success)
    {
      // A non-zero forceUpdate flag above the installed version blocks login with the update popup
      try
      {
        // When the flags block is absent, optJSONObject gives null and the check is skipped. For
        // example, forceUpdate 12 with installed version 10 shows the popup and returns. A value
        // of 0 means no requirement.
        if (json.optJSONObject("flags") != null)
        {
          this.loginActivity.requiredVersion = json.getJSONObject("flags").optInt("forceUpdate");
          if ((this.loginActivity.requiredVersion != 0) && (this.loginActivity.requiredVersion > NewIntroLogin.getAppVersion(this.loginActivity)))
          {
            AppLibrary.log_d("I/NewIntroLogin", "Showing update popup");
            this.loginActivity.showUpdatePopup();
            return;
          }
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      AppsFlyerLib.trackEvent(this.loginActivity.getApplicationContext(), "af_login", null);
      // A launch from the web opens the player with streamId passed as event_sid. This skips the
      // status check and leaves enabled_live_stream untouched.
      if (this.loginActivity.getIntent().hasExtra("fromWeb"))
      {
        Intent intent = new Intent(this.loginActivity, YoutubePlayerActivity.class);
        intent.putExtra("event_sid", this.loginActivity.getIntent().getStringExtra("streamId"));
        intent.putExtra("Notification", true);
        this.loginActivity.startActivity(intent);
        this.loginActivity.finish();
      }
      else
      {
        try
        {
          AppLibrary.log_i("I/NewIntroLogin", "Enable Live Streaming: " + response.toString());
          // If "error" or "value" is missing, getString throws. Control then lands in the catch
          // below, with no navigation and the dialog still shown.
          if (json.getString("error").equalsIgnoreCase("false"))
          {
            this.loginActivity.mEdit.putBoolean("enabled_live_stream", true);
            this.loginActivity.mEdit.commit();
            // auto_follow defaults to false, so users without it go to the follow screen. Both
            // targets receive the upload profile picture path.
            if (!this.loginActivity.prefs.getBoolean("auto_follow", false))
            {
              NewIntroLogin.auth_dialog.dismiss();
              Intent intent = new Intent(this.loginActivity.getApplicationContext(), FollowUserActivity.class);
              intent.putExtra("UPLOAD_PROFILE_PIC_PATH", this.loginActivity.mUploadProfilePicPath);
              this.loginActivity.startActivity(intent);
              this.loginActivity.finish();
            }
            else
            {
              NewIntroLogin.auth_dialog.dismiss();
              Intent intent = new Intent(this.loginActivity.getApplicationContext(), NewBroadCastPage.class);
              intent.putExtra("UPLOAD_PROFILE_PIC_PATH", this.loginActivity.mUploadProfilePicPath);
              this.loginActivity.startActivity(intent);
              this.loginActivity.finish();
            }
          }
          else
          {
            this.loginActivity.mEdit.putBoolean("enabled_live_stream", false);
            this.loginActivity.mEdit.commit();
            // "500" shows the server-down dialog and "notEnabled" is handled below. Any other
            // value is only logged, leaving the auth dialog up and no screen started.
            if (json.getString("value").equalsIgnoreCase("500"))
            {
              AppLibrary.showServerDownDialog(this.loginActivity);
            }
            else if (json.getString("value").equalsIgnoreCase("notEnabled"))
            {
              // With the overlay, the auth dialog is hidden rather than dismissed, and no activity
              // is started here. The web view loads the sign-up URL stored under
              // google_live_stream_url, or the built-in default.
              if (this.loginActivity.ENABLE_OVERLAY)
              {
                NewIntroLogin.auth_dialog.hide();
                this.loginActivity.rl_enable_live_stream_progress.setVisibility(View.VISIBLE);
                this.loginActivity.toolbar.setVisibility(View.VISIBLE);
                this.loginActivity.tv_message.setText("Awesome, You're almost there!\n\nLets Verify your account...");
                AppLibrary.log_d("I/NewIntroLogin", "Livestreaming URL post login is " + this.loginActivity.prefs.getString("google_live_stream_url", "http://www.youtube.com/live_streaming_signup"));
                NewIntroLogin.web.loadUrl(this.loginActivity.prefs.getString("google_live_stream_url", "http://www.youtube.com/live_streaming_signup"));
              }
              else
              {
                // Without the overlay, the same auto_follow choice is made as on success, but no
                // profile picture path is passed.
                NewIntroLogin.auth_dialog.dismiss();
                if (this.loginActivity.prefs.getBoolean("auto_follow", false))
                {
                  Intent intent = new Intent(this.loginActivity, NewBroadCastPage.class);
                  this.loginActivity.startActivity(intent);
                  this.loginActivity.finish();
                }
                else
                {
                  Intent intent = new Intent(this.loginActivity, FollowUserActivity.class);
                  this.loginActivity.startActivity(intent);
                  this.loginActivity.finish();
                }
              }
            }
            else
            {
              AppLibrary.log_d("I/NewIntroLogin", "Something went wrong, Error -" + json.getString("value"));
            }
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    }
    else
    {
      this.loginActivity.getEnableLiveStreamingStatus();
    }
  }

  @Override
  public boolean isDestroyed()
  {
    // Reads the activity's isDestroyed field, so the result follows the activity's current state.
    return this.loginActivity.isDestroyed;
  }
}
