// Stand-in for Google Maps' BitmapDescriptor (needs Google Play services): an icon of the map, which draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
