/*
 * Callback for the thumbnail upload request. It logs whether the server reported an error, and
 * calls SocialMediaPost on the page when a context exists, whether or not the request succeeded.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class StreamingActionControllerKitKat$16
  implements RequestManager.OnRequestFinishCallback
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$16(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public boolean isDestroyed()
  {
    return false;
  }
  
  @Override
  public void onBindParams(boolean success, Object result)
  {
    if (success)
    {
      JSONObject response = (JSONObject)result;
      try
      {
        // The error field is compared as text, so only "false" in any letter case counts as
        // success. The value field is logged in both cases.
        if (response.getString("error").equalsIgnoreCase("false")) {
          AppLibrary.log_d("StreamingActionControllerKitKat", "Thumbnail Upload Success, Response:- " + response.getString("value"));
        } else {
          AppLibrary.log_d("StreamingActionControllerKitKat", "Thumbnail Upload Error, Response:- " + response.getString("value"));
        }
      }
      catch (JSONException e)
      {
        // A response without an error or value field is only printed.
        e.printStackTrace();
      }
    }
    // Runs after failed requests as well, so the posting step follows every upload attempt.
    if (this.controller.mContext != null) {
      ((NewBroadCastPage)this.controller.mContext).SocialMediaPost();
    }
  }
}
