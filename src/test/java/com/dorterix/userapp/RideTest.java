/*
 * Drives the rider's ride flow against the backend: picking an event from the Active list,
 * requesting, cancelling, the driver accepting, moving, starting and completing, and the rating
 * that follows. Tests change ride state directly at the backend (acceptRide, startRide,
 * completeRide, moveDriver, or post as another client would). The app learns of each change
 * through a push message, fetchUserCurrentRide, or its own timers, which the tests trigger by
 * advancing the main looper instead of waiting. Map markers are told apart by their icon resource:
 * car_pin for drivers and loc_pin for the pickup or destination. Most tests first place the phone
 * at the same coordinates and keep ride ids taken from the backend.
 */
package com.dorterix.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorterix.fragments.ActiveFragment;
import com.dorterix.response.CurrentRideResponse;
import com.dorterix.services.MyFirebaseMessagingService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requesting a pickup, ride progress and push messages; then the rules they rest on: ride states
 * on the ride screen and the home banner, refused cancels (406/407/408), the home's no-driver timer
 * and a 401 on the home's current-ride call.
 */
public class RideTest extends AppTestBase {

    @Test
    public void requestPickupFromActiveListThenCancelAndLetTheTimerRunOut() {
        logIn();
        // The phone's position is the pickup point; three drivers are expected near it on the ride
        // screen.
        placePhoneAt(12.9756, 77.6050);
        HomeListingActivity home = open(HomeListingActivity.class);
        CurrentRideActivity ride = pickUpFromActiveList(home);
        assertEquals("Cubbon Park, Bengaluru", text(ride, R.id.txtDestination));
        waitFor("nearby drivers on the map", () -> markers(ride, R.drawable.car_pin).size() == 3);

        // The request is made on the ride screen, but the banner checked is the one on the home
        // screen, which was opened first and is still alive.
        click(ride, R.id.rlRequest);
        waitFor("the REQUESTING banner", () -> shown(home, R.id.rlCurrentRide));
        // The id is read from the backend's open ride for the rider, not from the app, so the
        // checks below see the server's state.
        String first = backend.currentRideId(RIDER_ID);
        assertEquals("requested", backend.rideStatus(first));
        assertEquals("REQUESTING", text(home, R.id.txtTime));
        assertEquals("Open Air Jazz Evening (Northside Events Co.)", text(home, R.id.txtEventName));

        // A cancel the server accepts shows the delete toast, hides the home banner and brings
        // back the request button.
        click(ride, R.id.rlCancel);
        waitForToast(ride.getString(R.string.current_ride_delete));
        assertEquals("cancelled", backend.rideStatus(first));
        assertFalse(shown(home, R.id.rlCurrentRide));
        assertTrue(shown(ride, R.id.rlRequest));

        // No driver takes the next request before the timer ends.
        click(ride, R.id.rlRequest);
        waitFor("the REQUESTING banner", () -> shown(home, R.id.rlCurrentRide));
        String second = backend.currentRideId(RIDER_ID);
        // Advancing the main looper by 61 seconds runs the pending no-driver timer without real
        // waiting. The cancel it sends is checked at the backend before the toast and the restored
        // button are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("the request cancelled at the server", () -> "cancelled".equals(backend.rideStatus(second)));
        assertEquals(ride.getString(R.string.no_driver_available), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(ride, R.id.rlRequest));
        assertFalse(shown(home, R.id.rlCurrentRide));
    }

    @Test
    public void aPlacePickedInTheSearchBecomesThePickup() {
        logIn();
        placePhoneAt(12.9756, 77.6050);
        HomeListingActivity home = open(HomeListingActivity.class);
        CurrentRideActivity ride = pickUpFromActiveList(home);
        waitFor("nearby drivers on the map", () -> markers(ride, R.drawable.car_pin).size() == 3);

        // Tapping the current location starts the Places Autocomplete screen. The test answers it
        // with Autocomplete.newResultIntent carrying a built Place.
        click(ride, R.id.txtCurrentLocation);
        Intent search = shadowOf(ride).getNextStartedActivity();
        assertEquals(Autocomplete.ACTION_AUTOCOMPLETE, search.getAction());
        // A place far from the phone, so only one driver is expected near it, at about 12.31,
        // 76.65.
        Place palace = Place.builder().setId("p1").setName("Mysuru Palace").setLatLng(new LatLng(12.3052, 76.6552)).build();
        shadowOf(ride).receiveResult(search, Activity.RESULT_OK, Autocomplete.newResultIntent(palace));
        assertEquals("Mysuru Palace", text(ride, R.id.txtCurrentLocation));
        // The picked place becomes the rider's latitude in the session, stored as the string
        // "12.3052".
        assertEquals("12.3052", session().getUserLatitude());
        waitFor("only the driver near the picked place", () -> markers(ride, R.drawable.car_pin).size() == 1);
        assertAt(markers(ride, R.drawable.car_pin).get(0), 12.31, 76.65);
    }

