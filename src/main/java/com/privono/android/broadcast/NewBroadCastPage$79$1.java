/*
 * NewBroadCastPage$79 posts this runnable on socketHandler; it shows the watcher count from the
 * host response in tv_num_watching.
 */
package com.privono.android.broadcast;

import com.privono.android.util.AppLibrary;

import org.json.JSONObject;

class NewBroadCastPage$79$1 implements Runnable {
    final NewBroadCastPage$79 listener;
    final JSONObject response;

    NewBroadCastPage$79$1(NewBroadCastPage$79 listener, JSONObject response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        if (this.listener.page.VERBOSE) {
            AppLibrary.log_d("NewBroadCastPage", "Currently Watching response -" + this.response.toString());
        }
        // optString returns "" when "length" is absent, which clears the counter text instead of
        // throwing.
        this.listener.page.tv_num_watching.setText(this.response.optString("length"));
    }
}
