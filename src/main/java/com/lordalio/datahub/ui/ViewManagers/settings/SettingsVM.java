/*
 * Shows and edits the signed-in user's notification settings as an expandable list with a
 * warehouse group and an air carrier group. Loading fetches the user record through
 * DataHelper.GetUserData, parses its NotificationSettings JSON into SettingsGetData and rebuilds
 * the header list and child map that the adapter holds by reference. Each row stores a per-event
 * bitmask (1 email, 2 text, 4 issues only), and saving folds the rows back into JSON plus a
 * NotificationType bitmask holding one bit per enabled event. The last loaded or saved string and
 * type form a snapshot, which Cancel and Back compare against the current rows before offering a
 * save-changes dialog.
 */
package com.lordalio.datahub.ui.ViewManagers.settings;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.SettingsExpandableListItemData;
import com.lordalio.datahub.datamodel.SettingsGetData;
import com.lordalio.datahub.datamodel.SettingsUpdateData;
import com.lordalio.datahub.datamodel.UserResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.dialogs.Dialogs;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.adapter.ExpandListAdapter;
import com.lordalio.datahub.ui.interfaces.OnBackPressedListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class is used for view maintenance of Settings module.
 */
public class SettingsVM extends ViewManagerBase {

    /**
     * All nine event keys set to "0", meaning no channel is checked; used when a non-consignee
     * user has no stored settings.
     */
    private final static String _notificationSettingsDefault = "{\"BOL_CheckedIn\":\"0\", \"BOL_Received\":\"0\", \"AWB_Loaded\":\"0\", \"AWB_Shipped\":\"0\", \"EDI_Received\":\"0\", \"EDI_Departed\":\"0\", \"EDI_Discrepancies\":\"0\", \"EDI_Arrived\":\"0\", \"EDI_Delivered\":\"0\"}";
    /**
     * Same defaults without the two BOL keys, because prepareListData builds no BOL rows for a
     * consignee and so never reads those fields.
     */
    private final static String _notificationSettingsIsConsignee = "{\"AWB_Loaded\":\"0\", \"AWB_Shipped\":\"0\", \"EDI_Received\":\"0\", \"EDI_Departed\":\"0\", \"EDI_Discrepancies\":\"0\", \"EDI_Arrived\":\"0\", \"EDI_Delivered\":\"0\"}";

    /**
     * Selects which bit isChecked tests: Email is 1, Text is 2 and IssuesOnly is 4.
     */
    private enum CheckedType {
        Email,
        Text,
        IssuesOnly
    }

    private SwipeRefreshLayout _swipeRefreshLayout;

    private LinearLayout _llNoSettings;
    private LinearLayout _llHasSettings;
    private LinearLayout _llButton;

    private ExpandableListView _elvList;

    /**
     * The header list and child map are handed to the adapter once and then cleared and refilled
     * in place, so notifyDataSetChanged is enough to show new rows.
     */
    private ArrayList<String> _listDataHeader;
    private HashMap<String, List<SettingsExpandableListItemData>> _listItemData;
    private ExpandListAdapter _listAdapter;

    private Button _btnSave;
    /**
     * Set on the first Save click and reset in both update callbacks, so further clicks are
     * ignored while a save request is in flight.
     */
    private boolean _isSavePressed;

    /**
     * Read once in initialize; it decides both the default JSON and whether the BOL rows appear.
     */
    private Boolean _isConsignee; //check if loaded user is consignee

    /**
     * Snapshot of the last settings read from or written to the server; isDataChanged normalizes
     * and compares it with the rows built from the list.
     */
    private String _loadedNotificationString = "";
    private Integer _loadedNotificationType = 0;


