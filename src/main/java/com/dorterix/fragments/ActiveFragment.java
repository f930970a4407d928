/*
 * Shows the list of active events and an auto-scrolling banner pager, both loaded through
 * HomeListingPresenter. initData registers two broadcast receivers, attaches the presenter and
 * starts a fetch. fetchAllEvents builds the request from the first filter held by the
 * HomeListingActivity singleton, and the presenter answers through onSuccess_fetch_listing or
 * onError. A successful reply refills listEvents and listBanner, stops any running slide timer and
 * rebuilds the slider. A favourite toggle updates the row, broadcasts the change and calls the
 * presenter; a "favEvent" broadcast updates matching rows, and "applyFilter" triggers a refetch.
 * onDestroyView unregisters both receivers and stops the timer.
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
import com.dorterix.adapters.ActiveFragmentAdapter;
import com.dorterix.adapters.SlidingImageAdapter;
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

/**
 * Active events tab's fragment class
 */
public class ActiveFragment extends BaseFragment implements HomeListingInterface {
    /**
     * Key under which newInstance stores the page number in the fragment's arguments.
     */
    public static final String ARG_PAGE = "Acc_PAGE";

    private TextView txtNoEvent;
    private RecyclerView recyclerView;
    private ActiveFragmentAdapter allFragmentAdapter;


    /**
     * Set to this fragment in initData and passed to both adapters, so row and banner taps call
     * back into the methods below.
     */
    private HomeListingInterface homeListingInterface;
    private HomeListingPresenter homeListingPresenter;

    private ViewPager viewPager;

    private SwipyRefreshLayout swipyRefreshLayout;

    private RelativeLayout rLayoutPager, rlNoInternet;
    private LinearLayout viewPagerCountDots;
    private ImageView[] dots;
    /**
     * Created together with update and swipeTimer in setImagesToSlider; the timer thread posts
     * update through it so that page changes run on the handler's thread.
     */
    private Handler handler;
    /**
     * Used as both the initial delay and the repeat period of the slide timer, in milliseconds.
     */
    private int postDelay = 1000;
    /**
     * Index that the next autoscroll tick will show. Because it is static, all instances of this
     * class share it.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    /**
     * Request parameters that fetchAllEvents rebuilds on every call; load_more is sent unchanged
     * as "0".
     */
    private String load_more = "0", cats = "", eventsNearMe = "0", location = "", locationCity = "", currentLat = "", currentLong = "";
    private Timer swipeTimer;

    private Runnable update;

    private IntentFilter filter;
    private IntentFilter filterIntent;

