/*
 * Reports the outcome of a post request with a toast. On success it logs the response and shows
 * "Posted on Facebook", and on failure it shows "Post Failed".
 */
package com.privono.android.broadcast;

import android.widget.Toast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

class NewBroadCastPage$49 implements RequestManager.OnRequestFinishCallback {
    NewBroadCastPage$49(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean success, Object response) {
        if(success) {
            AppLibrary.log_i("NewBroadCastPage", "Facebook Response: " + response.toString());
            Toast.makeText(this.page, "Posted on Facebook", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.page, "Post Failed", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean isDestroyed() {
        // Checks only isDestroyed, unlike the status callbacks, which also check destroyed and
        // pauseStreaming.
        return this.page.isDestroyed;
    }

    final NewBroadCastPage page;
}
