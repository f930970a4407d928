/*
 * Gives every Robolectric test in the app its own stub backend, with a clock fixed at local noon,
 * and points the app's global URLs at it before anything is opened. Subclasses build state through
 * the helpers. logIn writes a session, and placePhoneAt grants location and sets a last known GPS
 * fix. open and openNext build activities and then drain the main looper. waitFor and settle poll
 * a condition while draining the looper, so replies finished on background threads get delivered.
 * Static activity instances are cleared before each test so none from an earlier test is seen.
 */
package com.dorterix.userapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorterix.stub.StubBackend;
import com.dorterix.utils.Global;
import com.dorterix.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh stub backend, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * logIn stores this id, and EventsTest also sends it straight to the backend and checks the
     * server's favourites under it.
     */
    protected static final String RIDER_ID = "101";
    protected static final String RIDER_EMAIL = "rider@example.com";

    /**
     * Replaced in each startBackend and shut down in stopBackend, so no two tests share server
     * state.
     */
    protected StubBackend backend;
    protected Application app;

    /** The backend's clock stands at noon today, so "running now" and "later today" hold at any hour. */
    @Before
    public void startBackend() {
        // The zone is read once, so the fixed instant and the clock's zone agree: the clock reads
        // 12:00 local time whatever zone the machine uses.
        ZoneId zone = ZoneId.systemDefault();
        backend = StubBackend.start(Paths.get(StubBackend.DEFAULT_SEED),
                Clock.fixed(LocalDate.now(zone).atTime(12, 0).atZone(zone).toInstant(), zone));
        // Set before any activity is built, so the app's requests reach this test's server; a
        // subclass may point baseUrl elsewhere afterwards.
        Global.baseUrl = backend.url();
        Global.directionsUrl = backend.url() + "directions/";
        app = RuntimeEnvironment.getApplication();
        // Clearing these static references keeps an activity from an earlier test from being seen
        // by this one.
        HomeListingActivity.instance = null;
        CurrentRideActivity.instance = null;
        ProfileActivity.instance = null;
        LoginActivity.instance = null;
        FilterActivity.instance = null;
    }

    @After
    public void stopBackend() {
        backend.shutdown();
    }

    /**
     * Returns a new manager on each call; logIn writes through three of them and tests read
     * through others over the same application.
     */
    protected SessionManager session() {
        return new SessionManager(app);
    }

    /** Stores the session as a successful login does. */
    protected void logIn() {
        session().setUserLoginStatus(true);
        session().setUserId(RIDER_ID);
        session().setUserEmail(RIDER_EMAIL);
    }

    /** Grants location and puts the phone at the given place. */
    protected void placePhoneAt(double lat, double lng) {
        // Both fine and coarse are granted, so a check for either one passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Unlike simulateLocation, which EventsTest.movePhoneTo uses, this only sets what
        // getLastKnownLocation returns.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity to resumed and visible; idle then runs work it posted, so
        // the caller gets an activity past its first main-thread tasks.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Opens the screen that the given activity started last. */
    protected Activity openNext(Activity from, Class<? extends Activity> expected) {
        // Taking the intent removes it from the shadow's queue, so each started screen can be
        // opened once; a later call sees the next one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", next != null);
        // Compares class names so a wrong screen fails here with the started component in the
        // message, not later with a cast error.
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
        return open(expected, next);
    }

    protected void idle() {
        // Runs only tasks already due on the main looper; it does not wait for other threads,
        // which is what waitFor adds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets server replies and background tasks reach the main thread until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // Each pass drains the looper, checks the condition and then sleeps 20 ms so background
        // threads can post. Within the 15 s cap that allows at most about 750 passes.
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed and looping on.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until no request has reached the server for a while and every reply has landed. */
    protected void settle() {
        // These are one-element arrays because the lambda can capture only effectively final
        // locals. seen starts at -1, so the first pass always records the count and starts the
        // quiet period.
        int[] seen = {-1};
        long[] since = {0};
        waitFor("the app's requests to settle", () -> {
            int count = backend.requestCount();
            if (count != seen[0]) {
                seen[0] = count;
                since[0] = System.currentTimeMillis();
            }
            // Becomes true 300 ms after the count last changed. For example, with counts 4, 4, 5,
            // the change to 5 restarts the timer, and settle returns 300 ms later if nothing else
            // arrives.
            return System.currentTimeMillis() - since[0] > 300;
        });
    }

    protected void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with this text no longer counts
        // once another has followed.
        waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so clicking a view with
        // nothing attached also fails the test.
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
