/*
 * Each loopback connection accepted gets its own thread running a Connection. The Connection
 * answers the handshake, joins chunks back into messages for each chunk stream id and answers AMF0
 * commands. After publish, it files audio and video bodies under the stream key in the static map
 * that the test-facing accessors read. stop() closes the listening socket, closes every
 * publisher's socket, and clears the map, the connection count and readDelay, so start() can run
 * again.
 */
package com.privono.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RTMP ingest server (not a real media server): on loopback it accepts the
 * handshake, connect, createStream and publish, and keeps the audio and video messages it receives
 * per stream key for tests to read. drop(key) closes a publisher, as the control API does.
 */
public class RtmpIngestServer {

    /** One received audio (8) or video (9) message. */
    public static class Tag {
        public final int type;
        public final long timestamp;
        public final byte[] body;

        Tag(int type, long timestamp, byte[] body) {
            this.type = type;
            this.timestamp = timestamp;
            this.body = body;
        }
    }

    /** What one publisher of a stream key sent. */
    public static class Stream {
        public volatile String app;
        public volatile boolean connected, published, fcUnpublished, deleted, closed;
        public final List<Tag> audio = new ArrayList<Tag>(), video = new ArrayList<Tag>();
        Socket socket;

        public synchronized int audioCount() {
            return audio.size();
        }

        public synchronized int videoCount() {
            return video.size();
        }

        public synchronized Tag firstVideo() {
            return video.isEmpty() ? null : video.get(0);
        }

        public synchronized Tag firstAudio() {
            return audio.isEmpty() ? null : audio.get(0);
        }

        public synchronized List<Tag> videoTags() {
            return new ArrayList<Tag>(video);
        }
    }

