package com.privono.stubs;

/**
 * Starts the three stand-in servers on loopback at PORT (HTTP: API, files, streams), PORT+1 (socket.io chat) and
 * PORT+2 (RTMP ingest), and points the app at them through the system property privono.local = "127.0.0.1:PORT".
 */
public final class Servers {
    private Servers() {
    }

    public static int start() throws Exception {
        for (int attempt = 0; ; attempt++) {
            int port = ApiServer.start(0);
            try {
                RtmpIngestServer.start(port + 2);
                ChatServer.start(port + 1);
                System.setProperty("privono.local", "127.0.0.1:" + port);
                return port;
            } catch (Exception e) {
                stop();
                if (attempt == 5) {
                    throw e;
                }
            }
        }
    }

    public static void stop() {
        ChatServer.stop();
        RtmpIngestServer.stop();
        ApiServer.stop();
        System.clearProperty("privono.local");
    }
}
