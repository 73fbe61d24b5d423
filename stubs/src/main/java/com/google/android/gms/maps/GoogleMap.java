/** Stand-in for Google Maps (not the real library): draws nothing, keeps the camera and markers it is given. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final class UiSettings {
        public boolean a, b;

        /** the first boolean UI setting the caller turns off */
        public void a(boolean enabled) {
            a = enabled;
        }

        /** the second boolean UI setting the caller turns off */
        public void b(boolean enabled) {
            b = enabled;
        }
    }

    public final UiSettings uiSettings = new UiSettings();
    public final List<Marker> markers = new ArrayList<Marker>();
    public CameraUpdate camera;

    /** getUiSettings */
    public UiSettings a() {
        return uiSettings;
    }

    /** moveCamera */
    public void a(CameraUpdate update) {
        camera = update;
    }

    /** clear: removes every marker */
    public void clear() {
        markers.clear();
    }

    /** addMarker */
    public Marker a(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }
}
