/** Stand-in for Google Play services location (not the real library): the device stands at one fixed place (New Delhi). */
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private final Set<LocationListener> listeners = Collections.synchronizedSet(new HashSet<LocationListener>());

        /**
         * Never null, unlike the real call when no fix is known; the client is not used.
         */
        public Location getLastLocation(GoogleApiClient client) {
            Location location = new Location("fused");
            location.setLatitude(28.61);
            location.setLongitude(77.23);
            location.setAccuracy(20f);
            location.setTime(System.currentTimeMillis());
            return location;
        }

        /** Reports the position once, on the main thread, unless the listener is removed before. */
        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            // The request's interval, priority and smallest displacement are ignored.
            listeners.add(listener);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener)) {
                        listener.onLocationChanged(getLastLocation(client));
                    }
                }
            });
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            listeners.remove(listener);
        }
    }
}
