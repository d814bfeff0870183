/*
 * Shows the details of one bill of lading and the lists that hang off it. The header record comes
 * in through the activity's intent extras. A chain of server requests then runs one after another:
 * the bill itself, its products, its receipts, its inventory and its attachments. Each success
 * handler fills its section and starts the next request, and any failure stops the refresh
 * spinner. Tapping a product row or a receipt row opens a dialog that loads and lists the matching
 * airway-bill lines or receipt products. Attachments are downloaded into the first external media
 * directory, reused from there by file name, and that directory's files are deleted on start and
 * on leaving.
 */
package com.lordalio.datahub.ui.ViewManagers.inventory;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.AttachmentsResultData;
import com.lordalio.datahub.datamodel.AwbProductsResultData;
import com.lordalio.datahub.datamodel.BolInventoryResultData;
import com.lordalio.datahub.datamodel.BolProductsResultData;
import com.lordalio.datahub.datamodel.BolReceiptsResultData;
import com.lordalio.datahub.datamodel.BolResultData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.Dimen;
import com.lordalio.datahub.lib.widget.PopupWindowAtLocation;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.adapter.AttachmentGridAdapter;
import com.lordalio.datahub.ui.common.DateTimeFormatHelper;
import com.lordalio.datahub.ui.common.FileTools;
import com.lordalio.datahub.ui.interfaces.OnBackPressedListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.dashboard.OnAttachmentsMenuListener;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;

/**
 * Also receives attachment-menu taps from the grid adapter created in
 * bolAttachmentsBlockProcessing, which is given this class's view manager list;
 * onAttachmentsMenuClick answers them with a preview or share popup.
 */
public class BolDetailVM extends ViewManagerBase implements OnAttachmentsMenuListener {
    private LinearLayout _llNoBol;
    private LinearLayout _llHasBol;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private FrameLayout _flBolProductsContainer;
    private FrameLayout _flBolReceiptsContainer;
    private FrameLayout _flBolInventoriesContainer;
    private FrameLayout _flBolAttachmentsContainer;
    private LinearLayout _llBolProductsContainer;
    private LinearLayout _llBolReceiptsContainer;
    private LinearLayout _llBolInventoriesContainer;
    /**
     * These four dialog views are reassigned every time either dialog opens, so the loaders and
     * block builders always write into the most recently opened dialog.
     */
    private LinearLayout _llDialogContainer;
    private LinearLayout _llNoDialogInternet;
    private LinearLayout _llDialogLoader;
    private TextView _tvNoDialog;
    private TextView _tvBolNumber;
    private TextView _tvStatus;
    private TextView _tvExpectedDate;
    private TextView _tvProducer;
    private AttachmentGridAdapter _adapter;
    private GridView _grid;
    /**
     * Starts as the record passed in the intent and is replaced by the first record the server
     * returns; every later request in the chain reads its ID.
     */
    private BolResultData _bolResultData;
    /**
     * True only while resetRequest re-runs initialize, so the swipe spinner is shown and the first
     * request runs without its own loader; false at all other times.
     */
    private Boolean _isReset = false;
    private Bundle _savedInstanceState;
    /**
     * Click guards that stop a second dialog from opening while one row's data is still loading;
     * each load callback clears its flag on success and on error.
     */
    private boolean _isClickedAwbProducts = false;
    private boolean _isClickedBolReceiptProducts = false;

    /**
     * Cleans up downloaded attachments only when the base handler has not cancelled the back
     * press, so a cancelled back keeps the cached files for reuse.
     */
    @Override
    public void onBackPressed(OnBackPressedListener.BackPressedArgs args){
        super.onBackPressed(args);

        if (args.Cancel)
            return;

        deleteFiles(this._activity.getExternalMediaDirs()[0]);
    }

    private PopupWindowAtLocation _popupWindow;

    /**
     * Inflates the layout into the fragment container before initialize looks up views in it; the
     * bundle is stored afterwards, so the first initialize uses the parameter directly and
     * resetRequest later passes the stored copy.
     */
    public BolDetailVM (ViewManagerList viewManagerList, BaseActivity activity, Bundle savedInstanceState) {
        loadContent(viewManagerList, activity, R.id.fragment_container, R.layout.bol_detail_layout);

        initialize(savedInstanceState);

        this._savedInstanceState = savedInstanceState;
    }

