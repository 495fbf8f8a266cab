/*
 * Checks where the splash screen leads: to the login screen when no login flag is saved, and to
 * the main screen when the flag is set in the app's preferences. Unlike the AppTestCase
 * subclasses, it starts no web service and sets up no device state.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import dorrirel.httpbeautyonclick.ae.utility.Constants;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent afterSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper's clock forward three seconds, so the splash screen's delayed
        // hand-off has run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // A finishing splash screen is not left on the back stack under the next screen.
        assertTrue(splash.isFinishing());
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newUserIsTakenToTheLoginScreen() {
        Intent next = afterSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started from the splash screen's own intent, so any extras that
        // intent carries reach it.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.lay_login).getVisibility());
        assertTrue(login.findViewById(R.id.edit_email).isShown());
    }

    @Test
    public void loggedInUserIsTakenToTheMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .edit().putBoolean(Constants.isLoginKey, true).commit();
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
