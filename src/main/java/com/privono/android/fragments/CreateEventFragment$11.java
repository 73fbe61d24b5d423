package com.privono.android.fragments;

import android.os.Handler;
import android.view.View;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls pre-event creation. "pending" or a failed request asks again after 500 ms, and "finished"
 * shows the go-live button. Any other value stops polling with no visible change.
 */
class CreateEventFragment$11
  implements RequestManager.OnRequestFinishCallback
{
  final CreateEventFragment owner;

  CreateEventFragment$11(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onBindParams(boolean success, Object response)
  {
    try
    {
      JSONObject responseObject = (JSONObject)response;
      if (success) {
        if (responseObject.getString("error").equalsIgnoreCase("false"))
        {
          AppLibrary.log_d("CreateEventFragment", "Pre Event creation status -" + responseObject.getString("value"));
          if (responseObject.getString("value").equals("pending"))
          {
            AppLibrary.log_d("CreateEventFragment", "Pre Event creation pending -" + responseObject.getString("value"));
            // new Handler() binds to the calling thread's Looper.
            new Handler().postDelayed(new CreateEventFragment$11$1(this), 500L);
          }
          else if (responseObject.getString("value").equals("finished"))
          {
            AppLibrary.log_d("CreateEventFragment", "Pre Event creation success -" + responseObject.getString("value"));
            this.owner.hideGoLiveImages();
            this.owner.iv_go_live.setVisibility(View.VISIBLE);
            // CHECK_EVENT_STATUS is removed from the host's intent once creation has finished.
            if (this.owner.getActivity().getIntent().hasExtra("CHECK_EVENT_STATUS")) {
              this.owner.getActivity().getIntent().removeExtra("CHECK_EVENT_STATUS");
            }
          }
        }
        else
        {
          // An error reply asks again at once, with no delay.
          AppLibrary.log_d("CreateEventFragment", "Pre Event creation status error -" + responseObject.getString("value"));
          this.owner.checkPreEventCreatedStatus();
        }
      }
      else
      {
        AppLibrary.log_d("CreateEventFragment", "Pre Event creation request failed");
        // A failed request asks again after 500 ms, as "pending" does.
        new Handler().postDelayed(new CreateEventFragment$11$1(this), 500L);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  public boolean isDestroyed()
  {
    return this.owner.isDestroyed;
  }
}
