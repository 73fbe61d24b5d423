package com.privono.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.privono.stubs.ApiServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: calls to the stand-in API server as a signed-in user, and waiting with the main looper running. */
public final class StandIn {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private StandIn() {
    }

    /** Creates, starts and resumes the activity (intent may be null); closeAll stops it again. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Opens the activity that the given one started last. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Pauses and stops the opened activities, so that none stays on the event bus for the next test. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop();
            } catch (RuntimeException e) {
                // already stopped
            }
        }
        opened.clear();
    }

    /** POSTs form params (key, value, ...) to the API endpoint as the user; the reply's JSON. */
    public static JSONObject api(String endpoint, String user, String... params) throws Exception {
        String local = System.getProperty("privono.local");
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + local + "/" + ApiServer.API_HOST + "/" + endpoint).openConnection();
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        c.setDoOutput(true);
        if (user != null) {
            c.setRequestProperty("X-User-Id", user);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A new user on the server, signed in on the app (prefs user_login_id); the user's id. */
    public static String signIn(String code) throws Exception {
        String id = api("mobileLogin", null, "code", code).getJSONObject("value").getString("_id");
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("user_login_id", id).putString("mobile_channel", "UC" + id).commit();
        return id;
    }

    /** An event the user created (3011); its "value". */
    public static JSONObject createEvent(String user, String name) throws Exception {
        return api("createQuickEvent?format=360p", user, "name", name).getJSONObject("value");
    }

    /** Runs the main looper until the condition holds or the time is up. */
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
}
