/*
 * Runs the profile editing screen: it loads the signed-in user's profile and avatar from the
 * server, shows them in editable fields, and sends changes back through DataHelper. The user ID
 * cached in DataCach drives every request, and each request method returns silently when that ID
 * is absent or not positive. A picked or captured image follows one path: it is decoded on a
 * background thread, scaled into the badge and held as JPEG bytes in a static field until Save
 * uploads it. The country picker, phone parsing and change detection share the selected country
 * index. Instance state keeps that index, the avatar URL and the last server snapshot across
 * recreation.
 */
package com.lordalio.datahub.ui.ViewManagers.profile;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.CameraData;
import com.lordalio.datahub.datamodel.CountryDialogData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.ProfileAvatarGetData;
import com.lordalio.datahub.datamodel.ProfileAvatarRequestData;
import com.lordalio.datahub.datamodel.ProfilePhotoData;
import com.lordalio.datahub.datamodel.ProfileUpdateData;
import com.lordalio.datahub.datamodel.UserResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.dialogs.Dialogs;
import com.lordalio.datahub.lib.widget.RoundedImageView;
import com.lordalio.datahub.lib.widget.floatingActionButton.FloatingActionButton;
import com.lordalio.datahub.lib.widget.floatingActionButton.FloatingActionMenu;
import com.lordalio.datahub.managers.LocaleUtils;
import com.lordalio.datahub.managers.PermissionManager.Permission;
import com.lordalio.datahub.managers.PermissionManager.callbacks.OnCheckPermissionCompletedListener;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.ViewManagers.camera.CameraType;
import com.lordalio.datahub.ui.ViewManagers.navigation.NavigationVM;
import com.lordalio.datahub.ui.common.CountryUtils;
import com.lordalio.datahub.ui.common.FileTools;
import com.lordalio.datahub.ui.interfaces.OnBackPressedListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.common.OnListItemClick;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class ProfileVM extends ViewManagerBase {
    /**
     * Accepts an optional 1–3 digit prefix and then three to four digit groups joined by any of
     * "-", ".", space or brackets, plus an optional " x<digits>" extension. For example, "(555)
     * 123-4567" matches as groups 555, 123 and 4567, while any letter other than the extension's x
     * fails.
     */
    private static final Pattern sPatternPhoneNumber = Pattern.compile("^\\s*(?:(\\d{1,3})?)[-. (]*(\\d{1,3})[-. )]*(\\d{1,3})[-. ]*(\\d{1,4})[-. ]*(\\d{0,4})(?: *x(\\d+))?\\s*$");

    /**
     * JPEG bytes of an avatar that has been picked but not yet uploaded, or null when none is
     * pending. Because the field is static, every instance shares it and it outlives an activity
     * recreate within the same process. A non-null value makes isDataChanged report a change and
     * makes Save start an upload.
     */
    private static byte[] _bitmapAvatar;
    /**
     * Request codes passed to the permission manager, so the camera flow (code 1) and the file
     * picker flow (code 2) can be told apart.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 1;
    private static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 2;

    /**
     * Bundle keys written by onSaveInstanceState and read back in initialize; the three must stay
     * identical in both places.
     */
    private static final String PROFILE_DATA_KEY = "PROFILE_DATA";
    private static final String AVATAR_IMAGE_URL_KEY = "AVATAR_IMAGE_URL";
    private static final String COUNTRY_SELECTED_POSITION_KEY = "COUNTRY_SELECTED_POSITION";

    /**
     * URL of the avatar that is already on the server; it is null when the user has none or after
     * a delete succeeds.
     */
    private String _avatarImageUri;
    /**
     * Index into _countryData of the chosen country, or -1 when nothing is chosen yet; code that
     * needs a country replaces -1 with the index of "US".
     */
    private int _countrySelectedPosition = -1;

    private CountryDialogData[] _countryData;

    /**
     * Last profile received from the server, either from a load or from the reply to an update.
     * isDataChanged compares the fields against it, so until it is set the screen never reports
     * unsaved changes.
     */
    private UserResultData _profileData;

    private RoundedImageView _ivBadge;
    private EditText _etFirstName;
    private EditText _etLastName;
    private EditText _etPhone;
    private EditText _etCountry;
    private EditText _etPassword;
    private EditText _etEmail;
    private ImageView _ivCountryIcon;

    private Button _btnSave;
    private SwipeRefreshLayout _swipeRefreshLayout;

    /**
     * Re-entry guard for Save. It is set on the first tap and cleared by whichever request
     * finishes the save: the profile update when no avatar is pending, otherwise the avatar
     * upload.
     */
    private boolean _isSavePressed;

    private LinearLayout _llEnglish;
    private LinearLayout _llSpanish;
    private LinearLayout _llKorean;
    private LinearLayout _llJapanese;
    private LinearLayout _llMandarin;

    private ImageView _ivEnglish;
    private ImageView _ivSpanish;
    private ImageView _ivKorean;
    private ImageView _ivJapanese;
    private ImageView _ivMandarin;


    /**
     * Inflates profile_layout into fragment_container and then wires the screen. initialize needs
     * _currentView, so it must run after loadContent.
     */
    public ProfileVM(ViewManagerList viewManagerHost, BaseActivity activity, Bundle savedInstanceState) {
        loadContent(viewManagerHost, activity, R.id.fragment_container, R.layout.profile_layout);
        this.initialize(savedInstanceState);
    }

    /**
     * Same as the other constructor, except that isFragment is passed on to loadContent.
     */
    public ProfileVM(ViewManagerList viewManagerHost, BaseActivity activity, boolean isFragment, Bundle savedInstanceState) {
        loadContent(viewManagerHost, activity, R.id.fragment_container, R.layout.profile_layout, isFragment);
        this.initialize(savedInstanceState);
    }

    /**
     * Looks up every view and attaches the listeners. It then either redraws from restored state
     * or starts the network loads. Restored values are read first so the code further down can use
     * them.
     */
    private void initialize(Bundle savedInstanceState) {

        // Each key is checked separately, so a bundle that holds only some of the keys restores
        // just those and leaves the other defaults in place.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PROFILE_DATA_KEY))
                _profileData = (UserResultData) savedInstanceState.getSerializable(PROFILE_DATA_KEY);

            if (savedInstanceState.containsKey(AVATAR_IMAGE_URL_KEY))
                _avatarImageUri = savedInstanceState.getString(AVATAR_IMAGE_URL_KEY);

            if (savedInstanceState.containsKey(COUNTRY_SELECTED_POSITION_KEY))
                _countrySelectedPosition = savedInstanceState.getInt(COUNTRY_SELECTED_POSITION_KEY);
        }

        // Loaded before any listener or flag lookup indexes into it with _countrySelectedPosition.
        _countryData = CountryUtils.getCountryData();

        _swipeRefreshLayout = _currentView.findViewById(R.id.swipeRefreshLayout);

        _ivBadge = _currentView.findViewById(R.id.ivBadge);

        _etFirstName = _currentView.findViewById(R.id.etFirstName);
        _etLastName = _currentView.findViewById(R.id.etLastName);
        _etPhone = _currentView.findViewById(R.id.etPhone);
        _etCountry = _currentView.findViewById(R.id.etCountry);
        _etPassword = _currentView.findViewById(R.id.etPassword);
        _etEmail = _currentView.findViewById(R.id.etEmail);
        _ivCountryIcon = _currentView.findViewById(R.id.ivCountryIcon);

        // Multi language logic.
        _llEnglish  = _currentView.findViewById(R.id.llEnglish);
        _llSpanish  = _currentView.findViewById(R.id.llSpanish);
        _llKorean   = _currentView.findViewById(R.id.llKorean);
        _llJapanese = _currentView.findViewById(R.id.llJapanese);
        _llMandarin = _currentView.findViewById(R.id.llMandarin);

        _ivEnglish  = _currentView.findViewById(R.id.selected_english);
        _ivSpanish  = _currentView.findViewById(R.id.selected_spanish);
        _ivKorean   = _currentView.findViewById(R.id.selected_korean);
        _ivJapanese = _currentView.findViewById(R.id.selected_japanese);
        _ivMandarin = _currentView.findViewById(R.id.selected_mandarin);

        // Exactly one check mark is shown, the one whose code equals the stored locale; a code
        // outside these five leaves every mark hidden.
        String userLocale = LocaleUtils.getSelectedLocale();

        _ivEnglish .setVisibility( (userLocale.equals("en") ? View.VISIBLE : View.GONE) );
        _ivSpanish .setVisibility( (userLocale.equals("es") ? View.VISIBLE : View.GONE) );
        _ivKorean  .setVisibility( (userLocale.equals("kr") ? View.VISIBLE : View.GONE) );
        _ivJapanese.setVisibility( (userLocale.equals("jp") ? View.VISIBLE : View.GONE) );
        _ivMandarin.setVisibility( (userLocale.equals("cn") ? View.VISIBLE : View.GONE) );

        // Each language row passes its fixed code to setLanguageLocaleClick. These codes must
        // match the ones compared just above, or the check mark will not follow the choice.
        _llEnglish.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setLanguageLocaleClick("en");
            }
        });
        _llSpanish.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setLanguageLocaleClick("es");
            }
        });
        _llKorean.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setLanguageLocaleClick("kr");
            }
        });
        _llJapanese.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setLanguageLocaleClick("jp");
            }
        });
        _llMandarin.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setLanguageLocaleClick("cn");
            }
        });


        // The attachment menu holds the camera and file buttons; tapping outside it closes it.
        final FloatingActionMenu famAddNewAttachment = _currentView.findViewById(R.id.faAddNewAttachment);

        FloatingActionButton fabCamera = _currentView.findViewById(R.id.fabCamera);
        FloatingActionButton fabFile = _currentView.findViewById(R.id.fabFile);

        famAddNewAttachment.setClosedOnTouchOutside(true);

        // Camera flow: ask for camera and storage permissions, then open the camera activity in
        // single-photo mode. The photo path comes back through onActivityResult under CameraRC.
        fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a refresh is running, so a new photo cannot be picked
                // while the loads may still overwrite the badge.
                if (_swipeRefreshLayout.isRefreshing()) {
                    return;
                }

                _activity.getPermissionManager().checkPermissions(new String[] {
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        PERMISSION_REQUEST_CAMERA,
                        new OnCheckPermissionCompletedListener() {
                            @Override
                            public void onCheckPermissionCompleted(Permission permission) {

                                if (permission != null) {
                                    // Both permissions must be granted; if only one is, nothing
                                    // opens and no message is shown here.
                                    if (permission.getPermCamera() && permission.getPermExternalStorage()) {
                                        CameraData cameraData = new CameraData(CameraType.SinglePhoto);

                                        // FLAG_ACTIVITY_SINGLE_TOP reuses the camera activity if
                                        // it is already on top instead of stacking a second copy.
                                        StartActivity.startActivity(StartActivity.ActivityType.cameraActivity, null, null, cameraData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    }
                                }
                            }

                            @Override
                            public void onPermissionSettings(Permission permission) {

                                // Runs only on API 23 and above. The settings dialog names the
                                // first permission found missing, checking camera before storage,
                                // so only one dialog appears.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    if (permission != null && !permission.getPermCamera()) {
                                        Toast.makeText(_activity, String.valueOf(permission.getPermCamera()), Toast.LENGTH_SHORT).show();
                                        showAppSettingsDialog(_activity.getString(R.string.app_info_camera_msg));
                                    } else if (permission != null && !permission.getPermExternalStorage()) {
                                        showAppSettingsDialog(_activity.getString(R.string.app_info_external_storage_msg));
                                    }
                                }
                            }
                        });
                // The menu closes right after the request is made, without waiting for the
                // permission result.
                famAddNewAttachment.close(true);
            }
        });

        fabFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_swipeRefreshLayout.isRefreshing()) {
                    return;
                }

                _activity.getPermissionManager().checkPermissions(new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        PERMISSION_REQUEST_EXTERNAL_STORAGE,
                        new OnCheckPermissionCompletedListener() {
                            @Override
                            public void onCheckPermissionCompleted(Permission permission) {

                                if (permission != null) {
                                    if (permission.getPermExternalStorage()) {
                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        // Result arrives in onActivityResult with request code UploadRC
                                        _activity.startActivityForResult(Intent.createChooser(intent, _activity.getString(R.string.select_picture)), Constants.UploadRC);
                                    }
                                }
                            }

                            @Override
                            public void onPermissionSettings(Permission permission) {

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    if (permission != null && !permission.getPermExternalStorage()) {
                                        showAppSettingsDialog(_activity.getString(R.string.app_info_external_storage_msg));
                                    }
                                }
                            }
                        });
                famAddNewAttachment.close(true);
            }
        });

        // Pull-to-refresh reloads both the profile and the avatar without the loading pane. The
        // spinner is stopped only in the avatar callbacks, on success and on error.
        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProfileDataAsync(false);
                GetProfileAvatarAsync(false);
            }
        });

        _btnSave = _currentView.findViewById(R.id.btnSave);
        // Validates all four fields before anything is sent. When all pass, the profile update and
        // the avatar upload (if bytes are pending) are started one after the other without waiting
        // for each other.
        _btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap is dropped while a save is in progress, which stops duplicate
                // update requests.
                if (_isSavePressed) {
                    return;
                }
                _isSavePressed = true;
                boolean validFirstName = validate(_etFirstName);
                boolean validLastName = validate(_etLastName);
                boolean validPhone = validate(_etPhone);
                boolean validEmail = validate(_etEmail);

                if (validFirstName && validLastName && validPhone && validEmail) {
                    updateProfileDataAsync(true);
                    if(_bitmapAvatar!=null) {
                        updateProfileAvatarAsync(true, false);
                    }
                } else {
                    // Only the first failing field is reported, in the order first name, last
                    // name, phone, email. For example, a blank first name and a bad phone show
                    // just the first-name message.
                    if(!validFirstName){
                        Toast.makeText(_activity, R.string.first_name_blank_msg, Toast.LENGTH_SHORT).show();
                    } else if(!validLastName){
                        Toast.makeText(_activity, R.string.last_name_blank_msg, Toast.LENGTH_SHORT).show();
                    } else if(!validPhone){
                        Toast.makeText(_activity, R.string.phone_invalid_format_msg, Toast.LENGTH_SHORT).show();
                    } else if(!validEmail){
                        Toast.makeText(_activity, R.string.email_blank_msg, Toast.LENGTH_SHORT).show();
                    }
                    // Failed validation sends no request, so the guard is cleared here or Save
                    // would stay locked.
                    _isSavePressed = false;
                }
            }
        });

        Button btnCancel = _currentView.findViewById(R.id.btnCancel);
        // Cancel asks about unsaved changes the same way as the back button; with no changes it
        // finishes the activity at once.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDataChanged()) {
                    Dialogs.createInstance(_activity)
                            .showSaveChangesMessageDialog(
                                    _activity.getString(R.string.save_changes_title),
                                    _activity.getString(R.string.save_changes_msg),
                                    null,
                                    null,
                                    null,
                                    new Dialogs.OnYesNoCancelListener() {
                                        @Override
                                        public void onYes() {
                                            // Yes runs the normal Save path, including validation,
                                            // and does not finish the activity afterwards.
                                            _btnSave.callOnClick();
                                        }

                                        @Override
                                        public void onNo() {
                                            _activity.finish();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                } else {
                    _activity.finish();
                }
            }
        });


        // Opens the country list with the current index preselected. Choosing an item stores the
        // index, loads that country's flag and shows its name.
        _etCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialogs.createInstance(_activity)
                        .showCountryDialog(new OnListItemClick() {
                            @Override
                            public void onItemClick(int position) {
                                // Stored before anything else so a later save or change check
                                // builds the phone string with the new country.
                                _countrySelectedPosition = position;

                                CountryDialogData selectedItemData = CountryUtils.getSelectedData(_countryData, position);

                                // Memory and disk caching are both turned off, so every flag or
                                // avatar load fetches the image again.
                                RequestOptions options = new RequestOptions()
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE);

                                // The flag URL is the service base URL followed by the country's
                                // imageUri, its two-letter code and ".png".
                                Glide.with(_activity).load(_activity.getString(R.string.service_url_dada_hub) + selectedItemData.imageUri + selectedItemData.code2 + ".png").apply(options).into(_ivCountryIcon);

                                _etCountry.setText(CountryUtils.getSelectedName(_countryData, position));
                            }
                        }, _countryData, _countrySelectedPosition);
            }
        });

        // A long press offers deletion only when there is an avatar, either stored on the server
        // or pending; otherwise it returns false and the event is not consumed.
        _ivBadge.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if(_avatarImageUri==null && _bitmapAvatar==null){
                    return false;
                }

                PopupMenu popup = new PopupMenu(_activity, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.avatar_delete_menu, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();

                        if (itemId == R.id.action_delete) {
                            Dialogs.createInstance(_activity)
                                    .showDeleteMessageDialog(_activity.getString(R.string.delete_dialog_title),
                                            _activity.getString(R.string.delete_avatar_msg),
                                            null,
                                            null,
                                            new Dialogs.OnOKCancelListener() {
                                                @Override
                                                public void onOK() {
                                                    updateProfileAvatarAsync(true, true);
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                        }
                        // Returning true marks every menu item as handled, including items other
                        // than delete, which do nothing here.
                        return true;
                    }
                });
                return true;
            }
        });


        // After a recreate with saved view state, the screen is redrawn from the restored fields
        // and the static bytes, and no network request is made.
        if (_activity.isSavedViewState(savedInstanceState)) {
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            if (_countrySelectedPosition != -1) {
                CountryDialogData selectedItemData = CountryUtils.getSelectedData(_countryData, _countrySelectedPosition);
                Glide.with(_activity).load(_activity.getString(R.string.service_url_dada_hub) + selectedItemData.imageUri + selectedItemData.code2 + ".png").apply(options).into(_ivCountryIcon);
            }
            else {
                // With no restored selection, the index falls back to "US" and stays stored, so
                // later saves use that country.
                _countrySelectedPosition = CountryUtils.getIndexWithCountryCode(_countryData, "US");

                CountryDialogData selectedItemData = CountryUtils.getSelectedData(_countryData, _countrySelectedPosition);
                Glide.with(_activity).load(_activity.getString(R.string.service_url_dada_hub) + selectedItemData.imageUri + selectedItemData.code2 + ".png").apply(options).into(_ivCountryIcon);
            }

            // Pending bytes win over the server URL, so an image picked but not saved stays on the
            // badge after recreation.
            if (_bitmapAvatar != null) {
                Glide.with(_activity).load(_bitmapAvatar).apply(options).into(_ivBadge);
            } else if (_avatarImageUri != null) {
                Glide.with(_activity).load(_avatarImageUri).apply(options).into(_ivBadge);
            }
        }
        else {
            // First creation: load the profile and avatar from the server with the loading pane
            // shown.
            loadProfileDataAsync(true);
            GetProfileAvatarAsync(true);
        }
    }

    /**
     * Applies the chosen language code, stores it in DataCach under LANGUAGE_LOCALE_DATA, and
     * recreates this activity so its layout is inflated again in the new locale.
     */
    private void setLanguageLocaleClick(String language){
        LocaleUtils.setLocale(new Locale(language));
        DataCach.setData("LANGUAGE_LOCALE_DATA", language);
        _activity.recreate();

        NavigationVM navigationVM;
        // If the navigation activity's view manager list exists and holds a NavigationVM, the
        // first one is told to switch language as well; otherwise only this screen is affected.
        if (AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity) != null &&
                AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity)
                        .getManagersByType(NavigationVM.class).size() > 0) {
            navigationVM = AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity)
                    .getManagersByType(NavigationVM.class).get(0);
            navigationVM.onChangeLanguage();
        }
    }

    /**
     * Fetches the user's record and fills the name, phone, country, password and email fields from
     * the first element of the result. The callback also replaces _profileData, which becomes the
     * baseline for isDataChanged.
     */
    private void loadProfileDataAsync(boolean showLoadingPane) {
        Integer userID = DataCach.getInt("UserID");
        // Without a positive cached user ID no request is made and the fields keep their current
        // text.
        if (userID == null || userID <= 0) {
            return;
        }

        final ListRequestData requestData = new ListRequestData();
        requestData.ServiceAction = "UserData";
        requestData.ID = userID;

        DataHelper.GetUserData(_activity, requestData, new Callback<UserResultData[]>() {
            @Override
            public void call(UserResultData[] result) {
                // Only the first record is used; any further entries in the array are ignored.
                UserResultData profileData = result[0];
                _profileData = result[0];
                if (profileData.FirstName != null && !profileData.FirstName.isEmpty()) {
                    _etFirstName.setText(profileData.FirstName.toString().trim());
                }
                else {
                    _etFirstName.setText("");
                }
                if (profileData.LastName != null && !profileData.LastName.isEmpty()) {
                    _etLastName.setText(profileData.LastName.toString().trim());
                }
                else {
                    _etLastName.setText("");
                }


                RequestOptions options = new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);

                // A stored phone such as "US+1-5551234567" gives country code "US" (the text
                // before '+') and number "5551234567" (the text after the first '-'). If there is
                // no '+', the country falls back to "US". If there is no '-', indexOf gives -1 and
                // the whole string is shown.
                if (profileData.MainPhone != null && !profileData.MainPhone.isEmpty()) {
                    String phoneNo = profileData.MainPhone.toString().trim();
                    // Stored format is "<country>+<phone code>-<number>"; without '+' fall back to the default country
                    String countryCode = phoneNo.indexOf('+') >= 0 ? phoneNo.substring(0, phoneNo.indexOf('+')) : "";
                    if (countryCode != null && !countryCode.isEmpty()) {
                        _countrySelectedPosition = CountryUtils.getIndexWithCountryCode(_countryData, countryCode);

                        CountryDialogData selectedCountryData = CountryUtils.getSelectedData(_countryData, _countrySelectedPosition);

                        Glide.with(_activity).load(_activity.getString(R.string.service_url_dada_hub) + selectedCountryData.imageUri + selectedCountryData.code2 + ".png").apply(options).into(_ivCountryIcon);
                        _etCountry.setText(CountryUtils.getSelectedName(_countryData, _countrySelectedPosition));
                    } else {
                        _countrySelectedPosition = CountryUtils.getIndexWithCountryCode(_countryData, "US");

                        CountryDialogData selectedCountryData = CountryUtils.getSelectedData(_countryData, _countrySelectedPosition);

                        Glide.with(_activity).load(_activity.getString(R.string.service_url_dada_hub) + selectedCountryData.imageUri + selectedCountryData.code2 + ".png").apply(options).into(_ivCountryIcon);
                        _etCountry.setText(CountryUtils.getSelectedName(_countryData, _countrySelectedPosition));
                    }
                    // Only the first '-' is cut, so a stored number such as "US+1-555-1234" shows
                    // as "555-1234".
                    _etPhone.setText(phoneNo.substring(phoneNo.indexOf('-') + 1));
                }
                else {
                    _etPhone.setText("");

                    _countrySelectedPosition = CountryUtils.getIndexWithCountryCode(_countryData, "US");
                    CountryDialogData selectedCountryData = CountryUtils.getSelectedData(_countryData, _countrySelectedPosition);

                    Glide.with(_activity).load(_activity.getString(R.string.service_url_dada_hub) + selectedCountryData.imageUri + selectedCountryData.code2 + ".png").apply(options).into(_ivCountryIcon);
                    _etCountry.setText(CountryUtils.getSelectedName(_countryData, _countrySelectedPosition));

                }
                // When the record has no ConfirmPassword, the field shows a fixed run of dots
                // instead.
                if (profileData.ConfirmPassword != null && !profileData.ConfirmPassword.isEmpty()) {
                    _etPassword.setText(profileData.ConfirmPassword.toString().trim());
                }
                else {
                    _etPassword.setText("..........");
                }
                if (profileData.Email != null && !profileData.Email.isEmpty()) {
                    _etEmail.setText(profileData.Email.toString().trim());
                }
                else {
                    _etEmail.setText("");
                }
            }

            @Override
            public void callError(VolleyError error) {
            }
        }, showLoadingPane);
    }

    /**
     * Sends first name, last name and the composed phone number for the cached user ID. It does
     * not change the email or password fields even though they are shown.
     */
    private void updateProfileDataAsync(boolean showLoadingPane) {
        final Integer userID = DataCach.getInt("UserID");
        if (userID == null || userID <= 0) {
            return;
        }

        // Uses the current index directly; with -1 the lookup result depends on
        // CountryUtils.getSelectedData.
        CountryDialogData selectedCountryData = CountryUtils.getSelectedData(_countryData, _countrySelectedPosition);

        String phoneNo = "";

        if(!_etPhone.getText().toString().trim().isEmpty()) {
            // The phone is stored as code2 + "+" + phoneCode + "-" + number, the form that
            // loadProfileDataAsync parses. For example, US, 1 and "5551234567" give
            // "US+1-5551234567". An empty field sends an empty string.
            phoneNo = selectedCountryData.code2 + "+" + selectedCountryData.phoneCode + "-" + _etPhone.getText().toString().trim();
        }

        final ProfileUpdateData profileUpdateData = new ProfileUpdateData();
        profileUpdateData.ServiceAction = "UserData";
        profileUpdateData.ID = userID;
        profileUpdateData.Values.put("FirstName", _etFirstName.getText().toString().trim());
        profileUpdateData.Values.put("LastName", _etLastName.getText().toString().trim());
        profileUpdateData.Values.put("MainPhone", phoneNo);

        DataHelper.UpdateUserData(_activity, profileUpdateData, new Callback<UserResultData[]>() {
            @Override
            public void call(UserResultData[] result) {
                // The reply replaces the baseline, so a successful save makes isDataChanged report
                // false again until the next edit.
                if (result != null && result.length > 0) _profileData = result[0];
                // With an avatar upload running in parallel, the success toast and the guard reset
                // are left to the upload callback so they happen only once.
                if(_bitmapAvatar == null) {
                    Toast.makeText(_activity, R.string.successfully_updated_msg, Toast.LENGTH_SHORT).show();
                    _isSavePressed = false;
                }

                if (result != null && result.length > 0 && result[0] != null) {
                    // The cached display name is rebuilt as "First Last"; a null part is written
                    // as the text "null" by string concatenation.
                    DataCach.setData("UserName", result[0].FirstName + " " + result[0].LastName);

                    // When the server holds no phone, the country display is reset to "US" to
                    // match what a reload would show.
                    if(result[0].MainPhone == null || result[0].MainPhone.isEmpty()) {
                        _countrySelectedPosition = CountryUtils.getIndexWithCountryCode(_countryData, "US");
                        CountryDialogData countryDialogData = CountryUtils.getSelectedData(_countryData, _countrySelectedPosition);

                        RequestOptions options = new RequestOptions()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE);

                        Glide.with(_activity).load(_activity.getString(R.string.service_url_dada_hub) + countryDialogData.imageUri + countryDialogData.code2 + ".png").apply(options).into(_ivCountryIcon);
                        _etCountry.setText(CountryUtils.getSelectedName(_countryData, _countrySelectedPosition));
                    }
                }
            }

            @Override
            public void callError(VolleyError error) {
                // Same hand-off rule as on success: with an avatar pending, the upload callback
                // clears the guard.
                if(_bitmapAvatar == null) {
                    _isSavePressed = false;
                }
            }
        }, showLoadingPane);
    }

    /**
     * Fetches the avatar URL and shows it, or shows the default account icon when the server
     * returns none.
     */
    private void GetProfileAvatarAsync(boolean showLoadingPane) {
        final Integer userID = DataCach.getInt("UserID");
        if (userID == null || userID <= 0) {
            return;
        }

        DataHelper.GetUserAvatar(_activity, userID, new Callback<ProfileAvatarGetData>() {
            @Override
            public void call(ProfileAvatarGetData data) {
                // Both callbacks stop the pull-to-refresh spinner, since the refresh listener
                // starts this request last.
                _swipeRefreshLayout.setRefreshing(false);
                if (data != null && data.ImageURL != null && !data.ImageURL.isEmpty()) {
                    _avatarImageUri = data.ImageURL;
                    // A server URL clears any pending picked image, so refreshing discards an
                    // unsaved avatar choice.
                    _bitmapAvatar = null;

                    RequestOptions options = new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);

                    Glide.with(_activity).load(data.ImageURL).apply(options).into(_ivBadge);
                }
                else {
                    // With no URL the long-press delete menu is disabled again, unless picked
                    // bytes are still pending.
                    _avatarImageUri = null;
                    _ivBadge.setImageResource(R.drawable.account_icon_blue);
                }
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);
            }
        }, showLoadingPane);
    }

    /**
     * Uploads the pending bytes or, when isDelete is true, asks the server to remove the avatar.
     * The parameter list carries the user ID, the image (null for delete) and the delete flag.
     */
    private void updateProfileAvatarAsync(boolean showLoadingPane, final boolean isDelete) {
        final Integer userID = DataCach.getInt("UserID");
        if (userID == null || userID <= 0) {
            return;
        }

        // Parameter names and order are what DataHelper.UploadUserAvatar receives; the values are
        // the cached ID, the static byte array and the flag.
        final ArrayList<Pair<String, Object>> parameters = new ArrayList<Pair<String, Object>>();
        parameters.add(new Pair<String, Object>("userid", userID));
        if(isDelete) {
            parameters.add(new Pair<String, Object>("image", null));
        }
        else {
            parameters.add(new Pair<String, Object>("image", _bitmapAvatar));
        }
        parameters.add(new Pair<String, Object>("delete", isDelete));

        DataHelper.UploadUserAvatar(_activity, parameters, new Callback<ProfileAvatarRequestData>() {
            @Override
            public void call(ProfileAvatarRequestData data) {
                // On success the pending bytes are dropped, so isDataChanged no longer counts
                // them. A delete also clears the URL and restores the default icon.
                if (!data.HasError) {
                    _bitmapAvatar = null;
                    if(isDelete) {
                        _avatarImageUri = null;
                        _ivBadge.setImageResource(R.drawable.account_icon_blue);
                    }
                    Toast.makeText(_activity, R.string.successfully_updated_msg, Toast.LENGTH_SHORT).show();
                } else {
                    if (data.Message != null && !data.Message.isEmpty()) {
                        Toast.makeText(_activity, data.Message, Toast.LENGTH_SHORT).show();
                    }
                }
                // Cleared on both success and error, because this callback finishes the save
                // whenever an avatar was pending.
                _isSavePressed = false;
            }

            @Override
            public void callError(VolleyError error) {
                _isSavePressed = false;
            }
        }, showLoadingPane);
    }


    /**
     * Decodes an image file off the main thread. On the main thread it shows the bitmap on the
     * badge and stores its JPEG bytes as the pending avatar.
     */
    private class DecodeImageTask extends AsyncTask<String, Void, Bitmap> {
        protected Bitmap doInBackground(String... filePaths) {
            return decodeImage(filePaths[0]);
        }

        protected void onPostExecute(Bitmap bitmap) {

            // The width and height are both zero before the badge is laid out; then the full-size
            // bitmap is kept. Otherwise it is scaled to the badge size, e.g. 300×300, so the
            // uploaded bytes match what is shown.
            if (_ivBadge.getWidth() != 0 && _ivBadge.getHeight() != 0) {
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, _ivBadge.getWidth(), _ivBadge.getHeight(), false);
                _ivBadge.setImageBitmap(resized);

                // Storing the bytes is what marks the screen as changed and makes the next Save
                // upload them.
                _bitmapAvatar = getByteArray(resized);
            } else {
                _ivBadge.setImageBitmap(bitmap);

                _bitmapAvatar = getByteArray(bitmap);
            }
        }

        private Bitmap decodeImage(String filepath) {

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            return BitmapFactory.decodeFile(filepath, bmOptions);
        }
    }

    /**
     * Routes results by request code. A picked file (UploadRC) is checked for an image MIME type,
     * copied locally and opened in the crop activity. A file path returned as ProfilePhotoData
     * under CropRC or CameraRC is decoded into the badge by DecodeImageTask.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without an Intent, such as a cancelled chooser, are ignored for every request
        // code.
        if (data == null) {
            return;
        }

        // CropRC and CameraRC are handled the same way: the returned file path is decoded into the
        // badge.
        if (requestCode == Constants.CropRC) {
            if (data == null) {
                return;
            }

            // The return data is read from the Intent as ProfilePhotoData; if none is present,
            // nothing is decoded.
            ProfilePhotoData returnData = StartActivity.getReturnDataFromIntent(ProfilePhotoData.class, data);
            if (returnData != null) {
                new DecodeImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, returnData.filePath);
            }
        }
        else if (requestCode == Constants.CameraRC) {
            final ProfilePhotoData photoData = StartActivity.getReturnDataFromIntent(ProfilePhotoData.class, data);
            if (photoData != null) {
                new DecodeImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoData.filePath);
            }
        }
        else if (requestCode == Constants.UploadRC) {
            // A null URI or a non-image type stops the flow before any file is copied.
            Uri uri = data.getData();

            if (uri == null || !validUploadFileType(uri)) {
                return;
            }

            // The content is copied to a local file through FileTools; if the copy yields null,
            // the crop step is skipped.
            File newFile = FileTools.saveUploadFile(_activity, uri);
            if(newFile != null) {
                ProfilePhotoData cropData = new ProfilePhotoData(newFile.getName(), newFile.getPath());
                // The crop activity receives the copy's name and path, with a title string, and is
                // reused if already on top.
                StartActivity.startActivity(StartActivity.ActivityType.cropActivity, R.string.crop_image_title, null, cropData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
    }

    /**
     * Returns true only for a MIME type containing "image/". A content URI is asked of the
     * ContentResolver, a file URI is mapped from its extension, and any other scheme leaves the
     * type null and returns false.
     */
    private boolean validUploadFileType(Uri uri) {
        String mimeType = null;
        String scheme = uri.getScheme();

        switch (scheme) {
            case ContentResolver.SCHEME_CONTENT:
                mimeType = _activity.getContentResolver().getType(uri);

                break;
            case ContentResolver.SCHEME_FILE:
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.getPath()));
                break;
        }

        // "image/png" passes, while "application/pdf" or an unknown type (null) fails.
        if (mimeType != null && mimeType.contains("image/")) {
            return true;
        }
        return false;
    }

    /**
     * Saves the selected index, the avatar URL and the server snapshot under the keys read back in
     * initialize. Pending avatar bytes are not written here because they live in the static field.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(COUNTRY_SELECTED_POSITION_KEY, _countrySelectedPosition);
        outState.putString(AVATAR_IMAGE_URL_KEY, _avatarImageUri);
        outState.putSerializable(PROFILE_DATA_KEY, _profileData);
    }

    /**
     * Intercepts back navigation when there are unsaved changes and asks whether to save, discard
     * or stay.
     */
    @Override
    public void onBackPressed(final OnBackPressedListener.BackPressedArgs args) {
        super.onBackPressed(args);

        // Another listener has already cancelled the back press, so this screen adds nothing.
        if (args.Cancel) {
            return;
        }

        if (isDataChanged()) {
            // The back press is held while the dialog is shown. No finishes explicitly, Cancel
            // only releases the flag, and Yes runs Save and leaves the flag set.
            args.Cancel = true;
            Dialogs.createInstance(_activity)
                    .showSaveChangesMessageDialog(
                            _activity.getString(R.string.save_changes_title),
                            _activity.getString(R.string.save_changes_msg),
                            null,
                            null,
                            null,
                            new Dialogs.OnYesNoCancelListener() {
                                @Override
                                public void onYes() {
                                    _btnSave.callOnClick();
                                }

                                @Override
                                public void onNo() {
                                    args.Cancel = false;
                                    _activity.finish();
                                }

                                @Override
                                public void onCancel() {
                                    args.Cancel = false;
                                }
                            });
        } else {
            args.Cancel = false;
        }
    }

    /**
     * Validates a field by its view ID. Names and email must be non-blank after trimming. The
     * phone may be blank, otherwise it must match sPatternPhoneNumber. Any other ID fails.
     */
    private boolean validate(EditText editText) {
        switch (editText.getId()) {
            case R.id.etFirstName:
            case R.id.etLastName:
            case R.id.etEmail:
                return !editText.getText().toString().trim().isEmpty();
            case R.id.etPhone:
                // An empty phone is accepted because the number is optional;
                // updateProfileDataAsync then sends an empty MainPhone.
                if (editText.getText().toString().trim().isEmpty()) {
                    return true;
                }

                if (sPatternPhoneNumber.matcher(editText.getText().toString().trim()).matches()) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 50; these bytes become the upload payload, so the
     * quality setting directly affects upload size.
     */
    private byte[] getByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        return stream.toByteArray();
    }

    /**
     * Reports unsaved edits by comparing first name, last name and the composed phone string with
     * _profileData; any pending avatar bytes also count as a change. Before a profile has loaded
     * it always returns false.
     */
    private boolean isDataChanged() {
        UserResultData profileInfo = _profileData;

        if (profileInfo != null) {
            String firstName = (profileInfo.FirstName == null) ? "" : _profileData.FirstName;
            String lastName = (profileInfo.LastName == null) ? "" : _profileData.LastName;
            CountryDialogData selectedCountryData;
            // An unset index is replaced with the "US" index and kept, so this check can change
            // the saved selection as a side effect.
            if(_countrySelectedPosition == -1) {
                _countrySelectedPosition = CountryUtils.getIndexWithCountryCode(_countryData, "US");
                selectedCountryData = CountryUtils.getSelectedData(_countryData, _countrySelectedPosition);
            }
            else {
                selectedCountryData = CountryUtils.getSelectedData(_countryData, _countrySelectedPosition);
            }
            String phone = (profileInfo.MainPhone == null) ? "" : _profileData.MainPhone;

            String phoneNo = "";

            // The phone is rebuilt exactly as updateProfileDataAsync builds it, so an unchanged
            // number with an unchanged country equals the stored value. For example,
            // "US+1-5551234567" matches field "5551234567" with US selected.
            if(!_etPhone.getText().toString().trim().isEmpty()) {
                phoneNo = selectedCountryData.code2 + "+" + selectedCountryData.phoneCode + "-" + _etPhone.getText().toString().trim();
            }

            // The stored values are compared as received while the field text is trimmed, so all
            // three must be equal and no bytes may be pending for the result to be false.
            if (_bitmapAvatar == null &&
                    firstName.equals(_etFirstName.getText().toString().trim()) &&
                    lastName.equals(_etLastName.getText().toString().trim()) &&
                    phone.equals(phoneNo)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
