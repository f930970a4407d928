/*
 * Runs the rider's live-ride screen. It takes a pickup point from the fused location, a Places
 * autocomplete result or the reverse-geocoded map centre, and shows nearby drivers. It sends a
 * ride request through RequestRidePresenter, then follows the ride through the states requested,
 * accepted, started, completed, rating_pending and rating_done. Server state arrives through
 * fetchUserCurrentRide, onCurrentRideResponse and refreshCurrentRideStatus, triggered by
 * broadcasts, error codes or the launching intent; onMapReady reads that intent, so a map exists
 * before anything is drawn. Once a driver is assigned, a Firebase listener streams the driver
 * position and animateMarkerTo moves the car marker. A timer, cached ride data and view flags are
 * shared with HomeListingActivity through its static instance.
 */
package com.dorterix.userapp;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorterix.base.BaseActivity;
import com.dorterix.interfaces.DirectionPointListener;
import com.dorterix.interfaces.PermissionsInterface;
import com.dorterix.interfaces.RequestRideInterface;
import com.dorterix.presenters.RequestRidePresenter;
import com.dorterix.response.CurrentRideResponse;
import com.dorterix.response.NearByDriversResponse;
import com.dorterix.utils.DirectionHelper;
import com.dorterix.utils.Global;
import com.wang.avi.AVLoadingIndicatorView;

import hyogeun.github.com.colorratingbarlib.ColorRatingBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own Play services connection callback, fused-location listener, map-ready
 * callback, presenter view and permissions callback. Every one of those results therefore lands on
 * this object and reads or writes the same coordinate strings and state flags below.
 */
public class CurrentRideActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener, OnMapReadyCallback, RequestRideInterface, PermissionsInterface {

    /**
     * Set in initData and cleared in onBackPressed or onDestroy. getInstance returns null outside
     * that window.
     */
    public static CurrentRideActivity instance;
    /**
     * Request code passed to startActivityForResult for the Places autocomplete screen;
     * onActivityResult acts only when this code comes back with RESULT_OK.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * pathReference is rooted at Global.baseUrl. driverReference is the child path chosen in
     * showDriverUpdatedPath. A non-null driverListener both marks that the position listener is
     * attached and is the handle onDestroy uses to detach it.
     */
    private Firebase pathReference, driverReference;
    private ValueEventListener driverListener;

    private BottomSheetBehavior sheetBehavior;

    private Polyline mapPolyLine;
    private View mapView;

    /**
     * locType is kept as it stands. setText, requestFlag and callUserFlag are 0/1 switches:
     * setText skips the first geocoded label, requestFlag stops the map centre from moving the
     * pickup once a driver is assigned, and callUserFlag records that the call button asked for
     * permissions.
     */
    private int locType = 0;
    private int setText = 0;
    /**
     * Stays 0 while the rider is still choosing a pickup; the accepted and started branches set it
     * to 1 and nothing here sets it back.
     */
    private int requestFlag = 0;
    private int callUserFlag = 0;

    /**
     * Coordinates as decimal-degree strings, where an empty string means not known yet. Their
     * meaning shifts with the ride state. Before acceptance, source is the pickup and dest is the
     * event destination from the session. After acceptance, dest becomes the driver's start point.
     * After the ride starts, source is the saved pickup and dest is the event location. setPath
     * parses all four with Double.parseDouble, which throws on an empty string.
     */
    private String sourceLat = "";
    private String sourceLong = "";
    private String destLat = "";
    private String destLong = "";

    /**
     * Copy of the pickup taken when the ride is accepted. onLocationChanged overwrites sourceLat
     * on every fix, even during a ride, so the started branch restores the pickup from here rather
     * than from sourceLat.
     */
    private String _sourceLat = "";
    private String _sourceLong = "";

    /**
     * Set to the driver's start coordinates on acceptance; showDriverUpdatedPath uses the old pair
     * as the first heading origin while the ride has not started.
     */
    private String driverOldLat = "";
    private String driverOldLong = "";
    private String driverNewLat = "";
    private String driverNewLong = "";

    private String companyId = "";
    private String eventId = "";
    private String dest_location = "";
    private String apiKey = "";
    /**
     * Latest ride state string. Empty means no ride is in progress, and only then do location
     * callbacks write the session coordinates and fetch nearby drivers.
     */
    private String notiType = "";
    /**
     * Filled by onRequestRide. It stays empty when the screen was opened for a ride requested
     * elsewhere, so cancel and tracking fall back to the ride id stored in the session.
     */
    private String ride_id = "";
    private String phone = "";
    /**
     * "1" when the rider pressed cancel and "0" when checkRequestFlag cancels.
     * cancelCurrentRequest shows the deletion toast only for "1".
     */
    private String cancelFlag = "0";
    private String driverRating = "";
    /**
     * Holds "true" or "false" as text. It is sent to the rating call and checked in
     * onRatingResponse to decide whether to thank the rider.
     */
    private String isRated = "";

    private LatLng source;
    private LatLng dest;
    private GoogleMap mMap;
    private Marker sourceMarker;
    private Marker destMarker;
    /**
     * Markers drawn for the last nearby-drivers answer, kept so the next answer can remove them
     * before drawing new ones.
     */
    private List<Marker> nearByMarkers = new ArrayList<>();
    Bitmap mMarkerIcon;

    /**
     * Becomes true as soon as any broadcast carrying notiData arrives; checkRequestFlag does
     * nothing once it is true.
     */
    private boolean isAcceptRequest = false;

    private RelativeLayout rlProfile, rlRequest, rlConfirm, rlCancel, rlRating;

    private ImageView imgCurrentLocation;

    /**
     * Shared image loader singleton. initView configures it with default settings before any
     * displayImage call in this class.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String userImg = "https://static.thenounproject.com/png/17241-200.png";
    private DisplayImageOptions options;
    private ImageView imgProfile, imgUser;
    private TextView txtCurrentLocation, txtDestination, txtName, txtVehicleType, txtDriverRating, txtVehicleModel, txtVehicleNumber;
    private LinearLayout llCallUser;
    private Dialog ratingDialog;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationListener locationListener;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Holds only the two route end points, not the polyline's points. zoomRoute fits the camera to
     * them once the directions answer arrives.
     */
    private List<LatLng> lstLatLngRoute = new ArrayList<>();
    private RequestRidePresenter requestRidePresenter;

    private PlacesClient placesClient;
    private FetchPlaceRequest request;

    private RelativeLayout rLayoutBack;
    private HashMap<String, String> notiData;

    private String notiMessage = "";
    /**
     * Last state refreshCurrentRideStatus acted on. Comparing the new state with it lets each
     * state's toast show once, even when the server reports the same state on repeated fetches.
     */
    private String getNotiType = "";
    private AVLoadingIndicatorView progressIndicator;

    private MarkerOptions markerOptionsSource;
    private MarkerOptions markerOptionsDest;
    private GoogleMap.OnCameraIdleListener onCameraIdleListener;

    private LinearLayout llAddLocation;

    /**
     * Returns the static field as it stands, so callers get null before initData runs or after the
     * screen has been released.
     */
    public static CurrentRideActivity getInstance() {
        return instance;
    }

