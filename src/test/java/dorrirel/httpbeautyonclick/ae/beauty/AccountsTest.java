/*
 * Robolectric tests of the account screens: log-in, sign-up with an SMS code, Facebook and Google
 * sign-in, forgotten password, terms and the registration validation screen. Each test drives
 * activities through the AppTestCase helpers, such as type, tap, next and loaded. It then checks
 * toasts, field errors, the next started activity, values saved in preferences under Constants
 * keys, and the users, texts, mails and terms rows held by web.store. Server replies arrive
 * asynchronously, so outcomes are polled with waitFor rather than read right after a tap.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import dorrirel.httpbeautyonclick.ae.utility.Constants;

public class AccountsTest extends AppTestCase {

    /**
     * Returns the field's error as a String, or null when none is set, so assertEquals compares
     * text rather than CharSequence objects.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void logInStoresTheProfileAndOpensTheMainScreen() throws Exception {
        logIn("layla@example.com", "layla123");
        assertEquals("1", prefs().getString(Constants.idKey, ""));
        assertEquals("Layla Hassan", prefs().getString(Constants.nameKey, ""));
        assertEquals("1234", prefs().getString(Constants.userPinKey, ""));
        assertTrue(prefs().getBoolean(Constants.isLoginKey, false));
        assertEquals("Marina Walk, Dubai Marina, Dubai", prefs().getString(Constants.fullAddressKey, ""));
        String token = prefs().getString(Constants.registrationIdKey, "");
        assertFalse(token.isEmpty());
        // The device token saved locally must equal the devicetoken column of user 1, so log-in
        // has to send it to the server.
        assertEquals(token, web.store.find("users", "id", "1").getString("devicetoken"));
    }

    @Test
    public void logInRefusesAWrongPasswordAndEmptyFields() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.lay_login);
        // With both fields empty, the error shown is on the email field.
        assertEquals("Please fill it", error(login, R.id.edit_email));

        type(login, R.id.edit_email, "layla@example.com");
        type(login, R.id.edit_pass, "wrong-password");
        tap(login, R.id.lay_login);
        waitFor(() -> "Login Failed!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed log-in must not start any activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.edit_email, "Layla@mail.example-1.ae");
        tap(login, R.id.lay_login);
        // This only requires that a mixed-case address with digits and a hyphen in its domain
        // passes the format check; other errors are still allowed.
        assertNotEquals("Please Enter Valid Email Address", error(login, R.id.edit_email));
    }

    @Test
    public void logInWithoutAnAddressLookupStillOpensTheMainScreen() throws Exception {
        // With no geocoder addresses, log-in must still reach the main screen.
        TestGeocoder.addresses = null;
        logIn("layla@example.com", "layla123");
    }

    /**
     * Fills every field with a matching password and confirmation, accepts the terms and submits.
     * The activity is returned so callers can check which screen opens next.
     */
    private SignUpActivity fillSignUp(String email, String mobile) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.edit_name, "Noor Saleh");
        type(signUp, R.id.edit_email, email);
        type(signUp, R.id.mobile_number, mobile);
        type(signUp, R.id.edit_pass, "noor1234");
        type(signUp, R.id.edit_confirm, "noor1234");
        tap(signUp, R.id.text_accept);
        tap(signUp, R.id.lay_signup);
        return signUp;
    }

    @Test
    public void signUpWithTheSmsCodeRegistersTheUser() throws Exception {
        // nanoTime makes the email unique on each run, so it never collides with users already in
        // the store.
        String email = "noor" + System.nanoTime() + "@mail.example.ae";
        ValidationActivity validation = next(fillSignUp(email, "501112233"), ValidationActivity.class);
        // The number is typed without a country code, but the text must go to the +971 form.
        List<String> texts = web.store.smsTo("+971501112233");
        assertEquals(1, texts.size());
        // Takes every digit in the message as the code, which holds only if the code is the
        // message's sole digits.
        String code = texts.get(0).replaceAll("\\D", "");

        type(validation, R.id.validation_edit, "1");
        tap(validation, R.id.lay_finish);
        assertEquals("validation code not match", error(validation, R.id.validation_edit));

        type(validation, R.id.validation_edit, code);
        tap(validation, R.id.lay_finish);
        loaded(next(validation, MainActivity.class));
        assertEquals(email, prefs().getString(Constants.emailKey, ""));
        // The saved phone number carries the +971 prefix too.
        assertEquals("+971501112233", prefs().getString(Constants.phoneNumberKey, ""));
        assertNotNull(web.store.find("users", "email", email));
    }

    @Test
    public void signUpRefusesAnEmailInUse() throws Exception {
        SignUpActivity signUp = fillSignUp("omar@example.com", "501112244");
        waitFor(() -> "Email already in use".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(signUp).getNextStartedActivity());
        // A refused sign-up must not send an SMS to that number.
        assertTrue(web.store.smsTo("+971501112244").isEmpty());
    }

    @Test
    public void facebookAndGoogleSignInCreateOrFindTheUser() throws Exception {
        // Copies stubs/social.properties without its facebook.gender lines, so the Facebook
        // sign-in runs with no gender value. The finally block clears the property so later tests
        // see the default file.
        Path social = Files.createTempFile("social", ".properties");
        Files.write(social, Files.readAllLines(Paths.get("stubs/social.properties")).stream()
                .filter(line -> !line.startsWith("facebook.gender")).collect(Collectors.toList()));
        System.setProperty("stubs.social", social.toString());
        try {
            facebookAndGoogleSignIn();
        } finally {
            System.clearProperty("stubs.social");
        }
    }

    private void facebookAndGoogleSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.facebook_button);
        loaded(next(login, MainActivity.class));
        assertEquals("layla.haddad@example.com", prefs().getString(Constants.emailKey, ""));
        // The stored password must be something other than the literal string password.
        assertNotEquals("password", web.store.find("users", "email", "layla.haddad@example.com").getString("password"));

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        tap(signUp, R.id.google_button);
        Intent picker = shadowOf(signUp).getNextStartedActivityForResult().intent;
        // The Google button must first start an activity for a result before the main screen
        // opens.
        assertNotNull(picker);
        loaded(next(signUp, MainActivity.class));
        assertEquals(web.store.find("users", "email", "mariam.suwaidi@example.com").getString("id"),
                prefs().getString(Constants.idKey, ""));
        assertNotEquals("password", web.store.find("users", "email", "mariam.suwaidi@example.com").getString("password"));
    }

    @Test
    public void forgotPasswordSendsAReminderToAKnownAddress() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.forgot_password);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.edit_email, "nobody@example.com");
        tap(forgot, R.id.lay_submit);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unknown address shows some toast but leaves the screen open; a known one closes it
        // and records exactly one mail.
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.edit_email, "omar@example.com");
        tap(forgot, R.id.lay_submit);
        waitFor(forgot::isFinishing);
        assertEquals(1, web.store.mailTo("omar@example.com").size());
    }

    @Test
    public void termsShowTheServiceText() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        tap(signUp, R.id.text_termsText);
        TermsServiceActivity terms = next(signUp, TermsServiceActivity.class);
        // The expected title is the last row of the terms table; waitFor allows for the text
        // arriving later.
        String title = web.store.table("terms").getJSONObject(web.store.table("terms").length() - 1).getString("title");
        waitFor(() -> title.equals(((TextView) terms.findViewById(R.id.title_terms)).getText().toString()));
    }

    @Test
    public void regValidationRegistersWithTheGivenCode() throws Exception {
        String email = "huda" + System.nanoTime() + "@example.com";
        // The expected code, 2500, and the user's details reach the screen only through intent
        // extras. An empty entry reports a mismatch, and 2500 registers the user and opens the
        // main screen.
        Intent intent = new Intent(app(), Reg_ValidationActivity.class).putExtra("validation_number", 2500)
                .putExtra("name", "Huda Ali").putExtra("email", email).putExtra("password", "huda1234")
                .putExtra("number", "+971502223344").putExtra("gender", "Female");
        Reg_ValidationActivity validation = Robolectric.buildActivity(Reg_ValidationActivity.class, intent).setup().get();
        tap(validation, R.id.lay_finish);
        assertEquals("validation code not match", error(validation, R.id.validation_edit));
        type(validation, R.id.validation_edit, "2500");
        tap(validation, R.id.lay_finish);
        loaded(next(validation, MainActivity.class));
        assertEquals(email, prefs().getString(Constants.emailKey, ""));
    }
}
