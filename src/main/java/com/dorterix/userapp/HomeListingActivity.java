/*
 * The home screen shows a five-tab pager of event lists, a banner for the user's current ride, and
 * tracks the device location. initData connects a Google API client. Once it connects, runtime
 * permissions are asked for (or, below API 23, startLocationUpdates runs at once), and the
 * location is stored as strings along with the geocoded city. initData also fetches the current
 * ride through CurrentRidePresenter, whose reply shows or hides the banner and, through
 * showCurrentRideDetail, either starts a two-minute request timer or attaches a Firebase listener
 * on the driver's position. When the timer ends, the request is handed to CurrentRideActivity if
 * it is open, or else cancelled and the banner cleared. A static instance lets other screens reach
 * this one.
 */
package com.dorterix.userapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorterix.base.BaseActivity;
import com.dorterix.fragments.ActiveFragment;
import com.dorterix.fragments.FavFragments;
import com.dorterix.fragments.TodayFragment;
import com.dorterix.fragments.TomorrowFragment;
import com.dorterix.fragments.UpcomingFragment;
import com.dorterix.interfaces.CurrentRideInterface;
import com.dorterix.interfaces.DirectionPointListener;
import com.dorterix.interfaces.PermissionsInterface;
import com.dorterix.models.FilterModel;
import com.dorterix.presenters.CurrentRidePresenter;
import com.dorterix.response.CurrentRideResponse;
import com.dorterix.utils.CustomViewPager;
import com.dorterix.utils.DirectionHelper;
import com.dorterix.utils.Global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HomeListingActivity extends BaseActivity implements PermissionsInterface, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, CurrentRideInterface {

    /**
     * Set to this activity in initData and passed to askPermissions, so the grant and deny
     * callbacks come back to onPermissionsGranted and onPermissionsDenied here.
     */
    private PermissionsInterface permissionsInterface;
    private ImageView imgEvent, imgWatch, imgProfile, imgFilter;
    private TabLayout tabLayout;
    public CustomViewPager viewPager;
    private TabLayoutFragmentAdapter pagerAdapter;
    private RelativeLayout rlCurrentRide;
    private TextView txtEventName, txtLocation;
    public TextView txtTime;
    /**
     * Coordinates are kept as text and stay empty until the first fix. currentCity is filled only
     * by the geocoder in the settings callback. currentRideEventId comes from the ride response
     * and goes back to "" whenever the ride is cleared locally.
     */
    public String currentLatitude = "", currentLongitude = "", currentCity = "", currentRideEventId = "";
    private GoogleApiClient mGoogleApiClient;
    private Location myLocation;
    public Handler handler;
    /**
     * Filled by showCurrentRideDetail for the accepted, started and rating_pending types. If a
     * coordinate fails to parse, the earlier values (or null) stay in place.
     */
    private LatLng source, dest;
    /**
     * currentRideType mirrors the last response type. ride_id is the id that the timer's onFinish
     * sends to cancelRideRequest.
     */
    public String _sourceLat = "", _sourceLong = "", currentRideType = "", ride_id = "";
    private CurrentRidePresenter currentRidePresenter;
    /**
     * A null value means no request timer exists for the current ride, and showCurrentRideDetail
     * starts one only then. Calling cancel() leaves the field set, so only hideCurrentRideView
     * lets a later "requested" response start a new timer.
     */
    public CountDownTimer countDownTimer;
    /**
     * pathReference is the Firebase root at Global.baseUrl. driverReference is the child whose
     * listener is currently attached.
     */
    private Firebase pathReference, driverReference;
    /**
     * Holds the single active driver-position listener so it can be removed before a new one is
     * attached and again in onDestroy.
     */
    private ValueEventListener driverListener;
    public List<FilterModel> listFilter = new ArrayList<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Assigned in initData, so getInstance() returns null before that runs. The timer's onFinish
     * and onErrorCancelRide reach the banner through it.
     */
    public static HomeListingActivity instance;
    public CurrentRideResponse.Data currentRideData;
    /**
     * Four permissions are requested together. With four entries, onPermissionsDenied picks the
     * plural message unless the denial is permanent.
     */
    private Collection<String> permissions = Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    public static HomeListingActivity getInstance() {
        return instance;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_home_listing;
    }

    @Override
    protected void initView() {
        // Initialises the shared ImageLoader singleton with its default configuration before any
        // displayImage call made through updateImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // Loaded images are cached in memory and on disk and drawn with rounded corners of radius
        // 1000. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888. A null empty-URI and
        // failure image together with resetViewBeforeLoading leave the view blank while loading
        // and after a failure.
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

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabs);
        imgEvent = findViewById(R.id.imgEvent);
        imgWatch = findViewById(R.id.imgWatch);
        imgProfile = findViewById(R.id.imgProfile);
        imgFilter = findViewById(R.id.imgFilter);
        rlCurrentRide = findViewById(R.id.rlCurrentRide);
        txtEventName = findViewById(R.id.txtEventName);
        txtLocation = findViewById(R.id.txtLocation);
        txtTime = findViewById(R.id.txtTime);

        pagerAdapter = new TabLayoutFragmentAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // With five pages, a limit of 4 keeps every other page inside the retained range from any
        // position, so all five fragments stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        // setupWithViewPager creates one tab per adapter page. getPageTitle returns "", so the
        // visible labels come only from the custom views set in the loop below.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab t = tabLayout.getTabAt(i);
            t.setCustomView(pagerAdapter.getTabView(i));
            pagerAdapter.getTabView(i);
        }

        // Marks the first tab's custom view as selected so it looks active at launch. getTabAt(0)
        // is present because the adapter always reports five pages.
        tabLayout.getTabAt(0).getCustomView().setSelected(true);
    }

    /**
     * Called by the fused provider about every 3 s once startLocationUpdates has registered. Only
     * the coordinate strings change here; currentCity is not refreshed.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLatitude = String.valueOf(location.getLatitude());
        currentLongitude = String.valueOf(location.getLongitude());
    }

    /**
     * A permanent denial gets permanentlyDeniedMessage. Otherwise the singular or plural text is
     * chosen by the size of the permissions collection. The same collection is passed on so the
     * permissions screen can ask for it again.
     */
    @Override
    public void onPermissionsDenied(boolean permanentlyDenied) {
        openPermissionsScreen(permanentlyDenied,
                permanentlyDenied ? getString(R.string.permanentlyDeniedMessage) : permissions.size() == 1 ? getString(R.string.permissionRequired)
                        : getString(R.string.permissionsRequired), this, permissions);

    }

    /**
     * Reached from the askPermissions call made in onConnected, so the API client is already
     * connected when location updates are requested.
     */
    @Override
    public void onPermissionsGranted() {startLocationUpdates();}

    @Override
    protected void initListener() {
        // The banner opens CurrentRideActivity with the extra fromType set to "CurrentRide". Each
        // navigation here uses the push_left slide, which onBackPressed reverses with push_right.
        rlCurrentRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeListingActivity.this, CurrentRideActivity.class)
                        .putExtra("fromType", "CurrentRide"));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeListingActivity.this, ProfileActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeListingActivity.this, FilterActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    @Override
    protected void initData() {
        instance = this;

        permissionsInterface = this;

        // attachView(this) routes presenter replies to onCurrentRideResponse, onError,
        // onCancelRideResponse and onErrorCancelRide below.
        currentRidePresenter = new CurrentRidePresenter(getAPIInterface());
        currentRidePresenter.attachView(this);

        // connect() is asynchronous, and permissions and location start only in onConnected.
        // onConnectionSuspended and onConnectionFailed are empty, so a failed connection means no
        // location is requested.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();

        // Firebase needs the Android context set before the first reference is created on the next
        // line.
        Firebase.setAndroidContext(this);
        pathReference = new Firebase(Global.baseUrl);

        fetchUserCurrentRide();
    }

    /**
     * Asks the presenter for the stored user's current ride. The reply lands in
     * onCurrentRideResponse, or in onError on failure.
     */
    public void fetchUserCurrentRide() {
        // When offline, a toast is shown and nothing is retried. No reply will hide a progress
        // dialog shown for this reload, so it is hidden here.
        if (isInternetAvailable()) {
            currentRidePresenter.getCurrentRide(getSessionManager().getUserId());
        } else {
            showToast(getString(R.string.api_error_internet));
            try {
                hideProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns without doing anything unless fine or coarse location is granted; either one is
     * enough. It then reads the cached fix, registers 3-second high-accuracy updates and checks
     * the device settings, and the outcome of that check is handled in the callback.
     */
    public void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        LocationRequest mLocationRequest = new LocationRequest();
        // Setting both the interval and the fastest interval to 3000 ms means updates arrive about
        // every 3 seconds and never faster.
        mLocationRequest.setInterval(3000);
        mLocationRequest.setFastestInterval(3000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        // setAlwaysShow(true) asks the settings check to offer the resolution dialog whenever
        // location settings need a change.
        builder.setAlwaysShow(true);
        // Updates are registered before the settings result is known, whatever that result turns
        // out to be.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // This branch needs fine location specifically. With only coarse granted,
                        // updates still flow to onLocationChanged, but no city is looked up.
                        if (ContextCompat.checkSelfPermission(HomeListingActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            // No cached location may be available yet
                            if (myLocation == null) {
                                break;
                            }
                            currentLatitude = String.valueOf(myLocation.getLatitude());
                            currentLongitude = String.valueOf(myLocation.getLongitude());

                            // The English locale makes locality names come back in English. At
                            // most one address is requested, and only its locality is kept. An
                            // IOException leaves currentCity unchanged.
                            Geocoder geocoder = new Geocoder(HomeListingActivity.this, Locale.ENGLISH);

                            List<Address> addresses = null;
                            try {
                                addresses = geocoder.getFromLocation(myLocation.getLatitude(), myLocation.getLongitude(), 1);
                                if (addresses != null && addresses.size() > 0) {
                                    Log.e("addresses{{}}", "addresses{{}}" + addresses.toString());
                                    currentCity = addresses.get(0).getLocality();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // The resolution dialog reports its result to the activity under request code
                    // 12.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog asking the user to change the location settings.
                            status.startResolutionForResult(HomeListingActivity.this, 12);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    // The settings cannot be changed from here. The location request registered
                    // above stays in place.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // From API 23 (M) on, permissions are asked for at runtime and updates start in
        // onPermissionsGranted. Older versions grant them at install, so updates start directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            askPermissions(permissions, permissionsInterface);
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onResume() {
        // On every resume, Play services are checked and the profile image is reloaded from the
        // session, so a change made in ProfileActivity shows up when the user returns.
        super.onResume();

        if (checkPlayServices()) {
        } else {
            showToast("Please install/update Google Play services.");
        }

        try {
            // A non-empty image URL is loaded through updateImage; otherwise the placeholder
            // drawable is shown. A null value throws inside the try and is only logged.
            if (getSessionManager().getUserImage().length() > 0) {
                updateImage(getSessionManager().getUserImage(), imgProfile);
            } else {
                imgProfile.setBackground(getResources().getDrawable(R.drawable.user_dummy));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable problem shows the Play services error dialog
     * (request code 9000), and any other problem finishes the activity. Both of those cases return
     * false, and onResume then shows the install/update toast.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000)
                        .show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates and the driver-position listener end with this screen.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        if (driverListener != null) {
            driverReference.removeEventListener(driverListener);
        }
    }

    @Override
    public void onBackPressed() {
        // After the back handling, the activity is finished explicitly and uses the push_right
        // slide, which mirrors the push_left used when opening other screens.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Downloads a directions response for source to destination in the background. DirectionHelper
     * then extracts a time/distance list whose second entry is written to txtTime as "<value>
     * away" on the UI thread, and parses the routes.
     */
    private class GetPathFromLocation extends AsyncTask<String, Void, PolylineOptions> {
        private String TAG = "GetPathFromLocation";
        private LatLng source, destination;
        /**
         * As a non-static inner class, this initializer reads the key from the enclosing
         * activity's resources at the moment the task is constructed.
         */
        private String API_KEY = getResources().getString(R.string.api_key);
        private DirectionPointListener resultCallback;

        public GetPathFromLocation(LatLng source, LatLng destination, DirectionPointListener callback) {
            Log.e("source}}" + source, "}}destination}}" + destination);
            this.source = source;
            this.destination = destination;
            this.resultCallback = callback;
        }

        /**
         * Example: source (12.5, 77.1) and dest (13.0, 77.6) give Global.directionsUrl +
         * "json?origin=12.5,77.1&destination=13.0,77.6&sensor=false&key=" + API_KEY. String
         * concatenation of doubles always uses '.', whatever the locale.
         */
        public String getUrl(LatLng source, LatLng dest) {
            String str_org = "origin=" + source.latitude + "," + source.longitude;
            String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

            String sensor = "sensor=false";
            String param = str_org + "&" + str_dest + "&" + sensor;
            String output = "json";
            String url = Global.directionsUrl + output + "?" + param + "&key=" + API_KEY;
            return url;
        }

        @Override
        protected PolylineOptions doInBackground(String... url) {
            String data = "";
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            try {
                try {
                    URL url1 = new URL(getUrl(source, destination));
                    urlConnection = (HttpURLConnection) url1.openConnection();
                    urlConnection.connect();
                    is = urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sb = new StringBuffer();
                    String line = "";
                    while ((line = br.readLine()) != null) sb.append(line);
                    data = sb.toString();
                    br.close();
                } catch (Exception e) {
                    Log.e(TAG, "Exception : " + e.toString());
                    return null;
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e(TAG, "Background Task Exception : " + e.toString());
                return null;
            }
            try {
                JSONObject jObject = new JSONObject(data);
                DirectionHelper parser = new DirectionHelper();
                // Index 1 of this list is shown in txtTime, so at least two entries are expected.
                // A one-entry list throws inside the UI runnable, and the exception is only
                // logged.
                final List<String> listTimeDistance = parser.getTimeDistance(jObject);
                Log.e("listTimeDistance}}", "listTimeDistance}}" + listTimeDistance.toString());
                if (listTimeDistance.size() > 0) {
                    // Views may only be touched on the main thread, and doInBackground runs on a
                    // worker thread, hence runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                txtTime.setText(listTimeDistance.get(1) + " away");
                                currentRideType.equals("accepted");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                }


                parser.parse(jObject);
            } catch (Exception e) {
                Log.e(TAG, "Exception in Executing Routes : " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(PolylineOptions polylineOptions) {
            super.onPostExecute(polylineOptions);
            if (resultCallback != null && polylineOptions != null) {
                resultCallback.onPath(polylineOptions);
            }
        }
    }



    @Override
    protected Context getActivityContext() {
        return HomeListingActivity.this;
    }


    /**
     * Serves a fixed set of five fragments. Each newInstance gets a 1-based number, so page 0
     * receives 1 and page 4 receives 5. The tab labels come from tabTitles through getTabView.
     */
    public class TabLayoutFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Must equal the length of tabTitles (five), because getTabView indexes that array by page
         * position.
         */
        final int PAGE_COUNT = 5;
        private String tabTitles[] = new String[]{"Active", "Today", "Tomorrow", "Upcoming", "Favourites"};
        private Context context;

        public TabLayoutFragmentAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 4 map to Active, Today, Tomorrow, Upcoming and Favourites. The final
            // else is reached only for positions outside 0 to 4, which getCount never produces.
            if (position == 0) {
                return ActiveFragment.newInstance(position + 1);
            } else if (position == 1) {
                return TodayFragment.newInstance(position + 1);
            } else if (position == 2) {
                return TomorrowFragment.newInstance(position + 1);
            } else if (position == 3) {
                return UpcomingFragment.newInstance(position + 1);
            } else if (position == 4) {
                return FavFragments.newInstance(position + 1);
            } else {
                return FavFragments.newInstance(position + 1);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        public View getTabView(int position) {
            // Inflates a fresh view on every call, with no parent, so the root's layout params are
            // not applied. A position of 5 or more would throw ArrayIndexOutOfBoundsException on
            // tabTitles.
            View tab = LayoutInflater.from(context).inflate(R.layout.layout_custom_tabs, null);
            TextView txtTab = tab.findViewById(R.id.txtTab);
            txtTab.setText(tabTitles[position]);
            return tab;
        }
    }

    @Override
    public void onCurrentRideResponse(CurrentRideResponse.Data response) {
        // Hides a progress dialog if one is showing, such as the one shown by onErrorCancelRide
        // for a reload.
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A type of "rating_done" in any case means no ride is in progress, and the banner is
        // hidden while ride_id and currentRideData keep their old values. Any other type stores
        // the ride and shows the banner. A null type throws here.
        if (!response.getType().equalsIgnoreCase("rating_done")) {
            ride_id = response.getRide_id();
            currentRideData = response;
            rlCurrentRide.setVisibility(View.VISIBLE);
            showCurrentRideDetail(response);
        } else {
            rlCurrentRide.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String error, String error_code) {
        try {
            // A reload behind a progress dialog may end here instead of in onCurrentRideResponse.
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A 401 clears the whole session, finishes every activity in this task and opens
        // LoginActivity. Any other code only hides the dialog.
        if (error_code.equals("401")) {
            getSessionManager().clearAllData();
            finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Fills the banner from the ride response. The title reads "Title (Company)", for example "Run
     * (Club)". The type comparisons below are case-sensitive, and the company logo replaces
     * imgEvent only when its URL is non-empty.
     */
    private void showCurrentRideDetail(CurrentRideResponse.Data response) {
        currentRideEventId = response.getEvent_details().getEvent_id();
        currentRideType = "";

        txtEventName.setText(response.getEvent_details().getTitle() +
                " (" + response.getEvent_details().getCompany_name() + ")");

        currentRideType = response.getType();

        if (response.getType().equals("requested")) {
            try {
                // The request timer starts once per request. A repeated "requested" response
                // while countDownTimer is set does not restart it; hideCurrentRideView clears it
                // when the ride ends. 120000 ms is a two-minute window.
                if (countDownTimer == null) {
                    startTimer(120000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            txtTime.setVisibility(View.VISIBLE);
            txtTime.setText("REQUESTING");
            txtTime.setTextColor(getResources().getColor(R.color.colorPrimary));
            imgWatch.setVisibility(View.GONE);
            try {
                txtLocation.setText(response.getEvent_details().getLocation());
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        } else {
            txtTime.setVisibility(View.GONE);
            imgWatch.setVisibility(View.GONE);

            // For "accepted", source is the rider's current position and dest is the driver's
            // start position.
            if (response.getType().equals("accepted")) {
                txtLocation.setText("Volunteer is on its way to your location.");
                // Coordinates must be numeric strings. Double.parseDouble throws on empty or
                // non-numeric text, which is only logged.
                try {
                    source = new LatLng(Double.parseDouble(response.getRider_details().getCurrent_lat()),
                            Double.parseDouble(response.getRider_details().getCurrent_long()));
                    dest = new LatLng(Double.parseDouble(response.getDriver_details().getDriver_lat_long().getStart_latitude()),
                            Double.parseDouble(response.getDriver_details().getDriver_lat_long().getStart_longitude()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (response.getType().equals("started")) {
                try {
                    txtLocation.setText(response.getEvent_details().getLocation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    source = new LatLng(Double.parseDouble(response.getRider_details().getCurrent_lat()),
                            Double.parseDouble(response.getRider_details().getCurrent_long()));
                    dest = new LatLng(Double.parseDouble(response.getEvent_details().getEvent_latitude()),
                            Double.parseDouble(response.getEvent_details().getEvent_longitude()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (response.getType().equals("rating_pending")) {
                try {
                    txtLocation.setText(response.getEvent_details().getLocation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    source = new LatLng(Double.parseDouble(response.getRider_details().getCurrent_lat()),
                            Double.parseDouble(response.getRider_details().getCurrent_long()));
                    dest = new LatLng(Double.parseDouble(response.getEvent_details().getEvent_latitude()),
                            Double.parseDouble(response.getEvent_details().getEvent_longitude()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (response.getType().equals("rating_done")) {
            }

            // Listens on Request_Status/<ride id>/driver_lat_long, which is expected to hold a
            // two-element list with latitude at 0 and longitude at 1. Any other shape throws
            // inside the try and is only logged. The listener attached the last time this branch
            // ran is removed first, and the current one at onDestroy.
            if (driverListener != null) {
                driverReference.removeEventListener(driverListener);
            }
            // The listener path uses the response's ride id, so each listener follows only the
            // ride last shown.
            driverReference = pathReference.child("Request_Status").child(response.getRide_id()).child("driver_lat_long");
            driverListener = driverReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot.getValue() != null) {
                            ArrayList array = (ArrayList) dataSnapshot.getValue();
                            new LatLng((Double) array.get(0), (Double) array.get(1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });
        }

        // An empty logo URL leaves whatever image imgEvent already showed.
        if (response.getEvent_details().getCompany_logo().length() > 0) {
            updateImage(response.getEvent_details().getCompany_logo(), imgEvent);
        }
    }

    /**
     * Loads the URL into the view with the shared rounded options. All three listener callbacks
     * are empty, and any exception thrown when starting the load is only logged.
     */
    private void updateImage(String url, final ImageView imageView) {
        try {
            ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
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
     * Called through getInstance() when a ride is cleared from the timer or error paths. The
     * cleared ride's timer is dropped, so the next "requested" response starts a new one.
     */
    public void hideCurrentRideView() {
        rlCurrentRide.setVisibility(View.GONE);
        countDownTimer = null;
    }

    public void startTimer(final int time) {
        // Ticks every 1000 ms, so 120000 ms gives about 120 ticks. The tick formats hh:mm:ss by
        // subtracting whole units; for example, 95000 ms gives hours 0, minutes 1 - 0 = 1 and
        // seconds 95 - 60 = 35, which is "00:01:35".
        countDownTimer = new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {
                String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            }

            // If CurrentRideActivity is open, it handles the expiry through checkRequestFlag.
            // Otherwise the request is cancelled on the server (online only), a no-driver toast is
            // shown, the stored ride id is emptied and the banner is cleared through getInstance.
            public void onFinish() {
                try {
                    if (CurrentRideActivity.getInstance() != null) {
                        CurrentRideActivity.getInstance().checkRequestFlag();
                    } else {
                        if (isInternetAvailable()) {
                            // The server's reply comes back in onCancelRideResponse or
                            // onErrorCancelRide.
                            currentRidePresenter.cancelRideRequest(ride_id);
                        }
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        
                        try {
                            if (CurrentRideActivity.getInstance() == null) {
                                showToast(getResources().getString(R.string.no_driver_available));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty stored ride id marks that the user has no active ride.
                        getSessionManager().setUserRideId("");
                        try {
                            getInstance().currentRideEventId = "";
                            // hideCurrentRideView also drops the timer reference, so the next
                            // "requested" response starts a fresh two-minute timer.
                            getInstance().hideCurrentRideView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onCancelRideResponse(String response) {
        // Stops the ticking but leaves countDownTimer set, so a repeated "requested" response does
        // not start a new timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onErrorCancelRide(String error_code, String error) {
        // The server's error text is shown whatever the code, and any running timer is stopped
        // before the code-specific handling.
        showToast(error);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Codes 406 and 407 reload the current ride behind a progress dialog, which the reload's
        // reply hides (or fetchUserCurrentRide, when offline). Code 408 clears the local ride.
        // Any other code only shows the toast.
        if (error_code.equals("406") || error_code.equals("407")) {
            try {
                showProgressDialog();
                fetchUserCurrentRide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (error_code.equals("408")) {
            // Clears the ride the same way as the timer's offline path: the stored ride id and
            // event id are emptied, the banner is hidden and the timer reference is dropped.
            getSessionManager().setUserRideId("");
            try {
                getInstance().currentRideEventId = "";
                getInstance().hideCurrentRideView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
