/*
 * Builds and shows the app's dialogs: plain message and confirm prompts, a country picker, BOL and
 * AWB filter forms, a generic list picker, a flight progress view, a notification with a tappable
 * reference, a rating form, an incidents list and a terms or privacy web page. Each show method
 * inflates a layout, finds its views, wires buttons to the caller's listener interface, sizes the
 * window from the screen of the Activity held in _context and then shows the dialog. Some methods
 * fill this Dialog itself. Others build a separate Dialog on the same context, so the list picker
 * can open on top of a filter form that already owns this instance. Filter forms load their
 * choices through DataHelper callbacks and keep chosen IDs and list positions in a working copy
 * that is settled only when Search is pressed, while showDialog moves the agreement dialog onto
 * the main thread before building it.
 */
package com.lordalio.datahub.lib.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.AttachmentsResultData;
import com.lordalio.datahub.datamodel.AwbFilterData;
import com.lordalio.datahub.datamodel.AwbRateData;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.BolResultData;
import com.lordalio.datahub.datamodel.CountryDialogData;
import com.lordalio.datahub.datamodel.CustomerResultData;
import com.lordalio.datahub.datamodel.FilterGetResultData;
import com.lordalio.datahub.datamodel.FlightAwareResultData;
import com.lordalio.datahub.datamodel.IncidentsResultData;
import com.lordalio.datahub.datamodel.InventoryFilterData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.Dimen;
import com.lordalio.datahub.managers.LoginManager;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.adapter.CountryDialogListAdapter;
import com.lordalio.datahub.ui.adapter.FilterDialogListAdapter;
import com.lordalio.datahub.ui.common.CountryUtils;
import com.lordalio.datahub.ui.common.DateTimeFormatHelper;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.common.OnListItemClick;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Dialog subclass whose show methods each fill and display one dialog. The methods that set
 * content on this instance call requestWindowFeature first, and Android accepts a feature request
 * only before any content has been added, so each of those calls needs its own fresh instance from
 * createInstance.
 */
public class Dialogs extends Dialog {
    /**
     * Context given at creation. The sizing code in every show method casts it to Activity to read
     * display metrics, so these methods need an Activity context; any other context makes the cast
     * throw ClassCastException. The separate Dialogs built by some methods are also created on
     * this context.
     */
    private Context _context;

    public static boolean _changedShowEventsSettings = false;
    private boolean _isResetEmailValid;
    private boolean _isOldPasswordValid;
    private boolean _isNewPasswordValid;
    private boolean _isConfirmPasswordValid;
    private boolean _isRegistrationLoginValid;
    private boolean _isRegistrationPasswordValid;
    private boolean _isRegistrationNameValid;
    private FragmentActivity _fActivity;

    public String TAG = "Places Api Failed";

    /**
     * Only way to get an instance, since the constructor is private. Create a new instance for
     * each dialog, because a second content-setting show call on the same window would request a
     * window feature after content was already set.
     */
    public static Dialogs createInstance(Context context) {
        return new Dialogs(context);
    }

    /**
     * Keeps the context both for the superclass and for the separate Dialogs and Activity casts
     * used by the show methods.
     */
    private Dialogs(Context context) {
        super(context);
        this._context = context;
    }

