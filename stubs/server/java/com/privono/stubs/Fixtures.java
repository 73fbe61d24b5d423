package com.privono.stubs;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcasts on the stand-in API server for the start command and the tests, made through its own endpoints, and a
 * signed-in user's prefs as sign-in and the first-run follow screen leave them.
 */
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

    /** Signs a new user in by an OAuth code and writes the prefs sign-in leaves; returns the user's id. */
    public static String signIn(Context context, String code) throws JSONException {
        JSONObject user = ApiServer.call(null, "mobileLogin", "code", code).getJSONObject("value");
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("user_login_id", user.getString("_id")).putString("user_name", user.getString("fullName"))
                .putString("user_profile_pic_url", user.getString("pictureUrl")).putString("mobile_channel", user.getString("channel"))
                .putBoolean("enabled_live_stream", true).putBoolean("auto_follow", true).commit();
        return user.getString("_id");
    }
}
