/** Stand-in for the Facebook SDK's FacebookSdk (not the real library): there is nothing to initialise here. */
package com.facebook;

import android.content.Context;

public final class q {
    /** sdkInitialize */
    public static void a(Context context) {
    }
}
