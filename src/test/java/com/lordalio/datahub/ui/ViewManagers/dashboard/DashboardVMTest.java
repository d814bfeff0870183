/*
 * Robolectric tests of the dashboard after sign-in. They cover the shipment map with its bottom
 * list, the AWB tab with its filter, rating, incidents and status colours, the incidents tab, and
 * behaviour with the stub server stopped. signIn starts the server and logs in;
 * flightDialogShowsNAForMissingTimes alone drives Dialogs directly. ListView rows exist as
 * children only after a layout pass. layOut therefore measures and lays out the list at a fixed
 * size, and numbers and row call it before every read so they see current adapter data. fill reads
 * a badge's colour layer, pull fires the refresh listener, pickDate drives the date picker and
 * rate fills the rating dialog.
 */
package com.lordalio.datahub.ui.ViewManagers.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.FlightAwareResultData;
import com.lordalio.datahub.lib.dialogs.Dialogs;
import com.lordalio.datahub.server.DataHubServer;
import com.lordalio.datahub.ui.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardVMTest {

    @After
    public void tearDown() {
        AppRun.stopSocket();
    }

    @Test
    public void awbTabShowsTheServersAwbs() throws Exception {
        ListView list = awbList(signIn());
        // The server's seven AWBs appear in the order it returns them, each shown as
        // prefix-number.
        assertEquals(List.of("016-60000055", "001-12345675", "045-20000011", "134-30000022", "001-40000033", "074-50000044", "134-70000066"), numbers(list));
        View row = row(list, "001-12345675");
        assertEquals("Fresh Flowers NY", AppRun.text(row, R.id.tvConsigneeName));
        // The departure time must read as two-digit month and day, a four-digit year, then an
        // hour, two-digit minutes and AM or PM.
        assertTrue(AppRun.text(row, R.id.tvDepartureTime).matches("\\d\\d/\\d\\d/\\d{4} \\d+:\\d\\d [AP]M"));

        // A row tap starts the detail activity; its type is read from the next started intent's
        // extras.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals("awbDetailActivity", AppRun.nextIntent().getExtras().get("~ACTIVITY_TYPE~").toString());
    }

    @Test
    public void filterNarrowsTheListAndClearResetsIt() throws Exception {
        StartActivity navigation = signIn();
        ListView list = awbList(navigation);
        navigation.findViewById(R.id.rlFilterContainer).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((TextView) filter.findViewById(R.id.etConsignee)).setText("Fresh");
        filter.findViewById(R.id.btnSearch).performClick();
        // Three of the seven AWBs have a consignee matching "Fresh". The count label shows "1" for
        // the one filled field.
        AppRun.idleUntil(() -> numbers(list).size() == 3);
        assertEquals(List.of("001-12345675", "001-40000033", "134-70000066"), numbers(list));
        assertEquals("1", AppRun.text(navigation, R.id.tvFilterCount));

        navigation.findViewById(R.id.tvClear).performClick();
        AppRun.idleUntil(() -> numbers(list).size() == 7);
        // Clear restores all seven rows and hides the filter bar as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, navigation.findViewById(R.id.rlFilter).getVisibility());
    }

    @Test
    public void recreatedDashboardKeepsTheAwbTabAndItsFilter() throws Exception {
        StartActivity navigation = signIn();
        ListView list = awbList(navigation);
        navigation.findViewById(R.id.rlFilterContainer).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etConsignee)).setText("Fresh");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSearch).performClick();
        AppRun.idleUntil(() -> numbers(list).size() == 3);

        navigation.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate replaces the activity, so the new one is looked up as AppContext's current
        // activity; the old reference would be stale.
        StartActivity recreated = (StartActivity) AppContext.getLoadedInstance().getCurrentActivity();
        ListView again = recreated.findViewById(R.id.lvAwb);
        AppRun.idleUntil(() -> numbers(again).size() > 0);
        // The filtered rows and the filter count both survive the recreation.
        assertEquals(List.of("001-12345675", "001-40000033", "134-70000066"), numbers(again));
        assertEquals("1", AppRun.text(recreated, R.id.tvFilterCount));
    }

    @Test
    public void filterRejectsACutoffStartAfterItsEnd() throws Exception {
        StartActivity navigation = signIn();
        awbList(navigation);
        navigation.findViewById(R.id.rlFilterContainer).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        pickDate(filter, R.id.etToDate, 5);
        // January is month 0 in updateDate and day 5 is padded, giving "01/05/2020".
        assertEquals("01/05/2020", ((TextView) filter.findViewById(R.id.etToDate)).getText().toString());
        pickDate(filter, R.id.etFromDate, 9);
        // A start on the 9th after an end on the 5th is refused with a toast, and the start field
        // is left empty.
        assertEquals("Start date should not be greater than End date.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) filter.findViewById(R.id.etFromDate)).getText().toString());
        pickDate(filter, R.id.etFromDate, 2);
        pickDate(filter, R.id.etToDate, 1);
        // An end on the 1st before a start on the 2nd is refused, and the end field keeps its
        // earlier 01/05/2020.
        assertEquals("End date cannot be less than Start date.", ShadowToast.getTextOfLatestToast());
        assertEquals("01/05/2020", ((TextView) filter.findViewById(R.id.etToDate)).getText().toString());
    }

    @Test
    public void ratingSendsFourRatingsAndUpdatesTheRowsAverage() throws Exception {
        ListView list = awbList(signIn());
        row(list, "074-50000044").findViewById(R.id.btnRateIt).performClick();
        rate(4, 5, 3, 4);
        // The four ratings average to (4 + 5 + 3 + 4) / 4 = 16 / 4 = 4.0. Once the row shows that
        // average, its rate button is gone.
        AppRun.idleUntil(() -> AppRun.text(row(list, "074-50000044"), R.id.tvAverageRate).equals("4.0"));
        assertEquals(View.GONE, row(list, "074-50000044").findViewById(R.id.btnRateIt).getVisibility());

        // a rated AWB shows its stored rating, read only
        row(list, "001-40000033").findViewById(R.id.ibMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvItem3).performClick();
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rbvValue) != null);
        Dialog stored = ShadowDialog.getLatestDialog();
        assertEquals("Good handling, slightly late.", ((TextView) stored.findViewById(R.id.etFeedback)).getText().toString());
        // The stored-rating dialog shows the saved feedback with submit disabled, so it cannot be
        // sent again.
        assertFalse(stored.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void ratingLeftAtZeroSendsNothing() throws Exception {
        StartActivity navigation = signIn();
        ListView list = awbList(navigation);
        row(list, "074-50000044").findViewById(R.id.btnRateIt).performClick();
        Dialog dialog = rate(4, 5, 0, 4);
        // A zero in any of the four bars keeps submit disabled, so the click inside rate sends
        // nothing.
        assertFalse(dialog.findViewById(R.id.btnSubmit).isEnabled());

        navigation.findViewById(R.id.tvClear).performClick();
        AppRun.idleUntil(() -> numbers(list).size() == 7);
        // After the list is reloaded from the server, the row is still unrated and its rate button
        // shows again.
        assertEquals(View.VISIBLE, row(list, "074-50000044").findViewById(R.id.btnRateIt).getVisibility());
    }

    @Test
    public void incidentsTabAndTheIncidentsOfOneAwb() throws Exception {
        StartActivity navigation = signIn();
        ListView list = awbList(navigation);
        row(list, "134-70000066").findViewById(R.id.ibIncidents).performClick();
        // The incidents dialog shows a loader until its data arrives, and only then has rows to
        // read.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.llLoader).getVisibility() == View.GONE);
        assertEquals("3 boxes missing at JFK", AppRun.text(ShadowDialog.getLatestDialog().findViewById(R.id.llIncidentsListItem), R.id.tvIncidentsAllType));

        ((TabLayout) navigation.findViewById(R.id.tab_dashboard)).getTabAt(2).select();
        assertEquals("Incidents", AppRun.text(navigation, R.id.tvTitle));
        ListView incidents = navigation.findViewById(R.id.lvIncidents);
        AppRun.idleUntil(() -> incidents.getAdapter().getCount() == 3);
        // The incidents list needs a layout pass before getChildAt can return rows.
        layOut(incidents);
        assertEquals("001-12345675", AppRun.text(incidents.getChildAt(0), R.id.tvAwbNumber));
        // the second row's type keeps its striped colour after the third is bound
        LayerDrawable chip = (LayerDrawable) incidents.getChildAt(1).findViewById(R.id.llIncidentsItemType).getBackground();
        assertEquals(Color.parseColor("#EEF1F4"), ((GradientDrawable) chip.findDrawableByLayerId(R.id.incidents_background_color)).getColor().getDefaultColor());
    }

    @Test
    public void mapDrawsTheShipmentsInTheAir() throws Exception {
        StartActivity navigation = signIn();
        ListView shipments = navigation.findViewById(R.id.lvBottomShipments);
        MapView mapView = navigation.findViewById(R.id.mapView);
        // The GoogleMap is read from the view's _map field through reflection instead of through
        // getMapAsync.
        Field map = MapView.class.getDeclaredField("_map");
        map.setAccessible(true);
        GoogleMap googleMap = (GoogleMap) map.get(mapView);
        // per flight: plane, its title, two airports and their titles; two route lines
        AppRun.idleUntil(() -> googleMap.getPolylines().size() == 6);
        // Three flights at six markers each give 18 markers; three flights at two lines each give
        // the six polylines awaited above.
        assertEquals(3 * 6, googleMap.getMarkers().size());
        // The bottom list holds its search row plus the three shipments.
        assertEquals(1 + 3, shipments.getAdapter().getCount());

        // the ten-minute reload draws the map again and replaces the rows
        Marker before = googleMap.getMarkers().get(0);
        // Idling the looper for ten minutes runs the delayed reload. The wait then requires the
        // first marker to be gone, which proves the map was redrawn and not just left as it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        AppRun.idleUntil(() -> googleMap.getPolylines().size() == 6 && !googleMap.getMarkers().contains(before));
        assertEquals(1 + 3, shipments.getAdapter().getCount());

        for (Marker marker : googleMap.getMarkers()) {
            googleMap.clickMarker(marker);
            // Markers are clicked until one opens a dialog with the two-connection bar visible. If
            // none does, the checks below read whatever dialog came last.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.llStatBarWithTwoConFlight).getVisibility() == View.VISIBLE) break;
        }
        // the three-leg flight shows one bar, with its four airports
        Dialog flight = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, flight.findViewById(R.id.llStatBarWithNoConFlight).getVisibility());
        View bar = flight.findViewById(R.id.llStatBarWithTwoConFlight);
        assertEquals("SCL BOG MIA LAX", AppRun.text(bar, R.id.tvTwoConn1) + " " + AppRun.text(bar, R.id.tvTwoConn2) + " " + AppRun.text(bar, R.id.tvTwoConn3) + " " + AppRun.text(bar, R.id.tvTwoConn4));
        assertNotNull(flight.findViewById(R.id.awbContainerLayout));
        // Only one AWB travels on that flight.
        assertEquals(1, ((android.view.ViewGroup) flight.findViewById(R.id.awbContainerLayout)).getChildCount());

        View header = shipments.getAdapter().getView(0, null, shipments);
        // a tap on the search row itself opens nothing
        shipments.performItemClick(header, 0, 0);
        ((TextView) header.findViewById(R.id.search_autocomplete)).setText("Rose");
        header.findViewById(R.id.search).performClick();
        // Searching "Rose" leaves the search row plus one matching shipment.
        assertEquals(1 + 1, shipments.getAdapter().getCount());
        // Position 1 is the first shipment under the search row.
        shipments.performItemClick(null, 1, 0);
        Intent detail = AppRun.nextIntent();
        assertTrue(detail.getExtras().get("~EXTRA_DATA~").toString().contains("LA Rose Wholesale"));
    }

    @Test
    public void rowsKeepTheirOwnColours() throws Exception {
        StartActivity navigation = signIn();
        ListView shipments = navigation.findViewById(R.id.lvBottomShipments);
        AppRun.idleUntil(() -> shipments.getAdapter().getCount() == 1 + 3);
        View shipment = shipments.getAdapter().getView(1, null, shipments);
        // Row 2 is bound after row 1 has been captured, so the checks on row 1 show that binding
        // another row does not repaint it.
        shipments.getAdapter().getView(2, null, shipments);
        assertEquals(Color.BLACK, fill(shipment, R.id.airlineCode));
        // The status badge takes its fill from the AWB's MonitorStatusColor string.
        assertEquals(Color.parseColor(((AwbResultData) shipments.getAdapter().getItem(1)).MonitorStatusColor), fill(shipment, R.id.status));

        // the AWB list binds all its rows; the first ones keep their status colours
        ListView awbs = awbList(navigation);
        assertEquals(Color.parseColor("#2980b9"), fill(row(awbs, "001-12345675"), R.id.tvWebStatus));
        assertEquals(Color.parseColor("#27ae60"), fill(row(awbs, "001-40000033"), R.id.tvWebStatus));
    }

    @Test
    public void withTheServerDownTheMapAndAwbTabsSayNoInternet() throws Exception {
        StartActivity navigation = signIn();
        DataHubServer.stop();
        // Stopping the server before recreate makes the new dashboard load with no server
        // reachable.
        navigation.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        StartActivity offline = (StartActivity) AppContext.getLoadedInstance().getCurrentActivity();
        View map = offline.findViewById(R.id.map_container);
        AppRun.idleUntil(() -> map.findViewById(R.id.llNoShipment).getVisibility() == View.VISIBLE);

        // a search before any shipment has come shows its keyword and no row
        ListView shipments = map.findViewById(R.id.lvBottomShipments);
        View header = shipments.getAdapter().getView(0, null, shipments);
        ((TextView) header.findViewById(R.id.search_autocomplete)).setText("Rose");
        header.findViewById(R.id.search).performClick();
        // The keyword is still shown as a single entry, while the adapter holds only the search
        // row.
        assertEquals(1, ((ViewGroup) header.findViewById(R.id.shipmentSearchKeywordContainer)).getChildCount());
        assertEquals(1, shipments.getAdapter().getCount());

        SwipeRefreshLayout pulled = map.findViewById(R.id.swipeRefreshLayout);
        pull(pulled);
        // A pull while offline must still end with the spinner stopped.
        AppRun.idleUntil(() -> !pulled.isRefreshing());

        ((TabLayout) offline.findViewById(R.id.tab_dashboard)).getTabAt(1).select();
        View awbs = offline.findViewById(R.id.awb_container);
        AppRun.idleUntil(() -> awbs.findViewById(R.id.llNoAwb).getVisibility() == View.VISIBLE);
        // The AWB tab shows its no-AWB view and hides the list as INVISIBLE.
        assertEquals(View.INVISIBLE, awbs.findViewById(R.id.llHasAwb).getVisibility());
    }

    @Test
    public void flightDialogShowsNAForMissingTimes() throws Exception {
        AppRun.server();
        FlightAwareResultData flight = new FlightAwareResultData();
        flight.DepartueDelay = "0";
        flight.ArrivalDelay = "0";
        flight.UntillArrival = "45";
        AwbResultData awb = new AwbResultData();
        awb.PassedTimePercent = "50";
        awb.FaArrDate = "soon";
        // Neither time is readable: the flight has none set, and the AWB's FaArrDate is not a
        // date. Both labels fall back to "N/A".
        Dialogs.createInstance(AppRun.splash()).showFlightDetailDialog(flight, List.of(awb));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("N/A", ((TextView) dialog.findViewById(R.id.tvDepartureTime)).getText().toString());
        assertEquals("N/A", ((TextView) dialog.findViewById(R.id.tvArrTime)).getText().toString());
    }

    private static StartActivity signIn() throws Exception {
        AppRun.server();
        return AppRun.signIn("john@datahub.test", "secret1");
    }

    private static ListView awbList(StartActivity navigation) {
        ((TabLayout) navigation.findViewById(R.id.tab_dashboard)).getTabAt(1).select();
        assertEquals("Air Waybills", AppRun.text(navigation, R.id.tvTitle));
        ListView list = navigation.findViewById(R.id.lvAwb);
        // The wait requires exactly seven rows, so this helper works only on an unfiltered list.
        AppRun.idleUntil(() -> numbers(list).size() == 7);
        return list;
    }

    private static void layOut(ListView list) {
        // A fixed 720×8000 exact size is tall enough for all seven rows to become children;
        // populateItems then has the shadow create them.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        shadowOf(list).populateItems();
    }

    /** The AWB numbers of the rows on screen. */
    private static List<String> numbers(ListView list) {
        // Each call lays the list out again, so the result reflects adapter changes since the
        // previous call.
        layOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.tvAwbNumber);
            // Children without an AWB number view are skipped.
            if (number != null) out.add(number.getText().toString());
        }
        return out;
    }

    private static View row(ListView list, String number) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvAwbNumber);
            if (tv != null && tv.getText().toString().equals(number)) return list.getChildAt(i);
        }
        // A missing row fails the test with its number; inside an idleUntil condition this throws
        // instead of returning false.
        throw new AssertionError("no row " + number);
    }

    /** The fill colour of a row's badge. */
    private static int fill(View row, int badge) {
        LayerDrawable background = (LayerDrawable) row.findViewById(badge).getBackground();
        // AWB and shipment badges use the background_color layer, while incident chips use
        // incidents_background_color.
        return ((GradientDrawable) background.findDrawableByLayerId(R.id.background_color)).getColor().getDefaultColor();
    }

    /** Pulls a list down as a user does: the spinner shows and the layout tells its listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) called from code shows the spinner but does not notify the listener,
        // so the private mListener is read and called directly.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Picks a day of January 2020 in the filter's date field. */
    private static void pickDate(Dialog filter, int field, int day) {
        filter.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so every date picked here falls in January 2020.
        picker.updateDate(2020, 0, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's result reach the filter's fields and toasts before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog rate(float operations, float service, float reliability, float value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rbvOperations)).setRating(operations);
        ((RatingBar) dialog.findViewById(R.id.rbvCustomerService)).setRating(service);
        ((RatingBar) dialog.findViewById(R.id.rbvRelPer)).setRating(reliability);
        ((RatingBar) dialog.findViewById(R.id.rbvValue)).setRating(value);
        ((TextView) dialog.findViewById(R.id.etFeedback)).setText("On time");
        // The dialog is returned so callers can check the submit button's state after the click.
        dialog.findViewById(R.id.btnSubmit).performClick();
        return dialog;
    }
}