    @Override
    protected void initView() {
        // Every image here goes through these options. RGB_565 stores two bytes per pixel instead
        // of four for ARGB_8888, and results are cached both in memory and on disk.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(1000))
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgCurrentLocation = (ImageView) findViewById(R.id.imgCurrentLocation);
        txtCurrentLocation = (TextView) findViewById(R.id.txtCurrentLocation);
        txtDestination = (TextView) findViewById(R.id.txtDestination);
        txtName = (TextView) findViewById(R.id.txtName);
        txtDriverRating = (TextView) findViewById(R.id.txtDriverRating);
        txtVehicleType = (TextView) findViewById(R.id.txtVehicleType);
        txtVehicleModel = (TextView) findViewById(R.id.txtVehicleModel);
        txtVehicleNumber = (TextView) findViewById(R.id.txtVehicleNumber);
        imgUser = (ImageView) findViewById(R.id.imgUser);
        llCallUser = (LinearLayout) findViewById(R.id.llCallUser);
        rlRequest = (RelativeLayout) findViewById(R.id.rlRequest);
        rLayoutBack = (RelativeLayout) findViewById(R.id.rLayoutBack);
        rlProfile = (RelativeLayout) findViewById(R.id.rlProfile);
        rlConfirm = (RelativeLayout) findViewById(R.id.rlConfirm);
        rlCancel = (RelativeLayout) findViewById(R.id.rlCancel);
        rlRating = (RelativeLayout) findViewById(R.id.rlRating);
        llAddLocation = (LinearLayout) findViewById(R.id.llAddLocation);
        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressIndicator);
        // The driver-details sheet starts hidden; only the accepted branches expand it, and the
        // started, completed and rating_pending branches hide it again.
        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private PermissionsInterface permissionsInterface;

    /**
     * CALL_PHONE is the only entry, so onPermissionsDenied always picks the singular message when
     * the denial is not permanent.
     */
    private Collection<String> permissions = Arrays.asList(
            Manifest.permission.CALL_PHONE);

    @Override
    protected void initData() {
        // Published here so other screens can reach this one. The receiver registered next is
        // undone in onBackPressed or onDestroy, whichever runs; the later attempt throws and is
        // caught.
        instance = this;
        permissionsInterface = this;

        try {
            registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.car_pin);

        // Event data saved in the session. The destination text shown here is what the request
        // button checks before sending a request.
        companyId = getSessionManager().getCompanyId();
        eventId = getSessionManager().getEventId();
        destLat = getSessionManager().getEventDestLat();
        destLong = getSessionManager().getEventDestLong();
        dest_location = getSessionManager().getEventDestination();

        // Fills the destination label that the request button validates; if the session holds no
        // destination, the request is refused with a toast.
        txtDestination.setText(dest_location);

        apiKey = getResources().getString(R.string.api_key);

        // Initialize the SDK
        Places.initialize(getApplicationContext(), apiKey);
        // Create a new PlacesClient instance
        placesClient = Places.createClient(this);

        // The legacy Firebase client needs its Android context set before any Firebase reference
        // is built, so this call comes first.
        Firebase.setAndroidContext(this);
        userReference = new Firebase(Global.baseUrl);
        pathReference = new Firebase(Global.baseUrl);

        locationListener = this;

        // Links the presenter to this activity; every server result (request, cancel, rating,
        // current ride, nearby drivers, errors) comes back through the interface methods further
        // down.
        requestRidePresenter = new RequestRidePresenter(getAPIInterface());
        requestRidePresenter.attachView(this);

        // getMapAsync later calls onMapReady. mapView is kept so onMapReady can reach into the
        // map's own views and move one of them.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);

        mapView = mapFragment.getView();
        mapFragment.getMapAsync(this);

        // Building the client does not connect it. The connect call at the end of this method
        // leads to onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // High-accuracy fixes requested every 10 000 ms but accepted as often as every 1 000 ms.
        // onConnected subscribes with this request only when no last location is known.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)
                .setFastestInterval(1 * 1000);

        mGoogleApiClient.connect();
    }

