package com.lordalio.datahub.ui.ViewManagers.inventory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.BolResultData;
import com.lordalio.datahub.ui.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InventoryVMTest {

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("media");
    }

    @After
    public void tearDown() {
        AppRun.stopSocket();
    }

    /** Signs in and opens the drawer's inventory; returns the navigation screen once its BOLs are listed. */
    static StartActivity inventory() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        DrawerLayout drawer = (DrawerLayout) ((NavigationView) navigation.findViewById(R.id.navigation_view)).getParent();
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) navigation.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_inventory, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        AppRun.idleUntil(() -> navigation.findViewById(R.id.lvBol) != null);
        ListView list = navigation.findViewById(R.id.lvBol);
        AppRun.idleUntil(() -> list.getItemAtPosition(0) != null);
        return navigation;
    }

    static String[] bolNumbers(ListView list) {
        String[] out = new String[list.getAdapter().getCount() - list.getFooterViewsCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((BolResultData) list.getItemAtPosition(i)).BillOfLadingNo;
        }
        return out;
    }

    /** Builds the screen that the caller started for a result. */
    static StartActivity started(StartActivity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    @Test
    public void inventoryToProductInventoryDetail() throws Exception {
        StartActivity navigation = inventory();
        ListView list = navigation.findViewById(R.id.lvBol);
        System.out.println("BOLS " + String.join(",", bolNumbers(list)));
        int row = java.util.Arrays.asList(bolNumbers(list)).indexOf("BOL-2024-001");
        list.performItemClick(null, row, row);
        StartActivity products = started(navigation);
        ListView productList = products.findViewById(R.id.lvBolProduct);
        AppRun.idleUntil(() -> productList.getItemAtPosition(0) != null);
        productList.performItemClick(null, 0, 0);
        StartActivity detail = started(products);
        TextView quantity = detail.findViewById(R.id.tvQuantity);
        AppRun.idleUntil(() -> quantity.getText().length() > 0);
        System.out.println("DETAIL " + ((TextView) detail.findViewById(R.id.tvProducer)).getText() + " " + ((TextView) detail.findViewById(R.id.tvProduct)).getText() + " " + ((TextView) detail.findViewById(R.id.tvBolNumber)).getText()
                + " " + ((TextView) detail.findViewById(R.id.tvWarehouse)).getText() + " " + ((TextView) detail.findViewById(R.id.tvLabel)).getText() + " " + ((TextView) detail.findViewById(R.id.tvSize)).getText()
                + " q=" + quantity.getText() + " a=" + ((TextView) detail.findViewById(R.id.tvAvailableQuantity)).getText() + " awb=" + ((TextView) detail.findViewById(R.id.tvAssignedQuantity)).getText());
    }

    @Test
    public void bolDetailShowsReceipts() throws Exception {
        StartActivity navigation = inventory();
        ListView list = navigation.findViewById(R.id.lvBol);
        int row = java.util.Arrays.asList(bolNumbers(list)).indexOf("BOL-2024-001");
        android.view.View item = list.getAdapter().getView(row, null, list);
        item.findViewById(R.id.ibMenu).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tvItem3).performClick();
        StartActivity detail = started(navigation);
        android.widget.GridView grid = detail.findViewById(R.id.gvBolAttachment);
        AppRun.idleUntil(() -> grid.getAdapter() != null);
        System.out.println("BOLDETAIL " + ((TextView) detail.findViewById(R.id.tvStatus)).getText() + " " + ((TextView) detail.findViewById(R.id.tvProducer)).getText()
                + " p=" + ((LinearLayout) detail.findViewById(R.id.llBolProductsContainer)).getChildCount()
                + " r=" + ((LinearLayout) detail.findViewById(R.id.llBolReceiptsContainer)).getChildCount()
                + " i=" + ((LinearLayout) detail.findViewById(R.id.llBolInventoriesContainer)).getChildCount()
                + " a=" + grid.getAdapter().getCount());
        ((LinearLayout) detail.findViewById(R.id.llBolReceiptsContainer)).getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout rows = dialog.findViewById(R.id.llBolAwbProductsContainer);
        AppRun.idleUntil(() -> rows.getChildCount() > 0);
        System.out.println("RECEIPT " + rows.getChildCount() + " " + ((TextView) rows.getChildAt(0).findViewById(R.id.tvProduct)).getText() + " " + ((TextView) rows.getChildAt(0).findViewById(R.id.tvQty)).getText());
        dialog.findViewById(R.id.btnDone).performClick();
        ((LinearLayout) detail.findViewById(R.id.llBolProductsContainer)).getChildAt(0).performClick();
        Dialog awbDialog = ShadowDialog.getLatestDialog();
        LinearLayout awbRows = awbDialog.findViewById(R.id.llBolAwbProductsContainer);
        AppRun.idleUntil(() -> awbRows.getChildCount() > 0);
        System.out.println("AWBPRODUCTS " + awbRows.getChildCount() + " " + ((TextView) awbRows.getChildAt(0).findViewById(R.id.tvAirWayBillNo)).getText()+ " " + ((TextView) awbRows.getChildAt(0).findViewById(R.id.tvAirlineName)).getText());
        awbDialog.findViewById(R.id.btnDone).performClick();
        grid.performItemClick(null, 0, 0);
        java.io.File f = new java.io.File(detail.getExternalMediaDirs()[0], "607_bol.pdf");
        AppRun.idleUntil(f::exists);
        detail.findViewById(R.id.tvChatClick).performClick();
        System.out.println("CHAT " + shadowOf(detail).getNextStartedActivityForResult().intent.getExtras());
    }
}
