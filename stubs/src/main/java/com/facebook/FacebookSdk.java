/** Stand-in for the Facebook SDK's FacebookSdk (not the real library): there is nothing to initialise here. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
