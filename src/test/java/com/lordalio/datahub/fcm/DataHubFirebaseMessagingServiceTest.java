/*
 * Drives DataHubFirebaseMessagingService under Robolectric by feeding it push data maps and
 * checking what the app does with them. It checks a posted notification when every screen is
 * stopped, a tab marker instead when the navigation screen is in front, nothing for another
 * account, and sign-out on an empty key. Each test first signs in through the real screens via
 * signIn, which keeps every ActivityController in _screens so that leaveApp can stop them all.
 * Notifications are read back from Robolectric's shadow NotificationManager, and their content
 * intents are replayed into a fresh SplashActivity to see where a tap leads.
 */
package com.lordalio.datahub.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.managers.LoginManager;
import com.lordalio.datahub.server.DataHubServer;
import com.lordalio.datahub.ui.SplashActivity;
import com.lordalio.datahub.ui.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataHubFirebaseMessagingServiceTest {
    /**
     * Every screen built in the current test, in build order; JUnit makes a new instance per test,
     * so the list never carries screens over.
     */
    private final List<ActivityController<?>> _screens = new ArrayList<>();

    @After
    public void tearDown() {
        // @After runs even when the test throws, so stopSocket is reached whatever the outcome.
        AppRun.stopSocket();
    }

    @Test
    public void incidentPushInBackgroundPostsNotificationThatOpensIncidents() throws Exception {
        signIn();
        leaveApp();
        push("T", "1", "CID", "1", "Alert", "Temperature above 8 C", "ID", "801", "AID", "101", "AWB", "12345675");

        // getNotification looks a notification up by the id it was posted with; this test expects
        // the incident push under id 3.
        Notification notification = notifications().getNotification(3);
        assertEquals("DataHub - Incidents", notification.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent of the PendingIntent is what a tap would send; starting SplashActivity
        // with it must lead to the dashboard with its third tab (position 2) selected.
        Robolectric.buildActivity(SplashActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        assertEquals(2, ((TabLayout) AppRun.next().findViewById(R.id.tab_dashboard)).getSelectedTabPosition());
    }

    @Test
    public void pushForAnotherAccountIsDropped() throws Exception {
        signIn();
        leaveApp();
        // Pushes with CID 1 produce notifications in the other tests, so CID 2 is the only
        // difference that makes these two messages dropped.
        push("T", "1", "CID", "2", "Alert", "Temperature above 8 C", "AID", "201");
        push("Type", "Chat", "UID", "3", "CID", "2", "Alert", "Hello", "ChatID", "1131");
        // size counts every notification posted, so 0 proves that neither push was shown.
        assertEquals(0, notifications().size());
    }

    @Test
    public void incidentPushInForegroundMarksIncidentsTab() throws Exception {
        StartActivity navigation = signIn();
        push("T", "1", "CID", "1", "Alert", "Temperature above 8 C", "ID", "801", "AID", "101");
        // With the navigation screen still resumed, the push shows as the ibOvalIncidents marker
        // and the incidents_fcm flag rather than as a system notification.
        AppRun.idleUntil(() -> navigation.findViewById(R.id.ibOvalIncidents).getVisibility() == View.VISIBLE);
        assertTrue(DataCach.getBool("incidents_fcm"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void chatPushInBackgroundOpensTheChat() throws Exception {
        signIn();
        leaveApp();
        push("Type", "Chat", "UID", "1", "CID", "1", "Alert", "Hello", "ID", "1103", "ChatID", "1101", "RefID", "101", "RefType", "AWB", "Ref", "001-12345675");

        Notification notification = notifications().getNotification(1);
        assertEquals("DataHub - Chat", notification.extras.getString(Notification.EXTRA_TITLE));
        Robolectric.buildActivity(SplashActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        // The first screen that the splash starts is skipped; the second is the chat, and it
        // carries the push's ChatID 1101 as MainNotificationID.
        AppRun.next();
        StartActivity chat = AppRun.next();
        assertEquals(StartActivity.ActivityType.chatActivity, chat._activityType);
        assertEquals(Integer.valueOf(1101), chat.getIntentExtraData(NotificationResultData.class).MainNotificationID);
    }

    @Test
    public void newKeyIsRegisteredAndEmptyKeySignsOut() throws Exception {
        signIn();
        DataHubFirebaseMessagingService service = Robolectric.setupService(DataHubFirebaseMessagingService.class);
        service.onNewToken("key-2");
        // The key reaches the server asynchronously, so the test idles until
        // DataHubServer.fcmKey(1) returns it.
        AppRun.idleUntil(() -> "key-2".equals(DataHubServer.fcmKey(1)));

        // An empty key signs the user out: the next screen started is sign-in, and the session
        // flag is cleared.
        service.onNewToken("");
        assertEquals(StartActivity.ActivityType.signInActivity, AppRun.next()._activityType);
        assertFalse(LoginManager.getIsLoggedIn());
    }

    /** Signs in from the start as john, keeping each screen so that the user can leave the app. */
    private StartActivity signIn() throws Exception {
        AppRun.server();
        _screens.add(Robolectric.buildActivity(SplashActivity.class).setup());
        // The first open builds the sign-in screen that the splash started; the one after the
        // click builds whatever sign-in started.
        StartActivity signIn = open();
        ((EditText) signIn.findViewById(R.id.etLogin)).setText("john@datahub.test");
        ((EditText) signIn.findViewById(R.id.etNewPassword)).setText("secret1");
        signIn.findViewById(R.id.btnSignIn).performClick();
        return open();
    }

    /** Builds the screen that the app started last, as AppRun.next() does, and keeps it. */
    private StartActivity open() {
        // setup runs create, start and resume, so the built screen is in front, as the user would
        // see it.
        ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class, AppRun.nextIntent()).setup();
        _screens.add(screen);
        return screen.get();
    }

    /** The user goes to the home screen: every screen of the app stops. */
    private void leaveApp() {
        for (ActivityController<?> screen : _screens) {
            // pause before stop follows the order Android uses when the app goes to the
            // background; the splash controller is stopped too.
            screen.pause().stop();
        }
    }

    /** A push message as FCM delivers it to the app. */
    public static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each message goes to a new service instance, as a RemoteMessage holding only the data
        // map.
        Robolectric.setupService(DataHubFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
    }

    private static ShadowNotificationManager notifications() {
        // Robolectric's shadow records every notification posted on the application's
        // NotificationManager, which is what the assertions read.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
