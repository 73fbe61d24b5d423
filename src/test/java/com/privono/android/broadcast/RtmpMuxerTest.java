/*
 * Checks the bytes an RtmpMuxer publishes by sending hand-built frames and reading back the FLV
 * tags the ingest records for the stream key. The muxer is connected and started, sent the audio
 * header, and then fed a mix of video and audio frames. The test then ends publishing and waits
 * for the ingest to see the stream closed before it asserts on tag bodies and timestamps. Servers
 * are started inside the test and stopped in tearDown, so each run begins with an empty ingest.
 */
package com.privono.android.broadcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privono.stubs.RtmpIngestServer;
import com.privono.stubs.Servers;
import com.privono.stubs.Start;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtmpMuxerTest {
    /**
     * Short payloads whose bytes reappear verbatim inside the asserted tag bodies, so a body can
     * be checked byte for byte.
     */
    static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1E, 0x01}, PPS = {0x68, (byte) 0xCE, 0x38, (byte) 0x80};
    static final byte[] IDR = {0x65, (byte) 0x88}, SLICE = {0x41, (byte) 0x9A}, AAC = {0x21, 0x10};

    /**
     * Fills the four Frame fields directly; dts and pts are in milliseconds, as the asserted tag
     * timestamps show.
     */
    static RtmpMuxer.Frame frame(RtmpMuxer.FrameType type, byte[] buffer, long dts, long pts) {
        RtmpMuxer.Frame frame = new RtmpMuxer.Frame();
        frame.type = type;
        frame.buffer = buffer;
        frame.dts = dts;
        frame.pts = pts;
        return frame;
    }

    @After
    public void tearDown() {
        Servers.stop();
    }

    @Test
    public void sendsFlvTagsAsTheIngestReceivesThem() throws Exception {
        Servers.start();
        // the host setting sends the stream host to the stand-in ingest
        RtmpMuxer muxer = new RtmpMuxer("203.0.113.10", 1935, "live360p_v1", "k");
        muxer.connect();
        muxer.start();
        // Only the 0x12, 0x08 config bytes reach the ingest, after the 0xAF, 0 prefix asserted
        // below; the leading 9 does not appear in the tag.
        muxer.sendAudioHeader(new byte[]{9, 0x12, 0x08}, 1, 2, 2);
        // video waits for the SPS/PPS and then for a key frame
        muxer.sendFrame(frame(RtmpMuxer.FrameType.VIDEO, SLICE, 40, 40));
        muxer.sendFrame(frame(RtmpMuxer.FrameType.VIDEO, SPS, 80, 80));
        muxer.sendFrame(frame(RtmpMuxer.FrameType.VIDEO, PPS, 80, 80));
        muxer.sendFrame(frame(RtmpMuxer.FrameType.VIDEO, SLICE, 80, 80));
        // pts 160 minus dts 120 gives the composition time of 40 asserted in the key-frame body.
        muxer.sendFrame(frame(RtmpMuxer.FrameType.VIDEO, IDR, 120, 160));
        muxer.sendFrame(frame(RtmpMuxer.FrameType.AUDIO, AAC, 130, 130));
        muxer.sendFrame(frame(RtmpMuxer.FrameType.VIDEO, SLICE, 160, 160));
        // past 0xFFFFFF ms the timestamp goes in the extended field, also on each continuation chunk
        byte[] big = new byte[5000];
        big[4999] = 7;
        // 0x1000000 is one past the 24-bit limit 0xFFFFFF, and 5000 bytes needs several chunks.
        muxer.sendFrame(frame(RtmpMuxer.FrameType.AUDIO, big, 0x1000000, 0x1000000));
        muxer.finishPublishing();

        // The muxer sends asynchronously, so the test polls for up to 20000 ms until the ingest
        // marks the stream closed.
        assertTrue(Start.waitFor(() -> RtmpIngestServer.stream("k") != null && RtmpIngestServer.stream("k").closed, 20000));
        RtmpIngestServer.Stream stream = RtmpIngestServer.stream("k");
        assertTrue(stream.published && stream.fcUnpublished && stream.deleted && stream.closed);
        assertEquals("live360p_v1", stream.app);
        List<RtmpIngestServer.Tag> video = stream.videoTags();
        // The slices at 40 and 80 come before any key frame and are dropped, which leaves the
        // sequence header, the IDR and the last slice.
        assertEquals(3, video.size());
        assertArrayEquals(new byte[]{0x17, 0, 0, 0, 0, 1, 0x42, (byte) 0xC0, 0x1E, (byte) 0xFF, (byte) 0xE1, 0, 5,
                0x67, 0x42, (byte) 0xC0, 0x1E, 0x01, 1, 0, 4, 0x68, (byte) 0xCE, 0x38, (byte) 0x80}, video.get(0).body);
        // key frame, composition time 40, 4-byte NAL length
        assertArrayEquals(new byte[]{0x17, 1, 0, 0, 40, 0, 0, 0, 2, 0x65, (byte) 0x88}, video.get(1).body);
        assertArrayEquals(new byte[]{0x27, 1, 0, 0, 0, 0, 0, 0, 2, 0x41, (byte) 0x9A}, video.get(2).body);
        // The sequence header takes the key frame's dts of 120, not the 80 at which the SPS/PPS
        // arrived.
        assertEquals(Arrays.asList(120L, 120L, 160L), Arrays.asList(video.get(0).timestamp, video.get(1).timestamp, video.get(2).timestamp));
        assertEquals(3, stream.audioCount());
        RtmpIngestServer.Tag header = stream.audio.get(0), first = stream.audio.get(1), last = stream.audio.get(2);
        assertArrayEquals(new byte[]{(byte) 0xAF, 0, 0x12, 0x08}, header.body);
        assertArrayEquals(new byte[]{(byte) 0xAF, 1, 0x21, 0x10}, first.body);
        assertEquals(Arrays.asList(130L, 130L, 0x1000000L), Arrays.asList(header.timestamp, first.timestamp, last.timestamp));
        // 5000 payload bytes plus the two-byte AAC prefix give 5002, so big[4999] lands at
        // body[5001].
        assertEquals(5002, last.body.length);
        assertEquals(7, last.body[5001]);
    }
}
