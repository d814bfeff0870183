// Stand-in for Google Maps' UiSettings (needs Google Play services): the stand-in map takes no gestures.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
