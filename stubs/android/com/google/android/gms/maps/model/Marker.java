// Stand-in for Google Maps' Marker (needs Google Play services): a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng _position;

    public Marker(MarkerOptions options) {
        _position = options._position;
    }

    public LatLng getPosition() {
        return _position;
    }

    // The map draws nothing, so there is nothing to show or hide.
    public void setVisible(boolean visible) {
    }
}
