/** Stand-in for Twitter Kit (not the real library): a failed API call. */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