    /**
     * Applies a server ride snapshot from onCurrentRideResponse to the screen. Any exception
     * inside, for example missing driver details, lands in the outer catch and skips the rest of
     * the branch. Unlike refreshCurrentRide, it starts the home timer for "requested" and shows
     * each state's toast only on a change of state.
     */
    private void refreshCurrentRideStatus(CurrentRideResponse.Data _currentRideData) {
        try {
            notiType = _currentRideData.getType();
            Log.e("notiTypeeeee}}", "notiTypeeeee}}" + notiType);

            // Mirrors the state into HomeListingActivity's cached ride. If that screen's instance
            // is null, the NullPointerException goes to the outer catch and no branch below runs.
            HomeListingActivity.getInstance().currentRideData.setType(notiType);

            if (notiType.equals("requested")) {
                getNotiType = "requested";
                try {
                    progressIndicator.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rlRequest.setVisibility(View.GONE);
                llAddLocation.setVisibility(View.GONE);
                rlConfirm.setVisibility(View.GONE);
                rlCancel.setVisibility(View.VISIBLE);

                // 60 seconds timer
                HomeListingActivity.getInstance().startTimer(60000);

                imgCurrentLocation.setVisibility(View.GONE);


            } else if (notiType.equals("accepted")) {
                Log.e("getNotiType}}", "getNotiType}}" + getNotiType);
                // Toasts only on entering the state. For example, two successive fetches both
                // reporting "accepted" toast once, because getNotiType is already "accepted" the
                // second time.
                if (!getNotiType.equals("accepted")) {
                    showToast(_currentRideData.getDriver_details().getFirstname() +
                            " (" + _currentRideData.getDriver_details().getVehicle_details().getVehicle_no() + ") is on its way to your location.");
                }
                getNotiType = "accepted";

                imgCurrentLocation.setVisibility(View.GONE);

                // A driver has accepted, so the 60-second wait started at request time must not
                // run out and cancel the ride.
                if (HomeListingActivity.getInstance().countDownTimer != null) {
                    HomeListingActivity.getInstance().countDownTimer.cancel();
                }

                // The pickup was last written to the session by the location or camera callbacks
                // while notiType was empty. It is saved to _sourceLat and to the home screen
                // before anything else can change it.
                sourceLat = getSessionManager().getUserLatitude();
                sourceLong = getSessionManager().getUserLongitude();

                _sourceLat = sourceLat;
                _sourceLong = sourceLong;

                HomeListingActivity.getInstance()._sourceLat = sourceLat;
                HomeListingActivity.getInstance()._sourceLong = sourceLong;

                // dest now holds the driver's start point, so setPath("accepted") draws the route
                // from the pickup to the driver and puts the car pin at dest.
                destLat = _currentRideData.getDriver_details().getDriver_lat_long().getStart_latitude();
                destLong = _currentRideData.getDriver_details().getDriver_lat_long().getStart_longitude();

                Log.e("sourceLat??" + sourceLat, "??sourceLong??" + sourceLong);
                Log.e("destLat??" + destLat, "??destLong??" + destLong);

                // From now on onCameraIdle stops turning the map centre into a new pickup.
                requestFlag = 1;

                driverRating = _currentRideData.getDriver_details().getDriver_rating();

                // Starting heading point for the first driver update; both old and new pairs begin
                // at the same start coordinates.
                driverOldLat = destLat;
                driverOldLong = destLong;

                driverNewLat = destLat;
                driverNewLong = destLong;

                showDriverInfo("accepted");

                String _firstName = _currentRideData.getDriver_details().getFirstname();
                String _lastName = _currentRideData.getDriver_details().getLastname();
                String _driverName = _firstName + " " + _lastName;
                txtName.setText(_driverName);
                phone = _currentRideData.getDriver_details().getPhone();

                // An empty picture string skips the loader, leaving whatever the driver image view
                // already shows.
                if (_currentRideData.getDriver_details().getPicture().length() > 0) {
                    updateDriverImage(_currentRideData.getDriver_details().getPicture(), imgUser);
                }
                // The rating string is parsed and printed with one decimal in the default locale,
                // e.g. "4.66" shows as 4.7. A non-numeric value throws and the outer catch skips
                // the vehicle texts, the sheet and tracking.
                if (driverRating.length() > 0) {
                    Float _rating = Float.valueOf(driverRating);
                    Log.e("_rating}}}", "_rating}}}" + _rating);
                    txtDriverRating.setText(String.format("%.1f", _rating));
                } else {
                    txtDriverRating.setText("N/A");
                }
                txtVehicleModel.setText(_currentRideData.getDriver_details().getVehicle_details().getVehicle_model());
                txtVehicleNumber.setText(_currentRideData.getDriver_details().getVehicle_details().getVehicle_no());
                txtVehicleType.setText(_currentRideData.getDriver_details().getVehicle_details().getVehicle_type());

                // Reveals the driver details filled in above.
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                showDriverUpdatedPath();

            } else if (notiType.equals("started")) {
                Log.e("getNotiType}}", "getNotiType}}" + getNotiType);
                if (!getNotiType.equals("started")) {
                    showToast("Your ride is started.");
                }
                getNotiType = "started";

                imgCurrentLocation.setVisibility(View.GONE);

                // Switches the driver tracker to move sourceMarker, which carries the car pin once
                // the ride has started.
                isRideStarted = 1;
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                // Prefers the pickup saved at acceptance. The session value is the fallback when
                // this screen never saw the accepted state, such as when the snapshot arrives
                // straight as "started".
                if (_sourceLat.length() > 0) {
                    sourceLat = _sourceLat;
                    sourceLong = _sourceLong;
                } else {
                    sourceLat = getSessionManager().getUserLatitude();
                    sourceLong = getSessionManager().getUserLongitude();
                }
                // The route now runs from the pickup to the event location.
                destLat = _currentRideData.getEvent_details().getEvent_latitude();
                destLong = _currentRideData.getEvent_details().getEvent_longitude();

                Log.e("notiType}}", "notiType}}" + notiType);
                Log.e("sourceLat}}" + sourceLat, "}}sourceLong}}" + sourceLong);
                Log.e("destLat}}" + destLat, "}}destLong}}" + destLong);

                requestFlag = 1;
                showDriverInfo("started");
                // The listener is already attached after acceptance, so this call only resets
                // oldLatLng to the pickup, the car marker's new starting point.
                showDriverUpdatedPath();


            } else if (notiType.equals("completed")) {
                Log.e("getNotiType}}", "getNotiType}}" + getNotiType);
                if (!getNotiType.equals("completed")) {
                    showToast("You have arrived at your destination.");
                }
                getNotiType = "completed";

                imgCurrentLocation.setVisibility(View.GONE);

                // Clears every marker and the route polyline. If the map is not ready yet, mMap is
                // null and the outer catch skips the dialog.
                mMap.clear();
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                String _firstName = _currentRideData.getDriver_details().getFirstname();
                String _lastName = _currentRideData.getDriver_details().getLastname();
                String _driverName = _firstName + " " + _lastName;
                showRatingDialog(_driverName, _currentRideData.getDriver_details().getPicture(), _currentRideData.getRide_id(), _currentRideData.getDriver_details().getUser_id());


            } else if (notiType.equals("rating_pending")) {
                Log.e("getNotiType??", "getNotiType??" + getNotiType);
                Log.e("notiType??", "notiTypeeeee??" + notiType);
                // Clearing the map and opening the dialog happen only when entering this state;
                // showRatingDialog also builds its dialog only once per screen.
                if (!getNotiType.trim().equals("rating_pending")) {
                    showToast("You have arrived at your destination.");

                    imgCurrentLocation.setVisibility(View.GONE);

                    mMap.clear();
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                    rlRequest.setVisibility(View.GONE);
                    llAddLocation.setVisibility(View.GONE);
                    rlConfirm.setVisibility(View.GONE);
                    rlCancel.setVisibility(View.GONE);

                    String _firstName = _currentRideData.getDriver_details().getFirstname();
                    String _lastName = _currentRideData.getDriver_details().getLastname();
                    String _driverName = _firstName + " " + _lastName;
                    showRatingDialog(_driverName, _currentRideData.getDriver_details().getPicture(), _currentRideData.getRide_id(), _currentRideData.getDriver_details().getUser_id());
                }
                getNotiType = "rating_pending";

            } else if (notiType.equals("rating_done")) {
                Log.e("getNotiType}}", "getNotiType}}" + getNotiType);
                if (!getNotiType.equals("rating_done")) {
                    showToast("Thank you for your feedback.");
                }
                getNotiType = "rating_done";

                // Wraps up the ride. The home handler's queued work is dropped, the stored ride id
                // is emptied so no later call targets this ride, and the home ride view is hidden
                // before this screen closes.
                try {
                    HomeListingActivity.getInstance().handler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getSessionManager().setUserRideId("");

                try {
                    HomeListingActivity.getInstance().currentRideEventId = "";
                    HomeListingActivity.getInstance().hideCurrentRideView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Closes this screen and unregisters the receiver through onBackPressed.
                onBackPressed();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private com.firebase.client.Firebase userReference;

    /**
     * Previous driver position. Each update turns the car from this point towards the new one,
     * then replaces it.
     */
    private LatLng oldLatLng;

    /**
     * Listens on Request_Status/<ride_id>/driver_lat_long, which holds the driver position as a
     * two-item list: index 0 is latitude and index 1 is longitude. Only the first call attaches
     * the listener, which stays attached until onDestroy. Each update reads the marker fields at
     * that moment, so after a later setPath it moves the newly created markers.
     */
    private void showDriverUpdatedPath() {

        // Before the start the car pin sits at the driver start point; after the start it sits at
        // the pickup. An empty coordinate string throws here and the caller's catch handles it.
        if (isRideStarted == 1) {
            oldLatLng = new LatLng(Double.parseDouble(sourceLat), Double.parseDouble(sourceLong));
        } else {
            oldLatLng = new LatLng(Double.parseDouble(driverOldLat), Double.parseDouble(driverOldLong));
        }

        // One listener serves the ride; a later call only resets the heading's start point.
        if (driverListener != null) {
            return;
        }
        // When the screen was opened for an existing ride, the id comes from the session instead.
        String _rideId = ride_id.length() > 0 ? ride_id : getSessionManager().getUserRideId();
        // The ride id chosen above must be non-empty; otherwise the listener is attached one level
        // up, to Request_Status itself.
        driverReference = pathReference.child("Request_Status").child(_rideId).child("driver_lat_long");
        driverListener = driverReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {

                    if (dataSnapshot.getValue() != null) {

                        // Both entries must deserialize as Double. Any other shape, or a list
                        // shorter than two, throws and the catch drops that single update.
                        ArrayList<Double> _latng = (ArrayList<Double>) dataSnapshot.getValue();

                        LatLng newLatLng = new LatLng(_latng.get(0), _latng.get(1));

                        // Picks the marker that carries the car pin in setPath: destMarker for
                        // "accepted" and sourceMarker for "started".
                        if (isRideStarted == 0) {

                            animateMarkerTo(destMarker, oldLatLng, newLatLng);
                            oldLatLng = newLatLng;

                        } else if (isRideStarted == 1) {

                            animateMarkerTo(sourceMarker, oldLatLng, newLatLng);
                            oldLatLng = newLatLng;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(FirebaseError databaseError) {

            }
        });
    }

    /**
     * Moves a marker from wherever it is now to newLatLng over 3000 ms on the calling thread's
     * looper, with one frame every 16 ms. It turns the marker to the bearing from oldLatLng to
     * newLatLng. An update arriving within 3 s starts a second loop while the first still runs,
     * and both write the marker until each reaches t ≥ 1.
     */
    private void animateMarkerTo(final Marker marker, final LatLng oldLatLng,
                                 final LatLng newLatLng) {

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        final float durationInMs = 3000;

        // The start is the marker's current position, not oldLatLng, so a glide interrupted
        // halfway continues from where the marker actually is.
        final LatLng startPosition = marker.getPosition();

        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start;
                // For example, 1500 ms into the glide t is 0.5, and the accelerate-decelerate
                // curve also gives 0.5 there, so the marker sits halfway. The curve eases in near
                // 0 and out near 1.
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);

                // Linear blend of start and target. With start (10, 20), target (11, 22) and v =
                // 0.5, this gives (10.5, 21).
                double lat = (newLatLng.latitude - startPosition.latitude) * v + startPosition.latitude;
                double lng = (newLatLng.longitude - startPosition.longitude) * v + startPosition.longitude;
                final LatLng finalPosition = new LatLng(lat, lng);

                marker.setPosition(finalPosition);
                // Set the rotation
                final LatLng startRotation = oldLatLng;
                final LatLng finalRotation = new LatLng(newLatLng.latitude, newLatLng.longitude);
                // The bearing does not change from frame to frame; each frame sets the same
                // heading from oldLatLng to newLatLng.
                marker.setRotation(getBearing(startRotation, finalRotation));
                // Repeat till progress is complete.
                if (t < 1) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Flat-plane bearing in degrees, clockwise from north, from the absolute degree differences.
     * From (0,0) to (1,1) it gives atan(1) = 45. From (1,0) to (0,1) it gives (90−45)+90 = 135.
     * From (1,1) to (0,0) it gives 45+180 = 225. From (0,1) to (1,0) it gives (90−45)+270 = 315.
     * Equal latitudes make lon/lat infinite, so atan gives 90. Identical points land in the third
     * branch, and 0/0 yields NaN.
     */
    private float getBearing(LatLng begin, LatLng end) {

        double lat = Math.abs(begin.latitude - end.latitude);
        double lon = Math.abs(begin.longitude - end.longitude);

        if (begin.latitude < end.latitude && begin.longitude < end.longitude) {
            return (float) (Math.toDegrees(Math.atan(lon / lat)));
        } else if (begin.latitude >= end.latitude && begin.longitude < end.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(lon / lat))) + 90);
        } else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude) {
            return (float) (Math.toDegrees(Math.atan(lon / lat)) + 180);
        } else if (begin.latitude < end.latitude && begin.longitude >= end.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(lon / lat))) + 270);
        }
        // The four branches cover every ordering of ordinary numbers, so this is reached only when
        // a comparison is false both ways, which happens for NaN coordinates.
        return -1;
    }

