/** Stand-in for Google Play services (not the real library): connect() always succeeds, reported on the main thread. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this; // connecting never fails here
        }

        public Builder addApi(Api api) {
            return this; // every API is at hand here
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }

        /** addConnectionCallbacks */
        public Builder a(ConnectionCallbacks listener) {
            return addConnectionCallbacks(listener);
        }

        /** addOnConnectionFailedListener */
        public Builder a(OnConnectionFailedListener listener) {
            return addOnConnectionFailedListener(listener);
        }

        /** addApi */
        public Builder a(Api api) {
            return addApi(api);
        }

        /** addScope */
        public Builder a(Scope scope) {
            return this;
        }

        /** build */
        public GoogleApiClient a() {
            return build();
        }
    }

    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean connecting, connected;

    GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    /** isConnected */
    public boolean a() {
        return connected;
    }

    /** disconnect */
    public void b_3() {
        connecting = false;
        connected = false;
    }

    /** connect */
    public void a_7() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connecting) {
                    connecting = false;
                    connected = true;
                    for (ConnectionCallbacks c : callbacks) {
                        c.onConnected(null);
                    }
                }
            }
        });
    }
}
