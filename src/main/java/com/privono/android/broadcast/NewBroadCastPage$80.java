/*
 * On socket connection it marks the page as connected and announces the host by emitting
 * "hostInit" with the current stream id from eventDetails.
 */
package com.privono.android.broadcast;

import android.util.Log;

import com.github.nkzawa.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$80 implements Emitter.Listener {
    final NewBroadCastPage page;

    NewBroadCastPage$80(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void call(Object... args) {
        Log.d("NewBroadCastPage", "Socket is connected");
        // The flag is set before the payload is built, so the retry step in NewBroadCastPage$81
        // stops reconnecting even if the JSON put fails.
        this.page.isSocketConnected = true;
        try {
            JSONObject socketInitObj = new JSONObject();
            socketInitObj.put("streamId", this.page.eventDetails.getPresentStreamId());
            this.page.socket.emit("hostInit", socketInitObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
