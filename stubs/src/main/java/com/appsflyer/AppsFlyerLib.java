/** Stand-in for the AppsFlyer SDK (not the real library): records the tracked events in memory only, sends nothing. */
package com.appsflyer;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AppsFlyerLib {
    /** "name" or "name {values}", oldest first */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onActivityResume(Context context) {
    }

    public static void onActivityPause(Context context) {
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventValues == null ? eventName : eventName + " " + eventValues);
    }
}
