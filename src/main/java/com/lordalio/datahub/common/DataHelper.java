/*
 * Static wrappers that turn one server call each into a single request and hand the outcome to a
 * Callback. Each method reads a URL pattern from string resources and sometimes appends query
 * parameters. It then sends the request through RequestManager: either the shared instance from
 * getInstance, or a new one from createIsolatedInstance bound to a service base URL resource. On
 * success the reply goes to callback.call, typed by the listener it was given; on failure the
 * VolleyError goes to callback.callError. The class keeps no state between calls, so the methods
 * can run in any order and overlap freely.
 */
package com.lordalio.datahub.common;

import android.content.Context;

import com.lordalio.datahub.R;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.AddressChartResultData;
import com.lordalio.datahub.datamodel.AttachmentsResultData;
import com.lordalio.datahub.datamodel.AwbProductsResultData;
import com.lordalio.datahub.datamodel.AwbRateData;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.BolInventoryResultData;
import com.lordalio.datahub.datamodel.BolProductsDetailResultData;
import com.lordalio.datahub.datamodel.BolProductsResultData;
import com.lordalio.datahub.datamodel.BolReceiptsResultData;
import com.lordalio.datahub.datamodel.BolResultData;
import com.lordalio.datahub.datamodel.Coordinate;
import com.lordalio.datahub.datamodel.CustomerResultData;
import com.lordalio.datahub.datamodel.FcmDeviceRegKeyRequestData;
import com.lordalio.datahub.datamodel.FilterGetResultData;
import com.lordalio.datahub.datamodel.FlightAwareRequestData;
import com.lordalio.datahub.datamodel.FlightAwareResultData;
import com.lordalio.datahub.datamodel.FlightInfoWithAirportData;
import com.lordalio.datahub.datamodel.IncidentsResultData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.LocustraxxResultData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.datamodel.ProfileAvatarGetData;
import com.lordalio.datahub.datamodel.ProfileAvatarRequestData;
import com.lordalio.datahub.datamodel.UserResultData;
import com.lordalio.datahub.lib.request.ResponseArgs;
import com.lordalio.datahub.lib.request.ResponseListener;
import com.lordalio.datahub.request.RequestManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * There are no fields and every member is static, so no instance is needed to use any of these
 * calls.
 */
public class DataHelper {

