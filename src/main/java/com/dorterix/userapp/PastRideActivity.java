/*
 * Shows the details of one past ride: the driver's photo, name and rating, the ride's title,
 * place, date and start time, and a map with pins at the start and end points joined by a driving
 * route. initData picks the ride out of ProfileActivity's past_rides array by the index passed in
 * the intent, fills the views and stores the two coordinates. onMapReady draws once both the map
 * and those coordinates exist, whichever comes last. A background task then fetches the route,
 * writes distance, duration and a place text into the views, and returns a polyline that is drawn
 * before the camera is fitted to both end points.
 */
package com.dorterix.userapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.google.android.gms.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorterix.base.BaseActivity;
import com.dorterix.interfaces.DirectionPointListener;
import com.dorterix.interfaces.PastRideInterface;
import com.dorterix.response.ProfileResponse;
import com.dorterix.utils.AppUtils;
import com.dorterix.utils.DirectionHelper;
import com.dorterix.utils.Global;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PastRideActivity extends BaseActivity implements  OnMapReadyCallback,
        PastRideInterface {

    private GoogleMap mMap;
    private LatLng source;
    private LatLng dest;
    private MarkerOptions markerOptionsSource, markerOptionsDest;
    private RelativeLayout rLayoutBack,rlProfile;
    /**
     * A shared singleton loader; it must be initialised, as initView does, before loadImage calls
     * displayImage on it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ImageView imgUser;
    private RatingBar ratingBar;
    private TextView txtAvailability,txtName,txtLocation,txtTime,txtLocationName,txtLocName,txtDate,txtTime1,txtDistance,txtTotalTime;
    private Marker destMarker;
     private CheckBox switchBtn;
    /**
     * Rebuilt in onMapReady with only the start and end points, so zoomRoute fits the camera to
     * those two pins and not to every point of the drawn route.
     */
    private List<LatLng> lstLatLngRoute = new ArrayList<>();
    /**
     * Both start as empty strings, so the equalsIgnoreCase checks in initData run without a null
     * check when the intent lacks these extras.
     */
    private String position ="" ,showType="";

    @Override
    protected void initView() {
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // A corner radius of 1000 pixels is larger than the photo, so the driver's picture is
        // drawn fully round; RGB_565 stores 2 bytes per pixel instead of 4, has no alpha channel,
        // and images are cached in memory and on disk.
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
        rLayoutBack = (RelativeLayout) findViewById(R.id.rLayoutBack);

        rlProfile = (RelativeLayout) findViewById(R.id.rlProfile);
        // The profile block is hidden here and nothing in this class shows it again.
        rlProfile.setVisibility(View.GONE);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        txtName = (TextView) findViewById(R.id.txtName);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtLocationName = (TextView) findViewById(R.id.txtLocationName);
        txtLocName = (TextView) findViewById(R.id.txtLocName);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtTime1 = (TextView) findViewById(R.id.txtTime1);
        txtDistance = (TextView) findViewById(R.id.txtDistance);
        txtTotalTime = (TextView) findViewById(R.id.txtTotalTime);

        imgUser = (ImageView) findViewById(R.id.imgUser);
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later on the main thread; by then source may or may not be set, and
        // onMapReady handles both orders.
        mapFragment.getMapAsync(this);

    }

    @Override
    protected void initData() {
        if (getIntent().getStringExtra("showType") != null) {
            showType = getIntent().getStringExtra("showType");
        }
        if (getIntent().getStringExtra("position") != null) {
            position = getIntent().getStringExtra("position");
        }
        // Both accepted values do the same lookup; position must parse as an int that indexes
        // past_rides, else parseInt or the array access throws, and any other showType leaves the
        // views empty and the map without pins.
        if(showType.equalsIgnoreCase("showSpecific")){
            showPastRideDetail(ProfileActivity.getInstance().past_rides[Integer.parseInt(position)]);
        }else if(showType.equalsIgnoreCase("viewAll")){
            showPastRideDetail(ProfileActivity.getInstance().past_rides[Integer.parseInt(position)]);
        }

    }

    private void showPastRideDetail(final ProfileResponse.Past_rides pastRideDetail){
        Log.e("getPicture}}","getPicture}}"+pastRideDetail.getDriver_details().getPicture());
            try {
                if (pastRideDetail != null) {
                    // An empty picture string falls back to the dummy drawable; exceptions from
                    // the image code are caught and printed so the text fields below are still
                    // filled.
                    if (pastRideDetail.getDriver_details().getPicture().length() > 0)
                        loadImage(imgUser, pastRideDetail.getDriver_details().getPicture());
                    else
                        imgUser.setImageDrawable(getResources().getDrawable(R.drawable.user_dummy));
                }else {
                    imgUser.setImageDrawable(getResources().getDrawable(R.drawable.user_dummy));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            txtName.setText(pastRideDetail.getDriver_details().getFirstname()+" "+pastRideDetail.getDriver_details().getLastname());
            txtTime.setText(pastRideDetail.getRide_started_at());
            txtLocationName.setText(pastRideDetail.getTitle());
            txtLocName.setText(pastRideDetail.getEvent_loaction());
            // The ride date goes from year-month-day to abbreviated month, day and year, and the
            // start time drops its seconds, so a value like 03:45:10 PM shows as 03:45 PM.
            txtDate.setText(AppUtils.convertDateTime(pastRideDetail.getRide_date(),"yyyy-MM-dd","MMM dd, yyyy"));
            txtTime1.setText(AppUtils.convertDateTime(pastRideDetail.getRide_started_at(),"hh:mm:ss a","hh:mm a"));
        Log.e("getRatings}}","getRatings}}"+pastRideDetail.getRatings());
        ratingBar.setRating(Float.valueOf(pastRideDetail.getRatings()));

            // Coordinates arrive as strings; a non-numeric value throws NumberFormatException
            // here, before the map call below, so no pins are drawn.
            source = new LatLng(Double.parseDouble(pastRideDetail.getSource().getLatitude()), Double.parseDouble(pastRideDetail.getSource().getLongitude()));
        dest = new LatLng(Double.parseDouble(pastRideDetail.getEnd_city().getLatitude()), Double.parseDouble(pastRideDetail.getEnd_city().getLongitude()));

        Log.e("source.latitude}}"+source.latitude,"}}source.latitude}}"+source.longitude);
        Log.e("dest.latitude}}"+dest.latitude,"}}dest.latitude}}"+dest.longitude);
        // If the map became ready first, that callback saw source as null and drew nothing, so
        // this call draws now; if the map is not ready yet, mMap is null, this call draws nothing
        // and the later callback draws with source set.
        onMapReady(mMap);
    }

    @Override
    protected void initListener() {
        rLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the button gets the same slide animation as the
                // hardware back key.
                onBackPressed();
            }
        });
    }

    private void loadImage(ImageView image,String imageUrl) {
        try {

            // The listener's callbacks do nothing; with both fallback images null and the view
            // reset before loading, a failed or empty load leaves the view blank.
            imageLoader.displayImage(imageUrl, image, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Context getActivityContext() {
        return PastRideActivity.this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_past_ride;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applied after finish so the slide-right animation replaces the default exit transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored even when source is still null, so showPastRideDetail can draw on it
        // later.
        mMap = googleMap;
        if (source != null) {
            if (mMap != null) {
                markerOptionsSource = new MarkerOptions();
                markerOptionsDest = new MarkerOptions();
                markerOptionsSource.position(source).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.loc_pin));
                mMap.addMarker(markerOptionsSource);
                // The start gets loc_pin and the end gets car_pin; only the end marker is kept in
                // a field.
                destMarker = mMap.addMarker(new MarkerOptions().position(dest).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.car_pin)));

                lstLatLngRoute = new ArrayList<>();
                lstLatLngRoute.add(source);
                lstLatLngRoute.add(dest);
                // The camera first centres on the start at zoom 12; zoomRoute replaces this view
                // once a route arrives.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(source.latitude, source.longitude)).zoom(12.0f).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // The network request runs off the main thread; onPath is called from
                // onPostExecute on the main thread, and only when a polyline was built.
                new GetPathFromLocation(source, dest, new DirectionPointListener() {
                    @Override
                    public void onPath(PolylineOptions polyLine) {
                        mMap.addPolyline(polyLine);
                        zoomRoute(mMap, lstLatLngRoute);
                    }
                }).execute();

            }
        }
    }

    private void zoomRoute(GoogleMap googleMap, List<LatLng> lstLatLngRoute) {
        // Returns early when there is nothing to fit, since the bounds builder needs at least one
        // point.
        if (googleMap == null || lstLatLngRoute == null || lstLatLngRoute.isEmpty()) return;
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng latLngPoint : lstLatLngRoute)
            boundsBuilder.include(latLngPoint);
        // 150 pixels of padding keep both pins away from the map edges after the camera moves.
        int routePadding = 150;
        LatLngBounds latLngBounds = boundsBuilder.build();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, routePadding));

    }


    @Override
    public void onError(String message, String errorCode) {
        // Only 401 is handled: the stored session is cleared, finishAffinity closes this activity
        // and those below it in the task so back cannot return to them, and login is started;
        // other codes are ignored.
        if (errorCode.equals("401")) {
            getSessionManager().clearAllData();
            finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
    /**
     * A non-static inner class, so it can reach the activity's views and resources from both the
     * worker and main threads.
     */
    private class GetPathFromLocation extends AsyncTask<String, Void, PolylineOptions> {
        private String TAG = "GetPathFromLocation";
        private DirectionPointListener resultCallback;
        /**
         * The key is read from resources when the task is constructed, which happens on the main
         * thread in onMapReady.
         */
        private String API_KEY = getResources().getString(R.string.api_key);
        private LatLng source;
        private LatLng destination;

        public GetPathFromLocation(LatLng source, LatLng destination,
                                   DirectionPointListener callback) {
            this.source = source;
            this.destination = destination;
            this.resultCallback = callback;
        }

        /**
         * For a start at (12.5, 77.1) and end at (12.9, 77.6) this returns Global.directionsUrl
         * followed by json?origin=12.5,77.1&destination=12.9,77.6&sensor=false&key= and the key.
         */
        public String getUrl(LatLng source, LatLng dest) {

            String str_origin = "origin=" + source.latitude + "," + source.longitude;

            String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

            String parameters = str_origin + "&" + str_dest+"&sensor=false";

            String url = Global.directionsUrl + "json?" + parameters + "&key=" + API_KEY;
            return url;
        }

        @Override
        protected PolylineOptions doInBackground(String... params) {
            // Stays null unless at least one route is parsed; a null result makes onPostExecute
            // skip drawing.
            PolylineOptions polylineOptions = null;
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(getUrl(source, destination));
                urlConnection = (HttpURLConnection) url.openConnection();

                //connect to url
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();

                //read from url
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                // Lines are joined without separators, which leaves valid JSON parseable since
                // whitespace between tokens is optional.
                StringBuffer stringBuffer = new StringBuffer();
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                String data = stringBuffer.toString();
                bufferedReader.close();

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    DirectionHelper directionHelper = new DirectionHelper();
                    // Each route comes back as a list of points, each point a map holding "lat"
                    // and "lng" as strings.
                    List<List<HashMap<String, String>>> routes = directionHelper.parse(jsonObject);
                    Log.e("jsonObject}}","jsonObject}}"+jsonObject.toString());
                    final List<String> listTimeDistance =directionHelper.getTimeDistance(jsonObject);
                    Log.e("listTimeDistance}}","listTimeDistance}}"+listTimeDistance.toString());

                    // doInBackground runs on a worker thread, so the text updates are posted to
                    // the UI thread; indices 0, 1 and 2 fill distance, total time and location.
                    PastRideActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtDistance.setText(listTimeDistance.get(0));
                            txtTotalTime.setText(listTimeDistance.get(1));
                            txtLocation.setText(listTimeDistance.get(2));
                        }
                    });

                    // polylineOptions is replaced on each pass, so when several routes come back
                    // only the last one is returned.
                    for (int i = 0; i < routes.size(); i++) {
                        ArrayList<LatLng> pathLatLng = new ArrayList<>();
                        polylineOptions = new PolylineOptions();
                        List<HashMap<String, String>> path = routes.get(i);

                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);
                            double latitude = Double.parseDouble(point.get("lat"));
                            double longitude = Double.parseDouble(point.get("lng"));
                            LatLng latLngPoint = new LatLng(latitude, longitude);
                            pathLatLng.add(latLngPoint);
                        }
                        polylineOptions.addAll(pathLatLng);
                        // A 10 pixel wide green line drawn geodesic, so long segments follow the
                        // earth's curve.
                        polylineOptions.width(10);
                        polylineOptions.color(getResources().getColor(R.color.colorGreen));
                        polylineOptions.geodesic(true);
                        Log.e(TAG, "PolylineOptions Decoded");
                    }
                } catch (Exception e) {
                    // A parse failure returns null so nothing is drawn, though the text views may
                    // already have been updated if the failure came after the runOnUiThread call.
                    Log.e(TAG, "Exception in Executing Routes : " + e.toString());
                    return null;
                }
                if (polylineOptions != null) {
                    return polylineOptions;
                } else {
                    return null;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.toString());
                return null;
            }
            finally {
                // A return inside finally replaces whatever the try returned, so a failure while
                // closing the stream or disconnecting also yields null.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    urlConnection.disconnect();
                }catch (Exception e) {
                    Log.e(TAG, "Background Task Exception : " + e.toString());
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(PolylineOptions polyLine) {
            super.onPostExecute(polyLine);
            // Runs on the main thread, where the map may be changed; the callback is skipped when
            // no polyline was built.
            if (resultCallback != null && polyLine != null)
                resultCallback.onPath(polyLine);
        }
    }

}
