/*
 * Checks where the splash screen sends the user: with no saved user id it starts LoginActivity,
 * and once AppPreferences holds one it starts MainActivity.
 */
package meldarel.smartmeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meldarel.smartmeter.pref.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String routeAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs two seconds of queued main-looper work, so a start that the splash posts with a
        // delay of up to two seconds has already happened here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutSavedUserOpensLogin() {
        assertEquals(LoginActivity.class.getName(), routeAfterSplash());
    }

    @Test
    public void withSavedUserOpensHome() {
        // Stored before the activity is built, so the splash reads it while deciding.
        AppPreferences.getInstance().setUserID("c1");
        assertEquals(MainActivity.class.getName(), routeAfterSplash());
    }
}
