/*
 * Prunes the app's cache directory once per start: it deletes every jpg, png or jpeg file last
 * modified more than two days ago, then stops itself, so each start command does one pass.
 */
package com.privono.android.apihandling;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

public class CacheCleanupService extends Service {
    public CacheCleanupService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            File file = new File(this
                    .getApplicationContext().getCacheDir().getAbsolutePath());
            if (file.isDirectory()) {
                File[] list = file.listFiles();
                // delete cached images older than two days
                for (int i = list.length - 1; i >= 0; i--) {
                    // 172800000 ms is 2 × 24 × 3600 × 1000, i.e. 48 hours. The suffix test has no
                    // dot, so a name such as "xjpg" also matches.
                    if ((list[i].getName().endsWith("jpg")
                            || list[i].getName().endsWith("png") || list[i]
                            .getName().endsWith("jpeg"))
                            && (((System.currentTimeMillis() - list[i]
                            .lastModified()) > 172800000)))
                        list[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The service stops right after the single pass, so the START_STICKY return value only
        // matters if the process dies during that pass.
        stopSelf();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
