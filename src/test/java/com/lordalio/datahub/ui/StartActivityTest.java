/*
 * Tests StartActivity, which serves as every screen here, told apart by _activityType. The tests
 * cover the splash path to sign-in and the version check that can stop the start. They also cover
 * the progress loader called from a worker thread, and data objects passed into a screen and back
 * out through intents. Tests that talk to the server call AppRun.server first;
 * screenDataGoesInAndComesBack needs no server and builds its activities without a lifecycle.
 */
package com.lordalio.datahub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.BolResultData;
import com.lordalio.datahub.lib.UIUtils;
import com.lordalio.datahub.server.DataHubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startOpensSignInScreen() throws Exception {
        AppRun.server();
        StartActivity activity = AppRun.splash();
        assertEquals(StartActivity.ActivityType.signInActivity, activity._activityType);
        assertNotNull(activity.findViewById(R.id.etLogin));
        assertNotNull(activity.findViewById(R.id.etNewPassword));
        assertNotNull(activity.findViewById(R.id.scRememberMe));
        assertNotNull(activity.findViewById(R.id.btnSignIn));
    }

    @Test
    public void blockerVersionStopsTheStart() throws Exception {
        AppRun.server();
        // Version 2.0 marked Blocker stops the start, while the same version marked Major in the
        // next test still reaches sign-in.
        DataHubServer.setAppVersion("2.0", "Blocker");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The check answers asynchronously, so the test waits for a showing dialog before it
        // asserts that no activity was started.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // getNextStartedActivity gives null when nothing was started from the application.
        assertNull(shadowOf(splash.getApplication()).getNextStartedActivity());
    }

    @Test
    public void majorVersionGoesOn() throws Exception {
        AppRun.server();
        DataHubServer.setAppVersion("2.0", "Major");
        assertEquals(StartActivity.ActivityType.signInActivity, AppRun.splash()._activityType);
    }

    @Test
    public void loaderShownAndHiddenOffTheMainThreadIsGone() throws Exception {
        AppRun.server();
        StartActivity screen = AppRun.splash();
        // showLoader and hideLoader use the same key, 5, and run off the main thread. Once the
        // main looper has run what they queued, the latest dialog must be a ProgressDialog that is
        // no longer showing, so both calls took effect in call order.
        Thread worker = new Thread(() -> {
            UIUtils.showLoader(screen, 5);
            UIUtils.hideLoader(5);
        });
        worker.start();
        worker.join();
        // idle runs the work that the worker left on the main looper; the assertions before this
        // would see none of it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screenDataGoesInAndComesBack() {
        // get without setup makes the activity object without running its lifecycle, which is
        // enough for it to act as the caller.
        Activity caller = Robolectric.buildActivity(SplashActivity.class).get();
        // The static startActivity starts from AppContext's current activity, so that activity is
        // set first.
        AppContext.getLoadedInstance().setCurrentActivity(caller);
        AwbResultData awb = new AwbResultData();
        awb.ID = 101;
        awb.AWBCode = "001";
        StartActivity.startActivity(StartActivity.ActivityType.inventoryActivity, R.string.awb_attached_bols_title, null, awb, 0);

        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The screen is started for a result, and the test expects request code 13 for this call.
        assertEquals(13, started.requestCode);
        StartActivity screen = Robolectric.buildActivity(StartActivity.class, started.intent).get();
        assertEquals("001", screen.getIntentExtraData(AwbResultData.class).AWBCode);
        // Asking for a class other than the one that was passed in gives null.
        assertNull(screen.getIntentExtraData(BolResultData.class));

        // setReturnData sets RESULT_OK and a result intent, and getReturnDataFromIntent reads the
        // object back from it, here with ID 101.
        screen.setReturnData(awb);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Integer.valueOf(101), StartActivity.getReturnDataFromIntent(AwbResultData.class, result).ID);
    }
}