    /**
     * Show Message Dialog with single OK button
     *
     * @param title   dialog title text
     * @param message dialog message text
     */
    public void showMessageDialog(String title, String message, final OnDoneListener onDoneListener) {
        // The title bar is dropped before setContentView. Android refuses a window feature request
        // once content has been added, so these two calls must stay in this order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.message_dialog_layout);
        //Get Window
        Window window = this.getWindow();
        //Get Views
        TextView tvTitle = window.findViewById(R.id.tvTitle);
        TextView tvMessage = window.findViewById(R.id.tvMessage);
        Button btnOk = window.findViewById(R.id.btnOk);
        //Apply data
        tvTitle.setText(title);
        tvMessage.setText(message);
        // OK dismisses first and then notifies. A listener that opens another screen or dialog
        // therefore does so after this one has gone. With a null listener the button just closes
        // the dialog.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.this.dismiss();
                if (onDoneListener != null) {
                    onDoneListener.onDone();
                }
            }
        });
        //Show  Message Dialog
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The width is the full display width of the Activity minus the Dimen size_20 margin, and
        // the height wraps the content. For example, if size_20 were 60 px, a 1080 px wide screen
        // would give a 1020 px wide dialog.
        int width = displayMetrics.widthPixels;
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().getAttributes().width = width - Dimen.getInstance().size_20;
        // A transparent window background hides the default dialog frame, so only the layout's own
        // background is drawn.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.show();
    }

    /**
     * May be called from any thread. Android windows can only be shown from the UI thread, so off
     * the main thread the build is posted there, through runOnUiThread when the context is an
     * Activity and through a main-looper Handler otherwise. A null context ends the call with
     * nothing shown.
     */
    public void showDialog(final String replyCode, final DialogType dialogType) {
        if (_context == null) {
            return;
        }
        // Compares the main looper's thread with the current one. On the main thread the dialog is
        // built at once. Otherwise the call returns right away and the dialog appears once the
        // posted runnable runs.
        if ((Looper.getMainLooper().getThread() != Thread.currentThread())) {
            if (_context instanceof Activity) {
                ((Activity) _context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCorrectDialog(replyCode, dialogType);
                    }
                });
                return;
            } else {
                // A Handler bound to the main looper runs the posted work on the UI thread even
                // when the context is not an Activity.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCorrectDialog(replyCode, dialogType);
                    }
                });
                return;
            }
        } else {
            showCorrectDialog(replyCode, dialogType);
        }
    }

    /**
     * Sends both agreement types to one builder, which chooses the URL from dialogType. A type
     * that matches neither case drops out of the switch and shows nothing.
     */
    private void showCorrectDialog(String message, DialogType dialogType) {
        switch (dialogType) {
            case TermsOfUse: {
                showDialogAgreement(dialogType);
                break;
            }
            case PrivacyPolicy: {
                showDialogAgreement(dialogType);
                break;
            }
        }
    }

    /**
     * Show Delete Message Dialog with two buttons OK, Cancel
     *
     * @param title   dialog title text
     * @param message dialog message text
     */
    public void showDeleteMessageDialog(String title, String message, String strCancel, String strOk, final OnOKCancelListener onOKCancelListener) {
        // Same no-title and content order as the message dialog. This instance becomes a
        // two-button confirm prompt.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.delete_dialog_layout);
        //Get Window
        Window window = this.getWindow();
        //Get Views
        TextView tvTitle = window.findViewById(R.id.tvTitle);
        TextView tvMessage = window.findViewById(R.id.tvMessage);
        Button btnOk = window.findViewById(R.id.btnOk);
        Button btnCancel = window.findViewById(R.id.btnCancel);
        // A custom label replaces the layout's button text only when it is non-null and non-empty.
        // Passing null or "" keeps the default text from delete_dialog_layout.
        if (strCancel != null && !strCancel.isEmpty()) {
            btnCancel.setText(strCancel);
        }
        if (strOk != null && !strOk.isEmpty()) {
            btnOk.setText(strOk);
        }

        //Apply data
        tvTitle.setText(title);
        tvMessage.setText(message);
        // OK dismisses and then calls onOK. Closing the dialog any other way, such as with Back,
        // calls neither onOK nor onCancel, because no cancel listener is set here.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.this.dismiss();
                if (onOKCancelListener != null) {
                    onOKCancelListener.onOK();
                }
            }
        });
        // Cancel also dismisses before its callback, so both callbacks always run with the dialog
        // already closed.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.this.dismiss();
                if (onOKCancelListener != null) {
                    onOKCancelListener.onCancel();
                }
            }
        });
        //Show  Message Dialog
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().getAttributes().width = width - Dimen.getInstance().size_20;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.show();
    }

    /**
     * Show select country selection dialog
     *
     * @param onListItemClick callbacks
     * @param countries       array of all countries
     * @param selectedPos     position selected item
     */
    public void showCountryDialog(final OnListItemClick onListItemClick, CountryDialogData[] countries, int selectedPos) {
        // Fills this instance with a list of countries. The chosen position is passed both to the
        // adapter and to the ListView scroll.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.country_list_layout);
        //Get Window
        Window window = this.getWindow();
        //Find Views
        ListView lvList = window.findViewById(R.id.lvList);
        //Instantiate Adapter
        CountryDialogListAdapter adapter = new CountryDialogListAdapter(this.getContext(), R.layout.country_select_list_dialog_item_layout, countries);
        //Set Adapter to List
        lvList.setAdapter(adapter);
        //Set Selected Position
        adapter.setPosition(selectedPos);
        // With no prior choice (-1), the list scrolls to whatever index CountryUtils returns for
        // the code US. Otherwise it scrolls to the chosen row, so the current country is in view
        // when the list opens.
        if (selectedPos == -1) {
            lvList.setSelection(CountryUtils.getIndexWithCountryCode(countries, "US"));
        } else {
            lvList.setSelection(selectedPos);
        }
        //Set OnClickListener
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onListItemClick != null) {
                    onListItemClick.onItemClick(position);
                }
                Dialogs.this.dismiss();
            }
        });
        //Show View
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Uses the wider size_40 margin, so the list dialog comes out narrower than the message
        // dialogs, which subtract size_20.
        params.width = width - Dimen.getInstance().size_40;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.show();
    }

    /**
     * Show Save Changes Message Dialog with three buttons Yes, No, Cancel
     *
     * @param title   dialog title text
     * @param message dialog message text
     */
    public void showSaveChangesMessageDialog(String title, String message, String strCancel, String strNo, String strYes, final OnYesNoCancelListener onYesNoCancelListener) {
        // Three-button prompt built on this instance, with the same no-title and content order as
        // the other prompts.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.save_changes_dialog_layout);
        //Get Window
        Window window = this.getWindow();
        //Get Views
        TextView tvTitle = window.findViewById(R.id.tvTitle);
        TextView tvMessage = window.findViewById(R.id.tvMessage);
        Button btnYes = window.findViewById(R.id.btnYes);
        Button btnNo = window.findViewById(R.id.btnNo);
        Button btnCancel = window.findViewById(R.id.btnCancel);
        // As in the delete prompt, each label overrides the layout text only when it is non-null
        // and non-empty.
        if (strCancel != null && !strCancel.isEmpty()) {
            btnCancel.setText(strCancel);
        }
        if (strNo != null && !strNo.isEmpty()) {
            btnNo.setText(strNo);
        }
        if (strYes != null && !strYes.isEmpty()) {
            btnYes.setText(strYes);
        }

        //Apply data
        tvTitle.setText(title);
        tvMessage.setText(message);
        // Yes, No and Cancel each dismiss and then call onYes, onNo or onCancel. A null listener
        // just closes the dialog.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.this.dismiss();
                if (onYesNoCancelListener != null) {
                    onYesNoCancelListener.onYes();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.this.dismiss();
                if (onYesNoCancelListener != null) {
                    onYesNoCancelListener.onNo();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.this.dismiss();
                if (onYesNoCancelListener != null) {
                    onYesNoCancelListener.onCancel();
                }
            }
        });
        //Show  Message Dialog
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().getAttributes().width = width - Dimen.getInstance().size_20;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_NOT_TOUCH_MODAL, given as both value and mask, passes touches outside the dialog
        // window to the windows behind it instead of letting the dialog consume them.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        );

        this.show();
    }


    /**
     * Show BOL filter dialog
     *
     * @param invHeaderData    inventory data
     * @param onClearCancelSearchListener callbacks
     */
    public void showBolFilterDialog(final InventoryFilterData invHeaderData, final OnClearCancelSearchListener<InventoryFilterData> onClearCancelSearchListener) {
        // Builds the BOL filter form on this instance. Touching outside does not close it, so the
        // form ends through Cancel, Search or Back. Clear All empties the fields but leaves the
        // form open.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.bol_filter_dialog_layout);
        this.setCanceledOnTouchOutside(false);
        final Window window = this.getWindow();

        // Working copy handed to onSearch. Only IDs and list positions are copied now, because the
        // text fields are read back from the EditTexts when Search is pressed. invHeaderData
        // itself is never written, so cancelling leaves the caller's filter untouched.
        final InventoryFilterData searchFilterData = new InventoryFilterData();
        searchFilterData.ProducerID = invHeaderData.ProducerID;
        searchFilterData.ProductID = invHeaderData.ProductID;
        searchFilterData.SelectedPositionProducer = invHeaderData.SelectedPositionProducer;
        searchFilterData.SelectedPositionProduct = invHeaderData.SelectedPositionProduct;

        final EditText etBolNumber = window.findViewById(R.id.etBolNumber);
        final EditText etAWBNumber = window.findViewById(R.id.etAWBNumber);
        final EditText etProducerName = window.findViewById(R.id.etProducerName);
        final EditText etProductName = window.findViewById(R.id.etProductName);
        final SwitchCompat scQuantity = window.findViewById(R.id.scQuantity);
        final LinearLayout llProducerName = window.findViewById(R.id.llProducerName);
        final ImageButton btnResetProducerName = window.findViewById(R.id.btnResetProducerName);
        final ImageButton btnDotsProducerName = window.findViewById(R.id.btnDotsProducerName);
        final LinearLayout llProductName = window.findViewById(R.id.llProductName);
        final ImageButton btnResetProductName = window.findViewById(R.id.btnResetProductName);
        final ImageButton btnDotsProductName = window.findViewById(R.id.btnDotsProductName);
        final Button btnClearAll = window.findViewById(R.id.btnClearAll);
        final Button btnCancel = window.findViewById(R.id.btnCancel);
        final Button btnSearch = window.findViewById(R.id.btnSearch);

        // Clear All starts hidden. The text watcher and the switch listener reveal it, and the
        // prefill calls further down run them once.
        btnClearAll.setVisibility(View.INVISIBLE);

        // Shared by the four text fields. A non-blank change shows Clear All at once. A blank one
        // rechecks every field and the quantity switch, so emptying one field hides the button
        // only when nothing else holds a value. Text made only of spaces counts as empty, because
        // each check trims first.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    btnClearAll.setVisibility(View.VISIBLE);
                } else {
                    if (!etBolNumber.getText().toString().trim().isEmpty()
                            || !etAWBNumber.getText().toString().trim().isEmpty()
                            || !etProducerName.getText().toString().trim().isEmpty()
                            || !etProductName.getText().toString().trim().isEmpty()
                            || scQuantity.isChecked()) {
                        btnClearAll.setVisibility(View.VISIBLE);
                    } else {
                        btnClearAll.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        etBolNumber.addTextChangedListener(textWatcher);
        etAWBNumber.addTextChangedListener(textWatcher);
        etProducerName.addTextChangedListener(textWatcher);
        etProductName.addTextChangedListener(textWatcher);

        // One click handler for both name fields and their dots and reset buttons, chosen by view
        // ID. Tapping a field or its dots button loads the choices and opens the list picker. A
        // reset button only clears its field.
        View.OnClickListener listenerForFilter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.etProducerName:
                    case R.id.btnDotsProducerName: {
                        // Choices are loaded with the Producers key, and the picker opens at the
                        // last chosen position. The error callback is empty, so a failed load
                        // simply opens nothing.
                        DataHelper.GetFiltersData(getContext(), "Producers", new Callback<FilterGetResultData[]>() {
                            @Override
                            public void call(final FilterGetResultData[] result) {
                                showFilterTypeDialog(new OnListItemClick() {
                                                         @Override
                                                         public void onItemClick(int position) {
                                                             // position indexes result, the same array shown in
                                                             // the picker. The ID and position go into the
                                                             // working copy, and the visible name goes into the
                                                             // field, which also runs the Clear All watcher.
                                                             FilterGetResultData filterData = result[position];
                                                             searchFilterData.ProducerID = filterData.Value;
                                                             searchFilterData.SelectedPositionProducer = position;
                                                             etProducerName.setText(filterData.Text);

                                                             // A filled field gets the filter_menu_background
                                                             // highlight and a visible reset button. An empty
                                                             // field gets a transparent background and a hidden
                                                             // reset button. The same rule is applied after every
                                                             // change to a pickable field on both filter forms.
                                                             int resID = R.drawable.filter_menu_background;
                                                             if (etProducerName.getText().toString().trim().isEmpty()) {
                                                                 resID = android.R.color.transparent;
                                                             } else {
                                                                 resID = R.drawable.filter_menu_background;
                                                             }
                                                             llProducerName.setBackgroundResource(resID);

                                                             int visibility = View.GONE;
                                                             if (etProducerName.getText().toString().trim().isEmpty()) {
                                                                 visibility = View.GONE;
                                                             } else {
                                                                 visibility = View.VISIBLE;
                                                             }
                                                             btnResetProducerName.setVisibility(visibility);
                                                         }
                                                     }
                                        , result, searchFilterData.SelectedPositionProducer
                                );
                            }

                            @Override
                            public void callError(VolleyError error) {

                            }
                        }, true);
                        break;
                    }
                    case R.id.etProductName:
                    case R.id.btnDotsProductName: {
                        // Same flow as producers, loaded with the Products key and stored in
                        // ProductID and SelectedPositionProduct.
                        DataHelper.GetFiltersData(getContext(), "Products", new Callback<FilterGetResultData[]>() {
                            @Override
                            public void call(final FilterGetResultData[] result) {
                                showFilterTypeDialog(new OnListItemClick() {
                                                         @Override
                                                         public void onItemClick(int position) {
                                                             FilterGetResultData filterData = result[position];
                                                             searchFilterData.ProductID = filterData.Value;
                                                             searchFilterData.SelectedPositionProduct = position;
                                                             etProductName.setText(filterData.Text);

                                                             int resID = R.drawable.filter_menu_background;
                                                             if (etProductName.getText().toString().trim().isEmpty()) {
                                                                 resID = android.R.color.transparent;
                                                             } else {
                                                                 resID = R.drawable.filter_menu_background;
                                                             }
                                                             llProductName.setBackgroundResource(resID);

                                                             int visibility = View.GONE;
                                                             if (etProductName.getText().toString().trim().isEmpty()) {
                                                                 visibility = View.GONE;
                                                             } else {
                                                                 visibility = View.VISIBLE;
                                                             }
                                                             btnResetProductName.setVisibility(visibility);
                                                         }
                                                     }
                                        , result, searchFilterData.SelectedPositionProduct
                                );
                            }

                            @Override
                            public void callError(VolleyError error) {

                            }
                        }, true);
                        break;
                    }
                    // Reset clears only the text. The ProducerID and position still in the working
                    // copy are discarded at Search, where an empty name sets them to null and -1.
                    case R.id.btnResetProducerName: {
                        etProducerName.setText("");
                        int resID = R.drawable.filter_menu_background;
                        if (etProducerName.getText().toString().trim().isEmpty()) {
                            resID = android.R.color.transparent;
                        } else {
                            resID = R.drawable.filter_menu_background;
                        }
                        llProducerName.setBackgroundResource(resID);

                        int visibility = View.GONE;
                        if (etProducerName.getText().toString().trim().isEmpty()) {
                            visibility = View.GONE;
                        } else {
                            visibility = View.VISIBLE;
                        }
                        btnResetProducerName.setVisibility(visibility);
                        break;
                    }
                    // Same as the producer reset. ProductID is settled at Search from the now
                    // empty name.
                    case R.id.btnResetProductName: {
                        etProductName.setText("");
                        int resID = R.drawable.filter_menu_background;
                        if (etProductName.getText().toString().trim().isEmpty()) {
                            resID = android.R.color.transparent;
                        } else {
                            resID = R.drawable.filter_menu_background;
                        }
                        llProductName.setBackgroundResource(resID);

                        int visibility = View.GONE;
                        if (etProductName.getText().toString().trim().isEmpty()) {
                            visibility = View.GONE;
                        } else {
                            visibility = View.VISIBLE;
                        }
                        btnResetProductName.setVisibility(visibility);
                        break;
                    }
                }
            }
        };

        // The switch counts as content for Clear All. Checking it always shows the button, and
        // unchecking hides it only when all four text fields are blank.
        CompoundButton.OnCheckedChangeListener compoundButtonOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnClearAll.setVisibility(View.VISIBLE);
                } else {
                    if (!etBolNumber.getText().toString().trim().isEmpty()
                            || !etAWBNumber.getText().toString().trim().isEmpty()
                            || !etProducerName.getText().toString().trim().isEmpty()
                            || !etProductName.getText().toString().trim().isEmpty()) {
                        btnClearAll.setVisibility(View.VISIBLE);
                    } else {
                        btnClearAll.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };
        // The listeners are attached before the fields get their starting values, so the setText
        // and setChecked calls below run the watcher and the switch listener and set Clear All's
        // visibility from the prefilled data.
        scQuantity.setOnCheckedChangeListener(compoundButtonOnCheckedChangeListener);
        etProducerName.setOnClickListener(listenerForFilter);
        btnDotsProducerName.setOnClickListener(listenerForFilter);
        btnResetProducerName.setOnClickListener(listenerForFilter);
        etProductName.setOnClickListener(listenerForFilter);
        btnDotsProductName.setOnClickListener(listenerForFilter);
        btnResetProductName.setOnClickListener(listenerForFilter);

        // Prefills the form from the caller's current filter. A null string leaves a field empty,
        // since TextView shows null as empty text.
        etBolNumber.setText(invHeaderData.BolNumber);
        etAWBNumber.setText(invHeaderData.AirWayBillNumber);
        etProducerName.setText(invHeaderData.ProducerName);
        etProductName.setText(invHeaderData.ProductName);
        scQuantity.setChecked(invHeaderData.AvailableQuantity);

        // Applies the highlight and reset-button rule to both name fields for the prefilled
        // values.
        int resID = R.drawable.filter_menu_background;
        if (etProducerName.getText().toString().trim().isEmpty()) {
            resID = android.R.color.transparent;
        } else {
            resID = R.drawable.filter_menu_background;
        }
        llProducerName.setBackgroundResource(resID);

        int visibility = View.GONE;
        if (etProducerName.getText().toString().trim().isEmpty()) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        btnResetProducerName.setVisibility(visibility);

        if (!etProductName.getText().toString().trim().isEmpty()) {
            resID = R.drawable.filter_menu_background;
        } else {
            resID = android.R.color.transparent;
        }
        llProductName.setBackgroundResource(resID);

        if (!etProductName.getText().toString().trim().isEmpty()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        btnResetProductName.setVisibility(visibility);

        // Clear All empties every field, unchecks the switch and refreshes the decoration, then
        // reports onClearAll while the dialog stays open. The IDs in the working copy are left
        // alone here; Search drops them because the names are now empty.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                etBolNumber.setText("");
                etAWBNumber.setText("");
                etProducerName.setText("");
                etProductName.setText("");
                scQuantity.setChecked(false);
                int resID = R.drawable.filter_menu_background;
                if (etProducerName.getText().toString().trim().isEmpty()) {
                    resID = android.R.color.transparent;
                } else {
                    resID = R.drawable.filter_menu_background;
                }
                llProducerName.setBackgroundResource(resID);

                int visibility = View.GONE;
                if (etProducerName.getText().toString().trim().isEmpty()) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                btnResetProducerName.setVisibility(visibility);

                if (!etProductName.getText().toString().trim().isEmpty()) {
                    resID = R.drawable.filter_menu_background;
                } else {
                    resID = android.R.color.transparent;
                }
                llProductName.setBackgroundResource(resID);

                if (etProductName.getText().toString().trim().isEmpty()) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                btnResetProductName.setVisibility(visibility);

                if (onClearCancelSearchListener != null) {
                    onClearCancelSearchListener.onClearAll();
                }
            }
        };

        btnClearAll.setOnClickListener(listener);

        // Cancel closes first, then reports. Nothing typed is passed back.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.this.dismiss();
                if (onClearCancelSearchListener != null) {
                    onClearCancelSearchListener.onCancel();
                }
            }
        });
        // Search trims every field into the working copy. An empty name clears its ID and sets its
        // position to -1, the value the pickers read as no prior choice. For example, pick a
        // producer, tap its reset, then press Search: ProducerID is null and
        // SelectedPositionProducer is -1.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFilterData.BolNumber = etBolNumber.getText().toString().trim();
                searchFilterData.AirWayBillNumber = etAWBNumber.getText().toString().trim();
                searchFilterData.ProducerName = etProducerName.getText().toString().trim();
                searchFilterData.ProductName = etProductName.getText().toString().trim();
                searchFilterData.AvailableQuantity = scQuantity.isChecked();

                if (searchFilterData.ProducerName.isEmpty()) {
                    searchFilterData.ProducerID = null;
                    searchFilterData.SelectedPositionProducer = -1;
                }
                if (searchFilterData.ProductName.isEmpty()) {
                    searchFilterData.ProductID = null;
                    searchFilterData.SelectedPositionProduct = -1;
                }
                // The form closes before onSearch runs, so the listener gets the finished filter
                // with the dialog already gone.
                Dialogs.this.dismiss();
                if (onClearCancelSearchListener != null) {
                    onClearCancelSearchListener.onSearch(searchFilterData);
                }
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().getAttributes().width = width - Dimen.getInstance().size_20;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.show();
    }

    /**
     * Show a list of filter values to pick from
     *
     * @param onClick  callbacks for view model
     * @param datas    filter values
     * @param selected position selected item
     */
    public void showFilterTypeDialog(final OnListItemClick onClick, final FilterGetResultData[] datas, int selected) {
        // A separate Dialog rather than this instance, so the picker can open on top of a filter
        // form that already owns this window. It closes itself after a pick.
        final Dialog dialogFilter = new Dialog(_context);
        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFilter.setContentView(R.layout.filter_list_layout);
        final Window window = dialogFilter.getWindow();

        ListView lvList = window.findViewById(R.id.lvList);
        FilterDialogListAdapter adapter = new FilterDialogListAdapter(this.getContext(), R.layout.filter_list_dialog_item_layout, datas);
        lvList.setAdapter(adapter);
        // -1 means no prior choice: the value is still passed to the adapter, but the list is not
        // scrolled.
        adapter.setPosition(selected);
        if (selected != -1) {
            lvList.setSelection(selected);
        }

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs before the picker closes and gets the row position within
                // datas.
                if (onClick != null) {
                    onClick.onItemClick(position);
                }
                dialogFilter.dismiss();
            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = width - Dimen.getInstance().size_40;

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogFilter.show();
    }

    /**
     * Show awb header filter dialog
     *
     * @param awbHeaderData    awb data
     * @param onClearCancelSearchListener callbacks for view model
     */
    public void showAwbFilterDialog(final AwbFilterData awbHeaderData, final OnClearCancelSearchListener<AwbFilterData> onClearCancelSearchListener) {
        // Builds the AWB filter form on this instance: five free-text fields, airline and airport
        // pickers, a from-to date range and a status picker. Outside touches do not close it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.awb_filter_dialog_layout);
        this.setCanceledOnTouchOutside(false);
        final Window window = this.getWindow();

        // Working copy for onSearch. It starts with the caller's airline and airport IDs and the
        // three picker positions, while all texts, dates and the status name are read from the
        // fields when Search is pressed. awbHeaderData is never written.
        final AwbFilterData searchData = new AwbFilterData();
        searchData.AirlineID = awbHeaderData.AirlineID;
        searchData.AirportID = awbHeaderData.AirportID;
        searchData.SelectedPositionAirline = awbHeaderData.SelectedPositionAirline;
        searchData.SelectedPositionAirport = awbHeaderData.SelectedPositionAirport;
        searchData.SelectedPositionStatus = awbHeaderData.SelectedPositionStatus;

        final EditText etConsignee = window.findViewById(R.id.etConsignee);
        final EditText etAWBCode = window.findViewById(R.id.etAWBCode);
        final EditText awbNumberView = window.findViewById(R.id.etAWBNumber);
        final EditText flightNumberView = window.findViewById(R.id.etFlightNumber);
        final EditText refNumberView = window.findViewById(R.id.etRefNumber);

        final EditText airlineView = window.findViewById(R.id.etAirline);
        final EditText etAirport = window.findViewById(R.id.etAirport);
        final EditText fromDateView = window.findViewById(R.id.etFromDate);
        final EditText toDateView = window.findViewById(R.id.etToDate);
        final EditText statusView = window.findViewById(R.id.etStatus);

        final LinearLayout llAirlineRefLayout = window.findViewById(R.id.llAirline);
        final ImageButton btnResetAirlineRef = window.findViewById(R.id.btnResetAirline);
        final ImageButton btnDotsAirline = window.findViewById(R.id.btnDotsAirline);

        final LinearLayout llAirportRefLayout = window.findViewById(R.id.llAirport);
        final ImageButton btnResetAirportRef = window.findViewById(R.id.btnResetAirport);
        final ImageButton btnDotsAirport = window.findViewById(R.id.btnDotsAirport);

        final LinearLayout llFromDateRefLayout = window.findViewById(R.id.llFromDate);
        final ImageButton btnResetFromDateRef = window.findViewById(R.id.btnResetFromDate);

        final LinearLayout llToDateRefLayout = window.findViewById(R.id.llToDate);
        final ImageButton btnResetToDateRef = window.findViewById(R.id.btnResetToDate);

        final LinearLayout llStatusRefLayout = window.findViewById(R.id.llStatus);
        final ImageButton btnResetStatusRef = window.findViewById(R.id.btnResetStatus);
        final ImageButton btnDotsStatus = window.findViewById(R.id.btnDotsStatus);

        final Button btnClearAll = window.findViewById(R.id.btnClearAll);
        final Button btnCancel = window.findViewById(R.id.btnCancel);
        final Button btnSearch = window.findViewById(R.id.btnSearch);

        // Hidden until the watcher finds a non-blank field. The prefill below runs the watcher.
        btnClearAll.setVisibility(View.INVISIBLE);

        // One pattern is used both to write picked dates into the fields and to parse field text
        // back for the range checks. Text in a date field must follow MM/dd/yyyy to take part in
        // those checks.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");

        // Same rule as on the BOL form, over ten fields: a non-blank change shows Clear All, and a
        // blank one hides it only when every field is blank.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    btnClearAll.setVisibility(View.VISIBLE);
                } else {
                    if (!etConsignee.getText().toString().trim().isEmpty()
                            || !etAWBCode.getText().toString().trim().isEmpty()
                            || !awbNumberView.getText().toString().trim().isEmpty()
                            || !flightNumberView.getText().toString().trim().isEmpty()
                            || !refNumberView.getText().toString().trim().isEmpty()
                            || !airlineView.getText().toString().trim().isEmpty()
                            || !etAirport.getText().toString().trim().isEmpty()
                            || !fromDateView.getText().toString().trim().isEmpty()
                            || !toDateView.getText().toString().trim().isEmpty()
                            || !statusView.getText().toString().trim().isEmpty()) {
                        btnClearAll.setVisibility(View.VISIBLE);
                    } else {
                        btnClearAll.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };


        etConsignee.addTextChangedListener(textWatcher);
        etAWBCode.addTextChangedListener(textWatcher);
        awbNumberView.addTextChangedListener(textWatcher);
        flightNumberView.addTextChangedListener(textWatcher);
        refNumberView.addTextChangedListener(textWatcher);
        airlineView.addTextChangedListener(textWatcher);
        etAirport.addTextChangedListener(textWatcher);
        fromDateView.addTextChangedListener(textWatcher);
        toDateView.addTextChangedListener(textWatcher);
        statusView.addTextChangedListener(textWatcher);

        // Click handler for the picker fields, their dots and reset buttons, and the two date
        // fields, chosen by view ID.
        View.OnClickListener listenerForFilter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.etAirline:
                    case R.id.btnDotsAirline: {
                        // Loads the choices with the Airlines key and stores the picked ID and
                        // position. A load error opens no picker.
                        DataHelper.GetFiltersData(getContext(), "Airlines", new Callback<FilterGetResultData[]>() {
                            @Override
                            public void call(final FilterGetResultData[] result) {
                                showFilterTypeDialog(new OnListItemClick() {
                                                         @Override
                                                         public void onItemClick(int position) {
                                                             FilterGetResultData filterData = result[position];
                                                             searchData.AirlineID = filterData.Value;
                                                             searchData.SelectedPositionAirline = position;
                                                             airlineView.setText(filterData.Text);

                                                             int resID = R.drawable.filter_menu_background;
                                                             if (airlineView.getText().toString().trim().isEmpty()) {
                                                                 resID = android.R.color.transparent;
                                                             } else {
                                                                 resID = R.drawable.filter_menu_background;
                                                             }
                                                             llAirlineRefLayout.setBackgroundResource(resID);

                                                             int visibility = View.GONE;
                                                             if (airlineView.getText().toString().trim().isEmpty()) {
                                                                 visibility = View.GONE;
                                                             } else {
                                                                 visibility = View.VISIBLE;
                                                             }
                                                             btnResetAirlineRef.setVisibility(visibility);
                                                         }
                                                     }
                                        , result, searchData.SelectedPositionAirline
                                );
                            }

                            @Override
                            public void callError(VolleyError error) {

                            }
                        }, true);
                        break;
                    }
                    case R.id.etAirport:
                    case R.id.btnDotsAirport: {
                        // Same flow for airports, stored in AirportID and SelectedPositionAirport.
                        DataHelper.GetFiltersData(getContext(), "Airports", new Callback<FilterGetResultData[]>() {
                            @Override
                            public void call(final FilterGetResultData[] result) {
                                showFilterTypeDialog(new OnListItemClick() {
                                                         @Override
                                                         public void onItemClick(int position) {
                                                             FilterGetResultData filterData = result[position];
                                                             searchData.AirportID = filterData.Value;
                                                             searchData.SelectedPositionAirport = position;
                                                             etAirport.setText(filterData.Text);

                                                             int resID = R.drawable.filter_menu_background;
                                                             if (etAirport.getText().toString().trim().isEmpty()) {
                                                                 resID = android.R.color.transparent;
                                                             } else {
                                                                 resID = R.drawable.filter_menu_background;
                                                             }
                                                             llAirportRefLayout.setBackgroundResource(resID);

                                                             int visibility = View.GONE;
                                                             if (etAirport.getText().toString().trim().isEmpty()) {
                                                                 visibility = View.GONE;
                                                             } else {
                                                                 visibility = View.VISIBLE;
                                                             }
                                                             btnResetAirportRef.setVisibility(visibility);
                                                         }
                                                     }
                                        , result, searchData.SelectedPositionAirport
                                );
                            }

                            @Override
                            public void callError(VolleyError error) {

                            }
                        }, true);
                        break;
                    }
                    case R.id.etStatus:
                    case R.id.btnDotsStatus: {
                        // Status choices depend on the user. A consignee gets every status name
                        // from the server, with duplicates removed. Any other user first loads
                        // their own customer record and keeps only statuses on that customer's
                        // monitor template or on template 0.
                        if (LoginManager.getIsConsignee()) {
                            DataHelper.GetMonitorStatusNames(getContext(), new Callback<FilterGetResultData[]>() {
                                @Override
                                public void call(FilterGetResultData[] datas) {
                                    // Keeps the first entry for each StatusName and copies the
                                    // name into Text for display; this writes into the server's
                                    // objects. For example, names A, B, A, C give the rows A, B,
                                    // C, and picking row 2 stores C. The lookup uses contains on a
                                    // list, so the work grows with the square of the list size.
                                    final ArrayList<FilterGetResultData> statusData = new ArrayList<>();
                                    ArrayList<String> seenStatusNames = new ArrayList<>();

                                    for (int i = 0; i < datas.length; i++) {
                                        if (!seenStatusNames.contains(datas[i].StatusName)) {
                                            seenStatusNames.add(datas[i].StatusName);
                                            statusData.add(datas[i]);
                                            statusData.get(statusData.size() - 1).Text = datas[i].StatusName;
                                        }
                                    }

                                    FilterGetResultData[] uniqueStatuses = statusData.toArray(new FilterGetResultData[statusData.size()]);
                                    showFilterTypeDialog(new OnListItemClick() {
                                                             @Override
                                                             public void onItemClick(int position) {
                                                                 // position indexes statusData, the same deduplicated
                                                                 // list handed to the picker as uniqueStatuses.
                                                                 // SelectedPositionStatus therefore always refers to
                                                                 // the reduced list, not to the raw server array.
                                                                 FilterGetResultData filterData = statusData.get(position);
                                                                 // Status is stored by name, as the form keeps no ID
                                                                 // for it.
                                                                 searchData.Status = filterData.StatusName;
                                                                 searchData.SelectedPositionStatus = position;
                                                                 statusView.setText(filterData.StatusName);

                                                                 int resID = R.drawable.filter_menu_background;
                                                                 if (statusView.getText().toString().trim().isEmpty()) {
                                                                     resID = android.R.color.transparent;
                                                                 } else {
                                                                     resID = R.drawable.filter_menu_background;
                                                                 }
                                                                 llStatusRefLayout.setBackgroundResource(resID);

                                                                 int visibility = View.GONE;
                                                                 if (statusView.getText().toString().trim().isEmpty()) {
                                                                     visibility = View.GONE;
                                                                 } else {
                                                                     visibility = View.VISIBLE;
                                                                 }
                                                                 btnResetStatusRef.setVisibility(visibility);
                                                             }
                                                         }
                                            , uniqueStatuses, searchData.SelectedPositionStatus
                                    );
                                }

                                @Override
                                public void callError(VolleyError error) {

                                }
                            }, true);

                        } else {
                            // Non-consignee path: the customer record for the logged-in user's
                            // customer ID is fetched first, and the statuses only after it
                            // arrives.
                            ListRequestData requestData = new ListRequestData();
                            requestData.ServiceAction = "Customer";
                            requestData.ID = LoginManager.getUserCustomerID();
                            DataHelper.GetCustomerData(getContext(), requestData, new Callback<CustomerResultData[]>() {
                                @Override
                                public void call(final CustomerResultData[] customerResult) {
                                    // An empty customer result ends the chain, so no picker
                                    // appears.
                                    if (customerResult.length > 0) {
                                        DataHelper.GetMonitorStatusNames(getContext(), new Callback<FilterGetResultData[]>() {
                                            @Override
                                            public void call(FilterGetResultData[] datas) {
                                                final ArrayList<FilterGetResultData> statusData = new ArrayList<>();
                                                ArrayList<String> seenStatusNames = new ArrayList<>();

                                                for (int i = 0; i < datas.length; i++) {
                                                    // Null template IDs on either side become 0 before
                                                    // comparing, so equals never runs on null. A status
                                                    // with no template therefore counts as template 0
                                                    // and is always kept.
                                                    if (customerResult[0].MonitorTemplateID == null) {
                                                        customerResult[0].MonitorTemplateID = 0;
                                                    }
                                                    if (datas[i].MonitorTemplateID == null) {
                                                        datas[i].MonitorTemplateID = 0;
                                                    }

                                                    // A status is kept when its template equals the
                                                    // customer's or is 0, then deduplicated by name as
                                                    // on the consignee path. For example, a customer on
                                                    // template 5 with statuses on templates 5, 7 and
                                                    // null keeps the 5 and null entries and drops 7.
                                                    if (customerResult[0].MonitorTemplateID.equals(datas[i].MonitorTemplateID) || datas[i].MonitorTemplateID.equals(0)) {
                                                        if (!seenStatusNames.contains(datas[i].StatusName)) {
                                                            seenStatusNames.add(datas[i].StatusName);
                                                            statusData.add(datas[i]);
                                                            statusData.get(statusData.size() - 1).Text = datas[i].StatusName;
                                                        }
                                                    }
                                                }

                                                FilterGetResultData[] uniqueStatuses = statusData.toArray(new FilterGetResultData[statusData.size()]);
                                                showFilterTypeDialog(new OnListItemClick() {
                                                                         @Override
                                                                         public void onItemClick(int position) {
                                                                             FilterGetResultData filterData = statusData.get(position);
                                                                             searchData.Status = filterData.StatusName;
                                                                             searchData.SelectedPositionStatus = position;
                                                                             statusView.setText(filterData.StatusName);

                                                                             int resID = R.drawable.filter_menu_background;
                                                                             if (statusView.getText().toString().trim().isEmpty()) {
                                                                                 resID = android.R.color.transparent;
                                                                             } else {
                                                                                 resID = R.drawable.filter_menu_background;
                                                                             }
                                                                             llStatusRefLayout.setBackgroundResource(resID);

                                                                             int visibility = View.GONE;
                                                                             if (statusView.getText().toString().trim().isEmpty()) {
                                                                                 visibility = View.GONE;
                                                                             } else {
                                                                                 visibility = View.VISIBLE;
                                                                             }
                                                                             btnResetStatusRef.setVisibility(visibility);
                                                                         }
                                                                     }
                                                        , uniqueStatuses, searchData.SelectedPositionStatus
                                                );
                                            }

                                            @Override
                                            public void callError(VolleyError error) {

                                            }
                                        }, true);
                                    }
                                }

                                @Override
                                public void callError(VolleyError error) {

                                }
                            }, false);
                        }
                        break;
                    }
                    // As on the BOL form, AirlineID stays in the working copy until Search sees
                    // the empty name and clears it.
                    case R.id.btnResetAirline: {

                        airlineView.setText("");

                        int resID = R.drawable.filter_menu_background;
                        if (airlineView.getText().toString().trim().isEmpty()) {
                            resID = android.R.color.transparent;
                        } else {
                            resID = R.drawable.filter_menu_background;
                        }
                        llAirlineRefLayout.setBackgroundResource(resID);

                        int visibility = View.GONE;
                        if (airlineView.getText().toString().trim().isEmpty()) {
                            visibility = View.GONE;
                        } else {
                            visibility = View.VISIBLE;
                        }
                        btnResetAirlineRef.setVisibility(visibility);
                        break;
                    }

                    // Airport reset works the same way; AirportID is settled at Search.
                    case R.id.btnResetAirport: {

                        etAirport.setText("");

                        int resID = R.drawable.filter_menu_background;
                        if (etAirport.getText().toString().trim().isEmpty()) {
                            resID = android.R.color.transparent;
                        } else {
                            resID = R.drawable.filter_menu_background;
                        }
                        llAirportRefLayout.setBackgroundResource(resID);

                        int visibility = View.GONE;
                        if (etAirport.getText().toString().trim().isEmpty()) {
                            visibility = View.GONE;
                        } else {
                            visibility = View.VISIBLE;
                        }
                        btnResetAirportRef.setVisibility(visibility);
                        break;
                    }
                    // Clears only the field. CutoffDateFrom, set when the date was picked, is
                    // overwritten with this empty text at Search.
                    case R.id.btnResetFromDate: {

                        fromDateView.setText("");

                        int resID = R.drawable.filter_menu_background;
                        if (fromDateView.getText().toString().trim().isEmpty()) {
                            resID = android.R.color.transparent;
                        } else {
                            resID = R.drawable.filter_menu_background;
                        }
                        llFromDateRefLayout.setBackgroundResource(resID);

                        int visibility = View.GONE;
                        if (fromDateView.getText().toString().trim().isEmpty()) {
                            visibility = View.GONE;
                        } else {
                            visibility = View.VISIBLE;
                        }
                        btnResetFromDateRef.setVisibility(visibility);
                        break;
                    }
                    // Same as the From reset, for the upper bound of the range.
                    case R.id.btnResetToDate: {

                        toDateView.setText("");

                        int resID = R.drawable.filter_menu_background;
                        if (toDateView.getText().toString().trim().isEmpty()) {
                            resID = android.R.color.transparent;
                        } else {
                            resID = R.drawable.filter_menu_background;
                        }
                        llToDateRefLayout.setBackgroundResource(resID);

                        int visibility = View.GONE;
                        if (toDateView.getText().toString().trim().isEmpty()) {
                            visibility = View.GONE;
                        } else {
                            visibility = View.VISIBLE;
                        }
                        btnResetToDateRef.setVisibility(visibility);
                        break;
                    }
                    // Clears the status text. Search then resets SelectedPositionStatus to -1 and
                    // sends an empty Status.
                    case R.id.btnResetStatus: {

                        statusView.setText("");

                        int resID = R.drawable.filter_menu_background;
                        if (statusView.getText().toString().trim().isEmpty()) {
                            resID = android.R.color.transparent;
                        } else {
                            resID = R.drawable.filter_menu_background;
                        }
                        llStatusRefLayout.setBackgroundResource(resID);

                        int visibility = View.GONE;
                        if (statusView.getText().toString().trim().isEmpty()) {
                            visibility = View.GONE;
                        } else {
                            visibility = View.VISIBLE;
                        }
                        btnResetStatusRef.setVisibility(visibility);
                        break;
                    }
                    // The date picker opens on the date already in the field. If the field is
                    // empty, or its text fails to parse, it opens on today; a parse failure is
                    // printed and otherwise ignored.
                    case R.id.etFromDate: {
                        Calendar newCalendar = Calendar.getInstance();
                        if (!fromDateView.getText().toString().trim().isEmpty()) {
                            try {
                                Date fieldDate = dateFormatter.parse(fromDateView.getText().toString().trim());
                                newCalendar.setTimeInMillis(fieldDate.getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // newDate starts from the current moment, and only its year, month
                                // and day are replaced, so it keeps the current time of day.
                                // monthOfYear is zero-based in both DatePicker and Calendar, so it
                                // passes through unchanged.
                                Calendar newDate = Calendar.getInstance();
                                newDate.set(year, monthOfYear, dayOfMonth);

                                boolean isFromDateLessThanToDate = true;

                                if (!toDateView.getText().toString().trim().isEmpty()) {
                                    try {
                                        Date toDate = dateFormatter.parse(toDateView.getText().toString().trim());

                                        // Formatting and parsing again strips that time of day, so
                                        // the pick is compared at midnight with the parsed To
                                        // date. Without this, picking the same day as the To date
                                        // in the afternoon would count as after it and be refused.
                                        // With it, the two are equal and the pick is accepted;
                                        // only a later day fails.
                                        if (dateFormatter.parse(dateFormatter.format(newDate.getTime())).after(toDate)) {

                                            isFromDateLessThanToDate = false;
                                        }

                                    } catch (ParseException e) {
                                        // If the To field does not parse, the flag stays true and
                                        // the pick is accepted without a range check.
                                        e.printStackTrace();


                                    }

                                } else {

                                    // An empty To field sets no upper bound, so any From date is
                                    // accepted.
                                    isFromDateLessThanToDate = true;
                                }

                                // An accepted date goes into both the working copy and the field.
                                // A refused one shows a toast and returns before the field or its
                                // decoration changes, so the previous value stays.
                                if (isFromDateLessThanToDate) {

                                    searchData.CutoffDateFrom = dateFormatter.format(newDate.getTime());
                                    fromDateView.setText(dateFormatter.format(newDate.getTime()));

                                } else {

                                    Toast.makeText(_context, "Start date should not be greater than End date.", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                int resID = R.drawable.filter_menu_background;
                                if (fromDateView.getText().toString().trim().isEmpty()) {
                                    resID = android.R.color.transparent;
                                } else {
                                    resID = R.drawable.filter_menu_background;
                                }
                                llFromDateRefLayout.setBackgroundResource(resID);

                                int visibility = View.GONE;
                                if (fromDateView.getText().toString().trim().isEmpty()) {
                                    visibility = View.GONE;
                                } else {
                                    visibility = View.VISIBLE;
                                }
                                btnResetFromDateRef.setVisibility(visibility);
                            }

                        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                        fromDatePickerDialog.show();
                        break;
                    }
                    // Same opening rule as the From picker: the field's date, or today when the
                    // field is empty or fails to parse.
                    case R.id.etToDate: {
                        Calendar newCalendar = Calendar.getInstance();
                        if (!toDateView.getText().toString().trim().isEmpty()) {
                            try {
                                Date fieldDate = dateFormatter.parse(toDateView.getText().toString().trim());
                                newCalendar.setTimeInMillis(fieldDate.getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        DatePickerDialog toDatePickerDialog = new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar newDate = Calendar.getInstance();
                                newDate.set(year, monthOfYear, dayOfMonth);

                                boolean isStartDateLessThanToDate = true;

                                if (!fromDateView.getText().toString().trim().isEmpty()) {
                                    Date fromDate;
                                    try {
                                        fromDate = dateFormatter.parse(fromDateView.getText().toString().trim());
                                        // The pick is stripped to midnight the same way. The From
                                        // text already parses at midnight, so the check fails only
                                        // when From is strictly later, and choosing the same day
                                        // for both ends is allowed.
                                        Date pickedDate = dateFormatter.parse(dateFormatter.format(newDate.getTime()));
                                        if (fromDate.after(pickedDate)) {

                                            isStartDateLessThanToDate = false;
                                        } else {

                                            isStartDateLessThanToDate = true;
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else {

                                    // With no From date there is no lower bound, so any To date is
                                    // accepted.
                                    isStartDateLessThanToDate = true;
                                }
                                if (isStartDateLessThanToDate) {
                                    searchData.CutoffDateTo = dateFormatter.format(newDate.getTime());
                                    toDateView.setText(dateFormatter.format(newDate.getTime()));
                                } else {

                                    Toast.makeText(_context, "End date cannot be less than Start date.", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                int resID = R.drawable.filter_menu_background;
                                if (toDateView.getText().toString().trim().isEmpty()) {
                                    resID = android.R.color.transparent;
                                } else {
                                    resID = R.drawable.filter_menu_background;
                                }
                                llToDateRefLayout.setBackgroundResource(resID);

                                int visibility = View.GONE;
                                if (toDateView.getText().toString().trim().isEmpty()) {
                                    visibility = View.GONE;
                                } else {
                                    visibility = View.VISIBLE;
                                }
                                btnResetToDateRef.setVisibility(visibility);
                            }
                        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                        toDatePickerDialog.show();
                        break;
                    }
                }
            }
        };

        // The date fields have no dots button; tapping the field itself opens the picker.
        // Consignee, AWB code, AWB number, flight and reference fields get no click handler, so
        // they work as plain text inputs.
        airlineView.setOnClickListener(listenerForFilter);
        btnDotsAirline.setOnClickListener(listenerForFilter);
        btnResetAirlineRef.setOnClickListener(listenerForFilter);
        etAirport.setOnClickListener(listenerForFilter);
        btnDotsAirport.setOnClickListener(listenerForFilter);
        btnResetAirportRef.setOnClickListener(listenerForFilter);
        fromDateView.setOnClickListener(listenerForFilter);
        btnResetFromDateRef.setOnClickListener(listenerForFilter);
        toDateView.setOnClickListener(listenerForFilter);
        btnResetToDateRef.setOnClickListener(listenerForFilter);
        statusView.setOnClickListener(listenerForFilter);
        btnDotsStatus.setOnClickListener(listenerForFilter);
        btnResetStatusRef.setOnClickListener(listenerForFilter);

        // Prefill runs after the watcher is attached, so Clear All becomes visible when any of
        // these values is non-blank.
        etConsignee.setText(awbHeaderData.ConsigneeName);
        etAWBCode.setText(awbHeaderData.AWBCode);
        awbNumberView.setText(awbHeaderData.AirWayBillNo);
        flightNumberView.setText(awbHeaderData.FlightNo);
        refNumberView.setText(awbHeaderData.ShipperPONo);
        airlineView.setText(awbHeaderData.AirlineName);
        etAirport.setText(awbHeaderData.AirportName);
        fromDateView.setText(awbHeaderData.CutoffDateFrom);
        toDateView.setText(awbHeaderData.CutoffDateTo);
        statusView.setText(awbHeaderData.Status);

        // Applies the highlight and reset-button rule to the five pickable fields for the
        // prefilled values.
        int resID = R.drawable.filter_menu_background;
        if (airlineView.getText().toString().trim().isEmpty()) {
            resID = android.R.color.transparent;
        } else {
            resID = R.drawable.filter_menu_background;
        }
        llAirlineRefLayout.setBackgroundResource(resID);

        int visibility = View.GONE;
        if (airlineView.getText().toString().trim().isEmpty()) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        btnResetAirlineRef.setVisibility(visibility);

        if (!etAirport.getText().toString().trim().isEmpty()) {
            resID = R.drawable.filter_menu_background;
        } else {
            resID = android.R.color.transparent;
        }
        llAirportRefLayout.setBackgroundResource(resID);

        if (!etAirport.getText().toString().trim().isEmpty()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        btnResetAirportRef.setVisibility(visibility);

        if (!fromDateView.getText().toString().trim().isEmpty()) {
            resID = R.drawable.filter_menu_background;
        } else {
            resID = android.R.color.transparent;
        }
        llFromDateRefLayout.setBackgroundResource(resID);

        if (!fromDateView.getText().toString().trim().isEmpty()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        btnResetFromDateRef.setVisibility(visibility);

        if (!toDateView.getText().toString().trim().isEmpty()) {
            resID = R.drawable.filter_menu_background;
        } else {
            resID = android.R.color.transparent;
        }
        llToDateRefLayout.setBackgroundResource(resID);
        if (!toDateView.getText().toString().trim().isEmpty()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        btnResetToDateRef.setVisibility(visibility);

        if (!statusView.getText().toString().trim().isEmpty()) {
            resID = R.drawable.filter_menu_background;
        } else {
            resID = android.R.color.transparent;
        }
        llStatusRefLayout.setBackgroundResource(resID);

        if (!statusView.getText().toString().trim().isEmpty()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        btnResetStatusRef.setVisibility(visibility);

        // Empties all ten fields, refreshes the decoration and reports onClearAll with the form
        // still open. The IDs and positions in searchData are left for Search to clear.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etConsignee.setText("");
                etAWBCode.setText("");
                awbNumberView.setText("");
                flightNumberView.setText("");
                refNumberView.setText("");
                airlineView.setText("");
                etAirport.setText("");
                fromDateView.setText("");
                toDateView.setText("");
                statusView.setText("");

                int resID = R.drawable.filter_menu_background;
                if (airlineView.getText().toString().trim().isEmpty()) {
                    resID = android.R.color.transparent;
                } else {
                    resID = R.drawable.filter_menu_background;
                }
                llAirlineRefLayout.setBackgroundResource(resID);

                int visibility = View.GONE;
                if (airlineView.getText().toString().trim().isEmpty()) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                btnResetAirlineRef.setVisibility(visibility);

                if (etAirport.getText().toString().trim().isEmpty()) {
                    resID = android.R.color.transparent;
                } else {
                    resID = R.drawable.filter_menu_background;
                }
                llAirportRefLayout.setBackgroundResource(resID);

                if (etAirport.getText().toString().trim().isEmpty()) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                btnResetAirportRef.setVisibility(visibility);

                if (fromDateView.getText().toString().trim().isEmpty()) {
                    resID = android.R.color.transparent;
                } else {
                    resID = R.drawable.filter_menu_background;
                }
                llFromDateRefLayout.setBackgroundResource(resID);

                if (fromDateView.getText().toString().trim().isEmpty()) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                btnResetFromDateRef.setVisibility(visibility);

                if (toDateView.getText().toString().trim().isEmpty()) {
                    resID = android.R.color.transparent;
                } else {
                    resID = R.drawable.filter_menu_background;
                }
                llToDateRefLayout.setBackgroundResource(resID);

                if (toDateView.getText().toString().trim().isEmpty()) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                btnResetToDateRef.setVisibility(visibility);

                if (!statusView.getText().toString().trim().isEmpty()) {
                    resID = R.drawable.filter_menu_background;
                } else {
                    resID = android.R.color.transparent;
                }
                llStatusRefLayout.setBackgroundResource(resID);

                if (statusView.getText().toString().trim().isEmpty()) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                btnResetStatusRef.setVisibility(visibility);

                if (onClearCancelSearchListener != null) {
                    onClearCancelSearchListener.onClearAll();
                }
            }
        };

        btnClearAll.setOnClickListener(listener);

        // Cancel closes first, then reports; nothing entered is passed back.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.this.dismiss();
                if (onClearCancelSearchListener != null) {
                    onClearCancelSearchListener.onCancel();
                }
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is trimmed into searchData, so dates or a status chosen earlier are
                // replaced by whatever the fields now show.
                searchData.ConsigneeName = etConsignee.getText().toString().trim();
                searchData.AWBCode = etAWBCode.getText().toString().trim();
                searchData.AirWayBillNo = awbNumberView.getText().toString().trim();
                searchData.FlightNo = flightNumberView.getText().toString().trim();
                searchData.ShipperPONo = refNumberView.getText().toString().trim();
                searchData.AirlineName = airlineView.getText().toString().trim();
                searchData.AirportName = etAirport.getText().toString().trim();
                searchData.CutoffDateFrom = fromDateView.getText().toString().trim();
                searchData.CutoffDateTo = toDateView.getText().toString().trim();
                searchData.Status = statusView.getText().toString().trim();

                // An empty airline or airport clears both its ID and its position. An empty status
                // resets only its position, because the status is sent by name.
                if (searchData.AirlineName.isEmpty()) {
                    searchData.AirlineID = null;
                    searchData.SelectedPositionAirline = -1;
                }
                if (searchData.AirportName.isEmpty()) {
                    searchData.AirportID = null;
                    searchData.SelectedPositionAirport = -1;
                }
                if (searchData.Status.isEmpty()) {
                    searchData.SelectedPositionStatus = -1;
                }
                Dialogs.this.dismiss();
                if (onClearCancelSearchListener != null) {
                    onClearCancelSearchListener.onSearch(searchData);
                }
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().getAttributes().width = width - Dimen.getInstance().size_20;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.show();
    }

    /**
     * show flight detail dialog
     *
     * @param flightDetail flight aware result data
     * @param awbListData  awb list dialog
     */
    @SuppressLint("SetTextI18n")
    public void showFlightDetailDialog(FlightAwareResultData flightDetail, List<AwbResultData> awbListData) {
        // Separate Dialog showing flight progress for a group of AWBs. The first entry of
        // awbListData supplies the airline code, status, times and route, so the list must hold at
        // least one entry. Every entry then gets its own block at the bottom.
        final Dialog dialogFlight = new Dialog(_context);
        dialogFlight.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFlight.setContentView(R.layout.flight_detail_dialog_layout);
        final Window window = dialogFlight.getWindow();
        TextView tvFlightStatus = window.findViewById(R.id.tvFlightStatus);
        // The status and airline labels have layered backgrounds. The border_color and
        // background_color layers are found by ID so that both can be recolored here, and the
        // casts require a LayerDrawable whose layers are GradientDrawables.
        LayerDrawable flightStatusDrawable = (LayerDrawable) tvFlightStatus.getBackground();
        GradientDrawable flightStatusBorderColor = (GradientDrawable) flightStatusDrawable.findDrawableByLayerId(R.id.border_color);
        GradientDrawable flightStatusBGColor = (GradientDrawable) flightStatusDrawable.findDrawableByLayerId(R.id.background_color);

        TextView tvAirCompany = window.findViewById(R.id.tvAirCompany);
        LayerDrawable airCompanyDrawable = (LayerDrawable) tvAirCompany.getBackground();
        GradientDrawable airCompanyBorderColor = (GradientDrawable) airCompanyDrawable.findDrawableByLayerId(R.id.border_color);
        GradientDrawable airCompanyBGColor = (GradientDrawable) airCompanyDrawable.findDrawableByLayerId(R.id.background_color);

        TextView tvDepartureTime = window.findViewById(R.id.tvDepartureTime);
        TextView tvDepDelay = window.findViewById(R.id.tvDepDelay);

        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // format is the display pattern for times. faTimeFormat reads FaDepDate and FaArrDate.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy h:mm a");
        SimpleDateFormat faTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        TextView tvArrTime = window.findViewById(R.id.tvArrTime);
        TextView tvArrDelay = window.findViewById(R.id.tvArrDelay);

        // One plane drawable, tinted black, is the thumb for whichever bar marks the live leg.
        Drawable thumb = ContextCompat.getDrawable(getContext(), R.drawable.plane_horizontal);
        thumb.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        LinearLayout llStatBarWithNoConFlight = window.findViewById(R.id.llStatBarWithNoConFlight);
        SeekBar pbNoCon = window.findViewById(R.id.pbNoCon);

        ImageView ivNoConDest = window.findViewById(R.id.ivNoConDest);
        TextView tvOrigin = window.findViewById(R.id.tvOrigin);
        TextView tvDest = window.findViewById(R.id.tvDest);

        // All three route bars start hidden. Exactly one is shown below, chosen by
        // ConnectingFlightCount.
        llStatBarWithNoConFlight.setVisibility(View.GONE);

        LinearLayout llStatBarOneConInTheAir = window.findViewById(R.id.llStatBarOneConInTheAir);
        SeekBar pbOneCon1 = window.findViewById(R.id.pbOneCon1);
        SeekBar pbOneCon2 = window.findViewById(R.id.pbOneCon2);
        ImageView ivOneConDest1 = window.findViewById(R.id.ivOneConDest1);
        ImageView ivOneConDest2 = window.findViewById(R.id.ivOneConDest2);
        TextView tvOneConn1 = window.findViewById(R.id.tvOneConnIntheAir1);
        TextView tvOneConn2 = window.findViewById(R.id.tvOneConnIntheAir2);
        TextView tvOneConn3 = window.findViewById(R.id.tvOneConnIntheAir3);

        llStatBarOneConInTheAir.setVisibility(View.GONE);

        LinearLayout llStatBarWithTwoConFlight = window.findViewById(R.id.llStatBarWithTwoConFlight);
        SeekBar pbTwoCon1 = window.findViewById(R.id.pbTwoCon1);
        SeekBar pbTwoCon2 = window.findViewById(R.id.pbTwoCon2);
        SeekBar pbTwoCon3 = window.findViewById(R.id.pbTwoCon3);
        TextView tvTwoConn1 = window.findViewById(R.id.tvTwoConn1);
        TextView tvTwoConn2 = window.findViewById(R.id.tvTwoConn2);
        TextView tvTwoConn3 = window.findViewById(R.id.tvTwoConn3);
        TextView tvTwoConn4 = window.findViewById(R.id.tvTwoConn4);

        llStatBarWithTwoConFlight.setVisibility(View.GONE);

        LinearLayout awbContainerLayout = window.findViewById(R.id.awbContainerLayout);

        // The airline badge is filled and bordered black. The status badge uses status_intheair
        // with white text whatever the status string says.
        airCompanyBorderColor.setColor(Color.BLACK);
        airCompanyBGColor.setColor(Color.BLACK);

        tvFlightStatus.setTextColor(Color.WHITE);
        flightStatusBorderColor.setColor(_context.getColor(R.color.status_intheair));
        flightStatusBGColor.setColor(_context.getColor(R.color.status_intheair));

        // A null or empty airline code or status shows N/A.
        if (awbListData.get(0).AirlineCode != null && !awbListData.get(0).AirlineCode.isEmpty())
            tvAirCompany.setText(awbListData.get(0).AirlineCode);
        else
            tvAirCompany.setText("N/A");

        if (awbListData.get(0).MonitorStatus != null && !awbListData.get(0).MonitorStatus.isEmpty())
            tvFlightStatus.setText(awbListData.get(0).MonitorStatus);
        else
            tvFlightStatus.setText("N/A");

        Date fADepartureTime = null;
        try {
            // FaDepDate is read with the pattern yyyy-MM-dd HH:mm and shown as MM/dd/yyyy h:mm a;
            // a missing or unreadable date shows "N/A".
            fADepartureTime = faTimeFormat.parse(awbListData.get(0).FaDepDate);
        }
        catch (Exception ex) { }
        tvDepartureTime.setText(fADepartureTime != null ? format.format(fADepartureTime) : "N/A");

        // DepartueDelay is parsed as whole minutes: above zero is late, zero is on time and below
        // zero is early. For example, 135 shows 2 H 15 m plus the late_text string, and -45 shows
        // 45 m plus early_text. On-time and early text turns green, and late text keeps the
        // layout's color. A value that is not an integer makes parseInt throw.
        int depDelay = Integer.parseInt(flightDetail.DepartueDelay);
        if (depDelay > 0) {
            int hours = depDelay / 60;
            if (hours > 0) {
                tvDepDelay.setText(hours + " H " + (depDelay % 60) + " m " + _context.getText(R.string.late_text));
            } else {
                tvDepDelay.setText((depDelay % 60) + " m " + _context.getText(R.string.late_text));
            }
        } else if (depDelay == 0) {
            tvDepDelay.setText("on time");
            tvDepDelay.setTextColor(Color.GREEN);
        } else {
            int hours = (Math.abs(depDelay) / 60);
            if (hours > 0) {
                tvDepDelay.setText((Math.abs(depDelay) / 60) + " H " + (Math.abs(depDelay) % 60) + " m " + _context.getText(R.string.early_text));
            } else {
                tvDepDelay.setText((Math.abs(depDelay) % 60) + " m " + _context.getText(R.string.early_text));
            }
            tvDepDelay.setTextColor(Color.GREEN);
        }
        // Arrival delay follows the same minute rules and colors as the departure delay.
        int arrDelay = Integer.parseInt(flightDetail.ArrivalDelay);
        if (arrDelay > 0) {
            int hours = arrDelay / 60;
            if (hours > 0) {
                tvArrDelay.setText(hours + " H " + (arrDelay % 60) + " m " + _context.getText(R.string.late_text));
            } else {
                tvArrDelay.setText((arrDelay % 60) + " m " + _context.getText(R.string.late_text));
            }
        } else if (arrDelay == 0) {
            tvArrDelay.setText("on time");
            tvArrDelay.setTextColor(Color.GREEN);
        } else {
            int hours = (Math.abs(arrDelay) / 60);
            if (hours > 0) {
                tvArrDelay.setText((Math.abs(arrDelay) / 60) + " H " + (Math.abs(arrDelay) % 60) + " m " + _context.getText(R.string.early_text));
            } else {
                tvArrDelay.setText((Math.abs(arrDelay) % 60) + " m " + _context.getText(R.string.early_text));
            }
            tvArrDelay.setTextColor(Color.GREEN);
        }

        // FaArrDate is parsed and shown like the departure time, with N/A when it is missing or
        // cannot be read.
        Date fAArrivalTime = null;
        try {
            fAArrivalTime = faTimeFormat.parse(awbListData.get(0).FaArrDate);
        }
        catch (Exception ex) { }
        tvArrTime.setText(fAArrivalTime != null ? format.format(fAArrivalTime) : "N/A");

        TextView tvRemindedTime = window.findViewById(R.id.tvRemindedTime); //"304 H 7 M until arrival"

        // UntillArrival is in minutes, split into whole hours and the rest. For example, 425 gives
        // 7 H 5 M, and anything under 60 shows only the minutes.
        int untilArrivalMin = Integer.parseInt(flightDetail.UntillArrival);
        int hours = untilArrivalMin / 60;
        int min = untilArrivalMin % 60;

        if (hours > 0)
            tvRemindedTime.setText(hours + " H " + min + " M " + _context.getText(R.string.until_arrival_text));
        else
            tvRemindedTime.setText(min + " M " + _context.getText(R.string.until_arrival_text));


        // A count of 3 is a route with three legs. The live leg is found by matching FlightCode_3,
        // then FlightCode_2, against FaIdent; anything else is treated as leg one. Later legs'
        // bars are set to 0, and the airports not yet reached get a normal typeface.
        if (awbListData.get(0).ConnectingFlightCount == 3) {
            llStatBarWithTwoConFlight.setVisibility(View.VISIBLE);

            if (awbListData.get(0).FlightCode_3 != null && awbListData.get(0).FlightCode_3.equals(awbListData.get(0).FaIdent)) {
                // PassedTimePercent is parsed as a double and cut to an int, so 62.8 gives 62. The
                // bar is then disabled, so it works as a display the user cannot drag.
                pbTwoCon3.setProgress((int) Double.parseDouble(awbListData.get(0).PassedTimePercent));
                pbTwoCon3.setThumb(thumb);
                pbTwoCon3.setEnabled(false);
                tvTwoConn4.setTypeface(null, Typeface.NORMAL);
            } else if (awbListData.get(0).FlightCode_2 != null && awbListData.get(0).FlightCode_2.equals(awbListData.get(0).FaIdent)) {
                pbTwoCon3.setProgress(0);
                pbTwoCon2.setProgress((int) Double.parseDouble(awbListData.get(0).PassedTimePercent));
                pbTwoCon2.setThumb(thumb);
                pbTwoCon2.setEnabled(false);

                tvTwoConn4.setTypeface(null, Typeface.NORMAL);
                tvTwoConn3.setTypeface(null, Typeface.NORMAL);
            } else {
                pbTwoCon3.setProgress(0);
                pbTwoCon2.setProgress(0);
                pbTwoCon1.setProgress((int) Double.parseDouble(awbListData.get(0).PassedTimePercent));
                pbTwoCon1.setThumb(thumb);
                pbTwoCon1.setEnabled(false);

                tvTwoConn4.setTypeface(null, Typeface.NORMAL);
                tvTwoConn3.setTypeface(null, Typeface.NORMAL);
                tvTwoConn2.setTypeface(null, Typeface.NORMAL);
            }

            // The four airport labels show departure, both connections and destination, with N/A
            // for any null code.
            tvTwoConn1.setText((awbListData.get(0).DepartureAirportCode != null ? awbListData.get(0).DepartureAirportCode : "N/A"));
            tvTwoConn2.setText((awbListData.get(0).AirportCode_2 != null ? awbListData.get(0).AirportCode_2 : "N/A"));
            tvTwoConn3.setText((awbListData.get(0).AirportCode_3 != null ? awbListData.get(0).AirportCode_3 : "N/A"));
            tvTwoConn4.setText((awbListData.get(0).DestinationAirportCode != null ? awbListData.get(0).DestinationAirportCode : "N/A"));
        } else if (awbListData.get(0).ConnectingFlightCount == 2) {
            llStatBarOneConInTheAir.setVisibility(View.VISIBLE);

            if (awbListData.get(0).FlightCode_2 != null && awbListData.get(0).FlightCode_2.equals(flightDetail.Ident)) {
                ivOneConDest2.setColorFilter(ContextCompat.getColor(getContext(), R.color.shipment_list_item_edge_color), PorterDuff.Mode.SRC_IN);

                // While the second leg is live the first bar is full, the second gets the progress
                // and the plane, and the connection airport is set in bold condensed type. The
                // labels read departure code, then the live flight's origin and destination.
                pbOneCon1.setProgress(100);
                pbOneCon2.setProgress((int) Double.parseDouble(awbListData.get(0).PassedTimePercent));
                pbOneCon2.setThumb(thumb);
                pbOneCon2.setEnabled(false);

                tvOneConn2.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

                tvOneConn1.setText((awbListData.get(0).DepartureAirportCode != null ? awbListData.get(0).DepartureAirportCode : "N/A"));
                tvOneConn2.setText((flightDetail.Origin != null ? flightDetail.Origin : "N/A"));
                tvOneConn3.setText((flightDetail.Destination != null ? flightDetail.Destination : "N/A"));
            } else {
                // Otherwise the first leg is live. Its origin and destination come from the live
                // flight, the final label from DestinationAirportCode, and the second bar stays at
                // 0.
                ivOneConDest1.setColorFilter(ContextCompat.getColor(getContext(), R.color.shipment_list_item_edge_color), PorterDuff.Mode.SRC_IN);
                ivOneConDest2.setColorFilter(ContextCompat.getColor(getContext(), R.color.shipment_list_item_edge_color), PorterDuff.Mode.SRC_IN);

                pbOneCon1.setThumb(thumb);
                pbOneCon1.setEnabled(false);
                pbOneCon1.setProgress((int) Double.parseDouble(awbListData.get(0).PassedTimePercent));
                pbOneCon2.setProgress(0);

                tvOneConn1.setText((flightDetail.Origin != null ? flightDetail.Origin : "N/A"));
                tvOneConn2.setText((flightDetail.Destination != null ? flightDetail.Destination : "N/A"));
                tvOneConn3.setText((awbListData.get(0).DestinationAirportCode != null ? awbListData.get(0).DestinationAirportCode : "N/A"));
            }
        } else {
            // Any other count, including 0 and 1, uses the direct bar. Origin and destination are
            // set as given, with no N/A fallback.
            llStatBarWithNoConFlight.setVisibility(View.VISIBLE);
            pbNoCon.setThumb(thumb);
            pbNoCon.setEnabled(false);
            pbNoCon.setProgress((int) Double.parseDouble(awbListData.get(0).PassedTimePercent));
            ivNoConDest.setColorFilter(ContextCompat.getColor(getContext(), R.color.shipment_list_item_edge_color), PorterDuff.Mode.SRC_IN);
            tvOrigin.setText(flightDetail.Origin);
            tvDest.setText(flightDetail.Destination);
        }

        // Adds one block per AWB: code-number, PO and consignee.
        for (int i = 0; i < awbListData.size(); i++) {
            // inflate with a root attaches the block and returns the root, so inflatedView is the
            // whole container rather than the new block. findViewWithTag therefore searches every
            // block. Renaming each found view to its tag plus the index leaves the new block as
            // the only one still holding the plain tag. For example, at i = 1 the first block's
            // view is already awbNumber0, so the search finds the second block.
            View inflatedView = this.getLayoutInflater().inflate(R.layout.flight_detail_dialog_layout_awb_block, awbContainerLayout);

            TextView tvAwbNumber = inflatedView.findViewWithTag("awbNumber");
            tvAwbNumber.setTag("awbNumber" + i);
            tvAwbNumber.setText(awbListData.get(i).AWBCode + "-" + awbListData.get(i).AirWayBillNo);

            TextView tvPoNumber = inflatedView.findViewWithTag("poNumber");
            tvPoNumber.setTag("poNumber" + i);
            // A null PO number or consignee leaves the layout's text in place.
            if (awbListData.get(i).ShipperPONo != null) {
                tvPoNumber.setText(awbListData.get(i).ShipperPONo);
            }

            TextView tvConsignee = inflatedView.findViewWithTag("consignee");
            tvConsignee.setTag("consignee" + i);
            if (awbListData.get(i).ConsigneeName != null) {
                tvConsignee.setText(awbListData.get(i).ConsigneeName);
            }
        }

        //Show Flight Detail Dialog
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Uses the size_40 margin like the list pickers.
        window.getAttributes().width = width - Dimen.getInstance().size_40;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogFlight.show();
    }

    /**
     * show notification message dialog
     *
     * @param data           notification data
     * @param onDoneListener callback for notification message showed
     */
    public void showNotificationMessageDialog(final NotificationResultData data, final OnDoneListener onDoneListener) {
        // Separate Dialog for one notification: a tappable reference, its creation time in local
        // form and the message text.
        final Dialog dialogNotification = new Dialog(_context);
        dialogNotification.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNotification.setContentView(R.layout.notification_message_dialog_layout);
        final Window window = dialogNotification.getWindow();

        TextView tvNumber = window.findViewById(R.id.tvNumber);
        TextView tvDateTime = window.findViewById(R.id.tvDateTime);
        TextView tvMessage = window.findViewById(R.id.tvMessage);
        Button btnDone = window.findViewById(R.id.btnDone);

        // BOL references link as given. AWB references are split at the first hyphen into code and
        // number, so 123-45678901 gives 123 and 45678901; these references must contain a hyphen,
        // or substring(0, -1) throws. The ATT kinds are labelled BOL# or AWB# but keep their own
        // type for the click. Any other type leaves the layout text.
        if (data.ReferenceType.equals("BOL")) {
            customLink(tvNumber, data.ReferenceType + "# " + data.Reference, data.ReferenceType, data.ReferenceID, null, data.Reference);
        } else if (data.ReferenceType.equals("AWB")) {
            customLink(tvNumber, data.ReferenceType + "# " + data.Reference, data.ReferenceType, data.ReferenceID, data.Reference.substring(0, data.Reference.indexOf("-")), data.Reference.substring(data.Reference.indexOf("-") + 1));
        } else if (data.ReferenceType.equals("BOLATT")) {
            customLink(tvNumber, "BOL# " + data.Reference, data.ReferenceType, data.ReferenceID, null, data.Reference);
        } else if (data.ReferenceType.equals("AWBATT")) {
            customLink(tvNumber, "AWB# " + data.Reference, data.ReferenceType, data.ReferenceID, data.Reference.substring(0, data.Reference.indexOf("-")), data.Reference.substring(data.Reference.indexOf("-") + 1));
        }

        // When convertLocalTime gives null, the raw CreateDateUTC string is shown instead.
        String convertedTime = DateTimeFormatHelper.convertLocalTime(data.CreateDateUTC, "MM/dd/yyyy h:mm a");
        if (convertedTime == null) {
            tvDateTime.setText(data.CreateDateUTC);
        } else {
            tvDateTime.setText(convertedTime);
        }
        tvMessage.setText(data.Message);

        // Done dismisses and then calls onDone.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNotification.dismiss();
                if (onDoneListener != null) {
                    onDoneListener.onDone();
                }
            }
        });

        //Show Notification Dialog
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.getAttributes().width = width - Dimen.getInstance().size_20;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogNotification.show();

    }

    /**
     * Turns the reference text into one clickable link. AWB and BOL open their detail screen
     * straight away with the notification's reference ID. The ATT kinds first look up the
     * attachment to get its parent record's ID. Detail screens are started with
     * FLAG_ACTIVITY_SINGLE_TOP.
     */
    private void customLink(TextView textView, String number, final String notificationType, final Integer notificationID, final String notifyAwbCode, final String notifyNumber) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        spanTxt.append(number);
        // The builder holds only number, so the span runs from length minus number length, which
        // is 0, to the end, covering the whole text.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (notificationType.equals("AWB")) {
                    // The detail screen gets a minimal header: the reference ID plus the code and
                    // number split from the reference.
                    AwbResultData headerData = new AwbResultData();
                    headerData.ID = notificationID;
                    headerData.AWBCode = notifyAwbCode;
                    headerData.AirWayBillNo = notifyNumber;
                    StartActivity.startActivity(StartActivity.ActivityType.awbDetailActivity, R.string.awb_detail_title, null, headerData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else if (notificationType.equals("BOL")) {
                    BolResultData headerData = new BolResultData();
                    headerData.ID = notificationID;
                    headerData.BillOfLadingNo = notifyNumber;
                    StartActivity.startActivity(StartActivity.ActivityType.bolDetailActivity, R.string.bol_detail_title, null, headerData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else if (notificationType.equals("BOLATT")) {
                    getAttachmentData(true, notificationID, notificationType, "BillOFLading", notifyAwbCode, notifyNumber);
                } else if (notificationType.equals("AWBATT")) {
                    getAttachmentData(true, notificationID, notificationType, "AirwayBill", notifyAwbCode, notifyNumber);
                }
            }
        }, spanTxt.length() - number.length(), spanTxt.length(), 0);
        // LinkMovementMethod routes taps on the TextView to ClickableSpan.onClick; without it the
        // link would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    /**
     * Acts only when the cached UserID is positive. It requests page 0 of the DOC attachments for
     * the notification ID under the given KeyCode, takes ParentID from the first attachment as the
     * detail record's ID, and opens the matching screen. An empty result or an error opens
     * nothing.
     */
    private void getAttachmentData(boolean showDialog, final Integer notificationID, final String notificationType, final String keyCode, final String notifyAwbCode, final String notifyNumber) {
        Integer userID = DataCach.getInt("UserID");
        DataCach.getString("DataHubStartDate");
        DataCach.getBool("IsConsignee");
        if (userID != null && userID > 0) {
            ListRequestData listRequest = new ListRequestData();
            listRequest.ServiceAction = "DOC";
            listRequest.ID = notificationID;
            listRequest.PageIndex = 0;
            listRequest.Condition.put("KeyCode", keyCode);
            DataHelper.GetAttachmentsData(_context, listRequest, new Callback<AttachmentsResultData[]>() {
                @Override
                public void call(AttachmentsResultData[] result) {
                    if (result.length > 0) {
                        if (notificationType.equals("BOLATT")) {
                            BolResultData headerData = new BolResultData();
                            headerData.ID = result[0].ParentID;
                            headerData.BillOfLadingNo = notifyNumber;
                            StartActivity.startActivity(StartActivity.ActivityType.bolDetailActivity, R.string.bol_detail_title, null, headerData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        } else if (notificationType.equals("AWBATT")) {
                            AwbResultData headerData = new AwbResultData();
                            headerData.ID = result[0].ParentID;
                            headerData.AWBCode = notifyAwbCode;
                            headerData.AirWayBillNo = notifyNumber;
                            StartActivity.startActivity(StartActivity.ActivityType.awbDetailActivity, R.string.awb_detail_title, null, headerData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    }
                }

                @Override
                public void callError(VolleyError mVolleyError) {

                }
            }, showDialog);
        }
    }

    /**
     * Show rating user dialog
     *
     * @param ratingData data for rating
     * @param editable   is editable dialog
     * @param listener   callback
     */
    public void showRateDialog(final AwbRateData ratingData, final boolean editable, final OnSubmitCancelListener listener) {
        // Separate Dialog with four star ratings and a feedback field. In editable mode it starts
        // empty, and Submit waits until all four ratings are above zero. In read-only mode it
        // shows the stored values from ratingData, which must not be null then.
        final Dialog dialogRate = new Dialog(_context);
        dialogRate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRate.setContentView(R.layout.rate_dialog_layout);
        final Window window = dialogRate.getWindow();
        final Button btnSubmit = window.findViewById(R.id.btnSubmit);
        final Button btnCancel = window.findViewById(R.id.btnCancel);

        TextView tvAwbNumber = window.findViewById(R.id.tvAwbNumber);
        // Without rating data the header shows a placeholder instead of the code-number pair.
        tvAwbNumber.setText(ratingData == null ? "AWB  ..." : "AWB  " + ratingData.AWBCode + "-" + ratingData.AirWayBillNo);

        RatingBar rbvOperations = window.findViewById(R.id.rbvOperations);
        final RatingBar rbvCustomerService = window.findViewById(R.id.rbvCustomerService);
        final RatingBar rbvRelPer = window.findViewById(R.id.rbvRelPer);
        final RatingBar rbvValue = window.findViewById(R.id.rbvValue);
        final EditText etFeedback = window.findViewById(R.id.etFeedback);
        CardView cvFeedback = window.findViewById(R.id.cvFeedback);

        // Each listener recomputes Submit from its own new value and the other three bars.
        // Whichever bar changes, Submit is enabled only while all four are above zero.
        rbvOperations.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                btnSubmit.setEnabled(rating > 0 && rbvCustomerService.getRating() > 0 && rbvRelPer.getRating() > 0 && rbvValue.getRating() > 0);
            }
        });

        rbvCustomerService.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                btnSubmit.setEnabled(rbvOperations.getRating() > 0 && rating > 0 && rbvRelPer.getRating() > 0 && rbvValue.getRating() > 0);
            }
        });

        rbvRelPer.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                btnSubmit.setEnabled(rbvOperations.getRating() > 0 && rbvCustomerService.getRating() > 0 && rating > 0 && rbvValue.getRating() > 0);
            }
        });

        rbvValue.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                btnSubmit.setEnabled(rbvOperations.getRating() > 0 && rbvCustomerService.getRating() > 0 && rbvRelPer.getRating() > 0 && rating > 0);
            }
        });

        // Stored ratings are loaded before the bars are disabled. setRating fires the listeners
        // above, which may enable Submit, but the check after this block turns it off again when
        // the dialog is read-only.
        if (!editable) {
            rbvOperations.setRating(ratingData.OperationsRating);
            rbvCustomerService.setRating(ratingData.CustomerServiceRating);
            rbvRelPer.setRating(ratingData.ReliabilityRating);
            rbvValue.setRating(ratingData.ShipmentValueRating);
            etFeedback.setText(ratingData.Feedback);
        }

        rbvOperations.setEnabled(editable);
        rbvCustomerService.setEnabled(editable);
        rbvRelPer.setEnabled(editable);
        rbvValue.setEnabled(editable);
        etFeedback.setEnabled(editable);
        // The feedback card is hidden only in read-only mode with no feedback; editable mode
        // always shows it.
        cvFeedback.setVisibility((!editable && etFeedback.getText().toString().isEmpty()) ? View.GONE : View.VISIBLE);

        // Sets Submit's starting state. A read-only dialog never allows it, and an editable one
        // starts disabled because its bars start at zero.
        btnSubmit.setEnabled(editable && rbvOperations.getRating() > 0 && rbvCustomerService.getRating() > 0 && rbvRelPer.getRating() > 0 && rbvValue.getRating() > 0);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRate.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the ratings are read. The views keep their
                // values, so the listener still gets what was entered, with the feedback trimmed.
                dialogRate.dismiss();
                if (listener != null) {
                    listener.onSubmit(rbvOperations.getRating(), rbvCustomerService.getRating(), rbvRelPer.getRating(), rbvValue.getRating(), etFeedback.getText().toString().trim());
                }
            }
        });

        //Show Rating Dialog
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.getAttributes().width = width - Dimen.getInstance().size_20;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogRate.show();
    }

    /**
     * Show incident dialog by awb
     *
     * @param awbHeaderData awb data
     */
    public void showIncidentsDialog(final AwbResultData awbHeaderData) {

        // Separate Dialog listing discrepancy incidents for one AWB. The first load starts before
        // the dialog is shown, so results can arrive after it appears. Try Again runs the same
        // load again, and OK only closes.
        final Dialog dialog = new Dialog(this.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.incident_dialog_layout);

        final Window window = dialog.getWindow();

        final Button btnOK = window.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnTryAgain = window.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAwbIncidentsData(false, awbHeaderData, window);
            }
        });
        loadAwbIncidentsData(false, awbHeaderData, window);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().getAttributes().width = width - Dimen.getInstance().size_20;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Load incidents data and show dialog
     *
     * @param showDialog    show progress dialog
     * @param awbHeaderData awb data
     * @param window        view dialog
     */
    private void loadAwbIncidentsData(boolean showDialog, final AwbResultData awbHeaderData, final Window window) {

        // Does nothing unless the cached UserID is positive. The request is keyed by AirWayBillID,
        // or by ID when AirWayBillID is null, so headers carrying either field can be used.
        Integer userID = DataCach.getInt("UserID");
        DataCach.getString("DataHubStartDate");
        if (userID != null && userID > 0) {
            final ListRequestData listRequest = new ListRequestData();
            listRequest.ServiceAction = "Discrepancy";
            listRequest.Condition.put("AirWayBillID", awbHeaderData.AirWayBillID == null ? awbHeaderData.ID : awbHeaderData.AirWayBillID);

            final LinearLayout llIncidentsContainer = window.findViewById(R.id.llIncidentsListItem);
            final LinearLayout llNoInternet = window.findViewById(R.id.llNoInternet);
            final LinearLayout llLoader = window.findViewById(R.id.llLoader);
            final TextView tvNoIncidents = window.findViewById(R.id.tvNoIncidents);
            final TextView tvAwbNumber = window.findViewById(R.id.tvAwbNumber);
            final TextView tvConsigneeName = window.findViewById(R.id.tvConsigneeName);

            DataHelper.GetIncidentsData(getContext(), listRequest, new Callback<IncidentsResultData[]>() {
                @Override
                public void call(IncidentsResultData[] result) {
                    // Any successful response, empty or not, swaps the loader and the no-internet
                    // panel for the list container.
                    llIncidentsContainer.setVisibility(View.VISIBLE);
                    llLoader.setVisibility(View.GONE);
                    llNoInternet.setVisibility(View.GONE);
                    tvNoIncidents.setVisibility(View.GONE);

                    // A null or empty result shows the no-incidents text. Otherwise the header AWB
                    // number and consignee come from the first incident.
                    if (result == null || result.length <= 0) {
                        tvNoIncidents.setVisibility(View.VISIBLE);
                    } else {

                        tvNoIncidents.setVisibility(View.GONE);
                        tvAwbNumber.setText(result[0].AWBCode + "-" + result[0].AirWayBillNo);
                        tvConsigneeName.setText(result[0].Consignee);

                        for (int i = 0; i < result.length; i++) {
                            final IncidentsResultData incidentsData = result[i];

                            // Each row is inflated without a parent and appended to the container.
                            // Inflating with a null root drops the layout's own root layout
                            // params.
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.incidents_list_item, null);
                            LinearLayout llIncidentsTypeContainer = view.findViewById(R.id.llIncidentsTypeContainer);

                            CardView cvStatus = view.findViewById(R.id.cvStatus);
                            TextView tvStatus = view.findViewById(R.id.tvStatus);
                            TextView tvDateTime = view.findViewById(R.id.tvDateTime);
                            TextView tvIncidentsAllType = view.findViewById(R.id.tvIncidentsAllType);
                            View vSeparator = view.findViewById(R.id.vSeparator);

                            View llAwbContainer = view.findViewById(R.id.llAwbContainer);
                            llAwbContainer.setVisibility(View.GONE);

                            tvStatus.setText(incidentsData.MonitorStatusResolved != null && !incidentsData.MonitorStatusResolved.isEmpty() ?
                                    incidentsData.MonitorStatusResolved : "N/A");

                            // When a status color is present, the card takes that color through
                            // Color.parseColor, which reads forms such as #RRGGBB, and the text
                            // turns white. Without one, the card uses status_other with black
                            // text.
                            tvStatus.setTextColor(incidentsData.MonitorStatusColorResolved != null && !incidentsData.MonitorStatusColorResolved.isEmpty() ?
                                    Color.WHITE : Color.BLACK);

                            cvStatus.setCardBackgroundColor(incidentsData.MonitorStatusColorResolved != null && !incidentsData.MonitorStatusColorResolved.isEmpty() ?
                                    Color.parseColor(incidentsData.MonitorStatusColorResolved) : getContext().getColor(R.color.status_other));

                            tvIncidentsAllType.setVisibility(incidentsData.Discrepancy != null && !incidentsData.Discrepancy.isEmpty() ? View.VISIBLE : View.GONE);
                            tvIncidentsAllType.setText(incidentsData.Discrepancy);

                            // When getDateTime gives null, the raw CreateDate string is shown.
                            String dateTime = DateTimeFormatHelper.getDateTime(incidentsData.CreateDate, "MM/dd/yyyy h:mm a");

                            if (dateTime == null) {
                                tvDateTime.setText(incidentsData.CreateDate);
                            } else {
                                tvDateTime.setText(dateTime);
                            }

                            llIncidentsTypeContainer.removeAllViews();
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            // Room for each row of chips is the screen width less 70 dp, converted
                            // to pixels through density. The packing rule below spends this width.
                            int widthPixels = displayMetrics.widthPixels;
                            float density = displayMetrics.density;
                            float rowWidthLeft = widthPixels - (70 * density);

                            // Discrepancy type chips are wrapped into rows that fit the available width
                            LinearLayout parent = new LinearLayout(getContext());
                            parent.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            parent.setOrientation(LinearLayout.HORIZONTAL);

                            if (incidentsData.DiscrepancyType != null && !incidentsData.DiscrepancyType.isEmpty()) {
                                // DiscrepancyType is a comma list. Parts are not trimmed, so text
                                // after a comma keeps any leading space, and that space is counted
                                // in the measured width.
                                String[] discrepancyTypeList = incidentsData.DiscrepancyType.split(",");
                                for (int j = 0; j < discrepancyTypeList.length; j++) {
                                    String discrepancyType = discrepancyTypeList[j];

                                    View chipView = LayoutInflater.from(getContext()).inflate(R.layout.incidents_type_layout, null);
                                    TextView tvIncidents = chipView.findViewById(R.id.tvIncidentsType);
                                    tvIncidents.setText(discrepancyType);

                                    // A chip's width is the measured text bounds plus a fixed 35
                                    // dp.
                                    Rect bounds = new Rect();
                                    Paint textPaint = tvIncidents.getPaint();
                                    textPaint.getTextBounds(discrepancyType, 0, discrepancyType.length(), bounds);
                                    float chipWidth = bounds.width();
                                    chipWidth += 35 * density;

                                    LinearLayout llIncidentsItemType = chipView.findViewById(R.id.llIncidentsItemType);

                                    LayerDrawable backgroundDrawable = (LayerDrawable) llIncidentsItemType.getBackground();
                                    GradientDrawable chipBackground = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.incidents_background_color);

                                    // Chip color follows the same parity rule as the row
                                    // background below: odd rows use select_branch_list_divider,
                                    // even rows white.
                                    if (i % 2 != 0) {
                                        chipBackground.setColor(getContext().getColor(R.color.select_branch_list_divider));
                                    } else {
                                        chipBackground.setColor(getContext().getColor(R.color.white));
                                    }

                                    // Chips are packed left to right, and rowWidthLeft is the room left
                                    // in the current row. A chip joins the row only when its width
                                    // is below that room; otherwise the row is closed and a new
                                    // one started. At 1080 px and density 3 a row holds 1080 - 210
                                    // = 870 px. A chip whose text measures 200 px takes 200 + 105
                                    // = 305 px, so two fit (870, then 565, then 260) and the third
                                    // opens a new row.
                                    if (chipWidth < rowWidthLeft) {
                                        rowWidthLeft -= chipWidth;
                                        parent.addView(chipView);
                                    } else {
                                        // A row that holds chips is added to the container, and a
                                        // fresh, full-width row is started for this chip.
                                        if (parent.getChildCount() > 0) {
                                            llIncidentsTypeContainer.addView(parent);
                                            parent = new LinearLayout(getContext());
                                            parent.setLayoutParams(new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                            parent.setOrientation(LinearLayout.HORIZONTAL);
                                            rowWidthLeft = widthPixels - (70 * density);
                                            if (chipWidth < rowWidthLeft) {
                                                rowWidthLeft -= chipWidth;
                                                parent.addView(chipView);
                                            }
                                        } else {
                                            // An empty row always takes the chip, even one wider
                                            // than the row. rowWidthLeft then drops to zero or below,
                                            // so the next chip opens a new row.
                                            rowWidthLeft -= chipWidth;
                                            parent.addView(chipView);
                                        }
                                    }
                                }
                                // Adds the last row, which the loop leaves open.
                                if (parent.getChildCount() > 0) {
                                    llIncidentsTypeContainer.addView(parent);
                                }
                            }

                            // Odd rows are shaded, giving alternating row backgrounds.
                            if (i % 2 != 0) {
                                view.setBackgroundResource(R.color.select_branch_list_divider);
                            }

                            // The last row's separator is made invisible rather than gone, so it
                            // still takes its space.
                            if (i == result.length - 1) {
                                vSeparator.setVisibility(View.INVISIBLE);
                            }
                            llIncidentsContainer.addView(view);
                        }
                    }
                }

                @Override
                public void callError(VolleyError error) {
                    // Only a NoConnectionError switches to the no-internet panel. Other errors
                    // leave the views as they were, loader included.
                    if (error instanceof NoConnectionError) {
                        llIncidentsContainer.setVisibility(View.GONE);
                        llLoader.setVisibility(View.GONE);
                        llNoInternet.setVisibility(View.VISIBLE);
                        tvNoIncidents.setVisibility(View.GONE);
                    }
                }
            }, showDialog);
        }
    }

    /**
     * Show agreement user dialog (Privacy policy and Terms of use)
     *
     * @param dialogType privacy or terms of use
     */
    private void showDialogAgreement(final DialogType dialogType) {
        // Fills this instance with a WebView. The URL is read from the cache under the terms or
        // the privacy key, depending on dialogType.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.agreement_dialog_layout);
        final Window window = this.getWindow();

        WebView webView = window.findViewById(R.id.webView);
        webView.loadUrl(dialogType == DialogType.TermsOfUse ? DataCach.getString("AppUserTermsOfUseUrlSettings") :
                DataCach.getString("AppUserPrivacyPolicyUrlSettings"));

        Button btnDone = window.findViewById(R.id.btnDone);
        // Done calls hide(), which takes the window off screen without dismissing the dialog.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Unlike the other dialogs, this one is sized on both axes: screen height and screen
        // width, each minus size_30.
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        this.getWindow().getAttributes().height = height - Dimen.getInstance().size_30;
        this.getWindow().getAttributes().width = width - Dimen.getInstance().size_30;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.show();
    }

    private void closeKeyboard(){
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) _context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    //Performed callbacks using interfaces

    public interface OnOKCancelListener {
        /**
         * onOK and onCancel each run after the delete dialog has been dismissed, one per button.
         */
        void onOK();

        void onCancel();
    }

    public interface OnYesNoCancelListener {
        /**
         * Used by the save-changes prompt. Each method matches one button and runs after
         * dismissal.
         */
        void onYes();

        void onNo();

        void onCancel();
    }

    public interface OnSubmitCancelListener {
        /**
         * Gets the four ratings read from the bars, in operations, customer service, reliability
         * and value order, plus the trimmed feedback. Both methods run after the rating dialog
         * closes.
         */
        void onSubmit(float operations, float customerService, float relPer, float value, String feedback);

        void onCancel();
    }

    public interface OnDoneListener {
        /**
         * Called after OK in the message dialog or Done in the notification dialog, once that
         * dialog is dismissed.
         */
        void onDone();
    }

    public interface OnClearCancelSearchListener<T> {
        /**
         * onClearAll fires with the filter form still open, while onSearch and onCancel fire after
         * it closes. T is the filter type, and onSearch receives the form's working copy.
         */
        void onClearAll();

        void onSearch(T data);

        void onCancel();
    }


}
