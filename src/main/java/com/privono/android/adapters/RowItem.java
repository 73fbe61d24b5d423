/*
 * Mutable holder for one live-feed row, read by CustomBaseAdapter; every field except feedType has
 * a setter, so the type is fixed when the row is built.
 */
package com.privono.android.adapters;

/**
 * One row of the broadcaster's live feed. feedType: "0" chat, "1" like, "2" follow, "3" share, "4" joined.
 */
public class RowItem {
    private String imageUrl, name, message, userId, feedType;

    /**
     * The arguments are imageUrl, name, message, userId, feedType, all Strings, so a swap still
     * compiles.
     */
    public RowItem(String imageUrl, String name, String message, String userId, String feedType) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.message = message;
        this.userId = userId;
        this.feedType = feedType;
    }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getFeedType() { return feedType; }
}
