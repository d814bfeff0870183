package com.lordalio.datahub.ui.ViewManagers.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.ui.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    }
}
