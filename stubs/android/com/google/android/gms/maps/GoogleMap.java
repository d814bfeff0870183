// Stand-in for Google Maps' GoogleMap (needs Google Play services): keeps markers, polylines and the camera's zoom, and calls its listeners.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> _markers = new ArrayList<>();
    private final List<Polyline> _polylines = new ArrayList<>();
    private final UiSettings _uiSettings = new UiSettings();
    private CameraPosition _cameraPosition = new CameraPosition(2);
    private OnMarkerClickListener _onMarkerClickListener;
    private OnCameraMoveListener _onCameraMoveListener;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        _markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        _polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        _markers.clear();
        _polylines.clear();
    }

    /**
     * Google Maps' GoogleMap has no getMarkers or getPolylines; these give the kept lists
     * themselves, which clear() empties.
     */
    public List<Marker> getMarkers() {
        return _markers;
    }

    public List<Polyline> getPolylines() {
        return _polylines;
    }

    public void moveCamera(CameraUpdate update) {
        _cameraPosition = update._position;
        if (_onCameraMoveListener != null) {
            _onCameraMoveListener.onCameraMove();
        }
    }

    // Moves at once: there is no drawn map to animate.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return _cameraPosition;
    }

    // Nothing is drawn, so the style changes nothing.
    public void setMapStyle(MapStyleOptions style) {
    }

    public UiSettings getUiSettings() {
        return _uiSettings;
    }

    // The map has nothing to load, so it reports loaded on the next pass of the main looper.
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        _onMarkerClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        _onCameraMoveListener = listener;
    }

    // A tap on a marker: the listener answers whether it consumed the click.
    public boolean clickMarker(Marker marker) {
        return _onMarkerClickListener != null && _onMarkerClickListener.onMarkerClick(marker);
    }
}
