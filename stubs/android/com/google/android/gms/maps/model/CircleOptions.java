// Stand-in for Google Play services (a separate app on phones, absent here): a circle to put on the map.
package com.google.android.gms.maps.model;

public class CircleOptions {
    LatLng center;
    double radius;
    float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
}
