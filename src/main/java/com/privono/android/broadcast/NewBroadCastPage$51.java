/*
 * Callback for the livestarting stop request. Success is only logged and failure is ignored, so
 * the page state is never changed here.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

class NewBroadCastPage$51 implements RequestManager.OnRequestFinishCallback {
    NewBroadCastPage$51(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean success, Object response) {
        if(success) {
            // Expects a non-null response whenever success is true.
            AppLibrary.log_i("NewBroadCastPage", "livestartingStopCallBack success Response: " + response.toString());
        }

    }

    @Override
    public boolean isDestroyed() {
        return this.page.isDestroyed;
    }

    final NewBroadCastPage page;
}
