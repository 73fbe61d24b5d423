/*
 * Parses the first socket argument of the host-init response as JSON and logs it. It then posts
 * NewBroadCastPage$79$1 on socketHandler to update the watching count.
 */
package com.privono.android.broadcast;

import com.github.nkzawa.emitter.Emitter;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$79 implements Emitter.Listener {
    final NewBroadCastPage page;

    NewBroadCastPage$79(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void call(Object... args) {
        try {
            if (args[0] != null) {
                JSONObject jsonObject = new JSONObject(args[0].toString());
                AppLibrary.log_d("NewBroadCastPage", "hostInitResponseObject -" + jsonObject.toString());
                // The text view is set by the posted runnable on socketHandler, not directly
                // inside this socket callback.
                this.page.socketHandler.post(new NewBroadCastPage$79$1(this, jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
