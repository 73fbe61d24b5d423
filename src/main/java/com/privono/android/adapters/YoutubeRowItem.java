/*
 * Holds one row of the viewer screen's chat; userId, imageUrl, name and message can change after
 * construction, while time, feedType, state and the first-row flag are final and fixed by the
 * constructor.
 */
package com.privono.android.adapters;

/**
 * One chat row of the viewer screen. feedType: "0" chat, "1" like, "2" follow, "3" share, "4" joined;
 * isFirstTime marks the first row of a finished broadcast.
 */
public class YoutubeRowItem {
    private String userId;
    private String imageUrl;
    private String name;
    private String message;
    private final String time;
    private final String feedType;
    private final String state;
    private final boolean isFirstTime;

    /**
     * Seven of the eight parameters are Strings in the order userId, imageUrl, name, message,
     * time, feedType, state, so swapped arguments still compile; isFirstTime comes last.
     */
    public YoutubeRowItem(String userId, String imageUrl, String name, String message, String time, String feedType,
                          String state, boolean isFirstTime) {
        this.userId = userId;
        this.imageUrl = imageUrl;
        this.name = name;
        this.message = message;
        this.time = time;
        this.feedType = feedType;
        this.state = state;
        this.isFirstTime = isFirstTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public String getFeedType() {
        return feedType;
    }

    public String getState() {
        return state;
    }

    /**
     * Returns the flag exactly as given to the constructor; this class never recomputes it.
     */
    public boolean isFirstTime() {
        return isFirstTime;
    }
}
