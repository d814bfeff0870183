/*
 * Hosts a four-tab dashboard (map, AWB, incidents, chat) where each tab makes one of four frame
 * containers visible and creates that tab's child view manager the first time the tab is shown.
 * The constructor loads the layout. initialize then picks the starting tab from the intent and the
 * saved state, builds the tabs and registers the tab listener. A shared cache flag "incidents_fcm"
 * drives an unread marker on the incidents tab: showing that tab clears the flag, and onResume
 * shows the marker on other tabs while the flag is true. The last panel slide offset is kept so
 * that the map tab can report position -1 to the view manager list while the panel is at offset 1.
 */
package com.lordalio.datahub.ui.ViewManagers.dashboard;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.IncidentsResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.ViewManagers.chat.ChatRoomsVM;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.dashboard.OnPanelSlideListener;
import com.google.android.material.tabs.TabLayout;

public class DashboardVM extends ViewManagerBase implements OnPanelSlideListener {
    private FrameLayout _mapContainer;
    private FrameLayout _awbContainer;
    private FrameLayout _incidentsContainer;
    private FrameLayout _chatContainer;

    /**
     * Last offset received from onPanelSlide or restored from saved state, and -1 until either
     * happens. Only the exact value 1 changes behaviour, in tabSelected.
     */
    private float _slideOffset = -1;
    private TabLayout _tabLayout;
    private static final String TAB_SELECTED_POSITION = "TAB_SELECTED_POSITION";
    private static final String SLIDE_OFFSET_POSITION = "SLIDE_OFFSET_POSITION";
    /**
     * Kept so that the AWB, incidents and chat child view managers get the same saved state even
     * when a later tab switch creates them.
     */
    private Bundle _savedInstanceState;
    private ImageButton _ibOvalIncidents;

