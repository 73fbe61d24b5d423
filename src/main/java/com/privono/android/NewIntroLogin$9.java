/*
 * Sends the live-streaming status GET through RequestManager when run. The activity's
 * enableLiveStreamingStatusCallbackFinal receives the response.
 */
package com.privono.android;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

class NewIntroLogin$9
  implements Runnable
{
  final NewIntroLogin loginActivity;

  NewIntroLogin$9(NewIntroLogin loginActivity)
  {
    this.loginActivity = loginActivity;
  }

  @Override
  public void run()
  {
    AppLibrary.log_i("I/NewIntroLogin", "getEnableLiveStreamingStatus called");
    // No request parameters are passed, so the request carries only the endpoint identifiers.
    RequestManager.makeGetRequest(this.loginActivity, RequestManager.ENABLE_LIVE_STREAMING_REQUEST, RequestManager.ENABLE_LIVE_STREAMING_STATUS, null, this.loginActivity.enableLiveStreamingStatusCallbackFinal);
  }
}
