/*
 * Robolectric tests of the temperature screen, which is opened from an AWB row's popup menu, and
 * of the reading detail screen that it opens in turn. openTemperature reuses
 * AwbDetailVMTest.awbList to sign in. It finds the row whose number ends with the given AWB and
 * taps the popup's fifth item. charted then waits until the max label has text, and callers treat
 * that as the chart being built. The tests cover the min/average/max labels in both units,
 * switching trackers with the spinner, and the marker and block taps into the detail screen with
 * its map. They also cover readings that lack values or dates, failing address lookups and a null
 * logger answer. Taps are preceded by a two-second advance of ShadowSystemClock.
 */
package com.lordalio.datahub.ui.ViewManagers.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.lib.widget.MyMarkerView;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.common.MyLineChart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardLineChartVMTest {

    @After
    public void tearDown() {
        AppRun.stopSocket();
    }

    /** Signs in, shows the AWB list and opens the temperature screen from the row popup of the AWB with that number. */
    private static StartActivity openTemperature(String login, String password, String airWayBillNo) throws Exception {
        ListView list = AwbDetailVMTest.awbList(login, password).findViewById(R.id.lvAwb);
        // getView builds a fresh row for each position instead of using the list's laid-out
        // children; its menu button still opens the popup for that AWB. The AWB must be listed, or
        // no popup is opened by this loop.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // endsWith lets callers pass the bare number: "001-40000033" ends with "40000033".
            if (AppRun.text(row, R.id.tvAwbNumber).endsWith(airWayBillNo)) {
                row.findViewById(R.id.ibMenu).performClick();
                break;
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvItem5).performClick();
        return AppRun.next();
    }

    /** Opens the temperature screen of John's AWB with that number, once its chart is built. */
    private static StartActivity openTemperature(String airWayBillNo) throws Exception {
        // The three-argument form returns without waiting for the chart.
        // noTrackerAnswerLeavesTheScreenEmpty relies on that, because it waits on other conditions
        // instead.
        return charted(openTemperature("john@datahub.test", "secret1", airWayBillNo));
    }

    private static StartActivity charted(StartActivity temperature) {
        TextView max = temperature.findViewById(R.id.tvMax);
        // The max label stays empty until the readings have been charted, so a non-empty label is
        // the readiness signal.
        AppRun.idleUntil(() -> max.getText().length() > 0);
        return temperature;
    }

    @Test
    public void temperatureScreenShowsMinAverageMax() throws Exception {
        StartActivity temperature = openTemperature("40000033");
        assertEquals("LT-2001", AppRun.text(temperature, R.id.tvLogger));
        assertEquals("35°F", AppRun.text(temperature, R.id.tvMin));
        assertEquals("37°F", AppRun.text(temperature, R.id.tvAvg));
        assertEquals("38°F", AppRun.text(temperature, R.id.tvMax));
    }

    @Test
    public void unitSwitchConvertsReadings() throws Exception {
        StartActivity temperature = openTemperature("40000033");
        temperature.findViewById(R.id.btnCelsius).performClick();
        assertEquals("2°C", AppRun.text(temperature, R.id.tvMin));
        assertEquals("3°C", AppRun.text(temperature, R.id.tvAvg));
        assertEquals("4°C", AppRun.text(temperature, R.id.tvMax));
        LinearLayout blocks = temperature.findViewById(R.id.llReceivingTempContainer);
        // The reading blocks below the chart follow the unit switch too, and not only the summary
        // labels.
        assertEquals("2°C", AppRun.text(blocks.getChildAt(0), R.id.tvTemperature));
        temperature.findViewById(R.id.btnFahrenheit).performClick();
        // Switching back restores the original Fahrenheit text.
        assertEquals("38°F", AppRun.text(temperature, R.id.tvMax));
    }

    @Test
    public void trackerPickerShowsEachTracker() throws Exception {
        StartActivity temperature = openTemperature("12345675");
        // The tracker picker is the Spinner with id ivMenu; AWB 12345675 has the two trackers used
        // below.
        Spinner trackers = temperature.findViewById(R.id.ivMenu);
        assertEquals(View.VISIBLE, trackers.getVisibility());
        assertEquals("LT-1001", AppRun.text(temperature, R.id.tvLogger));
        assertEquals(10, ((LinearLayout) temperature.findViewById(R.id.llReceivingTempContainer)).getChildCount());
        trackers.setSelection(1);
        // Selecting the second tracker takes effect only after idling, so the wait is on the
        // logger label before its blocks are counted.
        AppRun.idleUntil(() -> AppRun.text(temperature, R.id.tvLogger).equals("LT-1002"));
        assertEquals(7, ((LinearLayout) temperature.findViewById(R.id.llReceivingTempContainer)).getChildCount());
        // Each block shows a resolved street address for its reading.
        assertEquals("8400 NW 25th St, Doral, FL 33122", AppRun.text(((LinearLayout) temperature.findViewById(R.id.llReceivingTempContainer)).getChildAt(0), R.id.tvLocation));
    }

    /** The map of the detail screen, once it has drawn the readings. */
    private static GoogleMap map(StartActivity detail) {
        // A one-element array lets the lambda store the map, since a lambda may only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) detail.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // A marker or a polyline, either one, shows that the readings have been drawn; see
        // readingWithoutValuesOpensItsDetail for a map that draws neither.
        AppRun.idleUntil(() -> map[0] != null && (map[0].getMarkers().size() + map[0].getPolylines().size()) > 0);
        return map[0];
    }

    @Test
    public void detailMapShowsReadingsUpToChosenPoint() throws Exception {
        StartActivity temperature = openTemperature("40000033");
        // taps less than 1.5 s after the device started are ignored
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        MyLineChart chart = temperature.findViewById(R.id.lineChart);
        // This highlights the entry at x 3 of the first data set. The existing comment below calls
        // it the highest reading, and the detail screen then shows the 38°F maximum.
        chart.highlightValue(3, 0);
        // The chart is drawn once, onto a throwaway 10×10 bitmap, so that its marker has been
        // placed before the tap position is computed from it.
        chart.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // the highest reading's marker is drawn low, held inside the chart: a tap on the middle of its button there
        View button = chart.getMarker().findViewById(R.id.viewDetailsButton);
        // x is the marker's drawing x plus half the button's width, which is the button's
        // horizontal centre.
        float x = ((MyMarkerView) chart.getMarker()).drawingPosX + button.getWidth() / 2f;
        // The marker is pinned to the chart's bottom, so its top is at chart height minus marker
        // height. Adding the button's own y and half its height gives the button's vertical
        // centre.
        float y = chart.getHeight() - chart.getMarker().getHeight() + button.getY() + button.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point and time form a single tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        StartActivity detail = AppRun.next();
        assertEquals("38°F", AppRun.text(detail, R.id.tvTemp));
        assertEquals("35°F", AppRun.text(detail, R.id.tvMin));
        assertEquals("38°F", AppRun.text(detail, R.id.tvMax));
        List<LatLng> route = map(detail).getPolylines().get(0).getPoints();
        // The route holds the readings up to the chosen point, and the last of its three points
        // lies at latitude 16.5.
        assertEquals(3, route.size());
        assertEquals(16.5, route.get(2).latitude, 1e-4);

        ((LinearLayout) temperature.findViewById(R.id.llReceivingTempContainer)).getChildAt(0).performClick();
        GoogleMap first = map(AppRun.next());
        // A single reading gives a marker but no route line.
        assertEquals(0, first.getPolylines().size());
        assertEquals(4.7016, first.getMarkers().get(0).getPosition().latitude, 1e-4);
    }

    @Test
    public void readingWithoutValuesOpensItsDetail() throws Exception {
        // LT-3002's first reading has no temperatures and no position
        StartActivity temperature = charted(openTemperature("maria@andes.test", "secret3", "90000111"));
        LinearLayout blocks = temperature.findViewById(R.id.llReceivingTempContainer);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        blocks.getChildAt(0).performClick();
        StartActivity detail = AppRun.next();
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) detail.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // A plain idle is used here instead of map(), which would wait forever for a marker or
        // line that a reading without a position never gets.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, map[0].getMarkers().size() + map[0].getPolylines().size());
        assertEquals("N/A", AppRun.text(detail, R.id.tvMin));
        assertEquals("N/A", AppRun.text(detail, R.id.tvMax));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The second block of the same tracker has a value, so its detail shows a temperature.
        blocks.getChildAt(1).performClick();
        assertEquals("36°F", AppRun.text(AppRun.next(), R.id.tvTemp));
    }

    @Test
    public void undatedReadingsDrawTheirChart() throws Exception {
        StartActivity temperature = charted(openTemperature("maria@andes.test", "secret3", "90000111"));
        ((Spinner) temperature.findViewById(R.id.ivMenu)).setSelection(1);
        AppRun.idleUntil(() -> AppRun.text(temperature, R.id.tvLogger).equals("LT-3003"));
        assertEquals("36°F", AppRun.text(temperature, R.id.tvMax));
        ((MyLineChart) temperature.findViewById(R.id.lineChart)).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void chartIsBuiltWhenAddressesFail() throws Exception {
        // a reading of LT-3004 lies off the globe, which the address lookup refuses
        StartActivity temperature = charted(openTemperature("maria@andes.test", "secret3", "90000122"));
        assertEquals("LT-3004", AppRun.text(temperature, R.id.tvLogger));
        // Both blocks are still shown although one address lookup fails.
        assertEquals(2, ((LinearLayout) temperature.findViewById(R.id.llReceivingTempContainer)).getChildCount());
    }

    @Test
    public void noTrackerAnswerLeavesTheScreenEmpty() throws Exception {
        // LT-3005 has no readings: the logger service answers null
        StartActivity temperature = openTemperature("maria@andes.test", "secret3", "90000133");
        // the loader that the readings request shows goes when they are answered
        AppRun.idleUntil(() -> AppRun.text(temperature, R.id.tvAWB).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // The chart section stays visible even with no readings, only with no blocks in it.
        assertEquals(View.VISIBLE, temperature.findViewById(R.id.llHasChart).getVisibility());
        assertEquals(0, ((LinearLayout) temperature.findViewById(R.id.llReceivingTempContainer)).getChildCount());
    }
}
