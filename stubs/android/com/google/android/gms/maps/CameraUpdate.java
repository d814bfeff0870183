// Stand-in for Google Maps' CameraUpdate (needs Google Play services): the zoom a move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition _position;

    CameraUpdate(CameraPosition position) {
        _position = position;
    }
}
