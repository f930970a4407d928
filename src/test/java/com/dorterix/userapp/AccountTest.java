/*
 * Robolectric tests that drive the account screens by typing into fields and clicking views. They
 * use helpers inherited from AppTestBase, such as open, openNext, type, click, waitFor and
 * waitForToast. Each test waits for the asynchronous reply, then checks the session, the started
 * screen and the state recorded by the backend test server. The validation tests walk tables whose
 * rows pair field values with the string-resource name of the expected snackbar. Each row is
 * checked in turn on one reused activity.
 */
package com.dorterix.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The account screens: log in, register, forgot password, edit profile, change password, log out
 * and the server's "401".
 */
public class AccountTest extends AppTestBase {
    /**
     * The rider's password at the backend. Tests compare backend.passwordOf(RIDER_EMAIL) to it to
     * prove a refused change left it alone.
     */
    private static final String PASSWORD = "secret1";
    /**
     * Toast expected whenever the server answers "401".
     */
    private static final String EXPIRED = "Your session has expired. Please log in again.";

    // ---- log in ---------------------------------------------------------------------------------

    @Test
    public void logInOpensHomeAndStoresTheSession() {
        // Set before login so the test can check that this id reaches the server as the device
        // token.
        session().createUserDeviceId("token-1");
        Activity login = open(LoginActivity.class);
        type(login, R.id.etEmail, RIDER_EMAIL);
        type(login, R.id.etPassword, PASSWORD);
        click(login, R.id.rlLogin);

        // The login reply is asynchronous. The screen finishing is the sign it arrived.
        waitFor("login reply", login::isFinishing);
        openNext(login, HomeListingActivity.class);
        assertTrue(session().isUserLoggedIn());
        assertEquals(RIDER_ID, session().getUserId());
        assertEquals(RIDER_EMAIL, session().getUserEmail());
        assertEquals("token-1", backend.deviceTokenOf(RIDER_ID));
    }

    @Test
    public void logInChecksTheFieldsThenShowsTheServerRefusal() {
        // Each click shows one snackbar. The test expects the checks in order: empty email, then a
        // malformed email ("rider@example" has no dot after the @), then an empty password.
        Activity login = open(LoginActivity.class);
        click(login, R.id.rlLogin);
        assertEquals(login.getString(R.string.email_empty), snackbarText(login));

        type(login, R.id.etEmail, "rider@example");
        click(login, R.id.rlLogin);
        assertEquals(login.getString(R.string.invalid_email), snackbarText(login));

        type(login, R.id.etEmail, RIDER_EMAIL);
        click(login, R.id.rlLogin);
        assertEquals(login.getString(R.string.password_empty), snackbarText(login));

        type(login, R.id.etPassword, "wrong-password");
        click(login, R.id.rlLogin);
        // A server refusal must leave the user on login, with nothing started and no session.
        waitForToast("The password is incorrect.");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(session().isUserLoggedIn());
    }

    // ---- register -------------------------------------------------------------------------------

    @Test
    public void registerFromLoginOpensHomeWithTheNewAccount() {
        session().createUserDeviceId("token-2");
        Activity login = open(LoginActivity.class);
        click(login, R.id.llRegister);
        Activity register = openNext(login, RegisterActivity.class);
        fillRegistration(register, "Asha", "Kumar", "asha@example.com", "9876500003", "asha123");
        click(register, R.id.rlRegister);

        waitFor("register reply", register::isFinishing);
        assertStarted(register, HomeListingActivity.class);
        // Proves RegisterActivity also finished the login screen that opened it.
        assertTrue(login.isFinishing());
        String id = backend.userIdOf("asha@example.com");
        assertEquals("asha123", backend.passwordOf("asha@example.com"));
        assertEquals("token-2", backend.deviceTokenOf(id));
        assertTrue(session().isUserLoggedIn());
        assertEquals(id, session().getUserId());
        assertEquals("asha@example.com", session().getUserEmail());
    }

