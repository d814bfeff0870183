package com.lordalio.datahub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.server.DataHubServer;
import com.lordalio.datahub.ui.SplashActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.common.TcpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the replacement server, as a user would: from SplashActivity on. */
public final class AppRun {
    private AppRun() { }

    /**
     * Starts the replacement server (once per JVM) with its data as in its files, and gives the device what
     * Robolectric's lacks: the notification sound that the app rings, and shared storage ("media"), where the app
     * keeps pictures and downloads.
     */
    public static void server() throws java.io.IOException {
        DataHubServer.start();
        DataHubServer.reset();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
        ShadowEnvironment.addExternalDir("media");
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

    /** Stops the chat socket and waits for its task to end: AsyncTasks run one at a time, so the next test's would wait behind it. */
    public static void stopSocket() {
        TcpClient client = AppContext.getTcpClientInstance();
        client.stopClientAsync();
        idleUntil(() -> client.getStatus() != AsyncTask.Status.RUNNING);
    }

    /** Opens a drawer item as a user does: opens the drawer and picks the item; the app switches as the drawer closes. */
    public static void openDrawerItem(StartActivity navigation, int itemId) {
        DrawerLayout drawer = navigation.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) navigation.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        // The drawer slides shut as frames are drawn; nothing draws here, so each frame's step is taken by hand.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
            return !drawer.isDrawerVisible(GravityCompat.START);
        });
        // the drawer tells that it closed in a task of its own
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out and draws the window as a device does on each frame. */
    public static void frame(View window, Canvas canvas) {
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        window.draw(canvas);
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent nextIntent() {
        Intent[] intent = new Intent[1];
        idleUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Builds the activity that the app started last (waiting for it), as Android would. */
    public static StartActivity next() {
        return build(nextIntent());
    }

    /** Builds the activity that the caller started for a result, as Android would. */
    public static StartActivity startedForResult(Activity caller) {
        return build(shadowOf(caller).getNextStartedActivityForResult().intent);
    }

    public static StartActivity build(Intent intent) {
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /** The text of the view with the given id. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows that a list shows, without its loading footer. */
    public static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }
}
