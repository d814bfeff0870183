/*
 * Runs the main navigation screen: a drawer whose menu switches between four sibling content
 * containers (dashboard, inventory, chat, notifications) or opens the profile and settings
 * activities or signs out. Menu taps are recorded in onNavigationItemSelected and acted on only
 * once the drawer has finished closing, when raiseOnMenuSelected shows one container and creates
 * its view manager on the first visit. The current section id is kept in DataCach so a recreated
 * activity reopens the same section. A repeating handler task reconnects the socket every minute
 * while the app is in the foreground. Incoming chat, notification and incident messages play a
 * sound, refresh the menu badges and are forwarded to whichever managers are loaded in the shared
 * navigation ViewManagerList.
 */
package com.lordalio.datahub.ui.ViewManagers.navigation;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.ActionType;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.common.NavigationMenuItem;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.core.Foreground;
import com.lordalio.datahub.datamodel.FcmNotificationData;
import com.lordalio.datahub.datamodel.IncidentsResultData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.datamodel.ProfileAvatarGetData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.Dimen;
import com.lordalio.datahub.lib.widget.RoundedImageView;
import com.lordalio.datahub.managers.LocaleUtils;
import com.lordalio.datahub.managers.LoginManager;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.ViewManagers.chat.ChatRoomsVM;
import com.lordalio.datahub.ui.ViewManagers.dashboard.DashboardIncidentsVM;
import com.lordalio.datahub.ui.ViewManagers.dashboard.DashboardVM;
import com.lordalio.datahub.ui.ViewManagers.inventory.InventoryVM;
import com.lordalio.datahub.ui.ViewManagers.notifications.NotificationsVM;
import com.lordalio.datahub.ui.common.TcpClient;
import com.lordalio.datahub.ui.interfaces.OnBackPressedListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.language.OnChangeLanguageListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation.OnNavigationMenuButtonClick;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation.OnNavigationNotificationCount;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Acts as its own listener for drawer menu taps, the toolbar navigation button, badge count
 * changes, foreground and background transitions, socket messages and language changes.
 */
