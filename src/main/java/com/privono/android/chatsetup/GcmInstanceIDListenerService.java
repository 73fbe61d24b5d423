package com.privono.android.chatsetup;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {
    private static final String TAG = "GcmInstanceIDListener";

    /**
     * Called when the token has to be refreshed; starts RegistrationIntentService,
     * which retrieves a new token and sends it to the server.
     */
    @Override
    public void onTokenRefresh() {
        // The token is fetched and uploaded in RegistrationIntentService, on its worker thread
        // rather than here.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
