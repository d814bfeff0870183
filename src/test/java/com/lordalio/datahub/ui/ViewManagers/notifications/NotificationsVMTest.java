/*
 * Tests the notifications section of the navigation screen, which setup opens after sign-in and
 * waits on until it lists six notifications and the badge reads 4. The tests mark one notification
 * read by tapping it, mark all read, and push new notifications through the server's socket or
 * straight into the view manager list, then check rows, badge and dialogs. row() reads a
 * position's data item so checks go by ID and fields rather than view text.
 */
package com.lordalio.datahub.ui.ViewManagers.notifications;

import static com.lordalio.datahub.ui.ViewManagers.chat.ChatVMTest.badge;
import static com.lordalio.datahub.AppRun.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.server.DataHubServer;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.chat.ChatVMTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test gets a new sign-in and notifications section from the setup method below.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsVMTest {
    /**
     * The three fields are set in setup and used by every test.
     */
    private StartActivity _navigation;
    private View _section;
    private ListView _list;

    @Before
    public void openNotifications() throws Exception {
        AppRun.server();
        _navigation = AppRun.signIn("john@datahub.test", "secret1");
        AppRun.openDrawerItem(_navigation, R.id.nav_notifications);
        _section = _navigation.findViewById(R.id.fragment_container_notifications);
        _list = _section.findViewById(R.id.lvNotification);
        // Waiting for both the rows and the badge means every test starts with the list and the
        // unread count loaded.
        AppRun.idleUntil(() -> rows(_list) == 6 && badge(_navigation).equals("4"));
    }

    @After
    public void tearDown() {
        AppRun.stopSocket();
    }

    /**
     * Casts the adapter item at a position; callers find positions by ID first.
     */
    private NotificationResultData row(int position) {
        return (NotificationResultData) _list.getItemAtPosition(position);
    }

    @Test
    public void rowMarksReadAndItsDialogLinkOpensTheAttachmentsAwb() {
        int position = 0;
        while (row(position).ID != 1002) position++;
        // Tapping a row both marks it read and opens its message dialog.
        shadowOf(_list).performItemClick(position);
        // The badge dropping from 4 to 3 shows the mark-read reply arrived.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && badge(_navigation).equals("3"));
        assertEquals(Integer.valueOf(1), row(position).DeliveredResolved);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New air waybill document", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        // Clicks the link in the dialog's number view, which opens the air waybill detail.
        ChatVMTest.clickLink(dialog.getWindow().getDecorView(), R.id.tvNumber);
        assertEquals(Integer.valueOf(101), ChatVMTest.awbDetailOpened().ID);
    }

    @Test
    public void rowClickedBeforeAPushArrivesIsTheOneMarkedRead() {
        int position = 0;
        while (row(position).ID != 1002) position++;
        // The data object is kept, not the position, because the push below shifts every row down
        // one.
        NotificationResultData clicked = row(position);
        shadowOf(_list).performItemClick(position);
        // a socket notification goes to the top before the mark-read reply arrives
        NotificationResultData pushed = new NotificationResultData();
        pushed.ReferenceType = "AWB";
        pushed.Reference = "045-20000011";
        // Delivers the push straight to the navigation screen's view manager list, as if it came
        // from the socket.
        AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity).onUpdateNotificationListListener(pushed, true, false);
        // The object tapped, not whatever now sits at its old position, must be the one marked
        // read.
        AppRun.idleUntil(() -> Integer.valueOf(1).equals(clicked.DeliveredResolved));
        assertEquals("New air waybill document", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void markAllAsReadLeavesNoUnreadNotification() {
        // Showing only unread notifications leaves three rows.
        _section.findViewById(R.id.tvShowUnread).performClick();
        AppRun.idleUntil(() -> rows(_list) == 3);
        _section.findViewById(R.id.tvMarkAllAsRead).performClick();
        // Waits for both the empty-state view and the badge's new value.
        AppRun.idleUntil(() -> _section.findViewById(R.id.llNoResultNotification).getVisibility() == View.VISIBLE && badge(_navigation).equals("1"));
        assertEquals(0, rows(_list));
    }

    @Test
    public void notificationFromSocketGoesToTop() {
        // Sends the notification as JSON over the server's socket to the signed-in client.
        DataHubServer.broadcast("{\"ID\":1008,\"NotificationType\":\"Notification\",\"ReferenceType\":\"AWB\",\"ReferenceID\":102,"
                + "\"Reference\":\"045-20000011\",\"Message\":\"AWB 045-20000011 arrived\",\"DeliveredResolved\":0}");
        // One row more than the six loaded in setup.
        AppRun.idleUntil(() -> rows(_list) == 7);
        assertEquals("AWB 045-20000011 arrived", row(0).Message);
    }
}
