/*
 * Drives the account screens reached from the More tab through the UI, then checks the outcome in
 * two places: the app's SFStore values and the backend's users and support data. Most tests start
 * from moreTab, follow each started intent with next, fill fields with type and press buttons with
 * click. They then wait for the web answer with waitFor or waitForAlert. When a form fails its own
 * field check, the alert appears first, so the test dismisses it before retrying with corrected
 * input. Signed-in state is read back through a fresh SFStore each time, so assertions see
 * whatever the activity last wrote.
 */
package com.obnovia;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.obnovia.utils.SFStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in, sign up, forgot password, log out, profile, password, support, the More tab's pages and
 * share.
 */
public class AccountTest extends BaseTest {

    /**
     * Builds a new SFStore over the application context on every call; nothing is cached, so each
     * read reflects the app's latest write.
     */
    private static SFStore store() {
        return new SFStore(RuntimeEnvironment.getApplication());
    }

    /**
     * Clicking the sign-in row while signed out starts LoginActivity; next asserts that class and
     * builds it with the same intent.
     */
    private static LoginActivity loginScreen() throws Exception {
        click(moreTab(), R.id.rel_sign_in);
        return next(LoginActivity.class);
    }

    @Test
    public void signInKeepsTheUserAndOpensHomeWhereMoreOffersLogout() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.et_email, "demo@example.com");
        type(login, R.id.et_password, "secret12");
        click(login, R.id.btn_login);
        // The login request finishes off the main thread, so the test waits until an activity
        // start is queued rather than for a fixed time.
        waitFor(BaseTest::started);
        assertTrue(login.isFinishing());
        // The empty default makes an unset u_id read as "", which the refusal tests use to show
        // that no user was kept.
        assertEquals("1", store().getString("u_id", ""));
        assertEquals("Demo", store().getString("f_name", ""));
        assertEquals("demo@example.com", store().getString("email_id", ""));

        // getNextStartedActivity removes the intent from the queue, unlike the peek in started, so
        // it can be read only once here.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ControlTabActivity.class.getName(), home.getComponent().getClassName());
        // The bitwise AND is nonzero only when FLAG_ACTIVITY_CLEAR_TOP is among the intent's
        // flags, whatever other flags are set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A fresh activity is built so the More tab reads the stored user; its sign-in and sign-up
        // rows then read Logout and update profile.
        ControlTabActivity activity = moreTab();
        View more = activity.findViewById(android.R.id.content);
        assertEquals(activity.getString(R.string.Logout), text(more, R.id.tv_sign_in));
        assertEquals(activity.getString(R.string.update_profile), text(more, R.id.tv_sign_up));
    }

    @Test
    public void signInChecksItsFieldsAndShowsTheBackendsRefusal() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.et_email, "demo@example");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.field_error_email_address), waitForAlert());

        // The old alert must be dismissed, or the next waitForAlert would return at once with its
        // stale text.
        dialog().dismiss();
        type(login, R.id.et_email, "demo@example.com");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // This message comes from the backend's answer, not from app resources, so it shows the
        // request reached the server.
        assertEquals("Invalid email or password", waitForAlert());
        // A refused sign-in leaves u_id unset, so the empty default comes back.
        assertEquals("", store().getString("u_id", ""));
    }

    /**
     * Opens the forgot-password dialog, submits the email and waits until a newer dialog is the
     * latest. Returns the first dialog so callers can check whether it closed.
     */
    private static Dialog forgotPassword(String email) throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_forgot_pwd);
        Dialog forgot = dialog();
        ((EditText) forgot.findViewById(R.id.et_enter)).setText(email);
        forgot.findViewById(R.id.btn_ok).performClick();
        // The reference comparison works because ShadowDialog reports the most recent dialog; any
        // new alert makes it differ from forgot.
        waitFor(() -> dialog() != forgot);
        return forgot;
    }

    @Test
    public void forgotPasswordGivesAKnownEmailANewPassword() throws Exception {
        // A fresh user per test leaves the seed users untouched; the map is the backend's own, so
        // later reads see the server's changes.
        Map<String, String> user = BACKEND.users.get(newUser());
        Dialog forgot = forgotPassword(user.get("email_id"));
        assertFalse(forgot.isShowing());
        assertEquals("A new password has been sent to your email", waitForAlert());
        // The server replaced the stored password, which newUser set to secret12.
        assertNotEquals("secret12", user.get("password"));
    }

    @Test
    public void forgotPasswordRefusesAnUnknownEmailAndStaysOpen() throws Exception {
        Dialog forgot = forgotPassword("nobody@example.com");
        assertEquals("This email is not registered", waitForAlert());
        // On refusal the forgot dialog stays open, so the user can correct the address.
        assertTrue(forgot.isShowing());
    }

    /**
     * Opens registration and fills every field except email, with matching passwords, so each test
     * varies only the email and the confirmation.
     */
    private static RegistrationActivity signUpScreen() throws Exception {
        click(moreTab(), R.id.rel_sign_up);
        RegistrationActivity registration = next(RegistrationActivity.class);
        type(registration, R.id.et_f_name, "Ann");
        type(registration, R.id.et_l_name, "Lee");
        type(registration, R.id.et_mobile_no, "0411222333");
        type(registration, R.id.et_password, "pass12");
        type(registration, R.id.et_c_password, "pass12");
        return registration;
    }

    @Test
    public void signUpCreatesTheUserAndSignsItIn() throws Exception {
        RegistrationActivity registration = signUpScreen();
        type(registration, R.id.et_email, "ann.lee@example.com");
        click(registration, R.id.btn_submit);
        // A new user is signed in straight away, as the home start and the stored u_id below show.
        waitFor(BaseTest::started);
        assertEquals(ControlTabActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The stored u_id is the key the backend assigned, so the server record is looked up by
        // it.
        Map<String, String> user = BACKEND.users.get(store().getString("u_id", ""));
        assertEquals("ann.lee@example.com", user.get("email_id"));
        assertEquals("pass12", user.get("password"));
        assertEquals("Ann", store().getString("f_name", ""));
    }

    @Test
    public void signUpChecksItsFieldsAndRefusesATakenEmail() throws Exception {
        RegistrationActivity registration = signUpScreen();
        // This email is taken in the seed data, but the password mismatch typed next is rejected
        // first, before the taken email can be reported.
        type(registration, R.id.et_email, "demo@example.com");
        type(registration, R.id.et_c_password, "other");
        click(registration, R.id.btn_submit);
        assertEquals(registration.getString(R.string.field_error_msg_match_confirm_password), waitForAlert());

        dialog().dismiss();
        type(registration, R.id.et_c_password, "pass12");
        click(registration, R.id.btn_submit);
        // With the confirmation corrected, the form passes its checks and the backend refuses the
        // taken email.
        assertEquals("This email is already registered", waitForAlert());
        assertEquals("", store().getString("u_id", ""));
    }

    @Test
    public void logOutForgetsTheUser() throws Exception {
        // signIn writes the user straight to SFStore, so the More tab opens in its signed-in form.
        signIn();
        ControlTabActivity activity = moreTab();
        View more = activity.findViewById(android.R.id.content);
        assertEquals(activity.getString(R.string.Logout), text(more, R.id.tv_sign_in));
        click(activity, R.id.rel_sign_in);
        // Logout asks for confirmation; pressing OK clears the stored user and relabels the rows
        // on this same activity.
        dialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("", store().getString("u_id", ""));
        assertEquals(activity.getString(R.string.Sign_in), text(more, R.id.tv_sign_in));
        assertEquals(activity.getString(R.string.Sign_up), text(more, R.id.tv_sign_up));
    }

    @Test
    public void signedOutMoreAsksToSignInFirst() throws Exception {
        ControlTabActivity activity = moreTab();
        // With no user stored, My services shows login_first instead of opening a screen.
        click(activity, R.id.rel_my_services);
        assertEquals(activity.getString(R.string.login_first), waitForAlert());
    }

    @Test
    public void aboutAndContactShowTheBackendsPages() throws Exception {
        click(moreTab(), R.id.rel_about);
        final WebView about = (WebView) next(AboutUsActivity.class).findViewById(R.id.web_about_us);
        // The page content arrives from the backend later, so the test waits until the WebView has
        // received loadDataWithBaseURL.
        waitFor(() -> shadowOf(about).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("<h2>About us</h2>"));

        click(moreTab(), R.id.rel_contact_us);
        final WebView contact = (WebView) next(ContactUsActivity.class).findViewById(R.id.tv_contact);
        waitFor(() -> shadowOf(contact).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(contact).getLastLoadDataWithBaseURL().data.contains("help@example.com"));
    }

    /**
     * Once signed in, the sign-up row opens UpdateProfileActivity instead of registration.
     */
    private static UpdateProfileActivity profileScreen() throws Exception {
        signIn();
        click(moreTab(), R.id.rel_sign_up);
        return next(UpdateProfileActivity.class);
    }

    @Test
    public void updateProfileSavesTheNewValues() throws Exception {
        UpdateProfileActivity profile = profileScreen();
        View screen = profile.findViewById(android.R.id.content);
        // The fields are prefilled from the stored user; Test is the first name newUser gives
        // every user.
        assertEquals("Test", text(screen, R.id.et_f_name));
        assertEquals(store().getString("email_id", ""), text(screen, R.id.et_email));

        type(profile, R.id.et_f_name, "Tess");
        type(profile, R.id.et_mobile_no, "0499888777");
        click(profile, R.id.btn_submit);
        assertEquals("Profile updated successfully", waitForAlert());
        assertEquals("Tess", store().getString("f_name", ""));
        assertEquals("0499888777", store().getString("phone_no", ""));
        // The change is checked both in SFStore and on the backend's record for the same u_id.
        assertEquals("Tess", BACKEND.users.get(store().getString("u_id", "")).get("f_name"));
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() throws Exception {
        click(profileScreen(), R.id.btn_change_password);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change, R.id.et_current_pwd, "wrong1");
        type(change, R.id.et_new_password, "newpass");
        type(change, R.id.et_confirm_password, "newpass");
        click(change, R.id.btn_submit);
        // The backend refuses the wrong current password, and its message is what the alert shows.
        assertEquals("Current password is wrong", waitForAlert());

        dialog().dismiss();
        // secret12 is the password newUser gave this user.
        type(change, R.id.et_current_pwd, "secret12");
        type(change, R.id.et_confirm_password, "newpass");
        click(change, R.id.btn_submit);
        assertEquals("Password changed successfully", waitForAlert());
        assertEquals("newpass", BACKEND.users.get(store().getString("u_id", "")).get("password"));
    }

    @Test
    public void supportStoresTheSubjectAndComment() throws Exception {
        String id = signIn();
        click(moreTab(), R.id.rel_support);
        SupportActivity support = next(SupportActivity.class);
        type(support, R.id.et_comment, "It crashed");
        click(support, R.id.btn_submit);
        // The subject is left empty, so the form fails the app's field check.
        assertEquals(support.getString(R.string.field_error_subject), waitForAlert());

        dialog().dismiss();
        type(support, R.id.et_subject, "Help");
        click(support, R.id.btn_submit);
        assertEquals("Thank you, your message has been received", waitForAlert());
        // The newest message is the last entry in the backend's support list; earlier tests may
        // have added others.
        Map<String, String> message = BACKEND.support.get(BACKEND.support.size() - 1);
        assertEquals(id, message.get("u_id"));
        assertEquals("Help", message.get("subject"));
        assertEquals("It crashed", message.get("comment"));
    }

    @Test
    public void shareOffersTheAppsNameAndLink() throws Exception {
        click(moreTab(), R.id.rel_share);
        // Share starts a chooser straight away, so no waiting is needed; the actual send intent is
        // carried inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the app name, a blank line, then the app's store link.
        assertEquals("Obnovia\n\nhttps://play.google.com/store/apps/details?id=com.obnovia",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
