/*
 * Immutable holder for one dashboard card: the constructor fills every field and only getters
 * follow, so changing a card means building a new CardItem. EventListBaseAdapter reads it to draw
 * a row, treating eventStatus 1 as live and any other value as ended.
 */
package com.privono.android.adapters;

/**
 * One dashboard card. userId holds the owner's user object as JSON text, as EventDetails.getUserId()
 * gives it; cardSID is the stream id of the event's first session.
 */
public class CardItem {
    private String viewsCount, name, fullName, location, distance, profilePicUrl, thumbnailUrl, cardSID, userId, id;
    private int eventStatus;

    /**
     * Ten of the eleven parameters are Strings, so swapping two of them still compiles; keep
     * eventStatus between distance and profilePicUrl, and userId before id.
     */
    public CardItem(String viewsCount, String name, String fullName, String location, String distance, int eventStatus,
                    String profilePicUrl, String thumbnailUrl, String cardSID, String userId, String id) {
        this.viewsCount = viewsCount;
        this.name = name;
        this.fullName = fullName;
        this.location = location;
        this.distance = distance;
        this.eventStatus = eventStatus;
        this.profilePicUrl = profilePicUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.cardSID = cardSID;
        this.userId = userId;
        this.id = id;
    }

    public String getViewsCount() { return viewsCount; }
    public String getName() { return name; }
    public String getFullName() { return fullName; }
    public String getLocation() { return location; }
    public String getDistance() { return distance; }
    public int getEventStatus() { return eventStatus; }
    public String getProfilePicUrl() { return profilePicUrl; }
    /**
     * Returns thumbnailUrl, which is a key relative to the image bucket; EventListBaseAdapter
     * prepends RequestManager.S3_IMAGE_BUCKET_PATH_PREFIX before loading it.
     */
    public String getIvThumbnailUrl() { return thumbnailUrl; }
    public String getCardSID() { return cardSID; }
    public String getUserId() { return userId; }
    public String getId() { return id; }
}