    /**
     * Factory that stores the page number in the arguments bundle before the fragment is attached.
     */
    public static Fragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        ActiveFragment fragment = new ActiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_all_fragment;
    }

    @Override
    protected Activity getActivityContext() {
        return getActivity();
    }

    @Override
    protected void initView(View view) {
        swipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        txtNoEvent = (TextView) view.findViewById(R.id.txtNoEvent);
        rlNoInternet = (RelativeLayout) view.findViewById(R.id.rlNoInternet);
        rLayoutPager = (RelativeLayout) view.findViewById(R.id.rLayoutPager);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPagerCountDots = (LinearLayout) view.findViewById(R.id.viewPagerCountDots);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Vertical list with items in normal, non-reversed order.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayout.VERTICAL, false));
    }

    @Override
    protected void initData(View view) {
        // Both receivers registered here are unregistered in onDestroyView, so the two
        // registrations must stay paired with those calls.
        filter = new IntentFilter("favEvent");
        getActivity().registerReceiver(broadcastReceiver, filter);

        filterIntent = new IntentFilter("applyFilter");
        getActivity().registerReceiver(intentBroadcastReceiver, filterIntent);

        homeListingInterface = this;
        // The presenter is attached before any fetch, so its callbacks reach this view.
        homeListingPresenter = new HomeListingPresenter(getAPIInterface());
        homeListingPresenter.attachView(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screen_height = displaymetrics.heightPixels;
        int screen_width = displaymetrics.widthPixels;

        // Gives the RecyclerView an adapter over the still-empty listEvents; rows appear once
        // onSuccess_fetch_listing calls updateList.
        setDummyItemsAdapter();

        // When offline, no request is made: the no-internet panel is shown and the empty-list text
        // is hidden.
        if (isInternetAvailable()) {
            rlNoInternet.setVisibility(View.GONE);

            try {
                // The progress dialog is used only for the first load. Refreshes rely on the swipe
                // spinner. Both are dismissed in onSuccess_fetch_listing and in onError.
                showProgressDialog();
                fetchAllEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rlNoInternet.setVisibility(View.VISIBLE);
            txtNoEvent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener(View view) {

        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (isInternetAvailable()) {
                    rlNoInternet.setVisibility(View.GONE);
                    // Fresh empty lists replace the old ones before the refetch;
                    // onSuccess_fetch_listing then clears and refills them.
                    listEvents = new ArrayList<>();
                    listBanner = new ArrayList<>();
                    fetchAllEvents();

                    try {
                        // Also asks the activity to reload the user's current ride. Any exception
                        // here is caught and printed, and the event fetch has already been sent.
                        HomeListingActivity.getInstance().fetchUserCurrentRide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When offline, stop the spinner, show a toast, hide every content panel and
                    // show the no-internet panel instead.
                    try {
                        swipyRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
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
        // Pairs with the registerReceiver calls in initData.
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().unregisterReceiver(intentBroadcastReceiver);
        // handler and update are assigned in the same branch as swipeTimer, so a non-null timer
        // means both exist.
        if (swipeTimer != null) {
            swipeTimer.cancel();
            handler.removeCallbacks(update);
        }
    }

    /**
     * Builds the banner pager from listBanner. With no banners, the pager is hidden. With one
     * banner, only the adapter is set, with no dots and no autoscroll. With two or more, it also
     * builds up to five indicator dots, starts the slide timer and wires a page listener that
     * keeps the dots and currentPage in step.
     */
    private void setImagesToSlider() {
        Log.e("listBanner}}", "listBanner}}" + listBanner.size());

        try {
            if (listBanner.size() > 0) {
                rLayoutPager.setVisibility(View.VISIBLE);

                // Clear the page indicator dots first
                viewPagerCountDots.removeAllViews();

                // A single banner gets no dots, timer or listener.
                if (listBanner.size() > 1) {
                    slidingImageAdapter = new SlidingImageAdapter(context, listBanner, homeListingInterface);
                    viewPager.setAdapter(slidingImageAdapter);

                    // The dot count is capped at five: 8 banners give 5 dots, and 3 banners give
                    // 3.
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
                            // A 16-pixel right margin spaces the dots apart.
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

                    // The first dot starts highlighted to match the first page.
                    dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_selected));

                    if (listBanner.size() > 5) {
                        // NUM_PAGES follows the same cap as the dot count.
                        NUM_PAGES = 5;
                    } else {
                        NUM_PAGES = listBanner.size();
                    }

                    /** Adding autoscrolling logic for viewpager  **/
                    handler = new Handler();
                    // Each tick shows currentPage and then advances it, wrapping when it reaches
                    // the banner count. With 3 banners the ticks show 0, 1, 2; currentPage then
                    // becomes 3, equals the size, and is reset, so the next tick shows 0 again.
                    update = new Runnable() {
                        public void run() {
                            if (currentPage == listBanner.size()) {
                                currentPage = 0;
                            }
                            viewPager.setCurrentItem(currentPage++, true);
                        }
                    };
                    // The first slide comes one postDelay after scheduling and then repeats every
                    // postDelay. The TimerTask runs on the timer's own thread, so it only posts
                    // update to handler.
                    swipeTimer = new Timer();
                    swipeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(update);
                        }
                    }, postDelay, postDelay);
                /** End autoscrolling logic for viewpager  **/

                    Log.e("dots000}}", "dots000}}" + dots.length);

                    // Listeners from an earlier load are removed first, so a reload does not leave
                    // two listeners updating the dots.
                    viewPager.clearOnPageChangeListeners();
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Keeps autoscroll continuing from the page now shown, whether it was
                            // reached by swipe or by timer. If the user swipes to page 1,
                            // currentPage becomes 2, and the next tick shows page 2.
                            currentPage = position + 1;

                            // Every dot is reset to the default drawable, then the dot at the
                            // selected position is highlighted.
                            if (listBanner.size() > 5) {
                                for (int i = 0; i < 5; i++) {
                                    dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));
                                }
                                dots[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_selected));
                            } else {
                                for (int i = 0; i < listBanner.size(); i++) {
                                    dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));
                                }
                                dots[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_selected));
                            }
                        }
                    });
                } else {
                    slidingImageAdapter = new SlidingImageAdapter(context, listBanner, homeListingInterface);
                    viewPager.setAdapter(slidingImageAdapter);
                }
            } else {
                // An empty banner list hides the whole pager area.
                rLayoutPager.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds an adapter over the listEvents list and this fragment's callbacks.
     */
    private void setDummyItemsAdapter() {
        allFragmentAdapter = new ActiveFragmentAdapter(context, listEvents, homeListingInterface);
        recyclerView.setAdapter(allFragmentAdapter);
    }

    /**
     * Rebuilds the request parameters from the activity's current filter and asks the presenter
     * for the "active" listing.
     */
    private void fetchAllEvents() {
        // Clearing first stops values from an earlier filter from carrying over when the filter
        // list is now empty or different.
        cats = "";
        eventsNearMe = "";
        location = "";
        locationCity = "";
        currentLat = "";
        currentLong = "";

        // Only the first filter entry is read. If there is none, eventsNearMe stays blank, so the
        // else branch below runs and the location fields stay blank too.
        if (HomeListingActivity.getInstance().listFilter.size() > 0) {
            eventsNearMe = HomeListingActivity.getInstance().listFilter.get(0).getEventsNearMe();
            if (HomeListingActivity.getInstance().listFilter.get(0).getListCategyId().size() > 0) {
                try {
                    // Category ids are joined with commas, so ids 3 and 7 become "3,7".
                    cats = TextUtils.join(",", HomeListingActivity.getInstance().listFilter.get(0).getListCategyId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A near-me value of "1" sends the activity's current coordinates with blank location
        // fields. Any other value sends the filter's location and city with blank coordinates.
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

        Log.e("cats<><>", "cats<><>" + cats);

        // The result comes back through onSuccess_fetch_listing or onError.
        homeListingPresenter.fetchHomeListing("active", getSessionManager().getUserId(), eventsNearMe, cats, currentLat, currentLong, location, locationCity, load_more);
    }

    private SlidingImageAdapter slidingImageAdapter;
    private List<HomeListingResponse.Banner> listBanner = new ArrayList<>();

    @Override
    public void onSuccess_fetch_listing(String resStatus, List<HomeListingResponse.Events> listMapEvents, List<HomeListingResponse.Banner> listBannerEvents) {
        // Both lists are emptied before the status check, so any status other than "true" leaves
        // them empty and only shows the no-event text.
        listEvents.clear();
        listBanner.clear();

        try {
            // The spinner and the dialog are dismissed whatever the status; exceptions from either
            // are caught and printed.
            swipyRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resStatus.equals("true")) {
            recyclerView.setVisibility(View.VISIBLE);

            listEvents.addAll(listMapEvents);

            listBanner.addAll(listBannerEvents);

            // The adapter is refreshed after listEvents has been refilled.
            allFragmentAdapter.updateList(listEvents);

            // The previous slider's pending callbacks and timer are stopped before
            // setImagesToSlider creates new ones; without this, each reload would add another
            // timer advancing the same pager.
            try {
                if (handler != null) {
                    handler.removeCallbacks(update);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (swipeTimer != null) {
                    swipeTimer.cancel();
                    swipeTimer.purge();
                    swipeTimer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Autoscroll restarts from the first banner.
            currentPage = 0;

            setImagesToSlider();

            // The no-event text depends only on the events list; banners can still show while it
            // is visible.
            if (listEvents.size() == 0) {
                txtNoEvent.setVisibility(View.VISIBLE);
            } else {
                txtNoEvent.setVisibility(View.GONE);
            }
        } else {
            txtNoEvent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses the loading indicators and then handles the error by its code.
     */
    @Override
    public void onError(String resMessage, String errorCode) {
        try {
            swipyRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A 401 clears the stored session, finishes this task's activities via finishAffinity and
        // opens the login screen.
        if (errorCode.equals("401")) {
            getSessionManager().clearAllData();
            context.finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            // Any other error hides the list and pager and shows a fixed message.
            recyclerView.setVisibility(View.GONE);
            rLayoutPager.setVisibility(View.GONE);
            txtNoEvent.setVisibility(View.VISIBLE);
            txtNoEvent.setText("No campaigns found. Please check again in a moment.");
        }
    }

    /**
     * Opens the event details, passing the event id, its active flag and "active" as the origin
     * tab.
     */
    @Override
    public void fetchEventDetail(String resEventId, String eventActive) {
        context.startActivity(new Intent(context, EventDetailsActivity.class)
                .putExtra("eventId", resEventId)
                .putExtra("event_active", eventActive)
                .putExtra("fromClass", "active"));
    }

    @Override
    public void requestPickup(HomeListingResponse.Events listEvents) {
        Log.e("currentRideEventId}}", "currentRideEventId}}" + HomeListingActivity.getInstance().currentRideEventId);
        Log.e("getEvent_id}}", "getEvent_id}}" + listEvents.getEvent_id());

        if (isInternetAvailable()) {
            // A non-empty currentRideEventId means a ride already exists; only the same event may
            // reopen it, and any other event gets a toast.
            if (HomeListingActivity.getInstance().currentRideEventId.length() > 0) {
                //here user is inside current ride
                if (listEvents.getEvent_id().equals(HomeListingActivity.getInstance().currentRideEventId))
                {
                    //here condition is true, so we are going to next screen with existing requested ride
                    context.startActivity(new Intent(context, CurrentRideActivity.class).putExtra("fromType", "CurrentRide"));
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    showToast(context.getResources().getString(R.string.ride_in_progress));
                }

            } else {
                //here user is not inside a ride and can creates the new ride request
                getSessionManager().setEventDestination(listEvents.getLocation());
                // The destination is saved in the session and also passed as extras, so the ride
                // screen can read it either way.
                getSessionManager().setCompanyId(listEvents.getCompany_id());
                getSessionManager().setEventId(listEvents.getEvent_id());
                getSessionManager().setEventDestLat(listEvents.getEvent_latitude());
                getSessionManager().setEventDestLong(listEvents.getEvent_longitude());

                context.startActivity(new Intent(context, CurrentRideActivity.class)
                        .putExtra("company_id", listEvents.getCompany_id())
                        .putExtra("event_id", listEvents.getEvent_id())
                        .putExtra("dest_lat", listEvents.getEvent_latitude())
                        .putExtra("dest_lng", listEvents.getEvent_longitude())
                        .putExtra("dest_location", listEvents.getLocation()));
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } else {
            showToast(getString(R.string.api_error_internet));
        }

    }

    /**
     * Applies a favourite toggle locally first, then broadcasts it and sends it to the server. "0"
     * sets is_fav to "false", and any other value sets it to "true".
     */
    @Override
    public void onFavEvent(String resEventId, String isFavEvent, int adapterPosition) {
        Log.e("isFav??", "isFav??" + isFavEvent);

        if (isInternetAvailable()) {
            try {
                if (isFavEvent.equals("0")) {
                    listEvents.get(adapterPosition).setIs_fav("false");
                    allFragmentAdapter.notifyDataSetChanged();
                } else {
                    listEvents.get(adapterPosition).setIs_fav("true");
                    allFragmentAdapter.notifyDataSetChanged();
                }

                //broadcast the like/dislike change so other screens can update
                try {
                    // This fragment's own broadcastReceiver also receives "favEvent" and sets the
                    // same flag on the matching row again.
                    Intent intent = new Intent();
                    intent.putExtra("eventId", resEventId);
                    intent.putExtra("isFav", isFavEvent);
                    intent.setAction("favEvent");
                    context.sendBroadcast(intent);
                    Log.e("Intent", "Intent");
                } catch (Exception e) {
                    Log.e("in catch", "in catch");
                    e.printStackTrace();
                }


                try {
                    // The "eventData" broadcast carries the whole event as Gson JSON, taken after
                    // its flag was updated, so receivers get the new state.
                    String mapJson = new Gson().toJson(listEvents.get(adapterPosition));
                    Intent intent = new Intent();
                    intent.putExtra("eventId", resEventId);
                    intent.putExtra("isFav", isFavEvent);
                    intent.putExtra("eventData", mapJson);
                    intent.setAction("eventData");
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The server call comes last, so the row already shows the new state before the
                // request is made. An exception anywhere earlier in this block skips it.
                homeListingPresenter.favEvent(getSessionManager().getUserId(), resEventId, isFavEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.api_error_internet));
        }
    }

    //Updates the favourite state of an event when a like/dislike is broadcast
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.e("broadcastReceiver::", "broadcastReceiver::");

                String eventId = "", isFavEvent = "";
                if (intent.getStringExtra("eventId") != null) {
                    eventId = intent.getStringExtra("eventId");
                    isFavEvent = intent.getStringExtra("isFav");
                }

                for (int i = 0; i < listEvents.size(); i++) {
                    if (eventId.equals(listEvents.get(i).getEvent_id())) {
                        if (isFavEvent.equals("0")) {
                            listEvents.get(i).setIs_fav("false");
                        } else {
                            listEvents.get(i).setIs_fav("true");
                        }
                        break;
                    }
                }
                allFragmentAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handed to the adapter in setDummyItemsAdapter, refilled in onSuccess_fetch_listing and
     * edited by both favourite handlers.
     */
    private List<HomeListingResponse.Events> listEvents = new ArrayList<>();
    /**
     * On "applyFilter", refetches the listing through fetchAllEvents, which reads the updated
     * filter. The pager adapter is dropped first, so old banners disappear until new ones arrive;
     * when offline, the no-internet panel is shown instead.
     */
    BroadcastReceiver intentBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("onReceive<><>", "onReceive<><>");
            if (isInternetAvailable()) {
                rlNoInternet.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                rLayoutPager.setVisibility(View.VISIBLE);
                viewPager.setAdapter(null);
                fetchAllEvents();
            } else {
                showToast(getString(R.string.api_error_internet));
                rlNoInternet.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                rLayoutPager.setVisibility(View.GONE);
                txtNoEvent.setVisibility(View.GONE);
                viewPager.setAdapter(null);
            }
        }
    };

}
