// Stand-in for Google Maps' CustomCap (needs Google Play services): a polyline end drawn with a bitmap, which this map does not draw.
package com.google.android.gms.maps.model;

public final class CustomCap {
    public CustomCap(BitmapDescriptor bitmapDescriptor, float refWidth) {
    }
}
