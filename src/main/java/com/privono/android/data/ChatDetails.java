package com.privono.android.data;

/**
 * One row of a stream's chat history: a message, like, follow, share or join (feed types "0" to
 * "4"). created_time is the server's date string.
 */
public class ChatDetails {
    private final String userId;
    private final String profileImage;
    private final String username;
    private final String message;
    private final String created_time;
    private final String feed_type;
    private final String state;
    private final boolean showBroadcastOver;

    public ChatDetails(String userId, String profileImage, String username, String message, String created_time,
                       String feed_type, String state, boolean showBroadcastOver) {
        this.userId = userId;
        this.profileImage = profileImage;
        this.username = username;
        this.message = message;
        this.created_time = created_time;
        this.feed_type = feed_type;
        this.state = state;
        this.showBroadcastOver = showBroadcastOver;
    }

    public String getUserId() {
        return userId;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getFeed_type() {
        return feed_type;
    }

    public String getState() {
        return state;
    }

    public boolean isShowBroadcastOver() {
        return showBroadcastOver;
    }
}
