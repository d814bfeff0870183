// Stand-in for Google Maps' GoogleMapOptions (needs Google Play services): a MapView constructor argument.
package com.google.android.gms.maps;

public class GoogleMapOptions {
}
