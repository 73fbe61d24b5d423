package com.privono.android.fragments;

import static com.privono.stubs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.privono.android.R;
import com.privono.android.ui.GLTextureView;

import java.io.File;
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

    /** The last recording in the storage root plays (decoded on the device's codec) and its thumbnail is decoded. */
    @Test
    public void editorPlaysTheRecordingAndShowsItsThumbnail() throws Exception {
        File recording = new File(Environment.getExternalStorageDirectory(), "Harbour_walk.mp4");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), new byte[]{0});
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recording.getPath()), format, new byte[4096]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoEditorFragment editor = new VideoEditorFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        editor.mRenderer.onSurfaceCreated(null, null); // the GL thread's part
        assertTrue(waitFor(() -> editor.mMoviePlayer != null, 30000));
        assertEquals(320, editor.mMoviePlayer.getVideoWidth());
        assertTrue(waitFor(() -> logged("PlayerActivity", "Loop reset"), 30000));

        RecyclerView strip = (RecyclerView) editor.getView().findViewById(R.id.thumbnailverticalview);
        GLTextureView thumbnail = (GLTextureView) strip.getChildAt(0).findViewById(R.id.video_gltv_thumbnail);
        thumbnail.onSurfaceTextureAvailable(new SurfaceTexture(false), 96, 72); // the view system's part
        assertTrue(waitFor(() -> logged("GLTextureView", "thumbnail frame at 0 us"), 30000));
        editor.mMoviePlayer.requestStop();
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }
}
