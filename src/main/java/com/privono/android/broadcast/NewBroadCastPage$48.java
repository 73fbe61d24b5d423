/*
 * Twitter SDK callback for posting a tweet. Failure shows a toast with the exception text and logs
 * it, and success shows "Tweeted" and calls streamAutoIncrement on the page.
 */
package com.privono.android.broadcast;

import android.widget.Toast;

import com.privono.android.util.AppLibrary;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;

class NewBroadCastPage$48 extends Callback<com.twitter.sdk.android.core.models.Tweet> {
    NewBroadCastPage$48(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void failure(TwitterException exception) {
        Toast.makeText(this.page, "Tweet Failed" + exception.toString(), Toast.LENGTH_SHORT).show();
        AppLibrary.log_i("NewBroadCastPage", "Exception: " + exception.toString());
    }

    @Override
    public void success(Result<com.twitter.sdk.android.core.models.Tweet> result) {
        Toast.makeText(this.page, "Tweeted", Toast.LENGTH_SHORT).show();
        // streamAutoIncrement runs only after a successful tweet, not on failure.
        this.page.streamAutoIncrement();
    }

    final NewBroadCastPage page;
}
