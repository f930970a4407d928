/*
 * Checks that the launcher sends a logged-out user to the login screen and finishes itself. After
 * logIn, the same launcher sends the user to the home listing instead.
 */
package com.dorterix.userapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherOpensLoginWhenLoggedOutAndHomeWhenLoggedIn() {
        Activity launcher = open(LauncherActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, launcher.isFinishing());

        // The second launch reads the session that logIn changed, so the same activity must choose
        // a different target.
        logIn();
        launcher = open(LauncherActivity.class);
        assertEquals(HomeListingActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
