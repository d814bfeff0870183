/*
 * Shows and hides progress loaders and message dialogs from any thread by moving the work onto the
 * main thread. Loaders sit in a static SparseArray keyed by a caller-chosen non-negative id.
 * Showing an id dismisses and replaces its earlier loader, and hideLoader with the same id
 * dismisses and forgets it. The error, info and confirm dialogs all go through showDialog_ and
 * differ only in title, cancelability and OK callback. The remaining helpers cover a settings
 * prompt, the action bar height and hiding the soft keyboard.
 */
package com.lordalio.datahub.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lordalio.datahub.R;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.lib.widget.OgmaDialog;

public class UIUtils {

    /**
     * Non-null only while showDialog_ is building a dialog; it is reset right after show, so every
     * call builds a new dialog.
     */
    private static OgmaDialog _ogmaDialog;

    private static final int DEFAULT_DIALOG_ID = 0;

    /**
     * Holds one loader per id; showLoader_ and hideLoader touch it on the main thread.
     */
    private static SparseArray<ProgressDialog> _pdArray = new SparseArray();

    private static void showLoader_(final Context context, int id)
    {
        if(context == null){
            return;
        }
        Context _ctx = context;
        // An application context cannot host a dialog window, so the current activity from
        // AppContext is used instead.
        if(_ctx instanceof AppContext){
            _ctx = ((AppContext)context).getCurrentActivity();
        }
        if(id < 0){
            throw new IllegalArgumentException("illegal id");
        }
        ProgressDialog pd = new ProgressDialog(_ctx);

        // An existing loader with this id is dismissed and dropped before the new one is stored,
        // so one id never holds two visible loaders.
        if(_pdArray.indexOfKey(id) >=0){
            _pdArray.get(id).dismiss();
            _pdArray.remove(id);
        }
        _pdArray.put(id, pd);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setIndeterminate(true);

        pd.show();
        // The custom layout is set after show because the progress dialog builds its own content
        // when first shown, which would replace a layout set earlier.
        pd.setContentView(R.layout.loader_layout);
    }

