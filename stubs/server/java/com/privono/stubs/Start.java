package com.privono.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.privono.android.Splash;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in servers, runs ILiveApp and the launcher activity Splash under
 * Robolectric with privono.local pointing at the servers, lets the app hand on from screen to screen, and writes a
 * PNG of each screen that opens to target/screens/. Run by `mvn test -Dtest=Start`, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private static final String TAG = "Start";
    private static final File SCREENS = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        Servers.start();
        try {
            Activity splash = open(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
            next(splash);
        } finally {
            Servers.stop();
        }
    }

    /** Creates, starts and resumes the activity of the intent, then writes its picture. */
    Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(500);
        shot(activity);
        return activity;
    }

    /** Waits (running the main looper) until the app starts its next activity, and opens it. */
    Activity next(Activity from) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        if (started[0] == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " started no activity");
        }
        return open(started[0]);
    }

    /** Runs the main looper, letting background work (requests, sockets) finish, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    static void settle(long ms) throws InterruptedException {
        waitFor(() -> false, ms);
    }

    /** Draws the activity's window into target/screens/NN-Name.png. */
    void shot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Log.i(TAG, "screen " + shots + ": " + activity.getClass().getName() + " -> " + file);
        System.out.println("[start] screen " + shots + ": " + activity.getClass().getName() + " -> " + file);
    }
}
