package com.privono.android.util;

import android.support.v7.app.AppCompatActivity;

import com.privono.android.ILiveApp;
import com.privono.android.signals.BroadCastSignals;
import com.privono.android.signals.OutOfMemorySignal;

/**
 * Activity that, once registerForInAppSignals(true) was called, receives the app's signals in
 * onEvent while it is started.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private boolean inAppSignals;

    public void registerForInAppSignals(boolean register) {
        inAppSignals = register;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (inAppSignals && !ILiveApp.getEventBus().isRegistered(this)) {
            ILiveApp.getEventBus().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (ILiveApp.getEventBus().isRegistered(this)) {
            ILiveApp.getEventBus().unregister(this);
        }
        super.onStop();
    }

    public abstract void onEvent(BroadCastSignals.BaseSignal signal);

    /** ImageLoader ran out of memory: drop the images kept in memory. */
    public void onEventMainThread(OutOfMemorySignal signal) {
        ILiveApp.IMAGE_CACHE.clear();
    }
}
