/*
 * Publishes a live stream over RTMP using its own socket, a reader thread and a send thread.
 * connect performs the handshake, starts the reader (which parses incoming chunks and answers
 * commands and pings) and sends connect. publish sends the stream commands and waits for the
 * onStatus code. start then launches the sender, which turns queued frames into FLV audio and
 * video tags. Callers wait for replies on the results map, which the reader fills and signals, and
 * every write goes through writeLock. Producers call sendFrame, which also runs a once-a-second
 * backlog check that asks the callback for a lower or higher bitrate or drops queued video.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * RTMP publisher: handshake, connect, createStream and publish, then AAC audio and H.264 video as
 * FLV tags from a send thread. The send backlog drives the bitrate callbacks.
 */
public class RtmpMuxer {
    private static final String TAG = "RtmpMuxer";

    /**
     * Static switches shared by all instances: with adaptation off no bitrate callbacks are made,
     * and with the upper limit reached increases are not requested.
     */
    public static boolean bitrateAdaptationEnabled = true;
    public static boolean upperBitrateLimitReached = false;
    public static boolean lowerBitrateLimitReached = false;

    /** Implemented by the controllers. */
    public interface Callback {
        void onRtmpError(String error);

        void onRtmpDecreaseBitrate(float factor);

        void onRtmpIncreaseBitrate();

        /** After finishPublishing (true) or cancelPublishing (false). */
        void stopRTMPStreaming(boolean stopped);
    }

    public enum FrameType {AUDIO, VIDEO}

    /** One AAC frame or one H.264 NAL without start code; times in ms. */
    public static class Frame {
        public FrameType type;
        public byte[] buffer;
        public long pts;
        public long dts;
    }

    /**
     * Announced to the server in connect; writeMessage splits every outgoing body at this size.
     */
    private static final int CHUNK_SIZE = 4096;
    /**
     * Chunk stream ids: control messages, commands, audio, stream commands and video each use
     * their own.
     */
    private static final int CSID_CONTROL = 2, CSID_COMMAND = 3, CSID_AUDIO = 4, CSID_STREAM = 5, CSID_VIDEO = 6;
    private static final int TIMEOUT_MS = 5000;
    private static final int SEND_BUFFER = 32 * 1024;
    private static final long CHECK_INTERVAL_MS = 1000;
    /**
     * Thresholds in ms of video dts between the last frame queued and the last one sent.
     */
    private static final long BACKLOG_HIGH_MS = 1000, BACKLOG_LOW_MS = 300, BACKLOG_DROP_MS = 5000;
    private static final int GOOD_CHECKS_FOR_INCREASE = 5;
    private static final int THRESHOLD_DELAY_MS = 10000;
    /**
     * A sentinel compared by identity; the sender stops when it takes it.
     */
    private static final Frame END = new Frame();

    private final String host;
    private String app, playPath, tcUrl;
    private final int port;
    private Callback callback;

    private Socket socket;
    private OutputStream out;
    private DataInputStream in;
    private Thread reader, sender;
    /**
     * Serialises whole messages on the shared output stream, which the sender, command callers and
     * the reader's ping replies all write to.
     */
    private final Object writeLock = new Object();
    private final LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<Frame>();
    /**
     * Replies by transaction id, put by the reader; the map's monitor also guards publishStatus
     * and is what callers wait on.
     */
    private final Map<Integer, Object[]> results = new HashMap<Integer, Object[]>();
    /**
     * nextTransaction pre-increments, so the first id used is 2.
     */
    private int transactionId = 1;
    private int streamId;
    private String publishStatus;
    private volatile boolean connected, published, streaming, closing, errorReported;

    private byte[] sps, pps, audioConfig;
    private volatile boolean videoHeaderSent, audioHeaderSent, needKeyframe;

    private volatile boolean checksEnabled;
    private volatile long checksResumeTime, lastCheckTime;
    /**
     * Backlog = lastQueuedVideoDts - lastSentVideoDts; sentBytes counts payload bytes since the
     * last check.
     */
    private volatile long lastQueuedVideoDts, lastSentVideoDts, sentBytes;
    private int goodChecks;

