/*
 * Shows one reading picked on a temperature line chart: its temperature, address, status and time,
 * the min, average and max over the readings up to it, and a map of where the device was. The
 * LocustraxxMapData comes from the activity's intent; its ChartDataList and 1-based Position drive
 * everything. initialize fills the text views and then calls setTemperatures, which also collects
 * the locations. After the MapView reports ready and then loaded, onMapLoaded draws those
 * locations.
 */
package com.lordalio.datahub.ui.ViewManagers.dashboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.LocustraxxMapData;
import com.lordalio.datahub.datamodel.LocustraxxResultData;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class DashboardLineChartDetailVM extends ViewManagerBase
        implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    //region private properties
    private MapView _mapView;
    /**
     * Set in onMapReady and null before it; onMapLoaded uses it.
     */
    private GoogleMap _googleMap;
    private TextView _tvTemp;
    private TextView _tvStatus;
    private TextView _tvDate;
    private TextView _tvAddress;
    private TextView _tvDesc;
    private TextView _tvMin;
    private TextView _tvAvg;
    private TextView _tvMax;
    /**
     * Distinct coordinates of readings 0 to Position-1, in list order. setTemperatures fills it
     * and onMapLoaded reads it.
     */
    private ArrayList<LatLng> _locations;
    private LocustraxxMapData _mapData;
    /**
     * Taken from the first reading and applied to every reading; when true, the stored
     * temperatures are converted with C × 1.8 + 32.
     */
    private boolean _isFahrenheit;
    //endregion private properties


    //region constructor

    //region Lifecycles
    public DashboardLineChartDetailVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle savedInstanceState) {
        loadContent(viewManagerList, activity, R.id.fragment_container,
                R.layout.dashboard_line_chart_detail_layout);
        initialize(savedInstanceState);
    }

    private void initialize(Bundle savedInstanceState) {
        _mapData = _activity.getIntentExtraData(LocustraxxMapData.class);

        _tvTemp = _currentView.findViewById(R.id.tvTemp);
        _tvStatus = _currentView.findViewById(R.id.tvStatus);
        _tvDate = _currentView.findViewById(R.id.tvDate);
        _tvAddress = _currentView.findViewById(R.id.tvAddress);
        _tvDesc = _currentView.findViewById(R.id.tvDesc);
        _tvMin = _currentView.findViewById(R.id.tvMin);
        _tvAvg = _currentView.findViewById(R.id.tvAvg);
        _tvMax = _currentView.findViewById(R.id.tvMax);

        // ChartDataList must hold at least one entry, or this throws.
        _isFahrenheit = _mapData.ChartDataList.get(0).IsFahrenheit;

        _mapView = _currentView.findViewById(R.id.mapView);
        if (_mapView != null) {
            // MapView needs the host lifecycle forwarded, so onCreate and onResume are called here
            // before the map is requested asynchronously.
            _mapView.onCreate(savedInstanceState);
            _mapView.onResume();
            _mapView.getMapAsync(this);
        }

        //getting selected position data
        LocustraxxResultData dataResult = _mapData.ChartDataList.get(_mapData.Position-1);

        // The selected reading is at Position-1, so Position 1 is index 0 and Position must not
        // exceed the list size. In Fahrenheit 25 gives 25 × 1.8 + 32 = 77, shown as "77°F"; in
        // Celsius 24.6 rounds to "25°C"; a null value shows "N/A".
        _tvTemp.setText(_isFahrenheit
                ? dataResult.MaxDeviceTemp == null
                    ? "N/A"
                    : Math.round((Float.parseFloat(dataResult.MaxDeviceTemp.toString()) * 1.8f) + 32) + "°F"
                :  dataResult.MaxDeviceTemp == null
                    ? "N/A"
                    : Math.round(dataResult.MaxDeviceTemp.floatValue()) + "°C");
        _tvAddress.setText(dataResult.streetAddress != null && !dataResult.streetAddress.isEmpty()
                ? dataResult.streetAddress
                : "");

        _tvStatus.setText(dataResult.MonitorStatusResolved == null || dataResult.MonitorStatusResolved.isEmpty()
                ? "N/A"
                : dataResult.MonitorStatusResolved);
        // Reads the stored time as year/month/day hour:minute and writes it back as month/day/year
        // hour:minute. A parse failure is only logged and leaves dateByFormat null.
        SimpleDateFormat acquiredFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        String dateByFormat = null;
        try {
            if(dataResult.DateTimeAcquiredRounded != null && !dataResult.DateTimeAcquiredRounded.isEmpty())
                dateByFormat = displayFormat.format(acquiredFormat.parse(dataResult.DateTimeAcquiredRounded));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Falls back to the raw string when reformatting gave nothing, and to an empty string when
        // there is no raw value.
        String date = dateByFormat == null || dateByFormat.isEmpty()
                ? dataResult.DateTimeAcquiredRounded == null || dataResult.DateTimeAcquiredRounded.isEmpty()
                ? ""
                : dataResult.DateTimeAcquiredRounded
                : dateByFormat;
        _tvDate.setText(date);
        setTemperatures();
    }

    private void setTemperatures() {
        ArrayList<Integer> maxTemps = new ArrayList<>();
        ArrayList<Integer> minTemps = new ArrayList<>();

        _locations = new ArrayList<>();
        // Only readings up to and including the selected one count: for Position 3 these are
        // indexes 0, 1 and 2.
        for (int index = 0; index < _mapData.Position; index++) {
            final LocustraxxResultData currentData = _mapData.ChartDataList.get(index);

            // A point is added once. LatLng compares by value, so a coordinate seen anywhere
            // earlier is skipped, and both values are narrowed to float before the comparison.
            if (currentData.Latitude != null && currentData.Longitude != null
                    && !_locations.contains(new LatLng(currentData.Latitude.floatValue(), currentData.Longitude.floatValue())))
                _locations.add(new LatLng(currentData.Latitude.floatValue(), currentData.Longitude.floatValue()));

            // Readings without a temperature are left out rather than counted as zero, and each
            // value is rounded to a whole degree after conversion.
            if (currentData.MaxDeviceTemp != null)
                if (_isFahrenheit)
                    maxTemps.add(Math.round((Float.parseFloat(currentData.MaxDeviceTemp.toString()) * 1.8f) + 32));
                else
                    maxTemps.add(Math.round(currentData.MaxDeviceTemp.floatValue()));

            if (currentData.MinDeviceTemp != null)
                if (_isFahrenheit)
                    minTemps.add(Math.round((Float.parseFloat(currentData.MinDeviceTemp.toString()) * 1.8f) + 32));
                else
                    minTemps.add(Math.round(currentData.MinDeviceTemp.floatValue()));
        }

        // Collections.min and max throw on an empty list, so "N/A" is shown when no reading in
        // range has a MinDeviceTemp or a MaxDeviceTemp.
        _tvMin.setText(minTemps.isEmpty() ? "N/A" : (_isFahrenheit ? Collections.min(minTemps) + "°F"
                : Collections.min(minTemps) + "°C"));
        int avg1 = getTemperaturesAvg(maxTemps);
        int avg2 = getTemperaturesAvg(maxTemps);
        // Rounded mean of the two values with the unit appended. With no max readings both are 0,
        // so "0°C" or "0°F" is shown rather than "N/A".
        _tvAvg.setText(Math.round((avg1 + avg2) / 2f) + (_isFahrenheit ? "°F" : "°C"));
        _tvMax.setText(maxTemps.isEmpty() ? "N/A" : _isFahrenheit ? Collections.max(maxTemps) + "°F"
                : Collections.max(maxTemps) + "°C");
    }

    /**
     * Rounded mean of the list, with 0 returned when the sum is 0, which includes an empty list,
     * so there is no division by zero. For example, 20, 25 and 31 sum to 76, and 76 / 3 = 25.33
     * rounds to 25.
     */
    private int getTemperaturesAvg(ArrayList<Integer> arr) {
        int temperaturesAvg = 0;
        int totalTemperatures = 0;
        for (Integer temp : arr) {
            totalTemperatures += temp;
        }

        if (totalTemperatures != 0) {
            temperaturesAvg = Math.round(totalTemperatures / (float)arr.size());
        }

        return temperaturesAvg;
    }
    //endregion Lifecycles

    //endregion constructor

    //region public methods
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Prepares the maps factories such as BitmapDescriptorFactory before icons are built for
        // this map.
        MapsInitializer.initialize(_activity);
        _googleMap = googleMap;
        _googleMap.getUiSettings().setRotateGesturesEnabled(false);
        // Drawing waits for onMapLoaded, so the camera is moved only after the map is laid out,
        // which newLatLngBounds needs.
        _googleMap.setOnMapLoadedCallback(this);
    }
    //endregion public methods

    //region private methods
    @Override
    public void onMapLoaded() {
        // A single location gets a marker at zoom 15. Several locations are joined by a polyline,
        // and both of its ends carry the same circle icon. With none the map is left as it is.
        if (_locations.size() == 1) {
            _googleMap.addMarker(new MarkerOptions()
                    .position(_locations.get(0))
                    .icon(getBitmapDescriptor(R.drawable.circle)));
            _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom
                    (_locations.get(0), 15));
        } else if (_locations.size() > 1) {
            // In CustomCap, 10 is the reference stroke width in pixels at which the circle bitmap
            // is drawn at its own size.
            PolylineOptions polylineOptions = new PolylineOptions()
                    .clickable(true)
                    .startCap(new CustomCap(getBitmapDescriptor(R.drawable.circle), 10))
                    .endCap(new CustomCap(getBitmapDescriptor(R.drawable.circle), 10))
                    .color(_activity.getColor(R.color.colorBlue));

            // Points are joined in the order the readings appear in the list.
            _googleMap.addPolyline(polylineOptions.add(_locations.toArray(new LatLng[_locations.size()])));

            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
            for (LatLng location : _locations) {
                boundBuilder.include(location);
            }

            // Fits every point on screen, with 200 px of padding on each side.
            CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(boundBuilder.build(), 200);
            _googleMap.moveCamera(camera);
        }
    }


    /**
     * Draws the drawable onto a 24 dp square bitmap (72 × 72 px at density 3), because
     * BitmapDescriptorFactory takes bitmaps; ARGB_8888 keeps the transparent corners.
     */
    private BitmapDescriptor getBitmapDescriptor(int resId) {
        Drawable vectorDrawable = _activity.getDrawable(resId);
        int h = (int) Utils.convertDpToPixel(24f);
        int w = (int) Utils.convertDpToPixel(24f);
        vectorDrawable.setBounds(0, 0, w, h);
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }
    //endregion private methods

}
