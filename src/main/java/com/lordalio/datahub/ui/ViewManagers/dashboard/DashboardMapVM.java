/*
 * Drives a dashboard screen that shows shipments in a sliding-up list and the flights carrying
 * them on a Google map. Construction registers for app foreground changes, starts the map view,
 * wires the list, its search header, pull-to-refresh and the Try again button, then starts a timer
 * whose first run loads data at once. Each load is a chain of callbacks: status names and colors,
 * then the shipments, then one flight request per shipment, then airport time zone details for the
 * returned flights, after which matches are merged into the shipments and the map is redrawn.
 * Search keywords filter the last loaded shipments into the list adapter and show as removable
 * chips.
 */
package com.lordalio.datahub.ui.ViewManagers.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.core.Foreground;
import com.lordalio.datahub.datamodel.AirportInfo;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.FilterGetResultData;
import com.lordalio.datahub.datamodel.FlightAwareRequestData;
import com.lordalio.datahub.datamodel.FlightAwareResultData;
import com.lordalio.datahub.datamodel.FlightInfoWithAirportData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.WayPoint;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.dialogs.Dialogs;
import com.lordalio.datahub.lib.widget.PopupWindowAtLocation;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.adapter.ShipmentListAdapter;
import com.lordalio.datahub.ui.common.DateTimeFormatHelper;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As OnMapReadyCallback it receives the map in onMapReady, and as Foreground.Listener it stops and
 * restarts its reload timer when the app goes to the background or comes back.
 */
public class DashboardMapVM extends ViewManagerBase implements OnMapReadyCallback, Foreground.Listener {
    private SwipeRefreshLayout _swipeRefreshLayout;
    private MapView _mapView;
    private GoogleMap _googleMap;
    private List<Double> _markerLatitudes;
    private List<Double> _markerLongitudes;
    /**
     * Label markers (plane labels and origin and destination airport labels) whose visibility the
     * camera-move listener switches by zoom. fillMap builds a new list on every call.
     */
    private List<Marker> _mapTitles;
    private List<Marker> _mapAirportTitles;
    /**
     * Index-aligned with _flightAwareResultData: entry i holds the origin and destination airports
     * of flight result i. It is first built from the results, then replaced by the array the time
     * zone request returns.
     */
    private FlightInfoWithAirportData[] _flightInfoWithAirportDataArray;
    private FlightAwareResultData[] _flightAwareResultData;
    /**
     * This list and the next two are parallel: the same index in each refers to one matched
     * shipment, its flight result and that flight's airport data. mergeFlightAwareWithWMSFreight
     * fills them and fillMap reads them.
     */
    private List<FlightAwareResultData> _flightAwareShipmentsFiltered;
    private List<FlightInfoWithAirportData> _flightInfoWithAirportsFiltered;
    private List<AwbResultData> _shipmentsFiltered;
    /**
     * Last full shipment array from the server. It starts empty rather than null, so searching,
     * clearing the search or removing a chip before the first load iterates over nothing instead
     * of failing.
     */
    private AwbResultData[] _shipmentsResult = new AwbResultData[0];
    private ListView _lvShipments;
    /**
     * Reload timer: _runnable reposts itself on _handler. The background callback and onDestroy
     * remove it to stop reloading.
     */
    private Handler _handler;
    private Runnable _runnable;
    private ShipmentListAdapter _adapter;
    private LinearLayout _llHasShipment;
    private LinearLayout _llNoShipment;
    /**
     * Status names with their colors, stored by getStatusColors before the shipment request is
     * sent, so every shipment load can look up a row's color here.
     */
    private FilterGetResultData[] _statusColors;
    private boolean _isDataLoading;
    private SlidingUpPanelLayout _slidingLayout;
    private ImageView _upDownArrow;
    private PopupWindowAtLocation _popupWindow;