    @Test
    public void driverAcceptsDrivesAndCompletesThenTheRiderRates() {
        logIn();
        placePhoneAt(12.9756, 77.6050);
        HomeListingActivity home = open(HomeListingActivity.class);
        CurrentRideActivity ride = pickUpFromActiveList(home);
        click(ride, R.id.rlRequest);
        waitFor("the REQUESTING banner", () -> shown(home, R.id.rlCurrentRide));
        String rideId = backend.currentRideId(RIDER_ID);

        // Each state change is made at the backend first and then announced by a push of that
        // type, so whatever the app fetches on the push finds the new state.
        backend.acceptRide(rideId, "201");
        push("accepted");
        waitFor("the driver sheet", () -> "Arjun Mehta".equals(text(ride, R.id.txtName)));
        // The last broadcast the service sent must be limited to this app's package.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
        assertEquals("4.5", text(ride, R.id.txtDriverRating));
        assertEquals("Sedan", text(ride, R.id.txtVehicleType));
        assertEquals("Maruti Dzire", text(ride, R.id.txtVehicleModel));
        assertEquals("KA 01 AB 2201", text(ride, R.id.txtVehicleNumber));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(ride));
        // With CALL_PHONE granted before the tap, the call starts directly as ACTION_CALL to the
        // driver's tel: number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(ride, R.id.llCallUser);
        Intent call = shadowOf(ride).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9811100201", call.getDataString());
        waitFor("the route", () -> map(ride).getPolylines().size() == 1);
        // After acceptance, loc_pin marks the pickup at the phone's spot while the car starts at
        // 12.9716, 77.5946.
        assertAt(markers(ride, R.drawable.loc_pin).get(0), 12.9756, 77.6050);
        Marker car = markers(ride, R.drawable.car_pin).get(0);
        assertAt(car, 12.9716, 77.5946);

        driverMovesTheCar(rideId, car);

        backend.startRide(rideId);
        push("started");
        waitForToast("Your ride is started.");
        // Once started, the sheet is hidden, the car sits at the pickup and loc_pin moves to the
        // destination.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet(ride));
        assertAt(markers(ride, R.drawable.car_pin).get(0), 12.9756, 77.6050);
        assertAt(markers(ride, R.drawable.loc_pin).get(0), 12.9763, 77.5929);

        backend.completeRide(rideId);
        push("completed");
        // The wait looks for a dialog holding rating_bar, so an earlier progress dialog cannot end
        // it too soon.
        waitFor("the rating dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar) != null);
        View rating = ratingDialog();
        assertEquals("Arjun Mehta", text(rating, R.id.txtDriverName));
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(4);
        // settle runs after the rating change so that submitting sees the 4-star value.
        settle();
        assertTrue(rating.findViewById(R.id.rlSubmit).performClick());
        waitForToast("Thank you for your feedback.");
        // Submitting stores status rating_done with rating "4", closes the ride screen and hides
        // the home banner.
        assertEquals("rating_done", backend.rideStatus(rideId));
        assertEquals("4", backend.rideRating(rideId));
        assertTrue(ride.isFinishing());
        assertFalse(shown(home, R.id.rlCurrentRide));
    }

