/*
 * Drives the screen's top toolbar: a title, a button that opens the navigation drawer and a badge
 * with the number of unread chats plus notifications. The title starts from an intent extra and
 * then follows navigation menu selections and dashboard tab changes. The last tab position is kept
 * so that returning to the dashboard restores that tab's title, and it survives activity
 * recreation through the saved-state bundle. The badge is recomputed from the static counters in
 * Constants on resume, when the drawer opens, after a menu selection and when another view manager
 * reports that a count changed.
 */
package com.lordalio.datahub.ui.ViewManagers.navigation;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.common.NavigationMenuItem;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.dashboard.OnTabSelectedListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation.OnDrawerOpened;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation.OnNavigationMenuItemSelected;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation.OnNavigationToolbarCount;

public class NavigationToolbarVM extends ViewManagerBase implements OnNavigationMenuItemSelected, OnDrawerOpened, OnNavigationToolbarCount, OnTabSelectedListener {

    /**
     * Bundle key written by onSaveInstanceState and read back in the constructor, so both must
     * keep using this same constant.
     */
    private static final String TAB_SELECTED_POSITION_NAV = "TAB_SELECTED_POSITION_NAV";

    private TextView _tvTitle;
    private ImageButton _drawerMenuOpenButton;
    private LinearLayout _llCount;
    private TextView _tvCount;
    /**
     * Last position reported to onTabSelected, starting at 0. It is replayed when the dashboard
     * menu item is chosen, so the title matches the tab the user left.
     */
    private int _tabSelectedPosition = 0;

    public NavigationToolbarVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle savedInstanceState) {
        // Must run first: the lines after it use _activity and _currentView, which this
        // constructor never assigns itself.
        loadContent(viewManagerList, activity, R.id.flToolbar_container, R.layout.navigation_toolbar_layout);

        Integer title = _activity.getIntent().getExtras().getInt("~TITLE~");

        // The restored position only feeds later dashboard selections; the initial title still
        // comes from the intent extra.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(TAB_SELECTED_POSITION_NAV)) {
                _tabSelectedPosition = savedInstanceState.getInt(TAB_SELECTED_POSITION_NAV);
            }
        }

        _tvTitle = _currentView.findViewById(R.id.tvTitle);
        // getInt yields 0 when no title resource was passed
        _tvTitle.setText(title != null && title != 0 ? _activity.getString(title) : "");
        _llCount = _currentView.findViewById(R.id.llNotificationCount);
        _tvCount = _currentView.findViewById(R.id.tvNotificationCount);
        _drawerMenuOpenButton = _currentView.findViewById(R.id.menuId);
        _drawerMenuOpenButton.setImageResource(R.drawable.menu_white);
        // The click is forwarded to the view manager list rather than handled here, so the drawer
        // is opened wherever that list routes it.
        _drawerMenuOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _viewManagerList.onNavigationButtonClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbarCountChanges();
    }

    @Override
    public void onNavigationMenuItemSelected(NavigationMenuItem navMenuItem) {
        // A null item or an id of 0 or less is ignored completely, and the badge is not refreshed
        // either.
        if (navMenuItem != null && navMenuItem._id > 0) {
            switch (navMenuItem._id) {
                // The dashboard has no single title of its own, so the title of the remembered tab
                // is applied again.
                case R.id.nav_dashboard: {
                    onTabSelected(_tabSelectedPosition);
                    break;
                }
                case R.id.nav_notifications: {
                    _tvTitle.setText(_activity.getString(getNavigationTitle(navMenuItem._id)));
                    break;
                }
                case R.id.nav_inventory: {
                    _tvTitle.setText(_activity.getString(getNavigationTitle(navMenuItem._id)));
                    break;
                }
                case R.id.nav_chat: {
                    _tvTitle.setText(_activity.getString(getNavigationTitle(navMenuItem._id)));
                    break;
                }
            }
            // Runs for every positive id, including ids that match no case and leave the title
            // unchanged.
            toolbarCountChanges();
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        toolbarCountChanges();
    }

    /**
     * The badge shows the sum of both static counters. For example, 2 chats and 3 notifications
     * show "5", while 0 and 0 hide the badge and clear its text.
     */
    private void toolbarCountChanges() {
        if (Constants.ChatCount + Constants.NotificationCount > 0) {
            _llCount.setVisibility(View.VISIBLE);
            _tvCount.setText(String.valueOf(Constants.ChatCount + Constants.NotificationCount));
        } else {
            _llCount.setVisibility(View.GONE);
            _tvCount.setText("");
        }
    }

    @Override
    public void onToolbarCountChanges() {
        toolbarCountChanges();
    }

    @Override
    public void onTabSelected(int position) {
        // The position is stored before the title is chosen, so it is remembered even when no
        // title case matches.
        _tabSelectedPosition = position;
        // Positions other than -1 and 0 to 3 are still stored, but the title stays as it is.
        if (position != -1) {
            switch (position) {
                case Constants.DASHBOARD:
                    _tvTitle.setText(_activity.getString(R.string.menu_dashboard_title));
                    break;
                case Constants.DASHBOARD_AWB:
                    _tvTitle.setText(_activity.getString(R.string.menu_awb_title));
                    break;
                case Constants.DASHBOARD_INCIDENTS:
                    _tvTitle.setText(_activity.getString(R.string.menu_incidents_title));
                    break;
                case Constants.DASHBOARD_CHAT:
                    _tvTitle.setText(_activity.getString(R.string.menu_chat_title));
                    break;
            }
        } else {
            // Position -1 stands for the shipments view rather than a dashboard tab.
            _tvTitle.setText(_activity.getString(R.string.menu_shipments_title));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAB_SELECTED_POSITION_NAV, _tabSelectedPosition);
    }
}