    @Test
    public void registerChecksEachFieldAndRefusesAKnownEmail() {
        Activity register = open(RegisterActivity.class);
        // Each row holds the five field values and the resource name of the first failing check. "
        // " counts as empty because fields are trimmed. "asha1" (5) and "asha1234567890xy" (16)
        // fall outside 6 to 15.
        String[][] cases = {
                {"", "Kumar", "asha@example.com", "9876500003", "asha123", "first_name_empty"},
                {"Asha", " ", "asha@example.com", "9876500003", "asha123", "last_name_empty"},
                {"Asha", "Kumar", "", "9876500003", "asha123", "email_empty"},
                {"Asha", "Kumar", "asha@", "9876500003", "asha123", "invalid_email"},
                {"Asha", "Kumar", "asha@example.com", "", "asha123", "phone_empty"},
                {"Asha", "Kumar", "asha@example.com", "9876500003", "", "password_empty"},
                {"Asha", "Kumar", "asha@example.com", "9876500003", "asha1", "password_length"},
                {"Asha", "Kumar", "asha@example.com", "9876500003", "asha1234567890xy", "password_length"},
        };
        for (String[] c : cases) {
            // Every field is retyped each round, so values from the previous row cannot carry
            // over.
            fillRegistration(register, c[0], c[1], c[2], c[3], c[4]);
            click(register, R.id.rlRegister);
            // Turns the name into a resource id. The name is also the assertion message, so a
            // failure says which row broke.
            int message = register.getResources().getIdentifier(c[5], "string", register.getPackageName());
            assertEquals(c[5], register.getString(message), snackbarText(register));
        }
        // No failed row may reach the server.
        assertNull(backend.userIdOf("asha@example.com"));

        // RIDER_EMAIL already exists, so the server refuses it and the stored password must stay
        // the same.
        fillRegistration(register, "Riya", "Sharma", RIDER_EMAIL, "9876500001", "another1");
        click(register, R.id.rlRegister);
        waitForToast("This email is already registered.");
        assertFalse(register.isFinishing());
        assertFalse(session().isUserLoggedIn());
        assertEquals(PASSWORD, backend.passwordOf(RIDER_EMAIL));
    }

    // ---- forgot password ------------------------------------------------------------------------

