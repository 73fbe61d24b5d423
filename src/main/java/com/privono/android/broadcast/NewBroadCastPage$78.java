/*
 * Handles a socket callback carrying a viewer's join payload. It parses the first argument as JSON
 * and tags it as a "joined" feed entry. It then hands the object, the viewer's id and the profile
 * image URL to a NewBroadCastPage$78$1 runnable posted on the page's socketHandler.
 */
package com.privono.android.broadcast;

import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$78 implements Emitter.Listener {
    final NewBroadCastPage page;

    NewBroadCastPage$78(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void call(Object... args) {
        if (args[0] != null) {
            try {
                JSONObject object = new JSONObject(args[0].toString());
                String userId = object.optString("userId");
                String imageURL = object.optString("profileImage");
                // The payload object itself gets the message and feedType keys before it is passed
                // on, so the posted runnable sees them too.
                object.put("message", "joined");
                object.put("feedType", "4");
                if (this.page.VERBOSE) {
                    Log.d("NewBroadCastPage", "Socket, Adding image for id : " + userId + ", Image url -" + imageURL);
                }
                // optString yields "" for a missing userId, so a non-anonymous payload without an
                // id is logged but never posted.
                if (object.optBoolean("anonymous") || !userId.equals("")) {
                    if (this.page.VERBOSE) {
                        AppLibrary.log_d("NewBroadCastPage", "Inside join if statement");
                    }
                    this.page.socketHandler.post(new NewBroadCastPage$78$1(this, userId, object, imageURL));
                }
                Log.d("NewBroadCastPage", "Socket client event joined: " + object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppLibrary.log_d("NewBroadCastPage", "Socket client event joined returned null");
        }
    }
}
