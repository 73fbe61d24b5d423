/** Stand-in for Twitter Kit's Twitter (not the real library): nobody is signed in, so no session and no tweet goes out. */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public final class a_2 {
    public static final class SessionManager {
        /** getActiveSession */
        public Object a_3() {
            return null;
        }

        /** clearActiveSession */
        public void b() {
        }
    }

    public static final class StatusesService {
        public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude, Double longitude,
                String placeId, Boolean displayCoordinates, Boolean trimUser, Callback<Tweet> callback) {
            callback.failure(new TwitterException("No Twitter session"));
        }
    }

    public static final class TwitterApiClient {
        /** getStatusesService */
        public StatusesService a_4() {
            return new StatusesService();
        }
    }

    private static final SessionManager SESSIONS = new SessionManager();

    /** getSessionManager */
    public static SessionManager a_12() {
        return SESSIONS;
    }

    /** getApiClient */
    public static TwitterApiClient a_13() {
        return new TwitterApiClient();
    }

    /** logOut */
    public static void a_11() {
        SESSIONS.b();
    }
}
