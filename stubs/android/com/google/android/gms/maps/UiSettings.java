// Stand-in for Google Maps' UiSettings (needs Google Play services): keeps the gesture setting.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean _rotateGesturesEnabled = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        _rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return _rotateGesturesEnabled;
    }
}
