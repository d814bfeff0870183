/*
 * Sends HTTP requests to a backend through a Volley request queue and routes the results to caller
 * listeners, showing and hiding a loading indicator and showing a toast on failure. A process-wide
 * instance is built once by createInstance and fetched with getInstance, while
 * createIsolatedInstance builds a separate one with its own queue and base URL. Each asynchronous
 * method joins the path to the base URL, builds a single-attempt request that is never cached and
 * adds it to the queue. When an error carries the custom code "00010" and checkLoginExpire is set,
 * the method parks a retry in a shared set, starts one login refresh and replays the parked
 * retries when that refresh succeeds. The blocking methods wait on a RequestFuture and, on that
 * same code, refresh the login synchronously and try once more, while RequestError turns failures
 * into toasts that are posted to the main thread.
 */
package com.lordalio.datahub.request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import com.lordalio.datahub.R;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.lib.LogUtils;
import com.lordalio.datahub.lib.UIUtils;
import com.lordalio.datahub.lib.UrlUtils;
import com.lordalio.datahub.lib.request.ResponseListener;
import com.lordalio.datahub.managers.LoginManager;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Most public methods come in overload chains. Each shorter form fills in checkLoginExpire and
 * showLoader as true before calling the longest form.
 */
public class RequestManager {
    /**
     * 60 000 ms. It is the timeout for the single attempt made by every asynchronous request
     * except the JSONObject-returning postJSON, set through DefaultRetryPolicy with zero retries.
     */
    private final static int MY_SOCKET_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(60);
    /**
     * 300 000 ms, five times the default. Only the JSONObject-returning postJSON uses it.
     */
    private final static int MY_SOCKET_TIMEOUT_MS_POST = (int) TimeUnit.SECONDS.toMillis(300);
    /**
     * Response header names. RequestError and processException read the server's error text and
     * error code from them.
     */
    public static final String CUSTOM_ERROR_MESSAGE = "CustomErrorMessage";
    public static final String CUSTOM_ERROR_CODE = "CustomErrorCode";
    protected static final String TAG = "RequestManager";

    /**
     * Prefix that every request path is joined to through UrlUtils.appendToBaseURL. It is fixed at
     * construction.
     */
    private String _base_URL;
    /**
     * Every request of this instance goes to this queue, so cancelAll only reaches requests added
     * through this instance.
     */
    protected RequestQueue mRequestQueue;
    /**
     * Application context cast to AppContext. It is used for toasts and for finding the current
     * activity when a toast is raised off the main thread.
     */
    private AppContext mContext;
    /**
     * Told when a login refresh ends without a logged-in user. It may be null, and each use checks
     * for that.
     */
    private RequestFailActions mRequestFailActions;

    /**
     * Set by createInstance and returned by getInstance. It stays null until createInstance runs.
     */
    private static RequestManager mInstance;
    /**
     * Retries parked while an asynchronous login refresh runs. Every read and write locks on the
     * set itself. Each entry is a new anonymous object, so identity equality keeps one entry per
     * failed request.
     */
    private final Set<QueryAction> currentQueries;

    /**
     * Builds the shared instance only on the first call. Later calls keep the first instance with
     * its base URL and fail actions, and ignore their arguments.
     */
    public static void createInstance(Context context, RequestFailActions failedActions) {
        if (mInstance == null)
            mInstance = new RequestManager(context,
                    failedActions);
    }

    /**
     * Returns a new instance that is not stored, so getInstance keeps returning the shared one.
     * The new instance has its own queue, parked-retry set and refresh flag, so its cancelAll
     * calls and parked retries stay apart from the shared instance.
     */
    public static RequestManager createIsolatedInstance(Context context, RequestFailActions failedActions, String baseUrl) {
        return new RequestManager(context, failedActions, baseUrl
        );
    }

    /**
     * Returns null before createInstance has run.
     */
    public static synchronized RequestManager getInstance() {
        return mInstance;
    }

    /**
     * The last toast shown, kept so that the next toast can cancel it.
     */
    private Toast _toast;

    /**
     * The base URL comes from the service_url string resource.
     */
    private RequestManager(Context context,
                           RequestFailActions failedActions) {
        this(context, failedActions, context.getResources().getString(R.string.service_url));
    }

    private RequestManager(Context context,
                           RequestFailActions failedActions, String base_url
    ) {

        // The application context must be an AppContext, or this cast throws ClassCastException.
        this.mContext = (AppContext)context.getApplicationContext();
        // Volley.newRequestQueue also starts the queue's worker threads, so requests can be added
        // at once.
        this.mRequestQueue = Volley.newRequestQueue(mContext);
        this._base_URL = base_url;
        this.currentQueries = new HashSet<QueryAction>();
        this.mRequestFailActions = failedActions;

        // Created here so that the first call to showToast_ has a toast to cancel before any real
        // message has been shown.
        _toast = new Toast(mContext);
    }


