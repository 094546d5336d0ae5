// Stand-in for Google Play services (a separate app on phones, absent here): a marker to put on the map.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
