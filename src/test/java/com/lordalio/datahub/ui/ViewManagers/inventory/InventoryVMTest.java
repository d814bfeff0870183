/*
 * Drives the inventory screens end to end in Robolectric against a local test server, signing in
 * and opening the drawer's inventory item before each scenario. Each test waits on the main looper
 * for the BOL list's first page, then taps rows, row menus and dialogs to reach the products,
 * product detail, filter, BOL detail and receipt views. Screens opened for a result are fetched
 * with AppRun.startedForResult and checked through their text views. Waiting before tapping
 * matters throughout, because rows and dialogs exist only after the asynchronous answers arrive.
 */
package com.lordalio.datahub.ui.ViewManagers.inventory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.datamodel.BolResultData;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.dashboard.AwbDetailVMTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric gives each test real Android views, dialogs and a main looper that the test advances
 * by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryVMTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so no socket opened during sign-in carries into the
        // next test.
        AppRun.stopSocket();
    }

    /** Signs in and picks the drawer's inventory, as a user would; returns the navigation screen. */
    private static StartActivity inventory() throws Exception {
        // Every test in this class starts the server before signing in.
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        AppRun.openDrawerItem(navigation, R.id.nav_inventory);
        return navigation;
    }

    /** Waits for the list's first page and returns the BOL numbers that it shows. */
    private static String[] bolNumbers(ListView list) {
        // The list fills only when the first page's answer arrives, so this waits for at least one
        // row before reading it.
        AppRun.idleUntil(() -> AppRun.rows(list) > 0);
        List<String> numbers = new ArrayList<>();
        // Stops at the first null item as well as at the count, so a position with no data item
        // behind it is never cast.
        for (int i = 0; i < list.getCount() && list.getItemAtPosition(i) != null; i++) {
            numbers.add(((BolResultData) list.getItemAtPosition(i)).BillOfLadingNo);
        }
        return numbers.toArray(new String[0]);
    }

    /** Taps the row of the BOL number and returns the products screen that opens. */
    private static StartActivity openBol(StartActivity navigation, String bolNumber) {
        ListView list = navigation.findViewById(R.id.lvBol);
        // The row is found by its number rather than a fixed position, so the test doesn't depend
        // on the order the server sends.
        int row = Arrays.asList(bolNumbers(list)).indexOf(bolNumber);
        // With a null view, performItemClick still calls the list's item click listener with this
        // position and id.
        list.performItemClick(null, row, row);
        // The tap makes the navigation screen start the products screen for a result, which is
        // then built and returned.
        return AppRun.startedForResult(navigation);
    }

    private static void tapFirstProduct(StartActivity products) {
        ListView list = products.findViewById(R.id.lvBolProduct);
        // Products load after the screen opens, so there must be a row before the first one is
        // tapped.
        AppRun.idleUntil(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void inventoryToProductInventoryDetail() throws Exception {
        StartActivity products = openBol(inventory(), "BOL-2024-001");
        tapFirstProduct(products);
        StartActivity detail = AppRun.startedForResult(products);
        AppRun.idleUntil(() -> !AppRun.text(detail, R.id.tvQuantity).isEmpty());
        // Joining the six header fields with spaces checks them in one assertion and shows the
        // whole header on failure.
        assertEquals("Rosas del Ecuador Roses BOL-2024-001 Miami Cold Storage Premium 60cm", String.join(" ", AppRun.text(detail, R.id.tvProducer), AppRun.text(detail, R.id.tvProduct),
                AppRun.text(detail, R.id.tvBolNumber), AppRun.text(detail, R.id.tvWarehouse), AppRun.text(detail, R.id.tvLabel), AppRun.text(detail, R.id.tvSize)));
        // received 20, none scrapped, 10 + 5 sent on air waybills: summed over its two inventory rows (12 + 8, 2 + 3, 10 + 5)
        assertEquals("20 5 15", String.join(" ", AppRun.text(detail, R.id.tvQuantity), AppRun.text(detail, R.id.tvAvailableQuantity), AppRun.text(detail, R.id.tvAssignedQuantity)));
    }

    @Test
    public void filterNarrowsTheList() throws Exception {
        StartActivity navigation = inventory();
        ListView list = navigation.findViewById(R.id.lvBol);
        // at first only BOLs with stock left
        assertArrayEquals(new String[]{"BOL-2024-002", "BOL-2024-001"}, bolNumbers(list));

        // The filter dialog must be held in a variable now, because the producer picker opened
        // next becomes the latest dialog.
        navigation.findViewById(R.id.rlFilterContainer).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.btnDotsProducerName).performClick();
        // The picker's list is shown only once its data loads, so this polls the latest dialog
        // until that list exists.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lvList) != null);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvList)).performItemClick(null, 0, 0);
        ((SwitchCompat) filter.findViewById(R.id.scQuantity)).setChecked(false);
        // Searching applies both changes: the first producer in the picker and the stock-only
        // switch turned off.
        filter.findViewById(R.id.btnSearch).performClick();
        // With the switch off, a BOL with no stock left now appears, and the producer narrows the
        // rest.
        assertArrayEquals(new String[]{"BOL-2024-003", "BOL-2024-001"}, bolNumbers(list));
        // The badge counts one active filter after these two changes.
        assertEquals("1", AppRun.text(navigation, R.id.tvFilterCount));
    }

    @Test
    public void listDrawsAfterAFilterWithNoMatch() throws Exception {
        StartActivity navigation = inventory();
        // The first page is awaited before the filter opens, so its answer can't land after the
        // search.
        bolNumbers(navigation.findViewById(R.id.lvBol));
        navigation.findViewById(R.id.rlFilterContainer).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.etBolNumber)).setText("BOL-NONE");
        filter.findViewById(R.id.btnSearch).performClick();
        // The search shows a progress dialog right away; it is captured here so the loop can tell
        // when the answer has arrived.
        Dialog loader = ShadowDialog.getLatestDialog();
        // a device lays out and draws each frame, while the answer loads and after it
        View screen = navigation.getWindow().getDecorView();
        // The bitmap matches the window's size so each draw covers the whole screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // A one-element array, because a lambda can't assign a local counter.
        int[] framesAfterAnswer = {0};
        AppRun.idleUntil(() -> {
            AppRun.frame(screen, canvas);
            // Keeps drawing until the loader is gone and then three frames more, so the empty
            // result is laid out and drawn; the test passes if no frame throws.
            return !loader.isShowing() && ++framesAfterAnswer[0] > 3;
        });
    }

    @Test
    public void productWithoutInventoryOpensNothing() throws Exception {
        StartActivity navigation = inventory();
        // the first page is shown before Clear is tapped, or its late answer would fill the cleared list
        bolNumbers(navigation.findViewById(R.id.lvBol));
        // Clear resets the filters, including the stock-only one, so a BOL with no stock can then
        // be opened.
        navigation.findViewById(R.id.tvClear).performClick();
        StartActivity products = openBol(navigation, "BOL-2024-003");
        tapFirstProduct(products);
        assertEquals(products.getString(R.string.there_is_no_inventory_msg), ShadowToast.getTextOfLatestToast());
        // the last screen started is still the one before the products
        assertEquals(StartActivity.ActivityType.navigationActivity.name(), shadowOf(products).peekNextStartedActivityForResult().intent.getStringExtra(Constants.KEY_ACTIVITY_TYPE));
    }

    @Test
    public void bolDetailShowsReceiptsAndTheirProducts() throws Exception {
        StartActivity navigation = inventory();
        ListView list = navigation.findViewById(R.id.lvBol);
        int row = Arrays.asList(bolNumbers(list)).indexOf("BOL-2024-001");
        // getView builds a fresh row for that position; its menu button opens the same popup a
        // shown row would.
        list.getAdapter().getView(row, null, list).findViewById(R.id.ibMenu).performClick();
        // The popup's third item opens the BOL detail screen for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvItem3).performClick();
        StartActivity detail = AppRun.startedForResult(navigation);
        // The grid must be both shown and given an adapter before its tiles can be built.
        AppRun.idleUntil(() -> detail.findViewById(R.id.gvBolAttachment).isShown() && ((GridView) detail.findViewById(R.id.gvBolAttachment)).getAdapter() != null);
        assertEquals("Received Rosas del Ecuador", AppRun.text(detail, R.id.tvStatus) + " " + AppRun.text(detail, R.id.tvProducer));
        // the attachment that the server sends with no type is a generic tile named N/A
        GridView attachments = detail.findViewById(R.id.gvBolAttachment);
        // Position 2 is the third attachment tile.
        assertEquals("N/A", AppRun.text(attachments.getAdapter().getView(2, null, attachments), R.id.tvName));
        LinearLayout receipts = detail.findViewById(R.id.llBolReceiptsContainer);
        // One child view per receipt of this BOL.
        assertEquals(2, receipts.getChildCount());
        LinearLayout stock = detail.findViewById(R.id.llBolInventoriesContainer);
        // One child per inventory row; the quantities of the first three are checked in order.
        assertEquals("12 17 8", String.join(" ", AppRun.text(stock.getChildAt(0), R.id.tvQuantity), AppRun.text(stock.getChildAt(1), R.id.tvQuantity), AppRun.text(stock.getChildAt(2), R.id.tvQuantity)));

        // Tapping a receipt opens a dialog whose product rows load afterwards.
        receipts.getChildAt(1).performClick();
        LinearLayout receiptProducts = ShadowDialog.getLatestDialog().findViewById(R.id.llBolAwbProductsContainer);
        AppRun.idleUntil(() -> receiptProducts.getChildCount() > 0);
        assertEquals(1, receiptProducts.getChildCount());
        assertEquals("Carnations 18", AppRun.text(receiptProducts, R.id.tvProduct) + " " + AppRun.text(receiptProducts, R.id.tvQty));
    }

    @Test
    public void awbBolsAreOnlyThoseAttachedToItWithoutFilter() throws Exception {
        // Reaches an air waybill's detail screen through the dashboard test's helpers, signing in
        // on the way.
        StartActivity awb = AwbDetailVMTest.openAwb(AwbDetailVMTest.awbList("john@datahub.test", "secret1"), "20000011");
        awb.findViewById(R.id.tvViewBolClick).performClick();
        StartActivity bols = AppRun.startedForResult(awb);
        assertArrayEquals(new String[]{"BOL-2024-002"}, bolNumbers(bols.findViewById(R.id.lvBol)));
        // The BOL list opened from an air waybill has its filter bar hidden.
        assertEquals(View.GONE, bols.findViewById(R.id.rlFilterContainer).getVisibility());
    }
}