    private static final Map<String, Stream> streams = new LinkedHashMap<String, Stream>();
    private static ServerSocket server;
    private static volatile int connections;
    /** While above 0, the ingest waits this many ms before each chunk it reads, as over a slow link. */
    public static volatile int readDelay;

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        Thread.currentThread().join(); // the accept thread is a daemon
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null)
            return;
        final ServerSocket s = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        server = s;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = s.accept();
                        connections++;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new Connection(socket).run();
                            }
                        }, "rtmp-stand-in-connection").start();
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "rtmp-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized void stop() {
        try {
            if (server != null)
                server.close();
        } catch (IOException e) {
        }
        server = null;
        synchronized (streams) {
            for (Stream st : streams.values())
                drop(st);
            streams.clear();
        }
        connections = 0;
        readDelay = 0;
    }

    /** The number of TCP connections accepted since start. */
    public static int connections() {
        return connections;
    }

    /** The latest publisher of this stream key, or null. */
    public static Stream stream(String key) {
        synchronized (streams) {
            return streams.get(key);
        }
    }

    public static List<String> streamKeys() {
        synchronized (streams) {
            return new ArrayList<String>(streams.keySet());
        }
    }

    /** Closes the publisher of this key (the drop-publisher control request). */
    public static boolean drop(String key) {
        Stream st = stream(key);
        return st != null && drop(st);
    }

    private static boolean drop(Stream st) {
        try {
            if (st.socket != null)
                st.socket.close();
        } catch (IOException e) {
        }
        return st.socket != null;
    }

    private static class Connection {
        final Socket socket;
        DataInputStream in;
        OutputStream out;
        int inChunkSize = 128;
        String app;
        Stream stream;
        final Map<Integer, long[]> headers = new HashMap<Integer, long[]>(); // csid -> ts, length, type, msid, ext
        final Map<Integer, ByteArrayOutputStream> partial = new HashMap<Integer, ByteArrayOutputStream>();

        Connection(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = socket.getOutputStream();
                if (in.readUnsignedByte() != 3)
                    return;
                byte[] c1 = new byte[1536];
                in.readFully(c1);
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                s.write(3);
                s.write(new byte[1536]); // S1: time 0, zero, zero "random" bytes
                s.write(c1); // S2 echoes C1
                out.write(s.toByteArray());
                out.flush();
                in.readFully(new byte[1536]); // C2
                while (true) {
                    if (readDelay > 0)
                        Thread.sleep(readDelay);
                    readChunk();
                }
            } catch (IOException | InterruptedException e) {
                // connection ended
            } finally {
                if (stream != null)
                    stream.closed = true;
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }

        void readChunk() throws IOException {
            int b = in.readUnsignedByte();
            int fmt = b >> 6, csid = b & 0x3f;
            if (csid == 0)
                csid = 64 + in.readUnsignedByte();
            else if (csid == 1)
                csid = 64 + in.readUnsignedByte() + (in.readUnsignedByte() << 8);
            long[] h = headers.get(csid);
            if (h == null)
                headers.put(csid, h = new long[5]);
            ByteArrayOutputStream msg = partial.get(csid);
            if (fmt <= 2) {
                long ts = read24();
                if (fmt <= 1) {
                    h[1] = read24();
                    h[2] = in.readUnsignedByte();
                    if (fmt == 0)
                        h[3] = Integer.reverseBytes(in.readInt());
                }
                h[4] = ts == 0xFFFFFF ? 1 : 0;
                if (ts == 0xFFFFFF)
                    ts = in.readInt() & 0xFFFFFFFFL;
                h[0] = fmt == 0 ? ts : h[0] + ts;
            } else if (h[4] == 1) {
                in.readInt();
            }
            if (msg == null)
                partial.put(csid, msg = new ByteArrayOutputStream());
            byte[] data = new byte[(int) Math.min(inChunkSize, h[1] - msg.size())];
            in.readFully(data);
            msg.write(data);
            if (msg.size() < h[1])
                return;
            partial.remove(csid);
            handleMessage((int) h[2], h[0], msg.toByteArray());
        }

        long read24() throws IOException {
            return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
        }

        void handleMessage(int type, long timestamp, byte[] body) throws IOException {
            if (type == 1) {
                inChunkSize = new DataInputStream(new ByteArrayInputStream(body)).readInt() & 0x7fffffff;
            } else if (type == 8 || type == 9) {
                if (stream != null) {
                    synchronized (stream) {
                        (type == 8 ? stream.audio : stream.video).add(new Tag(type, timestamp, body));
                    }
                }
            } else if (type == 20) {
                List<Object> cmd = readAmfAll(body);
                String name = (String) cmd.get(0);
                double txn = cmd.size() > 1 && cmd.get(1) instanceof Double ? (Double) cmd.get(1) : 0;
                if (name.equals("connect")) {
                    Object o = cmd.get(2);
                    app = o instanceof Map ? String.valueOf(((Map<?, ?>) o).get("app")) : null;
                    send(2, 5, 0, new byte[]{0, 0x26, 0x25, (byte) 0xa0}); // window ack size 2500000
                    send(2, 6, 0, new byte[]{0, 0x26, 0x25, (byte) 0xa0, 2}); // peer bandwidth, dynamic
                    Map<String, Object> props = new LinkedHashMap<String, Object>();
                    props.put("fmsVer", "FMS/3,0,1,123");
                    props.put("capabilities", 31.0);
                    command(0, "_result", txn, props, status("status", "NetConnection.Connect.Success"));
                } else if (name.equals("releaseStream") || name.equals("FCPublish")) {
                    command(0, "_result", txn, null, null);
                } else if (name.equals("createStream")) {
                    // createStream always answers stream id 1 here, whatever was asked before,
                    // where a real RTMP server gives each createStream call its own message stream
                    // id.
                    command(0, "_result", txn, null, 1.0);
                } else if (name.equals("publish")) {
                    String key = (String) cmd.get(3);
                    stream = new Stream();
                    stream.app = app;
                    stream.connected = app != null;
                    stream.published = true;
                    stream.socket = socket;
                    synchronized (streams) {
                        streams.put(key, stream);
                    }
                    command(1, "onStatus", 0, null, status("status", "NetStream.Publish.Start"));
                } else if (name.equals("FCUnpublish")) {
                    if (stream != null)
                        stream.fcUnpublished = true;
                } else if (name.equals("deleteStream")) {
                    if (stream != null)
                        stream.deleted = true;
                }
            }
        }

        Map<String, Object> status(String level, String code) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("level", level);
            m.put("code", code);
            m.put("description", code);
            return m;
        }

        void command(int msid, String name, double txn, Object properties, Object info) throws IOException {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            writeAmf(o, name);
            writeAmf(o, txn);
            writeAmf(o, properties);
            writeAmf(o, info);
            send(3, 20, msid, o.toByteArray());
        }

        /** One message in chunks of 128 bytes (the default chunk size). */
        synchronized void send(int csid, int type, int msid, byte[] body) throws IOException {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(csid);
            o.write(new byte[]{0, 0, 0, (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length, (byte) type,
                    (byte) msid, (byte) (msid >> 8), (byte) (msid >> 16), (byte) (msid >> 24)});
            for (int pos = 0; pos < body.length; pos += 128) {
                if (pos > 0)
                    o.write(0xC0 | csid);
                o.write(body, pos, Math.min(128, body.length - pos));
            }
            out.write(o.toByteArray());
            out.flush();
        }
    }

    static void writeAmf(ByteArrayOutputStream o, Object v) {
        if (v == null) {
            o.write(5);
        } else if (v instanceof Double) {
            o.write(0);
            long bits = Double.doubleToLongBits((Double) v);
            for (int i = 56; i >= 0; i -= 8)
                o.write((int) (bits >> i));
        } else if (v instanceof String) {
            o.write(2);
            writeString(o, (String) v);
        } else {
            o.write(3);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                writeString(o, (String) e.getKey());
                writeAmf(o, e.getValue());
            }
            o.write(new byte[]{0, 0, 9}, 0, 3);
        }
    }

    static void writeString(ByteArrayOutputStream o, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        o.write(b.length >> 8);
        o.write(b.length);
        o.write(b, 0, b.length);
    }

    static List<Object> readAmfAll(byte[] body) throws IOException {
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(body));
        List<Object> values = new ArrayList<Object>();
        while (d.available() > 0)
            values.add(readAmf(d));
        return values;
    }

    static Object readAmf(DataInputStream d) throws IOException {
        int type = d.readUnsignedByte();
        switch (type) {
            case 0:
                return d.readDouble();
            case 1:
                return d.readUnsignedByte() != 0;
            case 2:
                return readString(d);
            case 3:
            case 8:
                if (type == 8)
                    d.readInt();
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                for (String key = readString(d); !key.isEmpty(); key = readString(d))
                    map.put(key, readAmf(d));
                d.readUnsignedByte();
                return map;
            case 5:
            case 6:
                return null;
            default:
                // Only number, boolean, string, object, ECMA array, null and undefined are read.
                // AMF0 also defines types such as strict array, date and long string. Any of those
                // throws here, which ends the connection through run's catch.
                throw new IOException("AMF0 type " + type);
        }
    }

    static String readString(DataInputStream d) throws IOException {
        byte[] b = new byte[d.readUnsignedShort()];
        d.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