    @Test
    public void pushOpensTheRideScreenWhenNoneIsOpenAndANewTokenIsStored() {
        logIn();
        placePhoneAt(12.9756, 77.6050);
        HomeListingActivity home = open(HomeListingActivity.class);
        CurrentRideActivity ride = pickUpFromActiveList(home);
        click(ride, R.id.rlRequest);
        waitFor("the REQUESTING banner", () -> shown(home, R.id.rlCurrentRide));
        // With the ride screen closed, the accepted push below has to start a new
        // CurrentRideActivity itself.
        click(ride, R.id.rLayoutBack);
        assertTrue(ride.isFinishing());

        backend.acceptRide(backend.currentRideId(RIDER_ID), "201");
        MyFirebaseMessagingService service = push("accepted");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CurrentRideActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is the one used to open the screen, so its extras reach the new
        // activity.
        CurrentRideActivity opened = open(CurrentRideActivity.class, next);
        waitFor("the driver sheet", () -> "Arjun Mehta".equals(text(opened, R.id.txtName)));
        waitFor("the home banner", () -> "Volunteer is on its way to your location.".equals(text(home, R.id.txtLocation)));

        // A new messaging token must be saved as the session's device id.
        service.onNewToken("token-2");
        assertEquals("token-2", session().getUserDeviceId());
    }

    @Test
    public void rideScreenAndHomeBannerFollowRequestedAcceptedAndStarted() {
        logIn();
        placePhoneAt(12.9756, 77.6050);
        // The ride exists before home opens, so home learns of it only from its own current-ride
        // call.
        String rideId = requestedEarlier();
        HomeListingActivity home = openHomeWithBanner();
        assertEquals("REQUESTING", text(home, R.id.txtTime));
        assertEquals("Cubbon Park, Bengaluru", text(home, R.id.txtLocation));
        CurrentRideActivity ride = fromBanner(home);
        assertTrue(shown(ride, R.id.rlCancel));
        assertFalse(shown(ride, R.id.rlRequest));
        click(ride, R.id.rLayoutBack);

        backend.acceptRide(rideId, "201");
        // refresh refetches and waits until home's currentRideType matches the backend state.
        refresh(home, "accepted");
        // Once accepted, the REQUESTING time label is hidden and the location line turns into the
        // driver message.
        assertFalse(shown(home, R.id.txtTime));
        assertEquals("Volunteer is on its way to your location.", text(home, R.id.txtLocation));
        ride = fromBanner(home);
        assertEquals("Arjun Mehta", text(ride, R.id.txtName));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(ride));
        Marker car = markers(ride, R.drawable.car_pin).get(0);
        assertAt(car, 12.9716, 77.5946);
        driverMovesTheCar(rideId, car);
        click(ride, R.id.rLayoutBack);

        // A reply before the driver's start position is known leaves the banner as it was.
        JsonObject early = new Gson().toJsonTree(home.currentRideData).getAsJsonObject();
        // A JSON copy of home's current data with an empty start_latitude is handed straight to
        // the callback.
        early.getAsJsonObject("driver_details").getAsJsonObject("driver_lat_long").addProperty("start_latitude", "");
        home.onCurrentRideResponse(new Gson().fromJson(early, CurrentRideResponse.Data.class));
        assertEquals("Volunteer is on its way to your location.", text(home, R.id.txtLocation));