    /**
     * Wires each button. The cancel and request buttons both talk to the presenter and to the home
     * screen's timer; the pickup label opens the Places autocomplete screen.
     */
    @Override
    protected void initListener() {
        rLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CurrentRideActivity.this, ProfileActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        llCallUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembered so onPermissionsGranted knows the grant came from the call button.
                callUserFlag = 1;

                // From API 23 CALL_PHONE must be granted at run time; older systems grant it at
                // install, so the call goes out straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    askPermissions(permissions, permissionsInterface);
                } else {
                    callUser();
                }
            }
        });

        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetAvailable()) {
                    try {
                        showProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Marks a rider-initiated cancel, so cancelCurrentRequest shows the deletion
                    // toast once the server answers.
                    cancelFlag = "1";

                    // The request may have been made on another screen, in which case the ride id
                    // exists only in the session.
                    if (ride_id.length() == 0) {
                        requestRidePresenter.cancelRideRequest(getSessionManager().getUserRideId());
                    } else {
                        requestRidePresenter.cancelRideRequest(ride_id);
                    }
                } else {
                    showToast(getString(R.string.api_error_internet));
                }
            }
        });

        rlRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetAvailable()) {
                    // sourceLat stays empty until a location fix, an autocomplete pick or a
                    // geocoded camera idle has filled it.
                    if (sourceLat.length() == 0) {
                        showToast("Please select current location.");
                    } else if (txtDestination.getText().length() == 0) {
                        showToast("Please select destination location.");
                    } else {
                        try {
                            progressIndicator.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Hides the choice controls while waiting for a driver;
                        // cancelCurrentRequest and checkRequestFlag show them again.
                        rlRequest.setVisibility(View.GONE);
                        llAddLocation.setVisibility(View.GONE);
                        rlConfirm.setVisibility(View.GONE);

                        // 60 seconds timer
                        HomeListingActivity.getInstance().startTimer(60000);

                        imgCurrentLocation.setVisibility(View.GONE);

                        // The result comes back in onRequestRide on success or in onError on
                        // failure.
                        requestRide(getSessionManager().getUserId(), companyId, eventId, sourceLat, sourceLong, destLat, destLong);
                    }
                } else {
                    showToast(getString(R.string.api_error_internet));
                }
            }
        });

        txtCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetAvailable()) {
                    // Requests only ID, name and coordinates for the chosen place;
                    // onActivityResult reads the name and the coordinates.
                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);

                    Intent intent = new Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.FULLSCREEN, fields)
                            .build(CurrentRideActivity.this);

                    // Start the autocomplete intent.
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    showToast(getString(R.string.api_error_internet));
                }
            }
        });

        txtDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * The chosen place becomes the pickup and is saved to the session even during a ride, unlike
     * the location callbacks. The camera moves to it at zoom 12, and nearby drivers are fetched
     * only when no ride state is set. Other request codes and canceled results do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Check that the result was from the autocomplete widget.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == RESULT_OK) {

            Place place = Autocomplete.getPlaceFromIntent(data);

            sourceLat = String.valueOf(place.getLatLng().latitude);
            sourceLong = String.valueOf(place.getLatLng().longitude);

            getSessionManager().setUserLatitude(sourceLat);
            getSessionManager().setUserLongitude(sourceLong);
            txtCurrentLocation.setText(place.getName());

            try {
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(sourceLat), Double.parseDouble(sourceLong)), 12);
                mMap.animateCamera(cu);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (notiType.equals("")) {
                showNearByDrivers(sourceLat, sourceLong);
            }
        }
    }

    /**
     * Each fix overwrites sourceLat, even during a ride, which is why the accepted state keeps a
     * copy in _sourceLat. Before onMapReady, mMap is null and the camera move is skipped through
     * the catch.
     */
    @Override
    public void onLocationChanged(Location location) {

        sourceLat = String.valueOf(location.getLatitude());
        sourceLong = String.valueOf(location.getLongitude());

        if (notiType.length() == 0) {
            getSessionManager().setUserLatitude(sourceLat);
            getSessionManager().setUserLongitude(sourceLong);
        }

        try {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(sourceLat), Double.parseDouble(sourceLong)), 12);
            mMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (notiType.equals("")) {
            showNearByDrivers(sourceLat, sourceLong);
        }
    }

    /**
     * The presenter answers through onNearByDriversResponse, which replaces the driver markers.
     */
    private void showNearByDrivers(String _sourceLat, String _sourceLong) {
        requestRidePresenter.geetNearByDrivers(_sourceLat, _sourceLong);
    }

    /**
     * Either location permission is enough to continue. A known last location is used once. Only
     * when there is none does the client subscribe to updates, so onLocationChanged runs only in
     * that case.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showToast("location not enabled.");
            return;
        }

        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        // requestLocationUpdates is reached only from this branch, so a device that has a last
        // location gets no further fixes from this screen.
        if (mLastLocation == null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);
        } else {

            sourceLat = String.valueOf(mLastLocation.getLatitude());
            sourceLong = String.valueOf(mLastLocation.getLongitude());

            if (notiType.length() == 0) {
                getSessionManager().setUserLatitude(sourceLat);
                getSessionManager().setUserLongitude(sourceLong);
            }

            if (notiType.equals("")) {
                showNearByDrivers(sourceLat, sourceLong);
            }

            // Kept for setPath's logging; setPath rebuilds source from the strings itself.
            source = new LatLng(Double.parseDouble(sourceLat), Double.parseDouble(sourceLong));

            CameraUpdate cu;
            cu = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(sourceLat), Double.parseDouble(sourceLong)), 12);
            if (mMap != null) {
                mMap.animateCamera(cu);
            }
        }
    }

    /**
     * When Play services offers a fix it starts its own screen with request code 9000.
     * onActivityResult acts only on the autocomplete code, so the outcome is not processed further
     * here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Google Play services can resolve some errors it detects.
        // If the error has a resolution, try sending an Intent to
        // start a Google Play services activity that can resolve
        // error.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Error", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Refreshes the rider's avatar each time the screen comes to the front, since ProfileActivity,
     * opened from here, may have changed it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (getSessionManager().getUserImage().length() > 0) {
                updateImage(getSessionManager().getUserImage());
            } else {
                imgProfile.setBackground(getResources().getDrawable(R.drawable.user_dummy));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a remote picture into the given view with the shared round-corner options; load
     * failures leave the view as resetViewBeforeLoading left it.
     */
    private void updateDriverImage(String img, ImageView imageView) {
        try {
            imageLoader.displayImage(img, imageView, options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateImage(String img) {
        try {
            imageLoader.displayImage(img, imgProfile, options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops location updates and drops the client connection whenever the screen leaves the
     * foreground; the isConnected check skips both when the client never connected.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
                    locationListener);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Without either location permission this returns early. That skips the camera listener, the
     * button move and all intent handling, so a launch carrying notiData or fromType does nothing
     * in that case.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            showToast("location not enabled.");
            return;
        }

        try {
            mMap.setMyLocationEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While requestFlag is 0, each time the camera stops, its centre is reverse-geocoded into
        // the pickup label and coordinates. Geocoder IOExceptions and empty results leave
        // everything as it was.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                if (requestFlag == 0) {

                    LatLng latLng = mMap.getCameraPosition().target;

                    try {
                        Geocoder geo = new Geocoder(CurrentRideActivity.this);
                        try {
                            List<Address> addresses = geo.getFromLocation(latLng.latitude, latLng.longitude, 1);
                            if (addresses != null) {
                                if (addresses.size() > 0) {
                                    String area = addresses.get(0).getAddressLine(0);
                                    String country = addresses.get(0).getCountryName();
                                    if (!area.isEmpty()) {
                                        // The first idle that yields a non-empty address only
                                        // flips setText to 1; every later one writes the label and
                                        // the pickup.
                                        if (setText == 0) {
                                            setText = 1;
                                        } else {
                                            txtCurrentLocation.setText(area);

                                            if (requestFlag == 0) {
                                                sourceLat = String.valueOf(latLng.latitude);
                                                sourceLong = String.valueOf(latLng.longitude);

                                                // The session copy follows the map centre only while
                                                // no ride state is set.
                                                if (notiType.length() == 0) {
                                                    getSessionManager().setUserLatitude(sourceLat);
                                                    getSessionManager().setUserLongitude(sourceLong);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // position on right bottom
        RelativeLayout.LayoutParams locationButton = (RelativeLayout.LayoutParams) ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2")).getLayoutParams();
        // Removes the top alignment by setting the rule to 0, pins the view to the parent's
        // bottom, and sets right and bottom margins of 180 and 250 pixels.
        locationButton.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        locationButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        locationButton.setMargins(0, 0, 180, 250);

        // A launch from a notification carries the type and message; the full ride state is then
        // fetched from the server. Because this runs after mMap is assigned, the branches that
        // clear or draw on the map find it.
        if (getIntent().getSerializableExtra("notiData") != null) {

            try {
                notiData = (HashMap<String, String>) getIntent().getSerializableExtra("notiData");
                notiType = notiData.get("type");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                notiMessage = notiData.get("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshCurrentRideData();
        }

        // A launch from the home screen uses its cached ride without any network call; the offline
        // toast only warns that the data may be old.
        if (getIntent().getStringExtra("fromType") != null) {
            if (getIntent().getStringExtra("fromType").equals("CurrentRide")) {
                try {
                    notiType = HomeListingActivity.getInstance().currentRideData.getType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshCurrentRide(HomeListingActivity.getInstance().currentRideData);
                if (!isInternetAvailable()) {
                    showToast(getString(R.string.api_error_internet));
                }
            }
        }
    }

    /**
     * Applies a cached ride snapshot when the screen opens from the home screen. It uses the same
     * field updates as refreshCurrentRideStatus, but does not start the timer, shows no per-state
     * toasts except on rating_done, and treats completed and rating_pending alike.
     */
    private void refreshCurrentRide(CurrentRideResponse.Data _currentRideData) {
        try {
            notiType = _currentRideData.getType();
            Log.e("notiTypeeeee}}", "notiTypeeeee}}" + notiType);

            HomeListingActivity.getInstance().currentRideData.setType(notiType);

            if (notiType.equals("requested")) {

                try {
                    progressIndicator.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rlRequest.setVisibility(View.GONE);
                llAddLocation.setVisibility(View.GONE);
                rlConfirm.setVisibility(View.GONE);
                rlCancel.setVisibility(View.VISIBLE);

                imgCurrentLocation.setVisibility(View.GONE);

            } else if (notiType.equals("accepted")) {
                imgCurrentLocation.setVisibility(View.GONE);
                // The request already has a driver, so the home screen's 60-second wait is
                // stopped.
                if (HomeListingActivity.getInstance().countDownTimer != null) {
                    HomeListingActivity.getInstance().countDownTimer.cancel();
                }

                // Saves the pickup before any later location fix can overwrite sourceLat.
                sourceLat = getSessionManager().getUserLatitude();
                sourceLong = getSessionManager().getUserLongitude();

                _sourceLat = sourceLat;
                _sourceLong = sourceLong;

                HomeListingActivity.getInstance()._sourceLat = sourceLat;
                HomeListingActivity.getInstance()._sourceLong = sourceLong;

                destLat = _currentRideData.getDriver_details().getDriver_lat_long().getStart_latitude();
                destLong = _currentRideData.getDriver_details().getDriver_lat_long().getStart_longitude();

                Log.e("sourceLat??" + sourceLat, "??sourceLong??" + sourceLong);
                Log.e("destLat??" + destLat, "??destLong??" + destLong);

                // Stops the camera-idle callback from moving the pickup while the driver is on the
                // way.
                requestFlag = 1;

                driverRating = _currentRideData.getDriver_details().getDriver_rating();

                driverOldLat = destLat;
                driverOldLong = destLong;

                driverNewLat = destLat;
                driverNewLong = destLong;

                showDriverInfo("accepted");

                String _firstName = _currentRideData.getDriver_details().getFirstname();
                String _lastName = _currentRideData.getDriver_details().getLastname();
                String _driverName = _firstName + " " + _lastName;
                txtName.setText(_driverName);
                phone = _currentRideData.getDriver_details().getPhone();

                if (_currentRideData.getDriver_details().getPicture().length() > 0) {
                    updateDriverImage(_currentRideData.getDriver_details().getPicture(), imgUser);
                }

                // A non-numeric rating throws here, and the outer catch skips the vehicle texts,
                // the sheet and tracking.
                if (driverRating.length() > 0) {
                    Float _rating = Float.valueOf(driverRating);
                    Log.e("_rating}}}", "_rating}}}" + _rating);
                    txtDriverRating.setText(String.format("%.1f", _rating));
                } else {
                    txtDriverRating.setText("N/A");
                }

                txtVehicleModel.setText(_currentRideData.getDriver_details().getVehicle_details().getVehicle_model());
                txtVehicleNumber.setText(_currentRideData.getDriver_details().getVehicle_details().getVehicle_no());
                txtVehicleType.setText(_currentRideData.getDriver_details().getVehicle_details().getVehicle_type());

                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                showDriverUpdatedPath();

            } else if (notiType.equals("started")) {
                imgCurrentLocation.setVisibility(View.GONE);

                // From here on the driver tracker moves sourceMarker, which holds the car pin
                // during the ride.
                isRideStarted = 1;
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                // An empty saved pickup, such as when this screen never handled acceptance, falls
                // back to the session coordinates.
                if (_sourceLat.length() > 0) {
                    sourceLat = _sourceLat;
                    sourceLong = _sourceLong;
                } else {
                    sourceLat = getSessionManager().getUserLatitude();
                    sourceLong = getSessionManager().getUserLongitude();
                }
                destLat = _currentRideData.getEvent_details().getEvent_latitude();
                destLong = _currentRideData.getEvent_details().getEvent_longitude();

                Log.e("notiType}}", "notiType}}" + notiType);
                Log.e("sourceLat}}" + sourceLat, "}}sourceLong}}" + sourceLong);
                Log.e("destLat}}" + destLat, "}}destLong}}" + destLong);

                requestFlag = 1;
                showDriverInfo("started");
                showDriverUpdatedPath();


            } else if (notiType.equals("completed")) {
                imgCurrentLocation.setVisibility(View.GONE);
                // A null map before onMapReady throws here, and the outer catch skips the rating
                // dialog.
                mMap.clear();
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                rlRequest.setVisibility(View.GONE);
                llAddLocation.setVisibility(View.GONE);
                rlConfirm.setVisibility(View.GONE);
                rlCancel.setVisibility(View.GONE);

                String _firstName = _currentRideData.getDriver_details().getFirstname();
                String _lastName = _currentRideData.getDriver_details().getLastname();
                String _driverName = _firstName + " " + _lastName;
                showRatingDialog(_driverName, _currentRideData.getDriver_details().getPicture(), _currentRideData.getRide_id(), _currentRideData.getDriver_details().getUser_id());

            } else if (notiType.equals("rating_pending")) {

                imgCurrentLocation.setVisibility(View.GONE);
                mMap.clear();
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                rlRequest.setVisibility(View.GONE);
                llAddLocation.setVisibility(View.GONE);
                rlConfirm.setVisibility(View.GONE);
                rlCancel.setVisibility(View.GONE);

                String _firstName = _currentRideData.getDriver_details().getFirstname();
                String _lastName = _currentRideData.getDriver_details().getLastname();
                String _driverName = _firstName + " " + _lastName;
                showRatingDialog(_driverName, _currentRideData.getDriver_details().getPicture(), _currentRideData.getRide_id(), _currentRideData.getDriver_details().getUser_id());

            } else if (notiType.equals("rating_done")) {

                // Drops queued home-screen work, clears the ride id and closes this screen, as
                // refreshCurrentRideStatus does.
                try {
                    HomeListingActivity.getInstance().handler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showToast("Thank you for your feedback.");

                getSessionManager().setUserRideId("");

                try {
                    HomeListingActivity.getInstance().currentRideEventId = "";
                    HomeListingActivity.getInstance().hideCurrentRideView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                onBackPressed();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reacts only to broadcasts carrying notiData. It asks the home screen to refetch, hides the
     * waiting spinner, and marks isAcceptRequest so checkRequestFlag stops acting. It then stores
     * the notification type and message and fetches this screen's own ride state.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getSerializableExtra("notiData") != null) {
                try {
                    HomeListingActivity.getInstance().fetchUserCurrentRide();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    progressIndicator.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Set for any notification, whatever its type.
                isAcceptRequest = true;

                try {
                    notiData = (HashMap<String, String>) intent.getSerializableExtra("notiData");
                    notiType = notiData.get("type");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    notiMessage = notiData.get("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                refreshCurrentRideData();
            }
        }
    };

    /**
     * Action name the receiver listens for. It is registered in initData and unregistered in
     * onBackPressed or onDestroy.
     */
    private IntentFilter filter = new IntentFilter("riseApp.broadcast");

    /**
     * Shows the blocking progress dialog; onCurrentRideResponse hides it when the server answers,
     * and onError hides it on failure.
     */
    private void refreshCurrentRideData() {
        Log.e("refreshCurrentRideData}}", "refreshCurrentRideData}}");
        try {
            showProgressDialog();
            fetchUserCurrentRide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the static instance and unregisters the receiver before finishing. When onDestroy
     * runs afterwards, its own unregister throws and is caught.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        instance = null;
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Releases what onBackPressed would when the screen ends another way, such as the 401 logout:
     * the static instance, unless a newer screen has taken it, the receiver and the
     * driver-position listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer screen may already have stored itself in instance, and this check keeps that
        // reference intact.
        if (instance == this) {
            instance = null;
        }
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Detaches the driver-position listener so Firebase updates stop calling into this
        // finished screen.
        if (driverListener != null) {
            driverReference.removeEventListener(driverListener);
        }
    }

    /**
     * Hides the request, location, confirm and cancel controls, then draws markers and the route
     * for the given state.
     */
    private void showDriverInfo(String _title) {
        rlRequest.setVisibility(View.GONE);
        llAddLocation.setVisibility(View.GONE);
        rlConfirm.setVisibility(View.GONE);
        rlCancel.setVisibility(View.GONE);
        setPath(_title);
    }

    /**
     * Wipes the map, nearby-driver markers included, and places two markers whose icons swap by
     * state. For "accepted" the car pin is at dest; for "started" it is at source. The camera
     * centres on the source at zoom 12 at once, and the route is downloaded in the background. Any
     * other state string draws no markers but still fetches a route. An empty coordinate string
     * throws before the map is touched again.
     */
    private void setPath(String _rideType) {
        Log.e("rideType}}}", "rideType}}}" + _rideType);
        Log.e("source}}}", "source}}}" + source);
        Log.e("dest}}}", "dest}}}" + dest);
        mMap.clear();

        source = new LatLng(Double.parseDouble(sourceLat), Double.parseDouble(sourceLong));
        dest = new LatLng(Double.parseDouble(destLat), Double.parseDouble(destLong));

        markerOptionsSource = new MarkerOptions();
        markerOptionsDest = new MarkerOptions();

        if (_rideType.equals("accepted")) {
            sourceMarker = mMap.addMarker(new MarkerOptions().position(source)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_pin)));
            destMarker = mMap.addMarker(new MarkerOptions().position(dest)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_pin)));
        }
        if (_rideType.equals("started")) {

            sourceMarker = mMap.addMarker(new MarkerOptions().position(source)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_pin)));

            destMarker = mMap.addMarker(new MarkerOptions().position(dest)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_pin)));

        }
        // Only these two points define the bounds zoomRoute fits once the polyline arrives.
        lstLatLngRoute = new ArrayList<>();
        lstLatLngRoute.add(source);
        lstLatLngRoute.add(dest);

        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(Double.parseDouble(sourceLat), Double.parseDouble(sourceLong))).zoom(12).build();

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // onPath runs on the main thread from onPostExecute, adds the green polyline, keeps it in
        // mapPolyLine and refits the camera to both end points.
        GetPathFromLocation downloadTask = new GetPathFromLocation(source, dest, new DirectionPointListener() {
            @Override
            public void onPath(PolylineOptions polyLine) {
                mapPolyLine = mMap.addPolyline(polyLine);
                zoomRoute(mMap, lstLatLngRoute);
            }
        });

        // Start downloading json data from Google Directions API
        downloadTask.execute();
    }

    /**
     * Downloads a driving route between two points from the Directions web service on a background
     * thread and turns it into PolylineOptions. The calling activity hears back only when a route
     * was found. The API key is read from resources when the task is built.
     */
    private class GetPathFromLocation extends AsyncTask<String, Void, PolylineOptions> {
        private String TAG = "GetPathFromLocation";
        private LatLng source;
        private LatLng destination;
        private String API_KEY = getResources().getString(R.string.api_key);
        private DirectionPointListener resultCallback;

        public GetPathFromLocation(LatLng source, LatLng destination, DirectionPointListener callback) {
            this.source = source;
            this.destination = destination;
            this.resultCallback = callback;
        }

        /**
         * Builds and returns the Directions API url.
         */
        public String getUrl(LatLng origin, LatLng dest) {

            // Origin of route
            String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

            // Destination of route
            String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

            // Sensor disabled
            String sensor = "sensor=false";
            // Building the parameters to the web service
            String parameters = str_origin + "&" + str_dest + "&" + sensor;

            // Output format
            String output = "json";

            // Building the url to the web service
            String url = Global.directionsUrl
                    + output + "?" + parameters + "&key=" + API_KEY;
            // Coordinates go in through Double's string form; for a source at (1.5, 2.5) the
            // origin part reads origin=1.5,2.5.
            return url;
        }

        /**
         * Returns null on any network or parse failure, and onPostExecute then skips the callback.
         * If the connection was never opened, disconnect in the finally block throws, and the
         * outer catch turns that into null as well.
         */
        @Override
        protected PolylineOptions doInBackground(String... params) {
            // For storing data from web service
            String data = "";
            InputStream iStream = null;
            HttpURLConnection urlConnection = null;
            try {
                try {
                    String baseUrl = getUrl(source, destination);
                    URL url = new URL(baseUrl);

                    // Creating an http connection to communicate with url
                    urlConnection = (HttpURLConnection) url.openConnection();

                    // Connecting to url
                    urlConnection.connect();

                    // Reading data from url
                    iStream = urlConnection.getInputStream();

                    // Joins the body line by line without line breaks, which the JSON parser
                    // accepts.
                    BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

                    StringBuffer sb = new StringBuffer();

                    String line = "";
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    data = sb.toString();

                    br.close();
                } catch (Exception e) {
                    Log.e(TAG, "Exception : " + e.toString());
                    return null;
                } finally {
                    if (iStream != null) {
                        iStream.close();
                    }
                    urlConnection.disconnect();
                }

                Log.e(TAG, "Background Task data : " + data);

            } catch (Exception e) {
                Log.e(TAG, "Background Task Exception : " + e.toString());
                return null;
            }

            try {
                PolylineOptions lineOptions = null;
                JSONObject json = new JSONObject(data);
                DirectionHelper parser = new DirectionHelper();
                // Needs at least two entries for get(1). A shorter list throws inside the posted
                // runnable and is caught there, leaving the home screen's text unchanged.
                final List<String> listTimeDistance = parser.getTimeDistance(json);
                // Show the travel time on the home screen.
                if (listTimeDistance.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HomeListingActivity.getInstance().txtTime.setText(listTimeDistance.get(1) + " away");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                List<List<HashMap<String, String>>> routes = parser.parse(json);
                ArrayList<LatLng> points = null;
                // Each pass replaces lineOptions, so with several routes only the last one is
                // returned; with three routes, the third is drawn.
                for (int i = 0; i < routes.size(); i++) {
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();

                    List<HashMap<String, String>> path = routes.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // Each point's "lat" and "lng" strings must parse as doubles, or the catch
                        // below discards the whole answer.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    lineOptions.addAll(points);
                    // 10-pixel green line, drawn as a geodesic between consecutive points.
                    lineOptions.width(10);
                    lineOptions.color(getResources().getColor(R.color.colorGreen));
                    lineOptions.geodesic(true);
                }
                // No routes in the answer leaves lineOptions null, so the caller draws nothing.
                if (lineOptions == null) {
                    return null;
                }
                return lineOptions;
            } catch (Exception e) {
                Log.e(TAG, "Exception in Executing Routes : " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(PolylineOptions lineOptions) {
            super.onPostExecute(lineOptions);
            // Runs on the main thread, so the callback may touch the map directly.
            if (resultCallback != null && lineOptions != null) {
                resultCallback.onPath(lineOptions);
            }
        }
    }


    /**
     * Fits the camera, without animation, to the rectangle holding every point, with 200 pixels of
     * padding. For (10, 20) and (11, 22) the bounds run from (10, 20) to (11, 22). This instant
     * move replaces the zoom-12 animation setPath started. A null map or an empty list returns
     * without moving.
     */
    private void zoomRoute(GoogleMap googleMap, List<LatLng> lstLatLngRoute) {

        if (googleMap == null || lstLatLngRoute == null || lstLatLngRoute.isEmpty()) return;

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng latLngPoint : lstLatLngRoute)
            boundsBuilder.include(latLngPoint);

        int routePadding = 200;
        LatLngBounds latLngBounds = boundsBuilder.build();

        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, routePadding));

    }

    /**
     * Builds and shows the rating dialog only on the first call, because ratingDialog stays set
     * afterwards and later calls return at once. The dialog cannot be canceled by back or outside
     * touch, so the rider must submit or skip. Both buttons dismiss it and report through
     * onRatingResponse or onError.
     */
    private void showRatingDialog(String _driverName, String picture, final String ride_id, final String driver_id) {
        Log.e("picture}}}", "picture}}}" + picture);

        if (ratingDialog == null) {
            ratingDialog = new Dialog(context);
            ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ratingDialog.setCancelable(false);
            ratingDialog.setContentView(R.layout.layout_user_rating_dialog);
            ratingDialog.setCanceledOnTouchOutside(false);

            TextView txtDriverName = ratingDialog.findViewById(R.id.txtDriverName);
            txtDriverName.setText(_driverName);

            final ColorRatingBar rating_bar = ratingDialog.findViewById(R.id.rating_bar);

            ImageView imgDriver = ratingDialog.findViewById(R.id.imgDriver);

            try {
                imageLoader.displayImage(picture, imgDriver, options, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            RelativeLayout rlCancel = ratingDialog.findViewById(R.id.rlCancel);
            rlCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isInternetAvailable()) {
                        ratingDialog.dismiss();
                        try {
                            showProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isRated = "false";
                        // Skipping sends the literal string "null" as the rating and isRated
                        // "false", so onRatingResponse shows no thank-you toast.
                        requestRidePresenter.setDriverRating(getSessionManager().getUserId(), driver_id, ride_id, "null", "1", isRated);
                    } else {
                        showToast(getString(R.string.api_error_internet));
                    }
                }
            });

            RelativeLayout rlSubmit = ratingDialog.findViewById(R.id.rlSubmit);
            rlSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isInternetAvailable()) {
                        ratingDialog.dismiss();
                        try {
                            showProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isRated = "true";
                        // The star value goes as its float string, e.g. four stars become "4.0".
                        requestRidePresenter.setDriverRating(getSessionManager().getUserId(), driver_id, ride_id, String.valueOf(rating_bar.getRating()), "1", isRated);
                    } else {
                        showToast(getString(R.string.api_error_internet));
                    }
                }
            });

            ratingDialog.show();
            ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * Forwards the request unchanged to the presenter; onRequestRide or onError gets the answer.
     */
    private void requestRide(String userId, String companyId, String eventId, String source_lat, String source_long, String dest_lat, String dest_long) {
        requestRidePresenter.requestRide(userId, companyId, eventId, source_lat, source_long, dest_lat, dest_long);
    }

    /**
     * Always hides both spinners and shows the server message. Code "808" or the exact message
     * "This ride is completed already." stops the home timer and refetches the ride. Code "401"
     * clears the session, closes every screen in the task and opens the login screen. Other codes
     * only toast.
     */
    @Override
    public void onError(String message, String code) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            progressIndicator.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showToast(message);
        // When the code is "808" and the message also matches, both blocks run and the ride is
        // fetched twice.
        if (code.equals("808")) {
            try {
                progressIndicator.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (HomeListingActivity.getInstance().countDownTimer != null) {
                HomeListingActivity.getInstance().countDownTimer.cancel();
            }

            try {
                showProgressDialog();
                fetchUserCurrentRide();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (message.equals("This ride is completed already.")) {
            try {
                progressIndicator.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (HomeListingActivity.getInstance().countDownTimer != null) {
                HomeListingActivity.getInstance().countDownTimer.cancel();
            }

            try {
                showProgressDialog();
                fetchUserCurrentRide();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (code.equals("401")) {
            getSessionManager().clearAllData();
            finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Keeps the new ride id both locally and in the session, so cancel and tracking can find it
     * even after the screen is rebuilt, and has the home screen fetch the ride too.
     */
    @Override
    public void onRequestRide(String result, String ride_id) {
        rlCancel.setVisibility(View.VISIBLE);
        this.ride_id = ride_id;
        getSessionManager().setUserRideId(ride_id);

        try {
            HomeListingActivity.getInstance().fetchUserCurrentRide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        showToast(result);
        HashMap<String, Object> valueMap = new HashMap<>();
        valueMap.put("status", false);
    }

    /**
     * Closes the ride on the client once the rating is stored. It drops the home handler's queued
     * work, cancels the timer and clears the saved ride id. It then hides the home ride view and
     * leaves this screen. The thank-you appears only when stars were submitted.
     */
    @Override
    public void onRatingResponse(String result) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            HomeListingActivity.getInstance().handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isRated.equals("true")) {
            showToast("Thank you for your feedback.");
        }

        if (HomeListingActivity.getInstance().countDownTimer != null) {
            HomeListingActivity.getInstance().countDownTimer.cancel();
        }

        getSessionManager().setUserRideId("");

        try {
            HomeListingActivity.getInstance().currentRideEventId = "";
            HomeListingActivity.getInstance().hideCurrentRideView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        onBackPressed();
    }

    /**
     * Gives up on a request that no notification has answered. It sends the cancel with cancelFlag
     * "0" so the answer shows no deletion toast, and stops the timer. It resets the controls
     * straight away and clears the stored ride id. When offline, no cancel is sent, but the screen
     * and session are still reset.
     */
    public void checkRequestFlag() {
        if (isAcceptRequest == false) {
            if (ride_id.length() > 0) {

            }
            cancelFlag = "0";

            try {
                if(isInternetAvailable()){
                    if (ride_id.length() == 0) {
                        requestRidePresenter.cancelRideRequest(getSessionManager().getUserRideId());
                    } else {
                        requestRidePresenter.cancelRideRequest(ride_id);
                    }
                }

                if (HomeListingActivity.getInstance().countDownTimer != null) {
                    HomeListingActivity.getInstance().countDownTimer.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            showToast(getResources().getString(R.string.no_driver_available));
            imgCurrentLocation.setVisibility(View.VISIBLE);
            try {
                progressIndicator.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            rlRequest.setVisibility(View.VISIBLE);
            llAddLocation.setVisibility(View.VISIBLE);
            rlConfirm.setVisibility(View.GONE);
            rlCancel.setVisibility(View.GONE);

            getSessionManager().setUserRideId("");

            try {
                HomeListingActivity.getInstance().currentRideEventId = "";
                HomeListingActivity.getInstance().hideCurrentRideView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each driver gets its own marker, anchored at the icon centre so the car sits on the
     * coordinate. The markers of the previous answer are removed first.
     */
    @Override
    public void onNearByDriversResponse(NearByDriversResponse.Data[] result) {
        for (Marker marker : nearByMarkers) {
            marker.remove();
        }
        nearByMarkers.clear();
        // An empty array leaves the map with no driver markers at all.
        if (result.length > 0) {
            for (int i = 0; i < result.length; i++) {
                nearByMarkers.add(showMarkers(result[i].getLatitude(), result[i].getLongitude()));
            }
        }
    }

    /**
     * Adds one centred car marker at the given coordinates and returns it for later removal.
     * Coordinates must parse as doubles, and a null map throws before the marker is added.
     */
    private Marker showMarkers(String _sourceLat, String _sourceLong) {
        Marker mMarker = null;
        mMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.parseDouble(_sourceLat), Double.parseDouble(_sourceLong)))
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_pin)));
        return mMarker;
    }

    /**
     * A permanent denial gets its own message; otherwise the message count follows the size of
     * permissions, which holds one entry here.
     */
    @Override
    public void onPermissionsDenied(boolean permanentlyDenied) {
        openPermissionsScreen(permanentlyDenied,
                permanentlyDenied ?
                        getString(R.string.permanentlyDeniedMessage) :
                        (permissions.size() == 1 ?
                                getString(R.string.permissionRequired) :
                                getString(R.string.permissionsRequired)), this, permissions);
    }

    @Override
    public void onPermissionsGranted() {
        // Places the call only when the grant came from the call button.
        if (callUserFlag == 1) {
            callUser();
        }
    }

    /**
     * ACTION_CALL dials immediately rather than opening the dialer, which is why CALL_PHONE must
     * be granted first. phone is set only once a driver is known.
     */
    private void callUser() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * A successful cancel resets the screen through the same path as an unmatched cancel error.
     */
    @Override
    public void onCancelRideResponse(String result) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelCurrentRequest(result);
    }

    /**
     * Codes "406" and "407" show the server text, stop the timer and refetch the ride. Code "408"
     * does the same without a toast. Any other code resets the screen as though the cancel had
     * succeeded.
     */
    @Override
    public void onErrorCancelRide(String code, String result) {
        Log.e("code}}", "code}}" + code);
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code.equals("406") || code.equals("407")) {
            try {
                progressIndicator.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showToast(result);

            if (HomeListingActivity.getInstance().countDownTimer != null) {
                HomeListingActivity.getInstance().countDownTimer.cancel();
            }

            try {
                showProgressDialog();
                fetchUserCurrentRide();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (code.equals("408")) {
            try {
                progressIndicator.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (HomeListingActivity.getInstance().countDownTimer != null) {
                HomeListingActivity.getInstance().countDownTimer.cancel();
            }

            try {
                showProgressDialog();
                fetchUserCurrentRide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cancelCurrentRequest(result);
        }
    }

    /**
     * Returns the screen to its pre-request layout: request and location controls shown, cancel
     * hidden, spinner off, timer stopped, and the stored ride id and home ride view cleared.
     */
    private void cancelCurrentRequest(String result) {
        if (cancelFlag.equals("1")) {
            showToast(getResources().getString(R.string.current_ride_delete));
        }
        imgCurrentLocation.setVisibility(View.VISIBLE);

        try {
            progressIndicator.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (HomeListingActivity.getInstance().countDownTimer != null) {
            HomeListingActivity.getInstance().countDownTimer.cancel();
        }
        rlRequest.setVisibility(View.VISIBLE);
        llAddLocation.setVisibility(View.VISIBLE);
        rlConfirm.setVisibility(View.GONE);
        rlCancel.setVisibility(View.GONE);

        getSessionManager().setUserRideId("");

        try {
            HomeListingActivity.getInstance().currentRideEventId = "";
            HomeListingActivity.getInstance().hideCurrentRideView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 until the ride reaches "started", then 1. It decides which marker the driver updates move
     * and where their heading starts.
     */
    private int isRideStarted = 0;

    /**
     * Asks the presenter for the rider's ride; the answer comes to onCurrentRideResponse, or
     * onError on failure.
     */
    private void fetchUserCurrentRide() {
        Log.e("fetchUserCurrentRide}}}}", "fetchUserCurrentRide}}}}");
        requestRidePresenter.getCurrentRide(getSessionManager().getUserId());
    }

    /**
     * Hides the progress dialog, applies the snapshot, then has the home screen fetch as well so
     * both screens show the same state.
     */
    @Override
    public void onCurrentRideResponse(CurrentRideResponse.Data _currentRideData) {
        Log.e("onCurrentRideResponse}}", "onCurrentRideResponse}}");
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshCurrentRideStatus(_currentRideData);

        try {
            HomeListingActivity.getInstance().fetchUserCurrentRide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BaseActivity uses this activity itself as its context.
     */
    @Override
    protected Context getActivityContext() {
        return this;
    }

    /**
     * Layout holding the map fragment, bottom sheet and ride controls that initView looks up.
     */
    @Override
    protected int getLayoutView() {
        return R.layout.layout_current_ride;
    }
}
