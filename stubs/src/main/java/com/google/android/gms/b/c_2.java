/** Stand-in for GoogleCloudMessaging (not the real library): registration ids are the stand-in Instance ID tokens. */
package com.google.android.gms.b;

import android.content.Context;
import com.google.android.gms.iid.InstanceID;
import java.io.IOException;

public class c_2 {
    private final Context context;

    private c_2(Context context) {
        this.context = context;
    }

    /** getInstance */
    public static c_2 a_3(Context context) {
        return new c_2(context);
    }

    /** register */
    public String a(String... senderIds) throws IOException {
        return InstanceID.getInstance(context).getToken(String.join(",", senderIds), "GCM", null);
    }
}