    public RtmpMuxer(String host, int port, String app, String playPath) {
        // The privono.local setting may point the RTMP host at this machine.
        String server = RequestManager.hostUrl("rtmp://" + host + ":" + port + "/");
        int colon = server.lastIndexOf(':');
        this.host = server.substring(7, colon);
        this.port = Integer.parseInt(server.substring(colon + 1, server.length() - 1));
        this.app = app;
        this.playPath = playPath;
        this.tcUrl = "rtmp://" + this.host + ":" + this.port + "/" + app;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(Callback callback) {
        setCallback(callback);
    }

    /** Opens the socket, does the handshake and the connect command. */
    public void connect() throws IOException {
        // Tears down any earlier connection first, then clears the flags that close set.
        close();
        closing = false;
        errorReported = false;
        published = false;
        synchronized (results) {
            results.clear();
        }
        socket = new Socket();
        // a small send buffer keeps what a slow link holds up in the queue, where the checks measure it
        socket.setSendBufferSize(SEND_BUFFER);
        // Connection attempt fails after five seconds.
        socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
        socket.setTcpNoDelay(true);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new BufferedOutputStream(socket.getOutputStream(), 16 * 1024);
        // The handshake reads the stream directly, so it must finish before the reader thread
        // starts.
        handshake();
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "RtmpReader");
        // The reader must be running before call("connect"), because call waits for the reader to
        // post the reply.
        reader.start();
        synchronized (writeLock) {
            // Set Chunk Size (type 1) with a big-endian body whose low byte is fixed at zero, so
            // CHUNK_SIZE must stay a multiple of 256; 4096 gives 0, 0, 16, 0.
            writeMessage(CSID_CONTROL, 1, 0, 0, new byte[]{0, 0, (byte) (CHUNK_SIZE >> 8), 0});
        }
        // LinkedHashMap keeps the properties in this order in the AMF object.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app", app);
        params.put("type", "nonprivate");
        params.put("flashVer", "FMLE/3.0 (compatible; FMSc/1.0)");
        params.put("swfUrl", tcUrl);
        params.put("tcUrl", tcUrl);
        // Waits up to five seconds for _result; an _error, a timeout or a close makes it throw.
        call("connect", params);
        connected = true;
        AppLibrary.log_d(TAG, "Connected to " + tcUrl);
    }

    /** releaseStream, FCPublish, createStream and publish(playPath, "live"). */
    public void publish() throws IOException {
        // Does nothing once published; close clears the flag.
        if (published)
            return;
        if (!connected)
            throw new IOException("Not connected");
        // releaseStream and FCPublish are sent without waiting for replies.
        command(CSID_COMMAND, 0, "releaseStream", nextTransaction(), playPath);
        command(CSID_COMMAND, 0, "FCPublish", nextTransaction(), playPath);
        Object[] result = call("createStream");
        // The createStream reply is name, transaction, properties, stream id; a missing or
        // non-number id falls back to 1.
        streamId = result.length > 3 && result[3] instanceof Double ? ((Double) result[3]).intValue() : 1;
        // The lock is held while publish goes out, so the reader's onStatus, which needs it too,
        // can only land once waitResults releases it, never before publishStatus is reset.
        synchronized (results) {
            publishStatus = null;
            command(CSID_STREAM, streamId, "publish", 0, playPath, "live");
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            while (publishStatus == null && !closing && System.currentTimeMillis() < end)
                waitResults(end);
            // Anything but NetStream.Publish.Start fails, including a timeout that leaves the
            // status null.
            if (!"NetStream.Publish.Start".equals(publishStatus))
                throw new IOException("Publish failed: " + publishStatus);
        }
        published = true;
        AppLibrary.log_d(TAG, "Publishing " + playPath);
    }

