package com.dorterix.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorterix.fragments.ActiveFragment;
import com.dorterix.services.MyFirebaseMessagingService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J9 request a pickup, J10 ride progress, J11 push messages.
 */
public class RideTest extends AppTestBase {

    @Test
    public void requestPickupFromActiveListThenCancelAndLetTheTimerRunOut() {
        logIn();
        placePhoneAt(12.9756, 77.6050);
        HomeListingActivity home = open(HomeListingActivity.class);
        CurrentRideActivity ride = pickUpFromActiveList(home);
        assertEquals("Cubbon Park, Bengaluru", text(ride, R.id.txtDestination));
        waitFor("nearby drivers on the map", () -> markers(ride, R.drawable.car_pin).size() == 3);

        click(ride, R.id.rlRequest);
        waitFor("the REQUESTING banner", () -> shown(home, R.id.rlCurrentRide));
        String first = backend.currentRideId(RIDER_ID);
        assertEquals("requested", backend.rideStatus(first));
        assertEquals("REQUESTING", text(home, R.id.txtTime));
        assertEquals("Open Air Jazz Evening (Northside Events Co.)", text(home, R.id.txtEventName));

        click(ride, R.id.rlCancel);
        waitForToast(ride.getString(R.string.current_ride_delete));
        assertEquals("cancelled", backend.rideStatus(first));
        assertFalse(shown(home, R.id.rlCurrentRide));
        assertTrue(shown(ride, R.id.rlRequest));

        // No driver takes the next request before the timer ends.
        click(ride, R.id.rlRequest);
        waitFor("the REQUESTING banner", () -> shown(home, R.id.rlCurrentRide));
        String second = backend.currentRideId(RIDER_ID);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("the request cancelled at the server", () -> "cancelled".equals(backend.rideStatus(second)));
        assertEquals(ride.getString(R.string.no_driver_available), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(ride, R.id.rlRequest));
        assertFalse(shown(home, R.id.rlCurrentRide));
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

        backend.acceptRide(rideId, "201");
        push("accepted");
        waitFor("the driver sheet", () -> "Arjun Mehta".equals(text(ride, R.id.txtName)));
        assertEquals("4.5", text(ride, R.id.txtDriverRating));
        assertEquals("Sedan", text(ride, R.id.txtVehicleType));
        assertEquals("Maruti Dzire", text(ride, R.id.txtVehicleModel));
        assertEquals("KA 01 AB 2201", text(ride, R.id.txtVehicleNumber));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(ride.findViewById(R.id.bottom_sheet)).getState());
        waitFor("the route", () -> map(ride).getPolylines().size() == 1);
        assertAt(markers(ride, R.drawable.loc_pin).get(0), 12.9756, 77.6050);
        Marker car = markers(ride, R.drawable.car_pin).get(0);
        assertAt(car, 12.9716, 77.5946);

        backend.moveDriver(rideId, 12.9740, 77.6001);
        waitFor("the car to move", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return Math.abs(car.getPosition().latitude - 12.9740) < 1e-6;
        });
        assertAt(car, 12.9740, 77.6001);

        backend.startRide(rideId);
        push("started");
        waitForToast("Your ride is started.");
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(ride.findViewById(R.id.bottom_sheet)).getState());
        assertAt(markers(ride, R.drawable.car_pin).get(0), 12.9756, 77.6050);
        assertAt(markers(ride, R.drawable.loc_pin).get(0), 12.9763, 77.5929);

        backend.completeRide(rideId);
        push("completed");
        waitFor("the rating dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar) != null);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertEquals("Arjun Mehta", ((TextView) rating.findViewById(R.id.txtDriverName)).getText().toString());
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(4);
        assertTrue(rating.findViewById(R.id.rlSubmit).performClick());
        waitForToast("Thank you for your feedback.");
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
        click(ride, R.id.rLayoutBack);
        assertTrue(ride.isFinishing());

        backend.acceptRide(backend.currentRideId(RIDER_ID), "201");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "accepted")));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CurrentRideActivity.class.getName(), next.getComponent().getClassName());
        CurrentRideActivity opened = open(CurrentRideActivity.class, next);
        waitFor("the driver sheet", () -> "Arjun Mehta".equals(text(opened, R.id.txtName)));
        waitFor("the home banner", () -> "Volunteer is on its way to your location.".equals(text(home, R.id.txtLocation)));

        service.onNewToken("token-2");
        assertEquals("token-2", session().getUserDeviceId());
    }

    /** Hands a push message to the app's messaging service as Firebase does. */
    private void push(String type) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("message", "Your ride is " + type + ".");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static void assertAt(Marker marker, double lat, double lng) {
        assertEquals(lat, marker.getPosition().latitude, 1e-6);
        assertEquals(lng, marker.getPosition().longitude, 1e-6);
    }

    /** Taps "pickup" on the Active list's first event and opens the ride screen it starts. */
    private CurrentRideActivity pickUpFromActiveList(HomeListingActivity home) {
        RecyclerView list = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActiveFragment) {
                list = fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        RecyclerView events = list;
        waitFor("the Active list", () -> events.getAdapter().getItemCount() > 0);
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
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static GoogleMap map(CurrentRideActivity ride) {
        return ((MapFragment) ride.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The map's markers drawn with the given icon. */
    private static List<Marker> markers(CurrentRideActivity ride, int icon) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map(ride).getMarkers()) {
            if (marker.getIcon().getResourceId() == icon) {
                found.add(marker);
            }
        }
        return found;
    }
}
