/*
 * Robolectric tests of the AWB detail screen, run against the stub server that AppRun starts.
 * awbList signs in, switches the dashboard to its AWB tab and waits for rows. openAwb then taps
 * one AWB's row and hands back the detail screen it opened. awbList must run before openAwb,
 * because openAwb reads the list that awbList filled, and several detail screens can be opened
 * from one list. The tests check the consignee, product, charge and attachment sections, which
 * vary with the order's state and with the signed-in party, and also the chat intent and the
 * attachment downloads that back deletes. DashboardLineChartVMTest also uses awbList.
 */
package com.lordalio.datahub.ui.ViewManagers.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.ui.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AwbDetailVMTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failing ones, so no test leaves the socket
        // open for the next.
        AppRun.stopSocket();
    }

    /** Signs in and shows the dashboard's AWB list. */
    public static StartActivity awbList(String login, String password) throws Exception {
        // The server must be up before signIn, which logs in through it.
        AppRun.server();
        StartActivity navigation = AppRun.signIn(login, password);
        ((TabLayout) navigation.findViewById(R.id.tab_dashboard)).getTabAt(1).select();
        ListView list = navigation.findViewById(R.id.lvAwb);
        // Any row at all ends the wait, so callers must not assume the whole list has loaded.
        AppRun.idleUntil(() -> AppRun.rows(list) > 0);
        return navigation;
    }

    /** Taps the list's row of the AWB number and returns its detail screen once its attachments are in. */
    public static StartActivity openAwb(StartActivity navigation, String awbNumber) {
        ListView list = navigation.findViewById(R.id.lvAwb);
        int row = 0;
        // The comparison uses AirWayBillNo without its prefix ("12345675", where the row shows
        // "001-12345675"). The loop has no upper bound, so the AWB must be in the list.
        while (!awbNumber.equals(((AwbResultData) list.getItemAtPosition(row)).AirWayBillNo)) {
            row++;
        }
        // No row view is passed; the id is simply the position.
        list.performItemClick(null, row, row);
        StartActivity detail = AppRun.startedForResult(navigation);
        GridView grid = detail.findViewById(R.id.gvAwbAttachment);
        // Either condition ends the wait. Some AWBs, such as the invoiced one billed to another
        // party, show the attachments container, so waiting only for a grid adapter could miss
        // them.
        AppRun.idleUntil(() -> grid.getAdapter() != null || visibility(detail, R.id.flAwbAttachmentsContainer) == View.VISIBLE);
        return detail;
    }

    private static int visibility(StartActivity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    private static int count(StartActivity screen, int id) {
        View view = screen.findViewById(id);
        // Every view passed here must be a GridView or a LinearLayout; any other type fails the
        // cast. The GridView branch counts adapter items, while the LinearLayout branch counts
        // inflated children.
        return view instanceof GridView ? ((GridView) view).getAdapter().getCount() : ((LinearLayout) view).getChildCount();
    }

    @Test
    public void awbFromListShowsProductsAndAttachments() throws Exception {
        StartActivity detail = openAwb(awbList("john@datahub.test", "secret1"), "12345675");
        assertEquals("Fresh Flowers NY", AppRun.text(detail, R.id.tvConsigneeName));
        assertEquals("PO-1001", AppRun.text(detail, R.id.tvRefNumber));
        assertEquals(1, count(detail, R.id.llAwbContainer));
        assertEquals(2, count(detail, R.id.llAwbProductsContainer));
        assertEquals(2, count(detail, R.id.gvAwbAttachment));

        detail.findViewById(R.id.tvChatClick).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("chatActivity", chat.getStringExtra(Constants.KEY_ACTIVITY_TYPE));
        NotificationResultData thread = StartActivity.getReturnDataFromIntent(NotificationResultData.class, chat);
        assertEquals("001-12345675", thread.Reference);
        assertEquals(Integer.valueOf(1101), thread.ID);
    }

    @Test
    public void chargesOnlyForTheBillToPartyOfACompleteOrInvoicedOrder() throws Exception {
        StartActivity navigation = awbList("john@datahub.test", "secret1");
        StartActivity complete = openAwb(navigation, "40000033");
        assertEquals(View.VISIBLE, visibility(complete, R.id.rlCharges));
        assertEquals(3 + 1, count(complete, R.id.llAwbChargesContainer));
        // The same AWB shows one attachment fewer to the consignee (see
        // consigneeGetsNoChargesNorInvoices), so the second item here is tied to the bill-to
        // party.
        assertEquals(2, count(complete, R.id.gvAwbAttachment));

        // The same navigation screen serves all three openAwb calls; the list is not reloaded
        // between them.
        StartActivity open = openAwb(navigation, "12345675");
        assertEquals(View.GONE, visibility(open, R.id.rlCharges));
        assertEquals(View.VISIBLE, visibility(open, R.id.tvNoAwbCharges));

        // invoiced, but billed to another party: neither charges nor its invoice
        StartActivity notBillTo = openAwb(navigation, "50000044");
        assertEquals(View.GONE, visibility(notBillTo, R.id.rlCharges));
        assertEquals(View.VISIBLE, visibility(notBillTo, R.id.flAwbAttachmentsContainer));
    }

    @Test
    public void consigneeGetsNoChargesNorInvoices() throws Exception {
        StartActivity complete = openAwb(awbList("consignee@datahub.test", "secret2"), "40000033");
        assertEquals(View.GONE, visibility(complete, R.id.rlCharges));
        assertEquals(View.VISIBLE, visibility(complete, R.id.tvNoAwbCharges));
        assertEquals(1, count(complete, R.id.gvAwbAttachment));
    }

    @Test
    public void attachmentsAreDownloadedToFilesThatBackDeletes() throws Exception {
        StartActivity navigation = awbList("john@datahub.test", "secret1");
        StartActivity detail = openAwb(navigation, "40000033");
        File media = detail.getExternalMediaDirs()[0];
        ((GridView) detail.findViewById(R.id.gvAwbAttachment)).performItemClick(null, 0, 0);
        File invoice = new File(media, "603_invoice.pdf");
        AppRun.idleUntil(invoice::exists);
        // The downloaded copy must match the stub server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/invoice.pdf").toPath()), Files.readAllBytes(invoice.toPath()));
        // The started activity wraps the viewer intent in Intent.EXTRA_INTENT, so the test unwraps
        // it before checking ACTION_VIEW.
        Intent preview = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, preview.getAction());

        detail.findViewById(R.id.tvChargesClick).performClick();
        // The second entry of the charges popup builds the charges PDF, which is then offered
        // through an ACTION_SEND intent.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvItem2).performClick();
        File charges = new File(media, "AirWayBill_Charges_001-40000033.pdf");
        AppRun.idleUntil(charges::exists);
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        detail.onBackPressed();
        // Back must delete both the invoice and the charges PDF, leaving the media directory
        // empty.
        assertEquals(0, media.list().length);

        // listed, but its file is not on the server
        StartActivity missing = openAwb(navigation, "20000011");
        ((GridView) missing.findViewById(R.id.gvAwbAttachment)).performItemClick(null, 0, 0);
        // ShadowToast returns null until some toast has been shown, so this waits for the first
        // toast after the tap.
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(missing.getString(R.string.file_not_found_msg), ShadowToast.getTextOfLatestToast());
    }
}
