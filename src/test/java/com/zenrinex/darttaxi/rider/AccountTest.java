/*
 * Robolectric tests that drive the rider's account screens much as a user would: logging in,
 * update dialogs, sign-up after phone verification, password reset and change, profile view and
 * edit, photo upload, number change, emergency contact and log out. Each test seeds RideService
 * with a rider through addRider, works the screens through their view ids, and checks toasts,
 * started intents, the requests RideService recorded and what the app stored through AppActivity's
 * db helper. Screens are opened with Screens.open, and results of screens started for a result are
 * handed back with receiveResult. Started intents are consumed in order, so each helper that reads
 * one takes it off the queue for later calls.
 */
package com.zenrinex.darttaxi.rider;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.checkmobi.sdk.VerificationActivity;
import com.hbb20.CountryCodePicker;
import com.zenrinex.darttaxi.rider.DialogFragments.DartMajorUpdateAvailableDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartMinorUpdateAvailableDialogFragment;
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.activities.ChangePasswordActivity;
import com.zenrinex.darttaxi.rider.activities.EmergencyContactActivity;
import com.zenrinex.darttaxi.rider.activities.ForgetPasswordActivity;
import com.zenrinex.darttaxi.rider.activities.LoginActivity;
import com.zenrinex.darttaxi.rider.activities.PickupActivity;
import com.zenrinex.darttaxi.rider.activities.ProfileActivity;
import com.zenrinex.darttaxi.rider.activities.ProfileEditActivity;
import com.zenrinex.darttaxi.rider.activities.RegistrationActivity;
import com.zenrinex.darttaxi.rider.models.EmergencyResponse;
import com.zenrinex.darttaxi.rider.services.ChatClientManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import rideservice.RideService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from RideService.reset() and a granted
        // location permission rather than from what an earlier test left behind.
        RideService.reset();
        Screens.grantLocation();
    }

    private static LoginActivity launch() {
        // The MAIN/LAUNCHER intent makes the screen start as it does from the launcher, which is
        // where the app decides between showing the form and going straight to PickupActivity.
        return Screens.open(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The next screen the app started, waiting only until there is one. */
    private static Intent started() {
        // Peeks while polling so nothing is consumed, then takes the intent off the queue so the
        // next call sees the one after it. If no screen starts before waitFor gives up,
        // getNextStartedActivity returns null, which the log-out test relies on.
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Logs in from the launcher; returns the screen the app opened next (null if none). */
    private static String logIn(String email, String password) {
        LoginActivity login = launch();
        // Fields are filled before the click because the button reads them when it is pressed.
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btLogin).performClick();
        // A next screen is read only when the login screen finishes; a refused login leaves it
        // open, so logIn returns null without consuming any started intent. For example, a wrong
        // password gives null and a later started() still sees the first screen the app opens
        // after that.
        Intent next = Screens.waitFor(login::isFinishing) ? started() : null;
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void logInStoresRiderAndNextStartGoesHome() {
        // addRider's return value is the id that the app must store; it is compared below as a
        // string.
        int id = RideService.addRider("ann@example.com", "secret1", "Ann", "Lee", "673", "7123456");
        assertEquals(PickupActivity.class.getName(), logIn("ann@example.com", "secret1"));
        // The store is written after the login answer arrives, so the test waits for the email
        // before reading the stored values.
        Screens.waitFor(() -> AppActivity.getInstance().getDbHelper().getEmail() != null);
        assertEquals("ann@example.com", AppActivity.getInstance().getDbHelper().getEmail());
        assertEquals(String.valueOf(id), AppActivity.getInstance().getDbHelper().getUserId());
        // The first name also lands in the shared preferences file named by the my_pref string.
        assertEquals("Ann", RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.my_pref), 0)
                .getString("firstname", null));
        // A second launch with the rider stored skips the form and starts PickupActivity directly.
        launch();
        assertEquals(PickupActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnLoginForm() {
        RideService.addRider("bob@example.com", "right", "Bob", "Ng", "673", "7123457");
        assertNull(logIn("bob@example.com", "wrong"));
        assertEquals("Please check your email and password", ShadowToast.getTextOfLatestToast());
        // A refused login writes nothing to the store.
        assertNull(AppActivity.getInstance().getDbHelper().getEmail());
    }

    private static DialogFragment dialog(LoginActivity login, Class<?> type) {
        // Dialog fragments are looked up by a tag equal to their class name; null means that
        // dialog is not shown.
        return (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void olderAppGetsMinorOrMajorUpdateDialog() {
        // With this version pair the start shows the minor dialog, which can be cancelled; the
        // pair set further down gives the major dialog, which cannot be cancelled and replaces the
        // minor one.
        RideService.setAppVersion(90, 80);
        LoginActivity login = launch();
        Screens.waitFor(() -> dialog(login, DartMinorUpdateAvailableDialogFragment.class) != null);
        DialogFragment minor = dialog(login, DartMinorUpdateAvailableDialogFragment.class);
        assertTrue(minor.getDialog().isShowing() && shadowOf(minor.getDialog()).isCancelable());
        minor.getDialog().findViewById(R.id.btUpdate).performClick();
        Intent store = started();
        assertEquals("market://details?id=com.zenrinex.darttaxi.rider", store.getDataString());

        RideService.setAppVersion(90, 85);
        LoginActivity blocked = launch();
        Screens.waitFor(() -> dialog(blocked, DartMajorUpdateAvailableDialogFragment.class) != null);
        DialogFragment major = dialog(blocked, DartMajorUpdateAvailableDialogFragment.class);
        assertTrue(major.getDialog().isShowing());
        assertFalse(shadowOf(major.getDialog()).isCancelable());
        assertNull(dialog(blocked, DartMinorUpdateAvailableDialogFragment.class));

        // failNext makes the next version check fail, and the start must report that with a toast
        // rather than show either dialog.
        RideService.failNext("v1/appcheck/version");
        launch();
        assertTrue(Screens.waitFor(() -> "Connectivity Issue : Cannot change status..".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Plays the verification screen that a caller opened for a result and hands the result back. */
    private static void verify(Activity caller, String phone) {
        // Takes the intent the caller started for a result, opens VerificationActivity from it,
        // types the number into android.R.id.edit and presses button1. The screen's result code
        // and intent are then given back to the caller, as the system would for
        // startActivityForResult.
        Intent verification = started();
        assertEquals(VerificationActivity.class.getName(), verification.getComponent().getClassName());
        VerificationActivity screen = Screens.open(VerificationActivity.class, verification);
        type(screen, android.R.id.edit, phone);
        screen.findViewById(android.R.id.button1).performClick();
        shadowOf(caller).receiveResult(verification, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void signUpAfterPhoneVerificationThenLogIn() {
        LoginActivity login = launch();
        // Sign-up starts phone verification first; the registration form only opens after a
        // verified result.
        login.findViewById(R.id.dart_signup).performClick();
        verify(login, "7654321");
        Intent form = started();
        RegistrationActivity registration = Screens.open(RegistrationActivity.class, form);
        // The form shows the number that came back from verification, and that number is the one
        // sent as phone_no.
        assertEquals("7654321", ((TextView) registration.findViewById(R.id.verifiedPhone)).getText().toString());
        type(registration, R.id.editFirst, "Dina");
        type(registration, R.id.editLast, "Tan");
        type(registration, R.id.emailEt, "dina@example.com");
        type(registration, R.id.passwordEt, "pass123");
        // The confirmation differs on purpose so the first press of the button is refused.
        type(registration, R.id.confirmpasswordEt, "pass124");
        type(registration, R.id.dobEt, "1990-04-02");
        ((CountryCodePicker) registration.findViewById(R.id.spinner)).setCountryForNameCode("BN");
        registration.findViewById(R.id.btnLetsGo).performClick();
        // The refused press must send nothing, which the count of one register request below
        // confirms.
        assertEquals("Please fill in every field correctly.", ShadowToast.getTextOfLatestToast());
        type(registration, R.id.confirmpasswordEt, "pass123");
        registration.findViewById(R.id.btnLetsGo).performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(1, RideService.requests("v2/users/register").size());
        String sent = RideService.requests("v2/users/register").get(0);
        // The body must use the JSON keys of Rider, with the country code taken from the picker
        // set to BN and the date as typed.
        assertTrue(sent, sent.contains("\"first_name\":\"Dina\"") && sent.contains("\"country_code\":\"673\"")
                && sent.contains("\"phone_no\":\"7654321\"") && sent.contains("\"dob\":\"1990-04-02\""));
        ShadowDialog.getLatestDialog().findViewById(R.id.btDismiss).performClick();
        // Dismissing the success dialog returns to the login screen, where the new credentials
        // must work.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(PickupActivity.class.getName(), logIn("dina@example.com", "pass123"));
    }

    @Test
    public void forgotPasswordConfirmsOrShowsServerAnswer() {
        RideService.addRider("cat@example.com", "pw", "Cat", "Ong", "673", "7123458");
        LoginActivity login = launch();
        // An unknown email gets the service's status shown as a toast, "404", with the spinner
        // hidden and the confirmation panel not shown; a known email shows the panel, and its OK
        // button returns to login.
        login.findViewById(R.id.dart_forget_password).performClick();
        ForgetPasswordActivity forgot = Screens.open(ForgetPasswordActivity.class, started());
        type(forgot, R.id.etEmail, "nobody@example.com");
        forgot.findViewById(R.id.btSendNewPassword).performClick();
        assertTrue(Screens.waitFor(() -> "404".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.INVISIBLE, forgot.findViewById(R.id.spin_kit).getVisibility());
        // Checked as not VISIBLE because the panel may be either INVISIBLE or GONE.
        assertNotEquals(View.VISIBLE, forgot.findViewById(R.id.forgetPassword).getVisibility());
        type(forgot, R.id.etEmail, "cat@example.com");
        forgot.findViewById(R.id.btSendNewPassword).performClick();
        assertTrue(Screens.waitFor(() -> forgot.findViewById(R.id.forgetPassword).getVisibility() == View.VISIBLE));
        forgot.findViewById(R.id.btOk).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    private static ProfileActivity profileOf(String email, String password) {
        // Opens ProfileActivity with an empty intent and waits until tvText6 shows the email,
        // which means the profile has been loaded.
        assertEquals(PickupActivity.class.getName(), logIn(email, password));
        ProfileActivity profile = Screens.open(ProfileActivity.class, new Intent());
        assertTrue(Screens.waitFor(() -> text(profile, R.id.tvText6).equals(email)));
        return profile;
    }

    private static String text(Activity screen, int id) {
        // Reads the shown text of a TextView; used with waitFor while a screen fills itself.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void changePasswordRefusesUnmatchedConfirmationAndWrongOldOneAndNewOneLogsIn() {
        RideService.addRider("eve@example.com", "old-pw", "Eve", "Lim", "673", "7123459");
        ProfileActivity profile = profileOf("eve@example.com", "old-pw");
        profile.findViewById(R.id.tvPassword).performClick();
        ChangePasswordActivity change = Screens.open(ChangePasswordActivity.class, started());
        type(change, R.id.etCurrentPassword, "old-pw");
        type(change, R.id.etNewPassword, "new-pw");
        type(change, R.id.etConfirmPassword, "new-pv");
        change.findViewById(R.id.btDone).performClick();
        // A mismatched confirmation is caught on the form itself as an error on the confirmation
        // field, before anything is sent.
        assertEquals("Password does not match", String.valueOf(((TextView) change.findViewById(R.id.etConfirmPassword)).getError()));
        type(change, R.id.etCurrentPassword, "guess");
        type(change, R.id.etConfirmPassword, "new-pw");
        change.findViewById(R.id.btDone).performClick();
        // A wrong current password reaches the service and comes back as this toast; the screen
        // stays open.
        assertTrue(Screens.waitFor(() -> "Unable to change user password at the moment.".equals(ShadowToast.getTextOfLatestToast())));
        type(change, R.id.etCurrentPassword, "old-pw");
        change.findViewById(R.id.btDone).performClick();
        assertTrue(Screens.waitFor(change::isFinishing));
        assertEquals(ProfileActivity.class.getName(), started().getComponent().getClassName());
        // The stored rider is removed first, because with a rider stored a launch skips the login
        // form and logIn could not type into it.
        AppActivity.getInstance().getDbHelper().logoutUser();
        // The old password is now refused, so the change took effect on the service.
        assertNull(logIn("eve@example.com", "old-pw"));
        assertEquals(PickupActivity.class.getName(), logIn("eve@example.com", "new-pw"));
    }

    @Test
    public void profileShowsRiderAndEditsNames() {
        RideService.addRider("fay@example.com", "pw", "Fay", "Goh", "673", "7123460");
        ProfileActivity profile = profileOf("fay@example.com", "pw");
        // The profile shows the names, country code and phone as stored with addRider.
        assertEquals("Fay", text(profile, R.id.tvText1));
        assertEquals("673", text(profile, R.id.tvCC));
        assertEquals("7123460", text(profile, R.id.tvText5));
        profile.findViewById(R.id.btEdit).performClick();
        ProfileEditActivity edit = Screens.open(ProfileEditActivity.class, started());
        type(edit, R.id.etFirstname, "Faye");
        type(edit, R.id.etLastname, "Goh-Tan");
        // Update finishes the edit screen and starts a new ProfileActivity, which must show the
        // edited names.
        edit.findViewById(R.id.btUpdate).performClick();
        assertTrue(Screens.waitFor(edit::isFinishing));
        ProfileActivity updated = Screens.open(ProfileActivity.class, started());
        assertTrue(Screens.waitFor(() -> text(updated, R.id.tvText1).equals("Faye")));
        assertEquals("Goh-Tan", text(updated, R.id.tvText2));
    }

    /** The device's media store as the picker's result reaches it: one image and its file. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            // The cursor takes its columns from the query, so the row is read under whatever
            // column the caller asked for.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedPhotoIsUploadedOnUpdate() throws Exception {
        RideService.addRider("gus@example.com", "pw", "Gus", "Ho", "673", "7123461");
        assertEquals(PickupActivity.class.getName(), logIn("gus@example.com", "pw"));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0001.jpg");
        // A real 8 by 8 JPEG is written so the upload has an actual file to read.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Read permission is granted so the edit screen may read the picked file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The extras fill the form as the profile screen would pass them.
        ProfileEditActivity edit = Screens.open(ProfileEditActivity.class, new Intent()
                .putExtra("first_name", "Gus").putExtra("last_name", "Ho").putExtra("email", "gus@example.com"));
        edit.findViewById(R.id.ivProfilePic).performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        edit.findViewById(R.id.btUpdate).performClick();
        // After the update the stored picture URL must start with the prefix the service gives to
        // uploaded rider pictures.
        assertTrue(Screens.waitFor(() -> String.valueOf(AppActivity.getInstance().getDbHelper().getProfilepic())
                .startsWith("https://api.rideservice.example/pics/rider1-")));
    }

    @Test
    public void changeNumberAfterVerification() {
        RideService.addRider("hal@example.com", "pw", "Hal", "Yu", "673", "7123462");
        ProfileActivity profile = profileOf("hal@example.com", "pw");
        // Tapping the phone number shows a dialog whose Next button starts verification for a
        // result on the profile screen.
        profile.findViewById(R.id.tvText5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btNext).performClick();
        verify(profile, "8877665");
        ProfileActivity updated = Screens.open(ProfileActivity.class, started());
        // The new profile screen shows the verified number and keeps the country code as it was.
        assertTrue(Screens.waitFor(() -> text(updated, R.id.tvText5).equals("8877665")));
        assertEquals("673", text(updated, R.id.tvCC));
    }

    @Test
    public void emergencyContactIsSavedAndShownAgain() {
        RideService.addRider("ida@example.com", "pw", "Ida", "Wu", "673", "7123463");
        profileOf("ida@example.com", "pw").findViewById(R.id.tvEmergencycontact).performClick();
        EmergencyContactActivity contact = Screens.open(EmergencyContactActivity.class, started());
        type(contact, R.id.tvFirstlast, "Max Wu");
        type(contact, R.id.tvExample, "Brother");
        contact.findViewById(R.id.btDone).performClick();
        // Checked without waiting: the refused Done press must not have started any screen.
        assertNull("an empty field keeps the form open", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(contact, R.id.tvPhoneeg, "7000111");
        contact.findViewById(R.id.btDone).performClick();
        // The contact is saved after the service answers, so the test waits until the store has
        // one.
        assertTrue(Screens.waitFor(() -> AppActivity.getInstance().getDbHelper().getEm() != null));
        assertEquals("Update Successful", ShadowToast.getTextOfLatestToast());
        EmergencyResponse stored = AppActivity.getInstance().getDbHelper().getEm();
        // Name, relationship and phone are joined in one string so a single assert checks all
        // three stored fields.
        assertEquals("Max Wu|Brother|7000111", stored.getName() + "|" + stored.getRelationship() + "|" + stored.getPhone_no());
        // Both screens are opened again to check that they read the stored contact back.
        EmergencyContactActivity again = Screens.open(EmergencyContactActivity.class, new Intent());
        assertEquals("Max Wu", text(again, R.id.tvFirstlast));
        assertEquals("7000111", text(again, R.id.tvPhoneeg));
        ProfileActivity profile = Screens.open(ProfileActivity.class, new Intent());
        assertEquals("7000111", text(profile, R.id.tvText8));
    }

    @Test
    public void logOutFromDrawerForgetsRiderAndShowsLoginForm() {
        RideService.addRider("jo@example.com", "pw", "Jo", "Ma", "673", "7123464");
        // The chat manager is taken before login so the same instance can be watched being set and
        // then cleared.
        ChatClientManager chat = AppActivity.getInstance().getChatClientManager();
        assertEquals(PickupActivity.class.getName(), logIn("jo@example.com", "pw"));
        assertTrue(Screens.waitFor(() -> chat.getChatClient() != null));
        PickupActivity home = Screens.open(PickupActivity.class, new Intent());
        Screens.next();
        ((NavigationView) home.findViewById(R.id.navigation_menu)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The log-out item starts the login screen and clears the stored email.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertNull(AppActivity.getInstance().getDbHelper().getEmail());
        assertTrue(Screens.waitFor(() -> chat.getChatClient() == null));
        launch();
        // With nothing stored, a launch keeps the login form, so no screen starts and started
        // returns null after its wait.
        assertNull(started());
    }
}
