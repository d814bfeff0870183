/*
 * Holds the app-wide fixed values: string keys for user and session data, settings and intent
 * extras, media and shipment status flags, request codes, navigation positions and titles. It also
 * holds two mutable static counters and a helper that reads the device's Android ID. Only the
 * string text of a key is matched, not the constant's name. Renaming a constant is harmless, but
 * editing its text breaks agreement with anything written under the old text.
 */
package com.lordalio.datahub.common;

import com.lordalio.datahub.core.AppContext;

/**
 * The constant class.
 */
public class Constants {
    public static final String NETWORK_ERROR = "Network Error";
    public static final String NO_INTERNET = "No Internet";

    /**
     * Key strings for user and session values. Each key is the literal text, spellings included,
     * so "UserResreshToken" must stay exactly as written to keep matching.
     */
    public static final String USER_DATA_HUB_START_DATE = "DataHubStartDate";
    public static final String USER_ID = "UserID";
    public static final String USER_EMAIL = "UserEmail";
    public static final String DEVICE_CODE = "DeviceCode";
    public static final String LOGIN_EMAIL = "LoginEmail";
    public static final String USER_NAME = "UserName";
    public static final String USER_CUSTOMER = "Customer";
    public static final String USER_CUSTOMER_ID = "CustomerID";
    public static final String USER_CUSTOMER_LOGO = "CustomerLogo";
    public static final String USER_TOKEN = "UserToken";
    public static final String USER_REFRESH_TOKEN = "UserResreshToken";
    public static final String USER_FORCE_CHANGE_PASSWORD = "ForceChangePassword";
    public static final String USER_IS_CONSIGNEE = "IsConsignee";
    public static final String REMEMBER_ME = "RememberMe";

    /**
     * The error code is a zero-padded string, so it must be compared as text. Parsing it to a
     * number would drop the leading zeros.
     */
    public static final String CUSTOM_ERROR_CODE_TOKEN_EXPIERE = "00010";

    public static final String APPLICATION = "AndroidApp";

    public static final String KEY_EVENT_SHARE_URL_SETTINGS = "EventShareUrlSettings";
    public static final String KEY_BILLBOARD_SHARE_URL_SETTINGS = "BillboardShareUrlSettings";
    public static final String KEY_ORG_SHARE_URL_SETTINGS = "OrgShareUrlSettings";
    public static final String KEY_APP_USER_TERMSOFUSE_URL_SETTINGS = "AppUserTermsOfUseUrlSettings";
    public static final String KEY_WEBSITE_URL_SETTINGS = "WebSiteUrlSettings";
    public static final String KEY_COMPANY_NAME_SETTINGS = "CompanyNameSettings";
    public static final String KEY_APPLICATION_NAME_SETTINGS = "ApplicationNameSettings";
    public static final String KEY_APP_USER_PRIVACYPOLICY_URL_SETTINGS = "AppUserPrivacyPolicyUrlSettings";
    /**
     * Settings key strings. Some contain misspellings, such as "Versino", and these are part of
     * the key text that gets matched.
     */
    public static final String KEY_APP_VERSION_TYPE_SETTINGS = "AppVersinoTypeSettings";
    public static final String KEY_ANDROID_APP_STORE_URL = "androidAppStoreUrl";
    public static final String KEY_ANDROID_APP_SETTINGS = "AndroidAppKeySettings";
    public static final String KEY_VERSION_SETTINGS = "VersionSettings";
    public static final String KEY_NEW_VERSION_SETTINGS = "NewVersionSettings";
    public static final String KEY_NOTICE_AVAILABILITY_SETTINGS = "noticeAvailabilityShowedSettings";


    // INTENT ATTRIBUTES
    public static final String EXTRA_DATA_KEY = "~EXTRA_DATA~";
    /**
     * Tilde-wrapped keys for intent extras. The sender and the receiver must use the same
     * constant.
     */
    public static final String KEY_TITLE = "~TITLE~";
    public static final String KEY_ACTIVITY_TYPE = "~ACTIVITY_TYPE~";
    public static final String CURRENT_NAV_ITEM_ID = "~CURRENT_NAV_ITEM_ID~";
    public static final String NAV_ITEM_ID = "NAV_ITEM_ID";
    public static final String KEY_FCM_REGISTRATION_ID = "fcm_registration_key";
    public static final String KEY_INCIDENTS_FCM = "incidents_fcm";

