package com.privono.android.data;

import com.privono.android.apihandling.Parser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An event as the API sends it (see Parser.parseEvent). userId holds the owner's user object as
 * JSON text; eventStatus 1 is live; streamKeys maps a format ("360p") to its RTMP stream key;
 * presentStreamId is the stream being broadcast or watched.
 */
public class EventDetails implements Serializable {
    private String id;
    private String name;
    private String description;
    private String location;
    private double latitude;
    private double longitude;
    private String fullName;
    private String profilePicUrl;
    private String imageUrl;
    private String thumbnailUrl;
    private String userId;
    private int eventStatus;
    private int viewsCount;
    private int source;
    private String eventPageUrl;
    private ChannelDetails channel;
    private ArrayList<Session> sessions = new ArrayList<Session>();
    private int nextSession;
    private HashMap<String, String> streamKeys = new HashMap<String, String>();
    private String presentStreamId;

    public static EventDetails eventsParser(JSONObject event) throws JSONException {
        return Parser.parseEvent(event);
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getProfilePicUrl() { return profilePicUrl; }
    public void setProfilePicUrl(String profilePicUrl) { this.profilePicUrl = profilePicUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getEventStatus() { return eventStatus; }
    public void setEventStatus(int eventStatus) { this.eventStatus = eventStatus; }
    public int getViewsCount() { return viewsCount; }
    public void setViewsCount(int viewsCount) { this.viewsCount = viewsCount; }
    public int getSource() { return source; }
    public void setSource(int source) { this.source = source; }
    public String getEventPageUrl() { return eventPageUrl; }
    public void setEventPageUrl(String eventPageUrl) { this.eventPageUrl = eventPageUrl; }
    public ChannelDetails getChannel() { return channel; }
    public void setChannel(ChannelDetails channel) { this.channel = channel; }
    public List<Session> getSessions() { return sessions; }
    public int getNextSession() { return nextSession; }
    public void setNextSession(int nextSession) { this.nextSession = nextSession; }
    public Map<String, String> getStreamKeys() { return streamKeys; }
    public String getPresentStreamId() { return presentStreamId; }
    public void setPresentStreamId(String presentStreamId) { this.presentStreamId = presentStreamId; }

    /**
     * The last session, the one a new broadcast uses; null when there is none.
     */
    public Session getLatestSession() {
        return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
    }
}
