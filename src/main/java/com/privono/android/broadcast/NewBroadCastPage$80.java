package com.privono.android.broadcast;

import android.util.Log;

import com.github.nkzawa.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket connect listener. Marks the page connected, then announces this host for the current
 * stream.
 */
class NewBroadCastPage$80 implements Emitter.Listener {
    final NewBroadCastPage this$0;

    NewBroadCastPage$80(NewBroadCastPage page) {
        this.this$0 = page;
    }

    @Override
    public void call(Object... args) {
        Log.d("NewBroadCastPage", "Socket is connected");
        // Set before emitting, so the retry runnable stops reconnecting.
        this.this$0.isSocketConnected = true;
        try {
            JSONObject socketInitObj = new JSONObject();
            socketInitObj.put("streamId", this.this$0.eventDetails.getPresentStreamId());
            this.this$0.socket.emit("hostInit", socketInitObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
