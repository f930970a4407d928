/*
 * Runs the event filter screen. It collects a near-me flag, a location choice (the home screen's
 * city or all) and a list of category ids into a FilterModel. Apply inserts that model at the
 * front of HomeListingActivity's listFilter, broadcasts the "applyFilter" action and closes the
 * screen. On start it restores its controls from the front entry of listFilter and connects a
 * GoogleApiClient. Tapping near-me runs a chain: checkLocation, then a runtime permission request,
 * then startLocationUpdates, and the first onLocationChanged settles the checkbox. The locType and
 * locCity fields are the shared state that every location path writes and that Apply reads.
 */
package com.dorterix.userapp;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorterix.base.BaseActivity;
import com.dorterix.interfaces.PermissionsInterface;
import com.dorterix.models.FilterModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * The activity registers itself as the Google API connection and failure callback, as the fused
 * location listener, and as the PermissionsInterface that the base class's permission flow reports
 * back to.
 */
public class FilterActivity extends BaseActivity implements PermissionsInterface, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private RelativeLayout rLayoutBack, rlProfile, rlCategory, rlApply, rlLocation;
    private LinearLayout llFromDate, llToDate, llSelectDate;
    /**
     * The list is public and reached through getInstance(). checkAppliedFilter appends restored
     * ids to it, checkFilterApplied hands it to the model and then swaps in a new list, and
     * onBackPressed clears it.
     */
    public List<String> listCatId = new ArrayList();
    /**
     * initData sets this and onDestroy clears it, so it is non-null only while a live
     * FilterActivity has run initData.
     */
    public static FilterActivity instance;
    private RadioGroup rgLocation;
    private RadioButton rbCityLoc, rbAllLoc;
    private RadioButton rbAll, rbToday, rbTomorrow, rbDateRange;
    private TextView txtDateRange;
    /**
     * These hold the space-separated tokens of Date.toString() for the start and end of the range
     * picked on the calendar view.
     */
    private List<String> listStart, listEnd;
    private CardView cvCalendar;
    private DateRangeCalendarView calendar;
    private TextView txtToDate, txtFromDate;
    private ImageView imgProfile;
    private DisplayImageOptions options;
    /**
     * selectFromDate sets the mCurrent fields to today's date with a 0-based month. It sets the
     * mTo fields to the chosen from-date with a 1-based month, so selectToDate has to subtract 1
     * again.
     */
    private int mCurrentYear = 0, mCurrentMonth = 0, mCurrentDay = 0, mToYear = 0, mToMonth = 0, mToDay = 0;
    private PermissionsInterface permissionsInterface;
    private ImageView imgCheckUncheck;
    private GoogleApiClient mGoogleApiClient;
    private Location myLocation;
    private ImageLoader imageLoader;
    private CheckBox checkNearMe;
    /**
     * A value of 0 means the activity is waiting for the first location fix after a near-me tap.
     * onLocationChanged sets it to 1 so that later fixes do not toggle the checkbox again.
     */
    private int locFlag = 0;
    /**
     * Two permissions are listed, so the size() == 1 test in onPermissionsDenied always chooses
     * the plural message.
     */
    private Collection<String> permissions = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    /**
     * This is sent as the filter's location: an empty string when filtering by city, and "all"
     * when the all-locations option is chosen through the radio listener or checkLocation.
     */
    private String locType = "";
    /**
     * Field initializers run during construction, so HomeListingActivity's instance must already
     * exist when this activity is created, or this line throws a NullPointerException.
     */
    private String locCity = HomeListingActivity.getInstance().currentCity;

    /**
     * This only takes the ImageLoader singleton. initView configures it, and that must happen
     * before updateImage calls displayImage.
     */
    public FilterActivity() {
        imageLoader = ImageLoader.getInstance();
    }

    public static FilterActivity getInstance() {
        return instance;
    }

    @Override
    protected void initView() {
        Log.e("locCity}}}}", "locCity}}}}" + locCity);
        // Init uses the default configuration and must run before any displayImage call, which
        // onResume reaches after the views exist.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // Images are cached both in memory and on disk. RGB_565 uses 2 bytes per pixel instead of
        // 4 for ARGB_8888 and drops alpha. The displayer rounds corners with a 1000-pixel radius.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(null).resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(1000)).showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();


        imgCheckUncheck = (ImageView) findViewById(R.id.imgCheckUncheck);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        checkNearMe = (CheckBox) findViewById(R.id.checkNearMe);

        cvCalendar = (CardView) findViewById(R.id.cvCalendar);
        calendar = (DateRangeCalendarView) findViewById(R.id.calendar);

        rgLocation = (RadioGroup) findViewById(R.id.rgLocation);

        rbCityLoc = (RadioButton) findViewById(R.id.rbCityLoc);
        rbAllLoc = (RadioButton) findViewById(R.id.rbAllLoc);

        rbAll = (RadioButton) findViewById(R.id.rbAll);
        rbToday = (RadioButton) findViewById(R.id.rbToday);
        rbTomorrow = (RadioButton) findViewById(R.id.rbTomorrow);
        rbDateRange = (RadioButton) findViewById(R.id.rbDateRange);
        txtDateRange = (TextView) findViewById(R.id.txtDateRange);

        rlCategory = (RelativeLayout) findViewById(R.id.rlCategory);
        rLayoutBack = (RelativeLayout) findViewById(R.id.rLayoutBack);
        rlProfile = (RelativeLayout) findViewById(R.id.rlProfile);
        rlApply = (RelativeLayout) findViewById(R.id.rlApply);
        rlLocation = (RelativeLayout) findViewById(R.id.rlLocation);

        txtFromDate = (TextView) findViewById(R.id.txtFromDate);
        txtToDate = (TextView) findViewById(R.id.txtToDate);

        llSelectDate = (LinearLayout) findViewById(R.id.llSelectDate);
        llFromDate = (LinearLayout) findViewById(R.id.llFromDate);
        llToDate = (LinearLayout) findViewById(R.id.llToDate);
        // The to-date row stays disabled until a from-date is picked, because selectToDate uses
        // the mTo fields that only selectFromDate fills as its minimum date.
        llToDate.setEnabled(false);


    }

    @Override
    protected void initData() {

        permissionsInterface = this;
        // The instance must be set before checkAppliedFilter runs, because that method appends
        // categories through getInstance().listCatId.
        instance = this;

        try {
            // The dialog stays up until onConnected or onResume hides it.
            showProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)

                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        // Connecting is asynchronous. Until onConnected arrives, startLocationUpdates reconnects
        // instead of requesting locations.
        mGoogleApiClient.connect();

        checkAppliedFilter();


    }

    /**
     * This restores the controls from listFilter.get(0), the most recently applied filter, because
     * checkFilterApplied inserts at index 0. If the list is empty it leaves every control at its
     * layout default.
     */
    private void checkAppliedFilter() {

        if (HomeListingActivity.getInstance().listFilter.size() > 0) {

            // A stored near-me value of "1" checks the box and hides the location choices, since
            // near-me replaces the city or all selection.
            if (HomeListingActivity.getInstance().listFilter.get(0).getEventsNearMe().equals("1")) {
                checkNearMe.setChecked(true);

                rlLocation.setVisibility(View.GONE);
            } else {
                checkNearMe.setChecked(false);

                rlLocation.setVisibility(View.VISIBLE);
            }

            Log.e("getLocation{}", "getLocation{}" + HomeListingActivity.getInstance().listFilter.get(0).getLocation());

            // An empty stored location falls through to the city option, the same as any value
            // other than "all".
            if (HomeListingActivity.getInstance().listFilter.get(0).getLocation().length() > 0) {

                if (HomeListingActivity.getInstance().listFilter.get(0).getLocation().equals("all")) {

                    locType = "";

                    locCity = "";
                    rgLocation.check(R.id.rbAllLoc);

                } else {
                    rgLocation.check(R.id.rbCityLoc);
                }
            } else {
                rgLocation.check(R.id.rbCityLoc);
            }

            try {
                // The try/catch also covers a null category list coming from the getter, because
                // calling size() on null throws and is caught here.
                if (HomeListingActivity.getInstance().listFilter.get(0).getListCategyId().size() > 0) {
                    getInstance().listCatId.addAll(HomeListingActivity.getInstance().listFilter.get(0).getListCategyId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private void setCalendar() {
        listStart = new ArrayList<>();
        listEnd = new ArrayList<>();

        Calendar nextYear = Calendar.getInstance();

        // visible range
        nextYear.add(Calendar.MONTH, 0);
        Calendar lastYear = (Calendar) nextYear.clone();
        lastYear.add(Calendar.MONTH, 40);
        calendar.setVisibleMonthRange(nextYear, lastYear);

        // selected range
        Calendar twodaysFromNow = Calendar.getInstance();
        twodaysFromNow.add(Calendar.MONTH, -1);
        Calendar fiveDaysFromTwodaysFromNow = (Calendar) twodaysFromNow.clone();
        fiveDaysFromTwodaysFromNow.add(Calendar.DATE, 40);

        calendar.setSelectedDateRange(twodaysFromNow, fiveDaysFromTwodaysFromNow);

        Calendar preNDays = Calendar.getInstance();
        calendar.setCurrentMonth(preNDays);

    }

    @Override
    protected void initListener() {

        rLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The filter is applied only when a connection is available. Otherwise a toast is shown
        // and the screen stays open.
        rlApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isInternetAvailable()) {
                    try {
                        showProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    checkFilterApplied();
                } else {
                    showToast(getString(R.string.api_error_internet));
                }


            }
        });

        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFromDate();
            }
        });

        llToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectToDate();
            }
        });

        // The image acts as the near-me toggle. The dialog shown here is hidden on every path: by
        // startLocationUpdates if it has to reconnect, by the unchecking branch of checkLocation,
        // or by handleNearMeCheckBox after the first fix.
        imgCheckUncheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                checkLocation();
            }
        });

        rlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FilterActivity.this, ProfileActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        rlCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (HomeListingActivity.getInstance().listFilter.size() > 0)
                    Log.e("33333", "33333" + HomeListingActivity.getInstance().listFilter.get(0).getListCategyId().toString());

                startActivity(new Intent(FilterActivity.this, CategoryActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // Choosing a date range only reveals the from/to pickers. The other three date options
        // clear the picked dates and hide the pickers again.
        rbDateRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                llSelectDate.setVisibility(View.VISIBLE);
            }
        });

        rbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txtFromDate.setText("");
                txtToDate.setText("");
                // The to-date is disabled again so it cannot be opened before a new from-date
                // supplies its minimum.
                llToDate.setEnabled(false);

                cvCalendar.setVisibility(View.GONE);
                llSelectDate.setVisibility(View.GONE);
                txtDateRange.setVisibility(View.INVISIBLE);
            }
        });

        rbToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txtFromDate.setText("");
                txtToDate.setText("");
                llToDate.setEnabled(false);

                cvCalendar.setVisibility(View.GONE);
                llSelectDate.setVisibility(View.GONE);
                txtDateRange.setVisibility(View.INVISIBLE);
            }
        });


        rbTomorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txtFromDate.setText("");
                txtToDate.setText("");
                llToDate.setEnabled(false);

                cvCalendar.setVisibility(View.GONE);
                llSelectDate.setVisibility(View.GONE);
                txtDateRange.setVisibility(View.INVISIBLE);
            }
        });

        calendar.setCalendarListener(new DateRangeCalendarView.CalendarListener() {
            @Override
            public void onFirstDateSelected(Calendar startDate) {

            }

            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate) {

                // Date.toString() produces tokens in this order: weekday, month, day, time, zone,
                // year. Indices 1, 2 and 5 therefore give the text "month day, year - month day,
                // year".
                String strDate = startDate.getTime().toString();
                listStart = Arrays.asList(strDate.split(" "));

                String strEndDate = endDate.getTime().toString();
                listEnd = Arrays.asList(strEndDate.split(" "));

                txtDateRange.setText(listStart.get(1) + " " + listStart.get(2) + ", " + listStart.get(5) + " - " + listEnd.get(1) + " " + listEnd.get(2) + ", " + listEnd.get(5));
            }
        });

        rgLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The city option filters by the home screen's currentCity with an empty type; any
                // other option sends type "all" with no city.
                if (checkedId == R.id.rbCityLoc) {

                    locType = "";
                    locCity = HomeListingActivity.getInstance().currentCity;
                } else {
                    locType = "all";
                    locCity = "";

                }

            }
        });


    }

    /**
     * If near-me is not yet checked, this resets locFlag and starts permission handling. On
     * Android 6.0 and above, permission handling reports to onPermissionsGranted, which calls
     * startLocationUpdates. If near-me is already checked, this unchecks it at once, shows the
     * location choices again and recomputes locType and locCity from the radio buttons.
     */
    private void checkLocation() {

        if (!checkNearMe.isChecked()) {

            locFlag = 0;
            Log.e("ifff::", "ifff::");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e("ifffifff::", "ifffifff::");
                // Only ask for these permissions on runtime when running Android 6.0 or higher
                askPermissions(permissions, permissionsInterface);
            } else {
                Log.e("elseelse::", "elseelse::");
                startLocationUpdates();
            }


        } else {

            try {
                hideProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("else::", "else::");
            checkNearMe.setChecked(false);
            locType = "";

            locCity = "";

            rlLocation.setVisibility(View.VISIBLE);

            if (rbCityLoc.isChecked()) {
                locType = "";
                locCity = HomeListingActivity.getInstance().currentCity;
            } else {
                locType = "all";
                locCity = "";

            }
        }


    }

    /**
     * This is called only from the first location fix after a near-me tap. The final two
     * statements run after either branch, so the box always ends up checked and the location
     * section hidden. The first branch also recomputes locType and locCity.
     */
    private void handleNearMeCheckBox() {

        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (checkNearMe.isChecked()) {
            checkNearMe.setChecked(false);
            locType = "";
            locCity = "";

            rlLocation.setVisibility(View.VISIBLE);

            if (rbCityLoc.isChecked()) {
                locType = "";
                locCity = HomeListingActivity.getInstance().currentCity;
            } else {
                locType = "all";
                locCity = "";

            }
        } else {
            checkNearMe.setChecked(true);

            rlLocation.setVisibility(View.GONE);
        }
        checkNearMe.setChecked(true);

        rlLocation.setVisibility(View.GONE);


    }

    /**
     * When connected, this stores the last known location, starts high-accuracy updates every 3000
     * ms that arrive in onLocationChanged, and asks Play services whether the device settings
     * satisfy that request.
     */
    private void startLocationUpdates() {
        // Before onConnected, or after a failed connection, the location API would throw: the
        // client connects (again) instead, and near-me can be tapped once it is connected.
        if (!mGoogleApiClient.isConnected()) {
            try {
                hideProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mGoogleApiClient.connect();
            return;
        }
        myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        LocationRequest mLocationRequest = new LocationRequest();

        mLocationRequest.setInterval(3000);
        mLocationRequest.setFastestInterval(3000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        // With setAlwaysShow(true), the settings dialog is shown without the option to decline
        // permanently.
        builder.setAlwaysShow(true);

        // Updates stop, and the client disconnects, in onDestroy.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        Log.e("SUCCESS11111}}}", "SUCCESS11111}}}");

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.e("SUCCESS2222}}}", "SUCCESS2222}}}");

                        try {
                            // Ask to turn on GPS automatically
                            status.startResolutionForResult(FilterActivity.this, 12);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.e("SUCCESS3333}}}", "SUCCESS3333}}}");
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.

                        break;
                }
            }
        });

    }

    /**
     * This builds the filter from the current controls. Category ids are set only when at least
     * one is chosen. The near-me flag is the string "1" or "0". Location and city come directly
     * from locType and locCity.
     */
    private void checkFilterApplied() {

        FilterModel filterModel = new FilterModel();

        Log.e("11111", "11111" + listCatId.toString());

        if (listCatId.size() > 0) {

            filterModel.setListCategyId(listCatId);
        }


        // The list handed to the model is replaced before onBackPressed runs, so that clear()
        // empties the new list and not the one just stored in the filter.
        listCatId = new ArrayList();

        if (checkNearMe.isChecked()) {
            filterModel.setEventsNearMe("1");
        } else {
            filterModel.setEventsNearMe("0");
        }

        filterModel.setLocation(locType);


        filterModel.setLocationCity(locCity);

        // Inserting at index 0 keeps the newest filter at get(0), which is where
        // checkAppliedFilter and the category click log read it. Older entries stay behind it.
        HomeListingActivity.getInstance().listFilter.add(0, filterModel);


        try {
            Intent intent = new Intent();
            // This is an implicit broadcast with only the action "applyFilter" set, so any
            // receiver registered for that action is notified before this screen closes.
            intent.setAction("applyFilter");
            context.sendBroadcast(intent);
            Log.e("Intent", "Intent");
        } catch (Exception e) {
            Log.e("in catch", "in catch");
            e.printStackTrace();
        }

        onBackPressed();

    }

    /**
     * c1 converts the stored 1-based month back to Calendar's 0-based month. For example, a
     * from-date with monthOfYear 2 is stored as mToMonth 3 and set back as 2. The picker opens at
     * the mCurrent values, which selectFromDate set to today.
     */
    private void selectToDate() {
        Calendar c1 = Calendar.getInstance();
        c1.set(mToYear, mToMonth - 1, mToDay);

        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // DatePicker months are 0-based, so 1 is added for display. Day 10 with
                // monthOfYear 2 is shown as "10-3-" followed by the year.
                txtToDate.setText(dayOfMonth
                        + "-" + (monthOfYear + 1) + "-" + year);
            }
        }, mCurrentYear, mCurrentMonth, mCurrentDay);

        datePicker.show();

        // The minimum date is applied after show(), and it keeps the to-date from being set
        // earlier than the chosen from-date.
        datePicker.getDatePicker().setMinDate(c1.getTimeInMillis());

    }

    /**
     * Each opening re-reads today's date into the mCurrent fields. The to-date picker later also
     * opens on these values.
     */
    private void selectFromDate() {
        final Calendar calendar = Calendar.getInstance();
        mCurrentYear = calendar.get(Calendar.YEAR);
        mCurrentMonth = calendar.get(Calendar.MONTH);
        mCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                txtFromDate.setText(dayOfMonth
                        + "-" + (monthOfYear + 1) + "-" + year);

                llToDate.setEnabled(true);

                mToDay = dayOfMonth;
                mToMonth = monthOfYear + 1;
                mToYear = year;

            }
        }, mCurrentYear, mCurrentMonth, mCurrentDay);

        datePicker.show();
        // The minimum is set one second before now, so today can still be chosen while past days
        // cannot.
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // This hides any dialog still showing when the screen returns from another activity.
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The profile image loads only when the session holds a non-empty path. A null path
            // throws on length() and is caught, leaving the image unchanged.
            if (getSessionManager().getUserImage().length() > 0) {
                String strImagePath = getSessionManager().getUserImage();
                updateImage(strImagePath);
            } else {
                imgProfile.setBackground(getResources().getDrawable(R.drawable.user_dummy));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateImage(String strImagePath) {
        Log.e("", "");
        try {

            // displayImage loads asynchronously using the rounded, cached options, and the
            // overridden callbacks do nothing.
            imageLoader.displayImage(strImagePath, imgProfile, options, new SimpleImageLoadingListener() {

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing updates requires a connected client. If the client never connected, no updates
        // were requested through startLocationUpdates.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        // The static reference is cleared only if it still points to this activity, so a newer
        // FilterActivity that has already set it keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the list drops unapplied category choices. After Apply, it clears only the new
        // empty list that checkFilterApplied swapped in.
        listCatId.clear();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected Context getActivityContext() {
        return this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_filter;
    }

    @Override
    public void onPermissionsDenied(boolean permanentlyDenied) {
        // A permanent denial gets its own message. Otherwise the singular or plural wording
        // depends on how many permissions were requested, which here is two, so the plural wording
        // is used.
        openPermissionsScreen(permanentlyDenied,
                permanentlyDenied ? getString(R.string.permanentlyDeniedMessage) :
                        permissions.size() == 1 ? getString(R.string.permissionRequired) :
                                getString(R.string.permissionsRequired),
                this, permissions);
    }

    @Override
    public void onPermissionsGranted() {
        Log.e("onPermissionsGranted", "onPermissionsGranted");
        // This is reached from askPermissions in checkLocation. It continues the near-me flow that
        // devices below Android 6.0 enter directly.
        startLocationUpdates();
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        try {
            // This hides the progress dialog shown in initData now that the location API can be
            // used.
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e("onLocationChanged", "onLocationChanged");
        // Updates keep arriving every few seconds until onDestroy. Only the first fix after each
        // near-me tap acts, because checkLocation resets locFlag to 0 before requesting locations
        // again.
        if (locFlag == 0) {

            locFlag = 1;
            handleNearMeCheckBox();
        }
    }

}
