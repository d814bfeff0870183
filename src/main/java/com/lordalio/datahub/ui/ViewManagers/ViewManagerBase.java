/*
 * Base class for screen controllers that inflate a layout into a container of a StartActivity and
 * share helpers for the keyboard, connectivity, notification counts, the socket client and an app
 * settings dialog. loadContent has to run before any helper that reads _activity, the views or
 * _viewManagerList, since it is the only place they are set. Count results go into Constants and
 * are then broadcast through the shared _viewManagerList to every manager that listens for toolbar
 * counts. The lifecycle and menu methods at the end are empty defaults for subclasses to override.
 */
package com.lordalio.datahub.ui.ViewManagers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.common.TcpClient;
import com.lordalio.datahub.ui.interfaces.OnBackPressedListener;
import com.android.volley.VolleyError;

import java.io.Serializable;

public class ViewManagerBase implements Serializable {
    protected int _contentResId;
    protected BaseActivity _activity;
    protected StartActivity.ActivityType _activityType;
    /**
     * Read by ViewManagerList.containsParentId to tell apart managers of one type placed in
     * different containers.
     */
    public int _parentResId;
    protected ViewGroup _parentView;
    /**
     * Because inflate is given a parent, this holds the container the layout was attached to, not
     * the root of the inflated layout.
     */
    protected View _currentView;
    /**
     * Shared list of active managers, used here to broadcast count changes to all of them.
     */
    protected ViewManagerList _viewManagerList;

    /**
     * Non-fragment variant: the new layout is added after whatever the container already holds.
     */
    protected void loadContent(ViewManagerList viewManagers, BaseActivity activity, int parentResourceId,
                               int contentResourceId) {
        loadContent(viewManagers, activity, parentResourceId, contentResourceId, false);
    }

    protected void loadContent(ViewManagerList viewManagers, BaseActivity activity, int parentResourceId,
                               int contentResourceId, boolean isFragment) {
        _viewManagerList = viewManagers;
        _activity = activity;
        _parentResId = parentResourceId;
        _contentResId = contentResourceId;
        // The activity must be a StartActivity, otherwise this cast throws ClassCastException.
        _activityType = ((StartActivity) activity)._activityType;

        // The parent id must exist in the activity's current layout; with isFragment set, a null
        // result fails at getChildCount.
        _parentView = _activity.findViewById(_parentResId);
        if (isFragment) {
            //to remove backstack of fragments when attach to the same container
            for (int i = _parentView.getChildCount() - 1; i >= 0; i--) {
                _parentView.removeViewAt(i);
            }
        }

        // With a non-null root, inflate attaches the layout to the parent and returns the parent
        // itself.
        _currentView = _activity.getLayoutInflater().inflate(contentResourceId, _parentView);
        // Pan mode shifts the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        _activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    protected void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) _activity.
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (_activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(_activity.getCurrentFocus().getWindowToken(), 0);
    }

    protected boolean isInternetOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Fetches either the chat count or the notification count, never both in one call, and stores
     * the result before notifying the toolbar listeners.
     */
    protected void getNotificationOrChatMenuCountDataAsync(boolean navigateToChat, boolean onlyUnRead, boolean showLoader) {
        Integer userId = DataCach.getInt("UserID");
        // No request is sent without a user id above zero.
        if (userId == null || userId <= 0) return;

        ListRequestData requestData = new ListRequestData();
        requestData.ServiceAction = "Notification";
        if (navigateToChat) {
            requestData.Condition.put("OnlyChat", 1);
        } else {
            requestData.Condition.put("OnlyNotification", 1);
        }

        // The filter is added only when true, so false leaves the key absent rather than sending
        // false.
        if (onlyUnRead) requestData.Condition.put("OnlyNonDelivered", onlyUnRead);
        DataHelper.GetNotificationCountData(_activity, requestData, new Callback<Integer>() {
            @Override
            public void call(Integer result) {
                // A null result leaves the stored count unchanged and notifies no one; the error
                // callback below does nothing.
                if (result == null) return;
                if (navigateToChat) Constants.ChatCount = result;
                else Constants.NotificationCount = result;

                // Reaches every manager in the shared list that implements
                // OnNavigationToolbarCount, this one included if it does.
                _viewManagerList.onNavigationToolbarCount();
            }

            @Override
            public void callError(VolleyError error) {}
        }, showLoader);
    }

    /**
     * synchronized is required because wait may only be called by the thread holding this object's
     * monitor.
     */
    protected synchronized void connectToSocket(TcpClient.OnMessageReceived listener) {
        TcpClient tcpClient = AppContext.getTcpClientInstance();

        //it will work if socket has stopped and not yet started
        if (tcpClient.getSocketInstance() == null) {
            // The listener is registered only when a new connection is started; if a socket
            // already exists, the method returns without adding it.
            tcpClient.addListener(listener);
            tcpClient.execute();
            try {
                // Blocks the calling thread for up to one second and releases the monitor
                // meanwhile; a notify on this object ends the wait early.
                wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected void stopSocket() {
        TcpClient tcpClient = AppContext.getTcpClientInstance();
        // The null check makes the call do nothing when there is no client instance.
        if (tcpClient != null) tcpClient.stopClientAsync();
    }

    protected void showAppSettingsDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle("App Info");
        builder.setMessage(message);

        builder.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Points the system settings screen at this app's own package details.
                Uri uri = Uri.fromParts("package", _activity.getPackageName(), null);
                intent.setData(uri);
                _activity.startActivity(intent);
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        builder.show();
    }

    /**
     * Maps a navigation menu item id to its title string resource; any other id gives null, so
     * callers must check before unboxing.
     */
    protected Integer getNavigationTitle(int id) {
        switch (id) {
            case R.id.nav_chat:
                return R.string.menu_chat_title;
            case R.id.nav_profile:
                return R.string.menu_profile_title;
            case R.id.nav_settings:
                return R.string.menu_settings_title;
            case R.id.nav_dashboard:
                return R.string.menu_dashboard_title;
            case R.id.nav_inventory:
                return R.string.menu_inventory_title;
            case R.id.nav_notifications:
                return R.string.menu_notifications_title;
            default:
                return null;
        }
    }

    /**
     * These lifecycle and menu hooks do nothing by default; subclasses override only the ones they
     * need.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, boolean isFragment) {
    }

    public void onBackPressed(OnBackPressedListener.BackPressedArgs eventArgs) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be displayed.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // False reports the item as not handled here.
        return false;
    }
}
