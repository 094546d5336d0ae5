// Stand-in for Google Play services (a separate app on phones, absent here): reads a transition back from a geofence intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_GEOFENCE_TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_GEOFENCE_REQUEST_IDS";

    private final int transition;
    private final List<String> requestIds;

    private GeofencingEvent(int transition, List<String> requestIds) {
        this.transition = transition;
        this.requestIds = requestIds;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        // A null intent, or one without a transition, gives an error event here; Play services
        // returns null for a null intent and takes errors from an error-code extra.
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            return new GeofencingEvent(-1, null);
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1),
                intent.getStringArrayListExtra(EXTRA_REQUEST_IDS));
    }

    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        if (requestIds == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<Geofence>();
        for (String id : requestIds) {
            geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return geofences;
    }
}
