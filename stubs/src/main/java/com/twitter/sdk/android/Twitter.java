/**
 * Stand-in for Twitter Kit's Twitter (not the real library): a session only where one is set (the start command and
 * tests sign in this way); a tweet then counts as posted and is kept in {@link #tweets}, else it fails.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public final class Twitter {
    public static final java.util.List<String> tweets = new java.util.concurrent.CopyOnWriteArrayList<String>();

    public static final class SessionManager {
        public volatile Object session;

        public Object getActiveSession() {
            return session;
        }

        public void clearActiveSession() {
            session = null;
        }
    }

    public static final class StatusesService {
        public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude, Double longitude,
                String placeId, Boolean displayCoordinates, Boolean trimUser, Callback<Tweet> callback) {
            if (SESSIONS.session == null) {
                callback.failure(new TwitterException("No Twitter session"));
            } else {
                tweets.add(status);
                callback.success(new Result<Tweet>());
            }
        }
    }

    public static final class TwitterApiClient {
        public StatusesService getStatusesService() {
            return new StatusesService();
        }
    }

    private static final SessionManager SESSIONS = new SessionManager();

    public static SessionManager getSessionManager() {
        return SESSIONS;
    }

    public static TwitterApiClient getApiClient() {
        return new TwitterApiClient();
    }

    public static void logOut() {
        SESSIONS.clearActiveSession();
    }
}