    public static void showLoader(final Context context, final int id)
    {
        if(context == null){
            return;
        }
        // Off the main thread the call is posted to the main looper; on the main thread the loader
        // is shown at once.
        Looper looper = Looper.getMainLooper();
        if(looper != null) {

            if (looper.getThread() != Thread.currentThread()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoader_(context, id);
                    }
                });
            } else {
                showLoader_(context, id);
            }
        }
    }

    public static void showLoader(final Context context)
    {
        showLoader(context, DEFAULT_DIALOG_ID);
    }

    public static void hideLoader(final int id)
    {
        // Off the main thread, the call is posted to it too, so it runs after a show posted before
        // it and the map is only touched there.
        Looper looper = Looper.getMainLooper();
        if (looper != null && looper.getThread() != Thread.currentThread()) {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    hideLoader(id);
                }
            });
            return;
        }
        try
        {
            // Negative or unknown ids are ignored.
            if(_pdArray.indexOfKey(id) >= 0 && id >= 0)
            {
                ProgressDialog pd = _pdArray.get(id);
                if(pd != null) {
                    pd.dismiss();
                }
                _pdArray.remove(id);
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void hideLoader(){
        hideLoader(DEFAULT_DIALOG_ID);
    }

    /**
     * Dismisses every stored loader on the calling thread but leaves the entries in the map. A
     * later show or hide for the same id dismisses and removes them.
     */
    public static void hideAll(){
        if(_pdArray.size() > 0){
            for(int i=0; i<_pdArray.size(); i++){
                ProgressDialog pd = _pdArray.valueAt(i);
                if(pd != null) {
                    try {
                        pd.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * isCancelled true makes the dialog cancelable and keeps its cancel button; false makes it
     * non-cancelable and hides the button. The OK listener calls onClickListener only when one is
     * given.
     */
    private static void showDialog_(final Context context, final String message,final String titleText, final boolean isCancelled, final View.OnClickListener onClickListener) {
        if (_ogmaDialog == null) {
            _ogmaDialog = new OgmaDialog(context);
            _ogmaDialog.setHideIcon();

            _ogmaDialog.setMessageText(message).setTitleText(titleText);

            _ogmaDialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener!= null) {
                        onClickListener.onClick(v);
                    }
                }
            });
            _ogmaDialog.setCancelable(isCancelled);
            if (!isCancelled) {
                _ogmaDialog.setHideCancelButton();
            }
            _ogmaDialog.show();
            _ogmaDialog = null;
        }
    }

    /**
     * Shows a non-cancelable dialog without a title or OK callback. From another thread it uses
     * the activity's runOnUiThread when the context is an Activity, and a main-looper Handler
     * otherwise.
     */
    public static void showErrorDialog(final Context context, final String message) {
        if (context == null){
            return;
        }

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            if(context instanceof Activity) {
                Activity ownerActivity = (Activity) context;
                ownerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showDialog_(context, message, null, false, null);
                    }
                });
            }else{
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        UIUtils.showDialog_(context, message,null, false, null);
                    }
                });
            }
        } else {
            UIUtils.showDialog_(context, message,null, false, null);
        }
    }

    /**
     * Same thread handling as showErrorDialog, with a title, and still non-cancelable.
     */
    public static void showInfoDialog(final Context context, final String message,final String titleText) {
        if (context == null){
            return;
        }

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            if(context instanceof Activity) {
                Activity ownerActivity = (Activity) context;
                ownerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showDialog_(context, message, titleText, false, null);
                    }
                });
            }else{
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        UIUtils.showDialog_(context, message,titleText, false, null);
                    }
                });
            }
        } else {
            UIUtils.showDialog_(context, message,titleText, false, null);
        }
    }

    /**
     * Same thread handling as showErrorDialog, but cancelable, with a cancel button and the
     * listener run on OK.
     */
    public static void showConfirmDialog(final Context context, final String message,final String titleText,final View.OnClickListener onClickListener) {
        if (context == null){
            return;
        }

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            if(context instanceof Activity) {
                Activity ownerActivity = (Activity) context;
                ownerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showDialog_(context, message, titleText, true, onClickListener);
                    }
                });
            }else{
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        UIUtils.showDialog_(context, message,titleText, true, onClickListener);
                    }
                });
            }
        } else {
            UIUtils.showDialog_(context, message,titleText, true, onClickListener);
        }
    }

    /**
     * settings_path is used as an Intent action, such as one of the android.provider.Settings
     * actions. Settings launches it and closes the dialog; Cancel only cancels it.
     */
    public static void showSettingsDialog(final String settings_path,final String message, final Context ctx){

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        ctx.startActivity(new Intent(settings_path));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                });
        // Create the AlertDialog object and show it

        builder.create().show();
    }

    /**
     * The context is not used; the result is wall-clock milliseconds since the epoch.
     */
    public static long getCurrentTime(Context ctx){
        return  System.currentTimeMillis();
    }

    private final static int[] RES_IDS_ACTION_BAR_SIZE = { android.R.attr.actionBarSize };

    /**
     * Returns 0 for a null context or theme, and 0 when the theme does not set actionBarSize.
     * Otherwise it returns that size in pixels, truncated: 56dp at density 2.0 gives 112.
     */
    public static int calculateActionBarSize(Context context) {
        if (context == null)
            return 0;

        Resources.Theme curTheme = context.getTheme();
        if (curTheme == null)
            return 0;

        TypedArray att = curTheme.obtainStyledAttributes(RES_IDS_ACTION_BAR_SIZE);
        if (att == null)
            return 0;

        float size = att.getDimension(0, 0);
        // The TypedArray is recycled once it has been read, as the framework requires.
        att.recycle();
        return (int) size;
    }

    public static void HideSoftKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
//Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
