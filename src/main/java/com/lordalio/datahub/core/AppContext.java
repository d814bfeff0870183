/*
 * Sets up process-wide state at app start and exposes it through static getters. onCreate creates
 * the TCP client and a map of view manager lists keyed by activity type, fills APP_USER_ID,
 * initializes RequestManager and Dimen, registers for activity lifecycle callbacks and applies the
 * stored locale, defaulting to "en". The application instance, Foreground helper, TCP client and
 * view-manager map are static and shared by all callers. The current activity is updated on each
 * create, start and resume callback, and the locale is reapplied on every configuration change.
 */
package com.lordalio.datahub.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.ArrayMap;

import androidx.multidex.MultiDex;

import com.lordalio.datahub.Config;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.Dimen;
import com.lordalio.datahub.managers.LocaleUtils;
import com.lordalio.datahub.request.RequestFailActions;
import com.lordalio.datahub.request.RequestManager;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.common.TcpClient;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

public class AppContext extends Application implements RequestFailActions, Application.ActivityLifecycleCallbacks {
    private static String _currentActiveChat = "";
    //region Singletons variables
    private static Map<StartActivity.ActivityType, ViewManagerList> _allViewManagerList;
    private static AppContext instance;
    private static Foreground instanceForeground;
    private static TcpClient _tcpClient;
    //endregion

    //region Constants variables
    public static String APP_USER_ID;
    //endregion

    //region Overrides

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first because getTcpClientInstance reads its status without a null check.
        _tcpClient = new TcpClient();
        _allViewManagerList = new ArrayMap<>();

        initConstants();
        initSingletons();

        registerActivityLifecycleCallbacks(this);

        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        // Set only after initConstants and initSingletons, so getLoadedInstance returns null while
        // they run.
        instance = this;
        instanceForeground = Foreground.init(this);
        String selectedLocaleData = LocaleUtils.getSelectedLocale();
        // With no stored locale, "en" is saved; the locale is then read again rather than reusing
        // selectedLocaleData, which may have been null or empty.
        if (selectedLocaleData == null || selectedLocaleData.isEmpty()) {
            DataCach.setData("LANGUAGE_LOCALE_DATA", "en");
        }
        LocaleUtils.setLocale(new Locale(LocaleUtils.getSelectedLocale()));
        LocaleUtils.updateConfig(this, getBaseContext().getResources().getConfiguration());
    }


    /**
     * Change Configuration of the app on lauguage change
     *
     * @param newConfig newConfig of type {@link Configuration}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUtils.updateConfig(this, newConfig);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the extra dex files are installed before any
        // startup code loads classes from them.
        MultiDex.install(this);
    }
    //endregion

    //region Singletons Getters
    public static AppContext getLoadedInstance() {
        return instance;
    }

    public static Foreground getForegroundInstance() {
        return instanceForeground;
    }

    public static Map<StartActivity.ActivityType, ViewManagerList> getAllViewManagerListInstance() {
        return _allViewManagerList;
    }

    public void setViewManagerList(StartActivity.ActivityType activityType, ViewManagerList viewManagerList) {
        // A second call with the same activity type replaces the earlier list.
        _allViewManagerList.put(activityType, viewManagerList);
    }


    public String getCurrentActiveChat() {
        return _currentActiveChat;
    }

    public void setCurrentActiveChat(String currentActiveChat) {
        this._currentActiveChat = currentActiveChat;
    }

    //endregion

    //region Custom initialization
    private void initConstants() {
        Config.HOCKEY_APP_KEY = "YOUR_HOCKEY_APP_KEY";

        APP_USER_ID = "Build_" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected void initSingletons() {
        // AppContext implements RequestFailActions with an empty OnRefreshLoginFailed and is
        // passed in both argument positions.
        RequestManager.createInstance(this, this);
        // The returned instance is discarded; the call is made at startup only for its effect.
        Dimen.getInstance(this);
    }
    //endregion

    @Override
    public void OnRefreshLoginFailed(Context context) {
    }

    public static synchronized TcpClient getTcpClientInstance() {
        // Because && binds tighter than ||, the client is replaced when its status is FINISHED, or
        // when it is RUNNING without a socket; a PENDING client, or a RUNNING one with a socket,
        // is returned unchanged. Synchronization keeps two callers from both replacing it.
        if (_tcpClient.getStatus().equals(AsyncTask.Status.FINISHED) || _tcpClient.getStatus().equals(AsyncTask.Status.RUNNING) && _tcpClient.getSocketInstance() == null) {
            _tcpClient = new TcpClient();
        }
        return _tcpClient;
    }

    /**
     * Holds the last activity reported as created, started or resumed; stop, pause and destroy
     * leave it unchanged.
     */
    private Activity mCurrentActivity = null;
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void CallbackMessage() {

    }
}
