// Stand-in for Google Play services (a separate app on phones, absent here): how often to deliver location updates.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public LocationRequest setPriority(int priority) {
        return this; // the GPS provider is always used
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