    /** Publishes if not yet done and starts the send thread. */
    public void start() throws IOException {
        publish();
        // Each start drops old frames and makes both sequence headers go out again before the
        // first IDR frame.
        queue.clear();
        videoHeaderSent = false;
        audioHeaderSent = false;
        needKeyframe = true;
        resetChecks();
        checksEnabled = true;
        streaming = true;
        // Runs until streaming is cleared or END is taken.
        sender = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        }, "RtmpSender");
        sender.start();
    }

    /** Goes on under the app and play path of url (rtmp://host/app/playPath): connects, publishes and starts again. */
    public void moveTo(String url) {
        String[] parts = url.split("/", 5);
        app = parts[3];
        playPath = parts[4];
        tcUrl = "rtmp://" + host + ":" + port + "/" + app;
        try {
            connect();
            start();
        } catch (IOException e) {
            // A failure in connect or publish is reported like a connect failure.
            handleConnectError();
        }
    }

    public void startStreaming() throws IOException {
        start();
    }

    /**
     * report runs once per connection, since errorReported is reset in connect.
     */
    public void handleConnectError() {
        close();
        report("RTMP connect failed: " + tcUrl);
    }

    public void sendFrame(Frame frame) {
        if (frame.type == FrameType.VIDEO) {
            // SPS and PPS never enter the queue; they are kept and sent as the sequence header.
            int nalType = frame.buffer[0] & 0x1f;
            if (nalType == 7 || nalType == 8) {
                setCodecConfig(nalType, frame);
                return;
            }
            // Updated even while not streaming, so resetChecks starts from the newest dts.
            lastQueuedVideoDts = frame.dts;
        }
        if (streaming) {
            // Frames handed in while not streaming are dropped. The check runs on the producer's
            // thread, so it still runs while the sender is blocked in a write.
            queue.offer(frame);
            checkBitrate();
        }
    }

    public void writeFrame(Frame frame) {
        sendFrame(frame);
    }

    /** Keeps the AudioSpecificConfig; the sequence header goes out before the next audio frame. */
    public void sendAudioHeader(byte[] buffer, int offset, int length, int flags) {
        // Copied, so the caller may reuse its buffer.
        byte[] config = new byte[length];
        System.arraycopy(buffer, offset, config, 0, length);
        audioConfig = config;
        audioHeaderSent = false;
    }

    public void writeAudioHeader(byte[] data, int offset, int size, int flags) {
        sendAudioHeader(data, offset, size, 0);
    }

    /** Keeps the SPS (7) or PPS (8); a changed one is sent again before the next video frame. */
    public void setCodecConfig(int nalType, Frame frame) {
        byte[] nal = frame.buffer.clone();
        // A repeated, unchanged SPS or PPS does not resend the header; only a change does.
        if (nalType == 7 && (sps == null || !java.util.Arrays.equals(sps, nal))) {
            sps = nal;
            videoHeaderSent = false;
        } else if (nalType == 8 && (pps == null || !java.util.Arrays.equals(pps, nal))) {
            pps = nal;
            videoHeaderSent = false;
        }
    }

    public void startBitrateChecks() {
        resetChecks();
        checksEnabled = true;
    }

    public void stopBitrateChecks() {
        checksEnabled = false;
    }

    public void delayBitrateChecks(int ms) {
        // Only the bitrate requests wait; backlog drops still happen during the delay.
        checksResumeTime = System.currentTimeMillis() + ms;
    }

    /** The controller hit a bitrate limit: no further requests for a while. */
    public void onBitrateThresholdReached() {
        delayBitrateChecks(THRESHOLD_DELAY_MS);
    }

    /** After the camera pause: video restarts at a key frame and the measurement starts afresh. */
    public void resume() {
        // The next video sent must be an IDR slice, and backlog and sent bytes are measured
        // afresh.
        needKeyframe = true;
        resetChecks();
    }

    /** Sends what is queued, then FCUnpublish and deleteStream, and closes. */
    public void finishPublishing() {
        Thread s = sender;
        // END goes behind the frames already queued, so the sender sends them first and exits; the
        // wait is at most three seconds.
        if (s != null && streaming) {
            queue.offer(END);
            join(s, 3000);
        }
        streaming = false;
        // Unpublishes only when no sender is still running; closing is set first so the server
        // closing the socket is not reported as an error.
        if (published && (s == null || !s.isAlive())) {
            closing = true;
            try {
                command(CSID_COMMAND, 0, "FCUnpublish", nextTransaction(), playPath);
                // The stream id goes as an AMF number, which is a Double.
                command(CSID_STREAM, streamId, "deleteStream", nextTransaction(), (double) streamId);
            } catch (IOException e) {
                AppLibrary.log_e(TAG, "Unpublish failed: " + e);
            }
        }
        // The callback hears true only after the socket is closed.
        close();
        AppLibrary.log_d(TAG, "Publishing finished");
        if (callback != null)
            callback.stopRTMPStreaming(true);
    }

    public void stopPublishing() {
        finishPublishing();
    }

    public void stop() {
        finishPublishing();
    }

    /** Drops what is queued and closes without unpublishing. */
    public void cancelPublishing() {
        // close also clears the queue, so nothing pending is sent.
        close();
        AppLibrary.log_d(TAG, "Publishing cancelled");
        if (callback != null)
            callback.stopRTMPStreaming(false);
    }

    public void abortPublishing() {
        cancelPublishing();
    }

    public void disconnect() {
        close();
    }

    private void close() {
        // Set first so the exceptions the closed socket causes in the reader and sender are not
        // reported.
        closing = true;
        streaming = false;
        connected = false;
        published = false;
        try {
            // Closing the socket unblocks the reader's blocking read.
            if (socket != null)
                socket.close();
        } catch (IOException e) {
        }
        synchronized (results) {
            // Wakes threads waiting in call or publish, which then see closing and fail.
            results.notifyAll();
        }
        join(sender, 1000);
        join(reader, 1000);
        sender = null;
        reader = null;
        socket = null;
        // Cleared after the sender is stopped, so it cannot take a stale frame.
        queue.clear();
    }

    private static void join(Thread t, long ms) {
        // Skips its own thread, for example when a callback on the reader closes the connection;
        // an interrupt is passed back to the thread.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void report(String error) {
        if (!errorReported) {
            errorReported = true;
            streaming = false;
            AppLibrary.log_e(TAG, error);
            if (callback != null)
                callback.onRtmpError(error);
        }
    }

    private void handshake() throws IOException {
        // C1 is 1536 bytes: a 4-byte time, 4 zero bytes, then random bytes.
        byte[] c1 = new byte[1536];
        new Random().nextBytes(c1);
        int time = (int) System.currentTimeMillis();
        c1[0] = (byte) (time >> 24);
        c1[1] = (byte) (time >> 16);
        c1[2] = (byte) (time >> 8);
        c1[3] = (byte) time;
        c1[4] = c1[5] = c1[6] = c1[7] = 0;
        socket.setSoTimeout(TIMEOUT_MS);
        // C0 with version 3, then C1.
        out.write(3);
        out.write(c1);
        out.flush();
        if (in.readUnsignedByte() != 3)
            throw new IOException("Unsupported RTMP version");
        byte[] s1 = new byte[1536];
        in.readFully(s1);
        // The server's S1 is echoed back as C2; S2 is read and discarded.
        out.write(s1);
        out.flush();
        in.readFully(new byte[1536]);
        // The five-second timeout covers only the handshake; the reader then blocks with no time
        // limit.
        socket.setSoTimeout(0);
    }

    // ---- sending

    private void sendLoop() {
        try {
            while (streaming) {
                // Polls every 200 ms so a cleared streaming flag is noticed even with an empty
                // queue.
                Frame frame = queue.poll(200, TimeUnit.MILLISECONDS);
                if (frame == END)
                    break;
                if (frame != null) {
                    if (frame.type == FrameType.AUDIO) {
                        sendAudio(frame);
                    } else {
                        sendVideo(frame);
                        lastSentVideoDts = frame.dts;
                    }
                    // Counts payload bytes only, for the kbit/s figure logged by checkBitrate.
                    sentBytes += frame.buffer.length;
                }
            }
        } catch (IOException e) {
            if (!closing)
                report("RTMP send error: " + e.getMessage());
        } catch (InterruptedException e) {
        }
    }

    private void sendAudio(Frame frame) throws IOException {
        // Audio is dropped until an AudioSpecificConfig is known.
        if (audioConfig == null)
            return;
        if (!audioHeaderSent) {
            // The sequence header (packet type 0) goes out before the first raw frame (type 1),
            // and again after a new config.
            writeTag(CSID_AUDIO, 8, frame.dts, audioTag(0, audioConfig));
            audioHeaderSent = true;
        }
        writeTag(CSID_AUDIO, 8, frame.dts, audioTag(1, frame.buffer));
    }

    private static byte[] audioTag(int packetType, byte[] data) {
        byte[] tag = new byte[2 + data.length];
        tag[0] = (byte) 0xAF; // AAC, 44 kHz, 16 bit, stereo: the fixed values FLV uses for AAC
        tag[1] = (byte) packetType;
        System.arraycopy(data, 0, tag, 2, data.length);
        return tag;
    }

    private void sendVideo(Frame frame) throws IOException {
        byte[] nal = frame.buffer;
        boolean key = (nal[0] & 0x1f) == 5;
        // Video is dropped until both SPS and PPS are known and, after start, resume or a backlog
        // drop, until an IDR slice (type 5) arrives.
        if (sps == null || pps == null || (needKeyframe && !key))
            return;
        needKeyframe = false;
        if (!videoHeaderSent) {
            // AVC decoder configuration record: version 1, then profile, compatibility and level
            // copied from SPS bytes 1 to 3.
            byte[] record = new byte[11 + sps.length + pps.length];
            record[0] = 1;
            record[1] = sps[1];
            record[2] = sps[2];
            record[3] = sps[3];
            record[4] = (byte) 0xFF; // 4-byte NAL lengths
            record[5] = (byte) 0xE1; // one SPS
            record[6] = (byte) (sps.length >> 8);
            record[7] = (byte) sps.length;
            System.arraycopy(sps, 0, record, 8, sps.length);
            int p = 8 + sps.length;
            record[p] = 1; // one PPS
            record[p + 1] = (byte) (pps.length >> 8);
            record[p + 2] = (byte) pps.length;
            System.arraycopy(pps, 0, record, p + 3, pps.length);
            writeTag(CSID_VIDEO, 9, frame.dts, videoTag(true, 0, 0, record, false));
            videoHeaderSent = true;
        }
        // Composition time is pts - dts in ms; pts 133 with dts 100 gives 33.
        writeTag(CSID_VIDEO, 9, frame.dts, videoTag(key, 1, (int) (frame.pts - frame.dts), nal, true));
    }

    private static byte[] videoTag(boolean key, int packetType, int cts, byte[] data, boolean lengthPrefix) {
        int head = lengthPrefix ? 9 : 5;
        byte[] tag = new byte[head + data.length];
        // The high nibble gives the frame type (1 key, 2 inter), and codec id 7 is AVC.
        tag[0] = (byte) (key ? 0x17 : 0x27);
        tag[1] = (byte) packetType;
        tag[2] = (byte) (cts >> 16);
        tag[3] = (byte) (cts >> 8);
        tag[4] = (byte) cts;
        // NALUs are length-prefixed with 4 bytes, matching the length size set in the
        // configuration record.
        if (lengthPrefix) {
            tag[5] = (byte) (data.length >> 24);
            tag[6] = (byte) (data.length >> 16);
            tag[7] = (byte) (data.length >> 8);
            tag[8] = (byte) data.length;
        }
        System.arraycopy(data, 0, tag, head, data.length);
        return tag;
    }

    private void writeTag(int csid, int type, long timestamp, byte[] body) throws IOException {
        synchronized (writeLock) {
            // Media tags go on the published stream's message id.
            writeMessage(csid, type, streamId, timestamp, body);
            out.flush();
        }
    }

    /** One message: a type 0 chunk header, then type 3 headers between the chunks. */
    private void writeMessage(int csid, int type, int msid, long timestamp, byte[] body) throws IOException {
        // The basic header is one byte, so csid must be 2 to 63. Timestamps of 0xFFFFFF ms (about
        // 4.66 hours) or more use the extended field.
        boolean extended = timestamp >= 0xFFFFFF;
        int ts = extended ? 0xFFFFFF : (int) timestamp;
        out.write(csid);
        write24(ts);
        write24(body.length);
        out.write(type);
        // The message stream id is little-endian, unlike the other header fields.
        out.write(msid);
        out.write(msid >> 8);
        out.write(msid >> 16);
        out.write(msid >> 24);
        if (extended)
            write32(timestamp);
        // A 10,000-byte body goes out as chunks of 4096, 4096 and 1808, with a type 3 header (0xC0
        // | csid) before the second and third.
        for (int pos = 0; pos < body.length; pos += CHUNK_SIZE) {
            if (pos > 0) {
                out.write(0xC0 | csid);
                if (extended)
                    write32(timestamp);
            }
            out.write(body, pos, Math.min(CHUNK_SIZE, body.length - pos));
        }
    }

    private void write24(int v) throws IOException {
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }

    /**
     * Writes the top byte, then the low 24 bits; write keeps only the low 8 bits of each int.
     */
    private void write32(long v) throws IOException {
        out.write((int) (v >> 24));
        write24((int) v);
    }

    // ---- bitrate checks

    private void resetChecks() {
        lastCheckTime = System.currentTimeMillis();
        // Treats everything queued so far as sent, so the backlog starts at zero.
        lastSentVideoDts = lastQueuedVideoDts;
        sentBytes = 0;
        goodChecks = 0;
    }

    /**
     * Once a second: more than BACKLOG_HIGH_MS of video waiting asks for a lower bitrate (factor =
     * share of the input that went out), a short queue for GOOD_CHECKS_FOR_INCREASE checks in a row
     * asks for a higher one. Beyond BACKLOG_DROP_MS the queued video is dropped up to the next key
     * frame. Runs on the threads that hand in frames, so a blocked send is seen.
     */
    private synchronized void checkBitrate() {
        long now = System.currentTimeMillis();
        if (now < lastCheckTime + CHECK_INTERVAL_MS)
            return;
        long elapsed = now - lastCheckTime;
        long backlog = lastQueuedVideoDts - lastSentVideoDts;
        long sent = sentBytes;
        lastCheckTime = now;
        sentBytes = 0;
        // Beyond five seconds of backlog only video is removed, audio stays. The next video must
        // be a key frame, and the backlog is set back to zero.
        if (backlog > BACKLOG_DROP_MS) {
            for (Iterator<Frame> it = queue.iterator(); it.hasNext(); )
                if (it.next().type == FrameType.VIDEO)
                    it.remove();
            needKeyframe = true;
            lastSentVideoDts = lastQueuedVideoDts;
            AppLibrary.log_e(TAG, "Backlog of " + backlog + " ms, queued video dropped");
        }
        if (!checksEnabled || !bitrateAdaptationEnabled || callback == null || now < checksResumeTime)
            return;
        if (backlog > BACKLOG_HIGH_MS) {
            goodChecks = 0;
            // factor = elapsed / (elapsed + backlog); 1000 ms with a 1500 ms backlog gives 0.4.
            // bytes * 8 / ms is kbit/s.
            float factor = (float) elapsed / (elapsed + backlog);
            AppLibrary.log_d(TAG, "Backlog " + backlog + " ms, " + sent * 8 / elapsed + " kbit/s sent");
            callback.onRtmpDecreaseBitrate(factor);
        } else if (backlog < BACKLOG_LOW_MS && ++goodChecks >= GOOD_CHECKS_FOR_INCREASE) {
            goodChecks = 0;
            if (!upperBitrateLimitReached)
                callback.onRtmpIncreaseBitrate();
        }
    }

    // ---- commands and the reader

    private synchronized int nextTransaction() {
        return ++transactionId;
    }

    /**
     * An AMF0 command (type 20): name, transaction, a null command object, then the arguments; no
     * reply is awaited.
     */
    private void command(int csid, int msid, String name, int transaction, Object... args) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeAmf(body, name);
        writeAmf(body, (double) transaction);
        writeAmf(body, null);
        for (Object arg : args)
            writeAmf(body, arg);
        synchronized (writeLock) {
            writeMessage(csid, 20, msid, 0, body.toByteArray());
            out.flush();
        }
    }

    /** Sends a NetConnection command and waits for its _result. */
    private Object[] call(String name, Object... args) throws IOException {
        int transaction = nextTransaction();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeAmf(body, name);
        writeAmf(body, (double) transaction);
        // With arguments, the first one takes the place of the null command object, as the connect
        // properties do.
        if (args.length == 0)
            writeAmf(body, null);
        for (Object arg : args)
            writeAmf(body, arg);
        synchronized (results) {
            synchronized (writeLock) {
                writeMessage(CSID_COMMAND, 20, 0, 0, body.toByteArray());
                out.flush();
            }
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            // Waits until the reply for this transaction arrives, the connection closes, or five
            // seconds pass.
            while (!results.containsKey(transaction) && !closing && System.currentTimeMillis() < end)
                waitResults(end);
            Object[] result = results.remove(transaction);
            if (result == null || !"_result".equals(result[0]))
                throw new IOException(name + " failed" + (result == null ? "" : ": " + statusCode(result)));
            return result;
        }
    }

    private void waitResults(long end) throws IOException {
        try {
            // At least 1 ms, because wait(0) would wait with no time limit.
            results.wait(Math.max(1, end - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new IOException("Interrupted");
        }
    }

    private static String statusCode(Object[] command) {
        // Returns the code of the first object that has one, such as the info object of onStatus
        // or _error.
        for (Object o : command)
            if (o instanceof Map && ((Map<?, ?>) o).get("code") != null)
                return String.valueOf(((Map<?, ?>) o).get("code"));
        return "";
    }

    private void readLoop() {
        // Each chunk stream keeps its last header, because chunks of type 1, 2 and 3 reuse the
        // fields they omit.
        Map<Integer, int[]> headers = new HashMap<Integer, int[]>(); // csid -> {timestamp, length, type, msid}
        Map<Integer, ByteArrayOutputStream> partial = new HashMap<Integer, ByteArrayOutputStream>();
        // The server's chunk size starts at the protocol default of 128 until a Set Chunk Size
        // message changes it.
        int chunkSize = 128;
        try {
            while (!closing) {
                int b = in.readUnsignedByte();
                // The top two bits give the header type and the low six the chunk stream id; 0 and
                // 1 mean one or two more id bytes, added to 64.
                int fmt = b >> 6, csid = b & 0x3f;
                if (csid == 0)
                    csid = 64 + in.readUnsignedByte();
                else if (csid == 1)
                    csid = 64 + in.readUnsignedByte() + (in.readUnsignedByte() << 8);
                int[] h = headers.get(csid);
                if (h == null)
                    headers.put(csid, h = new int[4]);
                if (fmt <= 2) {
                    // The timestamp is kept only to tell whether an extended timestamp follows,
                    // which is then read and ignored.
                    h[0] = read24();
                    if (fmt <= 1) {
                        h[1] = read24();
                        h[2] = in.readUnsignedByte();
                        if (fmt == 0)
                            h[3] = Integer.reverseBytes(in.readInt());
                    }
                    if (h[0] == 0xFFFFFF)
                        in.readInt();
                }
                ByteArrayOutputStream msg = partial.get(csid);
                if (msg == null)
                    partial.put(csid, msg = new ByteArrayOutputStream());
                // Reads up to the chunk size of what the message still lacks; a 300-byte message
                // at 128 arrives as 128, 128 and 44.
                byte[] data = new byte[Math.min(chunkSize, h[1] - msg.size())];
                in.readFully(data);
                msg.write(data);
                if (msg.size() < h[1])
                    continue;
                partial.remove(csid);
                byte[] body = msg.toByteArray();
                if (h[2] == 1) {
                    // Set Chunk Size carries a 31-bit value; the top bit is masked off.
                    chunkSize = ((body[0] & 0x7f) << 24) | ((body[1] & 0xff) << 16) | ((body[2] & 0xff) << 8) | (body[3] & 0xff);
                } else if (h[2] == 4 && body.length >= 6 && body[1] == 6) {
                    byte[] pong = body.clone();
                    pong[1] = 7;
                    synchronized (writeLock) {
                        writeMessage(CSID_CONTROL, 4, 0, 0, pong);
                        out.flush();
                    }
                } else if (h[2] == 20) {
                    // Other message types, such as acknowledgement window or bandwidth, are read
                    // and ignored.
                    handleCommand(readAmfAll(body));
                }
            }
        } catch (IOException e) {
            if (!closing)
                report(e instanceof EOFException ? "RTMP connection closed by server" : "RTMP read error: " + e.getMessage());
        } finally {
            // Wakes any waiting caller when the reader ends, so it fails at once instead of timing
            // out.
            synchronized (results) {
                results.notifyAll();
            }
        }
    }

    private void handleCommand(Object[] command) {
        if (command.length < 2 || !(command[0] instanceof String))
            return;
        String name = (String) command[0];
        String error = null;
        synchronized (results) {
            // Replies are filed by their transaction number for call; a non-number id here would
            // throw in the reader.
            if (name.equals("_result") || name.equals("_error")) {
                results.put(((Double) command[1]).intValue(), command);
            } else if (name.equals("onStatus")) {
                String code = statusCode(command);
                AppLibrary.log_d(TAG, "onStatus " + code);
                // Before publishing, the code goes to publish; afterwards only codes containing
                // Failed or BadName end the stream.
                if (!published)
                    publishStatus = code;
                else if (code.contains("Failed") || code.contains("BadName"))
                    error = code;
            }
            results.notifyAll();
        }
        // Reported outside the lock, so the callback never runs while holding results.
        if (error != null)
            report(error);
    }

    private int read24() throws IOException {
        return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
    }

    // ---- AMF0

    private static void writeAmf(ByteArrayOutputStream o, Object v) {
        // AMF0 markers: 5 null, 0 number (an 8-byte big-endian double), 1 boolean, 2 string, 3
        // object. Any other value must be a Map with String keys; numbers must be passed as
        // Double.
        if (v == null) {
            o.write(5);
        } else if (v instanceof Double) {
            o.write(0);
            long bits = Double.doubleToLongBits((Double) v);
            for (int i = 56; i >= 0; i -= 8)
                o.write((int) (bits >> i));
        } else if (v instanceof Boolean) {
            o.write(1);
            o.write((Boolean) v ? 1 : 0);
        } else if (v instanceof String) {
            o.write(2);
            writeAmfKey(o, (String) v);
        } else {
            o.write(3);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                writeAmfKey(o, (String) e.getKey());
                writeAmf(o, e.getValue());
            }
            // An object ends with an empty key followed by marker 9.
            o.write(0);
            o.write(0);
            o.write(9);
        }
    }

    private static void writeAmfKey(ByteArrayOutputStream o, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // Lengths are 16 bits, so a key or string holds at most 65,535 UTF-8 bytes.
        o.write(b.length >> 8);
        o.write(b.length);
        o.write(b, 0, b.length);
    }

    private static Object[] readAmfAll(byte[] body) throws IOException {
        DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(body));
        List<Object> values = new ArrayList<Object>();
        // Reads values until the body is used up; a command comes back as name, transaction, then
        // its arguments.
        while (d.available() > 0)
            values.add(readAmf(d));
        return values.toArray();
    }

    private static Object readAmf(DataInputStream d) throws IOException {
        int type = d.readUnsignedByte();
        switch (type) {
            case 0:
                return d.readDouble();
            case 1:
                return d.readUnsignedByte() != 0;
            case 2:
                return readAmfKey(d);
            case 3:
            case 8:
                // An ECMA array (8) skips its 4-byte count and is then read like an object.
                if (type == 8)
                    d.readInt();
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                // Pairs are read until the empty key that marks the end of the object.
                for (String key = readAmfKey(d); !key.isEmpty(); key = readAmfKey(d))
                    map.put(key, readAmf(d));
                d.readUnsignedByte(); // object end marker
                return map;
            case 5:
            case 6:
                // Null and undefined both come back as null.
                return null;
            default:
                // Any other type makes the reader stop with a read error.
                throw new IOException("Unsupported AMF0 type " + type);
        }
    }

    private static String readAmfKey(DataInputStream d) throws IOException {
        byte[] b = new byte[d.readUnsignedShort()];
        d.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
