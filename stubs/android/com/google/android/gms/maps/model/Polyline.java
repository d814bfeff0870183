// Stand-in for Google Maps' Polyline (needs Google Play services): a line kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> _points;
    private final float _width;
    private final int _color;

    public Polyline(PolylineOptions options) {
        _points = new ArrayList<>(options._points);
        _width = options._width;
        _color = options._color;
    }

    public List<LatLng> getPoints() {
        return _points;
    }

    public float getWidth() {
        return _width;
    }

    public int getColor() {
        return _color;
    }
}
