/*
 * Tests the navigation screen: drawer content and badges, the order of back presses, the drawer
 * menu per account, opening from a tapped push, a missing title, and cleanup when the screen is
 * recreated. The drawer only slides while the window is laid out and drawn, so settle() advances
 * the main looper in 16 ms steps and draws the window after each. Several checks read static state
 * that outlives a screen: the Constants counters, AppContext's view manager lists and DataCach.
 */
package com.lordalio.datahub.ui.ViewManagers.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.FcmNotificationData;
import com.lordalio.datahub.fcm.DataHubFirebaseMessagingServiceTest;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.ui.SplashActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.ViewManagers.dashboard.DashboardVM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Robolectric runs each test with its own main looper that the test advances step by step.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationVMTest {

    @After
    public void tearDown() {
        // Runs after every test so no socket stays open into the next one.
        AppRun.stopSocket();
    }

    @Test
    public void drawerSwitchesContentAndBackReturnsToTheDashboard() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        DrawerLayout drawer = navigation.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) navigation.findViewById(R.id.navigation_view)).getMenu();
        // The counts arrive from the server after sign-in; waiting for them first means the
        // drawer's badges show their final values.
        AppRun.idleUntil(() -> Constants.ChatCount == 1 && Constants.NotificationCount == 3);
        openDrawer(navigation);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The profile item's action view carries the signed-in user's name.
        assertEquals("John Miller", AppRun.text(menu.findItem(R.id.nav_profile).getActionView(), R.id.tvUserName));
        assertEquals("1", AppRun.text(menu.findItem(R.id.nav_chat).getActionView(), R.id.tvNotificationCount));
        assertEquals("3", AppRun.text(menu.findItem(R.id.nav_notifications).getActionView(), R.id.tvNotificationCount));

        AppRun.openDrawerItem(navigation, R.id.nav_notifications);
        // the notifications load behind a progress dialog
        AppRun.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Choosing an item closes the drawer as well as switching the content.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.fragment_container_notifications).getVisibility());
        // Notifications and dashboard live in two containers, and only one is visible at a time.
        assertEquals(View.GONE, navigation.findViewById(R.id.fragment_container).getVisibility());

        AppRun.openDrawerItem(navigation, R.id.nav_profile);
        // Profile is a separate screen, so its intent is checked rather than a container.
        assertEquals("profileActivity", AppRun.nextIntent().getStringExtra(Constants.KEY_ACTIVITY_TYPE));

        // back: the drawer closes, then the dashboard comes back, then its first tab
        openDrawer(navigation);
        // The first back press only closes the drawer and leaves the notifications shown.
        navigation.onBackPressed();
        settle(navigation);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.fragment_container_notifications).getVisibility());
        // The second back press brings the dashboard container back.
        navigation.onBackPressed();
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.fragment_container).getVisibility());
        TabLayout tabs = navigation.findViewById(R.id.tab_dashboard);
        // Tab 2 loads behind a progress dialog, which must be gone before back is pressed.
        tabs.getTabAt(2).select();
        AppRun.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Back on a later tab returns to the first tab instead of leaving the screen.
        navigation.onBackPressed();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(navigation.isFinishing());
        // Only back on the dashboard's first tab finishes the screen.
        navigation.onBackPressed();
        assertTrue(navigation.isFinishing());
    }

    @Test
    public void consigneesDrawerHasNoInventory() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("consignee@datahub.test", "secret2");
        Menu menu = ((NavigationView) navigation.findViewById(R.id.navigation_view)).getMenu();
        // This account's drawer hides inventory but keeps chat.
        assertFalse(menu.findItem(R.id.nav_inventory).isVisible());
        assertTrue(menu.findItem(R.id.nav_chat).isVisible());
    }

    @Test
    public void incidentPushOnNotificationsScreenOnlyFlagsIncidents() throws Exception {
        AppRun.server();
        AppRun.signIn("john@datahub.test", "secret1");
        // a tapped notification push opens the navigation screen on Notifications, without a dashboard
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra(Constants.NOTIFICATION_DATA, new FcmNotificationData())).setup();
        // Moves on to the screen that the splash screen started.
        AppRun.next();
        // Opened from a push, the navigation screen's view manager list holds no DashboardVM.
        assertFalse(((ViewManagerList) AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity)).contains(DashboardVM.class));
        // Sends a push through the messaging service test helper, as alternating keys and values.
        DataHubFirebaseMessagingServiceTest.push("T", "1", "CID", "1", "Alert", "Temperature above 8 C", "ID", "801", "AID", "101");
        // The test passes once the incidents_fcm flag is set in DataCach.
        AppRun.idleUntil(() -> DataCach.getBool("incidents_fcm"));
    }

    @Test
    public void navigationStartedWithoutATitleShowsNone() throws Exception {
        AppRun.server();
        AppRun.signIn("john@datahub.test", "secret1");
        // Started with only the activity type extra, so no title extra reaches the screen.
        StartActivity navigation = AppRun.build(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
                .putExtra(Constants.KEY_ACTIVITY_TYPE, StartActivity.ActivityType.navigationActivity.name()));
        assertEquals("", AppRun.text(navigation, R.id.tvTitle));
    }

    @Test
    public void recreatedNavigationLeavesNoReconnectLoopBehind() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        // Keeps the view manager of the screen about to be destroyed, to inspect it afterwards.
        NavigationVM destroyed = AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity).getManagersByType(NavigationVM.class).get(0);
        // a rotation or a language change makes the screen again
        navigation.recreate();
        // Idling runs the destroy and the creation of the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(navigation.isDestroyed());
        // _handler and _runnable are private, so reflection reads them from the old manager.
        Field handler = NavigationVM.class.getDeclaredField("_handler");
        Field runnable = NavigationVM.class.getDeclaredField("_runnable");
        handler.setAccessible(true);
        runnable.setAccessible(true);
        // hasCallbacks is false only when the old handler no longer has that runnable queued.
        assertFalse(((Handler) handler.get(destroyed)).hasCallbacks((Runnable) runnable.get(destroyed)));
    }

    private static void openDrawer(StartActivity navigation) {
        // The menu button opens the drawer; its slide needs frames to finish.
        navigation.findViewById(R.id.menuId).performClick();
        settle(navigation);
    }

    /** Runs the drawer's slide to its end: it moves as the window lays out and draws, frame by frame. */
    private static void settle(StartActivity navigation) {
        View window = navigation.getWindow().getDecorView();
        // A small bitmap suffices, since the canvas only has to receive the draw calls.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // 60 steps of 16 ms advance about 960 ms of main-looper time, with a draw after each step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            AppRun.frame(window, new Canvas(bitmap));
        }
    }
}
