/** Stand-in for the Facebook SDK's AppEventsLogger (not the real library): app activation is not reported anywhere. */
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