    @Test
    public void forgotPasswordFromLoginSendsTheReset() {
        Activity login = open(LoginActivity.class);
        click(login, R.id.txtForgotPswd);
        Activity forgot = openNext(login, ForgotPswdActivity.class);
        type(forgot, R.id.etEmail, RIDER_EMAIL);
        click(forgot, R.id.rlSubmit);

        waitForToast("We have sent password reset instructions to " + RIDER_EMAIL + ".");
        assertTrue(forgot.isFinishing());
        // Exactly one reset request was recorded, for the rider's email.
        assertEquals(Collections.singletonList(RIDER_EMAIL), backend.resetRequests());
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheServerMessageAndStays() {
        Activity forgot = open(ForgotPswdActivity.class);
        type(forgot, R.id.etEmail, "nobody@example.com");
        click(forgot, R.id.rlSubmit);

        waitForToast("No account is registered with this email.");
        assertFalse(forgot.isFinishing());
        // An unknown email must not be recorded as a reset request.
        assertTrue(backend.resetRequests().isEmpty());
    }

    // ---- edit profile ---------------------------------------------------------------------------

    @Test
    public void editProfileSavesTheNewNameAndPhone() {
        logIn();
        Activity profile = openProfile();
        click(profile, R.id.txtEdit);
        Activity edit = openNext(profile, EditProfileActivity.class);
        // The form is pre-filled from the profile screen's loaded data.
        assertEquals("Riya", text(edit.getWindow().getDecorView(), R.id.etFirstName));
        assertEquals("Sharma", text(edit.getWindow().getDecorView(), R.id.etLastName));
        assertEquals(RIDER_EMAIL, text(edit.getWindow().getDecorView(), R.id.etEmail));
        assertEquals("9876500001", text(edit.getWindow().getDecorView(), R.id.etPhone));

        type(edit, R.id.etFirstName, "Riya Anne");
        type(edit, R.id.etLastName, "Verma");
        type(edit, R.id.etPhone, "9876500099");
        click(edit, R.id.rlSave);
        waitForToast("Profile updated successfully.");
        assertTrue(edit.isFinishing());
        // The open profile screen shows the saved values before any refetch, with the name as
        // first and last joined by a space.
        assertEquals("Riya Anne Verma", text(profile.getWindow().getDecorView(), R.id.txtUserName));
        assertEquals("9876500099", text(profile.getWindow().getDecorView(), R.id.txtPhone));

        Activity reopened = openProfile();   // a fresh fetch shows what the server now holds
        assertEquals("Riya Anne Verma", text(reopened.getWindow().getDecorView(), R.id.txtUserName));
        assertEquals("9876500099", text(reopened.getWindow().getDecorView(), R.id.txtPhone));
    }

    // ---- change password ------------------------------------------------------------------------

    @Test
    public void changePasswordStoresItAndLogsOut() {
        logIn();
        Activity profile = openProfile();
        click(profile, R.id.llChangePswd);
        Activity change = openNext(profile, ChangePasswordActivity.class);
        fillPasswords(change, PASSWORD, "newpass1", "newpass1");
        click(change, R.id.rlSubmit);

        // The exact server message is awaited before checking the stored password and the return
        // to login.
        waitForToast("Password changed successfully. Please login the app with new password to continue.");
        assertEquals("newpass1", backend.passwordOf(RIDER_EMAIL));
        assertSentToLogin(change);
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPasswordAtTheServer() {
        logIn();
        Activity change = open(ChangePasswordActivity.class);
        // Checks run old, new, new length, confirm, confirm length, mismatch. So "new1" (4) fails
        // on the new password before confirm is looked at, and "newpass1234567890" (17) fails on
        // confirm.
        String[][] cases = {
                {"", "newpass1", "newpass1", "old_pswd_empty"},
                {PASSWORD, "", "newpass1", "new_pswd_empty"},
                {PASSWORD, "new1", "new1", "password_length"},
                {PASSWORD, "newpass1", "", "confirm_pswd_empty"},
                {PASSWORD, "newpass1", "newpass1234567890", "password_length"},
                {PASSWORD, "newpass1", "newpass2", "pswd_not_match"},
        };
        for (String[] c : cases) {
            fillPasswords(change, c[0], c[1], c[2]);
            click(change, R.id.rlSubmit);
            int message = change.getResources().getIdentifier(c[3], "string", change.getPackageName());
            assertEquals(c[3], change.getString(message), snackbarText(change));
        }

        // Passes every local check, so only the server can refuse the wrong old password.
        fillPasswords(change, "secret9", "newpass1", "newpass1");
        click(change, R.id.rlSubmit);
        waitForToast("Your old password is incorrect.");
        assertFalse(change.isFinishing());
        assertTrue(session().isUserLoggedIn());
        assertEquals(PASSWORD, backend.passwordOf(RIDER_EMAIL));
    }

    // ---- log out --------------------------------------------------------------------------------

    @Test
    public void logOutFromProfileAfterConfirmingClearsTheSession() throws IOException {
        // Registers the token first, so its removal at logout can be observed through
        // deviceTokenOf.
        serverLogIn("token-1");
        session().createUserDeviceId("token-1");
        logIn();
        Activity profile = openProfile();
        click(profile, R.id.rlLogout);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // performClick returns true only when a click listener handled the press.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        waitFor("logout reply", profile::isFinishing);
        assertSentToLogin(profile);
        assertNull(backend.deviceTokenOf(RIDER_ID));
    }

    // ---- a "401" ends the session ---------------------------------------------------------------

    @Test
    public void aSessionTheServerDoesNotKnowReturnsToLogin() {
        // The session looks logged in, but its user id is unknown to the server, so the profile
        // fetch gets "401".
        logInAsUnknownUser();
        Activity profile = open(ProfileActivity.class);
        waitForToast(EXPIRED);
        assertSentToLogin(profile);

        logInAsUnknownUser();
        // Forgets the first round's toast, so the next wait must see a new EXPIRED toast.
        ShadowToast.reset();
        Activity change = open(ChangePasswordActivity.class);
        fillPasswords(change, PASSWORD, "newpass1", "newpass1");
        click(change, R.id.rlSubmit);
        waitForToast(EXPIRED);
        assertSentToLogin(change);
    }

    // ---- helpers --------------------------------------------------------------------------------

    private Activity openProfile() {
        Activity profile = open(ProfileActivity.class);
        // The profile counts as loaded only once both the name and the active-since text are set.
        waitFor("profile", () -> !text(profile.getWindow().getDecorView(), R.id.txtUserName).isEmpty()
                && !text(profile.getWindow().getDecorView(), R.id.txtActiveSince).isEmpty());
        return profile;
    }

    private void logInAsUnknownUser() {
        logIn();
        // Replaces the real id with one the server does not hold.
        session().setUserId("999");
    }

    /** Registers the device token at the server as a log in from another run of the app would. */
    private void serverLogIn(String token) throws IOException {
        // Same form fields the login request carries, posted straight to the backend with a
        // blocking call.
        FormBody form = new FormBody.Builder().add("email", RIDER_EMAIL).add("password", PASSWORD)
                .add("device_token", token).add("device_type", "android").build();
        // execute blocks until the reply. Closing it frees the connection.
        new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "userLogin").post(form).build())
                .execute().close();
        assertEquals(token, backend.deviceTokenOf(RIDER_ID));
    }

