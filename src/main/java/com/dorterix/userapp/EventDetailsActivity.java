/*
 * Shows one event's details and lets the user request a pickup or toggle the event as a favourite.
 * initData reads the event id and display flags from the launching Intent and asks the
 * EventDetailPresenter for the event. The presenter answers through fetchEventDetail or onError.
 * setEventData then fills the views and keeps the event in event_details, which the request and
 * favourite click handlers read later. Toggling a favourite updates the local copy and icon,
 * broadcasts the change to other screens and then calls the presenter. onResume reloads the user's
 * avatar from the session on each return to the screen.
 */
package com.dorterix.userapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.codesgood.views.JustifiedTextView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorterix.base.BaseActivity;
import com.dorterix.interfaces.EventDetailInterface;
import com.dorterix.presenters.EventDetailPresenter;
import com.dorterix.response.EventDetailResponse;
import com.dorterix.utils.AppUtils;

public class EventDetailsActivity extends BaseActivity implements EventDetailInterface {

    private ImageView imgEvent;
    private TextView txtVenueName;
    private TextView txtRallyName;
    private TextView txtLocation;
    private TextView txtDate;
    private TextView txtTime;
    private JustifiedTextView txtDesc;
    private RelativeLayout rLayoutBack;
    private RelativeLayout rlProfile,rlRequest;
    private ImageView imgProfile;
    private NestedScrollView scrollView;
    private RelativeLayout rlNoInternet;
    /**
     * Options for the event picture. optionsUser differs only in drawing the avatar with rounded
     * corners.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions optionsUser;
    /**
     * The image loader is a process-wide singleton, so the configuration passed to init below is
     * shared with other screens.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private EventDetailPresenter eventDetailPresenter;
    /**
     * Each value starts as an empty string, so a missing extra never leaves it null. An empty
     * event_active matches none of the request-bar branches in setEventData.
     */
    private String eventId="",event_active = "",fromClass="";
    /**
     * Stays null until a successful fetchEventDetail hands over the event. The request and
     * favourite handlers dereference it.
     */
    private EventDetailResponse.Event_details event_details;
    private ImageView imgFav;

    private TextView txtRequest;

    @Override
    protected int getLayoutView() {
        return R.layout.layout_event_detail;
    }

