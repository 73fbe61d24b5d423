package com.privono.android.chatsetup;

import android.content.Intent;

/**
 * Older GCM path: GCMBroadcastReceiver hands each message here under a wake lock. The message is
 * handled as NotificationIntentService handles it, off the main thread, then the wake lock is
 * released.
 */
public class FinalNotificationIntentService extends NotificationIntentService {

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (intent != null && intent.getExtras() != null) {
                    onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
                }
                if (intent != null) {
                    GCMBroadcastReceiver.completeWakefulIntent(intent);
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }
}
