/*
 * Starts the settings check on AsyncTask's thread pool, away from the main thread. When the check
 * is done, a blocking version shows an update dialog that finishes the splash once dismissed.
 * Otherwise the start screen opens in a cleared task and the splash finishes itself.
 */
package com.lordalio.datahub.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.common.Settings;
import com.lordalio.datahub.datamodel.FcmNotificationData;
import com.lordalio.datahub.datamodel.IncidentsResultData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.lib.dialogs.Dialogs;
import com.lordalio.datahub.managers.LoginManager;

import java.io.Serializable;

/**
 * The launcher, also opened by a tapped push notification: checks the server's version settings,
 * then opens the dashboard when signed in, or the sign-in screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The thread pool executor keeps this task from queuing behind other AsyncTasks on the
        // default serial executor.
        new CallAPISettings().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openStartScreen() {
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so pressing back on the
        // next screen leaves the app.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if (!LoginManager.getIsLoggedIn()) {
            StartActivity.startActivity(StartActivity.ActivityType.signInActivity, null, null, null, flags);
        } else {
            // A push hands on what the screens read: incidents open the dashboard on its incidents
            // tab, a chat opens that chat, any other notification the notifications.
            Serializable pushData = getIntent().getSerializableExtra(Constants.NOTIFICATION_DATA);
            if (pushData instanceof FcmNotificationData) {
                FcmNotificationData fcmData = (FcmNotificationData) pushData;
                // Round-trips through JSON to copy the fields that have matching names into the
                // notification type; fields with no matching name stay null.
                NotificationResultData data = new Gson().fromJson(new Gson().toJson(fcmData), NotificationResultData.class);
                // The names differ, so this field has to be copied by hand.
                data.DeliveredResolved = fcmData.DelResolved;
                // Calling equals on the literal means a null type does not throw and falls through
                // to notifications.
                if ("Chat".equals(data.NotificationType)) {
                    StartActivity.startActivity(StartActivity.ActivityType.navigationActivity, R.string.menu_chat_title, R.id.nav_chat, data, flags);
                } else {
                    StartActivity.startActivity(StartActivity.ActivityType.navigationActivity, R.string.menu_notifications_title, R.id.nav_notifications, data, flags);
                }
            } else {
                // Incident data is passed on as it is; any other extra, or none, opens the plain
                // dashboard.
                StartActivity.startActivity(StartActivity.ActivityType.navigationActivity, R.string.menu_dashboard_title, R.id.nav_dashboard,
                        pushData instanceof IncidentsResultData ? pushData : null, flags);
            }
        }
        finish();
    }

    /**
     * An inner class that holds the activity; the background work runs in doInBackground and the
     * result comes back on the main thread in onPostExecute.
     */
    private class CallAPISettings extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Settings settings = new Settings(SplashActivity.this);
            // Runs on a pool thread, so this call can block without freezing the screen.
            settings.getSettings(true);
            return settings.isVersionBlocker();
        }

        @Override
        protected void onPostExecute(Boolean isVersionBlocker) {
            if (isVersionBlocker) {
                Dialogs.createInstance(SplashActivity.this).showMessageDialog(getString(R.string.update_app_title),
                        getString(R.string.update_app_msg), new Dialogs.OnDoneListener() {
                            @Override
                            public void onDone() {
                                // The splash finishes without opening another screen, so the user
                                // cannot get past the update message.
                                finish();
                            }
                        });
            } else {
                openStartScreen();
            }
        }
    }
}
