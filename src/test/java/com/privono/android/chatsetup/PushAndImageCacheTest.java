/*
 * Exercises push notifications, token refresh, the daily cache cleaner and image loading under
 * Robolectric against the servers that Servers starts. Before each test, setup calls mobileLogin
 * for "me" and "streamer" on the API server and stores "u1" as the login id in the "app_settings"
 * preferences; the servers stop after each test. Services are built and driven by hand through
 * Robolectric controllers. Because results can arrive after the call that triggers them, the tests
 * poll with Start.waitFor and then read the outcome from shadows of the notification manager,
 * alarm manager and application.
 */
package com.privono.android.chatsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppComponentFactory;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.privono.android.Home;
import com.privono.android.ILiveApp;
import com.privono.android.R;
import com.privono.android.activities.YoutubePlayerActivity;
import com.privono.android.apihandling.ImageLoader;
import com.privono.stubs.ApiServer;
import com.privono.stubs.Servers;
import com.privono.stubs.Start;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushAndImageCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file the tests seed with the login id and later read for
     * "sent_updated_token" and "regId".
     */
    private final SharedPreferences prefs = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);

    @Before
    public void signedIn() throws Exception {
        Servers.start();
        ApiServer.call(null, "mobileLogin", "code", "me");
        ApiServer.call(null, "mobileLogin", "code", "streamer");
        // commit() finishes the write before it returns, so the login id is stored before any test
        // body runs.
        prefs.edit().putString("user_login_id", "u1").commit();
    }

    @After
    public void stopServers() {
        Servers.stop();
    }

    @Test
    public void publicEventNotifiesOncePerStreamIn15MinutesAndOpensThePlayer() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(publicEvent("7"));
        // waitFor polls for up to 10000 ms, so the notification may be posted some time after
        // deliver returns.
        assertTrue(Start.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1, 10000));
        // The test expects the notification under id 7, which is the value of the message's "id"
        // extra.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("User 2 is live", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.getLargeIcon());

        // Sending the content intent stands for the user's tap; the started activity must be the
        // player, carrying the message's "stream" extra "s9" as its event_sid.
        notification.contentIntent.send();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("s9", player.getStringExtra("event_sid"));

        // This is a second event for the same stream "s9" with another id. The service is expected
        // to stop itself and post nothing, which leaves one notification in all.
        Service again = deliver(publicEvent("8"));
        assertTrue(Start.waitFor(() -> shadowOf(again).isStoppedBySelf(), 10000));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void refreshedTokenReachesTheServer() throws Exception {
        // onTokenRefresh is expected to start RegistrationIntentService. getNextStartedService
        // hands that intent to the intent service, and handleIntent runs its work on the test
        // thread.
        Robolectric.buildService(GcmInstanceIDListenerService.class).create().get().onTokenRefresh();
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        // Success means the stored "regId" equals the gcmId that the API server holds for "u1",
        // the id seeded in setup.
        assertTrue(Start.waitFor(() -> prefs.getBoolean("sent_updated_token", false), 10000));
        assertEquals(prefs.getString("regId", null),
                ApiServer.state().getJSONObject("users").getJSONObject("u1").getString("gcmId"));
    }

    @Test
    public void dailyAlarmRunsTheCleanerOnOldCachedImages() throws Exception {
        File old = new File(app.getCacheDir(), "old.jpg");
        File recent = new File(app.getCacheDir(), "recent.jpg");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // Only old is backdated, by three days, while recent keeps its creation time, so the
        // cleaner's age limit must fall somewhere between now and three days.
        old.setLastModified(System.currentTimeMillis() - 3 * AlarmManager.INTERVAL_DAY);

        // The test schedules no alarm itself, so this one must already be set when the application
        // starts, and it must repeat once a day.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Firing the PendingIntent only records the service start, so the service is built by hand
        // from that intent; resolveService first checks that the manifest declares it.
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        // AppComponentFactory builds the service from the class name in the intent's component.
        Service cleaner = new AppComponentFactory().instantiateService(getClass().getClassLoader(),
                started.getComponent().getClassName(), started);
        // create and startCommand run the cleaner on this thread, and the file checks that follow
        // rely on that.
        ServiceController.of(cleaner, started).create().startCommand(0, 1);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void outOfMemoryWhileShowingAnImageEmptiesTheMemoryCache() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // One bitmap goes into the memory cache, so an empty cache afterwards can only mean that
        // the cache was cleared.
        ILiveApp.IMAGE_CACHE.set("picture", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Every bitmap this view is given throws OutOfMemoryError, which triggers the loader's
        // out-of-memory handling.
        ImageView tooBig = new ImageView(home) {
            @Override
            public void setImageBitmap(Bitmap bitmap) {
                throw new OutOfMemoryError();
            }
        };
        ImageLoader.loadImageFromResource(R.drawable.app_notification_icon_lollipop, tooBig, 10, 10);
        // Runs whatever the loader queued on the main looper before the cache size is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ILiveApp.IMAGE_CACHE.size());
    }

    @Test
    public void imagesLoadFromTheBucketAndStayInTheDiskCache() throws Exception {
        TransferManager storage = new TransferManager(null);
        ImageView[] views = new ImageView[2];
        // The pictures are 40 and 41 pixels wide, so each view can be matched to its own upload.
        for (int i = 0; i < 2; i++) {
            File png = File.createTempFile("picture", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            storage.upload("app-images", "pictures/" + i + ".png", png).waitForCompletion();
            views[i] = new ImageView(app);
            // The 100 by 100 bounds are larger than both pictures, and the test expects the shown
            // bitmap at its stored width.
            ImageLoader.loadImage("pictures/" + i + ".png", 100, 100, views[i]);
        }
        for (int i = 0; i < 2; i++) {
            ImageView view = views[i];
            Bitmap[] shown = new Bitmap[1];
            // The lambda stores the bitmap in shown[0], so its width can be checked after waitFor
            // returns.
            assertTrue(Start.waitFor(() -> (shown[0] = ((BitmapDrawable) view.getDrawable()).getBitmap()) != null, 10000));
            assertEquals(40 + i, shown[0].getWidth());
            // The disk cache file takes the key with "/" turned into "_", so "pictures/0.png"
            // becomes "pictures_0.png".
            assertTrue(new File(app.getCacheDir(), "pictures_" + i + ".png").isFile());
        }
    }

    /** Hands a message to the listener service as the GCM host does. */
    private static Service deliver(Intent message) {
        // Runs onStartCommand with the message (flags 0, start id 1) and returns the service, so
        // callers can check whether it stopped itself.
        return Robolectric.buildService(NotificationIntentService.class, message).create().startCommand(0, 1).get();
    }

    /**
     * Builds a publicEvent message from "u2" for stream "s9" in which only the id varies. The
     * picture URL is read from the API server's own state, so the large icon can be fetched.
     */
    private static Intent publicEvent(String id) throws Exception {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "YOUR_GCM_SENDER_ID")
                .putExtra("nType", "publicEvent").putExtra("senderId", "u2").putExtra("stream", "s9")
                .putExtra("title", "User 2 is live").putExtra("body", "Come and watch")
                .putExtra("id", id)
                .putExtra("pictureUrl", ApiServer.state().getJSONObject("users").getJSONObject("u2").getString("pictureUrl"));
    }
}
