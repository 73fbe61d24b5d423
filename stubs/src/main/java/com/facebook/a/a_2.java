/** Stand-in for the Facebook SDK's AppEventsLogger (not the real library): app activation is not reported anywhere. */
package com.facebook.a;

import android.content.Context;

public final class a_2 {
    /** activateApp */
    public static void a(Context context) {
    }

    /** deactivateApp */
    public static void b(Context context) {
    }
}
