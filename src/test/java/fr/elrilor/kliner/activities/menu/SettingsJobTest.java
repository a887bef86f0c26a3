/*
 * Exercises the settings screen under Robolectric against the test server: profile and password
 * updates with their validation errors, an avatar from the gallery or camera behind a storage
 * permission, the message extra, logging out, and saved addresses, which settings hands to
 * MainActivity for editing. open logs in through Flow.main and keeps the controller in mainC, so
 * toMain can deliver settings' intents to that same MainActivity. Changes are checked in the app's
 * state and again after a fresh Flow.login, which shows they reached the server. Picasso's static
 * singleton is dropped around each test, and one test replaces it with a downloader that decodes
 * from a byte array.
 */
package fr.elrilor.kliner.activities.menu;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.Flow;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.login.LoginActivity;
import fr.elrilor.kliner.activities.main.MainActivity;
import fr.elrilor.kliner.model.Address;
import fr.elrilor.kliner.prefs.AppPreferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings: profile, password, avatar, saved addresses (edited in MainActivity), message, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /**
     * The login most tests use; PASS is also what the password checks expect to be stored when no
     * change has succeeded.
     */
    private static final String CLAIRE = "claire.martin@example.com", PASS = "Menage2024";
    /**
     * The permission the avatar flows request; tests grant it on the shadow application and pass
     * it back into onRequestPermissionsResult by hand.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Set by open and kept so toMain can hand new intents to the running MainActivity.
     */
    private ActivityController<MainActivity> mainC;
    private MainActivity main;

    /**
     * Runs both before and after each test, so no test sees a Picasso singleton left over from
     * another.
     */
    @Before
    @After
    public void setUp() throws Exception {
        Flow.server();
        resetPicasso();
    }

    /** Drops Picasso's singleton, which would outlive the test's application. */
    private static void resetPicasso() throws Exception {
        // Uses reflection, as Picasso offers no call to clear its singleton; a static field is set
        // with a null target.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /**
     * Robolectric's stand-in BitmapFactory reads a whole stream, past the 64 KB that Picasso 2.5.2
     * marks to rewind after reading the bounds; so network images are decoded from their bytes here.
     */
    private static void useByteDecodingPicasso() throws Exception {
        // The old instance is cleared first, because Picasso's setSingletonInstance throws if one
        // already exists.
        resetPicasso();
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            public Response load(Uri uri, int networkPolicy) throws IOException {
                // Reads the whole body into memory and decodes from the array, so no stream ever
                // needs rewinding. false marks the result as not from cache, and the length is the
                // byte count read.
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    byte[] bytes = in.readAllBytes();
                    return new Response(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), false, bytes.length);
                }
            }

            // Nothing to release, since each load closes its own stream.
            public void shutdown() {
            }
        }).build());
    }

    /** The next activity started for a result, skipping plain starts and permission requests. */
    private static ShadowActivity.IntentForResult nextForResult(Activity a) {
        // Drains the queue until it reaches a real result request. Plain starts are recorded with
        // a negative request code, and permission requests as REQUEST_PERMISSIONS intents. Returns
        // null once the queue is empty.
        ShadowActivity.IntentForResult next;
        do next = shadowOf(a).getNextStartedActivityForResult();
        while (next != null && (next.requestCode < 0 || "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())));
        return next;
    }

    /** Logs in and opens MainActivity, then settings from its drawer (the intent carries msg -1). */
    private SettingsActivity open(String email, String password) {
        // getNextStartedActivity yields the intent the drawer click launched.
        mainC = Flow.main(email, password);
        main = mainC.get();
        main.findViewById(R.id.nav_settings).performClick();
        return settings(shadowOf(main).getNextStartedActivity());
    }

    private static SettingsActivity settings(Intent intent) {
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Idling after setup lets the screen's startup work finish before the test reads its
        // fields.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Flow.idle();
        return s;
    }

    /** Settings sends MainActivity (below it, single top) the intent it builds. */
    private void toMain(View clicked, SettingsActivity s) {
        // newIntent on the kept controller reaches the same MainActivity, so main and the fields
        // the test reads stay those of the running screen.
        clicked.performClick();
        mainC.newIntent(shadowOf(s).getNextStartedActivity());
        Flow.idle();
    }

    /** Picks the first place the search offers; its details replace the selected address. */
    private void search(String text) {
        // The wait compares by identity with the address held before, so it ends only when the
        // picked place's details arrive, even if an address was already selected for editing.
        Object before = main.selectedAddress;
        Flow.pickPlace(main.addressSearch, text);
        Flow.until(() -> main.selectedAddress != null && main.selectedAddress != before);
    }

    /** Presses a step-3 button and follows MainActivity back to settings; returns the message. */
    private int press(int buttonId) {
        // The save or delete reply arrives asynchronously, and MainActivity starting another
        // activity marks that it has come. That intent is settings again, built so the flow
        // completes. Its msg extra says which outcome happened, or -1 if none was set.
        main.findViewById(buttonId).performClick();
        Flow.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        settings(next);
        return next.getIntExtra("msg", -1);
    }

    private static fr.elrilor.kliner.model.User user() {
        return Application.getInstance().getCurrentUser();
    }

    /**
     * Searches the app's cached addresses; returns null when no address has the id, as after a
     * delete.
     */
    private static Address byId(int id) {
        for (Address a : Application.getInstance().getAddresses()) if (a.getId() == id) return a;
        return null;
    }

    /**
     * The tests expect exactly 1 after every change, so marking one address main must clear the
     * flag on the others.
     */
    private static int mains() {
        int n = 0;
        for (Address a : Application.getInstance().getAddresses()) if (a.getMain()) n++;
        return n;
    }

    /** Like Flow.until, but lets the clock run so Picasso's delayed batches are delivered. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper's fake clock by 50 ms and sleeps 20 ms of real time
        // for background work. After 200 rounds (10 s of fake time) the final assert fails instead
        // of hanging.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void waitToast(String text) {
        // Resetting after a match means a later waitToast, or an assertNull on the latest toast,
        // sees only new toasts.
        Flow.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Writes a small PNG where a picker or the camera would leave the photo. */
    private static void writePng(File file) throws Exception {
        // Any valid image will do: a 120 by 80 bitmap filled with one colour and saved lossless.
        // The served avatar later measures 280 by 280, so the upload path rescales it.
        Bitmap bmp = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void updatesProfilePasswordAvatarAndLogsOut() throws Exception {
        SettingsActivity a = open(CLAIRE, PASS);
        // Fields are prefilled from the logged-in user.
        assertEquals("Claire", a.binding.etFirstName.getText().toString());
        a.binding.etPhone.setText("0699999999");
        // A profile save is confirmed first by the saved toast, then by the phone on the current
        // user.
        a.binding.btnUpdateUser.performClick();
        waitToast(a.getString(R.string.saved));
        assertEquals("0699999999", user().getPhone());

        // The dialog fields the activity exposes exist only once the password row is clicked. A
        // successful change is read back from AppPreferences.
        a.binding.passLL.performClick();
        a.currentPasswordField.setText("Menage2024");
        a.newPasswordField.setText("Propre2025");
        a.confirmPasswordField.setText("Propre2025");
        a.changePasswordDialog.findViewById(R.id.btnUpdatePass).performClick();
        waitToast(a.getString(R.string.saved));
        assertEquals("Propre2025", AppPreferences.getPass());

        // mboundView3 is the bound view that opens the photo choice; btnGetPhoto then starts an
        // ACTION_PICK for a result.
        a.binding.mboundView3.performClick();
        a.photoChoiceDialog.findViewById(R.id.btnGetPhoto).performClick();
        ShadowActivity.IntentForResult pick = nextForResult(a);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked file sits in the cache dir, and its file URI comes back as the pick result.
        File png = new File(a.getCacheDir(), "pick.png");
        writePng(png);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Handling the pick asks for storage first. The dialog appears, the permission is granted
        // on the shadow, and the result is fed back by hand, since Robolectric does not call
        // onRequestPermissionsResult itself.
        settle(() -> a.permissionDialog != null && a.permissionDialog.isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        a.permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle();
        a.onRequestPermissionsResult(11, STORAGE, new int[]{0});
        waitToast(a.getString(R.string.saved));
        // Fetching the stored avatar URL shows the server holds a 280 by 280 image.
        String url = user().getAvatar();
        try (InputStream in = new URL(url).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            assertEquals(280, served.getWidth());
            assertEquals(280, served.getHeight());
        }

        // A fresh settings screen loads that avatar through Picasso. Once the view holds a
        // PicassoDrawable, its bitmap width must equal avatar_width in pixels, and no error toast
        // may appear.
        useByteDecodingPicasso();
        SettingsActivity again = settings(new Intent(a, SettingsActivity.class));
        settle(() -> String.valueOf(again.avatarView.getDrawable()).contains("PicassoDrawable"));
        assertEquals(again.getResources().getDimensionPixelSize(R.dimen.avatar_width),
                ((BitmapDrawable) again.avatarView.getDrawable()).getBitmap().getWidth());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A new login with the changed password reloads the user from the server, which proves the
        // phone and avatar were saved there.
        Flow.login(CLAIRE, "Propre2025");
        assertEquals("0699999999", user().getPhone());
        assertEquals(url, user().getAvatar());

        // Logging out finishes settings, clears the stored password and starts LoginActivity,
        // which must show its login form fragment.
        again.binding.tvLogout.performClick();
        assertTrue(again.isFinishing());
        assertNull(AppPreferences.getPass());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Flow.idle();
        Fragment form = login.getSupportFragmentManager().findFragmentByTag("login");
        assertTrue(form != null && form.isVisible());
        // Drains every start LoginActivity made; none of them may target MainActivity.
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; )
            assertFalse(String.valueOf(i.getComponent()).contains("MainActivity"));
    }

    @Test
    public void profileAndPasswordChecksShowTheirErrorsAndSendNothing() {
        SettingsActivity a = open(CLAIRE, PASS);
        // claire@ fails the email check and a blank first name fails the name check, while the
        // untouched last name stays free of errors.
        a.binding.etEmail.setText("claire@");
        a.binding.etFirstName.setText(" ");
        a.binding.btnUpdateUser.performClick();
        assertEquals(a.getString(R.string.err_msg_email), a.binding.inputLayoutEmail.getError());
        assertNotNull(a.binding.inputLayoutName.getError());
        assertNull(a.binding.inputLayoutNameLast.getError());

        a.binding.passLL.performClick();
        // The current password differs from the stored one only in case and is still rejected. The
        // new one and its mismatched confirmation each get their own error.
        a.currentPasswordField.setText("menage2024");
        a.newPasswordField.setText("abc");
        a.confirmPasswordField.setText("abcd");
        a.changePasswordDialog.findViewById(R.id.btnUpdatePass).performClick();
        assertNotNull(a.currentPasswordLayout.getError());
        assertNotNull(a.newPasswordLayout.getError());
        assertNotNull(a.confirmPasswordLayout.getError());
        // With the current password right, only the mismatch error remains. The stored password,
        // and the first name after a new login, show that nothing was sent.
        a.currentPasswordField.setText("Menage2024");
        a.newPasswordField.setText("Propre2025");
        a.confirmPasswordField.setText("Propre2024");
        a.changePasswordDialog.findViewById(R.id.btnUpdatePass).performClick();
        assertNull(a.currentPasswordLayout.getError());
        assertNotNull(a.confirmPasswordLayout.getError());
        assertEquals("Menage2024", AppPreferences.getPass());
        Flow.login(CLAIRE, PASS);
        assertEquals("Claire", user().getFirstName());
    }

    @Test
    public void cameraAvatarAsksForStorageFirstAndAsksAgainWhenDenied() throws Exception {
        SettingsActivity a = open(CLAIRE, PASS);
        a.binding.mboundView3.performClick();
        // Take photo asks for storage before any camera intent, and the dialog shows the camera
        // permission text.
        a.photoChoiceDialog.findViewById(R.id.btnTakePhoto).performClick();
        assertTrue(a.permissionDialog.isShowing());
        assertTrue(Flow.shows(a.permissionDialog.getWindow().getDecorView(), a.getString(R.string.no_read_write_permission_camera)));
        a.permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle();
        // A denial keeps the dialog up and starts nothing for a result.
        a.onRequestPermissionsResult(11, STORAGE, new int[]{-1});
        assertTrue(a.permissionDialog.isShowing());
        assertNull(nextForResult(a));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        a.permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle();
        // Once granted, the camera is started with an EXTRA_OUTPUT uri, and the test writes the
        // photo at that path itself.
        a.onRequestPermissionsResult(11, STORAGE, new int[]{0});
        ShadowActivity.IntentForResult camera = nextForResult(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(output.getPath()));
        // The screen behind the camera is rebuilt from its saved state before the photo comes back.
        Bundle saved = new Bundle();
        // State is saved and a new SettingsActivity is built from it, so the result reaches an
        // instance that never started the camera. That instance must restore the output location
        // to upload the photo; data is null because the photo comes only through that file.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, saved);
        SettingsActivity rebuilt = Robolectric.buildActivity(SettingsActivity.class, a.getIntent()).setup(saved).get();
        rebuilt.onActivityResult(123, Activity.RESULT_OK, null);
        // The upload finishes by setting an avatar URL that ends in .png.
        settle(() -> user().getAvatar() != null);
        assertTrue(user().getAvatar().endsWith(".png"));
    }

    @Test
    public void showsTheMessageExtraAndTheSavedAddresses() {
        Flow.login(CLAIRE, PASS);
        // Started directly with a msg extra, settings must show that string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("msg", R.string.delete_address_msg);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Flow.idle();
        assertTrue(Flow.shows(a.getWindow().getDecorView(), a.getString(R.string.delete_address_msg)));
        // Address rows are tagged with their ids, and only address 1 shows the main marker.
        assertEquals(View.GONE, a.binding.addressLL.findViewWithTag(2).findViewById(R.id.ivMain).getVisibility());
        assertEquals(View.VISIBLE, a.binding.addressLL.findViewWithTag(1).findViewById(R.id.ivMain).getVisibility());
    }

    @Test
    public void addsEditsAndDeletesAnAddressFromSettings() {
        SettingsActivity s = open(CLAIRE, PASS);
        // For a new address, settings finishes and MainActivity shows the add form without a
        // delete button.
        toMain(s.binding.btnNewAddress, s);
        assertTrue(s.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.addAddressContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnDeleteAddress).getVisibility());
        search("tour eiffel");
        ((Spinner) main.findViewById(R.id.adrTypeSpinner)).setSelection(3);
        main.addressSwitch.setChecked(true);
        assertEquals(R.string.saved, press(R.id.btnAddAddress));
        // Index 3 is the new fourth address. It takes the searched place's street and becomes the
        // only main one.
        Address added = Application.getInstance().getAddresses().get(3);
        assertEquals("5 Avenue Anatole France", added.getStreet());
        assertEquals("office", added.getType());
        assertTrue(added.getMain());
        assertEquals(1, mains());

        s = settings(new Intent(s, SettingsActivity.class));
        // Editing address 2 fills the search text with its street, postcode and city, and offers
        // delete.
        toMain(s.binding.addressLL.findViewWithTag(2), s);
        assertEquals("26 Avenue André Morizet , 92100 , Boulogne-Billancourt", main.addressSearch.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnDeleteAddress).getVisibility());
        ((Spinner) main.findViewById(R.id.adrTypeSpinner)).setSelection(1);
        main.addressSwitch.setChecked(true);
        assertEquals(R.string.saved, press(R.id.btnAddAddress));
        assertEquals("home_2", byId(2).getType());
        assertTrue(byId(2).getMain());
        assertEquals(1, mains());

        s = settings(new Intent(s, SettingsActivity.class));
        toMain(s.binding.addressLL.findViewWithTag(3), s);
        // Deleting address 3 returns delete_address_msg and removes it locally. A fresh login
        // shows 3 addresses (3 at the start, plus 1, minus 1), so the delete and the edits reached
        // the server.
        assertEquals(R.string.delete_address_msg, press(R.id.btnDeleteAddress));
        assertNull(byId(3));

        Flow.login(CLAIRE, PASS);
        assertEquals(3, Application.getInstance().getAddresses().size());
        assertNull(byId(3));
        assertTrue(byId(2).getMain());
        assertEquals("home_2", byId(2).getType());
        assertEquals(1, mains());
    }

    @Test
    public void aNewSearchWhileEditingStillSavesOrDeletesTheEditedAddress() {
        SettingsActivity s = open(CLAIRE, PASS);
        // Address 1 is the main one, so its switch starts checked.
        toMain(s.binding.addressLL.findViewWithTag(1), s);
        assertTrue(main.addressSwitch.isChecked());
        // A new search while editing replaces the street but still updates address 1 rather than
        // adding one, and it stays main.
        search("gare de lyon");
        assertEquals(R.string.saved, press(R.id.btnAddAddress));
        assertEquals("Place Louis-Armand", byId(1).getStreet());
        assertTrue(byId(1).getMain());
        assertEquals(1, mains());

        s = settings(new Intent(s, SettingsActivity.class));
        toMain(s.binding.addressLL.findViewWithTag(3), s);
        // A search made before deleting does not stop address 3 from being deleted.
        search("louvre");
        assertEquals(R.string.delete_address_msg, press(R.id.btnDeleteAddress));
        assertNull(byId(3));
        Flow.login(CLAIRE, PASS);
        assertNull(byId(3));
        assertEquals("Place Louis-Armand", byId(1).getStreet());
    }

    @Test
    public void theOnlyAddressCannotBeDeletedAndAnOutOfAreaOneIsNotSaved() {
        // This user's only address is id 4, and it offers no delete button.
        SettingsActivity s = open("paul.durand@example.com", "Nettoyage2024");
        toMain(s.binding.addressLL.findViewWithTag(4), s);
        assertEquals(View.GONE, main.findViewById(R.id.btnDeleteAddress).getVisibility());
        // Back from MainActivity starts settings again.
        main.onBackPressed();
        s = settings(shadowOf(main).getNextStartedActivity());
        toMain(s.binding.btnNewAddress, s);
        // A place outside the service area is refused with not_in_the_area, and the address count
        // stays 1.
        search("vieux port");
        assertEquals(R.string.not_in_the_area, press(R.id.btnAddAddress));
        assertEquals(1, Application.getInstance().getAddresses().size());
    }
}