    @Override
    protected void initView() {

        // The loader is configured here, before setEventImage or updateImage call displayImage on
        // it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Both fallbacks are null, so an empty or failing URL leaves the reset view blank. RGB_565
        // stores 2 bytes per pixel instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(null).resetViewBeforeLoading(true).showImageOnFail(null)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // RoundedBitmapDisplayer takes a corner radius in pixels, and 1000 rounds any side shorter
        // than 2000 px fully.
        optionsUser = new DisplayImageOptions.Builder().showImageForEmptyUri(null).resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(1000)).showImageOnFail(null)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgEvent =(ImageView) findViewById(R.id.imgEvent);
        imgFav =(ImageView) findViewById(R.id.imgFav);
        rlNoInternet = (RelativeLayout)findViewById(R.id.rlNoInternet);
        rLayoutBack = (RelativeLayout) findViewById(R.id.rLayoutBack);
        rlProfile = (RelativeLayout) findViewById(R.id.rlProfile);
        rlRequest = (RelativeLayout) findViewById(R.id.rlRequest);
        txtRequest =(TextView)findViewById(R.id.txtRequest);
        txtRallyName = (TextView) findViewById(R.id.txtRallyName);
        txtVenueName = (TextView) findViewById(R.id.txtVenueName);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtDesc = (JustifiedTextView) findViewById(R.id.txtDesc);
    }

    @Override
    protected void initData() {

        // Attaching this view routes the presenter's results back to fetchEventDetail and onError.
        // getEventDetail below needs scrollView and rlNoInternet already bound by initView.
        eventDetailPresenter = new EventDetailPresenter(getAPIInterface());
        eventDetailPresenter.attachView(this);
        // An extra is copied only when present, otherwise the empty default stays.
        if (getIntent().getStringExtra("eventId") !=null){
            eventId = getIntent().getStringExtra("eventId");
        }
        if (getIntent().getStringExtra("event_active") !=null){
            event_active = getIntent().getStringExtra("event_active");
        }
        if (getIntent().getStringExtra("fromClass") !=null){
            fromClass = getIntent().getStringExtra("fromClass");
        }
        // The fetch starts at once, even with an empty id.
        getEventDetail(eventId);
    }

    @Override
    protected Context getActivityContext() {
        return this;
    }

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
            public void onClick(View view) {
                startActivity(new Intent(EventDetailsActivity.this,ProfileActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        rlRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isInternetAvailable()) {
                    // A non-empty currentRideEventId on the HomeListingActivity instance means a
                    // ride is already running. If it is this event, the current ride screen
                    // reopens. Otherwise a toast blocks a second ride.
                    if (HomeListingActivity.getInstance().currentRideEventId.length() > 0) {
                        if (event_details.getEvent_id().equals(HomeListingActivity.getInstance().currentRideEventId)) {
                            startActivity(new Intent(context, CurrentRideActivity.class).putExtra("fromType","CurrentRide"));
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            showToast(context.getResources().getString(R.string.ride_in_progress));
                        }
                    } else {
                        // A new ride receives the company, the event and the destination
                        // coordinates and label, stored as the list fragments store them.
                        getSessionManager().setEventDestination(event_details.getLocation());
                        getSessionManager().setCompanyId(event_details.getCompany_id());
                        getSessionManager().setEventId(event_details.getEvent_id());
                        getSessionManager().setEventDestLat(event_details.getEvent_latitude());
                        getSessionManager().setEventDestLong(event_details.getEvent_longitude());
                        context.startActivity(new Intent(context, CurrentRideActivity.class)
                                .putExtra("company_id", event_details.getCompany_id())
                                .putExtra("event_id", event_details.getEvent_id())
                                .putExtra("dest_lat", event_details.getEvent_latitude())
                                .putExtra("dest_lng", event_details.getEvent_longitude())
                                .putExtra("dest_location", event_details.getLocation())
                        );
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                } else {
                    showToast(getString(R.string.api_error_internet));
                }
            }
        });
        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request asks for the opposite of the stored flag. Stored "false" sends "1",
                // and any other value, such as "true", sends "0".
                if (event_details.getIs_fav().equals("false"))
                    favEvent(event_details.getEvent_id(),"1");
                else
                    favEvent(event_details.getEvent_id(), "0");
            }
        });
    }

    // Broadcasts and the API call use the event id this screen was opened with.
    private void favEvent(String selectedEventId, String isFav){

        // When offline, the stored flag, icon and server are left unchanged and only a toast is
        // shown.
        if (isInternetAvailable()) {
            try {
                // The local flag changes before the server replies. This keeps the icon and the
                // broadcast event JSON in step with what was requested.
                if (isFav.equals("0"))
                    event_details.setIs_fav("false");
                else
                    event_details.setIs_fav("true");

                if (event_details.getIs_fav().equals("true"))
                    imgFav.setImageResource(R.drawable.ic_like);
                else
                    imgFav.setImageResource(R.drawable.ic_unlike);

                try {
                    // The "favEvent" broadcast carries only the id and the "1"/"0" flag for
                    // receivers listening on that action.
                    Intent intent = new Intent();
                    intent.putExtra("eventId", eventId);
                    intent.putExtra("isFav", isFav);
                    intent.setAction("favEvent");
                    sendBroadcast(intent);
                    Log.e("Intent", "Intent");
                } catch (Exception e) {
                    Log.e("in catch","in catch");
                    e.printStackTrace();
                }
                try {
                    // Gson serialises the event with its is_fav already updated. Receivers of
                    // "eventData" can then replace their whole copy of the event.
                    String eventJson = new Gson().toJson(event_details);
                    Intent intent = new Intent();
                    intent.putExtra("eventId", eventId);
                    intent.putExtra("isFav", isFav);
                    intent.putExtra("eventData", eventJson);
                    intent.setAction("eventData");
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception thrown earlier in this block skips this server call, because the
                // outer catch only logs it.
                eventDetailPresenter.favEvent(getSessionManager().getUserId(), eventId, isFav);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.api_error_internet));
        }
    }

    private void getEventDetail(String eventId){

        // When online, the content is shown and the offline panel hidden. The progress dialog is
        // wrapped in its own try so a failure to show it does not stop the request.
        if (isInternetAvailable()) {
            scrollView.setVisibility(View.VISIBLE);
            rlNoInternet.setVisibility(View.GONE);
            try {
            showProgressDialog();
            } catch (Exception e){
                e.printStackTrace();
            }
            eventDetailPresenter.getEventDetail(eventId, getSessionManager().getUserId());
        } else {
            showToast(getString(R.string.api_error_internet));
            // When offline, the content is swapped for the rlNoInternet panel and nothing is
            // requested.
            scrollView.setVisibility(View.GONE);
            rlNoInternet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling and finish, the reverse slide animation plays, matching
        // the push-left used when screens open.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void fetchEventDetail(String status, String msg, EventDetailResponse.Event_details event_details) {

        try {
            // The dialog is hidden on both outcomes, so it never stays up after a reply.
            hideProgressDialog();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Status is a string. Only "false" counts as failure and shows msg, and any other value
        // binds the event.
        if (status.equals("false")){
            showToast(msg);
        } else {
            setEventData(event_details);
        }
    }

    @Override
    public void onError(String msg, String status) {

        try {
            hideProgressDialog();
        } catch (Exception e){
            e.printStackTrace();
        }
        showToast(msg);
        // A "401" status clears the stored session. finishAffinity closes this activity and those
        // below it in the task before the login screen starts.
        if (status.equals("401")){
            getSessionManager().clearAllData();
            finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    private void setEventData(EventDetailResponse.Event_details event_details){

        // The event is kept so the click handlers can read it after binding.
        this.event_details = event_details;
        txtRallyName.setText(event_details.getTitle());
        txtVenueName.setText(event_details.getCompany_name());
        txtLocation.setText(event_details.getLocation());
        // An empty end date shows only the start date. Otherwise both are joined into a range,
        // such as start "A" and end "B" giving "A - B".
        if (event_details.getEnd_date().length()>0){
            txtDate.setText(AppUtils.getEventDate(event_details.getStart_date()) +" - "+AppUtils.getEventDate(event_details.getEnd_date()));
        } else {
            txtDate.setText(AppUtils.getEventDate(event_details.getStart_date()));
        }

        // Both times are parsed and re-formatted with the same "hh:mm a" pattern.
        txtTime.setText(AppUtils.convertDateTime(event_details.getStart_time(), "hh:mm a", "hh:mm a") + " - " +
                AppUtils.convertDateTime(event_details.getEnd_time(), "hh:mm a", "hh:mm a"));
        txtDesc.setText(event_details.getDescription());
        imgFav.setVisibility(View.VISIBLE);
        if (event_details.getIs_fav().equals("true"))
            imgFav.setImageResource(R.drawable.ic_like);
        else
            imgFav.setImageResource(R.drawable.ic_unlike);

        Log.e("event_active}}", "event_active}}"+ event_active);
        // The "2" flag shows a disabled red ENDED bar, "1" an enabled pickup button, and "0" a
        // disabled bar with the raw start time. Any other value leaves the bar as the layout
        // defines it.
        if (event_active.equals("2")){
            txtRequest.setText("ENDED");
            rlRequest.setEnabled(false);
            rlRequest.setBackgroundColor(getResources().getColor(R.color.colorRed));
            rlRequest.setVisibility(View.VISIBLE);
        } else if (event_active.equals("1")){
            txtRequest.setText("REQUEST PICKUP");
            rlRequest.setEnabled(true);
            rlRequest.setVisibility(View.VISIBLE);
            rlRequest.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (event_active.equals("0")){
            txtRequest.setText("Starts at: "+event_details.getStart_time());
            rlRequest.setEnabled(false);
            rlRequest.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            rlRequest.setVisibility(View.VISIBLE);
        }

        // The event image loads last, after all text is bound.
        setEventImage(event_details.getImage());
    }

    private void setEventImage(String imageUrl){

        try{
            // Every listener callback is empty, so a load failure only leaves the view as reset by
            // the options.
            imageLoader.displayImage(imageUrl, imgEvent, options, new SimpleImageLoadingListener() {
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // The avatar is refreshed on every resume, so a picture changed on ProfileActivity shows
        // on return.
        super.onResume();

        Log.e("getUserImage}}}", "getUserImage}}}"+ getSessionManager().getUserImage());
        try {

            // An empty stored image URL shows the dummy avatar as the view's background instead of
            // loading anything.
            if (getSessionManager().getUserImage().length()>0){
                updateImage(getSessionManager().getUserImage());
            } else {
                imgProfile.setBackground(getResources().getDrawable(R.drawable.user_dummy));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateImage(String imageUrl){

        try{
            // The avatar uses optionsUser, so it is drawn rounded, unlike the event image.
            imageLoader.displayImage(imageUrl, imgProfile, optionsUser, new SimpleImageLoadingListener() {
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
