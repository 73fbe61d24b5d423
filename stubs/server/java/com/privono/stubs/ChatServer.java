package com.privono.stubs;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import org.json.JSONObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's socket.io chat server (not the real service), on netty-socketio (socket.io 1.x). One room
 * per stream id. Viewers (VideoActivityFragment) send viewerInit, videoLiked, shared, saveChat; the broadcaster
 * (NewBroadCastPage) sends hostInit. The room gets joined, currentlyWatching ({length} for viewers, the number for
 * the host), videoLiked (firstTime per user and stream), shared and viewerMessage (not back to its sender); the
 * sender gets viewerInitResponse / hostInitResponse. send() pushes any other event (the API stand-in's
 * broadcastComplete on stopBroadcast and userFollowed on followUsers). Likes are counted per user on the API stand-in. Chat messages also go into the API stand-in's history (getStreamChat). Every event sent to a room
 * is kept in {@link #relayed} as {event, streamId, data}. Tests: start(PORT + 1) for privono.local = HOST:PORT, stop().
 */
public final class ChatServer {
    private static final String INIT = "init";
    private static final String HOST = "host";

    public static final List<Map<String, Object>> relayed = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private static final Map<String, Set<String>> likers = new LinkedHashMap<>();
    private static SocketIOServer server;

    private ChatServer() {
    }

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // Polling only: the client's websocket transport is built for another okhttp-ws than the app's okhttp.
        config.setTransports(Transport.POLLING);
        server = new SocketIOServer(config);
        server.addEventListener("viewerInit", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                String streamId = String.valueOf(data.get("streamId"));
                client.set(INIT, new LinkedHashMap<String, Object>(data));
                client.joinRoom(streamId);
                client.sendEvent("viewerInitResponse", feed(data, null, null));
                toRoom(streamId, "joined", feed(data, "joined", "4"), null);
                watching(streamId, null);
            }
        });
        server.addEventListener("hostInit", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                String streamId = String.valueOf(data.get("streamId"));
                client.set(HOST, streamId);
                client.joinRoom(streamId);
                client.sendEvent("hostInitResponse", feed(data, null, null));
                watching(streamId, null);
            }
        });
        server.addEventListener("videoLiked", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                String streamId = String.valueOf(data.get("streamId"));
                Map<String, Object> feed = feed(data, "liked the video", "1");
                synchronized (likers) {
                    if (!likers.containsKey(streamId)) {
                        likers.put(streamId, new HashSet<String>());
                    }
                    feed.put("firstTime", likers.get(streamId).add(String.valueOf(data.get("userId"))));
                }
                try {
                    ApiServer.addLike(streamId, String.valueOf(data.get("userId")));
                } catch (Exception e) {
                    System.err.println("ChatServer: like on " + streamId + " not kept on the API stand-in: " + e);
                }
                toRoom(streamId, "videoLiked", feed, null);
            }
        });
        server.addEventListener("shared", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                toRoom(String.valueOf(data.get("streamId")), "shared", feed(data, "shared the video", "3"), null);
            }
        });
        server.addEventListener("saveChat", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                String streamId = String.valueOf(data.get("streamId"));
                Map<String, Object> feed = feed(data, String.valueOf(data.get("message")), "0");
                try {
                    ApiServer.addChat(streamId, new JSONObject(feed));
                } catch (Exception e) {
                    System.err.println("ChatServer: chat of " + streamId + " not kept on the API stand-in: " + e);
                }
                feed.put("presenter", data.get("presenter"));
                toRoom(streamId, "viewerMessage", feed, client);
            }
        });
        server.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                Map init = client.get(INIT);
                if (init != null) {
                    watching(String.valueOf(init.get("streamId")), client);
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        relayed.clear();
        synchronized (likers) {
            likers.clear();
        }
    }

    /** Sends an event to everyone in a stream's room, e.g. broadcastComplete {views, video_length}. */
    public static void send(String streamId, String event, Map<String, Object> data) {
        toRoom(streamId, event, data, null);
    }

    /** Whether the stream's broadcaster is in its room (hostInit). */
    public static boolean hosted(String streamId) {
        SocketIOServer current = server;
        if (current != null) {
            for (SocketIOClient client : current.getRoomOperations(streamId).getClients()) {
                if (client.has(HOST)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The events of one name kept so far. */
    public static List<Map<String, Object>> relayed(String event) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (relayed) {
            for (Map<String, Object> entry : relayed) {
                if (event.equals(entry.get("event"))) {
                    found.add(entry);
                }
            }
        }
        return found;
    }

    /** A feed item as the app reads it; created_at as the API's ISO-8601 UTC date. */
    private static Map<String, Object> feed(Map data, String message, String feedType) {
        Map<String, Object> feed = new LinkedHashMap<>();
        for (String key : new String[]{"streamId", "userId", "username", "profileImage", "state"}) {
            feed.put(key, data.containsKey(key) ? data.get(key) : "");
        }
        if ("".equals(feed.get("username"))) {
            feed.put("username", fullName(String.valueOf(feed.get("userId"))));
        }
        if (message != null) {
            feed.put("message", message);
            feed.put("feedType", feedType);
            Object sent = data.get("created_at");
            Instant at = sent != null && String.valueOf(sent).matches("\\d+")
                    ? Instant.ofEpochSecond(Long.parseLong(String.valueOf(sent))) : Instant.now();
            feed.put("created_at", at.truncatedTo(ChronoUnit.MILLIS).toString());
        }
        return feed;
    }

    /** The user's name on the API stand-in (viewerInit carries none), or "". */
    private static String fullName(String userId) {
        try {
            JSONObject user = ApiServer.state().getJSONObject("users").optJSONObject(userId);
            return user != null ? user.optString("fullName") : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static void toRoom(String streamId, String event, Object data, SocketIOClient except) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("event", event);
        entry.put("streamId", streamId);
        entry.put("data", data);
        relayed.add(entry);
        SocketIOServer current = server;
        if (current != null) {
            for (SocketIOClient client : current.getRoomOperations(streamId).getClients()) {
                if (client != except) {
                    client.sendEvent(event, data);
                }
            }
        }
    }

    /** Viewer count to the room: {length} for viewers, the bare number for the broadcaster. */
    private static void watching(String streamId, SocketIOClient leaving) {
        SocketIOServer current = server;
        if (current == null) {
            return;
        }
        int viewers = 0;
        for (SocketIOClient client : current.getRoomOperations(streamId).getClients()) {
            if (client != leaving && client.has(INIT)) {
                viewers++;
            }
        }
        Map<String, Object> length = new LinkedHashMap<>();
        length.put("length", viewers);
        for (SocketIOClient client : current.getRoomOperations(streamId).getClients()) {
            if (client != leaving) {
                client.sendEvent("currentlyWatching", client.has(HOST) ? (Object) viewers : length);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("chat stand-in on 127.0.0.1:" + (args.length > 0 ? args[0] : "8081"));
        Thread.currentThread().join();
    }
}