    /**
     * Cancels every request in this queue, since the filter matches all of them. Volley delivers
     * neither responses nor errors to cancelled requests, so their listeners stay silent and no
     * loader they showed is hidden here.
     */
    public void cancelAll() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Unlike the no-argument form, this first passes error to each request's error listener and
     * then cancels the request, so callers see a failure instead of silence.
     * processRequestException calls this with a RequestTerminateError after a timeout.
     */
    public void cancelAll(final VolleyError error) {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // deliverError calls the request's own error listener. For requests built here,
                // that listener is the wrapper that checks for the "00010" code and shows a toast.
                request.deliverError(error);
                return true;
            }
        });
    }


    /**
     * True from the start of an asynchronous login refresh until its callback runs. While it is
     * set, further failures only park their retry and do not start a second refresh.
     */
    boolean in_refreshLoginAndContinueQueries = false;



    /****                                                       ****
     ****                  START SYNC REQUEST                   ****
     ****                                                       ****/

    boolean in_refreshLoginSync = false;

    /**
     * Blocks the calling thread until the POST completes, then returns the parsed JSON object, or
     * null on any failure. Volley hands the result to the future from the main thread, so this
     * must run on a background thread or get() never returns. On a "00010" code with
     * checkLoginExpire set, it refreshes the login synchronously. If the user is then logged in,
     * it calls itself once with checkLoginExpire false, so a second "00010" ends in a toast
     * instead of another refresh.
     */
    public JSONObject postJSONSync(Context context, String requestUrl,
                                   Object postData, boolean checkLoginExpire) {
        JSONObject result = null;
        try {
            String url = UrlUtils.appendToBaseURL(_base_URL, requestUrl);

            Gson gson = new Gson();
            // postData goes through Gson to JSON text and back into a JSONObject, so it must
            // serialize to a JSON object. An array or a primitive makes this constructor throw,
            // which lands in the catch, shows a "Network Error" toast and returns null.
            JSONObject postJsonData = new JSONObject(gson.toJson(postData));

            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            // The future serves as both the success and the error listener. No retry policy is set
            // here, so the request keeps its own default timeout and retry settings.
            JsonObjectRequest postJson = new JsonObjectRequest(Request.Method.POST, url, postJsonData, future, future);

            mRequestQueue.add(postJson);

            // The loader is shown after the request is queued, and the finally block hides it on
            // every path.
            UIUtils.showLoader(context);

            // On failure, get() throws an ExecutionException whose cause is the VolleyError.
            // RequestError unwraps that cause to read the response headers.
            result = future.get();

            LogUtils.d(TAG, "onResponse");

        } catch (Exception e) {
            RequestError requestError = new RequestError(e);
            // Example: a response carrying the header CustomErrorCode "00010" takes this branch
            // when checkLoginExpire is true. The same response on the retry call, where
            // checkLoginExpire is false, falls through to the toast.
            if("00010".equals(requestError.customErrorCode) && checkLoginExpire) {
                in_refreshLoginSync = true;
                LoginManager.refreshLoginSync(context);
                in_refreshLoginSync = false;

                // The returns in this branch skip the toast, but finally still hides the loader.
                // If the refresh did not leave the user logged in, the fail actions are told and
                // the method returns null.
                if(LoginManager.getIsLoggedIn()) {
                    return postJSONSync(context, requestUrl, postData, false);
                } else {
                    if(mRequestFailActions!=null) {
                        mRequestFailActions.OnRefreshLoginFailed(context);
                    }
                    return null;
                }
            }
            // Any other failure shows a toast and leaves result null.
            requestError.DisplayErrorDialog();
        } finally {
            UIUtils.hideLoader();
        }
        return result;
    }

    /**
     * Same as the four-argument form with checkLoginExpire true.
     */
    public JSONObject postJSONSync(Context context, String requestUrl,
                                   Object postData) {

        return postJSONSync( context,  requestUrl, postData, true);
    }
    /****                                                       ****
     ****                   END SYNC REQUEST                    ****
     ****                                                       ****/

    /*** START POST A JSON OBJECT ***/
    public void postJSON(final Context context, final String requestUrl,
                         final Object postData,
                         final Response.Listener<JSONObject> listener,
                         final Response.ErrorListener errorListener, final boolean checkLoginExpire) {


        // Sends postData as a JSON object and hands the parsed JSONObject response to listener.
        // This is the only request here that uses the 300-second timeout. A failure while the
        // request is built or queued also reaches errorListener, wrapped in a VolleyError, as well
        // as the toast.
        try {
            String url = UrlUtils.appendToBaseURL(_base_URL, requestUrl);

            Gson gson = new Gson();
            // Same serialization as in postJSONSync: postData must turn into a JSON object, or a
            // JSONException goes to the catch below.
            JSONObject postJsonData = new JSONObject(gson.toJson(postData));

            JsonObjectRequest postJson = new JsonObjectRequest(Request.Method.POST, url, postJsonData, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.d(TAG, response.toString());
                    // The loader is hidden before the caller's listener runs.
                    UIUtils.hideLoader();
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "error on " + requestUrl);

                    RequestError requestError = new RequestError(error);
                    // A "00010" code with checkLoginExpire set parks a retry instead of reporting
                    // the error, and errorListener is not called on this path. If the refresh then
                    // fails, the retry is dropped and only the fail actions are told.
                    if("00010".equals(requestError.customErrorCode) && checkLoginExpire) {

                        QueryAction queryAction = new QueryAction() {
                            @Override
                            public void run(boolean success) {
                                if (success) {
                                    // The retry passes checkLoginExpire false, so a second "00010"
                                    // goes to the toast and errorListener instead of looping
                                    // through another refresh.
                                    postJSON(context, requestUrl, postData, listener, errorListener, false);
                                }
                            }
                        };

                        // The retry is parked before the refresh starts, so the refresh callback
                        // finds it in the set even if the callback runs at once.
                        addToQueue(queryAction);

                        // Returns at once if a refresh is already under way, and that refresh's
                        // callback then runs this retry too.
                        refreshLoginAndContinueQueries(context);
                    } else {
                        requestError.DisplayErrorDialog();
                        if(errorListener!=null) {
                            errorListener.onErrorResponse(error);
                        }
                    }

                }
            });

            // Zero retries means a single attempt that fails after 300 000 ms without a response.
            // The backoff multiplier only applies between retries, so it has no effect here.
            postJson.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS_POST,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Responses are neither stored in nor served from Volley's cache, so each call reaches
            // the server.
            postJson.setShouldCache(false);

            mRequestQueue.add(postJson);

            // Shown after queueing. The response listener hides it on success, and
            // RequestError.DisplayErrorDialog hides it on the error path.
            UIUtils.showLoader(context);

        } catch (Exception e) {
            RequestError requestError = new RequestError(e);
            // Setup failures end here, such as a postData that does not serialize to an object.
            // Such a failure has no custom header, so the toast reads "Network Error", and
            // errorListener gets the exception wrapped in a VolleyError.
            requestError.DisplayErrorDialog();
            if(errorListener!=null) {
                errorListener.onErrorResponse(new VolleyError(e));
            }
        }
    }

    /**
     * Same as the six-argument form with checkLoginExpire true.
     */
    public void postJSON(final Context context, final String requestUrl,
                         final Object postData,
                         final Response.Listener<JSONObject> listener,
                         final Response.ErrorListener errorListener) {
        postJSON(context, requestUrl, postData, listener, errorListener, true);
    }

    /*** START POST ***/
    public <T> void postJSON(final Context context, final String requestUrl,
                         final Object postData,

                         final ResponseListener<T> listener,

                         final Response.ErrorListener errorListener,
                         final boolean checkLoginExpire,
                         final boolean showLoader) {
        // Sends postData as Gson JSON text and passes the raw response string to a
        // ResponseListener. Any JSON value works here, since no JSONObject is built. showLoader
        // controls both showing and hiding the loader. A failure while the request is built or
        // queued only shows a toast, and errorListener is not called from the catch.
        try {
            String url = UrlUtils.appendToBaseURL(_base_URL, requestUrl);
            Gson gson = new Gson();
            String jsonData = gson.toJson(postData);
            JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url, jsonData, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseString) {
                    LogUtils.d(TAG, responseString);
                    if(showLoader)
                        UIUtils.hideLoader();

                    if(listener != null) {
                        listener.onResponse(responseString);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "error on " + requestUrl);

                    RequestError requestError = new RequestError(error);
                    // Same login-expiry handling as the JSONObject overload. The retry keeps
                    // showLoader, so the loader behaves the same way on the second try.
                    if("00010".equals(requestError.customErrorCode) && checkLoginExpire) {
                        QueryAction queryAction = new QueryAction() {
                            @Override
                            public void run(boolean success) {
                                if (success) {
                                    postJSON(context, requestUrl, postData, listener, errorListener, false, showLoader);
                                }
                            }
                        };

                        addToQueue(queryAction);

                        refreshLoginAndContinueQueries(context);
                    } else {
                        requestError.DisplayErrorDialog();
                        if(errorListener!=null) {
                            errorListener.onErrorResponse(error);
                        }
                    }

                }
            });

            // One attempt with the 60-second timeout.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonRequest.setShouldCache(false);

            mRequestQueue.add(jsonRequest);

            if(showLoader) {
                UIUtils.showLoader(context);
            }

        } catch (Exception e) {
            RequestError requestError = new RequestError(e);
            requestError.DisplayErrorDialog();
        }

    }

    /**
     * Same as the seven-argument form with showLoader true.
     */
    public <T> void postJSON(final Context context, final String requestUrl,
                         final Object postData,

                         final ResponseListener<T> listener,

                         final Response.ErrorListener errorListener, final boolean checkLoginExpire) {
        postJSON(context, requestUrl, postData, listener, errorListener, checkLoginExpire, true);
    }

    /**
     * Same as the seven-argument form with checkLoginExpire and showLoader both true.
     */
    public <T> void postJSON(final Context context, final String requestUrl,
                         final Object postData,

                         final ResponseListener<T> listener,
                         final Response.ErrorListener errorListener) {
        postJSON(context, requestUrl, postData, listener, errorListener, true);
    }


    /**
     * Posts the text from postData.toString() as a UTF-8 body and passes the raw response string
     * to listener. Example: a StringBuilder holding "a=1&b=2" is sent as those seven bytes. A null
     * postData throws in toString, and the catch turns that into a "Network Error" toast.
     */
    public <T> void post(final Context context, final String requestUrl,
                         final Object postData,

                         final ResponseListener<T> listener,

                         final Response.ErrorListener errorListener,
                         final boolean checkLoginExpire,
                         final boolean showLoader) {
        try {
            String url = UrlUtils.appendToBaseURL(_base_URL, requestUrl);

            // Computed once per call. The retry after a login refresh calls toString again on the
            // same postData object.
            final String body = postData.toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseString) {
                    LogUtils.d(TAG, responseString);
                    if(showLoader)
                        UIUtils.hideLoader();

                    if(listener != null) {
                        listener.onResponse(responseString);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "error on " + requestUrl);

                    RequestError requestError = new RequestError(error);
                    if("00010".equals(requestError.customErrorCode) && checkLoginExpire) {
                        QueryAction queryAction = new QueryAction() {
                            @Override
                            public void run(boolean success) {
                                if (success) {
                                    // Retries with checkLoginExpire false, so a second "00010" is
                                    // reported instead of starting another refresh.
                                    post(context, requestUrl, postData, listener, errorListener, false, showLoader);
                                }
                            }
                        };

                        addToQueue(queryAction);

                        refreshLoginAndContinueQueries(context);
                    } else {
                        requestError.DisplayErrorDialog();
                        if(errorListener!=null) {
                            errorListener.onErrorResponse(error);
                        }
                    }

                }
            }) {

                @Override
                public byte[] getBody() {
                    // The data is sent as its text.
                    return body.getBytes(StandardCharsets.UTF_8);
                }
            };

            // One attempt with the 60-second timeout, never cached.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequest.setShouldCache(false);

            mRequestQueue.add(stringRequest);

            if(showLoader) {
                UIUtils.showLoader(context);
            }

        } catch (Exception e) {
            RequestError requestError = new RequestError(e);
            requestError.DisplayErrorDialog();
        }

    }

    /**
     * Sends postData as a multipart body that MultipartRequest builds from the name and value
     * pairs, and passes the response string to listener. The retry closure keeps the same list
     * object, so changing the list before a parked retry runs changes what the retry sends.
     */
    public void postMultipart(final Context context, final String requestUrl,
                             final ArrayList<Pair<String, Object>> postData,

                             final Response.Listener<String> listener,

                             final Response.ErrorListener errorListener,
                             final boolean checkLoginExpire,
                             final boolean showLoader) {
        try {
            String url = UrlUtils.appendToBaseURL(_base_URL, requestUrl);

            MultipartRequest multipartRequest = new MultipartRequest(url, postData, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseString) {
                    LogUtils.d(TAG, responseString.toString());
                    if(showLoader)
                        UIUtils.hideLoader();

                    if(listener != null) {
                        listener.onResponse(responseString);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "error on " + requestUrl);

                    RequestError requestError = new RequestError(error);
                    // Same login-expiry handling as the other senders. A failure while the request
                    // is built or queued again reaches only the toast, not errorListener.
                    if("00010".equals(requestError.customErrorCode) && checkLoginExpire) {
                        QueryAction queryAction = new QueryAction() {
                            @Override
                            public void run(boolean success) {
                                if (success) {
                                    postMultipart(context, requestUrl, postData, listener, errorListener, false, showLoader);
                                }
                            }
                        };

                        addToQueue(queryAction);

                        refreshLoginAndContinueQueries(context);
                    } else {
                        requestError.DisplayErrorDialog();
                        if(errorListener!=null) {
                            errorListener.onErrorResponse(error);
                        }
                    }

                }
            });

            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            multipartRequest.setShouldCache(false);

            mRequestQueue.add(multipartRequest);

            if(showLoader) {
                UIUtils.showLoader(context);
            }

        } catch (Exception e) {
            RequestError requestError = new RequestError(e);
            requestError.DisplayErrorDialog();
        }

    }

    public void postMultipart(final Context context, final String requestUrl,
                             final ArrayList<Pair<String, Object>> postData,

                             final Response.Listener<String> listener,
                             final Response.ErrorListener errorListener, final boolean checkLoginExpire) {
        // Same as the seven-argument form with showLoader true.
        postMultipart(context, requestUrl, postData, listener, errorListener, checkLoginExpire, true);
    }

    public void postMultipart(final Context context, final String requestUrl,
                             final ArrayList<Pair<String, Object>> postData,

                             final Response.Listener<String> listener,
                             final Response.ErrorListener errorListener) {
        // Same as the seven-argument form with checkLoginExpire and showLoader both true.
        postMultipart(context, requestUrl, postData, listener, errorListener, true, true);
    }

    //Get data (Call queryData with method GET)
    public void getData(final Context context, final String requestUrl,
                        final Response.Listener<String> listener,
                        final Response.ErrorListener errorListener, final boolean checkLoginExpire,
                        boolean showLoader) {
        // Delegates to the private queryData that takes a Response.Listener<String>.
        queryData(context, requestUrl, Request.Method.GET,
                listener, errorListener, checkLoginExpire, showLoader);
    }

    /**
     * Same as the six-argument form with showLoader true.
     */
    public void getData(final Context context, final String requestUrl,
                        final Response.Listener<String> listener,
                        final Response.ErrorListener errorListener, final boolean checkLoginExpire) {

        getData(context, requestUrl,
                listener, errorListener, checkLoginExpire, true);
    }


    /**
     * Blocks until the GET completes and returns the body text, or null on failure. Like
     * postJSONSync, it must not run on the main thread. On a "00010" code it refreshes the login
     * and retries once with checkLoginExpire false, without checking whether the refresh logged
     * the user in, so a failed refresh leads to a second request and, if that one fails, a toast.
     */
    public String getDataSync(final Context context, final String requestUrl, boolean checkLoginExpire) {
        try {
            String url = UrlUtils.appendToBaseURL(_base_URL, requestUrl);

            RequestFuture<String> future = RequestFuture.newFuture();

            // No retry policy is set here, so the request keeps its own default timeout and retry
            // settings.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, future, future);

            stringRequest.setShouldCache(false);

            mRequestQueue.add(stringRequest);

            UIUtils.showLoader(context);

            // The finally block hides the loader after get() returns as well as after a failure.
            return future.get();
        } catch (Exception e) {
            RequestError requestError = new RequestError(e);
            if("00010".equals(requestError.customErrorCode) && checkLoginExpire) {
                in_refreshLoginSync = true;
                LoginManager.refreshLoginSync(context);
                in_refreshLoginSync = false;

                return getDataSync(context, requestUrl, false);
            }
            requestError.DisplayErrorDialog();
        }
        finally {
            UIUtils.hideLoader();
        }

        return null;
    }


    /**
     * Same as the three-argument form with checkLoginExpire true.
     */
    public String getDataSync(final Context context, final String requestUrl) {
       return getDataSync(context, requestUrl, true);
    }

    //Get data (Call queryBinaryData with method GET)
    public <T> void getBinaryData(final Context context, final String requestUrl, final Object postData,

                                  final Response.Listener<byte[]> listener,
                               final Response.ErrorListener errorListener, final boolean checkLoginExpire,boolean showLoader) {
        // postData only travels into the retry closure inside queryBinaryData. The
        // ByteArrayRequest built there does not receive it.
        queryBinaryData(context, requestUrl, postData, Request.Method.GET,
                listener, errorListener, checkLoginExpire, showLoader);
    }

    //Get data (Call queryData with method GET)
    public <T> void getData(final Context context, final String requestUrl,
                         final ResponseListener<T> listener,
                         final Response.ErrorListener errorListener, final boolean checkLoginExpire,boolean showLoader) {
        // Same GET as the first getData, but the ResponseListener goes to the public generic
        // queryData.
        queryData(context, requestUrl, Request.Method.GET,
                listener, errorListener, checkLoginExpire, showLoader);
    }

    public <T> void getData(final Context context, final String requestUrl,
                         final ResponseListener<T> listener,
                         final Response.ErrorListener errorListener, final boolean checkLoginExpire) {
        // Same as the six-argument form with showLoader true.
        getData(context, requestUrl,
                listener, errorListener, checkLoginExpire, true);
    }

    //Get data synchronously and parse it into the given class
    public <T> T getDataSync(Class<T> returnCls, final Context context, final String requestUrl, boolean checkLoginExpire) {
        // Fetches the body as getDataSync does and parses it with Gson into returnCls. A parse
        // failure is caught like a network failure, giving a "Network Error" toast and null.
        // Example: the body {"id":3} with a class that has an int id field returns an instance
        // whose id is 3.
        try {
            String url = UrlUtils.appendToBaseURL(_base_URL, requestUrl);

            RequestFuture<String> future = RequestFuture.newFuture();

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, future, future);

            stringRequest.setShouldCache(false);

            mRequestQueue.add(stringRequest);

            UIUtils.showLoader(context);

            String result = future.get();

            Gson gson = new Gson();
            return gson.fromJson(result, returnCls);
        } catch (Exception e) {
            RequestError requestError = new RequestError(e);
            if("00010".equals(requestError.customErrorCode) && checkLoginExpire) {
                in_refreshLoginSync = true;
                LoginManager.refreshLoginSync(context);
                in_refreshLoginSync = false;

                // The retry runs whether or not the refresh succeeded, with checkLoginExpire
                // false.
                return getDataSync(returnCls, context, requestUrl, false);
            }
            requestError.DisplayErrorDialog();
        }
        finally {
            UIUtils.hideLoader();
        }

        return null;
    }


    /**
     * Same as the four-argument form with checkLoginExpire true.
     */
    public <T> T getDataSync(Class<T> returnCls, final Context context, final String requestUrl) {

        return getDataSync(returnCls, context, requestUrl, true);
    }


    /**
     * Sends a DELETE through the private queryData. The loader is always shown for deletes.
     */
    public void deleteData(final Context context, final String requestUrl,
                        final Response.Listener<String> listener,
                        final Response.ErrorListener errorListener, final boolean checkLoginExpire) {
        queryData(context, requestUrl, Request.Method.DELETE,
                listener, errorListener, checkLoginExpire, true);
    }

    public void deleteData(final Context context, final String requestUrl,
                           final Response.Listener<String> listener,
                           final Response.ErrorListener errorListener) {

        // Same as the five-argument form with checkLoginExpire true.
        deleteData(context, requestUrl,
                listener, errorListener, true);
    }

    //Delete data (Call queryData with method DELETE)
    public <T> void deleteData(final Context context, final String requestUrl,
                            final ResponseListener<T> listener,
                            final Response.ErrorListener errorListener, final boolean checkLoginExpire) {
        // Sends the same DELETE through the public generic queryData.
        queryData(context, requestUrl, Request.Method.DELETE,
            listener, errorListener, checkLoginExpire, true);
    }


    public <T> void deleteData(final Context context, final String requestUrl,
                            final ResponseListener<T> listener,
                            final Response.ErrorListener errorListener) {
        // Same as the five-argument form with checkLoginExpire true.
        deleteData(context, requestUrl,
            listener, errorListener, true);
    }
    //End get data

    //Get/Delete data
    private void queryData(final Context context, final String requestUrl, final int requestMethod,
                           final Response.Listener<String> listener,
                           final Response.ErrorListener errorListener, final boolean checkLoginExpire, final boolean showLoader) {
        // Sends a request with the given method and no body, and passes the response string to
        // listener. The Response.Listener<String> forms of getData and deleteData use this method.
        // It hides the loader before the listener runs, the reverse of the public generic
        // queryData.
        try {
            String url = UrlUtils.appendToBaseURL(_base_URL, requestUrl);
            // Prints the full URL to standard output on each call, including each retry.
            System.out.println(url);

            StringRequest stringRequest = new StringRequest(requestMethod, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseString) {
                    LogUtils.d(TAG, responseString);
                    if(showLoader)
                        UIUtils.hideLoader();

                    if(listener != null) {
                        listener.onResponse(responseString);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "error on " + requestUrl);

                    RequestError requestError = new RequestError(error);
                    if("00010".equals(requestError.customErrorCode) && checkLoginExpire) {
                        QueryAction queryAction = new QueryAction() {
                            @Override
                            public void run(boolean success) {
                                if (success) {
                                    // The retry keeps the original method, so a DELETE is repeated
                                    // as a DELETE.
                                    queryData(context, requestUrl, requestMethod, listener, errorListener, false, showLoader);
                                }
                            }
                        };

                        addToQueue(queryAction);

                        refreshLoginAndContinueQueries(context);
                    } else {
                        requestError.DisplayErrorDialog();
                        if(errorListener!=null) {
                            errorListener.onErrorResponse(error);
                        }
                    }

                }
            });

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequest.setShouldCache(false);

            mRequestQueue.add(stringRequest);

            if(showLoader) {
                UIUtils.showLoader(context);
            }

        } catch (Exception e) {
            RequestError requestError = new RequestError(e);
            requestError.DisplayErrorDialog();
        }

    }


    //Get / Delete data
    public <T> void queryData(final Context context, final String requestUrl, final int requestMethod,
                           final ResponseListener<T> listener,
                           final Response.ErrorListener errorListener, final boolean checkLoginExpire, final boolean showLoader) {
        // Public form that callers can use with any request method. It hands the response string
        // to a ResponseListener and hides the loader only after that listener returns.
        try {
            String url = UrlUtils.appendToBaseURL(_base_URL, requestUrl);

            StringRequest stringRequest = new StringRequest(requestMethod, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseString) {
                    LogUtils.d(TAG, responseString);
                    if(listener != null) {
                        listener.onResponse(responseString);
                    }

                    if(showLoader) {
                        UIUtils.hideLoader();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "error on " + requestUrl);

                    RequestError requestError = new RequestError(error);
                    if("00010".equals(requestError.customErrorCode) && checkLoginExpire) {
                        QueryAction queryAction = new QueryAction() {
                            @Override
                            public void run(boolean success) {
                                if (success) {
                                    queryData(context, requestUrl, requestMethod, listener, errorListener, false, showLoader);
                                }
                            }
                        };

                        addToQueue(queryAction);

                        refreshLoginAndContinueQueries(context);
                    } else {
                        requestError.DisplayErrorDialog();
                        if(errorListener!=null) {
                            errorListener.onErrorResponse(error);
                        }
                    }

                }
            });

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequest.setShouldCache(false);

            mRequestQueue.add(stringRequest);

            if(showLoader) {
                UIUtils.showLoader(context);
            }

        } catch (Exception e) {
            RequestError requestError = new RequestError(e);
            requestError.DisplayErrorDialog();
        }

    }

    //Get/Delete binary data
    public void queryBinaryData(final Context context, final String requestUrl, final Object postData,  final int requestMethod,
                              final Response.Listener<byte[]> listener,
                              final Response.ErrorListener errorListener, final boolean checkLoginExpire, final boolean showLoader) {
        // Fetches a raw byte array with requestMethod and passes it unchanged to listener, without
        // logging the body. The loader is hidden before the listener runs.
        try {
            String url = UrlUtils.appendToBaseURL(_base_URL, requestUrl);
            System.out.println(url);
            ByteArrayRequest byteRequest = new ByteArrayRequest(requestMethod, url, new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] responseData) {
                    if(showLoader) {
                        UIUtils.hideLoader();
                    }
                    if(listener != null) {
                        listener.onResponse(responseData);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "error on " + requestUrl);

                    RequestError requestError = new RequestError(error);
                    if("00010".equals(requestError.customErrorCode) && checkLoginExpire) {
                        QueryAction queryAction = new QueryAction() {
                            @Override
                            public void run(boolean success) {
                                if (success) {
                                    // The retry carries postData and the original method along
                                    // with checkLoginExpire false.
                                    queryBinaryData(context, requestUrl, postData, requestMethod, listener, errorListener, false, showLoader);
                                }
                            }
                        };

                        addToQueue(queryAction);

                        refreshLoginAndContinueQueries(context);
                    } else {
                        requestError.DisplayErrorDialog();
                        if(errorListener!=null) {
                            errorListener.onErrorResponse(error);
                        }
                    }

                }
            });

            byteRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            byteRequest.setShouldCache(false);

            mRequestQueue.add(byteRequest);

            if(showLoader) {
                UIUtils.showLoader(context);
            }

        } catch (Exception e) {
            RequestError requestError = new RequestError(e);
            requestError.DisplayErrorDialog();
        }

    }

    /**
     * Sends the body bytes as they are with the given content type, and passes the response string
     * to listener. A null contentType or a null body falls back to the request's own default
     * through super, so a call with both null sends whatever the base request provides.
     */
    public void postXML(final Context context, final String requestUrl,
                           final byte[] body, final String contentType,
                           final ResponseListener<String> listener,
                           final Response.ErrorListener errorListener, final boolean checkLoginExpire, final boolean showLoader) {
        try {
            String url = UrlUtils.appendToBaseURL(_base_URL, requestUrl);

            StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.d(TAG, response);
                    if(listener != null) {
                        listener.onResponse(response);
                    }
                    if(showLoader) {
                        UIUtils.hideLoader();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "error on " + requestUrl);

                    RequestError requestError = new RequestError(error);
                    // Same login-expiry handling. The retry reuses the same byte array and content
                    // type.
                    if("00010".equals(requestError.customErrorCode) && checkLoginExpire) {
                        QueryAction queryAction = new QueryAction() {
                            @Override
                            public void run(boolean success) {
                                if (success) {
                                    postXML(context, requestUrl, body, contentType, listener, errorListener, false, showLoader);
                                }
                            }
                        };

                        addToQueue(queryAction);

                        refreshLoginAndContinueQueries(context);
                    } else {
                        requestError.DisplayErrorDialog();
                        if(errorListener!=null) {
                            errorListener.onErrorResponse(error);
                        }
                    }

                }
            }) {

                @Override
                public String getBodyContentType() {
                    if (contentType == null) {
                        return super.getBodyContentType();
                    }
                    return contentType;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    if (body == null) {
                        return super.getBody();
                    }
                    return body;
                }
            };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            postRequest.setShouldCache(false);

            mRequestQueue.add(postRequest);

            if(showLoader) {
                UIUtils.showLoader(context);
            }
        } catch (Exception e) {
            RequestError requestError = new RequestError(e);
            requestError.DisplayErrorDialog();
        }
    }

    /**
     * Encodes body as UTF-8 and labels it as XML. Example: "<a/>" becomes 4 bytes sent with the
     * type "application/xml; charset=utf-8". A null body leaves both values null, so the byte[]
     * overload falls back to the defaults.
     */
    public void postXML(final Context context, final String requestUrl,
                        final String body,
                        final ResponseListener<String> listener,
                        final Response.ErrorListener errorListener, final boolean checkLoginExpire, final boolean showLoader) {
        String contentType = null;
        byte[] postBody = null;
        if (body != null) {
            try {
                // Every Java platform must support UTF-8, so this catch is not expected to run.
                postBody = body.getBytes("utf-8");
            } catch (UnsupportedEncodingException uee) {
                RequestError requestError = new RequestError(uee);
                requestError.DisplayErrorDialog();
            }

            contentType = "application/xml; charset=utf-8";
        }

        postXML(context, requestUrl, postBody, contentType, listener, errorListener, checkLoginExpire, showLoader);
    }

    public void postXML(final Context context, final String requestUrl,
                        final String body,
                        final ResponseListener<String> listener,
                        final Response.ErrorListener errorListener, final boolean checkLoginExpire) {
        // Same as the seven-argument form with showLoader true.
        postXML(context, requestUrl, body, listener, errorListener, checkLoginExpire, true);
    }

    public void postXML(final Context context, final String requestUrl,
                        final String body,
                        final ResponseListener<String> listener,
                        final Response.ErrorListener errorListener) {
        // Same as the six-argument form with checkLoginExpire true.
        postXML(context, requestUrl, body, listener, errorListener, true);
    }
    /****                                       ****
     ****              QUERY QUEUE              ****
     ****                                       ****/
    private void addToQueue(QueryAction queryAction) {
        // Locks on the set so that an add cannot interleave with the loop and clear in
        // resumeQueue.
        synchronized (currentQueries) {
            currentQueries.add(queryAction);
        }
    }

    /**
     * Runs every parked retry when the refresh succeeded, then empties the set either way. After a
     * failed refresh, the parked requests are dropped without their error listeners being called.
     * HashSet order is unspecified, so retries may go out in a different order from the original
     * failures.
     */
    private void resumeQueue(boolean refreshSuccess) {
        synchronized (currentQueries) {
            if(refreshSuccess) {
                for (QueryAction action : currentQueries) {
                    // Each action only queues a new request with checkLoginExpire false, and that
                    // request's error path never calls addToQueue. Running the actions under the
                    // lock therefore does not re-enter it.
                    action.run(refreshSuccess);
                }
            }

            currentQueries.clear();
        }
    }
    /**
     * Starts at most one asynchronous login refresh at a time for this instance. When LoginManager
     * calls back, it either replays or drops the parked retries.
     */
    private void refreshLoginAndContinueQueries(final Context context) {
        if(in_refreshLoginAndContinueQueries)
            return;

        // Set before refreshLogin is called, so failures that arrive while the refresh runs take
        // the early return above.
        in_refreshLoginAndContinueQueries = true;

        LoginManager.AfterRefreshLogin afterRefreshLogin = new LoginManager.AfterRefreshLogin() {

            @Override
            public void doAfterLogin(boolean success) {

                resumeQueue(success);

                in_refreshLoginAndContinueQueries = false;

                // Only a failed refresh reaches the fail actions. The error listeners of the
                // dropped retries are not called.
                if(!success && mRequestFailActions!=null) {
                    mRequestFailActions.OnRefreshLoginFailed(context);
                }

            }
        };

        LogUtils.d(TAG, "refreshLogin ");

        LoginManager.refreshLogin(context, afterRefreshLogin);

    }

    /**
     * One parked retry. run receives the refresh result, and every action built in this class does
     * nothing when that result is false.
     */
    private interface QueryAction {
        void run(boolean refreshSuccess);
    }

    /****                                               ****
     ****              END QUERY QUEQUE                 ****
     ****                                               ****/


    class RequestError {
        /**
         * Set when the exception is a VolleyError or directly wraps one, as the ExecutionException
         * from RequestFuture.get() does. It is null otherwise.
         */
        public VolleyError volleyError = null;

        /**
         * Pulls the server's error text and code from the response headers. Example: a VolleyError
         * whose response has CustomErrorCode "00010" gives customErrorCode "00010". A
         * JSONException involves no VolleyError, so it leaves both fields null.
         */
        public RequestError(Exception e) {
            if(e instanceof VolleyError) {
                volleyError = (VolleyError) e;
            } else if (e.getCause() instanceof VolleyError)
                volleyError = (VolleyError) e.getCause();

            // Errors that come with no response, such as a timeout or a lost connection, leave
            // both fields null.
            if(volleyError!=null && volleyError.networkResponse != null) {
                customError = volleyError.networkResponse.headers.get(CUSTOM_ERROR_MESSAGE);
                customErrorCode = volleyError.networkResponse.headers.get(CUSTOM_ERROR_CODE);
            }
        }
        /**
         * Header values as sent by the server, or null when the header is absent.
         */
        String customError;
        String customErrorCode;

        /**
         * Shows a toast, not a dialog, and picks the first that applies: the server's non-empty
         * error text, "No Internet" for a NoConnectionError, or "Network Error" for anything else.
         * Each branch hides the loader first. Example: a TimeoutError with no response shows
         * "Network Error".
         */
        public void DisplayErrorDialog() {
            if (customError != null && customError.length() != 0) {

                UIUtils.hideLoader();

                showToast(customError);
            } else if(volleyError!=null && volleyError instanceof NoConnectionError) {
                UIUtils.hideLoader();
                showToast("No Internet");
            } else {
                UIUtils.hideLoader();

                showToast("Network Error");
            }
        }
    }


    /**
     * For a Volley TimeoutError, a java TimeoutException, or an exception whose cause is a
     * TimeoutError, fails every pending request at once through cancelAll with a
     * RequestTerminateError. Any other exception is ignored. The cause check matches the
     * ExecutionException thrown by RequestFuture.get().
     */
    private void processRequestException(Exception exception) {
        if(exception instanceof TimeoutError) {
            cancelAll(new RequestTerminateError(exception));
        }
        else if (exception instanceof TimeoutException) {
            cancelAll(new RequestTerminateError(exception));
        }
        else if (exception.getCause() instanceof TimeoutError) {
            cancelAll(new RequestTerminateError(exception));
        }
    }
    /**
     * Prints the stack trace and then shows a toast as DisplayErrorDialog does, but with no
     * fallback. If there is no custom error text and the error is not a NoConnectionError, no
     * toast appears and the loader is left as it is.
     */
    private void processException(Exception exception) {

        exception.printStackTrace();

        VolleyError volleyError = null;
        if(exception instanceof VolleyError) {
            volleyError = (VolleyError) exception;
        } else if (exception.getCause() instanceof VolleyError)
            volleyError = (VolleyError) exception.getCause();
        if (volleyError != null) {
            if (volleyError.networkResponse != null) {

                String customError = volleyError.networkResponse.headers.get(CUSTOM_ERROR_MESSAGE);
                String customErrorCode = volleyError.networkResponse.headers.get(CUSTOM_ERROR_CODE);


                if (customError != null && customError.length() != 0) {

                    UIUtils.hideLoader();

                    showToast(customError);
                    return;
                }
            }

            if(volleyError instanceof NoConnectionError) {
                UIUtils.hideLoader();
                showToast("No Internet");
            }
        }

    }

    /**
     * Toasts need a looper thread, so calls made from other threads are posted to the main thread.
     * The post goes through the current activity's runOnUiThread when there is one, and through a
     * Handler on the main looper otherwise. On the main thread, the toast shows at once.
     */
    private void showToast(final String errorMessage) {
        if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Activity currentActivity = mContext.getCurrentActivity();
            if(currentActivity!=null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast_(errorMessage);
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showToast_(errorMessage);
                    }
                });
            }
        }
        else {
            showToast_(errorMessage);
        }
    }


    /**
     * Cancels the previous toast so that a new message replaces it instead of waiting behind it.
     * It then uses the current activity as the context if there is one, and falls back to the
     * application context.
     */
    private void showToast_(String errorMessage) {
        _toast.cancel();

        if(AppContext.getLoadedInstance().getCurrentActivity() != null) {
            _toast = Toast.makeText(AppContext.getLoadedInstance().getCurrentActivity(), errorMessage, Toast.LENGTH_SHORT);
            _toast.show();
        } else if(mContext!=null) {
            _toast = Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT);
            _toast.show();
        }
    }


    /**
     * VolleyError used to fail every pending request after a timeout. processRequestException
     * builds it, and cancelAll delivers it to each request's error listener.
     */
    public static class RequestTerminateError extends VolleyError{

        /**
         * Carries no message and no cause.
         */
        public RequestTerminateError() {
        }

        /**
         * Creates a new RequestTerminateError wrapping the given exception,
         * or its cause when the exception is not a {@link VolleyError}.
         *
         * @param exception The nested exception
         */
        public RequestTerminateError(Exception exception) {
            // Example: an ExecutionException whose cause is a TimeoutError gives a
            // RequestTerminateError whose cause is that TimeoutError.
            super(!(exception instanceof VolleyError) ? exception.getCause() : exception);
        }
    }

}
