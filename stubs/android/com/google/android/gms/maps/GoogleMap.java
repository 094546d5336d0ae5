// Stand-in for Google Play services (a separate app on phones, absent here): a map that draws nothing but keeps what is put on it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    int mapType = MAP_TYPE_NORMAL;
    CameraUpdate camera;
    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    final List<CircleOptions> circles = new ArrayList<CircleOptions>();

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }
}
