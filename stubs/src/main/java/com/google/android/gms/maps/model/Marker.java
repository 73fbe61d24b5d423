/** Stand-in for Google Maps (not the real library): a marker on the map and whether its info window shows. */
package com.google.android.gms.maps.model;

public final class Marker {
    public final LatLng position;
    public final boolean draggable;
    public final String title;
    public boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        draggable = options.draggable;
        title = options.title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
