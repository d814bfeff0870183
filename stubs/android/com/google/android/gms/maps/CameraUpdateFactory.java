// Stand-in for Google Maps' CameraUpdateFactory (needs Google Play services): the zoom that shows a point or bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21f;

    /**
     * The point is dropped and only the zoom is kept, unlike Google Maps, which also centres on
     * it.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(zoom));
    }

    // The zoom at which the larger span of the bounds fits one 360-degree world width; the padding
    // in pixels does not change it, as this map has no pixels.
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = span <= 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.max(0, Math.log(360 / span) / Math.log(2)));
        return new CameraUpdate(new CameraPosition(zoom));
    }
}
