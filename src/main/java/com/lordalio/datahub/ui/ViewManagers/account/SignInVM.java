/*
 * Drives a sign-in screen. It prefills the login field from DataCach when "RememberMe" is stored
 * as true and "LoginEmail" is nonempty, and it wires one button that opens the forgot-password
 * activity and another that signs in. Sign-in requires both trimmed fields to be nonempty, then
 * runs an AsyncTask that calls LoginManager.loginSync in the background. The click handler and the
 * task callback share _isSignInPressed, which blocks duplicate requests. A non-null token
 * registers with FCM, stores the email and remember-me choice, opens the dashboard in a cleared
 * task and finishes this activity; a null token erases both cached values.
 */
package com.lordalio.datahub.ui.ViewManagers.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.ValidationType;
import com.lordalio.datahub.datamodel.LoginData;
import com.lordalio.datahub.datamodel.TokenDataEx;
import com.lordalio.datahub.fcm.RegistrationToFcm;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.managers.LoginManager;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;

public class SignInVM extends ViewManagerBase {

    /**
     * Kept as a field because the task's onPostExecute reads its checked state after the login
     * call returns.
     */
    private SwitchCompat _scRememberMe;
    /**
     * True from the moment a sign-in click starts until onPostExecute runs or validation fails;
     * while it is true, sign-in taps are ignored.
     */
    private boolean _isSignInPressed;

    public SignInVM(ViewManagerList parentViewManagerList, BaseActivity activity) {

        loadContent(parentViewManagerList, activity, R.id.fragment_container,
                R.layout.signin_layout);

        initialize();
    }

    private void initialize() {
        Integer userId = DataCach.getInt("UserID");
        if (userId == null) {
            _isSignInPressed = false;
        }

        Typeface.createFromAsset(_activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        // Hide the toolbar container layout
        FrameLayout toolbarLayout = _activity.findViewById(R.id.flToolbar_container);
        toolbarLayout.setVisibility(View.GONE);


        final Button btnForgotPassword = _currentView.findViewById(R.id.btnForgotPassword);
        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_SINGLE_TOP means that if the forgot-password activity is already
                // on top of the stack, it is reused rather than launched again.
                StartActivity.startActivity(StartActivity.ActivityType.forgotPasswordActivity, null,
                        null, null, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });

        final EditText etLogin = _currentView.findViewById(R.id.etLogin);
        final EditText etNewPassword = _currentView.findViewById(R.id.etNewPassword);
        _scRememberMe = _currentView.findViewById(R.id.scRememberMe);

        String loginEmail = DataCach.getString("LoginEmail");
        Boolean isRememberMe = DataCach.getBool("RememberMe");
        // All conditions must hold; for example, RememberMe true with LoginEmail "" leaves the
        // field empty and the switch unchanged.
        if (isRememberMe != null && isRememberMe && loginEmail != null && !loginEmail.isEmpty()) {
            etLogin.setText(loginEmail);
            _scRememberMe.setChecked(isRememberMe);
        }

        final Button btnLogin = _currentView.findViewById(R.id.btnSignIn);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_isSignInPressed) {
                    return;
                }
                _isSignInPressed = true;

                // Both fields are validated before either message is chosen, so the branch order
                // below decides which toast appears.
                boolean isLoginValid = validate(etLogin, ValidationType.Login);
                boolean isPasswordValid = validate(etNewPassword, ValidationType.Password);

                if (isLoginValid && isPasswordValid) {
                    // Trimmed values are sent, so a password with leading or trailing spaces is
                    // submitted without them.
                    new CallAPILogin().execute(new LoginData(etLogin.getText().toString().trim(), etNewPassword.getText().toString().trim()));
                } else {
                    // Only one toast is shown: when both fields are blank, the login message wins
                    // over the password message.
                    if (!isLoginValid) {
                        Toast.makeText(_activity, R.string.login_required_error_msg, Toast.LENGTH_SHORT).show();
                    } else if (!isPasswordValid) {
                        Toast.makeText(_activity, R.string.password_error_msg, Toast.LENGTH_SHORT).show();
                    }
                    // Released here because no task was started that would clear it.
                    _isSignInPressed = false;
                }
            }
        });
    }

    private boolean validate(EditText field, ValidationType type) {
        String text;
        switch (type) {
            case Login:
            case Password:
                text = field.getText().toString().trim();
                // Login and Password share this rule of non-blank text only; for example, "   "
                // trims to "" and fails.
                return !text.isEmpty();
            default:
                return true;
        }
    }

    /**
     * Calls the login API and opens the dashboard on success
     */
    private class CallAPILogin extends AsyncTask<LoginData, Integer, TokenDataEx> {
        @Override
        protected TokenDataEx doInBackground(LoginData... loginData) {
            // Runs off the UI thread; only the first LoginData is used, since execute passes
            // exactly one.
            return LoginManager.loginSync(_activity, loginData[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(TokenDataEx tokenData) {
            // Cleared first so that after a failed login the user can press sign-in again.
            _isSignInPressed = false;
            if (tokenData != null) {
                // FCM registration is started asynchronously and is not awaited before navigating
                // away.
                RegistrationToFcm.newInstance(_activity).asyncRegistration();

                DataCach.setData("LoginEmail", tokenData.Email);
                // The stored email comes from the token response rather than the typed text, and
                // the switch state decides whether initialize prefills it next time.
                DataCach.setData("RememberMe", _scRememberMe.isChecked());

                // NEW_TASK together with CLEAR_TASK makes the dashboard the root of a fresh task
                // and removes the existing activities, so pressing back does not return to
                // sign-in.
                StartActivity.startActivity(StartActivity.ActivityType.navigationActivity,
                        R.string.menu_dashboard_title, R.id.nav_dashboard, null,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                _activity.finish();
            } else {
                // A failed login clears both keys, so the next sign-in screen shows no prefilled
                // email.
                DataCach.setData("LoginEmail", null);
                DataCach.setData("RememberMe", null);
            }
        }
    }
}
