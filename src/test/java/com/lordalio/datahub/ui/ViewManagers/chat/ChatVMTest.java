/*
 * Tests the chat screens end to end under Robolectric. Rooms are listed from the drawer or from
 * the dashboard's chat tab and one thread is opened. Messages are sent from this device and arrive
 * from another over the server's chat socket. Unread counts show on the toolbar badge, and a room
 * link opens an AWB detail. The public static helpers can be called from other test classes.
 * otherSide writes one JSON line to DataHubServer.CHAT_PORT, badge reads the count, clickLink
 * fires a span, and awbDetailOpened checks the last started intent. openNewestChat is the common
 * path into thread 1101.
 */
package com.lordalio.datahub.ui.ViewManagers.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.server.DataHubServer;
import com.lordalio.datahub.ui.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ChatVMTest {

    @After
    public void tearDown() {
        AppRun.stopSocket();
    }

    /** The user of another device writes a line into the chat socket; returns once the server has sent it on. */
    public static void otherSide(String json) throws IOException {
        // Each call opens its own TCP connection to the local host on CHAT_PORT and sends one
        // CRLF-terminated UTF-8 line.
        try (Socket socket = new Socket("127.0.0.1", DataHubServer.CHAT_PORT)) {
            socket.getOutputStream().write((json + "\r\n").getBytes(StandardCharsets.UTF_8));
            // read blocks until the server writes a byte or closes the stream, with no timeout;
            // without it, the caller's next wait could race the server.
            socket.getInputStream().read();
        }
    }

    /** The navigation toolbar's badge: unread chats plus unread notifications. */
    public static String badge(StartActivity navigation) {
        // The count is compared as text, for example "3" before a new message arrives and "4"
        // after.
        return AppRun.text(navigation.findViewById(R.id.flToolbar_container), R.id.tvNotificationCount);
    }

    /** Clicks the link that a row's or a dialog's text view holds. */
    public static void clickLink(View root, int textViewId) {
        // Only the first ClickableSpan is used; text without one throws
        // ArrayIndexOutOfBoundsException, and text that is not Spanned throws ClassCastException.
        TextView link = root.findViewById(textViewId);
        Spanned text = (Spanned) link.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
    }

    /** The AWB whose detail screen the app started last (only its intent: the screen is another job's). */
    public static AwbResultData awbDetailOpened() {
        Intent intent = AppRun.nextIntent();
        // The screen type is checked through the KEY_ACTIVITY_TYPE extra, because the detail
        // screen is never built here.
        assertEquals("awbDetailActivity", intent.getStringExtra(Constants.KEY_ACTIVITY_TYPE));
        return StartActivity.getReturnDataFromIntent(AwbResultData.class, intent);
    }

    static ListView rooms(StartActivity navigation, int containerId) {
        // Both the chat section and the dashboard's chat tab hold an lvChatRooms, so the search
        // starts from containerId.
        return navigation.findViewById(containerId).findViewById(R.id.lvChatRooms);
    }

    /** Opens the chat rooms from the drawer, then the newest room (thread 1101 of AWB 101, unread). */
    static StartActivity openNewestChat(StartActivity navigation) {
        AppRun.openDrawerItem(navigation, R.id.nav_chat);
        ListView rooms = rooms(navigation, R.id.fragment_container_chat);
        // The account has three rooms, and the newest, 1101, comes first.
        AppRun.idleUntil(() -> AppRun.rows(rooms) == 3);
        assertEquals(Integer.valueOf(1101), ((NotificationResultData) rooms.getItemAtPosition(0)).ID);
        // Clicking row 0 starts the chat screen, which AppRun.next builds.
        shadowOf(rooms).performItemClick(0);
        StartActivity chat = AppRun.next();
        assertEquals(StartActivity.ActivityType.chatActivity, chat._activityType);
        RecyclerView list = chat.findViewById(R.id.lvChat);
        // the first page, up to the newest 10 messages
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return chat;
    }

    private static String message(StartActivity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.lvChat);
        // A RecyclerView outside a window has no layout and so no view holders; laying it out at
        // 1080x1920 binds the rows, and position 0 holds the newest message.
        list.layout(0, 0, 1080, 1920);
        return AppRun.text(list.findViewHolderForAdapterPosition(position).itemView, R.id.tvMessage);
    }

    @Test
    public void sentMessageComesBackOverSocketIntoThread() throws Exception {
        AppRun.server();
        StartActivity chat = openNewestChat(AppRun.signIn("john@datahub.test", "secret1"));
        EditText text = chat.findViewById(R.id.etMessage);
        View send = chat.findViewById(R.id.ibSendMessage);
        // Whitespace alone keeps send disabled, while real text enables it.
        text.setText("   ");
        assertFalse(send.isEnabled());
        text.setText("Is it still cold?");
        assertTrue(send.isEnabled());
        send.performClick();
        RecyclerView list = chat.findViewById(R.id.lvChat);
        // The thread holds 3 messages; the sent one is counted when it comes back over the socket,
        // making 4.
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Is it still cold?", message(chat, 0));
        // The field is emptied after a send.
        assertEquals("", text.getText().toString());
    }

    @Test
    public void otherSideMessageKeepsDraftAndReturningMarksRoomRead() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        StartActivity chat = openNewestChat(navigation);
        AppRun.idleUntil(() -> badge(navigation).equals("3"));
        EditText text = chat.findViewById(R.id.etMessage);
        text.setText("Half written");
        // The line is for thread 1101, the one that is open. It has to join the list without
        // touching the half-written draft, and it raises the badge from 3 to 4.
        otherSide("{\"MainNotificationID\":1101,\"FromWebUser\":false,\"Message\":\"Landed in MIA.\"}");
        RecyclerView list = chat.findViewById(R.id.lvChat);
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Landed in MIA.", message(chat, 0));
        assertEquals("Half written", text.getText().toString());
        // the room is unread again until the user leaves the chat
        ListView rooms = rooms(navigation, R.id.fragment_container_chat);
        AppRun.idleUntil(() -> badge(navigation).equals("4") && AppRun.rows(rooms) == 3 && ((NotificationResultData) rooms.getItemAtPosition(0)).DeliveredResolved == 0);
        // Back finishes the chat with a result, but separate controllers do not pass results on.
        // receiveResult hands the chat's result intent to the navigation screen, after which the
        // badge is back at 3.
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        shadowOf(navigation).receiveResult(chat.getIntent(), Activity.RESULT_OK, shadowOf(chat).getResultIntent());
        AppRun.idleUntil(() -> badge(navigation).equals("3"));
    }

    @Test
    public void otherSideMessageInLongThreadAddsOnlyItself() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        // Nine messages before opening make 3 + 9 = 12 in the thread, of which the first page
        // loads 10.
        for (int i = 1; i <= 9; i++) {
            otherSide("{\"MainNotificationID\":1101,\"FromWebUser\":false,\"Message\":\"Update " + i + "\"}");
        }
        StartActivity chat = openNewestChat(navigation);
        RecyclerView list = chat.findViewById(R.id.lvChat);
        assertEquals(10, list.getAdapter().getItemCount());
        otherSide("{\"MainNotificationID\":1101,\"FromWebUser\":false,\"Message\":\"Landed in MIA.\"}");
        // The new message adds one row, 10 to 11; waiting for more than 10 and then asserting
        // exactly 11 also catches a row that was added twice.
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() > 10);
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Landed in MIA.", message(chat, 0));
    }

    @Test
    public void messageForClosedChatCountsAndRefreshesRooms() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        AppRun.openDrawerItem(navigation, R.id.nav_chat);
        ListView rooms = rooms(navigation, R.id.fragment_container_chat);
        AppRun.idleUntil(() -> AppRun.rows(rooms) == 3);
        // tvShowUnread narrows the list to unread rooms: 1 of 3 here, with the badge at 4.
        navigation.findViewById(R.id.fragment_container_chat).findViewById(R.id.tvShowUnread).performClick();
        AppRun.idleUntil(() -> AppRun.rows(rooms) == 1 && badge(navigation).equals("4"));
        // Thread 1121 was not the one unread row, so its message adds a second unread room and
        // raises the badge to 5. That room, now the newest, comes first with the new text as
        // LastMessage.
        otherSide("{\"MainNotificationID\":1121,\"FromWebUser\":false,\"Message\":\"Please rate the delivery.\"}");
        AppRun.idleUntil(() -> AppRun.rows(rooms) == 2 && badge(navigation).equals("5"));
        assertEquals("Please rate the delivery.", ((NotificationResultData) rooms.getItemAtPosition(0)).LastMessage);
    }

    @Test
    public void markAllAsReadLeavesNoUnreadRoom() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        AppRun.openDrawerItem(navigation, R.id.nav_chat);
        View section = navigation.findViewById(R.id.fragment_container_chat);
        ListView rooms = rooms(navigation, R.id.fragment_container_chat);
        AppRun.idleUntil(() -> AppRun.rows(rooms) == 3 && badge(navigation).equals("4"));
        section.findViewById(R.id.tvShowUnread).performClick();
        AppRun.idleUntil(() -> AppRun.rows(rooms) == 1);
        // Marking all as read empties the filtered list, shows llNoResultChat and lowers the badge
        // from 4 to 3.
        section.findViewById(R.id.tvMarkAllAsRead).performClick();
        AppRun.idleUntil(() -> section.findViewById(R.id.llNoResultChat).getVisibility() == View.VISIBLE && badge(navigation).equals("3"));
        assertEquals(0, AppRun.rows(rooms));
    }

    @Test
    public void dashboardChatTabRoomLinkOpensAwbDetail() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        ((TabLayout) navigation.findViewById(R.id.tab_dashboard)).getTabAt(3).select();
        ListView rooms = rooms(navigation, R.id.chat_container);
        AppRun.idleUntil(() -> AppRun.rows(rooms) == 3);
        // getView builds a fresh row 0 without a list layout; its tvNumber link starts the detail
        // of AWB 101, checked only through the intent.
        clickLink(rooms.getAdapter().getView(0, null, rooms), R.id.tvNumber);
        assertEquals(Integer.valueOf(101), awbDetailOpened().ID);
    }
}
