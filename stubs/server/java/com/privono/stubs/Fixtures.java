package com.privono.stubs;

import com.privono.android.broadcast.RtmpMuxer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcasts on the stand-in API server for the start command and the tests, made through its own endpoints while
 * the broadcaster's phone publishes to the RTMP ingest stand-in.
 */
public final class Fixtures {
    private Fixtures() {
    }

    /**
     * A broadcast of the user, live or over (then on the popular list), at latitude/longitude unless latitude is
     * null. Returns its stream id.
     */
    public static String broadcast(String user, String name, boolean live, Double latitude, Double longitude) throws Exception {
        JSONObject event = ApiServer.call(user, "createQuickEvent", "name", name).getJSONObject("value");
        String streamId = event.getJSONArray("sessions").getJSONObject(0).getString("stream");
        if (latitude != null) {
            ApiServer.call(user, "updateMobileEventDetails", "eventId", event.getString("_id"), "latitude", latitude.toString(),
                    "longitude", longitude.toString());
        }
        publishing(user, streamId, "startBroadcast");
        if (!live) {
            ApiServer.call(user, "stopBroadcast", "streamId", streamId);
        }
        return streamId;
    }

    /**
     * The user's phone publishes audio to the RTMP ingest under the stream's bound key, which makes the stream active,
     * while the calls (startTesting, startBroadcast) move it on.
     */
    public static void publishing(String user, String streamId, String... calls) throws Exception {
        RtmpMuxer phone = new RtmpMuxer("203.0.113.10", 1935, "live360p_v1", ApiServer.boundKey(streamId));
        phone.connect();
        phone.start();
        phone.sendAudioHeader(new byte[]{0x12, 0x10}, 0, 2, 0);
        RtmpMuxer.Frame frame = new RtmpMuxer.Frame();
        frame.type = RtmpMuxer.FrameType.AUDIO;
        frame.buffer = new byte[]{0x21, 0x10};
        phone.sendFrame(frame);
        for (int i = 0; i < 1500 && !ApiServer.active(streamId); i++) {
            Thread.sleep(20);
        }
        for (String call : calls) {
            ApiServer.call(user, call, "streamId", streamId);
        }
        phone.finishPublishing();
    }
}
