/*
 * Click listener for a streamer row's popup area that opens the follow activity's profile popup
 * for the row's JSON object and list position, both captured when the listener was made.
 */
package com.privono.android.data;

import android.view.View;
import android.view.View.OnClickListener;

import org.json.JSONException;
import org.json.JSONObject;

class TopStreamerRowLayout$1 implements OnClickListener {
	final TopStreamerRowLayout layout;
	final JSONObject rowObject;
	final int position;
	
	TopStreamerRowLayout$1(TopStreamerRowLayout layout, JSONObject rowObject, int position){
		this.layout = layout;
		this.rowObject = rowObject;
		this.position = position;
	}
	
	public void onClick(View v) {
		try {
			layout.followActivity.initializeProfilePopup(rowObject, position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