    private void initialize (Bundle savedInstanceState) {
        // The header text and every request below depend on this record, so it must be read before
        // anything else in initialize.
        this._bolResultData = this._activity.getIntentExtraData(BolResultData.class);

        this._swipeRefreshLayout = this._currentView.findViewById(R.id.swipeRefreshLayout);

        // During a reset the swipe spinner stands in for the loader that loadBolDataAsync skips.
        if (this._isReset)
            this._swipeRefreshLayout.setRefreshing(true);

        this._llNoBol = this._currentView.findViewById(R.id.llNoBol);
        this._llHasBol = this._currentView.findViewById(R.id.llHasBol);
        this._flBolProductsContainer = this._currentView.findViewById(R.id.flBolProductsContainer);
        this._flBolReceiptsContainer = this._currentView.findViewById(R.id.flBolReceiptsContainer);
        this._flBolInventoriesContainer = this._currentView.findViewById(R.id.flBolInventoriesContainer);
        this._flBolAttachmentsContainer = this._currentView.findViewById(R.id.flBolAttachmentsContainer);
        this._llBolProductsContainer = this._currentView.findViewById(R.id.llBolProductsContainer);
        this._llBolReceiptsContainer = this._currentView.findViewById(R.id.llBolReceiptsContainer);
        this._llBolInventoriesContainer = this._currentView.findViewById(R.id.llBolInventoriesContainer);

        // One popup instance serves every attachment; onAttachmentsMenuClick rebinds its two items
        // on each tap.
        this._popupWindow = new PopupWindowAtLocation(this._activity, R.layout.attachment_item_popupwindow);

        // Clear previously downloaded attachment files
        deleteFiles(this._activity.getExternalMediaDirs()[0]);

        this._tvBolNumber = this._currentView.findViewById(R.id.tvBolNumber);
        this._tvBolNumber.setText(this._bolResultData.BillOfLadingNo);
        this._tvStatus = this._currentView.findViewById(R.id.tvStatus);
        this._tvExpectedDate = this._currentView.findViewById(R.id.tvExpectedDate);
        this._tvProducer = this._currentView.findViewById(R.id.tvProducer);

        TextView tvChatClick = this._currentView.findViewById(R.id.tvChatClick);

        tvChatClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a chat view manager list is already registered, this screen is finished
                // instead of opening another chat; otherwise a chat notification for this bill is
                // built and a chat activity is started.
                if(AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.chatActivity) != null) {
                    _activity.finish();
                } else {
                    NotificationResultData parameterNotificationResultData = new NotificationResultData();
                    parameterNotificationResultData.ID = _bolResultData.MainNotificationID;
                    parameterNotificationResultData.NotificationType = "Chat";
                    parameterNotificationResultData.ReferenceType = "BOL";
                    parameterNotificationResultData.ReferenceID = _bolResultData.ID;
                    parameterNotificationResultData.Reference = _bolResultData.BillOfLadingNo;
                    parameterNotificationResultData.FromWebUser = true;
                    // The chat is tied to the signed-in web user by the same cached user ID that
                    // gates every request in this class.
                    parameterNotificationResultData.CustomerWebUserID = DataCach.getInt("UserID");

                    // FLAG_ACTIVITY_SINGLE_TOP keeps an existing chat activity at the top of the
                    // stack from being created a second time.
                    StartActivity.startActivity(StartActivity.ActivityType.chatActivity, R.string.menu_chat_title, null, parameterNotificationResultData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }
        });

        this._swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetRequest();
            }
        });

        Button btnTryAgain = this._currentView.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetRequest();
            }
        });

        // Starts the request chain; on a reset the loader is off because the swipe spinner already
        // shows progress.
        loadBolDataAsync(!_isReset);
    }

    /**
     * Rebuilds the whole screen from scratch. With a connection it sets the reset flag, inflates
     * the layout again with the force flag and re-runs initialize, which finds the new views and
     * restarts the chain. Without a connection it shows a toast and stops the spinner.
     */
    private void resetRequest() {
        if (isInternetOnline()) {
            this._isReset = true;
            loadContent(this._viewManagerList, this._activity, R.id.fragment_container, R.layout.bol_detail_layout, true);
            initialize(_savedInstanceState);
        } else {
            Toast.makeText(this._activity, this._activity.getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
            this._swipeRefreshLayout.setRefreshing(false);
        }

        // Cleared after initialize returns, so only that one pass sees the reset state.
        this._isReset = false;
    }

    //<editor-fold desc="Load BOL data">
    private void loadBolDataAsync (final boolean showLoader) {
        Integer userId = DataCach.getInt("UserID");
        String createDate = DataCach.getString("DataHubStartDate");

        if (userId == null || userId <= 0)
            return;

        ListRequestData parametersData = new ListRequestData();
        parametersData.ServiceAction = "BOL";
        parametersData.PageIndex = 0;
        parametersData.ID = this._bolResultData.ID;
        // Every chained request except the attachment one sends the cached start date as a
        // CreateDate condition.
        parametersData.Condition.put("CreateDate", createDate);

        DataHelper.GetBolData(this._activity, parametersData, new Callback<BolResultData[]>() {
            @Override
            public void call(BolResultData[] data) {
                // Only the first record is used. With an empty or null result the header fields
                // keep their layout defaults, and the chain continues with the intent's record.
                if(data != null && data.length > 0) {
                    _bolResultData = data[0];
                    _tvStatus.setText(_bolResultData.Status != null && !_bolResultData.Status.isEmpty() ? _bolResultData.Status : "N/A");
                    // ExpectedDate is reformatted to month/day/year; an empty or missing value
                    // shows "N/A" instead.
                    _tvExpectedDate.setText(_bolResultData.ExpectedDate != null && !_bolResultData.ExpectedDate.isEmpty() ? DateTimeFormatHelper.getDateTime(_bolResultData.ExpectedDate, "MM/dd/yyyy"): "N/A");
                    _tvProducer.setText(_bolResultData.ProducerName != null && !_bolResultData.ProducerName.isEmpty() ? _bolResultData.ProducerName : "N/A");
                }

                // Runs whether or not data came back, so the sections below still load when the
                // header refresh returns nothing.
                loadBolProductsData(showLoader);
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);

                // Only a connection error swaps to the no-connection panel; other errors just stop
                // the spinner and stop the chain.
                if (error instanceof NoConnectionError) {
                    toggleView(_llNoBol, _llHasBol, true);
                }
            }
        }, showLoader);
    }

    /**
     * Second link of the chain: loads the bill's product lines by ParentID and then hands off to
     * the receipts request.
     */
    private void loadBolProductsData (final boolean showLoader) {
        Integer userId = DataCach.getInt("UserID");
        String createDate = DataCach.getString("DataHubStartDate");

        if (userId == null || userId <= 0)
            return;

        ListRequestData parametersData = new ListRequestData();
        parametersData.ServiceAction = "bol_products";
        parametersData.ParentID = this._bolResultData.ID;
        parametersData.PageIndex = 0;
        parametersData.Condition.put("CreateDate", createDate);

        DataHelper.GetBolProductsData(this._activity, parametersData, new Callback<BolProductsResultData[]>() {
            @Override
            public void call(BolProductsResultData[] data) {
                bolProductsBlockProcessing(data);

                // Later links pass false, so at most the first two requests in the chain show the
                // loader.
                loadBolReceiptsData(false);
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);

                if (error instanceof NoConnectionError) {
                    toggleView(_llNoBol, _llHasBol, true);
                }
            }
        }, showLoader);
    }

    /**
     * Loads the airway-bill lines for one product row into the open dialog. The product's ID goes
     * into the BillOfLadingProductID condition rather than into ParentID.
     */
    private void loadAwbProductsData (final boolean showLoader, BolProductsResultData bolProducts) {
        Integer userId = DataCach.getInt("UserID");
        String createDate = DataCach.getString("DataHubStartDate");

        if (userId == null || userId <= 0)
            return;

        ListRequestData parametersData = new ListRequestData();
        parametersData.ServiceAction = "awb_products";
        parametersData.PageIndex = 0;
        parametersData.Condition.put("BillOfLadingProductID", bolProducts.ID);
        parametersData.Condition.put("CreateDate", createDate);

        DataHelper.GetAwbProductsData(this._activity, parametersData, new Callback<AwbProductsResultData[]>() {
            @Override
            public void call(AwbProductsResultData[] data) {
                awbProductsBlockProcessing(data);

                // Cleared only after the rows are built, so another product row can open a dialog
                // once this one has loaded.
                _isClickedAwbProducts = false;
            }

            @Override
            public void callError(VolleyError error) {
                // The guard is cleared on every error. Only a connection error hides the dialog
                // loader and shows the try-again panel; other errors leave the loader as it is.
                _isClickedAwbProducts = false;

                if (error instanceof NoConnectionError) {
                    _llDialogLoader.setVisibility(View.GONE);
                    _llNoDialogInternet.setVisibility(View.VISIBLE);
                    _tvNoDialog.setVisibility(View.GONE);
                }
            }
        }, showLoader);
    }

    /**
     * Third link of the chain: loads the bill's receipts by ParentID and then hands off to the
     * inventory request.
     */
    private void loadBolReceiptsData (final boolean showLoader) {
        Integer userId = DataCach.getInt("UserID");
        String createDate = DataCach.getString("DataHubStartDate");

        if (userId == null || userId <= 0)
            return;

        ListRequestData parametersData = new ListRequestData();
        parametersData.ServiceAction = "bol_receipts";
        parametersData.ParentID = this._bolResultData.ID;
        parametersData.PageIndex = 0;
        parametersData.Condition.put("CreateDate", createDate);

        DataHelper.GetBolReceiptsData(this._activity, parametersData, new Callback<BolReceiptsResultData[]>() {
            @Override
            public void call(BolReceiptsResultData[] data) {
                bolReceiptsBlockProcessing(data);

                loadBolInventoryData(false);
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);

                if (error instanceof NoConnectionError) {
                    toggleView(_llNoBol, _llHasBol, true);
                }
            }
        }, showLoader);
    }

    /**
     * Uses the same "bol_receipts" action as the receipts list, but asks for one receipt by ID
     * with its ReceiptProducts child members. Its products are read from the first returned
     * record.
     */
    private void loadBolReceiptProductsData (final boolean showLoader, BolReceiptsResultData bolReceiptsData) {
        Integer userId = DataCach.getInt("UserID");
        String createDate = DataCach.getString("DataHubStartDate");

        if (userId == null || userId <= 0)
            return;

        ListRequestData parametersData = new ListRequestData();
        parametersData.ServiceAction = "bol_receipts";
        parametersData.ParentID = bolReceiptsData.ID;
        parametersData.ID = bolReceiptsData.ID;
        parametersData.PageIndex = 0;
        parametersData.ChildMembers = new String[] {"ReceiptProducts"};
        parametersData.Condition.put("CreateDate", createDate);

        DataHelper.GetBolReceiptsData(this._activity, parametersData, new Callback<BolReceiptsResultData[]>() {
            @Override
            public void call(BolReceiptsResultData[] data) {
                if (data != null && data.length > 0) {
                    bolReceiptsProductBlockProcessing(data[0].ReceiptProducts);
                } else {
                    // An empty result still goes through the builder, so the loader is hidden and
                    // the "no products" text is shown.
                    bolReceiptsProductBlockProcessing(null);
                }

                _isClickedBolReceiptProducts = false;
            }

            @Override
            public void callError(VolleyError error) {
                _isClickedBolReceiptProducts = false;

                if (error instanceof NoConnectionError) {
                    _llDialogLoader.setVisibility(View.GONE);
                    _llNoDialogInternet.setVisibility(View.VISIBLE);
                    _tvNoDialog.setVisibility(View.GONE);
                }
            }
        }, showLoader);
    }

    /**
     * Fourth link of the chain: loads inventory by the BillOfLadingID condition and then hands off
     * to the attachments request.
     */
    private void loadBolInventoryData (final boolean showLoader) {
        Integer userId = DataCach.getInt("UserID");
        String createDate = DataCach.getString("DataHubStartDate");

        if (userId == null || userId <= 0)
            return;

        ListRequestData parametersData = new ListRequestData();
        parametersData.ServiceAction = "inventory";
        parametersData.PageIndex = 0;
        parametersData.Condition.put("BillOfLadingID", this._bolResultData.ID);
        parametersData.Condition.put("CreateDate", createDate);

        DataHelper.GetBolInventoryData(this._activity, parametersData, new Callback<BolInventoryResultData[]>() {
            @Override
            public void call(BolInventoryResultData[] data) {
                bolInventoriesBlockProcessing(data);

                loadAttachmentData(false);
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);

                if (error instanceof NoConnectionError) {
                    toggleView(_llNoBol, _llHasBol, true);
                }
            }
        }, showLoader);
    }

    /**
     * Last link of the chain: asks for documents with the bill as ParentID and a KeyCode
     * condition. Unlike the other requests it sends no CreateDate condition.
     */
    private void loadAttachmentData(final boolean showLoader) {
        Integer userId = DataCach.getInt("UserID");
        DataCach.getString("DataHubStartDate");

        if (userId == null || userId <= 0)
            return;

        ListRequestData parametersData = new ListRequestData();
        parametersData.ServiceAction = "DOC";
        parametersData.ParentID = this._bolResultData.ID;
        parametersData.PageIndex = 0;
        parametersData.Condition.put("KeyCode", "BillOFLading");

        DataHelper.GetAttachmentsData(this._activity, parametersData, new Callback<AttachmentsResultData[]>() {
            @Override
            public void call(AttachmentsResultData[] data) {
                bolAttachmentsBlockProcessing(data);

                // The chain ends here, so this is where the pull-to-refresh spinner is stopped
                // after a full successful load.
                _swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);

                if (error instanceof NoConnectionError) {
                    toggleView(_llNoBol, _llHasBol, true);
                }
            }
        }, showLoader);
    }
    //</editor-fold>

    //<editor-fold desc="Load attachment data">
    private void loadAttachment(boolean showLoader, final AttachmentsResultData result, final boolean share) {
        // Fetches the attachment's raw bytes by ID. A null or empty body shows a file-not-found
        // toast. Otherwise the bytes are saved under attachmentFileName and the file is shared or
        // previewed; if saving returns null, nothing happens.
        DataHelper.downloadAttachments(this._activity, result.ID, new Callback<byte[]>() {
            @Override
            public void call(byte[] data) {
                if (data == null || data.length <= 0) {
                    Toast.makeText(_activity, R.string.file_not_found_msg, Toast.LENGTH_SHORT).show();
                } else {
                    final File file = FileTools.saveAttachmentFile(_activity, data, attachmentFileName(result));

                    if (file != null) {
                        if (share)
                            shareDocument(file);
                        else
                            previewDocument(file);
                    }
                }
            }

            @Override
            public void callError(VolleyError error) {
            }
        }, true);
    }

    /**
     * Reuses a file already saved in the first external media directory, matched by
     * attachmentFileName. Only when that file is absent is it downloaded. Because initialize and
     * onBackPressed empty that directory, the cache lasts only while this screen is open.
     */
    private void downloadAttachment(boolean showLoader, final AttachmentsResultData result, final boolean share) {
        File file = new File(this._activity.getExternalMediaDirs()[0], attachmentFileName(result));

        if (file.exists()) {
            if (share)
                shareDocument(file);
            else
                previewDocument(file);
        } else {
            loadAttachment(showLoader, result, share);
        }
    }

    /**
     * Builds the cache file name as ID, underscore, then the last path part of FileName. For
     * example, ID 42 with FileName "docs/report.pdf" gives "42_report.pdf". A null FileName
     * becomes the text "null" through String.valueOf, so it gives "42_null".
     */
    private static String attachmentFileName(AttachmentsResultData result) {
        return result.ID + "_" + new File(String.valueOf(result.FileName)).getName();
    }
    //</editor-fold>

    //<editor-fold desc="BOL products block">
    private void bolProductsBlockProcessing(BolProductsResultData[] dataList) {
        TextView tvNoBolProducts = this._currentView.findViewById(R.id.tvNoBolProducts);

        if(dataList != null && dataList.length > 0) {
            tvNoBolProducts.setVisibility(View.GONE);

            for (int i = 0; i < dataList.length; i++) {
                BolProductsResultData data = dataList[i];

                // Each text field falls back to "N/A" when null or empty, and each number when
                // null, so no row cell is left blank.
                String product = data.ProductName != null && !data.ProductName.isEmpty() ? data.ProductName : "N/A";
                String variety = data.Variety != null && !data.Variety.isEmpty() ? data.Variety : "N/A";
                String label = data.Label != null && !data.Label.isEmpty() ? data.Label : "N/A";
                String size = data.Size != null && !data.Size.isEmpty() ? data.Size : "N/A";
                String expQuantity = data.ExpQuantity != null ? data.ExpQuantity.toString() : "N/A";
                String receivedQuantity = data.RcvdQuantity != null ? data.RcvdQuantity.toString() : "N/A";
                String availableQuantity = data.AWBAvailableQuantity != null ? data.AWBAvailableQuantity.toString() : "N/A";

                View view = bolProductsBlockUpdate(product, variety, label, size, expQuantity, receivedQuantity, availableQuantity, data, i == 0);

                // Zebra striping by index: rows 0, 2, 4 are white and rows 1, 3, 5 are light grey.
                if (i % 2 == 0) {
                    view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }
            }
        } else {
            tvNoBolProducts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one product row without a parent, fills its seven cells, and adds it to the
     * products container. The row is returned so the caller can set its background color.
     */
    private View bolProductsBlockUpdate (String product, String variety, String label, String size, String expQuantity, String receivedQuantity, String availableQuantity, BolProductsResultData dataBolProducts, boolean isFirstItem) {
        View view = this._activity.getLayoutInflater().inflate(R.layout.bol_detail_bol_products_block, null);

        TextView tvProduct = view.findViewById(R.id.tvProduct);
        TextView tvVariety = view.findViewById(R.id.tvVariety);
        TextView tvLabel = view.findViewById(R.id.tvLabel);
        TextView tvSize = view.findViewById(R.id.tvSize);
        TextView tvExpQuantity = view.findViewById(R.id.tvExpQty);
        TextView tvReceivedQuantity = view.findViewById(R.id.tvReceivedQty);
        TextView tvAvailableQuantity = view.findViewById(R.id.tvAvailableQty);
        View bolProductsSeparator = view.findViewById(R.id.bolProductsSeparator);

        tvProduct.setText(product);
        tvVariety.setText(variety);
        tvLabel.setText(label);
        tvSize.setText(size);
        tvExpQuantity.setText(expQuantity);
        tvReceivedQuantity.setText(receivedQuantity);
        tvAvailableQuantity.setText(availableQuantity);

        // The separator line is hidden on the first row, so none is drawn above the top of the
        // list.
        if (isFirstItem)
            bolProductsSeparator.setVisibility(View.GONE);

        // The row's data travels in its tag, so the shared click handler can tell which product
        // was tapped.
        view.setTag(dataBolProducts);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while a dialog's data is still loading is ignored; the flag is cleared by
                // the load callbacks in loadAwbProductsData.
                if (_isClickedAwbProducts)
                    return;

                _isClickedAwbProducts = true;

                BolProductsResultData bolProducts = (BolProductsResultData) view.getTag();
                showAwbProductsDialog(bolProducts);
            }
        });
        this._llBolProductsContainer.addView(view);

        return view;
    }

    /**
     * Builds the airway-bill rows inside the open dialog. It hides the loader and the
     * no-connection panel first, so a retry after a connection error lands on the results, then
     * shows the empty text only when there are no rows.
     */
    private void awbProductsBlockProcessing (AwbProductsResultData[] dataList) {
        this._llDialogLoader.setVisibility(View.GONE);
        this._llNoDialogInternet.setVisibility(View.GONE);
        this._tvNoDialog.setVisibility(View.GONE);

        if(dataList != null && dataList.length > 0) {
            this._tvNoDialog.setVisibility(View.GONE);

            for (int i = 0; i < dataList.length; i++) {
                AwbProductsResultData data = dataList[i];

                String awbCode = data.AWBCode != null && !data.AWBCode.isEmpty() ? data.AWBCode : "N/A";
                String airwayBillNo = data.AirWayBillNo != null && !data.AirWayBillNo.isEmpty() ? data.AirWayBillNo : "N/A";
                String consignee = data.ConsigneeName != null && !data.ConsigneeName.isEmpty() ? data.ConsigneeName : "N/A";
                String quantity = data.Quantity != null ? data.Quantity.toString() : "N/A";
                String flightNo = data.FlightNo != null && !data.FlightNo.isEmpty() ? data.FlightNo : "N/A";
                String airlineName = data.AirlineName != null && !data.AirlineName.isEmpty() ? data.AirlineName : "N/A";
                String departureAirportName = data.DepartureAirportName != null && !data.DepartureAirportName.isEmpty() ? data.DepartureAirportName : "N/A";
                String destinationAirportName = data.DestinationAirportName != null && !data.DestinationAirportName.isEmpty() ? data.DestinationAirportName : "N/A";

                View view = awbProductsBlockUpdate(awbCode, airwayBillNo, consignee, quantity, flightNo, airlineName, departureAirportName, destinationAirportName, i == 0);

                if (i % 2 == 0) {
                    view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }
            }
        } else {
            this._tvNoDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one airway-bill row without a parent, fills its eight cells, and appends it to the
     * current dialog container. Unlike the product rows it has no click handler.
     */
    private View awbProductsBlockUpdate (String awbCode, String airwayBillNo, String consignee, String quantity, String flightNo, String airlineName, String departureAirportName, String destinationAirportName, boolean isFirstItem) {
        View view = this._activity.getLayoutInflater().inflate(R.layout.bol_detail_awb_products_block, null);

        TextView tvAwbCode = view.findViewById(R.id.tvAwbCode);
        TextView tvAirWayBillNo = view.findViewById(R.id.tvAirWayBillNo);
        TextView tvConsignee = view.findViewById(R.id.tvConsignee);
        TextView tvQuantity = view.findViewById(R.id.tvQuantity);
        TextView tvFlightNo = view.findViewById(R.id.tvFlightNo);
        TextView tvAirlineName = view.findViewById(R.id.tvAirlineName);
        TextView tvDepartureAirportName = view.findViewById(R.id.tvDepartureAirportName);
        TextView tvDestinationAirportName = view.findViewById(R.id.tvDestinationAirportName);
        View awbProductsSeparator = view.findViewById(R.id.awbProductsSeparator);

        tvAwbCode.setText(awbCode);
        tvAirWayBillNo.setText(airwayBillNo);
        tvConsignee.setText(consignee);
        tvQuantity.setText(quantity);
        tvFlightNo.setText(flightNo);
        tvAirlineName.setText(airlineName);
        tvDepartureAirportName.setText(departureAirportName);
        tvDestinationAirportName.setText(destinationAirportName);

        if (isFirstItem)
            awbProductsSeparator.setVisibility(View.GONE);

        this._llDialogContainer.addView(view);

        return view;
    }

    /**
     * Appends one receipt row per record with the same zebra and separator rules as the products.
     * Each row is tagged with its receipt, so tapping it opens the receipt-products dialog.
     */
    private void bolReceiptsBlockProcessing (BolReceiptsResultData[] dataList) {
        TextView tvNoBolReceipts = this._currentView.findViewById(R.id.tvNoBolReceipts);

        if(dataList != null && dataList.length > 0) {
            tvNoBolReceipts.setVisibility(View.GONE);

            for (int i = 0; i < dataList.length; i++) {
                BolReceiptsResultData data = dataList[i];

                String warehouse = data.WarehouseName != null && !data.WarehouseName.isEmpty() ? data.WarehouseName : "N/A";
                // Received and cold-storage times use month/day/year with a 12-hour clock and
                // AM/PM marker; empty values show "N/A".
                String receivedAt = data.ReceivedTime != null && !data.ReceivedTime.isEmpty() ? DateTimeFormatHelper.getDateTime(data.ReceivedTime, "MM/dd/yyyy h:mm a") : "N/A";
                String truckingCo = data.ShipperName != null && !data.ShipperName.isEmpty() ? data.ShipperName : "N/A";
                String qcStatus = data.QCStatus != null && !data.QCStatus.isEmpty() ? data.QCStatus : "N/A";
                String coldStorageTime = data.TimeOfColdStorage != null && !data.TimeOfColdStorage.isEmpty() ? DateTimeFormatHelper.getDateTime(data.TimeOfColdStorage, "MM/dd/yyyy h:mm a") : "N/A";
                String boxesQuantity = data.BoxesQty != null ? data.BoxesQty.toString() : "N/A";
                String skidsQuantity = data.SkidsQty != null ? data.SkidsQty.toString() : "N/A";
                // Three lines joined by CR LF, each headed by a localized top, middle or bottom
                // label. Each reading is rounded to the nearest whole number, so 3.6 shows as 4
                // and a missing reading shows "N/A".
                String temperature = (data.Temperature != null ? _activity.getString(R.string.top_text) + String.valueOf(Math.round(data.Temperature)) : _activity.getString(R.string.top_text) + "N/A") + "\r\n" +
                        (data.Temperature1 != null ? _activity.getString(R.string.middle_text) + String.valueOf(Math.round(data.Temperature1)) : _activity.getString(R.string.middle_text) + "N/A") + "\r\n" +
                        (data.Temperature2 != null ? _activity.getString(R.string.bottom_text) + String.valueOf(Math.round(data.Temperature2)) : _activity.getString(R.string.bottom_text) + "N/A");

                View view = bolReceiptsBlockUpdate(warehouse, receivedAt, truckingCo, qcStatus, coldStorageTime, boxesQuantity, skidsQuantity, temperature, data, i == 0);

                if (i % 2 == 0) {
                    view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }
            }
        } else {
            tvNoBolReceipts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one receipt row, fills its eight cells, hides the separator on the first row, and
     * adds it to the receipts container.
     */
    private View bolReceiptsBlockUpdate (String warehouse, String receivedAt, String truckingCo, String qcStatus, String coldStorageTime, String boxesQuantity, String skidsQuantity, String temperature, BolReceiptsResultData dataBolReceipts, boolean isFirstItem) {
        View view = this._activity.getLayoutInflater().inflate(R.layout.bol_detail_bol_receipts_block, null);

        TextView tvWarehouse = view.findViewById(R.id.tvWarehouse);
        TextView tvReceivedAt = view.findViewById(R.id.tvReceivedAt);
        TextView tvTruckingCo = view.findViewById(R.id.tvTruckingCo);
        TextView tvQCStatus = view.findViewById(R.id.tvQCStatus);
        TextView tvColdStorageTime = view.findViewById(R.id.tvColdStorageTime);
        TextView tvBoxesQty = view.findViewById(R.id.tvBoxesQty);
        TextView tvSkidsQty = view.findViewById(R.id.tvSkidsQty);
        TextView tvTemperature = view.findViewById(R.id.tvTemperature);
        View bolReceiptsSeparator = view.findViewById(R.id.bolReceiptsSeparator);

        tvWarehouse.setText(warehouse);
        tvReceivedAt.setText(receivedAt);
        tvTruckingCo.setText(truckingCo);
        tvQCStatus.setText(qcStatus);
        tvColdStorageTime.setText(coldStorageTime);
        tvBoxesQty.setText(boxesQuantity);
        tvSkidsQty.setText(skidsQuantity);
        tvTemperature.setText(temperature);

        if (isFirstItem)
            bolReceiptsSeparator.setVisibility(View.GONE);

        view.setTag(dataBolReceipts);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the product rows; loadBolReceiptProductsData clears the flag on
                // success and on error.
                if (_isClickedBolReceiptProducts)
                    return;

                _isClickedBolReceiptProducts = true;

                BolReceiptsResultData dataBolReceipts = (BolReceiptsResultData) view.getTag();
                showBolReceiptProductsDialog(dataBolReceipts);
            }
        });
        this._llBolReceiptsContainer.addView(view);

        return view;
    }

    /**
     * Builds the receipt-product rows in the open dialog from the ReceiptProducts array. It resets
     * the loader and no-connection panel first, and shows the empty text when the array is null or
     * empty.
     */
    private void bolReceiptsProductBlockProcessing (BolProductsResultData[] dataList) {
        this._llDialogLoader.setVisibility(View.GONE);
        this._llNoDialogInternet.setVisibility(View.GONE);
        this._tvNoDialog.setVisibility(View.GONE);

        if(dataList != null && dataList.length > 0) {
            this._tvNoDialog.setVisibility(View.GONE);

            for (int i = 0; i < dataList.length; i++) {
                BolProductsResultData data = dataList[i];

                String product = data.ProductName != null && !data.ProductName.isEmpty() ? data.ProductName : "N/A";
                String label = data.Label != null && !data.Label.isEmpty() ? data.Label : "N/A";
                String size = data.Size != null && !data.Size.isEmpty() ? data.Size : "N/A";
                String variety = data.Variety != null && !data.Variety.isEmpty() ? data.Variety : "N/A";
                String receivedQty = data.RcvdQuantity != null ? data.RcvdQuantity.toString() : "N/A";
                String openQty = data.OpenQuantity != null ? data.OpenQuantity.toString() : "N/A";
                String qty = data.Quantity != null ? data.Quantity.toString() : "N/A";

                View view = bolReceiptsProductBlockUpdate(product, label, size, variety, receivedQty, openQty, qty, i == 0);

                if (i % 2 == 0) {
                    view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }
            }
        } else {
            this._tvNoDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one receipt-product row with seven cells and appends it to the current dialog
     * container. The first row's separator is hidden.
     */
    private View bolReceiptsProductBlockUpdate (String product, String label, String size, String variety, String receivedQty, String openQty, String qty, boolean isFirstItem) {
        View view = this._activity.getLayoutInflater().inflate(R.layout.bol_detail_bol_receipts_products_block, null);

        TextView tvProduct = view.findViewById(R.id.tvProduct);
        TextView tvLabel = view.findViewById(R.id.tvLabel);
        TextView tvSize = view.findViewById(R.id.tvSize);
        TextView tvVariety = view.findViewById(R.id.tvVariety);
        TextView tvReceivedQty = view.findViewById(R.id.tvReceivedQty);
        TextView tvOpenQty = view.findViewById(R.id.tvOpenQty);
        TextView tvQty = view.findViewById(R.id.tvQty);

        View bolReceiptsProductsSeparator = view.findViewById(R.id.bolReceiptsProductsSeparator);

        tvProduct.setText(product);
        tvLabel.setText(label);
        tvSize.setText(size);
        tvVariety.setText(variety);
        tvReceivedQty.setText(receivedQty);
        tvOpenQty.setText(openQty);
        tvQty.setText(qty);

        if (isFirstItem)
            bolReceiptsProductsSeparator.setVisibility(View.GONE);

        this._llDialogContainer.addView(view);

        return view;
    }

    /**
     * Appends one inventory row per record, showing only product name and quantity. It uses the
     * same striping rule, and shows the empty text when nothing comes back.
     */
    private void bolInventoriesBlockProcessing (BolInventoryResultData[] dataList) {
        TextView tvNoBolInventories = this._currentView.findViewById(R.id.tvNoBolInventories);

        if(dataList != null && dataList.length > 0) {
            tvNoBolInventories.setVisibility(View.GONE);

            for (int i = 0; i < dataList.length; i++) {
                BolInventoryResultData data = dataList[i];

                String product = data.ProductName != null && !data.ProductName.isEmpty() ? data.ProductName : "N/A";
                String quantity = data.Quantity != null ? data.Quantity.toString() : "N/A";

                View view = bolInventoriesBlockUpdate(product, quantity, i == 0);

                if (i % 2 == 0) {
                    view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }
            }
        } else {
            tvNoBolInventories.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one inventory row, fills its two cells, and adds it to the inventory container. The
     * first row's separator is hidden.
     */
    private View bolInventoriesBlockUpdate (String product, String quantity, boolean isFirstItem) {
        View view = this._activity.getLayoutInflater().inflate(R.layout.bol_detail_bol_inventories_block, null);

        TextView tvProduct = view.findViewById(R.id.tvProduct);
        TextView tvQuantity = view.findViewById(R.id.tvQuantity);
        View bolInventoriesSeparator = view.findViewById(R.id.bolInventoriesSeparator);

        tvProduct.setText(product);
        tvQuantity.setText(quantity);

        if (isFirstItem)
            bolInventoriesSeparator.setVisibility(View.GONE);

        this._llBolInventoriesContainer.addView(view);

        return view;
    }
    //</editor-fold>

    //<editor-fold desc="Attachment functions">
    private void bolAttachmentsBlockProcessing(AttachmentsResultData[] dataList) {
        this._flBolAttachmentsContainer.setVisibility(View.GONE);

        ArrayList<AttachmentsResultData> list = new ArrayList<>();

        if (dataList != null) for (AttachmentsResultData item : dataList) {
            list.add(item);
        }

        if(list.size() > 0) {
            this._grid = this._currentView.findViewById(R.id.gvBolAttachment);
            // The adapter is kept in a field because the grid click handler and
            // onAttachmentsMenuClick both look items up in it by position.
            this._adapter = new AttachmentGridAdapter(this._activity, this._viewManagerList, R.layout.attachments_grid_item_layout, list);
            this._grid.setAdapter(this._adapter);

            // A plain tap always previews; sharing is reached only through the popup menu.
            this._grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    AttachmentsResultData result = _adapter.getItem(position);

                    downloadAttachment(true, result, false);
                }
            });
        } else {
            this._flBolAttachmentsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the extension from the file path, looks up its MIME type, and offers a chooser to view
     * the file. Any exception from starting the activity, such as no app able to open the type,
     * shows a toast instead.
     */
    private void previewDocument (final File file) {
        String extension  = MimeTypeMap.getFileExtensionFromUrl(file.getPath());

        try {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));

            this._activity.startActivity(Intent.createChooser(intent, this._activity.getString(R.string.open_document_text)));
        } catch (Exception e) {
            Toast.makeText(_activity, R.string.open_document_file_text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same MIME lookup as previewDocument, but sends the file as an EXTRA_STREAM through a share
     * chooser. Any exception shows the share-failure toast.
     */
    private void shareDocument(final File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));

            this._activity.startActivity(Intent.createChooser(intent, this._activity.getString(R.string.share_document_text)));
        } catch (Exception ex) {
            Toast.makeText(_activity, R.string.share_document_file_text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes only the regular files directly inside root; subdirectories and everything in them
     * are left alone. A missing root or a null listing does nothing. The result of each delete is
     * not checked.
     */
    private void deleteFiles(File root) {
        if(root.exists()) {
            File[] files = root.listFiles();

            if(files == null)
                return;

            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                if(!file.isDirectory()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Rebinds both popup items on every tap so they act on the tapped grid position. The first
     * item previews the attachment and the second shares it. Each item hides the popup before
     * starting the download or cache lookup.
     */
    @Override
    public void onAttachmentsMenuClick(View view, final int position) {
        View popupWindowView = this._popupWindow.getView();

        TextView tvItem1 = popupWindowView.findViewById(R.id.tvItem1);
        TextView tvItem2 = popupWindowView.findViewById(R.id.tvItem2);

        tvItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _popupWindow.hide();

                AttachmentsResultData result = _adapter.getItem(position);

                downloadAttachment(true, result, false);
            }
        });

        tvItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _popupWindow.hide();

                AttachmentsResultData result = _adapter.getItem(position);

                downloadAttachment(true, result, true);
            }
        });

        this._popupWindow.show(view);
    }
    //</editor-fold>

    //<editor-fold desc="Dialog functions">
    private void showAwbProductsDialog (final BolProductsResultData bolProducts) {
        final Dialog dialog = new Dialog(this._activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bol_awb_products_dialog_layout);

        Window window = dialog.getWindow();

        this._llDialogContainer = window.findViewById(R.id.llBolAwbProductsContainer);
        this._llNoDialogInternet = window.findViewById(R.id.llNoInternet);
        this._llDialogLoader = window.findViewById(R.id.llLoader);
        this._tvNoDialog = window.findViewById(R.id.tvNoAwbProducts);

        Button btnDone = window.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnTryAgain = window.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry issues the same request again; the loader-reset in
                // awbProductsBlockProcessing then clears the no-connection panel.
                loadAwbProductsData(false, bolProducts);
            }
        });

        this.loadAwbProductsData(false, bolProducts);

        // The dialog width is the full screen width in pixels minus Dimen's size_20. With a
        // 1080-pixel screen and a size_20 of 40 pixels, the width is 1040. The height wraps its
        // content.
        DisplayMetrics metrics = new DisplayMetrics();
        this._activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthFullWithoutMargin = metrics.widthPixels;
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().getAttributes().width = widthFullWithoutMargin - Dimen.getInstance().size_20;

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Same setup as showAwbProductsDialog but with the receipt-products layout. That layout is
     * looked up with the same view IDs, so the shared dialog fields and builders work for both
     * dialogs.
     */
    private void showBolReceiptProductsDialog (final BolReceiptsResultData bolReceiptsData) {
        final Dialog dialog = new Dialog(this._activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bol_receipt_products_dialog_layout);

        Window window = dialog.getWindow();

        this._llDialogContainer = window.findViewById(R.id.llBolAwbProductsContainer);
        this._llNoDialogInternet = window.findViewById(R.id.llNoInternet);
        this._llDialogLoader = window.findViewById(R.id.llLoader);
        this._tvNoDialog = window.findViewById(R.id.tvNoAwbProducts);

        Button btnDone = window.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnTryAgain = window.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBolReceiptProductsData(false, bolReceiptsData);
            }
        });

        // The load is started before the dialog is sized and shown; its rows reach the dialog
        // through the fields assigned above.
        this.loadBolReceiptProductsData(false, bolReceiptsData);

        DisplayMetrics metrics = new DisplayMetrics();
        this._activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthFullWithoutMargin = metrics.widthPixels;
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().getAttributes().width = widthFullWithoutMargin - Dimen.getInstance().size_20;

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    /**
     * When isNoConnection is true, llNoBol is shown and llHasBol becomes INVISIBLE, not GONE, so
     * llHasBol keeps its layout space. Otherwise the opposite happens.
     */
    private void toggleView(final LinearLayout llNoBol, final LinearLayout llHasBol, boolean isNoConnection) {
        if(isNoConnection) {
            llNoBol.setVisibility(View.VISIBLE);
            llHasBol.setVisibility(View.INVISIBLE);
        } else {
            llHasBol.setVisibility(View.VISIBLE);
            llNoBol.setVisibility(View.INVISIBLE);
        }
    }
    //</editor-fold>
}
