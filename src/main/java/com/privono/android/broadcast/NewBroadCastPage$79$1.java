package com.privono.android.broadcast;

import com.privono.android.util.AppLibrary;

import org.json.JSONObject;

/**
 * Posted through socketHandler. Shows the watcher count from the response.
 */
class NewBroadCastPage$79$1 implements Runnable {
    final NewBroadCastPage$79 this$1;
    final JSONObject val$response;

    NewBroadCastPage$79$1(NewBroadCastPage$79 listener, JSONObject response) {
        this.this$1 = listener;
        this.val$response = response;
    }

    @Override
    public void run() {
        if (this.this$1.this$0.VERBOSE) {
            AppLibrary.log_d("NewBroadCastPage", "Currently Watching response -" + this.val$response.toString());
        }
        // optString gives an empty string when "length" is missing, so the text is cleared and
        // nothing throws.
        this.this$1.this$0.tv_num_watching.setText(this.val$response.optString("length"));
    }
}
