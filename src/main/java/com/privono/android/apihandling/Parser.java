package com.privono.android.apihandling;

import com.privono.android.data.ChannelDetails;
import com.privono.android.data.ChatDetails;
import com.privono.android.data.EventDetails;
import com.privono.android.data.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Turns the API's JSON into the data objects. Strings that are absent or null become null.
 */
public class Parser {
    /**
     * Cleared at the first "complete" chat row, which alone is marked as the broadcast-over row.
     */
    public static boolean isFirstTime = true;

    /**
     * An event object: _id, name, description, location, latitude, longitude, imageUrl (an image
     * key), user {_id, fullName, pictureUrl}, source, status (1 live), views, channel,
     * eventPageUrl, sessions [{stream, short_id, format, mode, status, liveOn, fromTime, toTime,
     * timeDiff}] and streamKeys {format: key}. The next session is the first live one, else the
     * last; its stream is the present stream id.
     */
    public static EventDetails parseEvent(JSONObject event) throws JSONException {
        EventDetails details = new EventDetails();
        details.setId(event.getString("_id"));
        details.setName(string(event, "name"));
        details.setDescription(string(event, "description"));
        details.setLocation(string(event, "location"));
        details.setLatitude(event.optDouble("latitude", 0));
        details.setLongitude(event.optDouble("longitude", 0));
        details.setImageUrl(string(event, "imageUrl"));
        if (details.getImageUrl() != null && !details.getImageUrl().isEmpty()) {
            details.setThumbnailUrl(RequestManager.S3_IMAGE_BUCKET_PATH_PREFIX + details.getImageUrl());
        }
        JSONObject user = event.optJSONObject("user");
        if (user != null) {
            details.setUserId(user.toString());
            details.setFullName(string(user, "fullName"));
            details.setProfilePicUrl(string(user, "pictureUrl"));
        }
        details.setSource(event.optInt("source"));
        details.setEventStatus(event.optInt("status"));
        details.setViewsCount(event.optInt("views"));
        details.setEventPageUrl(string(event, "eventPageUrl"));
        details.setChannel(new ChannelDetails(event.optJSONObject("channel") != null
                ? string(event.getJSONObject("channel"), "_id") : string(event, "channel")));
        JSONArray sessions = event.optJSONArray("sessions");
        int live = -1;
        for (int i = 0; sessions != null && i < sessions.length(); i++) {
            JSONObject item = sessions.getJSONObject(i);
            Session session = new Session();
            session.setStream(string(item, "stream"));
            session.setShortURL(string(item, "short_id"));
            session.setFormat(string(item, "format"));
            session.setMode(string(item, "mode"));
            session.setStatus(item.optInt("status"));
            session.setLiveOn(string(item, "liveOn"));
            session.setFromTime(string(item, "fromTime"));
            session.setToTime(string(item, "toTime"));
            session.setTimeDiff(item.optLong("timeDiff"));
            if (live < 0 && session.getStatus() == 1) {
                live = i;
            }
            details.getSessions().add(session);
        }
        if (!details.getSessions().isEmpty()) {
            details.setNextSession(live >= 0 ? live : details.getSessions().size() - 1);
            details.setPresentStreamId(details.getSessions().get(details.getNextSession()).getStream());
        }
        JSONObject keys = event.optJSONObject("streamKeys");
        if (keys != null) {
            for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
                String format = it.next();
                details.getStreamKeys().put(format, keys.getString(format));
            }
        }
        return details;
    }

    public static ArrayList<EventDetails> parseEvents(JSONArray events) throws JSONException {
        ArrayList<EventDetails> list = new ArrayList<EventDetails>();
        for (int i = 0; i < events.length(); i++) {
            list.add(parseEvent(events.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Chat items: userId, profileImage, username, message, created_at, feedType, state.
     */
    public static ArrayList<ChatDetails> parseChats(JSONArray chats) throws JSONException {
        ArrayList<ChatDetails> list = new ArrayList<ChatDetails>();
        for (int i = 0; i < chats.length(); i++) {
            JSONObject chat = chats.getJSONObject(i);
            boolean broadcastOver = isFirstTime && "complete".equals(string(chat, "state"));
            if (broadcastOver) {
                isFirstTime = false;
            }
            list.add(new ChatDetails(string(chat, "userId"), string(chat, "profileImage"), string(chat, "username"),
                    string(chat, "message"), string(chat, "created_at"), string(chat, "feedType"),
                    string(chat, "state"), broadcastOver));
        }
        return list;
    }

    /**
     * The broadcast's life-cycle status (ready, testing, live, complete...) from
     * {"status": {"lifeCycleStatus": ...}}.
     */
    public static String parseBroadcastStatus(JSONObject value) throws JSONException {
        return value.getJSONObject("status").getString("lifeCycleStatus");
    }

    /**
     * The status a transition reply names (testStarting, liveStarting, complete), same shape.
     */
    public static String parseBroadcastTransitionStatus(JSONObject value) throws JSONException {
        return parseBroadcastStatus(value);
    }

    private static String string(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }
}