    /**
     * Posts data to the shared list resource and reads the reply as a UserResultData array. Many
     * getters below use this same URL, so the records that come back depend on what data carries,
     * not on the address. The callback is declared final so the anonymous listeners can capture
     * it. It must be non-null, because both the success and the error path dereference it. The
     * literal true and showProgress go to postJSON unchanged.
     */
    public static void GetUserData(Context ctx, ListRequestData data, final Callback<UserResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        // The class token and the generic argument both name the type onResponse receives, so the
        // two have to be changed together.
        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<UserResultData[]>(UserResultData[].class) {
            @Override
            public void onResponse(UserResultData[] response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are passed on as the raw VolleyError with no wrapping or retry here; the
                // callback decides what to show.
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Same request shape as GetUserData, but posted to the profile-update resource; the reply is
     * still read as a UserResultData array.
     */
    public static void UpdateUserData(Context ctx, ListRequestData data, final Callback<UserResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_profile_update);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<UserResultData[]>(UserResultData[].class) {
            @Override
            public void onResponse(UserResultData[] response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Fetches by GET with the user id in the query string: userId 15 yields the avatar pattern
     * followed by "?userid=15". Unlike the list getters, it does not use the shared
     * RequestManager. It builds one for this call from the loaded AppContext and the data hub
     * service URL resource.
     */
    public static void GetUserAvatar(Context ctx, int userId, final Callback<ProfileAvatarGetData> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_profile_avatar) + "?userid=" + userId;
        RequestManager requestManager;
        // The manager lives only in this local variable. Each call therefore gets its own instance
        // instead of going through getInstance.
        requestManager = RequestManager.createIsolatedInstance(ctx,AppContext.getLoadedInstance(), ctx.getResources().getString(R.string.service_url_dada_hub));
        requestManager.getData(ctx, url, new ResponseListener<ProfileAvatarGetData>(ProfileAvatarGetData.class) {
            @Override
            public void onResponse(ProfileAvatarGetData response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Sends postParams as a multipart request through a per-call manager bound to the data hub
     * service URL and reads the reply as ProfileAvatarRequestData. postParams is a raw ArrayList,
     * so the compiler checks nothing about its elements; they reach postMultipart exactly as
     * given.
     */
    public static void UploadUserAvatar(Context ctx, ArrayList postParams, final Callback<ProfileAvatarRequestData> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_profile_avatar_upload);
        RequestManager requestManager;
        requestManager = RequestManager.createIsolatedInstance(ctx,AppContext.getLoadedInstance(), ctx.getResources().getString(R.string.service_url_dada_hub));
        requestManager.postMultipart(ctx, url, postParams, new ResponseListener<ProfileAvatarRequestData>(ProfileAvatarRequestData.class) {
            @Override
            public void onResponse(ProfileAvatarRequestData response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Sends the same kind of request and reads the same type as GetAwbData: data posted to the
     * shared list resource, with an AwbResultData array back.
     */
    public static void GetShipmentData(Context ctx, ListRequestData data, final Callback<AwbResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<AwbResultData[]>(AwbResultData[].class) {
            @Override
            public void onResponse(AwbResultData[] response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Posts the FlightAwareRequestData list itself as the JSON body, not wrapped in a
     * ListRequestData. It goes through a per-call manager on the data hub service URL and expects
     * a FlightAwareResultData array in return.
     */
    public static void GetFlightAwareData(Context ctx, List<FlightAwareRequestData> postFlightInfoList, final Callback<FlightAwareResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_flightaware_data);
        RequestManager requestManager;
        requestManager = RequestManager.createIsolatedInstance(ctx,AppContext.getLoadedInstance(), ctx.getResources().getString(R.string.service_url_dada_hub));
        requestManager.postJSON(ctx, url, postFlightInfoList, new ResponseListener<FlightAwareResultData[]>(FlightAwareResultData[].class) {
            @Override
            public void onResponse(FlightAwareResultData[] response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Sends the FlightInfoWithAirportData array and parses the reply into the same type.
     */
    public static void GetFlightAirportTimeZoneInfo(Context ctx, FlightInfoWithAirportData[] flightInfoList, final Callback<FlightInfoWithAirportData[]> callback, boolean showProgress)
    {
        // Like the other calls that name a service URL, this one builds its own manager rather
        // than using the shared instance.
        String url = ctx.getResources().getString(R.string.url_pattern_airport_timezone_info);
        RequestManager requestManager;
        requestManager = RequestManager.createIsolatedInstance(ctx,AppContext.getLoadedInstance(), ctx.getResources().getString(R.string.service_url_dada_hub));
        requestManager.postJSON(ctx, url, flightInfoList, new ResponseListener<FlightInfoWithAirportData[]>(FlightInfoWithAirportData[].class) {
            @Override
            public void onResponse(FlightInfoWithAirportData[] response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * A list request whose reply is read as BolResultData. Only the class token and the contents
     * of data set it apart from the other list getters.
     */
    public static void GetBolData(Context ctx, ListRequestData data, final Callback<BolResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<BolResultData[]>(BolResultData[].class) {
            @Override
            public void onResponse(BolResultData[] response, ResponseArgs args) {

                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * GETs a named value list through the shared manager. FilterName is joined to the URL as
     * given, so "Status" yields "?ValueList=Status". No escaping happens here, so the name must
     * already be usable in a query string.
     */
    public static void GetFiltersData(Context ctx, String FilterName, final Callback<FilterGetResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_value_list) + "?ValueList=" + FilterName ;
        RequestManager.getInstance().getData(ctx , url, new ResponseListener<FilterGetResultData[]>(FilterGetResultData[].class) {
            @Override
            public void onResponse(FilterGetResultData[] response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        } , true, showProgress);
    }

    /**
     * Takes no request data: a plain GET on a fixed resource. The reply is read into the same
     * FilterGetResultData array type that GetFiltersData returns, so callers can handle both the
     * same way.
     */
    public static void GetMonitorStatusNames(Context ctx, final Callback<FilterGetResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_monitor_status_names);
        RequestManager.getInstance().getData(ctx , url, new ResponseListener<FilterGetResultData[]>(FilterGetResultData[].class) {
            @Override
            public void onResponse(FilterGetResultData[] response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        } , true, showProgress);
    }

    /**
     * Posts to the shared list resource and reads a BolProductsResultData array. The product
     * detail rows come from GetBolProductsDetailData, which uses the same URL with a different
     * class token.
     */
    public static void GetBolProductsData(Context ctx, ListRequestData data, final Callback<BolProductsResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<BolProductsResultData[]>(BolProductsResultData[].class) {
            @Override
            public void onResponse(BolProductsResultData[] response, ResponseArgs args) {

                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Same URL and request type as GetBolProductsData. The reply is parsed as
     * BolProductsDetailResultData instead, so data must ask for rows of that shape.
     */
    public static void GetBolProductsDetailData(Context ctx, ListRequestData data, final Callback<BolProductsDetailResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<BolProductsDetailResultData[]>(BolProductsDetailResultData[].class) {
            @Override
            public void onResponse(BolProductsDetailResultData[] response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Notification rows come from the shared list resource. The unread total comes separately from
     * GetNotificationCountData.
     */
    public static void GetNotificationData(Context ctx, ListRequestData data, final Callback<NotificationResultData[]> callback , boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<NotificationResultData[]>(NotificationResultData[].class) {
            @Override
            public void onResponse(NotificationResultData[] response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Posts the same kind of ListRequestData to a separate count resource. The reply is read as
     * one Integer rather than an array and reaches the callback boxed.
     */
    public static void GetNotificationCountData(Context ctx, ListRequestData data, final Callback<Integer> callback, boolean showProgress){
        String url = ctx.getResources().getString(R.string.url_pattern_count);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<Integer>(Integer.class) {
            @Override
            public void onResponse(Integer response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Marks an item read by POST. All the inputs travel in the query string, and the reply is read
     * as a String.
     */
    public static void GetNotificationMarkAsReadData(Context ctx, int id, boolean chat, boolean notification, final Callback<String> callback, boolean showProgress){
        // Booleans concatenate as "true" or "false". Id 7 with chat true and notification false
        // gives "?id=7&chat=true&notification=false".
        String url = ctx.getResources().getString(R.string.url_pattern_mark_as_read) + "?id=" + id + "&chat=" + chat + "&notification=" + notification;

        // null stands where the other posts pass their request object, since every input is
        // already in the URL.
        RequestManager.getInstance().postJSON(ctx, url, null, new ResponseListener<String>(String.class) {
            @Override
            public void onResponse(String response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * An AWB list request through the shared manager. Its URL, request type and reply type all
     * match GetShipmentData.
     */
    public static void GetAwbData(Context ctx, ListRequestData data, final Callback<AwbResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<AwbResultData[]>(AwbResultData[].class) {
            @Override
            public void onResponse(AwbResultData[] response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Posts to the shared list resource and reads the reply as an IncidentsResultData array.
     */
    public static void GetIncidentsData(Context ctx, ListRequestData data, final Callback<IncidentsResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<IncidentsResultData[]>(IncidentsResultData[].class) {
            @Override
            public void onResponse(IncidentsResultData[] response, ResponseArgs args) {

                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Posts to the shared list resource and reads the reply as an AwbProductsResultData array.
     */
    public static void GetAwbProductsData(Context ctx, ListRequestData data, final Callback<AwbProductsResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<AwbProductsResultData[]>(AwbProductsResultData[].class) {
            @Override
            public void onResponse(AwbProductsResultData[] response, ResponseArgs args) {

                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Posts to the shared list resource and reads the reply as a BolReceiptsResultData array.
     */
    public static void GetBolReceiptsData(Context ctx, ListRequestData data, final Callback<BolReceiptsResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<BolReceiptsResultData[]>(BolReceiptsResultData[].class) {
            @Override
            public void onResponse(BolReceiptsResultData[] response, ResponseArgs args) {

                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Posts to the shared list resource and reads the reply as a BolInventoryResultData array.
     */
    public static void GetBolInventoryData(Context ctx, ListRequestData data, final Callback<BolInventoryResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<BolInventoryResultData[]>(BolInventoryResultData[].class) {
            @Override
            public void onResponse(BolInventoryResultData[] response, ResponseArgs args) {

                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Returns only attachment rows from the list resource. The bytes of a single attachment are
     * fetched by downloadAttachments.
     */
    public static void GetAttachmentsData(Context ctx, ListRequestData data, final Callback<AttachmentsResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<AttachmentsResultData[]>(AttachmentsResultData[].class) {
            @Override
            public void onResponse(AttachmentsResultData[] response, ResponseArgs args) {

                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Downloads the raw bytes of one attachment by GET, using a per-call manager bound to the file
     * service URL instead of the data hub URL used elsewhere.
     */
    public static void downloadAttachments(Context ctx, int attachmentId, final Callback<byte[]> callback, boolean showProgress)
    {
        // The id is appended with no separator, so the resource string must end exactly where the
        // id belongs: id 42 appends "42".
        String url = ctx.getResources().getString(R.string.url_pattern_attachment) + attachmentId;
        RequestManager requestManager;
        requestManager = RequestManager.createIsolatedInstance(ctx,AppContext.getLoadedInstance(), ctx.getResources().getString(R.string.service_url_file));
        // Uses Volley's plain Response.Listener, so the bytes arrive without ResponseArgs and no
        // class token is needed. The third argument is passed as null.
        requestManager.getBinaryData(ctx, url, null, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Downloads a charges document as bytes from the data hub service URL, identified by three
     * query parameters. AwbCode "X1", awbNo "123" and AwbID 9 give
     * "?awbCode=X1&awbNo=123&airWayBillID=9". The strings are joined as given, so a null one
     * appears as the text "null".
     */
    public static void downloadChargesAttachment(Context ctx, String AwbCode, String awbNo, int AwbID, final Callback<byte[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_charges_attachments) + "?awbCode=" + AwbCode + "&awbNo=" + awbNo + "&airWayBillID=" + AwbID;
        RequestManager requestManager;
        requestManager = RequestManager.createIsolatedInstance(ctx,AppContext.getLoadedInstance(), ctx.getResources().getString(R.string.service_url_dada_hub));
        requestManager.getBinaryData(ctx, url, null, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Posts the device registration data through the shared manager. The reply is read as one
     * Boolean and passed to the callback boxed.
     */
    public static void UpdateFCMDeviceRegKey(Context ctx, final FcmDeviceRegKeyRequestData data, final Callback<Boolean> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_update_fcm_device_reg_key);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<Boolean>(Boolean.class) {
            @Override
            public void onResponse(Boolean response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Posts to the shared list resource and reads the reply as a CustomerResultData array.
     */
    public static void GetCustomerData(Context ctx, ListRequestData data, final Callback<CustomerResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<CustomerResultData[]>(CustomerResultData[].class) {
            @Override
            public void onResponse(CustomerResultData[] response, ResponseArgs args) {

                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Reads AwbRateData rows from the shared list resource. UpdateRateData sends the same request
     * type elsewhere and reads the same type back.
     */
    public static void GetRateData(Context ctx, ListRequestData data, final Callback<AwbRateData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<AwbRateData[]>(AwbRateData[].class) {
            @Override
            public void onResponse(AwbRateData[] response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Posts to the profile-update resource, the same one UpdateUserData uses, but reads the reply
     * as AwbRateData. The URL alone does not tell the two apart, so the contents of data must.
     */
    public static void UpdateRateData(Context ctx, ListRequestData data, final Callback<AwbRateData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_profile_update);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<AwbRateData[]>(AwbRateData[].class) {
            @Override
            public void onResponse(AwbRateData[] response, ResponseArgs args) {
                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Posts to the shared list resource and reads the reply as a LocustraxxResultData array.
     */
    public static void GetLocustraxxData(Context ctx, ListRequestData data, final Callback<LocustraxxResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_list);

        RequestManager.getInstance().postJSON(ctx, url, data, new ResponseListener<LocustraxxResultData[]>(LocustraxxResultData[].class) {
            @Override
            public void onResponse(LocustraxxResultData[] response, ResponseArgs args) {

                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }

    /**
     * Posts the coordinate list itself as the JSON body to the chart geo-location resource through
     * the shared manager. The reply is read as an AddressChartResultData array.
     */
    public static void GetGeoLocData(Context ctx, ArrayList<Coordinate> coords, final Callback<AddressChartResultData[]> callback, boolean showProgress)
    {
        String url = ctx.getResources().getString(R.string.url_pattern_chart_geo_loc);

        RequestManager.getInstance().postJSON(ctx, url, coords, new ResponseListener<AddressChartResultData[]>(AddressChartResultData[].class) {
            @Override
            public void onResponse(AddressChartResultData[] response, ResponseArgs args) {

                callback.call(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callError(error);
            }
        }, true, showProgress);
    }
}
