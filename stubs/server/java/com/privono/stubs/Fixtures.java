package com.privono.stubs;

import org.json.JSONException;
import org.json.JSONObject;

/** Broadcasts on the stand-in API server for the start command and the tests, made through its own endpoints. */
public final class Fixtures {
    private Fixtures() {
    }

    /**
     * A broadcast of the user, live or over (then on the popular list), at latitude/longitude unless latitude is
     * null. Returns its stream id.
     */
    public static String broadcast(String user, String name, boolean live, Double latitude, Double longitude) throws JSONException {
        JSONObject event = ApiServer.call(user, "createQuickEvent", "name", name).getJSONObject("value");
        String streamId = event.getJSONArray("sessions").getJSONObject(0).getString("stream");
        if (latitude != null) {
            ApiServer.call(user, "updateMobileEventDetails", "eventId", event.getString("_id"), "latitude", latitude.toString(),
                    "longitude", longitude.toString());
        }
        ApiServer.call(user, "startBroadcast", "streamId", streamId);
        if (!live) {
            ApiServer.call(user, "stopBroadcast", "streamId", streamId);
        }
        return streamId;
    }
}
