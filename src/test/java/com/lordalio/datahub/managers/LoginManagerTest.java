/*
 * Tests the session handling of LoginManager through the screens. The first test signs in by hand
 * with remember-me on, then signs out from the drawer. It checks that this finishes the navigation
 * screen, opens sign-in with the login still filled, and clears the session. The other two sign in
 * through AppRun.signIn, expire the server's tokens, then open notifications. With a refresh token
 * that the server knows, the list loads under a new user token; with one it does not know, the app
 * signs out.
 */
package com.lordalio.datahub.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.server.DataHubServer;
import com.lordalio.datahub.ui.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @After
    public void tearDown() {
        AppRun.stopSocket();
    }

    @Test
    public void signOutClearsSessionAndRemembersLogin() throws Exception {
        AppRun.server();
        StartActivity signIn = AppRun.splash();
        ((EditText) signIn.findViewById(R.id.etLogin)).setText("john@datahub.test");
        ((EditText) signIn.findViewById(R.id.etNewPassword)).setText("secret1");
        // The click turns the switch on, which is what keeps the login filled after sign-out.
        signIn.findViewById(R.id.scRememberMe).performClick();
        signIn.findViewById(R.id.btnSignIn).performClick();
        StartActivity navigation = AppRun.next();

        AppRun.openDrawerItem(navigation, R.id.nav_sign_out);
        StartActivity next = AppRun.next();
        assertEquals(StartActivity.ActivityType.signInActivity, next._activityType);
        // isFinishing shows that sign-out closes the navigation screen instead of leaving it below
        // sign-in.
        assertTrue(navigation.isFinishing());
        assertFalse(LoginManager.getIsLoggedIn());
        assertEquals("john@datahub.test", ((EditText) next.findViewById(R.id.etLogin)).getText().toString());
    }

    @Test
    public void expiredSessionIsRefreshedAndRequestSentAgain() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        // The token from before the expiry, kept to show that a refresh replaced it.
        String token = LoginManager.getUserToken();
        DataHubServer.expireTokens();

        AppRun.openDrawerItem(navigation, R.id.nav_notifications);
        ListView notifications = navigation.findViewById(R.id.lvNotification);
        // Rows appear only after the refresh succeeded and the notifications request went through.
        AppRun.idleUntil(() -> AppRun.rows(notifications) > 0);
        assertTrue(LoginManager.getIsLoggedIn());
        assertNotEquals(token, LoginManager.getUserToken());
    }

    @Test
    public void failedRefreshSignsOut() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        // the server no longer knows the session's refresh token
        DataCach.setData("UserResreshToken", "spent");
        DataHubServer.expireTokens();

        AppRun.openDrawerItem(navigation, R.id.nav_notifications);
        // The failed refresh leads straight to sign-in; no notification rows are waited for.
        assertEquals(StartActivity.ActivityType.signInActivity, AppRun.next()._activityType);
        assertFalse(LoginManager.getIsLoggedIn());
    }
}