public class NavigationVM extends ViewManagerBase implements
        NavigationView.OnNavigationItemSelectedListener,
        OnNavigationMenuButtonClick,
        OnNavigationNotificationCount,
        Foreground.Listener,
        TcpClient.OnMessageReceived,
        OnChangeLanguageListener {

    // region Fields
    private DrawerLayout _drawerLayout;
    /**
     * The four section containers. Each of the four section cases in raiseOnMenuSelected sets
     * exactly one of them VISIBLE and the other three GONE.
     */
    private FrameLayout _flDashboard;
    private FrameLayout _flInventory;
    private FrameLayout _flChat;
    private FrameLayout _flNotifications;
    private NavigationView _navigationView;
    private Menu _menu;
    /**
     * Badge views are assigned in setUserProfileTitlesAndCount from the action views of the chat
     * and notifications menu items, and the drawer-open listener reads them from these fields.
     */
    private TextView _tvChatCount;
    private TextView _tvNotificationCount;
    private LinearLayout _llChatRoot;
    private LinearLayout _llNotificationRoot;
    /**
     * Holds one entry per drawer menu item, in menu order. It is filled once by
     * initializeNavigationView and searched by id in getNavigationMenuItem.
     */
    private ArrayList<NavigationMenuItem> _navigationMenuItems;
    /**
     * The item tapped most recently. It is set by onNavigationItemSelected, cleared when the
     * drawer opens and dispatched when the drawer closes.
     */
    private NavigationMenuItem _clickedItem;
    /**
     * Kept so that section managers created later, on their first visit, get the same saved state
     * as this manager.
     */
    private Bundle _savedInstanceState;
    private int _navItemId;
    /**
     * The handler and runnable together form the reconnect loop. startTimer replaces both, and
     * onDestroy and onBecameBackground remove the pending run.
     */
    private Handler _handler;
    private Runnable _runnable;
    // endregion

    // region Constructor
    public NavigationVM(ViewManagerList root, BaseActivity activity, Bundle savedInstanceState) {
        // initializeNavigationVM reads _parentView and _currentView, so it must run after
        // loadContent.
        loadContent(root, activity, R.id.drawer_layout, R.layout.navigation_layout);
        initializeNavigationVM(savedInstanceState);
    }
    // endregion

    // region Private Methods
    private void initializeNavigationVM(Bundle savedInstanceState) {
        _savedInstanceState = savedInstanceState;
        // A null foreground tracker means no foreground or background callbacks. Registration is
        // skipped when the tracker already reports a NavigationVM listener, so a recreated
        // instance does not add a second one.
        Foreground foreground = AppContext.getForegroundInstance();
        if(foreground != null) {
            if (!foreground.containsForegroundListener(NavigationVM.class)) {
                foreground.addListener(this);
            }
        }
        // The parent view is cast to DrawerLayout; any other view type would throw a
        // ClassCastException here.
        _drawerLayout = (DrawerLayout) _parentView;
        _flDashboard = _currentView.findViewById(R.id.fragment_container);
        _flInventory = _currentView.findViewById(R.id.fragment_container_inventory);
        _flChat = _currentView.findViewById(R.id.fragment_container_chat);
        _flNotifications = _currentView.findViewById(R.id.fragment_container_notifications);

        _navigationView = _currentView.findViewById(R.id.navigation_view);
        // A null tint list makes NavigationView draw the menu icons in their own colours instead
        // of tinting them.
        _navigationView.setItemIconTintList(null);

        // The list must exist before initializeNavigationView fills it.
        _navigationMenuItems = new ArrayList<>();
        initializeNavigationView(savedInstanceState);

        // Acting on a tap is deferred to onDrawerClosed, so the section switch happens after the
        // close animation rather than during it.
        _drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Clearing here means that opening the drawer and closing it without a tap
                // dispatches nothing.
                _clickedItem = null;

                // The badges are rebuilt from the shared counters: a count of 3 shows "3", while 0
                // or a negative count hides the badge and empties its text.
                if(Constants.ChatCount > 0) {
                    _llChatRoot.setVisibility(View.VISIBLE);
                    _tvChatCount.setText(String.valueOf(Constants.ChatCount));
                } else {
                    _llChatRoot.setVisibility(View.GONE);
                    _tvChatCount.setText("");
                }

                if(Constants.NotificationCount > 0) {
                    _llNotificationRoot.setVisibility(View.VISIBLE);
                    _tvNotificationCount.setText(String.valueOf(Constants.NotificationCount));
                } else {
                    _llNotificationRoot.setVisibility(View.GONE);
                    _tvNotificationCount.setText("");
                }

                // Forwards the event to the other loaded managers, then hides the soft keyboard.
                _viewManagerList.onDrawerOpened(drawerView);
                _activity.closeKeyboard();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Only Navigation items are dispatched. initializeNavigationView gives every item
                // that action, so each tap on a known item reaches raiseOnMenuSelected.
                if (_clickedItem != null) {
                    switch (_clickedItem._action) {
                        case Navigation:
                            raiseOnMenuSelected(_clickedItem);
                            break;
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // When the cached IsConsignee flag is true, the inventory entry is hidden from the menu.
        Boolean isConsignee = DataCach.getBool("IsConsignee");
        _navigationView.getMenu().findItem(R.id.nav_inventory).setVisible(!isConsignee);
        // Which item is checked depends on the hosting activity: the profile activity checks the
        // item at position 0, and the settings activity checks the item at position 5.
        if (_activityType == StartActivity.ActivityType.profileActivity) {
            _navigationView.getMenu().getItem(0).setChecked(true);
        } else if (_activityType == StartActivity.ActivityType.navigationActivity) {
            // On a fresh start the section comes from the intent's NAV_ITEM_ID extra.
            // Bundle.getInt returns 0 for a missing key, and 0 is stored as null. On recreation
            // the cached id is left as it is, so the last section shown is restored.
            if(savedInstanceState == null) {
                int navigationItemId = _activity.getIntent().getExtras().getInt("NAV_ITEM_ID");

                DataCach.setData("~CURRENT_NAV_ITEM_ID~", navigationItemId != 0 ? navigationItemId : null);
            }

            Integer navigationItemId = DataCach.getInt("~CURRENT_NAV_ITEM_ID~");

            if(navigationItemId != null) {
                int setNavItemId = navigationItemId;

                // Each of the four section ids replays a tap. onNavigationItemSelected sets
                // _clickedItem and closes the drawers, raiseOnMenuSelected dispatches at once
                // instead of waiting for a drawer close, and the item is then checked. Any other
                // cached id selects nothing.
                switch (setNavItemId) {
                    case R.id.nav_dashboard:
                        onNavigationItemSelected(_menu.findItem(setNavItemId));
                        raiseOnMenuSelected(_clickedItem);
                        _menu.findItem(setNavItemId).setChecked(true);
                        break;

                    case R.id.nav_inventory:
                        onNavigationItemSelected(_menu.findItem(setNavItemId));
                        raiseOnMenuSelected(_clickedItem);
                        _menu.findItem(setNavItemId).setChecked(true);
                        break;

                    case R.id.nav_chat:
                        onNavigationItemSelected(_menu.findItem(setNavItemId));
                        raiseOnMenuSelected(_clickedItem);
                        _menu.findItem(setNavItemId).setChecked(true);
                        break;

                    case R.id.nav_notifications:
                        onNavigationItemSelected(_menu.findItem(setNavItemId));
                        raiseOnMenuSelected(_clickedItem);
                        _menu.findItem(setNavItemId).setChecked(true);
                        break;
                }
            } else {
                // With no cached section, only the item at position 1 is checked.
                // raiseOnMenuSelected is not called, so no section manager is created here.
                _menu.getItem(1).setChecked(true);
            }

        } else if (_activityType == StartActivity.ActivityType.settingsActivity) { //Settings
            _navigationView.getMenu().getItem(5).setChecked(true);
        }

        // Starts the reconnect loop; its first run happens immediately.
        startTimer();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // An id missing from _navigationMenuItems returns false and leaves the drawer open.
        _clickedItem = getNavigationMenuItem(menuItem.getItemId());

        if (_clickedItem == null) {
            return false;
        } else {
            // Returning false tells NavigationView not to mark the item itself, so
            // raiseOnMenuSelected checks it explicitly. The profile header and badges are
            // refreshed before the drawer closes.
            setUserProfileTitlesAndCount();

            if (_drawerLayout != null)
                _drawerLayout.closeDrawers();
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume re-reads the login data, the language and the counts into the drawer header
        // and badges.
        setUserProfileTitlesAndCount();
    }

    @Override
    public void onNavigationButtonClick() {
        // Toggles the drawer: the button closes it when it is open and opens it from the start
        // edge when it is closed.
        if (isDrawerOpen()) {
            _drawerLayout.closeDrawers();
        } else {
            _drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Linear scan that returns the first entry whose id matches, or null when none does.
     */
    private NavigationMenuItem getNavigationMenuItem(int menuId) {
        for (NavigationMenuItem navigationMenuItem : _navigationMenuItems) {
            if (navigationMenuItem._id == menuId) {
                return navigationMenuItem;
            }
        }

        return null;
    }

    /**
     * Fills the profile header's action view with the user's name, email and language flag,
     * re-fetches and updates both badges, then requests the avatar and both counts.
     */
    private void setUserProfileTitlesAndCount() {
        TextView tvUserName;
        TextView tvUserEmail;
        ImageView ivLanguage;
        TextView tvChangeLanguage;

        // When logged out, name and email are empty. When logged in, a blank name becomes "USER
        // PROFILE" and a blank email becomes "".
        String userName = LoginManager.getIsLoggedIn() ?
                ((LoginManager.getUserName() != null && !LoginManager.getUserName().trim().isEmpty()) ? LoginManager.getUserName() : "USER PROFILE") : "";
        String userEmail = LoginManager.getIsLoggedIn() ?
                ((LoginManager.getUserEmail() != null && !LoginManager.getUserEmail().trim().isEmpty()) ? LoginManager.getUserEmail() : "") : "";

        tvUserName = _menu.findItem(R.id.nav_profile).getActionView().findViewById(R.id.tvUserName);
        // The name is shown in bold by wrapping it in a b tag and parsing it with Html.fromHtml.
        tvUserName.setText(Html.fromHtml("<b>" + userName + "</b>"));

        tvUserEmail = _menu.findItem(R.id.nav_profile).getActionView().findViewById(R.id.tvUserEmail);
        tvUserEmail.setText(userEmail);

        ivLanguage = _menu.findItem(R.id.nav_profile).getActionView().findViewById(R.id.ivLanguageIcon);
        tvChangeLanguage = _menu.findItem(R.id.nav_profile).getActionView().findViewById(R.id.tvLanguage);
        // The switch maps the stored locale code to a flag and a label. An unrecognised code
        // leaves both views as they were.
        String selectedLanguage = LocaleUtils.getSelectedLocale();

        switch (selectedLanguage) {
            case "cn":
                ivLanguage.setImageResource(R.drawable.flag_china);
                tvChangeLanguage.setText(R.string.mandarin_text);
                break;
                case "en":
                ivLanguage.setImageResource(R.drawable.flag_english);
                tvChangeLanguage.setText(R.string.english_text);
                break;
                case "es":
                ivLanguage.setImageResource(R.drawable.flag_spain);
                tvChangeLanguage.setText(R.string.spanish_text);
                break;
                case "jp":
                ivLanguage.setImageResource(R.drawable.flag_japan);
                tvChangeLanguage.setText(R.string.japanese_text);
                break;
                case "kr":
                ivLanguage.setImageResource(R.drawable.flag_korea);
                tvChangeLanguage.setText(R.string.korean_text);
                break;
                default:
                break;
        }
        // The badge views are looked up again on each call and stored in fields, so the
        // drawer-open listener updates the same views.
        _llChatRoot = _menu.findItem(R.id.nav_chat).getActionView().findViewById(R.id.llNotificationCount);
        _tvChatCount = _menu.findItem(R.id.nav_chat).getActionView().findViewById(R.id.tvNotificationCount);

        _llNotificationRoot = _menu.findItem(R.id.nav_notifications).getActionView().findViewById(R.id.llNotificationCount);
        _tvNotificationCount = _menu.findItem(R.id.nav_notifications).getActionView().findViewById(R.id.tvNotificationCount);

        // Applies the same visibility rule as the drawer-open listener, using the counters as they
        // are before the requests below return.
        if(Constants.ChatCount > 0) {
            _llChatRoot.setVisibility(View.VISIBLE);
            _tvChatCount.setText(String.valueOf(Constants.ChatCount));
        } else {
            _llChatRoot.setVisibility(View.GONE);
            _tvChatCount.setText("");
        }

        if(Constants.NotificationCount > 0) {
            _llNotificationRoot.setVisibility(View.VISIBLE);
            _tvNotificationCount.setText(String.valueOf(Constants.NotificationCount));
        } else {
            _llNotificationRoot.setVisibility(View.GONE);
            _tvNotificationCount.setText("");
        }

        // Judging by the message handlers, the first argument picks the chat count (true) or the
        // notification count (false), so both badges are requested here.
        getProfileAvatarAsync(false);
        getNotificationOrChatMenuCountDataAsync(true, true, false);
        getNotificationOrChatMenuCountDataAsync(false, true, false);
    }

    /**
     * Does nothing unless the cached UserID is positive.
     */
    private void getProfileAvatarAsync(boolean forceReload) {
        Integer userId = DataCach.getInt("UserID");

        if (userId != null && userId > 0) {
            RoundedImageView roundedImageView = _menu.findItem(R.id.nav_profile).getActionView().findViewById(R.id.ivAccountIcon);

            DataHelper.GetUserAvatar(_activity, userId, new Callback<ProfileAvatarGetData>() {
                @Override
                public void call(ProfileAvatarGetData avatarData) {
                    // A missing or empty URL falls back to the default account icon.
                    if (avatarData != null && avatarData.ImageURL != null && !avatarData.ImageURL.isEmpty()) {
                        // Glide.with on a destroyed activity throws, so in that case only the
                        // default icon is set.
                        if (!_activity.isDestroyed()) {
                            // Memory and disk caching are turned off so each load fetches the
                            // image again. The image is decoded at size_35 for both width and
                            // height.
                            RequestOptions options = new RequestOptions()
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .override(Dimen.getInstance().size_35, Dimen.getInstance().size_35);

                            Glide.with(_activity)
                                    .load(avatarData.ImageURL)
                                    .apply(options)
                                    .into(roundedImageView);
                        } else {
                            roundedImageView.setImageResource(R.drawable.account_icon);
                        }
                    } else {
                        roundedImageView.setImageResource(R.drawable.account_icon);
                    }
                }

                @Override
                public void callError(VolleyError error) {
                    // A failed avatar request also shows the default icon.
                    roundedImageView.setImageResource(R.drawable.account_icon);
                }
            }, forceReload);
        }
    }

    /**
     * A null item, for example when no tap happened, does nothing.
     */
    private void raiseOnMenuSelected(NavigationMenuItem item) {
        if (item == null)
            return;

        // The four section cases follow the same steps: cache the id for restoration, check the
        // menu item, swap container visibility, and create the section's manager only if the list
        // lacks one. Later visits reuse that manager.
        switch (item._id) {
            case R.id.nav_inventory: {
                DataCach.setData("~CURRENT_NAV_ITEM_ID~", item._id);

                _navigationView.getMenu().findItem(item._id).setChecked(true);

                _flDashboard.setVisibility(View.GONE);
                _flChat.setVisibility(View.GONE);
                _flNotifications.setVisibility(View.GONE);
                _flInventory.setVisibility(View.VISIBLE);

                if (!_viewManagerList.contains(InventoryVM.class)) {
                    InventoryVM inventoryVM = new InventoryVM(_viewManagerList, _activity, _savedInstanceState);
                    _viewManagerList.add(inventoryVM);
                }
            } break;

            case R.id.nav_dashboard: {
                DataCach.setData("~CURRENT_NAV_ITEM_ID~", item._id);

                _navigationView.getMenu().findItem(item._id).setChecked(true);

                _flInventory.setVisibility(View.GONE);
                _flChat.setVisibility(View.GONE);
                _flNotifications.setVisibility(View.GONE);
                _flDashboard.setVisibility(View.VISIBLE);

                if (!_viewManagerList.contains(DashboardVM.class)) {
                    DashboardVM dashboardVM = new DashboardVM(_viewManagerList, _activity, _savedInstanceState);
                    _viewManagerList.add(dashboardVM);
                }
            } break;

            case R.id.nav_chat: {
                DataCach.setData("~CURRENT_NAV_ITEM_ID~", item._id);

                _navigationView.getMenu().findItem(item._id).setChecked(true);

                _flDashboard.setVisibility(View.GONE);
                _flInventory.setVisibility(View.GONE);
                _flNotifications.setVisibility(View.GONE);
                _flChat.setVisibility(View.VISIBLE);

                // Only a ChatRoomsVM attached to the chat container counts here, so one held
                // elsewhere in the list does not stop this one being created.
                if (!_viewManagerList.containsParentId(ChatRoomsVM.class, R.id.fragment_container_chat)) {
                    ChatRoomsVM vm = new ChatRoomsVM(_viewManagerList, _activity, _savedInstanceState);
                    _viewManagerList.add(vm);
                }
            } break;

            case R.id.nav_notifications: {
                DataCach.setData("~CURRENT_NAV_ITEM_ID~", item._id);

                _navigationView.getMenu().findItem(item._id).setChecked(true);

                _flDashboard.setVisibility(View.GONE);
                _flInventory.setVisibility(View.GONE);
                _flChat.setVisibility(View.GONE);
                _flNotifications.setVisibility(View.VISIBLE);

                if (!_viewManagerList.contains(NotificationsVM.class)) {
                    NotificationsVM vm = new NotificationsVM(_viewManagerList, _activity, _savedInstanceState);
                    _viewManagerList.add(vm);
                }
            } break;

            // Profile and settings open their own activity as single-top, unless they are already
            // the current one. Moving from one of them to the other finishes the current activity
            // so the two do not stack.
            case R.id.nav_profile:
                if (_activityType != StartActivity.ActivityType.profileActivity) {
                    StartActivity.startActivity(StartActivity.ActivityType.profileActivity, getNavigationTitle(item._id), R.id.nav_profile, null, Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    if (_activityType == StartActivity.ActivityType.settingsActivity)
                        _activity.finish();
                }
                break;

            case R.id.nav_settings:
                if (_activityType != StartActivity.ActivityType.settingsActivity) {
                    StartActivity.startActivity(StartActivity.ActivityType.settingsActivity, getNavigationTitle(item._id), R.id.nav_settings, null, Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    if (_activityType == StartActivity.ActivityType.profileActivity)
                        _activity.finish();
                }
                break;

            // The socket is stopped even when the user is not logged in. The early return means
            // sign-out is not forwarded to the list.
            case R.id.nav_sign_out:
                stopSocket();
                if (LoginManager.getIsLoggedIn()) {
                    LoginManager.logout(_activity);
                    _activity.finish();
                }
                return;
        }

        // Every other id, including profile and settings, is forwarded to all managers in the
        // list.
        _viewManagerList.onNavigationMenuItemSelected(item);
    }

    /**
     * Mirrors the menu into NavigationMenuItem entries, all with the Navigation action and a null
     * last argument. Inserting at index i into the empty list in ascending order amounts to
     * appending.
     */
    private void initializeNavigationView(Bundle savedInstanceState) {
        _navigationView.setNavigationItemSelectedListener(this);
        _menu = _navigationView.getMenu();

        int menuItemCount = _menu.size();
        for (int i = 0; i < menuItemCount; i++) {
            MenuItem menuItem = _menu.getItem(i);
            NavigationMenuItem navigationMenuItem = new NavigationMenuItem(menuItem.getItemId(), menuItem.getTitle().toString(), ActionType.Navigation, null);
            _navigationMenuItems.add(i, navigationMenuItem);
        }
    }

    /**
     * With no drawer, a message is printed and the drawer is reported as closed.
     */
    private boolean isDrawerOpen() {
        if (_drawerLayout == null) {
            System.out.println("--- navigation view does not initialized !!!");
            return false;
        }

        return _drawerLayout.isDrawerOpen(_navigationView);
    }

    @Override
    public void onBackPressed(OnBackPressedListener.BackPressedArgs args) {
        // The base handler runs first. If it cancelled the back press, nothing more is done.
        super.onBackPressed(args);

        if (args.Cancel)
            return;

        // Back first closes the drawer, then returns to the dashboard, then selects the first dashboard
        // tab (DASHBOARD). Only after that is the back press left uncancelled.
        if (_drawerLayout != null && _drawerLayout.isDrawerOpen(GravityCompat.START)) {
            _drawerLayout.closeDrawer(GravityCompat.START);
            args.Cancel = true;
        } else if (!_navigationView.getMenu().findItem(R.id.nav_dashboard).isChecked()) {
            // Switching to the dashboard replays a tap in the same way as restoration does in
            // initializeNavigationVM.
            onNavigationItemSelected(_menu.findItem(R.id.nav_dashboard));
            raiseOnMenuSelected(_clickedItem);

            _menu.findItem(R.id.nav_dashboard).setChecked(true);
            args.Cancel = true;
        } else if (_viewManagerList.contains(DashboardVM.class)) {
            // Uses the first DashboardVM in the list and looks up its tab layout in this manager's
            // view hierarchy.
            DashboardVM dashboardVM = _viewManagerList.getManagersByType(DashboardVM.class).get(0);

            TabLayout dashboardTabLayout = _currentView.findViewById(R.id.tab_dashboard);
            if(!dashboardTabLayout.getTabAt(Constants.DASHBOARD).isSelected()) {
                dashboardVM.tabSelected(Constants.DASHBOARD);
                dashboardTabLayout.getTabAt(Constants.DASHBOARD).select();

                args.Cancel = true;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The reconnect loop is removed here also when the activity is only recreated: the new
        // instance starts its own.
        _handler.removeCallbacks(_runnable);
    }

    @Override
    public void onBecameForeground() {

        // Clears every status-bar notification posted by the app when it returns to the
        // foreground.
        NotificationManager notificationManager = (NotificationManager)_activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Restarts the loop; startTimer removes any run that is still pending.
        startTimer();
    }

    @Override
    public void onBecameBackground() {
        // While in the background, the socket is closed and the loop stops, so nothing reconnects.
        stopSocket();
        _handler.removeCallbacks(_runnable);
    }

    @Override
    public void onNotificationCountChanges(int chatCount, int notificationCount) {
        setMenuCounter(chatCount, notificationCount);
    }

    @Override
    public void messageReceived(String message, FcmNotificationData fcmNotificationData) {
        // A socket message is parsed as JSON into NotificationResultData, while an FCM payload has
        // its fields copied over, with DelResolved going into DeliveredResolved.
        NotificationResultData notificationData = null;
        if(fcmNotificationData == null) {
            if (!message.equals("\r\n"))
                notificationData = new Gson().fromJson(message, NotificationResultData.class);
        } else {
            notificationData = new NotificationResultData();
            notificationData.ID = fcmNotificationData.ID;
            notificationData.MainNotificationID = fcmNotificationData.MainNotificationID;
            notificationData.NotificationType = fcmNotificationData.NotificationType;
            notificationData.ReferenceID = fcmNotificationData.ReferenceID;
            notificationData.ReferenceType = fcmNotificationData.ReferenceType;
            notificationData.Reference = fcmNotificationData.Reference;
            notificationData.Message = fcmNotificationData.Message;
            notificationData.FromWebUser = fcmNotificationData.FromWebUser;
            notificationData.DeliveredResolved = fcmNotificationData.DelResolved;
        }

        // a bare line break carries no notification
        if (notificationData == null)
            return;

        // Only the exact type "Chat" goes to chatMessage; every other type is treated as a
        // notification. The boolean argument is true only for the FCM path.
        if(notificationData.NotificationType.equals("Chat"))
            chatMessage(notificationData, fcmNotificationData != null);
        else
            notification(notificationData, fcmNotificationData != null);
    }

    @Override
    public void socketError(final String errorMessage) {
        // The toast is posted through runOnUiThread so this callback can arrive on any thread.
        // Only the exact text "Network is unreachable" produces it.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                if (errorMessage.equals("Network is unreachable")) {
                    Toast.makeText(_activity, _activity.getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onChangeLanguage() {
        // Recreating the activity reloads the texts for the new locale. onDestroy removes this
        // loop, and the new instance starts its own.
        _activity.recreate();
    }

    private void setMenuCounter(final int chatCount, final int notificationCount) {
    }

    /**
     * Re-reads the navigation list from AppContext on the UI thread before using it.
     */
    private void chatMessage(final NotificationResultData data, final boolean isFcmNotification) {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                _viewManagerList = AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity);

                // The active chat key is ReferenceType, an underscore and ReferenceID, so type T
                // with id 42 must equal "T_42" for the message to count as belonging to the open
                // thread.
                if(AppContext.getLoadedInstance().getCurrentActiveChat().equals(data.ReferenceType + "_" + data.ReferenceID)) {
                    // When a chat activity list exists, the message is passed to it, with the
                    // second argument true for messages from the other side.
                    if(AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.chatActivity) != null) {
                        // The user's own message comes back with FromWebUser true and is added as it
                        // is; one from the other side makes ChatVM reload the thread, keeping the draft.
                        AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.chatActivity).onAddChatListListener(data, !data.FromWebUser);
                    } else if (!data.FromWebUser) {
                        ringtone();
                        getNotificationOrChatMenuCountDataAsync(true, true, false);
                    }

                    // For the current thread the room list is refreshed with false.
                    if (_viewManagerList.contains(ChatRoomsVM.class)) {
                        _viewManagerList.onRefreshChatRoomListListener(data, false);
                    }
                } else {
                    // For any other thread, a message from the other side plays the sound and
                    // refreshes the chat count. The room list is then refreshed, with the second
                    // argument showing whether the chat section is currently checked.
                    if(!data.FromWebUser) {
                        ringtone();
                        getNotificationOrChatMenuCountDataAsync(true, true, false);
                    }

                    if (_viewManagerList.contains(ChatRoomsVM.class)) {
                        boolean isChatMenuSelected = _navigationView.getMenu().findItem(R.id.nav_chat).isChecked();
                        _viewManagerList.onRefreshChatRoomListListener(data, isChatMenuSelected);
                    }
                }
            }
        });
    }

    /**
     * Every notification plays the sound and refreshes the notification count. The notifications
     * list is updated only if its manager exists, along with whether that section is checked and
     * whether the message came through FCM.
     */
    private void notification(final NotificationResultData data, final boolean isFcmNotification) {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                _viewManagerList = AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity);
                ringtone();
                getNotificationOrChatMenuCountDataAsync(false, true, false);
                if (_viewManagerList.contains(NotificationsVM.class)) {
                    boolean isNotificationMenuSelected = _navigationView.getMenu().findItem(R.id.nav_notifications).isChecked();
                    _viewManagerList.onUpdateNotificationListListener(data, isNotificationMenuSelected, isFcmNotification);
                }
            }
        });
    }

    /**
     * Plays the device's default notification sound once.
     */
    private void ringtone() {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(_activity, alarmSound);
        ringtone.play();
    }

    private void startTimer() {
        // A loop still pending is removed first, or it would post the new one a second time.
        if (_handler != null) _handler.removeCallbacks(_runnable);
        // A new Handler with no Looper argument binds to the calling thread's looper, so the loop
        // runs on that thread.
        _handler = new Handler();
        _runnable = new Runnable() {
            @Override
            public void run() {
                // A connection attempt is made only while the tracker reports the app in the
                // foreground. The run reschedules itself 60000 ms (one minute) later either way.
                if(AppContext.getForegroundInstance() != null && AppContext.getForegroundInstance().isForeground())
                    connectToSocket(NavigationVM.this);

                _handler.postDelayed(_runnable, 60000);
            }
        };

        // The first run is synchronous on the calling thread, so connecting starts at once rather
        // than after a minute.
        _runnable.run();
    }

    /**
     * Without a DashboardVM in the navigation list only the incidents_fcm flag is set; tab
     * DASHBOARD_INCIDENTS is treated as the incidents tab.
     */
    public void incidentsFcmNotificationMessage(final IncidentsResultData data) {
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                _viewManagerList = AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity);
                ringtone();

                // Nothing but the sound happens when no navigation list is registered.
                if (_viewManagerList != null) {
                    boolean hasDashboard = _viewManagerList.contains(DashboardVM.class);
                    // Counts as the incidents page only when a DashboardVM exists and its
                    // DASHBOARD_INCIDENTS tab is selected.
                    boolean isIncidentsPage = hasDashboard && _viewManagerList.getManagersByType(DashboardVM.class).get(0).tabIsSelected(Constants.DASHBOARD_INCIDENTS);

                    // The incidents_fcm flag is cached only when the incidents tab is not already
                    // on screen.
                    if (!isIncidentsPage)
                        DataCach.setData("incidents_fcm", true);

                    // The unread marker on the incidents tab is hidden while that tab is shown and
                    // made visible otherwise.
                    if (hasDashboard)
                        _viewManagerList.getManagersByType(DashboardVM.class).get(0).incidentsTabUnreadVisibility(isIncidentsPage ? View.GONE : View.VISIBLE);

                    // The incidents list is refreshed only when its manager is loaded, along with
                    // whether it is currently on screen.
                    if (_viewManagerList.contains(DashboardIncidentsVM.class))
                        _viewManagerList.onRefreshIncidentsListListener(data, isIncidentsPage);
                }
            }
        });
    }

    // endregion
}
