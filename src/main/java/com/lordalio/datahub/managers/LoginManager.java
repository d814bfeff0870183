/*
 * Keeps the signed-in user's session for the app. Login, registration, password and token-refresh
 * calls go through RequestManager to URLs taken from string resources. Each token response is
 * written into DataCach under fixed string keys by cachUserTokenData, and the getters read those
 * keys back. Being signed in means only that a non-empty user token is cached. Logout stops the
 * TCP client, calls the logout URL, and on success or error clears the cached token data and
 * reopens the sign-in screen. The Sync methods block the caller, while refreshLogin,
 * validateChangePasswordCode and logout report through callbacks.
 */
package com.lordalio.datahub.managers;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.common.Settings;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.ChangeUserPasswordData;
import com.lordalio.datahub.datamodel.ForgotPasswordData;
import com.lordalio.datahub.datamodel.ForgotPasswordResponseData;
import com.lordalio.datahub.datamodel.LoginData;
import com.lordalio.datahub.datamodel.MessageData;
import com.lordalio.datahub.datamodel.RefreshLoginData;
import com.lordalio.datahub.datamodel.SignUpUserData;
import com.lordalio.datahub.datamodel.TokenDataEx;
import com.lordalio.datahub.datamodel.UserData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.LogUtils;
import com.lordalio.datahub.lib.request.ResponseArgs;
import com.lordalio.datahub.lib.request.ResponseListener;
import com.lordalio.datahub.request.RequestManager;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.common.TcpClient;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Every method except getInstance is static, so callers use the class directly and need no
 * instance.
 */
public class LoginManager {

    /**
     * These keys hold the profile written by setUserData. They differ from the literal keys
     * cachUserTokenData writes, so clearing the token data leaves these profile values in
     * DataCach.
     */
    public static final String USER_DATA_EMAIL = "USER_DATA_EMAIL";
    public static final String USER_DATA_FIRSTNAME = "USER_DATA_FIRSTNAME";
    public static final String USER_DATA_LASTNAME = "USER_DATA_LASTNAME";
    public static final String USER_DATA_GENDER = "USER_DATA_GENDER";
    public static final String USER_DATA_USERTYPE = "USER_DATA_USERTYPE";
    public static final String USER_DATA_MAINPHONE = "USER_DATA_MAINPHONE";
    public static final String USER_DATA_EXTPHONE = "USER_DATA_EXTPHONE";
    public static final String USER_DATA_ADDRESS1 = "USER_DATA_ADDRESS1";
    public static final String USER_DATA_CITY = "USER_DATA_CITY";
    public static final String USER_DATA_ZIPPOSTAL = "USER_DATA_ZIPPOSTAL";
    public static final String USER_DATA_COUNTRY_ID = "USER_DATA_COUNTRY_ID";
    public static final String USER_DATA_COUNTRY_NAME = "USER_DATA_COUNTRY_NAME";
    public static final String USER_DATA_STATE = "USER_DATA_STATE";
    public static final String USER_DATA_ID = "USER_DATA_ID";


    /**
     * refreshLogin passes true only after a refresh response has been cached. It passes false when
     * no refresh token is cached or the request fails.
     */
    public interface AfterRefreshLogin {
        void doAfterLogin(boolean isLoggedIn);
    }

    private static LoginManager _instance = null;

    private LoginManager() {}

    /**
     * Synchronized so that threads calling this for the first time at once still share one
     * instance.
     */
    public static synchronized LoginManager getInstance() {
        if(_instance == null) {
            _instance = new LoginManager();
        }

        return _instance;
    }

    private static final String TAG = LogUtils.makeLogTag("LoginManager");
    Account _account;

