/** Stand-in for Google Maps (not the real library): the settings of a marker. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    boolean draggable;
    String title;

    /** position */
    public MarkerOptions a(LatLng position) {
        this.position = position;
        return this;
    }

    /** draggable */
    public MarkerOptions a(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /** title */
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }
}
