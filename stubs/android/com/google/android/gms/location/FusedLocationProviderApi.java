// Stand-in for Google Play services (a separate app on phones, absent here): location updates straight from Android's GPS provider.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> wrappers =
            new HashMap<LocationListener, android.location.LocationListener>();

    private static LocationManager manager(GoogleApiClient client) {
        Context app = client.getContext().getApplicationContext();
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** As Play services does, refuses a client whose app lacks the location permission. */
    private static void checkPermission(GoogleApiClient client) {
        if (client.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION permission");
        }
    }

    public Location getLastLocation(GoogleApiClient client) {
        checkPermission(client);
        // Only the GPS provider's last fix is read, so this stays null until GPS has had a fix;
        // Play services fuses several sources.
        return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        checkPermission(client);
        removeLocationUpdates(client, listener);
        android.location.LocationListener wrapper = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        wrappers.put(listener, wrapper);
        // Updates come from GPS alone, on the main looper, with the interval as minimum time; Play
        // services calls back on the calling thread's looper.
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, wrapper,
                Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener wrapper = wrappers.remove(listener);
        if (wrapper != null) {
            manager(client).removeUpdates(wrapper);
        }
    }
}