    /**
     * Inflates settings_layout into fragment_container and then wires the views; initialize needs
     * _currentView, so loadContent must come first.
     */
    public SettingsVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle data) {
        loadContent(viewManagerList, activity, R.id.fragment_container, R.layout.settings_layout);

        initialize(data);
    }

    /**
     * Same as the other constructor, but forwards isFragment to loadContent.
     */
    public SettingsVM(ViewManagerList viewManagerList, BaseActivity activity, boolean isFragment, Bundle data) {
        loadContent(viewManagerList, activity, R.id.fragment_container, R.layout.settings_layout, isFragment);

        initialize(data);
    }

    /**
     * Wires every listener before the first load at the end, so a response that arrives quickly
     * finds the adapter and buttons already in place.
     */
    private void initialize(Bundle data) {
        _listDataHeader = new ArrayList<>();
        _listItemData = new HashMap<>();

        _isConsignee = DataCach.getBool("IsConsignee");

        _swipeRefreshLayout = _currentView.findViewById(R.id.swipeRefreshLayout);

        _llNoSettings = _currentView.findViewById(R.id.llNoSettings);
        _llHasSettings = _currentView.findViewById(R.id.llHasSettings);
        _llButton = _currentView.findViewById(R.id.llButton);

        _elvList = _currentView.findViewById(R.id.elvListSettings);
        // The adapter receives the same list and map instances that prepareListData later mutates.
        _listAdapter = new ExpandListAdapter(_activity, R.layout.settings_list_header_layout, R.layout.settings_list_item_layout, _listDataHeader, _listItemData);
        _elvList.setAdapter(_listAdapter);

        _elvList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Pull-to-refresh is enabled only while the list is empty or its first visible
                // child sits at top 0, so a downward swipe in a scrolled list scrolls it instead
                // of reloading.
                _swipeRefreshLayout.setEnabled(_elvList.getChildCount() == 0
                        || (_elvList.getChildAt(0).getTop() == 0));
            }
        });

        _elvList.expandGroup(0); //force to expand group
        _elvList.expandGroup(1); //force to expand group

        //refresh listener
        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reload shows no progress dialog because the refresh spinner is already
                // visible.
                loadSettingsDataAsync(false);
            }
        });

        //save listener
        _btnSave = _currentView.findViewById(R.id.btnSave);
        _btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A save is not started during a refresh, because prepareListData may be
                // rebuilding the rows that getSettingsUpdatedData reads.
                if (!_isSavePressed && !_swipeRefreshLayout.isRefreshing()) {
                    _isSavePressed = true;
                    updateSettingsDataAsync(true);
                }
            }
        });

        //cancel button
        Button btnCancel = _currentView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With unsaved changes the user chooses: Yes runs the normal save path through the
                // button, including its guard, and does not close the screen; No closes without
                // saving; Cancel leaves everything as it is.
                if (isDataChanged()) {
                    Dialogs.createInstance(_activity).showSaveChangesMessageDialog(
                            _activity.getString(R.string.save_changes_title), _activity.getString(R.string.save_changes_msg),
                            null, null, null,
                            new Dialogs.OnYesNoCancelListener() {
                                @Override
                                public void onYes() {
                                    _btnSave.callOnClick();
                                }

                                @Override
                                public void onNo() {
                                    _activity.finish();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
                else {
                    _activity.finish();
                }
            }
        });

        //try again listener
        Button btnTryAgain = _currentView.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry after a failed load, this time with a progress dialog.
                loadSettingsDataAsync(true);
            }
        });

        loadSettingsDataAsync(true);
    }

    /**
     * Does nothing when no positive UserID is cached. On success it stores the snapshot, rebuilds
     * the rows and chooses which panel is visible.
     */
    private void loadSettingsDataAsync(boolean showProgressDialog) {
        Integer userId = DataCach.getInt("UserID");
        if (userId != null && userId > 0) {
            ListRequestData requestData = new ListRequestData();
            requestData.ServiceAction = "UserData";
            requestData.ID = userId;

            DataHelper.GetUserData(_activity, requestData, new Callback<UserResultData[]>() {
                @Override
                public void call(UserResultData[] response) {
                    // The spinner is stopped first, so it ends whatever the outcome.
                    _swipeRefreshLayout.setRefreshing(false);
                    if (response != null && response.length > 0 && response[0] != null) {
                        // A null, empty, "{}" or "{ }" value counts as no stored settings and is
                        // swapped for the defaults of this user type, with type 0, so the snapshot
                        // matches what the list then shows.
                        if (response[0].NotificationSettings == null || response[0].NotificationSettings.isEmpty() || response[0].NotificationSettings.equals("{}") || response[0].NotificationSettings.equals("{ }")) {
                            response[0].NotificationSettings = (!_isConsignee) ? _notificationSettingsDefault : _notificationSettingsIsConsignee;
                            response[0].NotificationType = 0;
                        }

                        // The raw server string is kept; isDataChanged later normalizes it through
                        // Gson before comparing.
                        _loadedNotificationString = response[0].NotificationSettings;
                        _loadedNotificationType = response[0].NotificationType;

                        // Every field is a numeric string that isChecked decodes bit by bit.
                        SettingsGetData settings = new Gson().fromJson(response[0].NotificationSettings, SettingsGetData.class);

                        prepareListData(settings);
                        _listAdapter.notifyDataSetChanged();
                    }
                    else {
                        // An empty or null response also falls back to the defaults, so the list
                        // still gets its rows.
                        _loadedNotificationString = (!_isConsignee) ? _notificationSettingsDefault : _notificationSettingsIsConsignee;
                        _loadedNotificationType = 0;

                        SettingsGetData settings = new Gson().fromJson(_loadedNotificationString, SettingsGetData.class);

                        prepareListData(settings);
                        _listAdapter.notifyDataSetChanged();
                    }

                    // prepareListData always puts two groups into the map, so the no-settings
                    // panel appears only when no load has succeeded yet.
                    toggleView(_llNoSettings, _llHasSettings, _llButton, (_listItemData.size() == 0));
                }

                @Override
                public void callError(VolleyError error) {
                    _swipeRefreshLayout.setRefreshing(false);

                    // After an earlier successful load the old rows stay visible; on a first-load
                    // failure the map is empty and the panel with Try Again is shown.
                    toggleView(_llNoSettings, _llHasSettings, _llButton, (_listItemData.size() == 0));
                }
            }, showProgressDialog);
        }
    }

    /**
     * Sends the current rows as NotificationSettings JSON and NotificationType mask for the cached
     * UserID; with no positive UserID nothing is sent and _isSavePressed stays set.
     */
    private void updateSettingsDataAsync(boolean showProgressDialog) {
        Integer userId = DataCach.getInt("UserID");
        if (userId != null && userId > 0) {
            ArrayMap<Integer, String> data = getSettingsUpdatedData();

            // getSettingsUpdatedData always returns exactly one entry, whose key is the type mask
            // and whose value is the JSON.
            int notificationType = data.keyAt(0);
            String notificationData = data.get(notificationType);

            SettingsUpdateData settingsUpdateData = new SettingsUpdateData();
            settingsUpdateData.ServiceAction = "UserData";
            settingsUpdateData.ID = userId;
            settingsUpdateData.Values.put("NotificationSettings", notificationData);
            settingsUpdateData.Values.put("NotificationType", notificationType);

            DataHelper.UpdateUserData(_activity, settingsUpdateData, new Callback<UserResultData[]>() {
                @Override
                public void call(UserResultData[] response) {
                    // Reset on success and on error so the Save button works again.
                    _isSavePressed = false;

                    // The snapshot takes the server's echoed values, so a later Back or Cancel
                    // sees no change. If the response is empty the old snapshot stays and the rows
                    // still count as changed.
                    if (response != null && response.length > 0 && response[0] != null) {
                        _loadedNotificationString = response[0].NotificationSettings;
                        _loadedNotificationType = response[0].NotificationType;
                    }

                    // The success toast is shown for every success callback, even one with an
                    // empty response.
                    Toast.makeText(_activity, R.string.successfully_updated_msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void callError(VolleyError error) {
                    _isSavePressed = false;
                }
            }, showProgressDialog);
        }
    }

    /**
     * Rebuilds both groups from parsed settings. Warehouse gets BOL_CheckedIn and BOL_Received
     * (non-consignees only), then AWB_Loaded and AWB_Shipped; air carrier gets the five EDI
     * events. The fourth argument is true exactly when a second text is passed.
     */
    private void prepareListData(SettingsGetData settings) {
        _listDataHeader.clear();
        _listItemData.clear();

        _listDataHeader.add(_activity.getString(R.string.warehouse_text));
        _listDataHeader.add(_activity.getString(R.string.air_carrier_text));

        List<SettingsExpandableListItemData> warehouseChildren = new ArrayList<>();
        if (!_isConsignee) {
            SettingsExpandableListItemData bolCheckedInItem = new SettingsExpandableListItemData(Constants.SettingsType.BOL_CheckedIn, _activity.getString(R.string.checked_in_text), null, false,
                    isChecked(settings.BOL_CheckedIn, CheckedType.Email),
                    isChecked(settings.BOL_CheckedIn, CheckedType.Text),
                    isChecked(settings.BOL_CheckedIn, CheckedType.IssuesOnly));

            warehouseChildren.add(bolCheckedInItem);

            SettingsExpandableListItemData bolReceivedItem = new SettingsExpandableListItemData(Constants.SettingsType.BOL_Received, _activity.getString(R.string.received_text), _activity.getString(R.string.quantity_received_text), true,
                    isChecked(settings.BOL_Received, CheckedType.Email),
                    isChecked(settings.BOL_Received, CheckedType.Text),
                    isChecked(settings.BOL_Received, CheckedType.IssuesOnly));

            warehouseChildren.add(bolReceivedItem);
        }

        SettingsExpandableListItemData awbLoadedItem = new SettingsExpandableListItemData(Constants.SettingsType.AWB_Loaded, _activity.getString(R.string.loaded_text), _activity.getString(R.string.loaded_with_exception_text), true,
                isChecked(settings.AWB_Loaded, CheckedType.Email),
                isChecked(settings.AWB_Loaded, CheckedType.Text),
                isChecked(settings.AWB_Loaded, CheckedType.IssuesOnly));

        warehouseChildren.add(awbLoadedItem);

        SettingsExpandableListItemData awbShippedItem = new SettingsExpandableListItemData(Constants.SettingsType.AWB_Shipped, _activity.getString(R.string.shipped_text), null, false,
                isChecked(settings.AWB_Shipped, CheckedType.Email),
                isChecked(settings.AWB_Shipped, CheckedType.Text),
                isChecked(settings.AWB_Shipped, CheckedType.IssuesOnly));

        warehouseChildren.add(awbShippedItem);

        List<SettingsExpandableListItemData> airCarrierChildren = new ArrayList<>();

        SettingsExpandableListItemData ediReceivedItem = new SettingsExpandableListItemData(Constants.SettingsType.EDI_Received, _activity.getString(R.string.received_text), null, false,
                isChecked(settings.EDI_Received, CheckedType.Email),
                isChecked(settings.EDI_Received, CheckedType.Text),
                isChecked(settings.EDI_Received, CheckedType.IssuesOnly));

        airCarrierChildren.add(ediReceivedItem);

        SettingsExpandableListItemData ediDepartedItem = new SettingsExpandableListItemData(Constants.SettingsType.EDI_Departed, _activity.getString(R.string.departed_text), _activity.getString(R.string.hour_delay_text), true,
                isChecked(settings.EDI_Departed, CheckedType.Email),
                isChecked(settings.EDI_Departed, CheckedType.Text),
                isChecked(settings.EDI_Departed, CheckedType.IssuesOnly));

        airCarrierChildren.add(ediDepartedItem);

        SettingsExpandableListItemData ediDiscrepanciesItem = new SettingsExpandableListItemData(Constants.SettingsType.EDI_Discrepancies, _activity.getString(R.string.discrepancies_text), _activity.getString(R.string.offloads_short_shipped_text), true,
                isChecked(settings.EDI_Discrepancies, CheckedType.Email),
                isChecked(settings.EDI_Discrepancies, CheckedType.Text),
                isChecked(settings.EDI_Discrepancies, CheckedType.IssuesOnly));

        airCarrierChildren.add(ediDiscrepanciesItem);

        SettingsExpandableListItemData ediArrivedItem = new SettingsExpandableListItemData(Constants.SettingsType.EDI_Arrived, _activity.getString(R.string.arrived_text), _activity.getString(R.string.hour_delay_text), true,
                isChecked(settings.EDI_Arrived, CheckedType.Email),
                isChecked(settings.EDI_Arrived, CheckedType.Text),
                isChecked(settings.EDI_Arrived, CheckedType.IssuesOnly));

        airCarrierChildren.add(ediArrivedItem);

        SettingsExpandableListItemData ediDeliveredItem = new SettingsExpandableListItemData(Constants.SettingsType.EDI_Delivered, _activity.getString(R.string.delivered_text), null, false,
                isChecked(settings.EDI_Delivered, CheckedType.Email),
                isChecked(settings.EDI_Delivered, CheckedType.Text),
                isChecked(settings.EDI_Delivered, CheckedType.IssuesOnly));

        airCarrierChildren.add(ediDeliveredItem);

        // The map is keyed by header text, so the two header strings must differ or the second
        // group would overwrite the first.
        _listItemData.put(_listDataHeader.get(0), warehouseChildren);
        _listItemData.put(_listDataHeader.get(1), airCarrierChildren);
    }

    /**
     * showNoSettings true means there is no data: only the no-settings panel is visible, and the list and
     * buttons are hidden.
     */
    private void toggleView(LinearLayout noSettings, LinearLayout hasSettings, LinearLayout button, boolean showNoSettings) {
        // INVISIBLE rather than GONE, so the hidden panels keep their layout space.
        if (showNoSettings) {
            noSettings.setVisibility(View.VISIBLE);
            hasSettings.setVisibility(View.INVISIBLE);
            button.setVisibility(View.INVISIBLE);
        }
        else {
            hasSettings.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            noSettings.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parses the numeric string and tests one bit. For example "5" is binary 101, so Email and
     * IssuesOnly are true and Text is false. A string that is not an integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    private boolean isChecked(String notificationSettings, CheckedType type) {
        switch (type) {
            case Email:
                int emailValue = Integer.parseInt(notificationSettings);
                return ((emailValue & 1) > 0);
            case Text:
                int textValue = Integer.parseInt(notificationSettings);
                return ((textValue & 2) > 0);
            case IssuesOnly:
                int issuesOnlyValue = Integer.parseInt(notificationSettings);
                return ((issuesOnlyValue & 4) > 0);
            default:
                return false;
        }
    }

    /**
     * Walks every adapter row. Each row gives a channel value (email 1, text 2, issues only 4),
     * and the event's type bit is set when any channel is checked, with bits 0 to 8 running from
     * BOL_CheckedIn to EDI_Delivered. For example, AWB_Loaded with email and issues only gives
     * value 5 and adds 2^2 = 4 to the type. Fields with no row keep their SettingsGetData
     * defaults.
     */
    private ArrayMap<Integer, String> getSettingsUpdatedData() {
        ArrayMap<Integer, String> notificationSettingsMap = new ArrayMap<>();
        int notificationType = 0;
        SettingsGetData settings = new SettingsGetData();

        if (_listAdapter != null) {
            for (int i = 0; i < _listAdapter.getGroupCount(); i++) {
                if (_listAdapter.getChildrenCount(i) <= 0) {
                    continue;
                }

                for (int j = 0; j < _listAdapter.getChildrenCount(i); j++) {
                    SettingsExpandableListItemData child = (SettingsExpandableListItemData) _listAdapter.getChild(i, j);

                    int value = 0;

                    if (child.isEmailChecked)
                        value += 1;
                    if (child.isTextChecked)
                        value += 2;
                    if (child.isIssuesOnlyChecked)
                        value += 4;

                    // The compound += narrows the double from Math.pow back to int; with all nine
                    // events enabled the type reaches 511.
                    switch (child.SettingsType) {
                        case BOL_CheckedIn:
                            if (child.isEmailChecked || child.isTextChecked || child.isIssuesOnlyChecked)
                                notificationType += Math.pow(2, 0);
                            settings.BOL_CheckedIn = String.valueOf(value);
                            break;
                        case BOL_Received:
                            if (child.isEmailChecked || child.isTextChecked || child.isIssuesOnlyChecked)
                                notificationType += Math.pow(2, 1);
                            settings.BOL_Received = String.valueOf(value);
                            break;
                        case AWB_Loaded:
                            if (child.isEmailChecked || child.isTextChecked || child.isIssuesOnlyChecked)
                                notificationType += Math.pow(2, 2);
                            settings.AWB_Loaded = String.valueOf(value);
                            break;
                        case AWB_Shipped:
                            if (child.isEmailChecked || child.isTextChecked || child.isIssuesOnlyChecked)
                                notificationType += Math.pow(2, 3);
                            settings.AWB_Shipped = String.valueOf(value);
                            break;
                        case EDI_Received:
                            if (child.isEmailChecked || child.isTextChecked || child.isIssuesOnlyChecked)
                                notificationType += Math.pow(2, 4);
                            settings.EDI_Received = String.valueOf(value);
                            break;
                        case EDI_Departed:
                            if (child.isEmailChecked || child.isTextChecked || child.isIssuesOnlyChecked)
                                notificationType += Math.pow(2, 5);
                            settings.EDI_Departed = String.valueOf(value);
                            break;
                        case EDI_Discrepancies:
                            if (child.isEmailChecked || child.isTextChecked || child.isIssuesOnlyChecked)
                                notificationType += Math.pow(2, 6);
                            settings.EDI_Discrepancies = String.valueOf(value);
                            break;
                        case EDI_Arrived:
                            if (child.isEmailChecked || child.isTextChecked || child.isIssuesOnlyChecked)
                                notificationType += Math.pow(2, 7);
                            settings.EDI_Arrived = String.valueOf(value);
                            break;
                        case EDI_Delivered:
                            if (child.isEmailChecked || child.isTextChecked || child.isIssuesOnlyChecked)
                                notificationType += Math.pow(2, 8);
                            settings.EDI_Delivered = String.valueOf(value);
                            break;
                    }
                }
            }
        }

        Gson gson = new Gson();
        // Gson's default serialization leaves out null fields, so any field that was never
        // assigned here is missing from the JSON.
        String notificationString = gson.toJson(gson.toJsonTree(settings));
        notificationSettingsMap.put(notificationType, notificationString);

        return notificationSettingsMap;
    }

    /**
     * Builds the current state and compares both parts with the snapshot. The snapshot is first
     * parsed and re-serialized with Gson so field order and spacing match getSettingsUpdatedData's
     * output; the default constants contain spaces that toJson does not write. The normalized form
     * replaces _loadedNotificationString.
     */
    private boolean isDataChanged() {
        ArrayMap<Integer, String> data = getSettingsUpdatedData();

        int notificationType = data.keyAt(0);
        String notificationData = data.get(notificationType);

        // With no snapshot yet, a blank SettingsGetData is the baseline.
        if (_loadedNotificationString.isEmpty()) {
            SettingsGetData settings = new SettingsGetData();
            _loadedNotificationString = new Gson().toJson(settings);
        }
        else {
            SettingsGetData settings = new Gson().fromJson(_loadedNotificationString, SettingsGetData.class);
            _loadedNotificationString = new Gson().toJson(settings);
        }

        // Integer is compared with int here, so _loadedNotificationType is unboxed and compared by
        // value.
        return !_loadedNotificationString.equals(notificationData) || _loadedNotificationType != notificationType;
    }

    /**
     * The base class handles the event first. If it already cancelled, this screen does not
     * interfere.
     */
    @Override
    public void onBackPressed(final OnBackPressedListener.BackPressedArgs args) {
        super.onBackPressed(args);

        if (args.Cancel)
            return;

        // Unsaved changes hold back navigation and show the same save-changes choice as Cancel; No
        // clears the flag and closes the activity, and Cancel clears the flag.
        if (isDataChanged()) {
            args.Cancel = true;

            Dialogs.createInstance(_activity).showSaveChangesMessageDialog(
                    _activity.getString(R.string.save_changes_title), _activity.getString(R.string.save_changes_msg),
                    null, null, null,
                    new Dialogs.OnYesNoCancelListener() {
                        @Override
                        public void onYes() {
                            _btnSave.callOnClick();
                        }

                        @Override
                        public void onNo() {
                            args.Cancel = false;
                            _activity.finish();
                        }

                        @Override
                        public void onCancel() {
                            args.Cancel = false;
                        }
                    });
        }
        else {
            args.Cancel = false;
        }
    }
}
