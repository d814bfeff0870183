/*
 * Drives the settings screen the way a user would and checks that switch changes reach the stored
 * user. Each test calls AppRun.server and signs in. settings opens the screen from the navigation
 * drawer and waits for its rows, row finds one switch by the row's label, and waitForSaved blocks
 * until the success toast shows. Changes are saved with the save button or by pressing back and
 * confirming the dialog. They are then read back by reopening the screen or through fromServer,
 * which asks for the user with the app's own request.
 */
package com.lordalio.datahub.ui.ViewManagers.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.VolleyError;
import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.UserResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.StartActivity.ActivityType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The very tall screen lets the list lay out every settings row at once; row only searches the
 * list's current child views, so a row outside the screen would read as missing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SettingsVMTest {

    @After
    public void tearDown() {
        // As an After method this runs when a test fails too.
        AppRun.stopSocket();
    }

    /**
     * Opens the settings screen from the given navigation activity and returns it only once its
     * list has a group, so row can be called right away; calling it again on the same navigation
     * activity gives a new settings screen.
     */
    static StartActivity settings(StartActivity navigation) {
        AppRun.openDrawerItem(navigation, R.id.nav_settings);
        StartActivity settings = AppRun.next();
        assertEquals(ActivityType.settingsActivity, settings._activityType);
        ExpandableListView list = settings.findViewById(R.id.elvListSettings);
        AppRun.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        return settings;
    }

    /** The switch of the settings row with the given name, or null when no such row shows. */
    static SwitchCompat row(StartActivity settings, String name, int switchId) {
        // Runs pending main-thread work, such as a layout pass after a click, before the child
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = settings.findViewById(R.id.elvListSettings);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tvName = list.getChildAt(i).findViewById(R.id.tvName);
            if (tvName != null && tvName.getText().toString().equals(name)) {
                // Null too when the matching row has no view with switchId.
                return list.getChildAt(i).findViewById(switchId);
            }
        }
        return null;
    }

    /** The signed-in user as the server now has it, read with the app's own call. */
    static UserResultData fromServer(StartActivity activity) {
        // A one-element array, since the callback cannot assign a local variable.
        UserResultData[] user = new UserResultData[1];
        ListRequestData request = new ListRequestData();
        request.ServiceAction = "UserData";
        request.ID = DataCach.getInt("UserID");
        DataHelper.GetUserData(activity, request, new Callback<UserResultData[]>() {
            @Override
            public void call(UserResultData[] result) {
                user[0] = result[0];
            }

            @Override
            public void callError(VolleyError error) {
            }
        }, false);
        AppRun.idleUntil(() -> user[0] != null);
        return user[0];
    }

    static void waitForSaved(StartActivity settings) {
        // Compares with the latest toast only, so a success toast left from an earlier save in the
        // same test would end the wait at once.
        AppRun.idleUntil(() -> settings.getString(R.string.successfully_updated_msg).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changeRowSaveAndReadBack() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        StartActivity settings = settings(navigation);
        assertFalse(row(settings, "Loaded", R.id.scEmail).isChecked());
        row(settings, "Loaded", R.id.scEmail).performClick();
        settings.findViewById(R.id.btnSave).performClick();
        waitForSaved(settings);

        // Reopening the screen makes it load its rows again, so the checks below see what was
        // saved rather than the old screen's state.
        StartActivity again = settings(navigation);
        assertTrue(row(again, "Loaded", R.id.scEmail).isChecked());
        assertFalse(row(again, "Checked in", R.id.scEmail).isChecked());
    }

    @Test
    public void consigneeHasNoBolRowsAndSavesTheBitmaskFromBack() throws Exception {
        AppRun.server();
        StartActivity settings = settings(AppRun.signIn("consignee@datahub.test", "secret2"));
        assertNull(row(settings, "Checked in", R.id.scEmail));
        assertTrue(row(settings, "Loaded", R.id.scEmail).isChecked());
        assertTrue(row(settings, "Shipped", R.id.scText).isChecked());

        row(settings, "Shipped", R.id.scEmail).performClick();
        row(settings, "Shipped", R.id.scText).performClick();
        row(settings, "Loaded", R.id.scIssuesOnly).performClick();
        row(settings, "Delivered", R.id.scText).performClick();
        // Back with unsaved changes shows a dialog; its yes button saves them.
        settings.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitForSaved(settings);

        UserResultData user = fromServer(settings);
        // AWB_Loaded is bit 2 (4), EDI_Delivered bit 8 (256); AWB_Shipped has no box left
        assertEquals(260, (int) user.NotificationType);
        assertFalse(user.NotificationSettings.contains("BOL_"));
        assertTrue(user.NotificationSettings.contains("\"AWB_Loaded\":\"5\""));
        assertTrue(user.NotificationSettings.contains("\"EDI_Delivered\":\"2\""));
    }
}
