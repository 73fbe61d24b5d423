/*
 * Serves loopback HTTP requests by taking the target host from the first path segment. handle
 * first offers each exchange to speedTestOrYouTube. If that declines, it merges the query and
 * form-body parameters and passes them to avatar, stored, api or streamHost according to that
 * host. It then turns the reply into a response by its type: a File as its bytes, a String as HTML
 * or an HLS playlist, a JSON object as JSON, and null as a 404. All state lives in static JSON
 * objects that start replaces, and the code that reads or changes them runs under the ApiServer
 * class lock, the same lock the public synchronized helpers take. Stream modes advance through
 * transition: testing and live may begin only while RtmpIngestServer reports data under the
 * session's bound key, and completion stores the time since going live as video_length and sends
 * broadcastComplete through ChatServer.
 */
package com.privono.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server, its stream host and the S3 image hosting (not the real
 * services): a loopback HTTP server with in-memory state (users, events, streams, follows, likes,
 * shares, chats). It routes on the first path segment, the original host (RequestManager.hostUrl):
 * www.api-host.example/<endpoint of RequestManager.getUrlFromType> and /storage/<key>;
 * *.amazonaws.com/... and images.example/<key> the stored uploads; *.googleusercontent.com the default avatar; any other host is the stream host (/fetchStreams,
 * /hls/<stream>.m3u8 and .ts, /control/drop/publisher). The caller is the user named by the
 * X-User-Id header. Replies: {"error":"false","status":"success","value":...} plus the top-level
 * keys some callers read; bad input gets {"error":"true","status":"error","value":reason}.
 * Run with main([port]) or, in tests, start(port) / stop() / state().
 */
