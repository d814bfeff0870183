// Stand-in for Google Maps' Marker (needs Google Play services): a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng _position;
    private final BitmapDescriptor _icon;
    private final float _rotation;
    private boolean _visible = true;

    public Marker(MarkerOptions options) {
        _position = options._position;
        _icon = options._icon;
        _rotation = options._rotation;
    }

    public LatLng getPosition() {
        return _position;
    }

    public BitmapDescriptor getIcon() {
        return _icon;
    }

    public float getRotation() {
        return _rotation;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public boolean isVisible() {
        return _visible;
    }
}