    public static final String NOTIFICATION_DATA = "PUSH_NOTIFICATION_DATA";
    public static final String VIDEO_PLAY_DATA_KEY = "~VIDEO_PLAY_DATA~";

    // EXTRA DATA FLAGS
    public static final String PHOTO = "Photo";
    /**
     * Flags for the media selection mode, then shipment status names that are plain words in mixed
     * case.
     */
    public static final String VIDEO = "Video";
    public static final String SINGLE_PHOTO = "SinglePhoto";
    public static final String SINGLE_PHOTO_OR_VIDEO = "SinglePhotoOrVideo";
    public static final String PHOTO_AND_VIDEO = "PhotoAndVideo";
    public static final String SINGLE_VIDEO = "SingleVideo";
    public static final String Delay = "Delay";
    public static final String Delivered = "Delivered";
    public static final String Arrived = "Arrived";
    public static final String Shipped = "Shipped";
    public static final String Loaded = "Loaded";
    public static final String Received = "Received";
    public static final String Transit = "Transit";
    public static final String Canceled = "Canceled";

    // ACTIVITY END
    public static final int LEFT_VIEW = 1;
    /**
     * Codes for the left view, the right view and the loader view, numbered 1 to 3.
     */
    public static final int RIGHT_VIEW = 2;
    public static final int LOADER_VIEW = 3;

    // REQUEST CODES
    public static final int SignInRC = 1;
    /**
     * Activity request codes 1 to 16, each distinct so that result handling can tell the launches
     * apart. UploadRC, at 500, sits outside that range.
     */
    public static final int ForgotPasswordRC = 2;
    public static final int NavigationRC = 3;
    public static final int CameraRC = 4;
    public static final int CameraVideoPlayRC = 5;
    public static final int ProfileRC = 6;
    public static final int SettingsRC = 7;
    public static final int CropRC = 8;
    public static final int inventoryBolProductsRC = 9;
    public static final int inventoryBolProductsDetailRC = 10;
    public static final int ChatRC = 11;
    public static final int AwbDetailRC = 12;
    public static final int inventoryRC = 13;
    public static final int BolDetailRC = 14;
    public static final int TemperatureRC = 15;
    public static final int TemperatureDetailRC = 16;
    // File Uploader
    public static final int UploadRC = 500;

    public static final String USER_PROFILE_TITLE = "USER PROFILE";

    public static final String NOTIFICATION_TITLE = "DataHub";

    // NAV DRAWER
    public static final int DASHBOARD = 0;
    /**
     * Positions of the navigation drawer items, counting from DASHBOARD at 0.
     */
    public static final int DASHBOARD_AWB = 1;
    public static final int DASHBOARD_INCIDENTS = 2;
    public static final int DASHBOARD_CHAT = 3;

    // NAV TITLES
    public static final String DASHBOARD_ACTIVITY_TITLE = "Dashboard";

    // OTHER
    public static String getDeviceCode() {
        // Reads Settings.Secure.ANDROID_ID through AppContext.getLoadedInstance(), so that
        // instance must be available before this is called.
        return android.provider.Settings.Secure.getString(AppContext.getLoadedInstance().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    // CHAT NOTIFICATION COUNT
    public static int ChatCount = 0;
    // NOTIFICATION COUNT
    public static int NotificationCount = 0;

    /**
     * Key under which the language locale data is passed or stored.
     */
    public static final String LANGUAGE_LOCALE_DATA = "LANGUAGE_LOCALE_DATA";

    /**
     * Kinds of notification settings, grouped by BOL, AWB and EDI prefixes.
     */
    public enum SettingsType {
        BOL_CheckedIn, BOL_Received, AWB_Loaded, AWB_Shipped, EDI_Received, EDI_Departed, EDI_Discrepancies,
        EDI_Arrived, EDI_Delivered;
    }

}
