// Stand-in for Google Maps' MarkerOptions (needs Google Play services).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng _position;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    // The map draws no icons, so how they look is not kept.
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    /**
     * The rotation is dropped as well.
     */
    public MarkerOptions rotation(float rotation) {
        return this;
    }
}
