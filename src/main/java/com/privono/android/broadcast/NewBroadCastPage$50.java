/*
 * Callback for a registration id request. It logs the response on success and leaves the page
 * untouched either way.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

class NewBroadCastPage$50 implements RequestManager.OnRequestFinishCallback {
    NewBroadCastPage$50(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean success, Object response) {
        if(success) {
            // Expects a non-null response whenever success is true.
            AppLibrary.log_i("NewBroadCastPage", "RegId success Response: " + response.toString());
        }

    }

    @Override
    public boolean isDestroyed() {
        return this.page.isDestroyed;
    }

    final NewBroadCastPage page;
}
