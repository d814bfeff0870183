// Stand-in for Google Maps' MarkerOptions (needs Google Play services).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng _position;
    BitmapDescriptor _icon;
    float _rotation;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        _icon = icon;
        return this;
    }

    // Clockwise, in degrees.
    public MarkerOptions rotation(float rotation) {
        _rotation = rotation;
        return this;
    }
}
