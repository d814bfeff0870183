/*
 * Receives Firebase push data messages, turns their string fields into either an incident record
 * or a general notification record, and routes that record either to the live navigation screen or
 * to a system notification. onMessageReceived picks the path from the "T" key: "1" means incident,
 * anything else a general message. Either path can discard a message by comparing its CID or UID
 * with the customer and user IDs read from DataCach. When the app reports itself in the foreground
 * and a NavigationVM is registered for the navigation activity, the record goes to that view
 * manager; otherwise sendNotification posts a notification whose tap opens SplashActivity with the
 * record attached. onNewToken hands each refreshed token to RegistrationToFcm.
 */
package com.lordalio.datahub.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.FcmNotificationData;
import com.lordalio.datahub.datamodel.IncidentsResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.ui.SplashActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.ViewManagers.navigation.NavigationVM;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class DataHubFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "DataHubFcmMsgService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The token goes to RegistrationToFcm with no callback; that class uploads and caches a
        // non-empty token, or logs out and clears the cached key when the token is null or empty.
        RegistrationToFcm registrationToFcm = RegistrationToFcm.newInstance(getApplicationContext());
        registrationToFcm.setRegistrationData(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // IDs of the signed-in account; when either is null, the matching customer or user filter
        // below is skipped and the message is accepted.
        Integer userID = DataCach.getInt("UserID");
        Integer customerID = DataCach.getInt("CustomerID");

        ///### Incidents Messages <<<<<
        if (remoteMessage.getData().get("T") != null && !(remoteMessage.getData().get("T")).isEmpty() && (remoteMessage.getData().get("T")).equals("1")) {
            // An incident whose CID names a different customer is dropped; CID, ID and AID must be
            // decimal integer strings, because the parseInt calls here are not guarded.
            if (remoteMessage.getData().get("CID") != null && !(remoteMessage.getData().get("CID")).isEmpty())
                if (customerID != null && !customerID.equals(Integer.parseInt(remoteMessage.getData().get("CID")))) return;
            // Payload keys that are absent or empty leave the matching IncidentsResultData field
            // at its default.
            IncidentsResultData incidentsResultData = new IncidentsResultData();
            if (remoteMessage.getData().get("Alert") != null && !(remoteMessage.getData().get("Alert")).isEmpty())
                incidentsResultData.Discrepancy = remoteMessage.getData().get("Alert");
            if (remoteMessage.getData().get("ID") != null && !(remoteMessage.getData().get("ID")).isEmpty())
                incidentsResultData.AWBTrackerMonitorID = Integer.parseInt(remoteMessage.getData().get("ID"));
            if (remoteMessage.getData().get("AID") != null && !(remoteMessage.getData().get("AID")).isEmpty())
                incidentsResultData.AirWayBillID = Integer.parseInt(remoteMessage.getData().get("AID"));
            if (remoteMessage.getData().get("AWB") != null && !(remoteMessage.getData().get("AWB")).isEmpty())
                incidentsResultData.AirWayBillNo = remoteMessage.getData().get("AWB");
            if (remoteMessage.getData().get("DTP") != null && !(remoteMessage.getData().get("DTP")).isEmpty())
                incidentsResultData.DiscrepancyType = remoteMessage.getData().get("DTP");

            // All four conditions must hold for live delivery: a foreground instance exists, it
            // reports foreground, a view manager list exists for navigationActivity, and it holds
            // at least one NavigationVM; only the first NavigationVM receives the incident.
            if (AppContext.getForegroundInstance() != null && AppContext.getForegroundInstance().isForeground() && AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity) != null && AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity).getManagersByType(NavigationVM.class).size() > 0)
                //--- call front end
                AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity).getManagersByType(NavigationVM.class).get(0).incidentsFcmNotificationMessage(incidentsResultData);
            else {
                // Records in DataCach that an incident arrived while no navigation screen could
                // show it, then posts the incident notification.
                DataCach.setData("incidents_fcm", true);
                //--- notifications
                sendNotification(incidentsResultData);
            }
        }
        ///### Incidents Messages >>>>>
        else {
            // General messages read the keys Alert, ID, UID, CID, Type, ChatID, RefID, RefType,
            // Ref, FromWU and DelResolved; the numeric ones go through unguarded parseInt calls.
            FcmNotificationData fcmNotificationData = new FcmNotificationData();
            if (remoteMessage.getData().get("Alert") != null && !(remoteMessage.getData().get("Alert")).isEmpty())
                fcmNotificationData.Message = remoteMessage.getData().get("Alert");
            if (remoteMessage.getData().get("ID") != null && !(remoteMessage.getData().get("ID")).isEmpty())
                fcmNotificationData.ID = Integer.parseInt(remoteMessage.getData().get("ID"));
            // UID is checked below against the cached UserID, so a message for another account
            // never reaches the UI or the notification tray.
            if (remoteMessage.getData().get("UID") != null && !(remoteMessage.getData().get("UID")).isEmpty())
                fcmNotificationData.UID = Integer.parseInt(remoteMessage.getData().get("UID"));
            if (remoteMessage.getData().get("CID") != null && !(remoteMessage.getData().get("CID")).isEmpty())
                fcmNotificationData.CID = Integer.parseInt(remoteMessage.getData().get("CID"));
            if (remoteMessage.getData().get("Type") != null && !(remoteMessage.getData().get("Type")).isEmpty())
                fcmNotificationData.NotificationType = remoteMessage.getData().get("Type");
            if (remoteMessage.getData().get("ChatID") != null && !(remoteMessage.getData().get("ChatID")).isEmpty())
                fcmNotificationData.MainNotificationID = Integer.parseInt(remoteMessage.getData().get("ChatID"));
            if (remoteMessage.getData().get("RefID") != null && !(remoteMessage.getData().get("RefID")).isEmpty())
                fcmNotificationData.ReferenceID = Integer.parseInt(remoteMessage.getData().get("RefID"));
            if (remoteMessage.getData().get("RefType") != null && !(remoteMessage.getData().get("RefType")).isEmpty())
                fcmNotificationData.ReferenceType = remoteMessage.getData().get("RefType");
            if (remoteMessage.getData().get("Ref") != null && !(remoteMessage.getData().get("Ref")).isEmpty())
                fcmNotificationData.Reference = remoteMessage.getData().get("Ref");
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other
            // non-empty text gives false.
            if (remoteMessage.getData().get("FromWU") != null && !(remoteMessage.getData().get("FromWU")).isEmpty())
                fcmNotificationData.FromWebUser = Boolean.parseBoolean(remoteMessage.getData().get("FromWU"));
            if (remoteMessage.getData().get("DelResolved") != null && !(remoteMessage.getData().get("DelResolved")).isEmpty())
                fcmNotificationData.DelResolved = Integer.parseInt(remoteMessage.getData().get("DelResolved"));

            //--- check incoming message for current account
            if (userID != null && !userID.equals(fcmNotificationData.UID)) return;

            //--- check if app is on
            if (AppContext.getForegroundInstance() != null && AppContext.getForegroundInstance().isForeground() && AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity) != null && AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity).getManagersByType(NavigationVM.class).size() > 0)
                //--- call front end
                AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity).getManagersByType(NavigationVM.class).get(0).messageReceived(null, fcmNotificationData);
            else
                //--- notifications
                sendNotification(fcmNotificationData);
        }
    }

    /**
     * The notification ID depends on NotificationType: "Chat" gives ID 1 and the chat title, any
     * other value gives ID 2. Because notify with an existing ID replaces that notification, two
     * chats in a row leave one chat notification, while a chat followed by a general message
     * leaves two.
     */
    private void sendNotification(FcmNotificationData fcmNotificationData) {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, SplashActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing SplashActivity has the activities above it
        // cleared and gets this intent through onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String title = fcmNotificationData.NotificationType.equals("Chat") ? "DataHub - Chat" : "DataHub - Notification";
        Integer iNotifyID = fcmNotificationData.NotificationType.equals("Chat") ? 1 : 2;

        Bundle bundle = new Bundle();
        // The incident variant stores its record under the same "PUSH_NOTIFICATION_DATA" key with
        // a different class, so whoever reads the extra tells the two apart by its type.
        bundle.putSerializable("PUSH_NOTIFICATION_DATA", fcmNotificationData);
        intent.putExtras(bundle);

        // The request code equals the notification ID, and FLAG_CANCEL_CURRENT cancels the earlier
        // PendingIntent with that code, so a replaced notification's tap data is dropped along
        // with it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, iNotifyID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Runs before the builder so the "default" channel exists on API 26+; a notification
        // posted to a missing channel is not shown there.
        initChannels(context);

        // The channel ID must match the id created in initChannels.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int blue = ContextCompat.getColor(context, R.color.colorBlue);

        // On API 26+ the channel's settings govern sound, vibration and lights, so these builder
        // values take effect only on older versions.
        notificationBuilder.setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSound(defaultSoundUri)
                .setLights(blue, 1000, 1000)
                .setSmallIcon(R.drawable.notification_push)
                .setColor(ContextCompat.getColor(context, R.color.colorBlue))
                .setTicker("You have a new notification.")
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(fcmNotificationData.Message);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(iNotifyID, notificationBuilder.build());
    }
    /**
     * Incident notifications use the fixed ID 3, so they never replace chat (1) or general (2)
     * notifications, but each new incident replaces the previous incident notification and cancels
     * its PendingIntent.
     */
    private void sendNotification(IncidentsResultData incidentsResultData) {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Integer iNotifyID = 3;

        Bundle bundle = new Bundle();
        bundle.putSerializable("PUSH_NOTIFICATION_DATA", incidentsResultData);
        intent.putExtras(bundle);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, iNotifyID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        initChannels(context);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int blue = ContextCompat.getColor(context, R.color.colorBlue);

        notificationBuilder.setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSound(defaultSoundUri)
                .setLights(blue, 1000, 1000)
                .setSmallIcon(R.drawable.notification_push)
                .setColor(ContextCompat.getColor(context, R.color.colorBlue))
                .setTicker("You have a new notification.")
                .setAutoCancel(true)
                .setContentTitle("DataHub - Incidents")
                .setContentText(incidentsResultData.Discrepancy);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(iNotifyID, notificationBuilder.build());
    }

    /**
     * Channels exist only from API 26, so older devices return at once. Creating a channel whose
     * ID already exists does not create a duplicate and at most updates its name and description,
     * so calling this before every notification is harmless.
     */
    private void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < 26) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String id = "default";
        CharSequence name = "Channel name"; // The user-visible name of the channel.
        String description = "Channel description"; // The user-visible description of the channel.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Scans the running processes and returns true only when one whose process name equals this
     * package has IMPORTANCE_FOREGROUND; a null process list yields false.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

}
