/*
 * Shows the listing of tomorrow's events in a pull-to-refresh RecyclerView, with a banner
 * ViewPager above it that advances by itself on a timer when there is more than one banner. The
 * presenter fetches the data using the first filter held by the HomeListingActivity instance, and
 * the results come back through the HomeListingInterface callbacks onSuccess_fetch_listing or
 * onError. Two receivers, registered in initData and unregistered in onDestroyView, keep the
 * screen in step: "favEvent" updates an event's favourite flag, and "applyFilter" starts a fresh
 * fetch. initView must run before initData, because initData attaches the adapter to the
 * RecyclerView that initView binds.
 */
package com.dorterix.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.dorterix.adapters.SlidingImageAdapter;
import com.dorterix.adapters.TomorrowFragmentAdapter;
import com.dorterix.base.BaseFragment;
import com.dorterix.interfaces.HomeListingInterface;
import com.dorterix.presenters.HomeListingPresenter;
import com.dorterix.response.HomeListingResponse;
import com.dorterix.userapp.CurrentRideActivity;
import com.dorterix.userapp.EventDetailsActivity;
import com.dorterix.userapp.HomeListingActivity;
import com.dorterix.userapp.LoginActivity;
import com.dorterix.userapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TomorrowFragment extends BaseFragment implements HomeListingInterface{

    /**
     * Bundle key for the position that newInstance stores; this class never reads it back.
     */
    public static final String ARG_PAGE = "Acc_PAGE";
    /**
     * Static, so it is shared by every TomorrowFragment instance; setImagesToSlider sets it to the
     * banner count, capped at 5.
     */
    private static int NUM_PAGES;

    private ViewPager viewPager;

    /**
     * Static and shared across instances; holds the index of the page the next auto-advance will
     * show, and is reset to 0 on each successful fetch.
     */
    private static int currentPage;

    private RelativeLayout rlNoInternet, rLayoutPager;
    private TextView txtNoEvent;
    private RecyclerView recyclerView;
    private SwipyRefreshLayout swipyRefreshLayout;
    private HomeListingInterface homeListingInterface;
    private HomeListingPresenter homeListingPresenter;
    private TomorrowFragmentAdapter tomorrowFragmentAdapter;
    private SlidingImageAdapter slidingImageAdapter;
    private ImageView[] dots;
    private LinearLayout viewPagerCountDots;
    /**
     * Runnable that the timer posts; it moves the pager one page forward.
     */
    private Runnable update;
    /**
     * Used both as the first delay and as the repeat period of the slider timer, in milliseconds.
     */
    private int postDelay = 1000;
    /**
     * Always "0" in this class; sent as the last argument of every listing request.
     */
    private String load_more = "0";
    /**
     * Background timer for the slider; it is cancelled and set to null before a new slider is
     * built.
     */
    private Timer swipeTimer;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that runs
     * setImagesToSlider.
     */
    private Handler handler;
    private ArrayList<String> ImagesArray = new ArrayList<String>();
    /**
     * This list object is handed to the adapter in setDummyItemsAdapter; refresh replaces the
     * reference, and onSuccess_fetch_listing passes the current list to the adapter again through
     * updateList.
     */
    private List<HomeListingResponse.Events> listEvents = new ArrayList<>();

    /**
     * Handles "favEvent" broadcasts, including the one this fragment sends from onFavEvent. It
     * finds the event with the matching id and sets is_fav: for example, eventId "42" with isFav
     * "1" sets that entry to "true", and isFav "0" sets it to "false". Any exception is caught and
     * printed.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.e("broadcastReceiver::","broadcastReceiver::");
                String eventId = "", isFav = "";
                if (intent.getStringExtra("eventId") != null){
                    eventId = intent.getStringExtra("eventId");
                    isFav  = intent.getStringExtra("isFav");
                }
                // Stops at the first match, so a later entry with the same id is left unchanged.
                for (int z = 0 ; z < listEvents.size() ; z++){
                    if (eventId.equals(listEvents.get(z).getEvent_id())){
                        if (isFav.equals("0")){
                            listEvents.get(z).setIs_fav("false");
                        }else {
                            listEvents.get(z).setIs_fav("true");
                        }
                        break;
                    }
                }
                // The adapter is notified even when no event matched.
                tomorrowFragmentAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Stores the position under ARG_PAGE in the fragment's arguments.
     */
    public static Fragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PAGE, position);
        TomorrowFragment tomorrowFragment = new TomorrowFragment ();
        tomorrowFragment.setArguments(bundle);
        return tomorrowFragment;
    }

    private List<HomeListingResponse.Banner> listBanner = new ArrayList<>();

    @Override
    protected Activity getActivityContext() {
        return getActivity();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_tomorrow_fragment;
    }

    /**
     * Action strings that the two receivers listen for; onFavEvent sends "favEvent" itself.
     */
    private IntentFilter filter = new IntentFilter("favEvent");
    private IntentFilter filterIntent = new IntentFilter("applyFilter");

    @Override
    protected void initView(View view) {
        swipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        txtNoEvent = (TextView) view.findViewById(R.id.txtNoEvent);
        rlNoInternet = (RelativeLayout) view.findViewById(R.id.rlNoInternet);
        rLayoutPager = (RelativeLayout) view.findViewById(R.id.rLayoutPager);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPagerCountDots = (LinearLayout) view.findViewById(R.id.viewPagerCountDots);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initData(View view) {

        // Registered on the activity with RECEIVER_NOT_EXPORTED, so other apps cannot send to
        // these receivers; the matching unregister calls are in onDestroyView.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), intentBroadcastReceiver, filterIntent, ContextCompat.RECEIVER_NOT_EXPORTED);

        homeListingInterface = this;
        // attachView(this) makes this fragment the target of the presenter's callbacks.
        homeListingPresenter = new HomeListingPresenter(getAPIInterface());
        homeListingPresenter.attachView(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Must run before any fetch callback or broadcast arrives, since those use
        // tomorrowFragmentAdapter; it starts out with the empty listEvents.
        setDummyItemsAdapter();
        // When offline, no request is made; only a pull-to-refresh or an "applyFilter" broadcast
        // tries again.
        if (isInternetAvailable()) {
            rlNoInternet.setVisibility(View.GONE);
            try {
                fetchTomorrowEvents();
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // The empty-list text is hidden so it does not show together with the no-internet
            // view.
            rlNoInternet.setVisibility(View.VISIBLE);
            txtNoEvent.setVisibility(View.GONE);

        }
    }


    @Override
    protected void initListener(View view) {

        // The refresh runs in whatever direction the layout allows; both directions take the same
        // path.
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (isInternetAvailable()) {
                    rlNoInternet.setVisibility(View.GONE);
                    // New list objects are created instead of clearing the old ones; the adapter
                    // gets the new events list in onSuccess_fetch_listing.
                    listEvents = new ArrayList<>();
                    listBanner = new ArrayList<>();
                    fetchTomorrowEvents();
                    try {
                        // Also refreshes the user's current ride on the activity; any failure
                        // there is caught so the listing fetch still goes ahead.
                        HomeListingActivity.getInstance().fetchUserCurrentRide();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    // When offline, the spinner is stopped here, because no callback will arrive
                    // to stop it.
                    try {
                        swipyRefreshLayout.setRefreshing(false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    showToast(getString(R.string.api_error_internet));
                    rLayoutPager.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    txtNoEvent.setVisibility(View.GONE);
                    rlNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().unregisterReceiver(intentBroadcastReceiver);
        if (swipeTimer != null) {
            swipeTimer.cancel();
            handler.removeCallbacks(update);
        }
    }

    /**
     * Builds the banner slider from listBanner. With 0 banners the pager is hidden. With exactly 1
     * banner only the adapter is set, with no dots and no timer. With more than 1 it adds up to 5
     * indicator dots, starts the timer and adds a page listener. For example, 3 banners give 3
     * dots, and 8 banners give 5 dots.
     */
    private void setImagesToSlider() {

        Log.e("listBanner}}", "listBanner}}" + listBanner.size());
        if (listBanner.size() > 0) {
            rLayoutPager.setVisibility(View.VISIBLE);
            // Old dots are removed first, so repeated fetches do not pile up indicators.
            viewPagerCountDots.removeAllViews();
            if (listBanner.size() > 1) {
                slidingImageAdapter = new SlidingImageAdapter(context, listBanner, homeListingInterface);
                viewPager.setAdapter(slidingImageAdapter);

                // The dot count is min(size, 5), and both the array and the loops below use this
                // cap.
                if (listBanner.size() > 5) {
                    dots = new ImageView[5];
                } else {
                    dots = new ImageView[listBanner.size()];
                }
                if (listBanner.size() > 5) {
                    for (int i = 0; i < 5; i++) {

                        dots[i] = new ImageView(context);
                        dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        // setMargins takes pixels, so the gap is 16 px whatever the screen
                        // density.
                        params.setMargins(0, 0, 16, 0);

                        viewPagerCountDots.addView(dots[i], params);
                    }
                } else {
                    for (int i = 0; i < listBanner.size(); i++) {

                        dots[i] = new ImageView(context);
                        dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        params.setMargins(0, 0, 16, 0);

                        viewPagerCountDots.addView(dots[i], params);
                    }
                }


                // The first dot starts as selected, to match currentPage being reset to 0 before
                // this call.
                dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_selected));

                // Set to the same capped count as the dots.
                if (listBanner.size() > 5) {
                    NUM_PAGES = 5;
                } else {
                    NUM_PAGES = listBanner.size();
                }


                handler = new Handler();
                // Wraps currentPage back to 0 when it reaches the banner count, shows that page
                // with smooth scrolling, then increments it. With 3 banners it shows 0, 1, 2; then
                // currentPage becomes 3 and is reset to 0.
                update = new Runnable() {
                    public void run() {
                        if (currentPage == listBanner.size()) {
                            currentPage = 0;
                        }
                        viewPager.setCurrentItem(currentPage++, true);
                    }
                };

                // TimerTask runs on the Timer's own thread, so it does not touch the ViewPager; it
                // posts update to handler. The first tick comes after postDelay, then one every
                // postDelay.
                swipeTimer = new Timer();
                swipeTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        handler.post(update);

                        final int pos = currentPage;
                    }
                }, postDelay, postDelay);

                Log.e("dots000}}", "dots000}}" + dots.length);
                // Clears listeners left by an earlier build, so refetches do not stack them.
                viewPager.clearOnPageChangeListeners();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int pos) {
                    }

                    @Override
                    public void onPageScrolled(int pos, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int pos) {
                        // Set to pos + 1 so that after a manual swipe the next auto-advance goes
                        // on from the following page: a swipe to page 1 makes the next tick show
                        // page 2.
                        currentPage = pos + 1;

                        if (listBanner.size() > 5) {
                            // All dots are reset to the default drawable, then the dot at pos is
                            // marked as selected.
                            for (int i = 0; i < 5; i++) {
                                dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));
                            }
                            dots[pos].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_selected));
                        } else {
                            for (int i = 0; i < listBanner.size(); i++) {
                                dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));
                            }
                            dots[pos].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_selected));
                        }
                    }
                });
            } else {

                // With a single banner there is nothing to cycle through, so no dots, timer or
                // listener are set up.
                slidingImageAdapter = new SlidingImageAdapter(context, listBanner, homeListingInterface);
                viewPager.setAdapter(slidingImageAdapter);
            }
        } else {
            // With no banners, the pager area is hidden.
            rLayoutPager.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the adapter over the shared listEvents and attaches it to the RecyclerView.
     */
    private void setDummyItemsAdapter() {
        tomorrowFragmentAdapter = new TomorrowFragmentAdapter(context, listEvents, homeListingInterface);
        recyclerView.setAdapter(tomorrowFragmentAdapter);
    }

    /**
     * Request parameters that fetchTomorrowEvents rebuilds on each call.
     */
    private String cats = "", eventsNearMe = "0", location = "", locationCity = "",
            currentLat = "", currentLong = "";

    /**
     * Only the first entry of the activity's filter list is used. When there is no filter, every
     * field, location and city included, is sent blank.
     */
    private void fetchTomorrowEvents() {
        // Reset on every call so that values from an earlier filter do not carry over once the
        // filter list is emptied.
        cats = "";
        eventsNearMe = "";
        location = "";
        locationCity = "";
        currentLat = "";
        currentLong = "";

        // eventsNearMe comes only from the first filter, and so do the categories.
        if (HomeListingActivity.getInstance().listFilter.size() > 0) {
            eventsNearMe = HomeListingActivity.getInstance().listFilter.get(0).getEventsNearMe();

            if (HomeListingActivity.getInstance().listFilter.get(0).getListCategyId().size() > 0) {
                try {
                    // Category ids are joined with commas; for example, ids 3 and 7 become "3,7".
                    cats = TextUtils.join(",", HomeListingActivity.getInstance().listFilter.get(0).getListCategyId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Near-me mode ("1") sends the activity's current latitude and longitude and leaves
        // location and city blank. Any other value sends the filter's location and city and leaves
        // the coordinates blank.
        if (eventsNearMe.equals("1")) {
            currentLat = HomeListingActivity.getInstance().currentLatitude;
            currentLong = HomeListingActivity.getInstance().currentLongitude;
            location = "";
            locationCity = "";
        } else {
            if (HomeListingActivity.getInstance().listFilter.size() > 0) {
                location = HomeListingActivity.getInstance().listFilter.get(0).getLocation();
                locationCity = HomeListingActivity.getInstance().listFilter.get(0).getLocationCity();
            }
        }

        // "tomorrow" selects the listing type. The result arrives through onSuccess_fetch_listing
        // or onError.
        homeListingPresenter.fetchHomeListing("tomorrow", getSessionManager().getUserId(),
                eventsNearMe, cats, currentLat, currentLong, location, locationCity, load_more);

    }

    /**
     * Stops the spinner first. Status "401" clears the session data, finishes every activity in
     * the task affinity and opens LoginActivity. Any other status hides the list and the pager and
     * shows the message.
     */
    @Override
    public void onError(String message, String status_code) {

        try {
            swipyRefreshLayout.setRefreshing(false);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (status_code.equals("401")) {
            getSessionManager().clearAllData();
            context.finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        } else {
            recyclerView.setVisibility(View.GONE);
            rLayoutPager.setVisibility(View.GONE);
            txtNoEvent.setVisibility(View.VISIBLE);
            txtNoEvent.setText("No campaigns found. Please check again in a moment.");
        }
    }

    /**
     * Both lists are cleared first, so a status other than "true" leaves them empty and only shows
     * the empty text. On "true", the data is copied in, and any running slider timer and pending
     * update are stopped before setImagesToSlider starts a new one, so two timers never advance
     * the pager at once.
     */
    @Override
    public void onSuccess_fetch_listing(String status, List<HomeListingResponse.Events> eventsList, List<HomeListingResponse.Banner> bannerList) {

        listEvents.clear();
        listBanner.clear();
        try {
            swipyRefreshLayout.setRefreshing(false);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (status.equals("true")) {
            recyclerView.setVisibility(View.VISIBLE);
            listEvents.addAll(eventsList);
            listBanner.addAll(bannerList);
            tomorrowFragmentAdapter.updateList(listEvents);
            try {
                // handler is null until a slider with more than one banner has been built.
                if (handler != null){
                    handler.removeCallbacks(update);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try{
                // purge drops the cancelled task. Setting the field to null means onDestroyView
                // skips the cancel.
                if (swipeTimer != null){
                    swipeTimer.cancel();
                    swipeTimer.purge();
                    swipeTimer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The slider restarts at page 0, to match the first dot being shown as selected.
            currentPage = 0;
            try {
                setImagesToSlider();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The empty text follows the event count only, whatever the banner count is.
            if (listEvents.size() == 0) {
                txtNoEvent.setVisibility(View.VISIBLE);
            } else {
                txtNoEvent.setVisibility(View.GONE);
            }
        } else {
            // Also reached for a non-"true" status, where both lists stay cleared.
            txtNoEvent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the event details screen; "tomorrow" tells it which tab the event came from.
     */
    @Override
    public void fetchEventDetail(String event_id, String event_active) {
        context.startActivity(new Intent(context, EventDetailsActivity.class)
                .putExtra("eventId", event_id)
                .putExtra("event_active", event_active)
                .putExtra("fromClass", "tomorrow"));
    }

    /**
     * When offline, only a toast is shown. If the activity has a ride in progress, picking that
     * same event opens CurrentRideActivity in "CurrentRide" mode, while any other event shows the
     * ride_in_progress toast. With no ride in progress, the event's destination details are stored
     * in the session and passed as extras.
     */
    @Override
    public void requestPickup(HomeListingResponse.Events events) {
        if (isInternetAvailable()) {
            // currentRideEventId is non-empty exactly when a ride is in progress.
            if (HomeListingActivity.getInstance().currentRideEventId.length() > 0) {
                if (events.getEvent_id().equals(HomeListingActivity.getInstance().currentRideEventId)) {
                    context.startActivity(new Intent(context, CurrentRideActivity.class)
                            .putExtra("fromType", "CurrentRide"));
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    showToast(context.getResources().getString(R.string.ride_in_progress));
                }

            } else {
                // These session values repeat the extras below, so the ride screen can read them
                // later from the session.
                getSessionManager().setEventDestination(events.getLocation());
                getSessionManager().setCompanyId(events.getCompany_id());
                getSessionManager().setEventId(events.getEvent_id());
                getSessionManager().setEventDestLat(events.getEvent_latitude());
                getSessionManager().setEventDestLong(events.getEvent_longitude());
                context.startActivity(new Intent(context, CurrentRideActivity.class)
                        .putExtra("company_id", events.getCompany_id())
                        .putExtra("event_id", events.getEvent_id())
                        .putExtra("dest_lat", events.getEvent_latitude())
                        .putExtra("dest_lng", events.getEvent_longitude())
                        .putExtra("dest_location", events.getLocation()));
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } else {
            showToast(getString(R.string.api_error_internet));
        }
    }

    /**
     * When offline, nothing changes and a toast is shown. When online, the item at pos is updated
     * first ("0" becomes "false", anything else "true"), then two broadcasts are sent, then the
     * server request is made. An invalid pos throws in listEvents.get before anything is sent; the
     * outer catch handles it, so no broadcast goes out and no request is made.
     */
    @Override
    public void onFavEvent(String event_id, String fav_status, int pos) {

        if (isInternetAvailable()){
            try {
                if (fav_status.equals("0")) {
                    listEvents.get(pos).setIs_fav("false");
                    tomorrowFragmentAdapter.notifyDataSetChanged();
                } else {
                    listEvents.get(pos).setIs_fav("true");
                    tomorrowFragmentAdapter.notifyDataSetChanged();
                }

                // Each broadcast has its own try, so if one fails the other broadcast and the
                // server request still go ahead.
                try {
                    Intent intent_fav = new Intent();
                    intent_fav.putExtra("eventId",event_id);
                    intent_fav.putExtra("isFav",fav_status);
                    intent_fav.setAction("favEvent");
                    // setPackage limits delivery to receivers inside this app. This fragment's own
                    // broadcastReceiver gets it too and applies the same value again.
                    intent_fav.setPackage(context.getPackageName());
                    context.sendBroadcast(intent_fav);
                    Log.e("Intent","Intent");
                }catch (Exception e){
                    Log.e("in catch","in catch");
                    e.printStackTrace();
                }

                // Carries the whole event as JSON under "eventData", alongside the id and the new
                // favourite status.
                try {
                    Gson gson = new Gson();
                    // Serialized after the local update, so the JSON already holds the new is_fav
                    // value.
                    String storedata = gson.toJson(listEvents.get(pos));

                    Intent intent_data = new Intent();
                    intent_data.putExtra("eventId",event_id);
                    intent_data.putExtra("isFav",fav_status);
                    intent_data.putExtra("eventData",storedata);
                    intent_data.setAction("eventData");
                    intent_data.setPackage(context.getPackageName());
                    context.sendBroadcast(intent_data);

                }catch (Exception e){
                    e.printStackTrace();
                }

                // The server call comes last, after the local list and the broadcasts have been
                // updated.
                homeListingPresenter.favEvent(getSessionManager().getUserId(),event_id,fav_status);



            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            showToast(getString(R.string.api_error_internet));
        }
    }

    /**
     * Handles "applyFilter": it fetches again with the activity's current first filter, or shows
     * the no-internet view when offline.
     */
    BroadcastReceiver intentBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("onReceive<><>","onReceive<><>");

            if (isInternetAvailable()) {
                rlNoInternet.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                rLayoutPager.setVisibility(View.VISIBLE);
                // The pager adapter is cleared on both paths; setImagesToSlider sets a new adapter
                // when the fetch returns banners.
                viewPager.setAdapter(null);
                fetchTomorrowEvents();

            } else {
                showToast(getString(R.string.api_error_internet));
                // The offline view hides the list, the pager and the empty text, so only the
                // no-internet view is visible.
                rlNoInternet.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                rLayoutPager.setVisibility(View.GONE);
                txtNoEvent.setVisibility(View.GONE);
                viewPager.setAdapter(null);
            }
        }
    };
}
