package com.privono.android.broadcast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

// logs the result of the thumbnail upload request
class StreamingActionControllerLegacy$6 implements RequestManager.OnRequestFinishCallback 
{
	// just a straight pointer to the parent instance
	final StreamingActionControllerLegacy controller;
	
	StreamingActionControllerLegacy$6(StreamingActionControllerLegacy controller){
	    this.controller = controller;
	}
	
	@Override
	public void onBindParams(boolean success, Object result) {
		// The response is read only when success is true. The "error" field is a string,
		// compared with "false" regardless of case.
		if(success){
			JSONObject response = (JSONObject)result;
			try {
				if(response.getString("error").equalsIgnoreCase("false"))
				{
					AppLibrary.log_d("StreamingActionControllerLegacy", "Thumbnail Upload Success, Response:- "+response.getString("value"));

				}
				else
				{
					AppLibrary.log_d("StreamingActionControllerLegacy", "Thumbnail Upload Error, Response:- "+response.getString("value"));
				}
			} catch (JSONException e) {
				// A missing "error" or "value" field is only printed.
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isDestroyed() {
		return false;
	}
}
