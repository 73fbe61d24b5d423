/*
 * Runs UploadService against the API server. One test uploads a 1 MB recording in chunks and
 * watches its progress notification; the other checks that the service stays alive until the last
 * of two uploads ends. The static ApiServer.uploadGate semaphore decides how many gated upload
 * requests go through, which lets a test hold an upload partway. Teardown clears the gate and
 * stops the servers.
 */
package com.privono.android.uploader;

import static com.privono.stubs.Start.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.privono.android.StandIn;
import com.privono.stubs.ApiServer;
import com.privono.stubs.Servers;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
    @After
    public void tearDown() {
        // The gate is static, so it is cleared here to keep a blocked gate from reaching a later
        // test.
        ApiServer.uploadGate = null;
        Servers.stop();
    }

    /** As the recorded popup's upload-later path hands it over: the start request (3041) still to be made. */
    @Test
    public void recordingEndsOnYouTubeWithStartAndFinishRecordedAndProgressShown() throws Exception {
        Servers.start();
        String user = StandIn.signIn("Tomas");
        String streamId = StandIn.createEvent(user, "Harbour walk");
        Context app = RuntimeEnvironment.getApplication();
        File recording = new File(app.getCacheDir(), "Harbour_walk.mp4");
        byte[] bytes = new byte[1024 * 1024];
        // A fixed seed makes the 1 MB content repeatable, and it is compared byte for byte with
        // the file the server stores.
        new Random(7).nextBytes(bytes);
        Files.write(recording.toPath(), bytes);
        // Two permits let two of the four 256 KB chunks through, so progress stops at 2/4, which
        // is 50%.
        ApiServer.uploadGate = new Semaphore(2);

        // StreamID and ShortID are empty, which leaves only OriginalStreamID to go on.
        Robolectric.buildService(UploadService.class, new Intent(app, UploadService.class).setData(Uri.fromFile(recording))
                .putExtra("EventName", "Harbour walk").putExtra("OriginalStreamID", streamId)
                .putExtra("StreamID", "").putExtra("ShortID", "")).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // two of the four 256 KB chunks are through
        assertTrue(waitFor(() -> text(notifications.getNotification(2014)).equals("50%"), 30000));
        // The progress bar value must agree with the "50%" text.
        assertEquals(50, notifications.getNotification(2014).extras.getInt(Notification.EXTRA_PROGRESS));
        // 100 permits are more than enough for the two remaining chunks and any gated requests
        // after them.
        ApiServer.uploadGate.release(100);

        assertTrue(waitFor(() -> stream(streamId).optString("upload").equals("finished"), 30000));
        JSONObject video = ApiServer.state().getJSONObject("videos").getJSONObject(stream(streamId).getString("videoId"));
        assertEquals(user, video.getString("owner"));
        assertEquals("Harbour walk", video.getJSONObject("resource").getJSONObject("snippet").getString("title"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(video.getString("file")).toPath()));
        // After finishing, the same notification id 2014 shows the final text.
        assertEquals("Uploaded to YouTube. Tap to watch.", text(notifications.getNotification(2014)));
    }

    /** One upload finishes while another still waits for its stream id (3041): the service stops only after both. */
    @Test
    public void serviceStopsOnlyAfterTheLastUpload() throws Exception {
        Servers.start();
        String user = StandIn.signIn("Tomas");
        String first = StandIn.createEvent(user, "Harbour walk");
        String second = StandIn.createEvent(user, "Bridge walk");
        Context app = RuntimeEnvironment.getApplication();
        File recording = new File(app.getCacheDir(), "Walk.mp4");
        Files.write(recording.toPath(), new byte[64 * 1024]);
        // No permits, so the first upload blocks at its first gated request until the release
        // below.
        ApiServer.uploadGate = new Semaphore(0);
        Intent intent = new Intent(app, UploadService.class).setData(Uri.fromFile(recording)).putExtra("EventName", "walk");
        ServiceController<UploadService> controller = Robolectric.buildService(UploadService.class,
                new Intent(intent).putExtra("StreamID", first)).create().startCommand(0, 1);
        UploadService service = controller.get();
        // mThreadCount of 1 shows that the first upload's thread is running.
        assertTrue(waitFor(() -> service.mThreadCount == 1, 30000));
        // the second one's start request is answered on the main thread, which runs no more until the first is done
        controller.withIntent(new Intent(intent).putExtra("OriginalStreamID", second)).startCommand(0, 2);
        ApiServer.uploadGate.release(100);
        // A plain sleep loop, bounded at 60 s, polls the finished count without running anything
        // else on this thread.
        for (long end = System.currentTimeMillis() + 60000; service.mFinishedThreadCount < 1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Holding the service's monitor keeps both checks from interleaving with any of the
        // service's code that is synchronized on the service itself.
        synchronized (service) {
            assertEquals(1, service.mFinishedThreadCount);
            assertFalse(shadowOf(service).isStoppedBySelf());
        }
        // The service may stop only once the second upload has finished, and by then both threads
        // must count as finished.
        assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf() && stream(second).optString("upload").equals("finished"), 60000));
        assertEquals(2, service.mFinishedThreadCount);
    }

    private static String text(Notification notification) {
        // A missing notification yields an empty string, so waitFor can compare the text before
        // the notification exists.
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Wraps the checked JSON exception in an unchecked one, so this lookup can be used inside
     * waitFor lambdas.
     */
    private static JSONObject stream(String id) {
        try {
            return ApiServer.state().getJSONObject("streams").getJSONObject(id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