    /**
     * initialize looks up views in _currentView and uses _activity, so it has to run after
     * loadContent.
     */
    public DashboardMapVM(ViewManagerList viewManagerList, BaseActivity activity) {
        super();
        loadContent(viewManagerList, activity, R.id.map_container, R.layout.dashboard_map_layout);
        initialize();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initialize() {
        // Registration is checked by class, so only the first instance of this class adds itself
        // as a foreground listener.
        Foreground foregroundObject = AppContext.getForegroundInstance();
        if (foregroundObject != null && !foregroundObject.containsForegroundListener(DashboardMapVM.class)) {
            foregroundObject.addListener(this);
        }
        _mapView = _currentView.findViewById(R.id.mapView);
        // The MapView lifecycle is forwarded by hand here. getMapAsync delivers the map later
        // through onMapReady, and until then _googleMap is null.
        if (_mapView != null) {
            _mapView.onCreate(null);
            _mapView.onResume();
            _mapView.getMapAsync(this);
        }
        // Sliding layout and up/down arrow initialisation
        _slidingLayout = _currentView.findViewById(R.id.sliding_layout);
        // Only the bottom tab strip acts as the drag handle, so swipes inside the list scroll it
        // instead of moving the panel.
        _slidingLayout.setDragView(R.id.tab_layout_bottom);
        _upDownArrow = _currentView.findViewById(R.id.upDown);
        _slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // An offset of 1 means the panel is fully expanded: the arrow points down and the
                // tab listener gets -1. Any other offset, even a panel that is almost fully open,
                // shows the up arrow and reports tab 0. Every slide event also passes its offset
                // on.
                if (slideOffset == 1)
                {
                    _upDownArrow.setImageResource(R.drawable.ic_arrow_down);
                    _viewManagerList.onTabSelectedListener(-1);
                }
                else
                {
                    _upDownArrow.setImageResource(R.drawable.ic_arrow_up);
                    _viewManagerList.onTabSelectedListener(0);
                }
                _viewManagerList.onPanelSlideListener(slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });
        _swipeRefreshLayout = _currentView.findViewById(R.id.swipeRefreshLayout);
        _lvShipments = _currentView.findViewById(R.id.lvBottomShipments);
        _llNoShipment = _currentView.findViewById(R.id.llNoShipment);
        _llHasShipment = _currentView.findViewById(R.id.llHasShipment);
        _popupWindow = new PopupWindowAtLocation(_activity, R.layout.awb_item_popupwindow);
        _adapter = new ShipmentListAdapter(_activity, _popupWindow, R.layout.shipment_list_item, new ArrayList<AwbResultData>());
        _lvShipments.setAdapter(_adapter);
        addHeaderToListView(_lvShipments);
        _lvShipments.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // While a refresh is running the enabled state is left alone, so the running
                // refresh is not switched off by scrolling.
                if (!_swipeRefreshLayout.isRefreshing()) {
                    // Pull-to-refresh is enabled only while the list is empty or its first row sits
                    // at the very top. Scrolling back up inside the list therefore does not start a
                    // refresh.
                    boolean enabled = _lvShipments.getChildCount() == 0 || (_lvShipments.getFirstVisiblePosition() == 0 && _lvShipments.getChildAt(0).getTop() == 0);
                    _swipeRefreshLayout.setEnabled(enabled);
                }
            }
        });
        _lvShipments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Position 0 is the search header added by addHeaderToListView, so adapter indexes
                // are one less than list positions, and a tap on the header itself opens nothing.
                if (position == 0) {
                    return;
                }
                Object data = _adapter.getItem(position - 1);
                // The tapped shipment object is handed to the detail screen as its data, together
                // with the title resource and the single-top flag.
                StartActivity.startActivity(StartActivity.ActivityType.awbDetailActivity, R.string.awb_detail_title, null, data, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });
        // Pull-to-refresh and the Try again button both go through resetRequest, which empties the
        // list and restarts the full load chain from the status colors.
        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetRequest();
            }
        });
        Button tryAgain = _currentView.findViewById(R.id.btnTryAgain);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetRequest();
            }
        });
        // startTimer calls the runnable directly, so the first load starts here during
        // construction and not after the delay.
        startTimer();
    }

    /**
     * Builds the list header with the search field, a search button, a clear button and the
     * keyword chip container. The header is kept in _headerView because doSearch and
     * drawKeywordItems look up its children there. Being a header, it takes list position 0 and
     * scrolls with the rows.
     */
    private void addHeaderToListView(ListView listView) {
        _headerView = (LinearLayout) _activity.getLayoutInflater().inflate(R.layout.shipment_list_header_item, null, false);
        final AutoCompleteTextView autoCompleteTextView = _headerView.findViewById(R.id.search_autocomplete);
        final View clearAll = _headerView.findViewById(R.id.clearAll);
        View.OnClickListener onSearchClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        };
        // The search button and the keyboard's search action both call doSearch.
        _headerView.findViewById(R.id.search).setOnClickListener(onSearchClicked);
        // Clearing drops the text, the keywords and their chips, then restores every shipment from
        // _shipmentsResult. Before the first search _keywords is null, so only the text and the
        // list are reset.
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteTextView.getText().clear();
                if (_keywords != null) {
                    _keywords.clear();
                    drawKeywordItems();
                }
                _adapter.clear();
                _adapter.addAll(_shipmentsResult);
                _adapter.notifyDataSetChanged();
            }
        });
        TextWatcher textChangeEvent = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // count is the number of characters inserted by this edit. An edit that only
                // deletes reports 0 and hides the clear button.
                if (count == 0 && clearAll.getVisibility() != View.GONE) {
                    clearAll.setVisibility(View.GONE);
                } else if (count != 0 && clearAll.getVisibility() != View.VISIBLE) {
                    clearAll.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        autoCompleteTextView.addTextChangedListener(textChangeEvent);
        // Returning false leaves the action unconsumed, so the field's default handling still runs
        // after the search.
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                }
                return false;
            }
        });

        listView.addHeaderView(_headerView);
    }

    /**
     * Current search terms, shown as chips. Null until the first search, and each search replaces
     * the whole list rather than adding to it.
     */
    private ArrayList<String> _keywords;
    private LinearLayout _headerView;
    /**
     * Matches of the latest doFilter run. It is rebuilt on every run and is the content the
     * adapter holds while a search is active.
     */
    private ArrayList<AwbResultData> _searchFilteredData;

    /**
     * Splits the query on runs of whitespace. For example "lax  ups" gives two keywords, lax and
     * ups. A query of only spaces splits into an empty array, so the check on the token count
     * returns without changing the keywords or the list.
     */
    private void doSearch() {
        _activity.closeKeyboard();
        final AutoCompleteTextView autoCompleteTextView = _headerView.findViewById(R.id.search_autocomplete);

        String query = autoCompleteTextView.getText().toString();
        if (query.isEmpty()) {
            return;
        }
        String[] tokens = query.split("\\s+");
        if (tokens.length == 0) {
            return;
        }
        _keywords = new ArrayList<String>(Arrays.asList(tokens));
        drawKeywordItems();
        doFilter();
    }

    /**
     * A shipment matches when any keyword is a case-insensitive substring of any checked field, so
     * keywords widen the result and never narrow it. The outer loop runs over keywords, so results
     * come grouped by the first keyword that hit them. Each check also requires the shipment not
     * to be in the result yet, which keeps every shipment to one entry. For keywords lax and ups,
     * a shipment whose destination is LAX is added in the lax pass and then skipped in the ups
     * pass.
     */
    private void doFilter() {
        _searchFilteredData = new ArrayList<AwbResultData>();
        for (String keyword : _keywords) {
            for (AwbResultData data : _shipmentsResult) {
                // The cases have no break, so a three-flight shipment checks its third-leg airport
                // and then falls through to the second-leg one. A two-flight shipment checks only
                // the second, and any other count skips both. A hit's continue moves on to the
                // next shipment.
                switch (data.ConnectingFlightCount)
                {
                    case 3:
                        if (data.AirportCode_3 != null && data.AirportCode_3.toLowerCase().contains(keyword.toLowerCase()) &&
                            !_searchFilteredData.contains(data))
                        {
                            _searchFilteredData.add(data);
                            continue;
                        }
                    case 2:
                        if (data.AirportCode_2 != null && data.AirportCode_2.toLowerCase().contains(keyword.toLowerCase()) &&
                            !_searchFilteredData.contains(data))
                        {
                            _searchFilteredData.add(data);
                            continue;
                        }
                }
                if (data.DepartureAirportCode != null && data.DepartureAirportCode.toLowerCase().contains(keyword.toLowerCase()) &&
                        !_searchFilteredData.contains(data)) {
                    _searchFilteredData.add(data);
                    continue;
                }
                if (data.DestinationAirportCode != null && data.DestinationAirportCode.toLowerCase().contains(keyword.toLowerCase()) &&
                        !_searchFilteredData.contains(data)) {
                    _searchFilteredData.add(data);
                    continue;
                }
                if (data.AWBCode != null && data.AWBCode.toLowerCase().contains(keyword.toLowerCase()) &&
                        !_searchFilteredData.contains(data)) {
                    _searchFilteredData.add(data);
                    continue;
                }
                if (data.AirWayBillNo != null && data.AirWayBillNo.toLowerCase().contains(keyword.toLowerCase()) &&
                        !_searchFilteredData.contains(data)) {
                    _searchFilteredData.add(data);
                    continue;
                }
                if (data.AirlineCode != null && data.AirlineCode.toLowerCase().contains(keyword.toLowerCase()) &&
                        !_searchFilteredData.contains(data)) {
                    _searchFilteredData.add(data);
                    continue;
                }
                if (data.MonitorStatus != null && data.MonitorStatus.toLowerCase().contains(keyword.toLowerCase()) &&
                        !_searchFilteredData.contains(data)) {
                    _searchFilteredData.add(data);
                    continue;
                }
                if (data.ConsigneeName != null && data.ConsigneeName.toLowerCase().contains(keyword.toLowerCase()) &&
                        !_searchFilteredData.contains(data)) {
                    _searchFilteredData.add(data);
                    continue;
                }
                if (data.ShipperPONo != null && data.ShipperPONo.toLowerCase().contains(keyword.toLowerCase()) &&
                        !_searchFilteredData.contains(data)) {
                    _searchFilteredData.add(data);
                    continue;
                }
                // Dates are matched in their "MM/dd/yyyy h:mm a" text form, so a keyword typed in
                // that shape, such as 03/14 or pm, can match part of it. An empty or null
                // formatted date is skipped.
                String arrivalDate = DateTimeFormatHelper.getDateTime(data.ArrivalDateTime, "MM/dd/yyyy h:mm a");
                if (arrivalDate != null && !arrivalDate.isEmpty() &&
                        arrivalDate.toLowerCase().contains(keyword.toLowerCase()) &&
                        !_searchFilteredData.contains(data)) {
                    _searchFilteredData.add(data);
                    continue;
                }
                String flightTime = DateTimeFormatHelper.getDateTime(data.Flight1DepartureTime, "MM/dd/yyyy h:mm a");
                if (flightTime != null && !flightTime.isEmpty() &&
                        flightTime.toLowerCase().contains(keyword.toLowerCase()) && !_searchFilteredData.contains(data)) {
                    _searchFilteredData.add(data);
                    continue;
                }
            }
        }
        // The adapter is replaced with the matches, so a search that hits nothing leaves the list
        // empty.
        _adapter.clear();
        _adapter.addAll(_searchFilteredData);
        _adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the keyword chips from _keywords and wraps them into rows that fit the screen
     * width. The usable width is the screen width minus 16 dp on each side. At 1080 px and density
     * 3 that is 1080 - 32 * 3 = 984 px. Each chip takes its text width plus 46 dp. A 200 px text
     * gives 200 + 138 = 338 px, so two such chips fill a row down to 308 px and the third starts a
     * new row.
     */
    private void drawKeywordItems() {
        final LinearLayout containerLayout = _headerView.findViewById(R.id.shipmentSearchKeywordContainer);
        // Old chips are removed first, since every call draws all keywords again from scratch.
        if (containerLayout.getChildCount() != 0) {
            containerLayout.removeAllViews();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int maxWidth = metrics.widthPixels;
        int padding = 16;
        float lineWidthLeft = maxWidth - (padding * 2) * metrics.density;
        // The first row is inflated from its layout. Later rows are created in code with full
        // width and horizontal orientation, so they line up the same way.
        LinearLayout keywordLine = (LinearLayout) LayoutInflater.from(_activity).inflate(R.layout.shipment_list_search_keywords_line, null);
        for (final String keyword : _keywords) {
            LayoutInflater inflater = LayoutInflater.from(_activity);
            LinearLayout keywordItem = (LinearLayout) inflater.inflate(R.layout.shipment_list_search_keyword_item, null);

            TextView textView = keywordItem.findViewById(R.id.text);
            keywordItem.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes this chip's keyword (the first equal entry) and redraws. With no
                    // keywords left the full shipment list comes back, otherwise the filter runs
                    // again with the rest.
                    _keywords.remove(keyword);
                    drawKeywordItems();
                    if (_keywords.size() == 0) {
                        _adapter.clear();
                        _adapter.addAll(_shipmentsResult);
                        _adapter.notifyDataSetChanged();
                    } else {
                        doFilter();
                    }
                }
            });
            textView.setText(keyword);

            Rect bounds = new Rect();
            Paint textPaint = textView.getPaint();
            textPaint.getTextBounds(keyword, 0, keyword.length(), bounds);
            int textWidth = bounds.width();
            // The measured text bounds leave out the chip's padding and clear icon, so a fixed 46
            // dp is added for those.
            float keywordWidth = textWidth + 46 * metrics.density; // text plus paddings and the clear icon
            // Chips are packed left to right. When one no longer fits, the current row is
            // committed and a new row is started. A chip wider than a whole row is still added to
            // an empty row.
            if (keywordWidth < lineWidthLeft) {
                keywordLine.addView(keywordItem);
                lineWidthLeft -= keywordWidth;
            } else {
                if (keywordLine.getChildCount() > 0) {
                    containerLayout.addView(keywordLine);
                    keywordLine = new LinearLayout(_activity);
                    keywordLine.setLayoutParams(new LinearLayout.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
                    keywordLine.setOrientation(LinearLayout.HORIZONTAL);
                    lineWidthLeft = maxWidth - (padding * 2) * metrics.density;
                    keywordLine.addView(keywordItem);
                    lineWidthLeft -= keywordWidth;

                } else {
                    keywordLine.addView(keywordItem);
                    lineWidthLeft -= keywordWidth;
                }
            }
        }
        // The last row is only added here, because rows are committed to the container when the
        // next chip does not fit.
        if (keywordLine.getChildCount() > 0) {
            containerLayout.addView(keywordLine);
        }
    }


    /**
     * Keeps the map for every later drawing step, applies the style from the raw resource, and
     * turns off rotate gestures.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(_activity);
        _googleMap = googleMap;
        MapStyleOptions mapStyleOptions = MapStyleOptions.loadRawResourceStyle(
                _activity, R.raw.map_style);
        _googleMap.setMapStyle(mapStyleOptions);
        _googleMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    /**
     * Emptying the adapter first leaves the list blank while the status colors and shipments are
     * fetched again.
     */
    private void resetRequest() {
        _adapter.clear();
        _adapter.notifyDataSetChanged();
        getStatusColors(false);
    }

    /**
     * Without a positive user id in DataCach nothing is requested. Otherwise the request asks for
     * flight data created since the cached start date, with cached flight data and calculated
     * freight fields, and on success goes on to the flight lookups.
     */
    private void loadShipmentDataAsync(boolean showDialog) {
        final Integer userId = DataCach.getInt("UserID");
        String startDate = DataCach.getString("DataHubStartDate");
        if (userId == null || userId <= 0) {
            return;
        }
        _isDataLoading = true;
        ListRequestData requestData = new ListRequestData();
        requestData.ServiceAction = "FLIGHT";
        requestData.Condition.put("CreateDate", startDate);
        requestData.Condition.put("FlightCacheData", true);
        requestData.Condition.put("CalculateFreightFields", true);
        DataHelper.GetShipmentData(_activity, requestData, new Callback<AwbResultData[]>() {
            @Override
            public void call(AwbResultData[] data) {
                // The refresh spinner is stopped on every answer, empty or not.
                _swipeRefreshLayout.setRefreshing(false);
                if (data != null && data.length > 0) {
                    // New shipments replace the rows, so a timer reload does not append them again.
                    _adapter.clear();
                    for (AwbResultData item : data) {
                        // The leg count comes from the highest leg with a positive airline id.
                        // AirlineID_3 null and AirlineID_2 = 5 gives 2, and both null or zero
                        // gives 1. doFilter reads this count to decide which leg airports to
                        // search.
                        item.ConnectingFlightCount = (item.AirlineID_3 != null && item.AirlineID_3 > 0) ? 3 :
                                        (item.AirlineID_2 != null && item.AirlineID_2 > 0) ? 2
                                                : 1;
                        // The color is the first status entry whose name equals the shipment's
                        // monitor status, or null when none does.
                        item.MonitorStatusColor = getMonitorStatusColor(item, _statusColors);
                        _adapter.add(item);
                    }
                    // Saved after the adapter is filled because the search, the clear buttons and
                    // the flight lookups all start from this array.
                    _shipmentsResult = data;
                    // With keywords active, the filter runs again with them, which replaces the
                    // adapter contents with only the matches.
                    if (_keywords != null && _keywords.size() > 0) {
                        doFilter();
                    } else {
                        _adapter.notifyDataSetChanged();
                    }
                    // Runs only when shipments arrived, so the map keeps its last drawing when a
                    // load returns nothing.
                    loadFlightAwareDataAsync(false);
                }
                // toggleView with false shows _llHasShipment and hides _llNoShipment. With data,
                // the no-shipment view appears only when the adapter is empty, as when the active
                // keywords match nothing.
                if (data == null || data.length == 0) {
                    toggleView(_llNoShipment, _llHasShipment, false);
                } else {
                    toggleView(_llNoShipment, _llHasShipment, _adapter.getCount() == 0);
                }
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);
                // Only a missing connection changes the views, and only while the list is empty.
                // Other errors just stop the spinner and keep what is on screen.
                if (error instanceof NoConnectionError) {
                    toggleView(_llNoShipment, _llHasShipment, _adapter.getCount() == 0);
                }
            }
        }, showDialog);
    }

    /**
     * First link of the load chain. Shipments are requested only after the status names arrive,
     * because each shipment's color is looked up in them while it is added to the list.
     */
    private void getStatusColors(boolean showDialog) {
        DataHelper.GetMonitorStatusNames(_activity, new Callback<FilterGetResultData[]>() {
            @Override
            public void call(FilterGetResultData[] data) {
                _statusColors = data;
                loadShipmentDataAsync(false);
            }

            @Override
            public void callError(VolleyError error) {
                // As for the shipments: the spinner stops, and a missing connection shows the
                // no-shipment view while the list is empty.
                _swipeRefreshLayout.setRefreshing(false);
                if (error instanceof NoConnectionError) {
                    toggleView(_llNoShipment, _llHasShipment, _adapter.getCount() == 0);
                }
            }

        }, false);
    }

    /**
     * Builds one lookup request per shipment in _shipmentsResult order, copying flight ids, codes
     * and airports and rewriting times as "MM/dd/yyyy HH:mm". All requests go out in a single
     * call. The answers are turned into airport pairs, then enriched with time zone data, merged
     * into the shipments and drawn. An error in either request is ignored, so map and list keep
     * their previous state.
     */
    private void loadFlightAwareDataAsync(boolean showDialog) {
        final List<FlightAwareRequestData> dataList = new ArrayList<>();
        for (int i = 0; i < _shipmentsResult.length; i++) {
            FlightAwareRequestData request = new FlightAwareRequestData();
            request.AirWayBillID = _shipmentsResult[i].AirWayBillID;
            request.AirWayBillNo = _shipmentsResult[i].AirWayBillNo;
            request.AirlineID = _shipmentsResult[i].AirlineID;
            request.AirlineID_2 = _shipmentsResult[i].AirlineID_2;
            request.AirlineID_3 = _shipmentsResult[i].AirlineID_3;
            request.Ident = _shipmentsResult[i].FlightCode;
            request.Ident_2 = _shipmentsResult[i].FlightCode_2;
            request.Ident_3 = _shipmentsResult[i].FlightCode_3;
            request.FlightNo = _shipmentsResult[i].FlightNo;
            request.FlightNo_2 = _shipmentsResult[i].FlightNo_2;
            request.FlightNo_3 = _shipmentsResult[i].FlightNo_3;
            request.Timezone_2 = _shipmentsResult[i].Timezone_2;
            request.Timezone_3 = _shipmentsResult[i].Timezone_3;
            request.Timezone_Dest = _shipmentsResult[i].Timezone_Dest;
            request.MonitorStatus = _shipmentsResult[i].MonitorStatus;
            request.Flight1DepartureTime = DateTimeFormatHelper.getDateTime(_shipmentsResult[i].Flight1DepartureTime, "MM/dd/yyyy HH:mm");
            request.Flight2DepartureTime = DateTimeFormatHelper.getDateTime(_shipmentsResult[i].Flight2DepartureTime, "MM/dd/yyyy HH:mm");
            request.Flight3DepartureTime = DateTimeFormatHelper.getDateTime(_shipmentsResult[i].Flight3DepartureTime, "MM/dd/yyyy HH:mm");
            request.DepartureAirportCode = _shipmentsResult[i].DepartureAirportCode;
            request.DepartureAirportIcaoCode = _shipmentsResult[i].DepartureAirportICAOCode;
            request.DestinationAirportCode = _shipmentsResult[i].DestinationAirportCode;
            request.DestinationAirportIcaoCode = _shipmentsResult[i].DestinationAirportICAOCode;
            request.Flight1ArrivalTime = DateTimeFormatHelper.getDateTime(_shipmentsResult[i].Flight1ArrivalTime, "MM/dd/yyyy HH:mm");
            request.Flight2ArrivalTime = DateTimeFormatHelper.getDateTime(_shipmentsResult[i].Flight2ArrivalTime, "MM/dd/yyyy HH:mm");
            request.Flight3ArrivalTime = DateTimeFormatHelper.getDateTime(_shipmentsResult[i].Flight3ArrivalTime, "MM/dd/yyyy HH:mm");
            request.AirportCode_2 = _shipmentsResult[i].AirportCode_2;
            request.AirportCode_3 = _shipmentsResult[i].AirportCode_3;
            request.AirportICAOCode_2 = _shipmentsResult[i].AirportICAOCode_2;
            request.AirportICAOCode_3 = _shipmentsResult[i].AirportICAOCode_3;
            request.WebStatus = _shipmentsResult[i].WebStatus;
            request.FlightCount = _shipmentsResult[i].FlightCount;
            request.AddFakeFlights = _shipmentsResult[i].AddFakeFlights;
            request.AddFakeFlights_2 = _shipmentsResult[i].AddFakeFlights_2;
            request.AddFakeFlights_3 = _shipmentsResult[i].AddFakeFlights_3;

            dataList.add(request);
        }

        DataHelper.GetFlightAwareData(_activity, dataList, new Callback<FlightAwareResultData[]>() {
            @Override
            public void call(FlightAwareResultData[] data) {
                _flightAwareResultData = data;
                // Array entry i describes flight result i, and the merge and drawing steps rely on
                // that index match.
                _flightInfoWithAirportDataArray = new FlightInfoWithAirportData[data.length];
                for (int i = 0; i < data.length; i++) {
                    FlightInfoWithAirportData flightInfo = new FlightInfoWithAirportData();
                    flightInfo.ident = data[i].Ident;
                    flightInfo.origin = new AirportInfo();
                    flightInfo.origin.code = data[i].Origin;
                    flightInfo.origin.icaoCode = data[i].OriginIcaoCode;
                    flightInfo.destination = new AirportInfo();
                    flightInfo.destination.code = data[i].Destination;
                    flightInfo.destination.icaoCode = data[i].DestinationIcaoCode;
                    _flightInfoWithAirportDataArray[i] = flightInfo;
                }

                DataHelper.GetFlightAirportTimeZoneInfo(_activity, _flightInfoWithAirportDataArray, new Callback<FlightInfoWithAirportData[]>() {
                    @Override
                    public void call(FlightInfoWithAirportData[] flightInfoWithAirportDataArray) {
                        // The merge reads the origin and destination timezoneOffset from this
                        // array, and fillMap reads the airport coordinates, both at the index of
                        // the matching flight result.
                        _flightInfoWithAirportDataArray = flightInfoWithAirportDataArray;
                        // New lists for every round, so matches from an earlier load are not drawn
                        // again.
                        _flightAwareShipmentsFiltered = new ArrayList<>();
                        _flightInfoWithAirportsFiltered = new ArrayList<>();
                        _shipmentsFiltered = new ArrayList<>();
                        mergeFlightAwareWithWMSFreight();
                        // This callback uses _googleMap directly, so the map must already have
                        // been delivered through onMapReady. Clearing drops all markers and lines
                        // of the previous round before fillMap draws the new ones.
                        _googleMap.clear();
                        fillMap(_flightAwareShipmentsFiltered, _flightInfoWithAirportsFiltered, _shipmentsFiltered);
                        // The merge changed status, color and progress on the same shipment
                        // objects the adapter holds, so the rows only need to be redrawn.
                        _adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void callError(VolleyError error) {

                    }
                }, showDialog);
            }

            @Override
            public void callError(VolleyError error) {

            }
        }, showDialog);
    }

    /**
     * Linear search by exact, case-sensitive name, and the first equal entry wins. Iterating
     * statusColors means the array passed in must not be null.
     */
    private String getMonitorStatusColor(AwbResultData data, FilterGetResultData[] statusColors) {
        for (FilterGetResultData statusColor : statusColors) {
            if (statusColor.StatusName.equals(data.MonitorStatus)) {
                return statusColor.Color;
            }
        }
        return null;
    }

    /**
     * Pairs every shipment with at most one flight result whose ident equals one of its leg flight
     * codes, ignoring leading zeros in the number. A matched shipment is marked In the Air with a
     * fixed color, gets the flight's progress percent and departure and arrival dates, and is
     * appended, with the flight result and its airport data, to the three parallel filtered lists.
     * One flight result can match several shipments, so it can appear more than once in those
     * lists.
     */
    private void mergeFlightAwareWithWMSFreight() {
        // The first format is the shipment date format, which is also used to write FaDepDate and
        // FaArrDate back. The second reads the flight results' timestamps, where T and Z are
        // literal characters.
        SimpleDateFormat formatWmsDepFlight = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatFlightAware = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date dateWmsDepFlight1 = null;
        Date dateWmsDepFlight2 = null;
        Date dateWmsDepFlight3 = null;
        for (int i = 0; i < _shipmentsResult.length; i++) {
            try {
                if (_shipmentsResult[i].Flight1DepartureTime != null) {
                    dateWmsDepFlight1 = formatWmsDepFlight.parse(_shipmentsResult[i].Flight1DepartureTime);
                } else {
                    dateWmsDepFlight1 = null;
                }
                if (_shipmentsResult[i].Flight2DepartureTime != null) {
                    dateWmsDepFlight2 = formatWmsDepFlight.parse(_shipmentsResult[i].Flight2DepartureTime);
                } else {
                    dateWmsDepFlight2 = null;
                }
                if (_shipmentsResult[i].Flight3DepartureTime != null) {
                    dateWmsDepFlight3 = formatWmsDepFlight.parse(_shipmentsResult[i].Flight3DepartureTime);
                } else {
                    dateWmsDepFlight3 = null;
                }
            } catch (Exception ex) {
                ex.getMessage();
            }

            // Any exception inside one pairing, such as an unparsable time or a missing offset,
            // skips only that flight result and the search moves on to the next one.
            for (int j = 0; j < _flightAwareResultData.length; j++) {
                try {
                    Date dateFlightAwareFlight = formatFlightAware.parse(_flightAwareResultData[j].DepeartueTime);
                    Date dateFlightAwareFlightEstArrival = formatFlightAware.parse(_flightAwareResultData[j].EstimatedArrivalTime);

                    // Only the hour part of the offset is used: "-05:00" gives -5, so a departure
                    // read as 14:00 becomes 09:00. Minutes in an offset such as "+05:30" are
                    // dropped.
                    String originHoursS = _flightInfoWithAirportDataArray[j].origin.timezoneOffset.split("\\:")[0];
                    String destinationHoursS = _flightInfoWithAirportDataArray[j].destination.timezoneOffset.split("\\:")[0];
                    Integer originHours = Integer.parseInt(originHoursS);
                    Integer destinationHours = Integer.parseInt(destinationHoursS);

                    Calendar flightAwareFlightDepartureOriginTime = Calendar.getInstance();
                    flightAwareFlightDepartureOriginTime.setTime(dateFlightAwareFlight);
                    // Shift the departure time by the origin airport's time zone offset
                    flightAwareFlightDepartureOriginTime.add(Calendar.HOUR_OF_DAY, originHours);
                    dateFlightAwareFlight = flightAwareFlightDepartureOriginTime.getTime();

                    Calendar flightAwareFlightEstArrivalDestinationTime = Calendar.getInstance();
                    flightAwareFlightEstArrivalDestinationTime.setTime(dateFlightAwareFlightEstArrival);
                    // Shift the estimated arrival time by the destination airport's time zone offset
                    flightAwareFlightEstArrivalDestinationTime.add(Calendar.HOUR_OF_DAY, destinationHours);
                    dateFlightAwareFlightEstArrival = flightAwareFlightEstArrivalDestinationTime.getTime();

                    Integer diffInHoursFlight1 = 0;
                    Integer diffInHoursFlight2 = 0;
                    Integer diffInHoursFlight3 = 0;
                    long diffFlight1;
                    long diffFlight2;
                    long diffFlight3;
                    if (dateWmsDepFlight1 != null) {
                        diffFlight1 = dateWmsDepFlight1.getTime() - dateFlightAwareFlight.getTime();
                        diffInHoursFlight1 = (int) (diffFlight1 / (60 * 60 * 1000));
                    }
                    if (dateWmsDepFlight2 != null) {
                        diffFlight2 = dateWmsDepFlight2.getTime() - dateFlightAwareFlight.getTime();
                        diffInHoursFlight2 = (int) (diffFlight2 / (60 * 60 * 1000));
                    }
                    if (dateWmsDepFlight3 != null) {
                        diffFlight3 = dateWmsDepFlight3.getTime() - dateFlightAwareFlight.getTime();
                        diffInHoursFlight3 = (int) (diffFlight3 / (60 * 60 * 1000));
                    }

                    // Legs are tried from the third down to the first, so a shipment whose later
                    // leg is tracked is tied to that leg. The break ends the search over flight
                    // results once one matches.
                    if (_shipmentsResult[i].FlightCode_3 != null && EqualsIgnore0(_shipmentsResult[i].FlightCode_3, _flightAwareResultData[j].Ident)) {
                        // Freight on 3rd flight
                        _shipmentsResult[i].FaIdent = _flightAwareResultData[j].Ident;
                        _shipmentsResult[i].MonitorStatus = "In the Air";
                        _shipmentsResult[i].MonitorStatusColor = "#1d6000";
                        _shipmentsResult[i].PassedTimePercent = _flightAwareResultData[j].PassedTimePercent;
                        _shipmentsResult[i].FaDepDate = formatWmsDepFlight.format(dateFlightAwareFlight);
                        _shipmentsResult[i].FaArrDate = formatWmsDepFlight.format(dateFlightAwareFlightEstArrival);
                        _flightAwareShipmentsFiltered.add(_flightAwareResultData[j]);
                        _flightInfoWithAirportsFiltered.add(_flightInfoWithAirportDataArray[j]);
                        _shipmentsFiltered.add(_shipmentsResult[i]);
                        break;
                    } else if (_shipmentsResult[i].FlightCode_2 != null && EqualsIgnore0(_shipmentsResult[i].FlightCode_2, _flightAwareResultData[j].Ident)) {
                        // Freight on 2nd flight
                        _shipmentsResult[i].FaIdent = _flightAwareResultData[j].Ident;
                        _shipmentsResult[i].MonitorStatus = "In the Air";
                        _shipmentsResult[i].MonitorStatusColor = "#1d6000";
                        _shipmentsResult[i].PassedTimePercent = _flightAwareResultData[j].PassedTimePercent;
                        _shipmentsResult[i].FaDepDate = formatWmsDepFlight.format(dateFlightAwareFlight);
                        _shipmentsResult[i].FaArrDate = formatWmsDepFlight.format(dateFlightAwareFlightEstArrival);
                        _flightAwareShipmentsFiltered.add(_flightAwareResultData[j]);
                        _flightInfoWithAirportsFiltered.add(_flightInfoWithAirportDataArray[j]);
                        _shipmentsFiltered.add(_shipmentsResult[i]);
                        break;
                    } else if (_shipmentsResult[i].FlightCode != null && EqualsIgnore0(_shipmentsResult[i].FlightCode, _flightAwareResultData[j].Ident)) {
                        // Freight on 1st flight
                        _shipmentsResult[i].FaIdent = _flightAwareResultData[j].Ident;
                        _shipmentsResult[i].MonitorStatus = "In the Air";
                        _shipmentsResult[i].MonitorStatusColor = "#1d6000";
                        _shipmentsResult[i].PassedTimePercent = _flightAwareResultData[j].PassedTimePercent;
                        _shipmentsResult[i].FaDepDate = formatWmsDepFlight.format(dateFlightAwareFlight);
                        _shipmentsResult[i].FaArrDate = formatWmsDepFlight.format(dateFlightAwareFlightEstArrival);
                        _flightAwareShipmentsFiltered.add(_flightAwareResultData[j]);
                        _flightInfoWithAirportsFiltered.add(_flightInfoWithAirportDataArray[j]);
                        _shipmentsFiltered.add(_shipmentsResult[i]);
                        break;
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        }
    }

    /**
     * Drops zeros between an optional leading letter and the first nonzero digit. Traced: UA0123
     * fails to match at U and A, matches 0123 at the third position, and is rewritten with the
     * zero removed to UA123. UA123 stays UA123, so the two compare equal. Zeros inside the number
     * stay, so UA1023 is unchanged.
     */
    private static final String regExpPattern = "(^[a-z,A-Z,\\s])*[0]*([1-9]+[0-9]*)";
    /**
     * Keeps the captured prefix and the number, leaving out the zeros matched between them.
     */
    private static final String regExpReplacement = "$1$2";

    /**
     * Compares two flight codes, ignoring leading zeros in the number part.
     */
    private static boolean EqualsIgnore0(String first, String second) {
        // Identical codes match at once without running the regex.
        if (first.equals(second)) {
            return true;
        }
        if (first == null || second == null)
            return false;
        // Otherwise both codes are normalized with the pattern above and the results compared.
        return first.replaceAll(regExpPattern, regExpReplacement).equals(
        second.replaceAll(regExpPattern, regExpReplacement));
    }

    /**
     * Draws one entry per index of the three parallel lists: a plane icon and a label at the
     * waypoint nearest the reported position, airport icons and labels at both ends, and the route
     * split into a flown and a remaining part. It then sets the marker click handler and the
     * zoom-based label visibility, and moves the camera. Both listeners replace those set by the
     * previous call.
     */
    public void fillMap(List<FlightAwareResultData> flightAwares, List<FlightInfoWithAirportData> flightInfos, final List<AwbResultData> shipments) {
        final Map<Marker, FlightAwareResultData> flightByMarker = new HashMap<>();
        final Map<Marker, List<AwbResultData>> shipmentsByMarker = new HashMap<>();
        final Map<String, List<AwbResultData>> shipmentsByFlightCode = new HashMap<>();

        _mapTitles = new ArrayList<>();
        _mapAirportTitles = new ArrayList<>();
        for (int flightNumber = 0; flightNumber < flightAwares.size(); flightNumber++) {
            int flightStops = 0;
            // The waypoint list arrives as a JSON string and is parsed with Gson into WayPoint
            // objects.
            WayPoint[] waypoints = new Gson().fromJson(flightAwares.get(flightNumber).Waypoint, WayPoint[].class);
            Double flightLat = Double.parseDouble(flightAwares.get(flightNumber).Lattitude);
            Double flightLng = Double.parseDouble(flightAwares.get(flightNumber).Longitude);

            LatLng[] latLngs = new LatLng[waypoints.length];

            List<Double> distances = new ArrayList<>();
            // Distances are plain Euclidean lengths in degrees between the reported position and
            // each waypoint. This is enough to find the nearest point, though it is not a true map
            // distance.
            for (int i = 0; i < waypoints.length; i++) {
                latLngs[i] = new LatLng(waypoints[i].lat, waypoints[i].lng);
                Double distance = Math.sqrt(Math.abs((flightLat - waypoints[i].lat)) * Math.abs((flightLat - waypoints[i].lat)) +
                        Math.abs((flightLng - waypoints[i].lng)) * Math.abs((flightLng - waypoints[i].lng)));
                distances.add(distance);
            }
            // After sorting, the first entry is the smallest distance. The next loop finds the
            // first waypoint with exactly that distance and puts the plane there.
            Collections.sort(distances);
            Double nearCorLat = 0.0;
            Double nearCorLng = 0.0;
            Double angleLat = 0.0;
            Double angleLng = 0.0;
            for (int j = 0; j < waypoints.length; j++) {
                Double distance = Math.sqrt(Math.abs((flightLat - waypoints[j].lat)) * Math.abs((flightLat - waypoints[j].lat)) +
                        Math.abs((flightLng - waypoints[j].lng)) * Math.abs((flightLng - waypoints[j].lng)));
                if (Math.abs(distance - distances.get(0)) == 0) {
                    nearCorLat = waypoints[j].lat;
                    nearCorLng = waypoints[j].lng;
                    break;
                }
            }

            // Index of the waypoint nearest to the plane, 0 if none matches
            for (int j = 0; j < waypoints.length; j++) {
                if (nearCorLat == waypoints[j].lat && nearCorLng == waypoints[j].lng) {
                    flightStops = j;
                    break;
                }
            }
            // The plane heads towards the next waypoint
            if (flightStops < waypoints.length - 1) {
                angleLat = waypoints[flightStops + 1].lat;
                angleLng = waypoints[flightStops + 1].lng;
            } else {
                angleLat = waypoints[flightStops].lat;
                angleLng = waypoints[flightStops].lng;
            }

            LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // The label view is inflated without a parent and rendered into a bitmap, since marker
            // icons must be images. Its text shows ident, aircraft type, and origin and
            // destination codes.
            final View plane = inflater.inflate(R.layout.plane_title_layout, null);
            ViewGroup planeVg = (ViewGroup) plane;
            TextView planeTV = (TextView) planeVg.getChildAt(0);
            planeTV.setText(flightAwares.get(flightNumber).Ident + " " + flightAwares.get(flightNumber).AircraftType +
                    "\n" + flightInfos.get(flightNumber).origin.code + " " + flightInfos.get(flightNumber).destination.code);
            Bitmap planeTitleBitmapFromView = createDrawableFromView(_activity, plane);

            MarkerOptions planeTitleOptions = new MarkerOptions()
                    .position(new LatLng(nearCorLat, nearCorLng))
                    .icon(BitmapDescriptorFactory.fromBitmap(planeTitleBitmapFromView));
            Marker planeTitleMarker = _googleMap.addMarker(planeTitleOptions);
            _mapTitles.add(planeTitleMarker);

            MarkerOptions planeOptions;
            // Entries with an ArrivalDelay below 90 get the fixed base color for the plane and
            // route, and larger values get red. The value is parsed as an integer, and the same
            // rule is applied again for the route lines.
            if (Integer.parseInt(flightAwares.get(flightNumber).ArrivalDelay) < 90) {
                planeOptions = new MarkerOptions()
                        .position(new LatLng(nearCorLat, nearCorLng))
                        .icon(bitmapDescriptorFromVector(_activity, R.drawable.ic_map_plane, Color.parseColor("#ffc63c")))
                        .rotation(orientationAngle(nearCorLat, nearCorLng, angleLat, angleLng));
            } else {
                planeOptions = new MarkerOptions()
                        .position(new LatLng(nearCorLat, nearCorLng))
                        .icon(bitmapDescriptorFromVector(_activity, R.drawable.ic_map_plane, Color.RED))
                        .rotation(orientationAngle(nearCorLat, nearCorLng, angleLat, angleLng));
            }
            Marker planeMarker = _googleMap.addMarker(planeOptions);

            // Store the flight data for each marker so that a click on it can show the data in a dialog
            flightByMarker.put(planeMarker, flightAwares.get(flightNumber));
            // Plane icon and label map to the same flight, so a tap on either opens the same
            // dialog.
            flightByMarker.put(planeTitleMarker, flightAwares.get(flightNumber));
            // Grouping shipments by the matched flight in case of multiple shipments on the same flight
            String key = shipments.get(flightNumber).FaIdent;
            if (shipmentsByFlightCode.containsKey(key)) {
                shipmentsByFlightCode.get(key).add(shipments.get(flightNumber));
            }
            else {
                List<AwbResultData> newList = new ArrayList<>();
                newList.add(shipments.get(flightNumber));
                shipmentsByFlightCode.put(key, newList);
                shipmentsByFlightCode.put(key, newList);
            }
            // Both markers hold the list object kept for this ident. Later entries with the same
            // ident are added to that same list, so earlier markers also show every shipment on
            // their flight.
            shipmentsByMarker.put(planeMarker, shipmentsByFlightCode.get(key));
            shipmentsByMarker.put(planeTitleMarker, shipmentsByFlightCode.get(key));

            // One airport label view is reused: it is rendered for the origin code, then its text
            // is changed and it is rendered again for the destination, which works because each
            // bitmap is taken at once.
            View airportTitle = inflater.inflate(R.layout.airport_title_layout, null);
            ViewGroup airportTitleVg = (ViewGroup) airportTitle;
            TextView airportTitleTV = (TextView) airportTitleVg.getChildAt(0);

            airportTitleTV.setText(flightInfos.get(flightNumber).origin.code);
            Bitmap originAirportTitleBitmapFromView = createDrawableFromView(_activity, airportTitle);
            MarkerOptions originTitleMarkerOption = new MarkerOptions()
                    .position(new LatLng(flightInfos.get(flightNumber).origin.latitude, flightInfos.get(flightNumber).origin.longitude))
                    .icon(BitmapDescriptorFactory.fromBitmap(originAirportTitleBitmapFromView));
            Marker originTitleMarker = _googleMap.addMarker(originTitleMarkerOption);

            airportTitleTV.setText(flightInfos.get(flightNumber).destination.code);
            Bitmap destAirportTitleBitmapFromView = createDrawableFromView(_activity, airportTitle);
            MarkerOptions destTitleMarkerOption = new MarkerOptions()
                    .position(new LatLng(flightInfos.get(flightNumber).destination.latitude, flightInfos.get(flightNumber).destination.longitude))
                    .icon(BitmapDescriptorFactory.fromBitmap(destAirportTitleBitmapFromView));
            Marker destTitleMarker = _googleMap.addMarker(destTitleMarkerOption);

            // The black airport icons are not in _mapTitles, so they stay visible at every zoom
            // level.
            MarkerOptions originMarkerOption = new MarkerOptions()
                    .position(new LatLng(flightInfos.get(flightNumber).origin.latitude, flightInfos.get(flightNumber).origin.longitude))
                    .icon(bitmapDescriptorFromVector(_activity, R.drawable.ic_airport, Color.BLACK));
            MarkerOptions destMarkerOption = new MarkerOptions()
                    .position(new LatLng(flightInfos.get(flightNumber).destination.latitude, flightInfos.get(flightNumber).destination.longitude))
                    .icon(bitmapDescriptorFromVector(_activity, R.drawable.ic_airport, Color.BLACK));
            _googleMap.addMarker(originMarkerOption);
            _googleMap.addMarker(destMarkerOption);
            _mapTitles.add(originTitleMarker);
            _mapTitles.add(destTitleMarker);

            // The flown part runs from the first waypoint to the nearest one at width 5, and the
            // remaining part from the nearest one to the end at width 1. Both include the nearest
            // waypoint so they join. With five waypoints and the nearest at index 2, the flown
            // part covers indexes 0 to 2 and the rest 2 to 4.
            if (Integer.parseInt(flightAwares.get(flightNumber).ArrivalDelay) < 90) {
                _googleMap.addPolyline(new PolylineOptions().add(Arrays.copyOfRange(latLngs, 0, flightStops + 1)).width(5).color(Color.parseColor("#ffc63c")));
                _googleMap.addPolyline(new PolylineOptions().add(Arrays.copyOfRange(latLngs, flightStops, latLngs.length)).width(1).color(Color.parseColor("#ffc63c")));
            } else {
                _googleMap.addPolyline(new PolylineOptions().add(Arrays.copyOfRange(latLngs, 0, flightStops + 1)).width(5).color(Color.RED));
                _googleMap.addPolyline(new PolylineOptions().add(Arrays.copyOfRange(latLngs, flightStops, latLngs.length)).width(1).color(Color.RED));
            }

        }


        // Only plane icons and plane labels are keys, so taps on airport markers open nothing.
        // Returning true marks the tap as handled, which stops the map's default behavior of
        // centering the marker and opening its info window.
        _googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Show the data stored for the clicked marker in the flight detail dialog
                for (Marker m : flightByMarker.keySet()) {
                    if(marker.equals(m)) {
                        if (shipmentsByMarker.get(m) != null) {
                            Dialogs.createInstance(_activity)
                                    .showFlightDetailDialog(flightByMarker.get(m), shipmentsByMarker.get(m));
                        }
                    }
                }
                return true;
            }
        });

        // For each label, the distance in degrees to its nearest other label. Labels at exactly
        // the same point are ignored, and a lone label gets 1000 so it always shows.
        List<Double> markerDistances = new ArrayList<>();
        for (int i = 0; i < _mapTitles.size(); i++) {
            List<Double> distances = new ArrayList<>();
            for (int j = 0; j < _mapTitles.size(); j++) {
                if (i != j) {
                    Double distance = Math.sqrt((_mapTitles.get(i).getPosition().latitude - _mapTitles.get(j).getPosition().latitude) * (_mapTitles.get(i).getPosition().latitude - _mapTitles.get(j).getPosition().latitude) +
                            (_mapTitles.get(i).getPosition().longitude - _mapTitles.get(j).getPosition().longitude) * (_mapTitles.get(i).getPosition().longitude - _mapTitles.get(j).getPosition().longitude));
                    if (distance != 0.0) {
                        distances.add(distance);
                    }
                }
            }
            markerDistances.add(_mapTitles.size() > 1 ? Collections.min(distances) : 1000.0);
        }

        // Visibility is recomputed on every camera move: the closer a label is to its nearest
        // neighbour, the further in the map must be zoomed before it shows. A label whose nearest
        // neighbour is 5 degrees away appears once the zoom passes 4.0, and one more than 15
        // degrees away shows at any zoom. Labels that meet no band are hidden.
        _googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                for (int i = 0; i < _mapTitles.size(); i++) {
                    Double nearestDistance = markerDistances.get(i);
                    if(nearestDistance > 15) {
                        _mapTitles.get(i).setVisible(true);
                    } else {
                        if(nearestDistance <= 15 && nearestDistance > 8 && _googleMap.getCameraPosition().zoom > 3.0) {
                            _mapTitles.get(i).setVisible(true);
                        } else {
                            if(nearestDistance <= 8 && nearestDistance > 6 && _googleMap.getCameraPosition().zoom > 3.5) {
                                _mapTitles.get(i).setVisible(true);
                            } else {
                                if(nearestDistance <= 6 && nearestDistance > 4 && _googleMap.getCameraPosition().zoom > 4.0) {
                                    _mapTitles.get(i).setVisible(true);
                                } else {
                                    if(nearestDistance <= 4 && nearestDistance > 2 && _googleMap.getCameraPosition().zoom > 4.5) {
                                        _mapTitles.get(i).setVisible(true);
                                    } else {
                                        if(nearestDistance <= 2 && nearestDistance > 0.5  && _googleMap.getCameraPosition().zoom > 5.0) {
                                            _mapTitles.get(i).setVisible(true);
                                        } else {
                                            if(nearestDistance <= 0.5 && nearestDistance > 0.0 && _googleMap.getCameraPosition().zoom > 8.0) {
                                                _mapTitles.get(i).setVisible(true);
                                            } else {
                                                _mapTitles.get(i).setVisible(false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // Runs after all markers exist, so the camera moves onto the first matched flight of this
        // round.
        animateCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped only when the activity is finishing, so a destroy that is not final
        // leaves reloading running.
        if(_activity.isFinishing()) {
            _handler.removeCallbacks(_runnable);
        }
    }

    @Override
    public void onBecameForeground() {
        // Foreground start builds a new handler and runnable, and the first run loads data at
        // once.
        startTimer();
    }

    @Override
    public void onBecameBackground() {
        // Removes pending runs of the current runnable, so no reload fires while the app is in the
        // background.
        _handler.removeCallbacks(_runnable);
    }

    /**
     * The runnable loads the status colors, which starts the full chain, and posts itself again
     * after 600000 ms (ten minutes). It is called directly the first time, so loading starts
     * without delay. The Handler is bound to the looper of the thread that calls this method.
     */
    private void startTimer() {
        _handler = new Handler();
        _runnable = new Runnable() {
            @Override
            public void run() {
                getStatusColors(false);
                _handler.postDelayed(_runnable, 600000);
            }
        };
        _runnable.run();
    }

    /**
     * Centers on the reported position of the first matched flight at zoom 1, a view of the whole
     * world. Nothing moves when no flight matched.
     */
    private void animateCamera() {
        if(_flightAwareShipmentsFiltered != null && _flightAwareShipmentsFiltered.size() > 0) {
            _googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(_flightAwareShipmentsFiltered.get(0).Lattitude),
                    Double.parseDouble(_flightAwareShipmentsFiltered.get(0).Longitude)), 1));
        }
    }

    /**
     * Renders a view that is not attached to any window into a bitmap of its measured size so it
     * can be used as a marker icon. The context is cast to Activity to read the display size, so
     * it has to be an Activity. A null context returns null.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(context!=null){
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            return bitmap;
        }else{
            return null;
        }
    }

    /**
     * Tints a vector drawable with SRC_ATOP, so every drawn pixel takes the given color while
     * transparent areas stay transparent, then draws it at its intrinsic size into a bitmap for a
     * marker icon.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId, int color) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Initial bearing from the first point to the second, in degrees east of true north, used as
     * the plane marker's rotation. When both points are the same, as for a plane at the last
     * waypoint, the bearing is 0. The provider name is only a label for these Location objects.
     */
    private float orientationAngle(double startLat, double startLng, double endLat, double endLng) {
        Location startPoint = new Location("gps");
        startPoint.setLatitude(startLat);
        startPoint.setLongitude(startLng);

        Location endPoint = new Location("gps");
        endPoint.setLatitude(endLat);
        endPoint.setLongitude(endLng);

        return startPoint.bearingTo(endPoint);
    }

    /**
     * Exactly one of the two views is visible afterwards. The hidden one is made INVISIBLE, not
     * GONE, so it keeps its space in the layout.
     */
    private void toggleView(LinearLayout firstView, LinearLayout secondView, boolean showFirst) {
        if (showFirst) {
            firstView.setVisibility(View.VISIBLE);
            secondView.setVisibility(View.INVISIBLE);
        } else {
            secondView.setVisibility(View.VISIBLE);
            firstView.setVisibility(View.INVISIBLE);
        }
    }
}
