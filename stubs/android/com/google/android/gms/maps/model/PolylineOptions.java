// Stand-in for Google Maps' PolylineOptions (needs Google Play services): the points of a line; the map draws nothing, so
// how the line looks is not kept.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> _points = new ArrayList<>();

    public PolylineOptions add(LatLng... points) {
        _points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        return this;
    }

    public PolylineOptions startCap(CustomCap cap) {
        return this;
    }

    public PolylineOptions endCap(CustomCap cap) {
        return this;
    }
}
