// Stand-in for Google Maps' Polyline (needs Google Play services): a line kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> _points;

    public Polyline(PolylineOptions options) {
        _points = new ArrayList<>(options._points);
    }

    public List<LatLng> getPoints() {
        return _points;
    }
}