public class ApiServer {
    public static final String API_HOST = "www.api-host.example";
    /** Where the S3 stand-in keeps uploads: <bucket>/<key>. A stream's recording is streams/<streamId>.ts. */
    public static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "privono-storage");
    /** The bucket behind the API host's /storage/<key> (profile pictures). */
    public static final String PROFILE_BUCKET = "example-images";
    static final String DEFAULT_PICTURE = "https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg?sz=50";
    static final String[] FORMATS = {"240p", "360p", "480p", "720p"};
    static final List<String> NEEDS_USER = Arrays.asList("checkLiveStreamEnabled", "createQuickEvent", "mobileChat",
            "followUsers", "unFollowUsers", "likeVideo", "autoFollow", "updateUser", "getUserToken",
            "validateAndUpdateVerifiedPhone", "checkPreEventCreationFinished", "updateExpectedContacts",
            "updatePhoneVerified", "toggleNotification");
    static final List<String> NEEDS_STREAM = Arrays.asList("api/v1/stream/check", "api/v1/broadcast/check", "changeBind",
            "startTesting", "startBroadcast", "stopBroadcast", "mobileChat", "facebookShare", "addRegIds", "removeRegId",
            "getStreamVideoData", "getStreamChat", "likeVideo", "updateAudioOnlyImage", "incrementShareCount",
            "uploadVideoStartRequest", "uploadVideoFinishRequest", "deleteMobileStream", "streamAutoIncrement");

    /** Whether a new user's channel is already enabled for live streaming (else 3043 enables it). */
    public static boolean liveStreamEnabledOnLogin = true;
    /** The versionCode checkLiveStreamEnabled asks for (flags.forceUpdate); 0 = none. */
    public static int forceUpdate = 0;
    /** For tests: each chunk of a YouTube upload takes a permit first (null: no limit). */
    public static volatile java.util.concurrent.Semaphore uploadGate;

    private static HttpServer server;
    private static int seq;
    /** users: id -> user; codes: OAuth code -> user id; events: id -> event as the app reads it;
     * streams: id -> {event, mode, likes, shares, viewers, likedBy, chats, regIds, ...};
     * follows: follower id -> {followed id: notify}. */
    private static JSONObject users, codes, events, streams, follows;
    /** YouTube videos: id -> {resource (the API's video resource), owner, length, received, file}. */
    private static JSONObject videos;

    public static void main(String[] args) throws IOException {
        System.out.println("ApiServer on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts with empty state on the loopback port (0 = any) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        users = new JSONObject();
        codes = new JSONObject();
        events = new JSONObject();
        streams = new JSONObject();
        follows = new JSONObject();
        videos = new JSONObject();
        seq = 0;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "ApiServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** A copy of the state: {users, events, streams, follows, videos}. */
    public static synchronized JSONObject state() throws JSONException {
        return new JSONObject(json("users", users, "events", events, "streams", streams, "follows", follows, "videos", videos).toString());
    }

    /** Adds a chat item ({userId, profileImage, username, message, created_at, feedType, state}) to a stream's history. */
    public static synchronized void addChat(String streamId, JSONObject item) throws JSONException {
        streams.getJSONObject(streamId).getJSONArray("chats").put(item);
    }

    /** Calls an endpoint in-process as user me (null: no one), for tests that set up state. */
    public static synchronized JSONObject call(String me, String path, String... keyValues) throws JSONException {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        return (JSONObject) api(path, p, me);
    }

    /** Adds a user (as a first sign-in would) named fullName and returns the id. */
    public static synchronized String addUser(String fullName) throws JSONException {
        String id = ((JSONObject) api("mobileLogin", params("code=seed-" + seq), null)).getJSONObject("value").getString("_id");
        users.getJSONObject(id).put("fullName", fullName);
        return id;
    }

    /** One more like of the user on the stream (the chat server's videoLiked); 3019 reports each viewer's count. */
    public static synchronized void addLike(String streamId, String userId) throws JSONException {
        JSONObject st = streams.optJSONObject(streamId);
        if (st != null) {
            st.put("likesBy", st.optJSONObject("likesBy") != null ? st.getJSONObject("likesBy") : new JSONObject());
            st.getJSONObject("likesBy").put(userId, st.getJSONObject("likesBy").optInt(userId) + 1);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getRawPath().substring(1).split("/", 2);
        String host = parts[0].replaceAll(":\\d*$", "");
        String rest = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
        if (speedTestOrYouTube(ex, host, rest)) {
            return;
        }
        Object reply;
        int code = 200;
        try {
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (host.endsWith("googleusercontent.com")) {
                // Any path on a googleusercontent.com host gets the same generated 50x50 PNG here.
                // The real host serves a different image per path and honours size parameters such
                // as sz, which this code ignores.
                reply = avatar();
            } else if (host.equals("images.example")) {
                reply = stored(PROFILE_BUCKET, rest);
            } else if (host.endsWith("amazonaws.com")) {
                reply = host.startsWith("s3") ? stored(rest.split("/", 2)[0], rest.substring(rest.indexOf('/') + 1))
                        : stored(host.substring(0, host.indexOf(".s3")), rest);
            } else if (host.equals(API_HOST)) {
                synchronized (ApiServer.class) {
                    reply = api(rest, p, ex.getRequestHeaders().getFirst("X-User-Id"));
                }
            } else {
                synchronized (ApiServer.class) {
                    reply = streamHost(rest, p, "http://" + ex.getRequestHeaders().getFirst("Host") + "/www.stream-host.example/hls/");
                }
            }
        } catch (IllegalArgumentException | JSONException e) {
            reply = err("badInput: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = err(e.toString());
        }
        byte[] body;
        String type;
        if (reply instanceof File) {
            body = Files.readAllBytes(((File) reply).toPath());
            type = URLConnection.guessContentTypeFromName(((File) reply).getName());
        } else if (reply instanceof String) {
            body = ((String) reply).getBytes(StandardCharsets.UTF_8);
            type = rest.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "text/html";
        } else if (reply != null) {
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else {
            // For an S3 host, a missing key gets this plain-text 404, whereas S3 answers with an
            // XML error document (NoSuchKey).
            code = 404;
            body = ("not found: " + rest).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Google's default avatar, every new user's picture: a plain grey square. */
    static synchronized File avatar() throws IOException {
        File file = new File(STORAGE, "lh3.googleusercontent.com/avatar.png");
        if (!file.isFile()) {
            BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 2500; i++) {
                image.setRGB(i % 50, i / 50, 0x9e9e9e);
            }
            file.getParentFile().mkdirs();
            ImageIO.write(image, "png", file);
        }
        return file;
    }

    static Object api(String path, Map<String, String> p, String me) throws JSONException {
        if (path.startsWith("storage/")) {
            return stored(PROFILE_BUCKET, path.substring("storage/".length()));
        }
        JSONObject user = me != null ? users.optJSONObject(me) : null;
        JSONObject st = p.containsKey("streamId") ? streams.optJSONObject(p.get("streamId")) : null;
        JSONObject event = st != null ? events.getJSONObject(st.getString("event"))
                : p.containsKey("eventId") ? events.optJSONObject(p.get("eventId")) : null;
        if (user == null && NEEDS_USER.contains(path)) {
            return err("notLoggedIn");
        } else if (NEEDS_STREAM.contains(path) && (st == null || st.optBoolean("deleted"))) {
            return err("streamNotFound");
        }
        JSONObject session = st != null ? session(event, st.getString("_id")) : null;
        switch (path) {
            case "mobileLogin": {
                String id = codes.optString(need(p, "code"), null);
                if (id == null) {
                    id = "u" + ++seq;
                    codes.put(p.get("code"), id);
                    users.put(id, json("_id", id, "fullName", "User " + seq, "pictureUrl", DEFAULT_PICTURE, "channel", "UC" + id,
                            "phoneVerified", false, "liveStreamEnabled", liveStreamEnabledOnLogin,
                            "liveStreamUrl", "http://www.youtube.com/live_streaming_signup", "token", "token-" + id));
                }
                users.getJSONObject(id).put("gcmId", p.get("regId"));
                return ok(users.getJSONObject(id)).put("user", users.getJSONObject(id));
            }
            case "checkLiveStreamEnabled":
                return (user.getBoolean("liveStreamEnabled") ? ok("enabled") : err("notEnabled"))
                        .put("flags", json("forceUpdate", forceUpdate));
            case "checkPreEventCreationFinished":
                return ok(user.getBoolean("liveStreamEnabled") ? "finished" : "pending");
            case "updatePhoneVerified":
                user.put("phoneVerified", true);
                return ok("verified");
            case "validateAndUpdateVerifiedPhone":
                user.put("phone", need(p, "number")).put("phoneVerified", true).put("liveStreamEnabled", true);
                return ok("verified");
            case "updateExpectedContacts":
                user.put("expectedPhone", need(p, "number"));
                return ok("updated");
            case "updateUser":
                for (Map.Entry<String, String> entry : p.entrySet()) {
                    String key = entry.getKey().replaceAll("^\\[?user\\]?\\[(\\w+)\\]$", "$1");
                    if (Arrays.asList("fullName", "pictureUrl", "gcmId").contains(key)) {
                        user.put(key, entry.getValue());
                    }
                }
                return ok(user);
            case "getUserToken":
                return ok(user.getString("token"));
            case "api/v1/event_info": {
                JSONObject found = event;
                for (Iterator<String> it = events.keys(); found == null && me != null && it.hasNext(); ) {
                    JSONObject e = events.getJSONObject(it.next());
                    found = me.equals(e.getJSONObject("user").getString("_id")) ? e : null;
                }
                return found == null ? err("eventNotFound") : ok(out(found)).put("event", out(found));
            }
            case "api/v1/event": {
                JSONArray list = new JSONArray();
                for (Iterator<String> it = events.keys(); it.hasNext(); ) {
                    list.put(out(events.getJSONObject(it.next())));
                }
                return ok(list).put("event", list);
            }
            case "createQuickEvent": {
                String eventId = "e" + ++seq, streamId = "s" + seq;
                JSONObject keys = new JSONObject();
                for (String format : FORMATS) {
                    keys.put(format, streamId + "_" + format);
                }
                event = json("_id", eventId, "name", need(p, "name"), "description", p.get("description"),
                        "location", p.get("location"), "imageUrl", "", "user", pub(user), "source", 1, "status", 0,
                        "views", 0, "channel", p.getOrDefault("channel", user.getString("channel")),
                        "eventPageUrl", "http://www.videoapp.example/viewPage?sid=" + streamId, "streamKeys", keys,
                        "sessions", new JSONArray().put(json("stream", streamId, "short_id", "k" + seq,
                                "format", p.getOrDefault("format", "360p"), "mode", "ready", "status", 0,
                                "fromTime", now(), "timeDiff", 0)));
                events.put(eventId, event);
                streams.put(streamId, json("_id", streamId, "event", eventId, "mode", "ready", "likes", 0,
                        "shares", 0, "viewers", new JSONArray(), "likedBy", new JSONArray(), "chats", new JSONArray(),
                        "regIds", new JSONArray(), "private", false, "videoId", "v" + streamId, "video_length", 0));
                return ok(out(event)).put("event", out(event));
            }
            case "updateMobileEventDetails":
                if (event == null) {
                    return err("eventNotFound");
                }
                for (String key : new String[]{"name", "description", "location"}) {
                    if (p.containsKey(key)) {
                        event.put(key, p.get(key));
                    }
                }
                if (p.containsKey("latitude")) {
                    event.put("latitude", Double.parseDouble(p.get("latitude")))
                            .put("longitude", Double.parseDouble(need(p, "longitude")));
                }
                if (p.containsKey("event_type")) {
                    JSONArray sessions = event.getJSONArray("sessions");
                    for (int i = 0; i < sessions.length(); i++) {
                        streams.getJSONObject(sessions.getJSONObject(i).getString("stream"))
                                .put("private", p.get("event_type").equalsIgnoreCase("private"));
                    }
                }
                return ok(out(event));
            case "updateAudioOnlyImage":
                event.put("imageUrl", need(p, "imagePath"));
                return ok("updated");
            case "api/v1/stream/check": {
                boolean active = active(st.getString("_id"));
                String state = active ? "ready" : "inactive";
                return ok(state).put("active", active).put("streamState", state);
            }
            case "api/v1/broadcast/check": {
                String mode = st.getString("mode");
                return (mode.equals("complete") ? err("finished") : ok(json("status", json("lifeCycleStatus", mode))))
                        .put("mode", mode).put("state", mode);
            }
            case "changeBind":
                session.put("format", need(p, "format"));
                return ok("done").put("renditionLabel", p.get("format"));
            case "startTesting":
                return transition(st, event, session, "testing", "testStarting");
            case "startBroadcast":
                return transition(st, event, session, "live", "liveStarting");
            case "stopBroadcast":
                return transition(st, event, session, "complete", "complete");
            case "stopLiveStarting": {
                if (event == null) {
                    return err("eventNotFound");
                }
                JSONArray sessions = event.getJSONArray("sessions");
                session = sessions.getJSONObject(sessions.length() - 1);
                st = streams.getJSONObject(session.getString("stream"));
                if (!st.getString("mode").equals("complete")) {
                    transition(st, event, session, "complete", "complete");
                }
                return ok("stopped");
            }
            case "mobileChat":
                st.getJSONArray("chats").put(json("userId", me, "profileImage", user.getString("pictureUrl"),
                        "username", user.getString("fullName"), "message", need(p, "message"), "created_at", now(),
                        "feedType", "0", "state", st.getString("mode").equals("live") ? "live" : "complete"));
                return ok("saved");
            case "facebookShare":
                st.put("facebookPost", need(p, "message"));
                return ok("shared");
            case "streamAutoIncrement":
                st.put("shares", st.getInt("shares") + 1);
                return ok("incremented");
            case "addRegIds":
                st.getJSONArray("regIds").put(need(p, "regId"));
                return ok("added");
            case "removeRegId": {
                JSONArray regIds = st.getJSONArray("regIds");
                for (int i = regIds.length() - 1; i >= 0; i--) {
                    if (regIds.getString(i).equals(p.get("regId"))) {
                        regIds.remove(i);
                    }
                }
                return ok("removed");
            }
            case "getStreamVideoId":
                if (st == null || st.optBoolean("deleted")) {
                    return err(json("isDeleted", st != null, "message", "streamNotFound"));
                }
                return ok(json("videoId", st.getString("videoId"), "status", session.getInt("status")));
            case "getStreamVideoData": {
                String owner = event.getJSONObject("user").getString("_id");
                if (me == null || !me.equals(owner) && !contains(st.getJSONArray("viewers"), me)) {
                    event.put("views", event.getInt("views") + 1);
                    if (user != null) {
                        st.getJSONArray("viewers").put(me);
                    }
                }
                JSONArray metrics = new JSONArray();
                JSONArray viewers = st.getJSONArray("viewers");
                for (int i = 0; i < viewers.length(); i++) {
                    JSONObject likesBy = st.optJSONObject("likesBy");
                    metrics.put(json("user", pub(users.getJSONObject(viewers.getString(i))),
                            "likes", likesBy != null ? likesBy.optInt(viewers.getString(i)) : 0));
                }
                return ok(json("stream", json("view", json("metrics", metrics), "stream_type", st.getBoolean("private") ? 1 : 0,
                                "video_length", st.getDouble("video_length"), "interactions", st.getInt("likes")),
                        "event", out(event), "followed", me != null && follows(me, owner),
                        "liked", me != null && contains(st.getJSONArray("likedBy"), me),
                        "metrics", json("like", st.getInt("likes"), "share", st.getInt("shares"),
                                "follower", followers(owner).length, "view", event.getInt("views"),
                                "chatCount", st.getJSONArray("chats").length())));
            }
            case "getStreamChat":
                return ok(st.getJSONArray("chats"));
            case "likeVideo":
                st.put("likes", st.getInt("likes") + 1);
                if (!contains(st.getJSONArray("likedBy"), me)) {
                    st.getJSONArray("likedBy").put(me);
                }
                return ok("liked");
            case "incrementShareCount":
                st.put("shares", st.getInt("shares") + 1);
                return ok("shared");
            case "getMobileDashboardEvents": {
                int status = need(p, "event_status").equals("1") ? 1 : 2;
                boolean after = !p.containsKey("lastId");
                JSONArray list = new JSONArray();
                String[] ids = names(events);
                for (int i = ids.length - 1; i >= 0 && list.length() < 10; i--) {
                    JSONObject e = events.getJSONObject(ids[i]);
                    if (after && e.getInt("status") == status && visible(e) && near(e, p)) {
                        list.put(out(e));
                    }
                    after |= ids[i].equals(p.get("lastId"));
                }
                return ok(list);
            }
            case "followUsers":
            case "autoFollow":
                for (String id : p.getOrDefault(path.equals("autoFollow") ? "topUsers" : "followIds", "").split(",")) {
                    if (users.has(id) && !id.equals(me) && !follows(me, id)) {
                        follows.put(me, follows.optJSONObject(me) != null ? follows.getJSONObject(me) : new JSONObject());
                        follows.getJSONObject(me).put(id, true);
                        followed(me, id);
                    }
                }
                return ok("followed");
            case "unFollowUsers":
                for (String id : need(p, "unFollowIds").split(",")) {
                    if (follows(me, id)) {
                        follows.getJSONObject(me).remove(id);
                    }
                }
                return ok("unfollowed");
            case "toggleNotification":
                if (!follows(me, need(p, "followedId"))) {
                    return err("notFollowing");
                }
                follows.getJSONObject(me).put(p.get("followedId"), need(p, "state").matches("on|true"));
                return ok(p.get("state"));
            case "topStreamers":
            case "topUsersToFollow": {
                String[] ids = names(users);
                Arrays.sort(ids, (a, b) -> followers(b).length - followers(a).length);
                JSONArray list = new JSONArray();
                for (String id : ids) {
                    if (!id.equals(me)) {
                        list.put(counts(id, me).put("user", pub(users.getJSONObject(id))));
                    }
                }
                return ok(list);
            }
            case "userSocialCounts": {
                if (!users.has(need(p, "userId"))) {
                    return err("userNotFound");
                }
                JSONObject counts = counts(p.get("userId"), me);
                JSONObject reply = ok(counts);
                for (String key : names(counts)) {
                    reply.put(key, counts.get(key));
                }
                return reply;
            }
            case "getUserEvents": {
                JSONArray list = new JSONArray();
                for (String id : names(events)) {
                    JSONObject e = events.getJSONObject(id);
                    if (e.getJSONObject("user").getString("_id").equals(need(p, "userId")) && visible(e)) {
                        list.put(out(e));
                    }
                }
                return ok(list).put("streamsList", list);
            }
            case "followerDetails":
            case "followedDetails": {
                String of = need(p, "userId");
                JSONArray list = new JSONArray();
                for (String id : path.equals("followerDetails") ? followers(of) : names(follows.optJSONObject(of))) {
                    list.put(json("userId", id, "user", pub(users.getJSONObject(id)), "isFollowed", me != null && follows(me, id)));
                }
                return ok(list).put("user", list);
            }
            case "uploadVideoStartRequest":
                st.put("upload", "started");
                return ok(json("streamId", st.getString("_id"), "shortId", session.getString("short_id")))
                        .put("StreamId", st.getString("_id"));
            case "uploadVideoFinishRequest":
                st.put("videoId", need(p, "videoId"));
                st.put("upload", "finished");
                return ok("done");
            case "deleteMobileStream":
                st.put("deleted", true);
                return ok("deleted");
            default:
                return null;
        }
    }

    static final String SPEED_HOST = "www.speedcheck-host.example";
    /** The speed test's first page; the app loads only URLs with start=true and takes any other as the result. */
    static final String SPEED_INTRO = "<html><body><h3>Speed test</h3><p>Checking your connection...</p>"
            + "<a href=\"speedTest?start=true\">Start</a> <a href=\"speedTest/skip\">Skip</a>"
            + "<script>location.href='speedTest?start=true';</script></body></html>";
    /** Measures the round trip and a 1 MB upload, then goes to success?&upload=<Mbit/s>&lat=<ms>. */
    static final String SPEED_TEST = "<html><body><p>Testing upload speed...</p><a href=\"speedTest/skip\">Skip</a><script>"
            + "var t=Date.now(),x=new XMLHttpRequest();x.open('GET','speedTest/ping',false);x.send();var lat=Date.now()-t;"
            + "var d=new Array(1048577).join('x');t=Date.now();x=new XMLHttpRequest();x.open('POST','speedTest/upload',false);x.send(d);"
            + "var up=8*d.length/1e6/Math.max((Date.now()-t)/1000,0.001);"
            + "location.href='speedTest/success?&upload='+up.toFixed(2)+'&lat='+lat;</script></body></html>";

    /**
     * The speed-test host, and the YouTube Data API whose root URL RequestManager.hostUrl moves here:
     * videos.insert as a resumable upload (POST /upload/youtube/v3/videos?uploadType=resumable with the
     * video resource -> Location; PUTs of the bytes with Content-Range -> 308 + Range until the last,
     * which answers the video resource, processed at once) and videos.list?id= (www.googleapis.com/...).
     * The caller's Bearer token must be a user's token (getUserToken), else 401. False: not theirs.
     */
    static boolean speedTestOrYouTube(HttpExchange ex, String host, String rest) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        boolean list = (host + "/" + rest).equals("www.googleapis.com/youtube/v3/videos");
        if (!host.equals(SPEED_HOST) && !list && !(host + "/" + rest).equals("upload/youtube/v3/videos")) {
            return false;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        if (q.containsKey("upload_id") && uploadGate != null) {
            uploadGate.acquireUninterruptibly();
        }
        Object reply;
        int code = 200;
        String range = null;
        try {
            synchronized (ApiServer.class) {
                String owner = null;
                for (String id : names(users)) {
                    owner = ("Bearer " + users.getJSONObject(id).getString("token"))
                            .equals(ex.getRequestHeaders().getFirst("Authorization")) ? id : owner;
                }
                if (host.equals(SPEED_HOST)) {
                    reply = !rest.equals("speedTest") ? "ok" : q.containsKey("start") ? SPEED_TEST : SPEED_INTRO;
                } else if (owner == null) {
                    code = 401;
                    reply = json("error", json("code", 401, "message", "Invalid Credentials"));
                } else if (list) {
                    JSONArray items = new JSONArray();
                    // Unlike the YouTube Data API, which requires a part parameter and exactly one
                    // filter such as id, this ignores part and returns each whole stored resource.
                    // With no id it gives an empty list instead of an error. The reply also lacks
                    // the etag and pageInfo fields of the real list response.
                    for (String id : q.getOrDefault("id", "").split(",")) {
                        if (videos.has(id)) {
                            items.put(videos.getJSONObject(id).getJSONObject("resource"));
                        }
                    }
                    reply = json("kind", "youtube#videoListResponse", "items", items);
                } else if (!q.containsKey("upload_id")) {
                    InputStream in = new ByteArrayInputStream(body);
                    if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                        in = new GZIPInputStream(in);
                    }
                    // The part parameter that videos.insert requires is never read here, so a
                    // request that YouTube would reject for lacking it is accepted. The body is
                    // kept as sent, with only kind, id and status.uploadStatus added.
                    JSONObject resource = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    String id = "yt" + ++seq;
                    resource.put("kind", "youtube#video").put("id", id)
                            .put("status", resource.optJSONObject("status") != null ? resource.getJSONObject("status") : new JSONObject())
                            .getJSONObject("status").put("uploadStatus", "uploading");
                    videos.put(id, json("resource", resource, "owner", owner, "received", 0, "file",
                            new File(new File(STORAGE, "youtube"), id + ".mp4").getPath(),
                            "length", Long.parseLong(ex.getRequestHeaders().getFirst("X-Upload-Content-Length"))));
                    ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host")
                            + "/upload/youtube/v3/videos?uploadType=resumable&upload_id=" + id);
                    reply = new JSONObject();
                } else {
                    JSONObject video = videos.getJSONObject(q.get("upload_id"));
                    Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/").matcher(ex.getRequestHeaders().getFirst("Content-Range"));
                    if (m.find()) {
                        File file = new File(video.getString("file"));
                        file.getParentFile().mkdirs();
                        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                            out.seek(Long.parseLong(m.group(1)));
                            out.write(body);
                        }
                        video.put("received", Math.max(video.getLong("received"), Long.parseLong(m.group(2)) + 1));
                    }
                    if (video.getLong("received") < video.getLong("length")) {
                        code = 308;
                        range = video.getLong("received") > 0 ? "bytes=0-" + (video.getLong("received") - 1) : null;
                        reply = "";
                    } else {
                        video.getJSONObject("resource").getJSONObject("status").put("uploadStatus", "processed");
                        reply = video.getJSONObject("resource");
                    }
                }
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            reply = "{\"error\":{\"code\":400,\"message\":" + JSONObject.quote(e.toString()) + "}}";
        }
        if (range != null) {
            ex.getResponseHeaders().set("Range", range);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", host.equals(SPEED_HOST) ? "text/html" : "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    /**
     * The stream host: fetchStreams, a plain HLS playlist of a stream's stored recording, and nginx-rtmp's drop.
     * A stream that went live is isLive, and its playlist stays open (no #EXT-X-ENDLIST) after it ends, as the
     * live packager leaves it.
     */
    static Object streamHost(String path, Map<String, String> p, String hls) throws JSONException {
        if (path.equals("fetchStreams")) {
            JSONObject st = p.containsKey("streamId") ? streams.optJSONObject(p.get("streamId")) : null;
            for (String id : names(streams)) {
                st = st == null && streams.getJSONObject(id).getString("videoId").equals(p.get("videoId")) ? streams.getJSONObject(id) : st;
            }
            if (st == null || st.optBoolean("deleted")) {
                return err("streamNotFound");
            }
            return ok(json("streams", json("360p", hls + st.getString("_id") + ".m3u8"), "isLive", st.has("liveAt")));
        } else if (path.equals("control/drop/publisher")) {
            return ok(RtmpIngestServer.drop(p.get("name")) ? "dropped" : "no publisher");
        } else if (path.startsWith("hls/") && path.endsWith(".m3u8")) {
            String id = path.substring(4, path.length() - 5);
            JSONObject st = streams.optJSONObject(id);
            if (st == null) {
                return null;
            }
            double length = Math.max(1, st.getDouble("video_length"));
            return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(length)
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:" + length + ",\n" + hls + id + ".ts\n"
                    + (st.has("liveAt") ? "" : "#EXT-X-ENDLIST\n");
        } else if (path.startsWith("hls/")) {
            return stored("streams", path.substring(4));
        }
        return null;
    }

    /**
     * An uploaded file. The app names one image store under several buckets (and thumbnails as
     * small/<key> of event/<key>), so a key missing from its bucket is looked up in the others.
     */
    static File stored(String bucket, String key) {
        if (key.contains("..") || bucket.contains("..")) {
            return null;
        }
        File file = new File(new File(STORAGE, bucket), key);
        File[] buckets = STORAGE.listFiles();
        for (int i = 0; !file.isFile() && buckets != null && i < buckets.length * 2; i++) {
            file = new File(buckets[i / 2], i % 2 == 0 ? key : key.replaceFirst("^small/", "event/"));
        }
        return file.isFile() ? file : null;
    }

    static JSONObject transition(JSONObject st, JSONObject event, JSONObject session, String mode, String reply) throws JSONException {
        if (st.getString("mode").equals("complete")) {
            return err("finished");
        } else if (st.getString("mode").equals(mode)) {
            return err("alreadyCalled");
        } else if (!mode.equals("complete") && !active(st.getString("_id"))) {
            return err("redundantTransition");
        }
        st.put("mode", mode);
        session.put("mode", mode);
        if (mode.equals("live")) {
            session.put("status", 1).put("liveOn", now());
            st.put("liveAt", System.currentTimeMillis());
            event.put("status", 1);
        } else if (mode.equals("complete")) {
            session.put("status", 2).put("toTime", now());
            st.put("video_length", st.has("liveAt") ? (System.currentTimeMillis() - st.getLong("liveAt")) / 1000.0 : 0);
            event.put("status", 2);
            Map<String, Object> done = new HashMap<>();
            done.put("views", event.getInt("views"));
            done.put("video_length", st.getDouble("video_length"));
            ChatServer.send(st.getString("_id"), "broadcastComplete", done);
        }
        return ok(json("status", json("lifeCycleStatus", reply))).put("state", mode);
    }

    static JSONObject counts(String id, String me) throws JSONException {
        int streamCount = 0, likes = 0;
        for (String eventId : names(events)) {
            JSONObject e = events.getJSONObject(eventId);
            if (e.getJSONObject("user").getString("_id").equals(id) && visible(e)) {
                streamCount++;
                likes += streams.getJSONObject(session(e, null).getString("stream")).getInt("likes");
            }
        }
        return json("user", pub(users.getJSONObject(id)).put("interactions", json("recieved", likes)),
                "isFollowed", me != null && follows(me, id), "notify", me != null && follows(me, id) && follows.getJSONObject(me).getBoolean(id),
                "streamCount", streamCount, "followerCount", followers(id).length,
                "followedCount", follows.optJSONObject(id) != null ? follows.getJSONObject(id).length() : 0);
    }

    /** userFollowed {feedType "2"} to the rooms of the followed user's live streams. */
    static void followed(String me, String id) throws JSONException {
        for (String streamId : names(streams)) {
            JSONObject st = streams.getJSONObject(streamId);
            if (st.getString("mode").equals("live") && events.getJSONObject(st.getString("event")).getJSONObject("user").getString("_id").equals(id)) {
                Map<String, Object> feed = new HashMap<>();
                JSONObject user = users.getJSONObject(me);
                for (Object[] kv : new Object[][]{{"userId", me}, {"username", user.getString("fullName")},
                        {"profileImage", user.getString("pictureUrl")}, {"message", "followed " + users.getJSONObject(id).getString("fullName")},
                        {"feedType", "2"}, {"created_at", now()}, {"state", "live"}}) {
                    feed.put((String) kv[0], kv[1]);
                }
                ChatServer.send(streamId, "userFollowed", feed);
            }
        }
    }

    public static synchronized boolean follows(String follower, String followed) {
        return follower != null && follows.optJSONObject(follower) != null && follows.optJSONObject(follower).has(followed);
    }

    static String[] followers(String id) {
        return Arrays.stream(names(follows)).filter(f -> follows(f, id)).toArray(String[]::new);
    }

    /** The event with its owner's current name and picture. */
    static JSONObject out(JSONObject event) throws JSONException {
        return event.put("user", pub(users.getJSONObject(event.getJSONObject("user").getString("_id"))));
    }

    static JSONObject pub(JSONObject user) throws JSONException {
        return json("_id", user.getString("_id"), "fullName", user.getString("fullName"), "pictureUrl", user.getString("pictureUrl"));
    }

    /** The RTMP ingest key the stream's session is bound to (changeBind sets its format). */
    static synchronized String boundKey(String streamId) throws JSONException {
        JSONObject event = events.getJSONObject(streams.getJSONObject(streamId).getString("event"));
        return event.getJSONObject("streamKeys").getString(session(event, streamId).getString("format"));
    }

    /** A stream is active (ready for testing and live) while the RTMP ingest receives data under its bound key. */
    static boolean active(String streamId) throws JSONException {
        RtmpIngestServer.Stream in = RtmpIngestServer.stream(boundKey(streamId));
        return in != null && !in.closed && in.videoCount() + in.audioCount() > 0;
    }

    /** The session of the stream (null: the last one). */
    static JSONObject session(JSONObject event, String streamId) throws JSONException {
        JSONArray sessions = event.getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            if (sessions.getJSONObject(i).getString("stream").equals(streamId)) {
                return sessions.getJSONObject(i);
            }
        }
        return sessions.getJSONObject(sessions.length() - 1);
    }

    static boolean visible(JSONObject event) throws JSONException {
        return !streams.getJSONObject(session(event, null).getString("stream")).optBoolean("deleted");
    }

    /** Within distance km of latitude/longitude, when the request names them. */
    static boolean near(JSONObject event, Map<String, String> p) {
        if (!p.containsKey("latitude") || !event.has("latitude")) {
            return !p.containsKey("latitude");
        }
        double lat1 = Math.toRadians(Double.parseDouble(p.get("latitude"))), lat2 = Math.toRadians(event.optDouble("latitude"));
        double dLon = Math.toRadians(event.optDouble("longitude") - Double.parseDouble(need(p, "longitude")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a)) <= Double.parseDouble(p.getOrDefault("distance", "100000"));
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static String[] names(JSONObject object) {
        JSONArray names = object != null ? object.names() : null;
        String[] list = new String[names != null ? names.length() : 0];
        for (int i = 0; i < list.length; i++) {
            list[i] = names.optString(i);
        }
        return list;
    }

    static String need(Map<String, String> p, String key) {
        if (p.get(key) == null || p.get(key).isEmpty()) {
            throw new IllegalArgumentException(key + " missing");
        }
        return p.get(key);
    }

    static Map<String, String> params(String query) throws IllegalArgumentException {
        Map<String, String> map = new HashMap<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static JSONObject json(Object... pairs) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.put((String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    static JSONObject ok(Object value) throws JSONException {
        return json("error", "false", "status", "success", "value", value);
    }

    static JSONObject err(Object value) {
        try {
            return json("error", "true", "status", "error", "value", value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
