// Stand-in for Google Play services (a separate app on phones, absent here): watches GPS fixes from Android's
// LocationManager and sends each geofence's PendingIntent when the device enters or leaves its circle.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private static class Watched {
        final Geofence geofence;
        final PendingIntent intent;
        boolean inside; // unknown counts as outside

        Watched(Geofence geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
        }
    }

    private final Map<String, Watched> watched = new LinkedHashMap<String, Watched>();
    private Context context;
    private LocationManager manager;

    private final android.location.LocationListener gps = new android.location.LocationListener() {
        public void onLocationChanged(Location location) {
            check(location);
        }
    };

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pi) {
        Context app = client.getContext().getApplicationContext();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // location is switched off: Play services answers GEOFENCE_NOT_AVAILABLE (1000)
            return new PendingResult<Status>(new Status(1000, "GEOFENCE_NOT_AVAILABLE"));
        }
        if (manager != null && lm != manager) {
            // another application's LocationManager (e.g. a new test): drop the old one's geofences
            stopWatching();
            watched.clear();
        }
        context = app;
        // No limit is kept here; Play services refuses more than 100 active geofences per app,
        // with status code 1001.
        for (Geofence g : request.geofences) {
            watched.put(g.requestId, new Watched(g, pi));
        }
        if (manager == null && !watched.isEmpty()) {
            manager = lm;
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
        }
        return new PendingResult<Status>(new Status(0, "SUCCESS"));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        for (String id : requestIds) {
            watched.remove(id);
        }
        if (watched.isEmpty()) {
            stopWatching();
        }
        return new PendingResult<Status>(new Status(0, "SUCCESS"));
    }

    private void stopWatching() {
        if (manager != null) {
            manager.removeUpdates(gps);
            manager = null;
        }
    }

    private void check(Location location) {
        float[] distance = new float[1];
        for (Watched w : new ArrayList<Watched>(watched.values())) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    w.geofence.lat, w.geofence.lng, distance);
            // Only GPS fixes are tested, by their distance from the centre, and no dwell is
            // tracked; Play services can also report GEOFENCE_TRANSITION_DWELL (4).
            boolean inside = distance[0] <= w.geofence.radius;
            if (inside != w.inside) {
                w.inside = inside;
                send(w, inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
            }
        }
    }

    private void send(Watched w, int transition) {
        if ((w.geofence.transitionTypes & transition) == 0) {
            return;
        }
        // One intent goes out per geofence and transition, so it always lists one id; Play
        // services can list several triggering geofences in one intent.
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(w.geofence.requestId);
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, ids);
        try {
            w.intent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // the app cancelled it; nothing to deliver
        }
    }
}
