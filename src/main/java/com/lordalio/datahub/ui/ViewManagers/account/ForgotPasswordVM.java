/*
 * Drives a reset-password screen: the constructor inflates the layout into the fragment container
 * and then wires the reset and back buttons. Pressing reset checks the trimmed email with
 * EmailValidator and, if it is valid, runs an AsyncTask that calls LoginManager.forgotPasswordSync
 * off the UI thread. The click handler and the task's result callback share the _isResetPressed
 * flag, which keeps a second request from starting while one is pending. On success a message
 * dialog is shown and dismissing it finishes the activity; on failure a toast is shown and the
 * user can retry.
 */
package com.lordalio.datahub.ui.ViewManagers.account;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.EmailValidator;
import com.lordalio.datahub.common.ValidationType;
import com.lordalio.datahub.datamodel.ForgotPasswordData;
import com.lordalio.datahub.datamodel.ForgotPasswordResponseData;
import com.lordalio.datahub.lib.dialogs.Dialogs;
import com.lordalio.datahub.managers.LoginManager;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;

public class ForgotPasswordVM extends ViewManagerBase {

    /**
     * Set when a reset attempt starts and cleared either on invalid input or when the task
     * delivers its result; while it is set, further taps on reset are ignored.
     */
    private boolean _isResetPressed;

    public ForgotPasswordVM(ViewManagerList parentViewManagerList, BaseActivity activity) {

        // loadContent must run before initialize, because initialize looks up views in
        // _currentView and uses _activity.
        loadContent(parentViewManagerList, activity, R.id.fragment_container,
                R.layout.forgot_password_layout);

        initialize();
    }

    private void initialize() {
        Typeface.createFromAsset(_activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        // Hide the toolbar container layout
        FrameLayout toolbarLayout = _activity.findViewById(R.id.flToolbar_container);
        toolbarLayout.setVisibility(View.GONE);


        final EditText etEmail = _currentView.findViewById(R.id.etEmail);

        final Button btnReset = _currentView.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against double taps: a click while a request is pending returns here
                // without sending another request.
                if (_isResetPressed) {
                    return;
                }
                _isResetPressed = true;

                boolean isLoginValid = validate(etEmail, ValidationType.Login);

                if (isLoginValid) {
                    new CallAPIForgotPassword().execute(new ForgotPasswordData(etEmail.getText().toString().trim()));
                }
                else if (!isLoginValid) {
                    Toast.makeText(_activity, _activity.getText(R.string.email_invalid), Toast.LENGTH_SHORT).show();
                    // Cleared here because no task was started that would clear it, so the user
                    // can correct the email and press again.
                    _isResetPressed = false;
                }
            }
        });

        final Button btnBackToLogin = _currentView.findViewById(R.id.btnBackToLogin);
        btnBackToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _activity.finish();
            }
        });
    }

    private boolean validate(EditText field, ValidationType type) {
        switch (type) {
            case Login:
                // Only the Login type is checked with EmailValidator; any other type falls through
                // to the default and counts as valid.
                return new EmailValidator().isValid(field.getText().toString().trim());
            default:
                return true;
        }
    }

    private class CallAPIForgotPassword extends AsyncTask<ForgotPasswordData, Integer, ForgotPasswordResponseData> {
        @Override
        protected ForgotPasswordResponseData doInBackground(ForgotPasswordData... forgotPasswordInputParameters) {
            // Runs on a background thread; only the first parameter is used, since execute is
            // called with a single ForgotPasswordData.
            return LoginManager.forgotPasswordSync(_activity, forgotPasswordInputParameters[0]);
        }

        @Override
        protected void onPostExecute(ForgotPasswordResponseData response) {
            // Reset before the activity check so the guard is released even when the result cannot
            // be shown.
            _isResetPressed = false;

            if(_activity == null)
                return;

            // A null response is treated the same as Success being false and goes to the failure
            // toast.
            if (response != null && response.Success) {
                String message = _activity.getString(R.string.forgot_password_check_msg);
                String caption = _activity.getString(R.string.success);

                Dialogs dialogs = Dialogs.createInstance(_activity);
                dialogs.showMessageDialog(caption, message, new Dialogs.OnDoneListener() {
                    @Override
                    public void onDone() {

                    }
                });

                // add listener
                dialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // onDone above does nothing, so closing the screen depends on this listener:
                    // the activity finishes only when the dialog is dismissed.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // finish Activity
                        _activity.finish();
                    }
                });
            } else {
                Toast.makeText(_activity, R.string.forgot_password_failed_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
