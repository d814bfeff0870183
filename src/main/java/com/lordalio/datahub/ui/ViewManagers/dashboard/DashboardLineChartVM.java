/*
 * Shows one air waybill's details and a temperature chart with a list of readings for a chosen
 * tracker. Loading runs in a chain: the air waybill request, then the tracker readings for its
 * AirWayBillNo, then street addresses for the readings' coordinates. After that, the tracker
 * spinner is built and createChart draws the chart and the reading blocks. The chart, the axis
 * labels and the blocks all read shared fields: _result, _axisData, _isFahrenheit and the tracker
 * code text. Only the temperature unit is kept across instance state.
 */
package com.lordalio.datahub.ui.ViewManagers.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.AddressChartResultData;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.Coordinate;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.LocustraxxMapData;
import com.lordalio.datahub.datamodel.LocustraxxResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.widget.MyMarkerView;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.adapter.SpinnerListAdapter;
import com.lordalio.datahub.ui.common.MyLineChart;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * The layout must be loaded before initialize runs, because every view lookup goes through
 * _currentView.
 */
public class DashboardLineChartVM extends ViewManagerBase {

    /**
     * Bundle key for the unit choice, written in onSaveInstanceState and read back in initialize.
     */
    private static final String IS_FAHRENHEIT_KEY = "IS_FAHRENHEIT";
    private AwbResultData _awbResultData;
    private TextView _tvCurrentDate, _tvDepartureDestination, _tvAirCarrier, _tvAWB, _tvPO, _tvWarehouse, _tvMin, _tvAvg, _tvMax,
            _tvLogger, _tvTrackerCode, _tvFahrenheit, _tvCelsius;
    private LinearLayout _llReceivingTempContainer, _llHasChart, _llNoChart;
    /**
     * One x-axis label per plotted point, in the same order as the chart entries. It is rebuilt by
     * createChart and read by the axis formatter whenever the chart draws.
     */
    private ArrayList<String> _axisData;
    /**
     * One coordinate per reading, in the same order as _result, so that the address results can be
     * matched back by index.
     */
    private ArrayList<Coordinate> _coordinateData;
    private MyLineChart _lineChart;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private ArrayList<String> _trackerCodesList;
    /**
     * Set only by a swipe refresh, so the same tracker is selected again after the reload. It is
     * cleared once it has been used.
     */
    private String _selectedTrackerCode;
    /**
     * Last tracker response. The address callback and every createChart call read it, so it must
     * be set before any chart is drawn.
     */
    private LocustraxxResultData[] _result;
    /**
     * Defaults to Fahrenheit unless a saved state says otherwise.
     */
    private boolean _isFahrenheit = true;
    private Spinner _spMenu;