        backend.startRide(rideId);
        refresh(home, "started");
        // When the ride has started, the banner shows the destination name again.
        assertEquals("Cubbon Park, Bengaluru", text(home, R.id.txtLocation));
        ride = fromBanner(home);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet(ride));
        assertAt(markers(ride, R.drawable.car_pin).get(0), 12.9756, 77.6050);
        assertAt(markers(ride, R.drawable.loc_pin).get(0), 12.9763, 77.5929);
        // The car must also follow the driver after the start, now from the pickup point.
        driverMovesTheCar(rideId, markers(ride, R.drawable.car_pin).get(0));
    }

    @Test
    public void closedScreensStopFollowingTheDriverAndThePhone() {
        logIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        placePhoneAt(12.9756, 77.6050);
        String rideId = requestedEarlier();
        backend.acceptRide(rideId, "201");
        // Built through an ActivityController so the test can later pause, stop and destroy home
        // itself.
        ActivityController<HomeListingActivity> homeScreen = Robolectric.buildActivity(HomeListingActivity.class).setup();
        HomeListingActivity home = homeScreen.get();
        // The ride was accepted before home opened, so the banner's type must reach "accepted"
        // from the first fetch.
        waitFor("the accepted banner", () -> "accepted".equals(home.currentRideType));
        click(home, R.id.rlCurrentRide);
        ActivityController<CurrentRideActivity> closed = Robolectric.buildActivity(CurrentRideActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        idle();
        Marker closedCar = markers(closed.get(), R.drawable.car_pin).get(0);
        // After the first ride screen is destroyed, a move driven through a fresh ride screen must
        // leave the closed screen's car where it was.
        closed.pause().stop().destroy();
        driverMovesTheCar(rideId, markers(fromBanner(home), R.drawable.car_pin).get(0));
        assertAt(closedCar, 12.9716, 77.5946);

        // currentLatitude holds the phone's latitude as a string. After home is destroyed, a
        // simulated GPS fix at 13.0, 77.7 must not change it.
        assertEquals("12.9756", home.currentLatitude);
        homeScreen.pause().stop().destroy();
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(13.0);
        moved.setLongitude(77.7);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        idle();
        assertEquals("12.9756", home.currentLatitude);
    }

    @Test
    public void profileCurrentRideRowOpensTheRideScreen() {
        logIn();
        placePhoneAt(12.9756, 77.6050);
        requestedEarlier();
        openHomeWithBanner();
        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.rlCurrentRide);
        CurrentRideActivity ride = (CurrentRideActivity) openNext(profile, CurrentRideActivity.class);
        // A ride screen opened from the profile row is marked with fromType "CurrentRide" and
        // shows only the cancel button.
        assertEquals("CurrentRide", ride.getIntent().getStringExtra("fromType"));
        assertTrue(shown(ride, R.id.rlCancel));
        assertFalse(shown(ride, R.id.rlRequest));
    }

    @Test
    public void finishedRideAsksForARatingThatCanBeSkipped() {
        logIn();
        placePhoneAt(12.9756, 77.6050);
        // The ride goes through every state at the backend before home opens, so home's first
        // fetch already sees it completed.
        String rideId = requestedEarlier();
        backend.acceptRide(rideId, "201");
        backend.startRide(rideId);
        backend.completeRide(rideId);
        HomeListingActivity home = openHomeWithBanner();
        assertEquals("completed", home.currentRideType);
        // Opening the ride screen on a completed ride shows the rating dialog with the driver's
        // name.
        fromBanner(home);
        assertEquals("Arjun Mehta", text(ratingDialog(), R.id.txtDriverName));

        // A rating_pending ride still shows the banner, with the destination as its location text.
        refresh(home, "rating_pending");
        assertEquals("Cubbon Park, Bengaluru", text(home, R.id.txtLocation));
        CurrentRideActivity ride = fromBanner(home);
        settle();
        // Skipping with rlCancel still marks the ride rating_done, with an empty rating and no
        // thank-you toast.
        assertTrue(ratingDialog().findViewById(R.id.rlCancel).performClick());
        waitFor("the ride screen to close", ride::isFinishing);
        assertEquals("rating_done", backend.rideStatus(rideId));
        assertEquals("", backend.rideRating(rideId));
        assertFalse(ShadowToast.showedToast("Thank you for your feedback."));
        assertFalse(shown(home, R.id.rlCurrentRide));
    }

    @Test
    public void ratingDoneReplyHidesTheBannerAndClosesTheRideScreen() {
        logIn();
        placePhoneAt(12.9756, 77.6050);
        requestedEarlier();
        HomeListingActivity home = openHomeWithBanner();
        CurrentRideActivity ride = fromBanner(home);
        // The stub stops listing a rated ride, so its reply saying so is handed over as the presenter would.
        CurrentRideResponse.Data done = new Gson().fromJson(new Gson().toJson(home.currentRideData), CurrentRideResponse.Data.class);
        done.setType("rating_done");

        // The same reply goes to both screens: home hides the banner, and the ride screen thanks
        // the rider, finishes and clears the session's ride id.
        home.onCurrentRideResponse(done);
        assertFalse(shown(home, R.id.rlCurrentRide));
        ride.onCurrentRideResponse(done);
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        assertTrue(ride.isFinishing());
        assertEquals("", session().getUserRideId());
    }

    @Test
    public void refusedCancelOnTheRideScreenRefetchesTheRide() {
        logIn();
        placePhoneAt(12.9756, 77.6050);
        String gone = requestedEarlier();
        HomeListingActivity home = openHomeWithBanner();
        // The ride is cancelled at the backend first, so the app's own cancel is refused. The
        // refetch then reports no ride, not the 408 message.
        post("cancelRideRequest", "ride_id", gone);
        click(fromBanner(home), R.id.rlCancel);
        waitForToast("You have no ride in progress.");
        assertFalse(ShadowToast.showedToast("This ride request no longer exists."));

        String taken = requestedEarlier();
        // A new request reaches home only through this refetch. Accepting it afterwards makes the
        // next cancel refused, and the refetch must show the driver sheet.
        home.fetchUserCurrentRide();
        waitFor("the new request on the banner", () -> taken.equals(home.ride_id));
        CurrentRideActivity ride = fromBanner(home);
        backend.acceptRide(taken, "201");
        click(ride, R.id.rlCancel);
        waitFor("the driver sheet", () -> "Arjun Mehta".equals(text(ride, R.id.txtName)));
        assertTrue(ShadowToast.showedToast("A driver has accepted this ride, so it can no longer be cancelled."));
        assertEquals("accepted", backend.rideStatus(taken));
    }

    @Test
    public void homeTimerCancelsARequestNoDriverTookWhenNoRideScreenIsOpen() {
        logIn();
        String first = requestedEarlier();
        HomeListingActivity home = openHomeWithBanner();
        // No ride screen is open, so the no-driver cancel here comes from the home screen's timer.
        runOutTheTimer();
        waitFor("the request cancelled at the server", () -> "cancelled".equals(backend.rideStatus(first)));
        assertEquals(home.getString(R.string.no_driver_available), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(home, R.id.rlCurrentRide));
        assertEquals("", session().getUserRideId());

        // A request the server reports after that gets a timer of its own.
        String later = requestedEarlier();
        // A later request found by a refetch must start its own timer; the earlier one has already
        // run out.
        home.fetchUserCurrentRide();
        waitFor("the current ride banner", () -> shown(home, R.id.rlCurrentRide));
        runOutTheTimer();
        waitFor("the request cancelled at the server", () -> "cancelled".equals(backend.rideStatus(later)));

        // A refused cancel whose reload finds no ride doesn't leave the screen blocked.
        home.onErrorCancelRide("407", "This ride is completed already.");
        // With no ride left, the 407 handling must still close its progress dialog after the
        // reload.
        waitFor("the progress dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());

        // 408: the request was gone already.
        String second = requestedEarlier();
        HomeListingActivity again = openHomeWithBanner();
        // Cancelled at the backend before the timer runs, so the timer's cancel is refused as
        // already gone.
        post("cancelRideRequest", "ride_id", second);
        runOutTheTimer();
        waitForToast("This ride request no longer exists.");
        assertFalse(shown(again, R.id.rlCurrentRide));

        // 406: a driver took it meanwhile.
        String third = requestedEarlier();
        HomeListingActivity last = openHomeWithBanner();
        backend.acceptRide(third, "201");
        // The driver accepts before the timer ends, so the timer's cancel is refused and home
        // switches to the accepted banner.
        runOutTheTimer();
        waitForToast("A driver has accepted this ride, so it can no longer be cancelled.");
        waitFor("the accepted banner", () -> "Volunteer is on its way to your location.".equals(text(last, R.id.txtLocation)));
        assertTrue(shown(last, R.id.rlCurrentRide));
        assertEquals("accepted", backend.rideStatus(third));

        // Nor does one whose reload can't be sent offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        last.onErrorCancelRide("406", "A driver has accepted this ride, so it can no longer be cancelled.");
        // With no network the reload cannot be sent, so the dialog must already be closed when
        // onErrorCancelRide returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unknownUserOnTheHomeCurrentRideCallEndsTheSession() {
        logIn();
        HomeListingActivity home = open(HomeListingActivity.class);
        // An id the backend doesn't know; the reply to home's current-ride call must log out, open
        // login and finish home.
        session().setUserId("999");
        home.fetchUserCurrentRide();
        waitFor("login to open", () -> !session().isUserLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /** A pickup to event 1 requested before this launch: held by the server, and kept in the session as the app keeps it. */
    private String requestedEarlier() {
        // Name–value pairs: company 1, event 1, a start at the phone's spot and an end at 12.9763,
        // 77.5929.
        post("requestRide", "user_id", RIDER_ID, "company_id", "1", "event_id", "1", "start_latitude", "12.9756",
                "start_longitude", "77.605", "end_latitude", "12.9763", "end_longitude", "77.5929");
        String rideId = backend.currentRideId(RIDER_ID);
        // The session is filled the way the app fills it after its own request, so screens treat
        // the ride as the rider's.
        session().setUserRideId(rideId);
        session().setUserLatitude("12.9756");
        session().setUserLongitude("77.605");
        return rideId;
    }

    /** Sends a form to the stub backend as another client would. */
    private void post(String call, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        // Fields are read as name, value pairs, so callers must pass an even count.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(backend.url() + call).post(form.build()).build();
        // A new OkHttpClient outside the app sends the form. A non-2xx reply fails the test, and
        // an IOException is rethrown unchecked.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.isSuccessful());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The driver moves; the realtime database's update carries the car marker to the new position. */
    private void driverMovesTheCar(String rideId, Marker car) {
        backend.moveDriver(rideId, 12.9740, 77.6001);
        // Each poll advances the main looper half a second so posted updates can run. The wait
        // ends once the car's latitude is within 1e-6 of 12.9740.
        waitFor("the car to move", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return Math.abs(car.getPosition().latitude - 12.9740) < 1e-6;
        });
        assertAt(car, 12.9740, 77.6001);
    }

    private HomeListingActivity openHomeWithBanner() {
        HomeListingActivity home = open(HomeListingActivity.class);
        // Waits for the banner, so use this only when the backend already holds a ride for the
        // rider.
        waitFor("the current ride banner", () -> shown(home, R.id.rlCurrentRide));
        return home;
    }

    private void refresh(HomeListingActivity home, String type) {
        home.fetchUserCurrentRide();
        // The wait's label names the expected type, so a timeout shows which state never arrived.
        waitFor("the banner for a ride " + type, () -> type.equals(home.currentRideType));
    }

    private CurrentRideActivity fromBanner(HomeListingActivity home) {
        click(home, R.id.rlCurrentRide);
        // Taps the banner and returns the CurrentRideActivity it starts.
        return (CurrentRideActivity) openNext(home, CurrentRideActivity.class);
    }

    private static void runOutTheTimer() {
        // One idleFor of 121 seconds runs every main-looper task due within that span, including
        // the no-driver timers these tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
    }

    private static View ratingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early when the latest dialog is not the rating dialog. The decor view is returned
        // for text lookups.
        assertNotNull(dialog.findViewById(R.id.rating_bar));
        return dialog.getWindow().getDecorView();
    }

    /** Hands a push message to the app's messaging service as Firebase does. */
    private static MyFirebaseMessagingService push(String type) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        // The message reads "Your ride is <type>.", which is the toast text the started case waits
        // for.
        data.put("message", "Your ride is " + type + ".");
        // A new service is set up on each call and returned, so a test can call it again, as the
        // token test does.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    private static void assertAt(Marker marker, double lat, double lng) {
        // Markers must match to within 1e-6 degrees, a much tighter bound than the profile map's
        // 1e-4.
        assertEquals(lat, marker.getPosition().latitude, 1e-6);
        assertEquals(lng, marker.getPosition().longitude, 1e-6);
    }

    /** Taps "pickup" on the Active list's first event and opens the ride screen it starts. */
    private CurrentRideActivity pickUpFromActiveList(HomeListingActivity home) {
        RecyclerView list = null;
        // Keeps the recycler view of the last ActiveFragment found. With none, list stays null and
        // the wait below throws.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActiveFragment) {
                list = fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        RecyclerView events = list;
        waitFor("the Active list", () -> events.getAdapter().getItemCount() > 0);
        // The list is measured and laid out by hand at 720×1280 so that position 0 has a view
        // holder to tap.
        events.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        events.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder item = events.findViewHolderForAdapterPosition(0);
        assertTrue(item.itemView.findViewById(R.id.txtPickup).performClick());
        return (CurrentRideActivity) openNext(home, CurrentRideActivity.class);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int sheet(CurrentRideActivity ride) {
        // Reads the state of the BottomSheetBehavior attached to the ride screen's bottom_sheet
        // view.
        return BottomSheetBehavior.from(ride.findViewById(R.id.bottom_sheet)).getState();
    }

    private static GoogleMap map(CurrentRideActivity ride) {
        return ((MapFragment) ride.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The map's markers drawn with the given icon. */
    private static List<Marker> markers(CurrentRideActivity ride, int icon) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map(ride).getMarkers()) {
            // Compares each marker icon's resource id with icon, keeping the map's order among the
            // markers that match.
            if (marker.getIcon().getResourceId() == icon) {
                found.add(marker);
            }
        }
        return found;
    }
}
