package com.privono.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.privono.stubs.ApiServer;
import com.privono.stubs.Start;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;

/** Test helper: a signed-in user on the stand-in API server, and activities opened and closed again. */
public final class StandIn {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private StandIn() {
    }

    /** A new user on the server, signed in on the app (prefs user_login_id, mobile_channel); the user's id. */
    public static String signIn(String name) throws Exception {
        String id = ApiServer.addUser(name);
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("user_login_id", id).putString("mobile_channel", "UC" + id).commit();
        return id;
    }

    /** A quick event the user created (3011); its only session's stream id. */
    public static String createEvent(String user, String name) throws Exception {
        JSONObject event = ApiServer.call(user, "createQuickEvent", "name", name, "format", "360p").getJSONObject("value");
        return event.getJSONArray("sessions").getJSONObject(0).getString("stream");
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

    /** The intent the context starts next, waited for while the main looper runs. */
    public static Intent started(ContextWrapper from) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(Start.waitFor(() -> (next[0] = Shadow.<ShadowContextWrapper>extract(from).getNextStartedActivity()) != null, 10000));
        return next[0];
    }

    /** Pauses, stops and destroys an opened activity, as when the user leaves it. */
    public static void leave(Activity activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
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
}
