/*
 * Tests the profile screen: editing and saving, field checks and leaving, the avatar from the
 * camera or a file through the crop screen and its deletion, country codes, and a language change.
 * The package-level helpers are shared with other tests: started() advances time until the app
 * starts a screen of a given type, profile() opens it from the drawer and waits for its data,
 * crop() runs the crop screen to its end. Robolectric doesn't carry results between screens, so
 * each result is handed back by hand with receiveResult, crop to camera and then camera or crop to
 * profile.
 */
package com.lordalio.datahub.ui.ViewManagers.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.material.navigation.NavigationView;
import com.lordalio.datahub.AppRun;
import com.lordalio.datahub.R;
import com.lordalio.datahub.managers.LoginManager;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.CountryDialogData;
import com.lordalio.datahub.ui.common.CountryUtils;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.StartActivity.ActivityType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Robolectric runs each test with its own main looper, advanced by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileVMTest {

    @After
    public void tearDown() {
        // Runs after every test so no socket stays open into the next one.
        AppRun.stopSocket();
    }

    /** Waits, as time passes, for the app to start a screen of the given type and returns its intent. */
    static Intent started(ActivityType type) {
        // A one-element array, because the lambda can't assign a local.
        Intent[] intent = new Intent[1];
        AppRun.idleUntil(() -> {
            // Advancing 50 ms per check lets delayed posts run, since a screen may be started only
            // after a delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each call takes the next started intent off the queue, so intents of other types are
            // dropped while waiting.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && type.name().equals(next.getStringExtra(Constants.KEY_ACTIVITY_TYPE))) {
                intent[0] = next;
            }
            return intent[0] != null;
        });
        return intent[0];
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(StartActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static StartActivity profile(StartActivity navigation) {
        AppRun.openDrawerItem(navigation, R.id.nav_profile);
        StartActivity profile = AppRun.build(started(ActivityType.profileActivity));
        // A filled email shows the profile's data has loaded.
        AppRun.idleUntil(() -> !AppRun.text(profile, R.id.etEmail).isEmpty());
        return profile;
    }

    /** Crops the picture on the crop screen that the app opened, which then closes with its result. */
    static StartActivity crop() {
        return crop(false);
    }

    /** As crop(), the user first leaving the app and coming back to the crop screen if asked. */
    static StartActivity crop(boolean leaveAndReturn) {
        // Built through a controller so its lifecycle can be stepped as a user leaving and
        // returning would.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, started(ActivityType.cropActivity)).setup();
        if (leaveAndReturn) controller.pause().stop().restart().start().resume();
        StartActivity crop = controller.get();
        // The crop action needs the picture loaded into the crop view first.
        AppRun.idleUntil(() -> ((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
        shadowOf(crop).clickMenuItem(R.id.action_crop);
        // The crop screen finishes after setting its result, which callers then pass on.
        AppRun.idleUntil(crop::isFinishing);
        return crop;
    }

    static void saveAndWait(StartActivity screen) {
        // Cleared first so a success toast from an earlier save can't end the wait.
        ShadowToast.reset();
        screen.findViewById(R.id.btnSave).performClick();
        AppRun.idleUntil(() -> screen.getString(R.string.successfully_updated_msg).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editNameAndSave() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        StartActivity profile = profile(navigation);
        // The form starts with the server's stored first name and phone.
        assertEquals("John", AppRun.text(profile, R.id.etFirstName));
        assertEquals("3055550101", AppRun.text(profile, R.id.etPhone));
        type(profile, R.id.etFirstName, "Johnny");
        profile.findViewById(R.id.etCountry).performClick();
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.lvList);
        // Picks the third country in the dialog's list.
        countries.performItemClick(null, 2, 0);
        saveAndWait(profile);
        // a picture left from an earlier screen (ProfileVM keeps it statically) is uploaded too, and its toast may come first
        AppRun.idleUntil(() -> "Johnny Miller".equals(LoginManager.getUserName()));

        // Reopening reads the saved profile back from the server.
        StartActivity again = profile(navigation);
        assertEquals("Johnny", AppRun.text(again, R.id.etFirstName));
        assertTrue(AppRun.text(again, R.id.etCountry).contains("Algeria"));
        assertEquals("3055550101", AppRun.text(again, R.id.etPhone));
        // The drawer header on the navigation screen shows the new name as well.
        assertEquals("Johnny Miller", AppRun.text(navigation, R.id.tvUserName));
    }

    @Test
    public void saveChecksFieldsAndAsksBeforeLeaving() throws Exception {
        AppRun.server();
        StartActivity profile = profile(AppRun.signIn("john@datahub.test", "secret1"));
        // A first name of only a space is refused before anything is sent.
        type(profile, R.id.etFirstName, " ");
        profile.findViewById(R.id.btnSave).performClick();
        assertEquals(profile.getString(R.string.first_name_blank_msg), ShadowToast.getTextOfLatestToast());
        type(profile, R.id.etFirstName, "John");
        // A phone with letters is refused next.
        type(profile, R.id.etPhone, "555-CALL");
        profile.findViewById(R.id.btnSave).performClick();
        assertEquals(profile.getString(R.string.phone_invalid_format_msg), ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.btnCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        // Answering No in the leave dialog ends with the screen finishing.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void avatarFromCameraThroughCropIsUploaded() throws Exception {
        AppRun.server();
        // Granted beforehand so the camera and storage steps go ahead without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        StartActivity profile = profile(navigation);
        profile.findViewById(R.id.fabCamera).performClick();

        // Kept so the camera's result can be delivered to the profile with the intent that started
        // it.
        Intent cameraIntent = started(ActivityType.cameraActivity);
        StartActivity camera = AppRun.build(cameraIntent);
        AppRun.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Advances 100 ms per check until the shutter button becomes clickable.
            return camera.findViewById(R.id.take_picture).isClickable();
        });
        camera.findViewById(R.id.take_picture).performClick();
        AppRun.idleUntil(() -> camera.findViewById(R.id.take_picture_done).isShown());
        camera.findViewById(R.id.take_picture_done).performClick();

        StartActivity crop = crop();
        // The crop's result goes to the camera screen, which started it.
        shadowOf(camera).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(camera.isFinishing());
        ImageView badge = profile.findViewById(R.id.ivBadge);
        // The old drawable is kept so a change is detected by identity.
        Drawable before = badge.getDrawable();
        // The camera's result reaches the profile, which then shows the new avatar.
        shadowOf(profile).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        AppRun.idleUntil(() -> badge.getDrawable() != before);
        saveAndWait(profile);

        // Reopened, the profile has the server's avatar, which a long press deletes.
        StartActivity again = profile(navigation);
        // performLongClick returns true only once a long-click listener handles it, so this also
        // waits for the avatar to load.
        AppRun.idleUntil(() -> again.findViewById(R.id.ivBadge).performLongClick());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Runs the popup's delete handler directly with its menu item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
        ShadowToast.reset();
        // Confirming starts the delete; the toast was reset just before so only its reply ends the
        // wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        AppRun.idleUntil(() -> again.getString(R.string.successfully_updated_msg).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void avatarFromFileIsCropped() throws Exception {
        AppRun.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity profile = profile(AppRun.signIn("john@datahub.test", "secret1"));
        // A 40 by 30 JPEG written to the cache stands for the file the user picks.
        File picture = new File(profile.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile.findViewById(R.id.fabFile).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Picking a file goes through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns the picked file's Uri as the chooser's result, which starts the crop screen.
        shadowOf(profile).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Here the crop screen is left and reopened before cropping, and the crop must still
        // finish.
        StartActivity crop = crop(true);
        ImageView badge = profile.findViewById(R.id.ivBadge);
        Drawable before = badge.getDrawable();
        shadowOf(profile).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        AppRun.idleUntil(() -> badge.getDrawable() != before);
    }

    @Test
    public void countriesHaveTheirOwnCodes() {
        // Each country is looked up by its two-letter code and shown with its own dialling code.
        CountryDialogData[] countries = CountryUtils.getCountryData();
        assertEquals("South Sudan (+211)", CountryUtils.getSelectedName(countries, CountryUtils.getIndexWithCountryCode(countries, "SS")));
        assertEquals("Cameroon (+237)", CountryUtils.getSelectedName(countries, CountryUtils.getIndexWithCountryCode(countries, "CM")));
        assertEquals("Cocos (Keeling) Islands (+61)", CountryUtils.getSelectedName(countries, CountryUtils.getIndexWithCountryCode(countries, "CC")));
    }

    @Test
    public void languageChangeRecreatesScreensInIt() throws Exception {
        AppRun.server();
        StartActivity navigation = AppRun.signIn("john@datahub.test", "secret1");
        AppRun.openDrawerItem(navigation, R.id.nav_profile);
        // Uses a controller so the profile can be read again after the language change recreates
        // it.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, started(ActivityType.profileActivity)).setup();
        controller.get().findViewById(R.id.llSpanish).performClick();
        // Idling runs the recreation of the screens.
        shadowOf(Looper.getMainLooper()).idle();
        StartActivity profile = controller.get();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.selected_spanish).getVisibility());
        assertEquals("Guardar", AppRun.text(profile, R.id.btnSave));
        // the navigation screen below is made again in Spanish too
        StartActivity recreated = (StartActivity) AppContext.getLoadedInstance().getCurrentActivity();
        assertEquals(ActivityType.navigationActivity, recreated._activityType);
        assertEquals("Español", AppRun.text(recreated, R.id.tvLanguage));
        assertEquals("Configuración", ((NavigationView) recreated.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_settings).getTitle());
    }
}