    private static void fillRegistration(Activity register, String first, String last, String email, String phone, String password) {
        type(register, R.id.etFirstName, first);
        type(register, R.id.etLastName, last);
        type(register, R.id.etEmail, email);
        type(register, R.id.etPhone, phone);
        type(register, R.id.etPassword, password);
    }

    private static void fillPasswords(Activity change, String old, String fresh, String confirm) {
        type(change, R.id.etOldPswd, old);
        type(change, R.id.etNewPswd, fresh);
        type(change, R.id.etConfirmPswd, confirm);
    }

    /** The session is gone, the screen closed and the login screen started. */
    private void assertSentToLogin(Activity from) {
        // After clearAllData the user id reads as "".
        assertFalse(session().isUserLoggedIn());
        assertEquals("", session().getUserId());
        assertTrue(from.isFinishing());
        assertStarted(from, LoginActivity.class);
    }

    private static void assertStarted(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // started screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", next != null);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    /**
     * Text of the snackbar showing now (the last one added under the activity's root). It is then
     * left to time out: a snackbar shown while another is up waits behind it, only weakly held, and
     * a garbage collection in between would drop it.
     */
    private String snackbarText(Activity activity) {
        // Runs pending main-thread work so the snackbar is attached before the view tree is
        // searched.
        idle();
        TextView found = lastSnackbarText(activity.getWindow().getDecorView());
        assertTrue("no snackbar", found != null);
        String text = found.getText().toString();
        // LENGTH_LONG lasts 2750 ms, so 3 seconds lets this snackbar time out before the next case
        // shows its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return text;
    }

    /**
     * Depth-first search where a later child overrides an earlier match. The last snackbar added
     * wins.
     */
    private static TextView lastSnackbarText(View view) {
        TextView found = null;
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            found = (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView inner = lastSnackbarText(group.getChildAt(i));
                if (inner != null) {
                    found = inner;
                }
            }
        }
        return found;
    }
}
