/*
 * Checks that VideoEditorFragment, given no recording of a session, plays the last clip in the
 * external storage root, draws its thumbnail and zooms on a pinch. The test writes a one-byte clip
 * there and attaches the fragment. playsWithThumbnailAndZoom registers a video track and a codec
 * for that path with Robolectric's media shadows. It then makes the GL and view-system callbacks
 * itself and waits for the players' log lines before it sends the touch events.
 */
package com.privono.android.fragments;

import static com.privono.stubs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.privono.android.R;
import com.privono.android.broadcast.MoviePlayer;
import com.privono.android.broadcast.SurfaceRenderer;
import com.privono.android.ui.GLTextureView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorFragmentTest {

    /** With no recording of a session, the last clip in the storage root plays. */
    @Test
    public void editorPlaysTheLastClipInTheStorageRoot() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Harbour_walk.mp4");
        clip.getParentFile().mkdirs();
        // The file only has to exist at this path; the helper registers the track data for it.
        Files.write(clip.toPath(), new byte[]{0});
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoEditorFragment editor = new VideoEditorFragment();
        // commitNow attaches the fragment right away, so its view and mRenderer are ready for the
        // helper.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        playsWithThumbnailAndZoom(editor, clip);
    }

    /** The editor plays the movie (decoded on the device's codec), decodes its thumbnail and zooms on a pinch. */
    public static void playsWithThumbnailAndZoom(VideoEditorFragment editor, File movie) throws Exception {
        // The track is 320 by 240 AVC lasting 1000000 µs, that is one second. Its 4096 bytes are
        // decoded by a codec that copies input straight to output.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(movie.getPath()), format, new byte[4096]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        editor.mRenderer.onSurfaceCreated(null, null); // the GL thread's part
        // Waits up to 30 s for the fragment to build the player from the clip after the surface
        // has been created.
        assertTrue(waitFor(() -> editor.mMoviePlayer != null, 30000));
        assertEquals(movie, MoviePlayer.getSourceFile());
        assertEquals(320, editor.mMoviePlayer.getVideoWidth());
        // The "Loop reset" log line is taken as the sign that playback has run through the
        // one-second track.
        assertTrue(waitFor(() -> logged("PlayerActivity", "Loop reset"), 30000));

        RecyclerView strip = (RecyclerView) editor.getView().findViewById(R.id.thumbnailverticalview);
        GLTextureView thumbnail = (GLTextureView) strip.getChildAt(0).findViewById(R.id.video_gltv_thumbnail);
        // The thumbnail surface is 96 by 72, which keeps the 4:3 shape of the 320 by 240 video.
        thumbnail.onSurfaceTextureAvailable(new SurfaceTexture(false), 96, 72); // the view system's part
        assertTrue(waitFor(() -> logged("GLTextureView", "thumbnail frame at 0 us"), 30000));

        View surface = editor.getView().findViewById(R.id.videoeditor_surfaceview);
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // Event 0 puts down one pointer, event 1 adds the second at index 1, and events 2 and
            // 3 move both pointers.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The pointers spread apart by 40 px each per step: x pairs of (60, 240), (20, 280)
            // and (-20, 320) give spans of 180, 260 and 340, so the pinch opens.
            at[0].x = 100 - 40 * i;
            at[1].x = 200 + 40 * i;
            at[0].y = at[1].y = 100;
            ((View) surface.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, i == 0 ? 1 : 2, pointers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // zoom is read through reflection, and the widening pinch must have raised it above 1.
        Field zoom = SurfaceRenderer.class.getDeclaredField("zoom");
        zoom.setAccessible(true);
        assertTrue((float) zoom.get(editor.mRenderer) > 1f);
        // Stops the playback loop that the helper started.
        editor.mMoviePlayer.requestStop();
    }

    private static boolean logged(String tag, String message) {
        // Matches the whole message exactly, not a prefix or part of it.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }
}
