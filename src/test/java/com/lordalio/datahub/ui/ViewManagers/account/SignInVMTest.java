/*
 * Tests the sign-in screen. A correct login opens the navigation screen with its dashboard tabs,
 * and shortly after, DataHubServer.fcmKey(1) holds a key. A missing login, a blank password and a
 * wrong password are each refused with a toast, the last one only after the server answers, and no
 * screen is started.
 */
package com.lordalio.datahub.ui.ViewManagers.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.server.DataHubServer;
import com.lordalio.datahub.ui.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInVMTest {

    @After
    public void tearDown() {
        AppRun.stopSocket();
    }

    @Test
    public void signInOpensDashboard() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        assertEquals(StartActivity.ActivityType.navigationActivity, navigation._activityType);
        assertNotNull(navigation.findViewById(R.id.tab_dashboard));
        // Key registration completes after the navigation screen is up, so the test waits for it.
        AppRun.idleUntil(() -> DataHubServer.fcmKey(1) != null);
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        AppRun.server();
        StartActivity signIn = AppRun.splash();
        EditText login = signIn.findViewById(R.id.etLogin);
        EditText password = signIn.findViewById(R.id.etNewPassword);

        // A password with no login: the login check answers first.
        password.setText("secret1");
        signIn.findViewById(R.id.btnSignIn).performClick();
        assertEquals(signIn.getString(R.string.login_required_error_msg), ShadowToast.getTextOfLatestToast());

        login.setText("john@datahub.test");
        // A password of a single space is refused like an empty one.
        password.setText(" ");
        signIn.findViewById(R.id.btnSignIn).performClick();
        assertEquals(signIn.getString(R.string.password_error_msg), ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        signIn.findViewById(R.id.btnSignIn).performClick();
        // The refusal text is compared as a literal, not as a string resource, and appears only
        // after the server replies.
        AppRun.idleUntil(() -> "The e-mail or the password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        // No activity start is left pending after the three refused attempts.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