    public DashboardLineChartVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle savedInstanceState) {
        super();
        loadContent(viewManagerList, activity, R.id.fragment_container, R.layout.dashboard_line_chart_layout);
        this.initialize(savedInstanceState);
    }

    private void initialize(Bundle savedInstanceState) {
        // Starts from the intent's air waybill. It is replaced by the first result of each air
        // waybill request.
        this._awbResultData = this._activity.getIntentExtraData(AwbResultData.class);

        this._swipeRefreshLayout = this._currentView.findViewById(R.id.swipeRefreshLayout);
        this._llNoChart = this._currentView.findViewById(R.id.llNoChart);
        this._llHasChart = this._currentView.findViewById(R.id.llHasChart);

        // Restores the unit before the toggles are marked, so the selected toggle matches the
        // saved choice.
        if (savedInstanceState != null && savedInstanceState.containsKey(IS_FAHRENHEIT_KEY)) {
            this._isFahrenheit = savedInstanceState.getBoolean(IS_FAHRENHEIT_KEY);
        }

        this._tvFahrenheit = this._currentView.findViewById(R.id.btnFahrenheit);
        this._tvCelsius = this._currentView.findViewById(R.id.btnCelsius);

        if (this._isFahrenheit) {
            this._tvFahrenheit.setSelected(true);
            this._tvCelsius.setSelected(false);
        } else {
            this._tvFahrenheit.setSelected(false);
            this._tvCelsius.setSelected(true);
        }

        // Switching the unit redraws only when a chart already has labels. Otherwise it just
        // stores the choice for the next createChart. The tracker code is read from its text view
        // because that holds the tracker currently shown.
        this._tvCelsius.setOnClickListener(v -> {
            _tvCelsius.setSelected(true);
            _tvFahrenheit.setSelected(false);

            _isFahrenheit = false;

            String trackerCode = "";

            if (_axisData != null && _axisData.size() > 0) {
                trackerCode = this._tvTrackerCode.getText().toString().trim();
                createChart(trackerCode);
            }
        });

        this._tvFahrenheit.setOnClickListener(v -> {
            _tvCelsius.setSelected(false);
            _tvFahrenheit.setSelected(true);

            _isFahrenheit = true;

            String trackerCode = "";

            if (_axisData != null && _axisData.size() > 0) {
                trackerCode = this._tvTrackerCode.getText().toString().trim();
                createChart(trackerCode);
            }
        });

        this._tvCurrentDate = this._currentView.findViewById(R.id.tvCurrentDate);
        this._tvDepartureDestination = this._currentView.findViewById(R.id.tvDepartureDestination);
        this._tvAirCarrier = this._currentView.findViewById(R.id.tvAirCarrier);
        this._tvAWB = this._currentView.findViewById(R.id.tvAWB);
        this._tvPO = this._currentView.findViewById(R.id.tvPO);
        this._tvWarehouse = this._currentView.findViewById(R.id.tvWarehouse);
        this._tvMin = this._currentView.findViewById(R.id.tvMin);
        this._tvAvg = this._currentView.findViewById(R.id.tvAvg);
        this._tvMax = this._currentView.findViewById(R.id.tvMax);
        this._tvLogger = this._currentView.findViewById(R.id.tvLogger);
        this._llReceivingTempContainer = this._currentView.findViewById(R.id.llReceivingTempContainer);
        this._tvTrackerCode = this._currentView.findViewById(R.id.tvTrackerCode);
        this._spMenu = this._currentView.findViewById(R.id.ivMenu);
        this._lineChart = this._currentView.findViewById(R.id.lineChart);
        this._trackerCodesList = new ArrayList<>();
        this._axisData = new ArrayList<>();
        this._coordinateData = new ArrayList<>();

        // A swipe keeps the current tracker code so the rebuilt spinner can select it again. It
        // passes false because the swipe indicator already shows progress.
        this._swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        _selectedTrackerCode = _tvTrackerCode.getText().toString().trim();
                        resetRequest(false);
                    }
                }
        );

        Button btnTryAgain = this._currentView.findViewById(R.id.btnTryAgain);
        // Retry shows the full loader because the chart area may be hidden after a connection
        // error.
        btnTryAgain.setOnClickListener(v -> {
            resetRequest(true);
        });

        // The first load starts only after all listeners are wired, so its callbacks find every
        // view ready.
        this.resetRequest(true);
    }

    /**
     * Builds one chart entry per reading that has a max temperature, rounded to whole degrees in
     * the current unit. The x value is the reading's index in chartData, and the reading itself is
     * attached as the entry's data. Because createChart adds only readings with a max temperature,
     * every index has an entry, and x runs from 0 to n-1 in step with _axisData.
     */
    private ArrayList getData(ArrayList<LocustraxxResultData> chartData) {

        ArrayList<Entry> dataList = new ArrayList<>();

        for (int i = 0; i < chartData.size(); i++) {

            if (chartData.get(i).MaxDeviceTemp != null) {

                if (this._isFahrenheit) {
                    // Celsius to Fahrenheit: 20 becomes 20 × 1.8 + 32 = 68, and 21.5 becomes 70.7,
                    // which rounds to 71.
                    float fahrenheit = Float.parseFloat(chartData.get(i).MaxDeviceTemp.toString()) * 1.8f + 32;
                    dataList.add(new Entry(i, Math.round(fahrenheit), chartData.get(i)));
                } else {
                    dataList.add(new Entry(i, Math.round(chartData.get(i).MaxDeviceTemp.floatValue()), chartData.get(i)));
                }
            }
        }

        return dataList;
    }

    private void setCurrentDate() {
        Date currentDate = Calendar.getInstance().getTime();
        // The time is formatted in Pacific time and the device's locale. The " PST" suffix is
        // fixed text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        String date = sdf.format(currentDate) + " PST";
        this._tvCurrentDate.setText(date);
    }

    /**
     * Refreshes the shown time, then starts the request chain. showLoader is passed down to both
     * server requests.
     */
    private void resetRequest(boolean showLoader) {
        setCurrentDate();
        this.loadAwbDataAsync(showLoader);
    }

    private void loadAwbDataAsync(boolean showLoader) {
        Integer userId = DataCach.getInt("UserID");
        String startDate = DataCach.getString("DataHubStartDate");

        // With no stored user ID nothing is requested and the screen keeps its current content.
        if (userId == null || userId <= 0) {
            return;
        }

        ListRequestData requestData = new ListRequestData();
        requestData.ServiceAction = "AWB";
        requestData.PageIndex = 0;
        // Uses ID when it is present and falls back to AirWayBillID otherwise.
        requestData.ID = this._awbResultData.ID != null ? this._awbResultData.ID : this._awbResultData.AirWayBillID;
        // Filters by the stored start date and asks for the freight fields to be calculated.
        requestData.Condition.put("CreateDate", startDate);
        requestData.Condition.put("CalculateFreightFields", true);

        DataHelper.GetAwbData(this._activity, requestData, new Callback<AwbResultData[]>() {
            @Override
            public void call(AwbResultData[] results) {

                // The tracker data request is chained here because it needs the AirWayBillNo from
                // the freshly loaded air waybill. An empty result leaves the screen as it was and
                // only stops the refresh spinner.
                if (results != null && results.length > 0) {
                    _awbResultData = results[0];
                    setAwbDataToView();
                    loadLocustraxxDataAsync(showLoader);
                } else {
                    _swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void callError(VolleyError error) {

                // A failure stops the refresh indicator. Only a NoConnectionError switches to the
                // no-chart layout; other errors leave the current view as it is.
                _swipeRefreshLayout.setRefreshing(false);

                if (error instanceof NoConnectionError) {
                    toggleView(_llNoChart, _llHasChart, true);
                }
            }

        }, showLoader);
    }

    /**
     * Fills the header from the current air waybill. Absent parts of the joined strings print as
     * "null", as Java string concatenation does.
     */
    private void setAwbDataToView() {
        String departureDestination = this._awbResultData.DepartureAirportCity + " - " + this._awbResultData.DestinationAirportCity;
        this._tvDepartureDestination.setText(departureDestination);

        this._tvAirCarrier.setText(this._awbResultData.AirlineName);

        // Shown as AWBCode, a dash, then AirWayBillNo.
        String awb = this._awbResultData.AWBCode + "-" + this._awbResultData.AirWayBillNo;
        this._tvAWB.setText(awb);

        this._tvPO.setText(this._awbResultData.ShipperPONo);

        this._tvWarehouse.setText(this._awbResultData.WarehouseName);
    }

    /**
     * Asks for the tracker readings of the current AirWayBillNo, so it must run after
     * _awbResultData has been refreshed.
     */
    private void loadLocustraxxDataAsync(boolean showLoader) {

        ListRequestData requestData = new ListRequestData();
        requestData.ServiceAction = "LOCUSTRAXX";
        requestData.Condition.put("AirWayBillNo", this._awbResultData.AirWayBillNo);

        DataHelper.GetLocustraxxData(this._activity, requestData, new Callback<LocustraxxResultData[]>() {
            @Override
            public void call(LocustraxxResultData[] results) {

                _swipeRefreshLayout.setRefreshing(false);

                // The lists are replaced on every response so codes and coordinates from an
                // earlier load do not carry over.
                _trackerCodesList = new ArrayList<>();
                _axisData = new ArrayList<>();
                _coordinateData = new ArrayList<>();

                if (results != null && results.length > 0) {

                    _result = results;

                    for (LocustraxxResultData item : results) {

                        // Tracker codes are kept in first-seen order with duplicates dropped. A
                        // response with readings from two trackers, A then B then A, gives the
                        // spinner A and B.
                        if (!_trackerCodesList.contains(item.TrackerCode)) {
                            _trackerCodesList.add(item.TrackerCode);
                        }

                        // A coordinate is added for every reading, duplicates included, so
                        // position i here always matches _result[i].
                        _coordinateData.add(new Coordinate(item.Latitude, item.Longitude));
                    }

                    // The address lookup runs without a loader. The spinner and chart are built
                    // only after it returns or fails.
                    DataHelper.GetGeoLocData(_activity, _coordinateData, new Callback<AddressChartResultData[]>() {
                        @Override
                        public void call(AddressChartResultData[] results) {

                            // An address is copied only when the result at the same index has the
                            // same latitude and longitude, so a reordered or shorter reply never
                            // puts an address on the wrong reading.
                            for (int i = 0; i < results.length; i++) {

                                if (Objects.equals(_result[i].Latitude, results[i].Latitude) && Objects.equals(_result[i].Longitude, results[i].Longitude)) {
                                    _result[i].streetAddress = results[i].StreetAddress;
                                }
                            }

                            // The spinner is shown only when there is more than one tracker to
                            // choose from.
                            _spMenu.setVisibility(_trackerCodesList.size() > 1 ? View.VISIBLE : View.GONE);

                            SpinnerListAdapter spAdapter = new SpinnerListAdapter(_activity, android.R.layout.simple_spinner_item, _trackerCodesList);

                            _spMenu.setAdapter(spAdapter);
                            spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            // Reselects the tracker kept by a swipe refresh. getTrackerCodeIndex
                            // falls back to position 0 when that code is gone.
                            if (_selectedTrackerCode != null && !_selectedTrackerCode.isEmpty()) {
                                _spMenu.setSelection(getTrackerCodeIndex(_selectedTrackerCode));
                                // Cleared so later loads, such as a retry, start at the spinner's
                                // default selection.
                                _selectedTrackerCode = null;
                            }

                            // Choosing a tracker copies its code into the text view first, because
                            // createChart and the unit toggles read the code from there.
                            _spMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    _tvTrackerCode.setText(parent.getItemAtPosition(position).toString());
                                    createChart(_tvTrackerCode.getText().toString().trim());
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });

                            // With a single tracker the hidden spinner gives no choice, so its
                            // chart is drawn directly.
                            if (_trackerCodesList.size() == 1) {
                                _tvTrackerCode.setText(_trackerCodesList.get(0));
                                createChart(_tvTrackerCode.getText().toString().trim());
                            }
                        }

                        @Override
                        public void callError(VolleyError error) {
                            // Without addresses the spinner and chart are still built.
                            call(new AddressChartResultData[0]);
                        }
                    }, false);
                }

                // On a successful response the chart layout is shown and the no-chart layout
                // hidden, whether or not readings came back. Only a NoConnectionError shows the
                // no-chart layout.
                if (results == null || results.length == 0) {
                    toggleView(_llNoChart, _llHasChart, false);
                } else {
                    toggleView(_llNoChart, _llHasChart, results.length == 0);
                }
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);

                if (error instanceof NoConnectionError) {
                    toggleView(_llNoChart, _llHasChart, true);
                }
            }

        }, showLoader);
    }

    /**
     * Returns the first position of the code in the spinner list, or 0 when it is not found or the
     * list is empty.
     */
    private int getTrackerCodeIndex(String trackerCode) {
        int index = 0;

        for (int i = 0; i < this._trackerCodesList.size(); i++) {
            if (trackerCode.equals(this._trackerCodesList.get(i))) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Filters _result to one tracker and rebuilds everything for it: the min, average and max
     * texts, the axis labels, the chart and the reading blocks. Every reading of the tracker gets
     * a block, but only readings with a max temperature become chart points.
     */
    private void createChart(String trackerCode) {

        ArrayList<LocustraxxResultData> receivingTemperatureData = new ArrayList<>();
        ArrayList<LocustraxxResultData> chartData = new ArrayList<>();
        ArrayList<Integer> maxTemperatures = new ArrayList<>();
        ArrayList<Integer> minTemperatures = new ArrayList<>();

        // The old labels and data are cleared first, so a tracker with no max readings leaves an
        // empty chart instead of the previous one.
        this._axisData.clear();
        this._lineChart.setData(new LineData());
        this._lineChart.invalidate();
        int receivingTempBlocksCount = 0;
        int chartCount = 0;

        for (int i = 0; i < this._result.length; i++) {
            LocustraxxResultData item = this._result[i];

            // A null tracker code never matches, so such readings are skipped.
            if (item.TrackerCode != null && item.TrackerCode.equals(trackerCode)) {
                receivingTempBlocksCount++;

                // The reading objects are shared with the blocks and the detail screen, so the
                // unit and position are stored on them directly.
                item.IsFahrenheit = this._isFahrenheit;
                item.SelectedPosition = receivingTempBlocksCount;
                receivingTemperatureData.add(item);

                if (item.MaxDeviceTemp != null) {
                    chartCount++;

                    // For readings with a max temperature, SelectedPosition is overwritten with
                    // the 1-based index among the plotted points. With readings A (max), B (none)
                    // and C (max), A ends at 1, B at 2 and C at 2.
                    item.IsFahrenheit = this._isFahrenheit;
                    item.SelectedPosition = chartCount;
                    chartData.add(item);

                    if (_isFahrenheit) {
                        float fahrenheit = Float.parseFloat(item.MaxDeviceTemp.toString()) * 1.8f + 32;
                        maxTemperatures.add(Math.round(fahrenheit));
                    } else {
                        maxTemperatures.add(Math.round(item.MaxDeviceTemp.floatValue()));
                    }

                    // The axis label keeps only month, day and time. A reading whose date is missing
                    // or fails to parse adds an empty label, so labels stay in step with the points.
                    SimpleDateFormat acquiredFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    SimpleDateFormat labelFormat = new SimpleDateFormat("MM/dd HH:mm");

                    String label = "";
                    try {
                        if (item.DateTimeAcquiredRounded != null) {
                            label = labelFormat.format(acquiredFormat.parse(item.DateTimeAcquiredRounded));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    this._axisData.add(label);
                }

                if (item.MinDeviceTemp != null) {
                    if (_isFahrenheit) {
                        float fahrenheit = Float.parseFloat(item.MinDeviceTemp.toString()) * 1.8f + 32;
                        minTemperatures.add(Math.round(fahrenheit));
                    } else {
                        minTemperatures.add(Math.round(item.MinDeviceTemp.floatValue()));
                    }
                }
            }
        }

        // The minimum comes from the min readings; the average and maximum come from the max
        // readings. The text is "N/A" when a list is empty.
        String minTemp = minTemperatures.size() > 0 ? Collections.min(minTemperatures).toString() + (this._isFahrenheit ? "°F" : "°C") : "N/A";
        this._tvMin.setText(minTemp);

        // With no max readings the helper returns 0, so the average shows as 0 in the current unit
        // rather than "N/A".
        int avgTemp = this.getTemperaturesAvg(maxTemperatures);
        this._tvAvg.setText((avgTemp + getTemperaturesAvg(maxTemperatures)) / 2 + (this._isFahrenheit ? "°F" : "°C"));

        String maxTemp = maxTemperatures.size() > 0 ? Collections.max(maxTemperatures).toString() + (this._isFahrenheit ? "°F" : "°C") : "N/A";
        this._tvMax.setText(maxTemp);
        this._tvLogger.setText(this._tvTrackerCode.getText().toString().trim());

        this.drawChart(chartData);
        this.receivingTempBlockProcessing(receivingTemperatureData);
    }

    /**
     * Styles the chart and sets its data from the given readings, which must have a max
     * temperature each. The marker gets the same list as the entries.
     */
    private void drawChart(ArrayList<LocustraxxResultData> chartData) {
        int circleColor = ContextCompat.getColor(this._activity, R.color.black);
        this._lineChart.getDescription().setEnabled(false);
        this._lineChart.getLegend().setEnabled(false);

        // A null label is passed because the legend is turned off.
        LineDataSet set = new LineDataSet(this.getData(chartData), null);
        set.setDrawValues(false);
        set.setCircleColor(circleColor);
        set.setLineWidth(2);
        set.setColor(ContextCompat.getColor(this._activity, R.color.colorBlue));
        set.setValueTextColor(ContextCompat.getColor(this._activity, R.color.colorBlue));

        XAxis xAxis = this._lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //MarkerView
        MyMarkerView markerView = new MyMarkerView(this._activity, R.layout.custom_marker_view, chartData);
        markerView.setChartView(this._lineChart); // For bounds control
        this._lineChart.setMarker(markerView); // Set the marker to the chart

        // The x value is an entry index. With one label, that label is returned for any value.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {

                if (_axisData.size() == 1) {
                    return _axisData.get(0);
                } else {
                    return _axisData.get((int) value);
                }
            }
        };

        // A granularity of 1 keeps the x labels on whole steps, so the cast to int lands on an
        // entry index.
        xAxis.setGranularity(1);
        xAxis.setValueFormatter(formatter);
        xAxis.setLabelRotationAngle(-75);

        YAxis rightAxis = this._lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = this._lineChart.getAxisLeft();
        leftAxis.setGranularity(1f);
        // The left-axis values are cut to whole degrees by the int cast and followed by the
        // current unit.
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                if (_isFahrenheit) {
                    return (int) value + "°F";
                } else {
                    return (int) value + "°C";
                }
            }
        });

        LineData data = new LineData(set);
        this._lineChart.setData(data);

        //animate chart when opening
        this._lineChart.animateX(2500);
        this._lineChart.invalidate();

        this._lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Returns the rounded mean, or 0 for an empty list. The zero-total check keeps an empty list
     * from dividing by a size of zero. For 68, 70 and 73 the total is 211, and 211 / 3 = 70.33
     * rounds to 70.
     */
    private int getTemperaturesAvg(ArrayList<Integer> temp) {

        int average = 0;
        int total = 0;

        for (int t : temp) {
            total += t;
        }

        // A non-empty list that sums to zero also returns 0, which is its true mean.
        if (total != 0) {
            average = Math.round((float) total / temp.size());
        }

        return average;
    }

    /**
     * Rebuilds one tappable block per reading of the selected tracker, in list order. Each block
     * carries the whole list and its own 1-based position for the detail screen.
     */
    private void receivingTempBlockProcessing(ArrayList<LocustraxxResultData> results) {

        // The old blocks are removed first, so switching trackers or units does not stack blocks.
        this._llReceivingTempContainer.removeAllViews();

        for (int i = 0; i < results.size(); i++) {

            LocustraxxResultData item = results.get(i);

            String dateTime = null;
            String location = "";
            String temperature = "";

            // These formats use the device's default locale and time zone. The reading time is
            // changed from year/month/day to month/day/year, and a blank or unparseable value is
            // shown as it came.
            SimpleDateFormat acquiredFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            try {
                if (item.DateTimeAcquiredRounded != null && !item.DateTimeAcquiredRounded.isEmpty()) {
                    Date date = acquiredFormat.parse(item.DateTimeAcquiredRounded);
                    dateTime = displayFormat.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (dateTime == null || dateTime.isEmpty()) {
                dateTime = (item.DateTimeAcquiredRounded != null && !item.DateTimeAcquiredRounded.isEmpty()) ? item.DateTimeAcquiredRounded : "";
            }

            location = (item.streetAddress != null && !item.streetAddress.isEmpty()) ? item.streetAddress : "";

            // A reading without a max temperature shows an empty temperature text.
            if (this._isFahrenheit) {
                if (item.MaxDeviceTemp != null) {
                    float fahrenheit = Float.parseFloat(item.MaxDeviceTemp.toString()) * 1.8f + 32;
                    int currentFahrenheit = Math.round(fahrenheit);
                    temperature = Integer.toString(currentFahrenheit) + "°F";
                }
            } else {
                if (item.MaxDeviceTemp != null) {
                    int currentCelsius = Math.round(item.MaxDeviceTemp.floatValue());
                    temperature = Integer.toString(currentCelsius) + "°C";
                }
            }

            // Only the first block hides its separator, so separators sit between blocks and never
            // above the first one.
            View blockView = this.receivingTempBlockUpdate(dateTime, location, temperature, i == 0);

            LocustraxxMapData locustMapData = new LocustraxxMapData();
            locustMapData.ChartDataList = results;
            locustMapData.Position = i + 1;

            blockView.setTag(locustMapData);
        }
    }

    /**
     * Time of the last accepted block tap, in elapsed-realtime milliseconds. All blocks share it,
     * so one tap blocks taps on every block for the interval.
     */
    private long _lastClickTime = 0;
    /**
     * Taps less than 1500 ms after the last accepted one are ignored.
     */
    private static final long MIN_CLICK_INTERVAL = 1500;

    private View receivingTempBlockUpdate(String dateTime, String location, String temperature, boolean isFirstBlock) {

        View blockView = this._activity.getLayoutInflater().inflate(R.layout.receiving_temperature_block, null);
        TextView tvDateTime = blockView.findViewById(R.id.tvDateTime);
        TextView tvLocation = blockView.findViewById(R.id.tvLocation);
        TextView tvTemperature = blockView.findViewById(R.id.tvTemperature);
        View vReceivingTempSeparator = blockView.findViewById(R.id.vReceivingTempSeparator);

        tvDateTime.setText(dateTime);
        tvLocation.setText(location);
        tvTemperature.setText(temperature);
        // The separator is hidden only for the first block.
        vReceivingTempSeparator.setVisibility(isFirstBlock ? View.GONE : View.VISIBLE);

        blockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View actualView) {
                // Ignore repeated taps within the click interval
                if (SystemClock.elapsedRealtime() - DashboardLineChartVM.this._lastClickTime < MIN_CLICK_INTERVAL) {
                    return;
                }

                // elapsedRealtime is used because it keeps counting through sleep and does not
                // jump when the wall clock changes.
                DashboardLineChartVM.this._lastClickTime = SystemClock.elapsedRealtime();

                // The tag was set by receivingTempBlockProcessing right after this block was
                // built.
                LocustraxxMapData locustMapData = (LocustraxxMapData) actualView.getTag();

                // Opens the temperature detail screen with the tag's list and position. The
                // single-top flag avoids opening a second copy when that screen is already on top.
                StartActivity.startActivity(StartActivity.ActivityType.temperatureDetailActivity, R.string.awb_temperature_detail_title, null, locustMapData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });

        this._llReceivingTempContainer.addView(blockView);

        return blockView;
    }

    /**
     * Shows the first layout and hides the second when showFirst is true, and does the reverse
     * otherwise. Hidden layouts are made invisible, not gone, so they still keep their space.
     */
    private void toggleView(LinearLayout layoutShow, LinearLayout layoutHide, boolean showFirst) {
        if (showFirst) {
            layoutShow.setVisibility(View.VISIBLE);
            layoutHide.setVisibility(View.INVISIBLE);
        } else {
            layoutHide.setVisibility(View.VISIBLE);
            layoutShow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the unit is saved. Tracker data and the tracker choice are loaded again after
     * re-creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_FAHRENHEIT_KEY, this._isFahrenheit);
    }
}
