package com.lordalio.datahub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.server.DataHubServer;
import com.lordalio.datahub.ui.SplashActivity;
import com.lordalio.datahub.ui.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the replacement server, as a user would: from SplashActivity on. */
public final class AppRun {
    private AppRun() { }

    /** Starts the replacement server (once per JVM) with its data as in its files. */
    public static void server() throws java.io.IOException {
        DataHubServer.start();
        DataHubServer.reset();
    }

    /** Lets the main looper run until the condition holds; network answers arrive on it. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher and returns the screen that it opens. */
    public static StartActivity splash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next();
    }

    /** Signs in from the start as a user would and returns the navigation screen that opens. */
    public static StartActivity signIn(String login, String password) {
        StartActivity signIn = splash();
        ((EditText) signIn.findViewById(R.id.etLogin)).setText(login);
        ((EditText) signIn.findViewById(R.id.etNewPassword)).setText(password);
        signIn.findViewById(R.id.btnSignIn).performClick();
        return next();
    }

    /** Stops the chat socket that the navigation screen opened, so that the next test starts clean. */
    public static void stopSocket() {
        AppContext.getTcpClientInstance().stopClientAsync();
    }

    /** Builds the activity that the app started last (waiting for it), as Android would. */
    public static StartActivity next() {
        Intent[] intent = new Intent[1];
        idleUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(StartActivity.class, intent[0]).setup().get();
    }
}
