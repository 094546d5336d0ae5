// Stand-in for Google Play services (a separate app on phones, absent here): a circular region to watch.
package com.google.android.gms.location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1;

    final String requestId;
    final double lat;
    final double lng;
    final float radius;
    final int transitionTypes;

    Geofence(String requestId, double lat, double lng, float radius, int transitionTypes) {
        this.requestId = requestId;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class Builder {
        private String requestId;
        private double lat;
        private double lng;
        private float radius;
        private int transitionTypes;

        public Builder setCircularRegion(double lat, double lng, float radius) {
            this.lat = lat;
            this.lng = lng;
            this.radius = radius;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            return this; // geofences do not expire in this stand-in
        }

        /**
         * Nothing is checked here; the Play services build() throws IllegalArgumentException when
         * the request id, region, transition types or expiration was not set.
         */
        public Geofence build() {
            return new Geofence(requestId, lat, lng, radius, transitionTypes);
        }
    }
}
