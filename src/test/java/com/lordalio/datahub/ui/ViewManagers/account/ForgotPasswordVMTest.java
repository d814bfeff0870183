/*
 * Tests the forgot-password screen, which open reaches from the splash's sign-in screen through
 * btnForgotPassword. A known address gets a dialog with the forgot_password_check_msg text, and
 * the screen closes only when OK is pressed. A malformed address is refused at once with a toast;
 * an unknown one is refused after the server answers, and the screen stays open.
 * postSendsItsDataAsText calls RequestManager.post directly with a JSON string body, then waits
 * until a one-slot array holds either the parsed Success flag or the error.
 */
package com.lordalio.datahub.ui.ViewManagers.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.ForgotPasswordResponseData;
import com.lordalio.datahub.lib.request.ResponseArgs;
import com.lordalio.datahub.lib.request.ResponseListener;
import com.lordalio.datahub.request.RequestManager;
import com.lordalio.datahub.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordVMTest {

    @Test
    public void knownEmailGetsSuccessDialogAndGoesBack() throws Exception {
        StartActivity forgotPassword = open();
        ((EditText) forgotPassword.findViewById(R.id.etEmail)).setText("john@datahub.test");
        forgotPassword.findViewById(R.id.btnReset).performClick();
        // Waiting for a dialog that has tvMessage passes over any earlier dialog without that
        // view.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(forgotPassword.getString(R.string.forgot_password_check_msg), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        // The screen is still open before OK, so closing is tied to the button and not to the
        // server reply.
        assertFalse(forgotPassword.isFinishing());
        dialog.findViewById(R.id.btnOk).performClick();
        AppRun.idleUntil(forgotPassword::isFinishing);
    }

    @Test
    public void invalidOrUnknownEmailIsRefused() throws Exception {
        StartActivity forgotPassword = open();
        EditText email = forgotPassword.findViewById(R.id.etEmail);
        email.setText("john@");
        forgotPassword.findViewById(R.id.btnReset).performClick();
        // john@ fails the local check, so the toast is already there after the click and no wait
        // is needed.
        assertEquals(forgotPassword.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());

        email.setText("nobody@datahub.test");
        forgotPassword.findViewById(R.id.btnReset).performClick();
        // The unknown address passes the local check and reaches the server; its refusal arrives
        // later as the failed-message toast.
        AppRun.idleUntil(() -> forgotPassword.getString(R.string.forgot_password_failed_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgotPassword.isFinishing());
    }

    @Test
    public void postSendsItsDataAsText() throws Exception {
        AppRun.server();
        Context app = RuntimeEnvironment.getApplication();
        // An array of one lets the anonymous listener and the lambda hand a value back, since both
        // can only capture effectively final variables.
        Object[] answer = new Object[1];
        RequestManager.getInstance().post(app, app.getString(R.string.url_pattern_forgotpassword), "{\"Email\":\"john@datahub.test\"}",
                new ResponseListener<ForgotPasswordResponseData>(ForgotPasswordResponseData.class) {
                    @Override
                    public void onResponse(ForgotPasswordResponseData response, ResponseArgs args) {
                        answer[0] = response.Success;
                    }
                }, error -> answer[0] = error, false, false);
        AppRun.idleUntil(() -> answer[0] != null);
        // This equals TRUE only when the response parsed and Success was true; an error object in
        // the slot fails it.
        assertEquals(Boolean.TRUE, answer[0]);
    }

    /** Opens the forgot-password screen from the sign-in screen, as a user does. */
    private static StartActivity open() throws Exception {
        AppRun.server();
        AppRun.splash().findViewById(R.id.btnForgotPassword).performClick();
        // The button starts a new screen, which AppRun.next builds and returns.
        StartActivity forgotPassword = AppRun.next();
        assertEquals(StartActivity.ActivityType.forgotPasswordActivity, forgotPassword._activityType);
        return forgotPassword;
    }
}
