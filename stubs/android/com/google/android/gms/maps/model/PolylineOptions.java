// Stand-in for Google Maps' PolylineOptions (needs Google Play services).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> _points = new ArrayList<>();
    float _width = 10;
    int _color = 0xff000000;
    boolean _clickable;
    CustomCap _startCap;
    CustomCap _endCap;

    public PolylineOptions add(LatLng... points) {
        _points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions width(float width) {
        _width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        _color = color;
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        _clickable = clickable;
        return this;
    }

    public PolylineOptions startCap(CustomCap cap) {
        _startCap = cap;
        return this;
    }

    public PolylineOptions endCap(CustomCap cap) {
        _endCap = cap;
        return this;
    }
}