    /**
     * Any exception, including the NullPointerException from a null response reaching toString,
     * returns null and leaves the cache untouched.
     */
    public static TokenDataEx loginSync(Context ctx, LoginData request) {
        try {
            // The device code is put into the caller's request object before it is posted, so that
            // object is changed by this call.
            request.DeviceInfo.DeviceCode = Constants.getDeviceCode();
            String requestURL = ctx.getResources().getString(R.string.url_pattern_login);

            JSONObject respTokenData = RequestManager.getInstance().postJSONSync(ctx, requestURL, request, false);
            Gson gson = new Gson();
            TokenDataEx tokenData = gson.fromJson(respTokenData.toString(), TokenDataEx.class);

            // The token is cached before returning, so getIsLoggedIn and the other getters reflect
            // the new login as soon as the caller gets the result.
            cachUserTokenData(tokenData);

            return tokenData;

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * This method has no try block, unlike loginSync: a null response returns null without
     * touching the cache, and other exceptions reach the caller.
     */
    public static TokenDataEx registerSync(Context ctx, SignUpUserData request) {

        String requestURL = ctx.getResources().getString(R.string.url_pattern_register);

        JSONObject respTokenData = RequestManager.getInstance().postJSONSync(ctx, requestURL, request, false);

        if(respTokenData != null) {

            Gson gson = new Gson();
            TokenDataEx tokenData = gson.fromJson(respTokenData.toString(), TokenDataEx.class);

            cachUserTokenData(tokenData);

            // Settings are loaded only after the new token is cached.
            Settings settings = new Settings(ctx);
            settings.getSettings();

            return tokenData;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the parsed server reply, or null when the response is null. It never changes the
     * cached session.
     */
    public static ForgotPasswordResponseData forgotPasswordSync(Context ctx, ForgotPasswordData request) {

        String requestURL = ctx.getResources().getString(R.string.url_pattern_forgotpassword);
        JSONObject respData = RequestManager.getInstance().postJSONSync(ctx, requestURL, request, false);

        if(respData != null) {
            Gson gson = new Gson();
            return gson.fromJson(respData.toString(), ForgotPasswordResponseData.class);
        }
        else {
            return null;
        }
    }

    /**
     * The response body is never parsed. The result only marks HasError when the response is null;
     * otherwise it is a default MessageData.
     */
    public static MessageData changePasswordSync(Context ctx, ChangeUserPasswordData request) {

        MessageData res = new MessageData();

        String requestURL = ctx.getResources().getString(R.string.url_pattern_changepassword);
        JSONObject respData = RequestManager.getInstance().postJSONSync(ctx, requestURL, request, false);

        if(respData == null) {
            res.HasError = true;
        }

        return res;
    }

    public static void validateChangePasswordCode(Context ctx, String code, final Runnable success, Response.ErrorListener errorListener) {
        // The code is added as the query parameter C. For example, code 123 gives the
        // change-password URL followed by ?C=123.
        String requestURL = ctx.getResources().getString(R.string.url_pattern_changepassword) + "?C=" + code;

        RequestManager.getInstance().getData(ctx, requestURL, new ResponseListener<Object>(Object.class) {
            @Override
            public void onResponse(Object response, ResponseArgs networkResponse) {
                // Any successful response runs success, whatever its body holds.
                success.run();
            }
        }, errorListener, true);
    }

    /**
     * The request is built from the cached refresh token and customer ID, so a login or refresh
     * must have cached them first.
     */
    public static void refreshLogin(final Context ctx, final AfterRefreshLogin afterLogin) {
        final RefreshLoginData refreshData = new RefreshLoginData();
        refreshData.RefreshToken = getUserRefreshToken();
        refreshData.DeviceInfo.DeviceCode = Constants.getDeviceCode();
        refreshData.CustomerID = getUserCustomerID();

        // Without a refresh token, a still-cached user token is cleared through logout before
        // false is reported, so no half-valid session stays cached.
        if(refreshData.RefreshToken == null || refreshData.RefreshToken.length() == 0) {
            if(getIsLoggedIn()) {
                logout(ctx);
            }

            if(afterLogin != null) {
                afterLogin.doAfterLogin(false);
            }

            return;
        }

        String requestURL = ctx.getResources().getString(R.string.url_pattern_login_refresh);

        RequestManager.getInstance().postJSON(ctx, requestURL, refreshData, new ResponseListener<TokenDataEx>(TokenDataEx.class) {
            @Override
            public void onResponse(TokenDataEx response, ResponseArgs args) {

                // The new access and refresh tokens replace the cached ones before the callback
                // runs, so the callback can issue requests at once.
                LoginManager.cachUserTokenData(response);
                if(afterLogin != null) {
                    afterLogin.doAfterLogin(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The logout request and the move to sign-in happen only if a token is still
                // cached, so an already signed-out user is not sent back to sign-in again.
                if(getIsLoggedIn()) {
                    logout(ctx);
                }

                if(afterLogin != null) {
                    afterLogin.doAfterLogin(false);
                }
            }
        }, false, false);
    }

    /**
     * Unlike refreshLogin, this blocking version never calls logout or changes the screen. The
     * caller decides what to do with the returned flag.
     */
    public static boolean refreshLoginSync(Context ctx) {
        final RefreshLoginData refreshData = new RefreshLoginData();
        refreshData.RefreshToken = getUserRefreshToken();
        refreshData.DeviceInfo.DeviceCode = Constants.getDeviceCode();
        refreshData.CustomerID = getUserCustomerID();

        if(refreshData.RefreshToken == null || refreshData.RefreshToken.length() == 0) {
            return false;
        }

        String requestURL = ctx.getResources().getString(R.string.url_pattern_login_refresh);

        // This uses the postJSONSync overload without the trailing boolean that the other Sync
        // methods pass.
        JSONObject respTokenData =RequestManager.getInstance().postJSONSync(ctx, requestURL, refreshData);
        if (respTokenData != null) {
            Gson gson = new Gson();
            TokenDataEx tokenData = gson.fromJson(respTokenData.toString(), TokenDataEx.class);
            cachUserTokenData(tokenData);
        } else {
            // A null response overwrites every token key with the fields of a new TokenDataEx. The
            // return value then depends on that object's default token.
            cachUserTokenData(new TokenDataEx());
        }

        return getIsLoggedIn();
    }

    /**
     * Each profile field is stored under its USER_DATA key. A null userData throws
     * NullPointerException at the first field.
     */
    public static void setUserData(UserData userData) {
        DataCach.setData(USER_DATA_EMAIL, userData.Email);
        DataCach.setData(USER_DATA_FIRSTNAME, userData.FirstName);
        DataCach.setData(USER_DATA_LASTNAME, userData.LastName);
        DataCach.setData(USER_DATA_GENDER, userData.Gender);
        DataCach.setData(USER_DATA_USERTYPE, userData.UserType);
        DataCach.setData(USER_DATA_MAINPHONE, userData.MainPhone);
        DataCach.setData(USER_DATA_EXTPHONE, userData.ExtPhone);
        DataCach.setData(USER_DATA_ADDRESS1, userData.Address1);
        DataCach.setData(USER_DATA_CITY, userData.City);
        DataCach.setData(USER_DATA_ZIPPOSTAL, userData.ZipPostal);
        DataCach.setData(USER_DATA_COUNTRY_ID, userData.CountryID);
        DataCach.setData(USER_DATA_COUNTRY_NAME, userData.CountryName);
        DataCach.setData(USER_DATA_STATE, userData.State);
        DataCach.setData(USER_DATA_ID, userData.ID);
    }

    public static void logout(final Context ctx) {

        // An exception raised before the request is queued is swallowed. The cache is then not
        // cleared and no screen change happens.
        try {
            TcpClient tcpClient = AppContext.getTcpClientInstance();

            // The client is stopped only when it has a socket. Stopping is asynchronous and is not
            // awaited before the logout request.
            if (tcpClient != null && tcpClient.getSocketInstance() != null) {
                tcpClient.stopClientAsync();
            }

            String requestURL = ctx.getResources().getString(R.string.url_pattern_logout);

            RequestManager.getInstance().getData(ctx, requestURL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The cache is cleared only once the request completes, so
                            // getIsLoggedIn stays true until then.
                            cachUserTokenData(new TokenDataEx());
                            // NEW_TASK with CLEAR_TASK makes sign-in the root of a fresh task,
                            // dropping the back stack so Back cannot return to signed-in screens.
                            StartActivity.startActivity(StartActivity.ActivityType.signInActivity, null, null, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            cachUserTokenData(new TokenDataEx());
                            StartActivity.startActivity(StartActivity.ActivityType.signInActivity, null, null, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                    }, true);

        } catch (Exception ex) {
        }
    }

    /**
     * A null argument writes null to all eleven keys. A non-null one copies each field as it is,
     * nulls included. The key UserResreshToken must stay spelled the same as in
     * getUserRefreshToken.
     */
    public static void cachUserTokenData(TokenDataEx tokenData) {
        if (tokenData != null) {
            DataCach.setData("UserID", tokenData.UserID);
            DataCach.setData("UserEmail", tokenData.Email);
            DataCach.setData("UserName", tokenData.Name);
            DataCach.setData("UserToken", tokenData.UserToken);
            DataCach.setData("UserResreshToken", tokenData.RefreshToken);
            DataCach.setData("CustomerID", tokenData.CustomerID);
            DataCach.setData("Customer", tokenData.Customer);
            DataCach.setData("ForceChangePassword", tokenData.ForceChangePassword);
            DataCach.setData("CustomerLogo", tokenData.CustomerLogo);
            DataCach.setData("IsConsignee", tokenData.IsConsignee);
            DataCach.setData("DataHubStartDate", tokenData.DataHubStartDate);
        } else {
            DataCach.setData("UserID", null);
            DataCach.setData("UserEmail", null);
            DataCach.setData("UserName", null);
            DataCach.setData("UserToken", null);
            DataCach.setData("UserResreshToken", null);
            DataCach.setData("CustomerID", null);
            DataCach.setData("Customer", null);
            DataCach.setData("ForceChangePassword", null);
            DataCach.setData("CustomerLogo", null);
            DataCach.setData("IsConsignee", null);
            DataCach.setData("DataHubStartDate", null);
        }
    }


    /**
     * A token of length zero counts as signed out, the same as no token.
     */
    public static boolean getIsLoggedIn() {
        String token = getUserToken();

        return token != null && token.length() > 0;
    }

    public static String getUserEmail() {
        return DataCach.getString("UserEmail");
    }

    public static String getUserName() {
        return DataCach.getString("UserName");
    }

    public static Integer getUserID() {
        return DataCach.getInt("UserID");
    }

    public static String getUserToken() {
        return DataCach.getString("UserToken");
    }

    /**
     * Reads the same key spelling that cachUserTokenData writes, so both must change together.
     */
    public static String getUserRefreshToken() {
        return DataCach.getString("UserResreshToken");
    }

    public static Integer getUserCustomerID() {
        return DataCach.getInt("CustomerID");
    }

    /**
     * Returns the wrapper type as DataCach gives it. Callers that unbox it should allow for a
     * missing value.
     */
    public static Boolean getIsConsignee() {
        return DataCach.getBool("IsConsignee");
    }
}