    /**
     * The saved state is stored before initialize because initialize calls tabSelected, which may
     * construct child view managers that read it.
     */
    public DashboardVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle savedInstanceState) {
        loadContent(viewManagerList, activity, R.id.fragment_container, R.layout.dashboard_layout);
        this._savedInstanceState = savedInstanceState;
        initialize(savedInstanceState);
    }


    private void initialize(Bundle savedInstanceState) {
        IncidentsResultData incidentsResultData = _activity.getIntentExtraData(IncidentsResultData.class);
        // The starting tab is chosen by priority: saved state wins, then an intent whose incident
        // data has an AirWayBillID opens INCIDENTS, and otherwise MAP. For example, a rotation
        // while on CHAT restores 3 even when the intent names an air waybill.
        int tabPosition = MAP;
        if (incidentsResultData != null && incidentsResultData.AirWayBillID != null) {
            tabPosition = INCIDENTS;
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(TAB_SELECTED_POSITION)) {
                tabPosition = savedInstanceState.getInt(TAB_SELECTED_POSITION);
            }
            if (savedInstanceState.containsKey(SLIDE_OFFSET_POSITION)) {
                this._slideOffset = savedInstanceState.getFloat(SLIDE_OFFSET_POSITION);
            }
        }
        this._mapContainer = _currentView.findViewById(R.id.map_container);
        this._awbContainer = _currentView.findViewById(R.id.awb_container);
        this._incidentsContainer = _currentView.findViewById(R.id.incidents_container);
        this._chatContainer = _currentView.findViewById(R.id.chat_container);
        this._tabLayout = _currentView.findViewById(R.id.tab_dashboard);
        setupTabIcons();
        // The tabs must exist before this call. The first tab added to an empty TabLayout is
        // already selected, so select() is only needed for another start tab. It runs before the
        // listener is registered, so tabSelected runs once here and is not repeated through the
        // listener.
        tabSelected(tabPosition);
        if (tabPosition != MAP) {
            _tabLayout.getTabAt(tabPosition).select();
        }
        _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Showing the incidents tab counts as reading the notification, so the flag is cleared. On
        // other tabs this method only turns the marker on and never off.
        if (_tabLayout.getSelectedTabPosition() == INCIDENTS) {
            DataCach.setData("incidents_fcm", null);
            incidentsTabUnreadVisibility(View.GONE);
        } else {
            if (DataCach.getBool("incidents_fcm") != null && DataCach.getBool("incidents_fcm")) {
                incidentsTabUnreadVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Tab positions. They match the order in which setupTabIcons adds the tabs, they index
     * TAB_ICONS, and they are saved in the bundle as plain ints.
     */
    private static final int MAP = 0;
    private static final int AWB = 1;
    private static final int INCIDENTS = 2;
    private static final int CHAT = 3;

    private static final int[] TAB_ICONS = {R.drawable.dashboard_tab_icon, R.drawable.dashboard_awb_icon, R.drawable.dashboard_incidents_black_icon, R.drawable.chat_tab_icon};


    private void setupTabIcons() {

        // The first color is for unselected tabs and the second for the selected one. The
        // resulting ColorStateList is reused to tint every icon, so the icons follow the same
        // selected state as the text.
        _tabLayout.setTabTextColors(
                _activity.getColor(R.color.tab_unselected_color),
                _activity.getColor(R.color.white)
        );

        ColorStateList colorStateList = this._tabLayout.getTabTextColors();

        for (int i = 0; i < TAB_ICONS.length; i++) {
            this._tabLayout.addTab(this._tabLayout.newTab());
        }

        _tabLayout.getTabAt(MAP).setIcon(TAB_ICONS[MAP]);
        Drawable wrappedDrawable = DrawableCompat.wrap(this._tabLayout.getTabAt(MAP).getIcon());

        DrawableCompat.setTintList(
                wrappedDrawable,
                colorStateList

        );

        _tabLayout.getTabAt(AWB).setIcon(TAB_ICONS[AWB]);

        wrappedDrawable = DrawableCompat.wrap(this._tabLayout.getTabAt(AWB).getIcon());

        DrawableCompat.setTintList(
                wrappedDrawable,
                colorStateList
        );


        // the incidents tab uses a custom view carrying an unread marker
        LayoutInflater layoutInflater= _activity.getLayoutInflater();
        // Inflated without a parent. Only its llIncidents view becomes the tab's custom view, and
        // the icon image and the unread marker are looked up inside it. The icon for this tab
        // comes from that layout's image view, not from TAB_ICONS.
        View customView = layoutInflater.inflate(R.layout.custom_tab, null);
        LinearLayout llIncidents = customView.findViewById(R.id.llIncidents);
        _tabLayout.getTabAt(INCIDENTS).setCustomView(llIncidents);
        ImageView ivIncidents = _tabLayout.getTabAt(INCIDENTS).getCustomView().findViewById(R.id.ivIncidents);
        // Stored for incidentsTabUnreadVisibility. The field is null until this line runs.
        _ibOvalIncidents = _tabLayout.getTabAt(INCIDENTS).getCustomView().findViewById(R.id.ibOvalIncidents);
        wrappedDrawable = DrawableCompat.wrap(ivIncidents.getDrawable());

        DrawableCompat.setTintList(
                wrappedDrawable,
                colorStateList
        );


        _tabLayout.getTabAt(CHAT).setIcon(TAB_ICONS[CHAT]);
        wrappedDrawable = DrawableCompat.wrap(this._tabLayout.getTabAt(CHAT).getIcon());
        DrawableCompat.setTintList(
                wrappedDrawable,
                colorStateList
        );
    }


    /**
     * For a known position this shows exactly one container and adds that tab's child view manager
     * only if none exists yet, so switching back reuses the existing one. An unknown position
     * changes no container but is still passed to the list. Chat is checked by parent id, so a
     * ChatRoomsVM hosted in another container does not count.
     */
    public void tabSelected(int tabPosition) {
        switch (tabPosition) {
            case MAP: {
                this._mapContainer.setVisibility(View.VISIBLE);
                this._awbContainer.setVisibility(View.GONE);
                this._incidentsContainer.setVisibility(View.GONE);
                this._chatContainer.setVisibility(View.GONE);
                if (!_viewManagerList.contains(DashboardMapVM.class)) {
                    DashboardMapVM dashboardMapVM = new DashboardMapVM(_viewManagerList, _activity);
                    _viewManagerList.add(dashboardMapVM);
                }
                break;
            }
            case AWB: {
                this._mapContainer.setVisibility(View.GONE);
                this._awbContainer.setVisibility(View.VISIBLE);
                this._incidentsContainer.setVisibility(View.GONE);
                this._chatContainer.setVisibility(View.GONE);
                if (!_viewManagerList.contains(DashboardAwbVM.class)) {
                    DashboardAwbVM dashboardAwbVM = new DashboardAwbVM(_viewManagerList, _activity, _savedInstanceState);
                    _viewManagerList.add(dashboardAwbVM);
                }
                break;
            }
            case INCIDENTS: {
                this._mapContainer.setVisibility(View.GONE);
                this._awbContainer.setVisibility(View.GONE);
                this._incidentsContainer.setVisibility(View.VISIBLE);
                this._chatContainer.setVisibility(View.GONE);
                if (!_viewManagerList.contains(DashboardIncidentsVM.class)) {
                    DashboardIncidentsVM dashboardIncidentsVM = new DashboardIncidentsVM(_viewManagerList, _activity, _savedInstanceState);
                    _viewManagerList.add(dashboardIncidentsVM);
                }
                // Opening the incidents tab clears both the unread marker and the shared flag that
                // onResume reads.
                incidentsTabUnreadVisibility(View.GONE);
                DataCach.setData("incidents_fcm", null);
                break;
            }
            case CHAT: {
                this._mapContainer.setVisibility(View.GONE);
                this._awbContainer.setVisibility(View.GONE);
                this._incidentsContainer.setVisibility(View.GONE);
                this._chatContainer.setVisibility(View.VISIBLE);
                if (!_viewManagerList.containsParentId(ChatRoomsVM.class, R.id.chat_container)) {
                    ChatRoomsVM chatRoomsVM = new ChatRoomsVM(_viewManagerList, _activity, R.id.chat_container, _savedInstanceState, false);
                    _viewManagerList.add(chatRoomsVM);
                }
                break;
            }
        }

        // When the map tab is shown and the panel is at offset exactly 1, listeners get -1 instead
        // of 0. Any other offset, such as 0.5 or the initial -1, passes the real position.
        if (tabPosition == MAP && _slideOffset == 1) {
            this._viewManagerList.onTabSelectedListener(-1);
        } else {
            this._viewManagerList.onTabSelectedListener(tabPosition);
        }
    }


    @Override
    public void onPanelSlide(float slideOffset) {
        this._slideOffset = slideOffset;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // initialize reads both values back under the same keys when the view is recreated.
        outState.putInt(TAB_SELECTED_POSITION, this._tabLayout.getSelectedTabPosition());
        outState.putFloat(SLIDE_OFFSET_POSITION, this._slideOffset);
    }

    public boolean tabIsSelected(int tab) {
        // tab must be 0 to 3. For any other value getTabAt returns null and this call fails.
        return this._tabLayout.getTabAt(tab).isSelected();
    }

    public void incidentsTabUnreadVisibility(int visibility){
        // Does nothing until setupTabIcons has found the marker view.
        if(this._ibOvalIncidents !=null){
            this._ibOvalIncidents.setVisibility(visibility);
        }
    }
}
