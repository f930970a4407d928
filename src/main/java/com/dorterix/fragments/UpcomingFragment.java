/*
 * Shows a list of upcoming events with a sliding banner carousel above it. Data is loaded through
 * HomeListingPresenter and comes back through the HomeListingInterface callbacks this fragment
 * implements. initView finds the views, and initData registers two broadcast receivers and starts
 * the first fetch. A pull-to-refresh or an "applyFilter" broadcast fetches again, using the first
 * filter held by HomeListingActivity. A successful load refills the event and banner lists, hands
 * the events to the adapter, and rebuilds the carousel with its dots and auto-advance timer, while
 * favourite toggles update the local list, are broadcast as "favEvent" and "eventData", and are
 * sent to the server.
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
import android.view.ViewGroup;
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
import com.dorterix.adapters.UpcomingFragmentAdapter;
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
 * Acts as its own HomeListingInterface, so the presenter and both adapters are given this fragment
 * as their callback target.
 */
public class UpcomingFragment extends BaseFragment implements HomeListingInterface {
    private UpcomingFragmentAdapter upcomingFragmentAdapter;
    private RecyclerView recyclerView;
    /**
     * Key under which newInstance stores the page number in the arguments bundle.
     */
    public static final String ARG_PAGE = "Acc_PAGE";
    private HomeListingPresenter homeListingPresenter;
    /**
     * Set to this fragment in initData and passed to both adapters as their callback target.
     */
    private HomeListingInterface homeListingInterface;
    private TextView txtNoEvent;
    private RelativeLayout rlNoInternet;
    private RelativeLayout rLayoutPager;

    //=== view pager ====
    private ViewPager viewPager;
    /**
     * One indicator view per carousel page, capped at five, and rebuilt on each setImagesToSlider
     * call.
     */
    private ImageView[] dots;
    private LinearLayout viewPagerCountDots;
    /**
     * Index of the next page the auto-advance timer will show. It is static, so every instance of
     * this fragment shares it. onSuccess_fetch_listing resets it to 0, and onPageSelected moves it
     * to the page after the one shown.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    /**
     * Background timer for the carousel. It cannot touch views, so each tick posts update to
     * handler instead. It is cancelled and dropped before every rebuild and in onDestroyView.
     */
    private Timer swipeTimer;
    private Handler handler;
    private Runnable update;
    private SlidingImageAdapter slidingImageAdapter;
    /**
     * Milliseconds before the first carousel tick, and again between later ticks.
     */
    private int postDelay = 1000;
    private SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Paging flag sent unchanged with every listing request.
     */
    private String load_more = "0";
    private ArrayList<String> ImagesArray = new ArrayList<>();
    private List<HomeListingResponse.Banner> listBanner = new ArrayList<>();
    /**
     * Action used both for favourite changes this fragment broadcasts and for the ones it
     * receives, including its own.
     */
    private IntentFilter filter = new IntentFilter("favEvent");
    /**
     * Action that makes intentBroadcastReceiver fetch again with the current filters.
     */
    private IntentFilter filterIntent = new IntentFilter("applyFilter");
    /**
     * Request parameters, rebuilt from scratch by each fetchUpComingEvents call.
     */
    private String cats = "", eventsNearMe = "0", location = "", locationCity = "", currentLat = "", currentLong = "";

    /**
     * Builds the fragment with the page number stored in its arguments under ARG_PAGE.
     */
    public static Fragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        UpcomingFragment fragment = new UpcomingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Activity getActivityContext() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    protected void initView(View view) {
        // These lookups must happen before initData, which hands recyclerView to
        // setDummyItemsAdapter and toggles the status views.
        swipyRefreshLayout = view.findViewById(R.id.swipyRefreshLayout);
        txtNoEvent = view.findViewById(R.id.txtNoEvent);
        rlNoInternet = view.findViewById(R.id.rlNoInternet);
        rLayoutPager = view.findViewById(R.id.rLayoutPager);
        viewPager = view.findViewById(R.id.pager);
        viewPagerCountDots = view.findViewById(R.id.viewPagerCountDots);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Vertical and not reversed, so events show from top to bottom in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initData(View view) {
        // Both receivers are registered here and unregistered in onDestroyView, so the two must
        // stay paired. Android throws when asked to unregister a receiver that is not registered.
        getActivity().registerReceiver(broadcastReceiver, filter);
        getActivity().registerReceiver(intentBroadcastReceiver, filterIntent);
        homeListingInterface = this;
        homeListingPresenter = new HomeListingPresenter(getAPIInterface());
        homeListingPresenter.attachView(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Attaches an adapter over the still-empty listEvents before any fetch, so a later success
        // only needs to fill that list and call updateList.
        setDummyItemsAdapter();
        // When offline at start, the no-internet layout shows and no request is made; only a
        // refresh or an applyFilter broadcast fetches afterward.
        if (isInternetAvailable()) {
            rlNoInternet.setVisibility(View.GONE);
            try {
                fetchUpComingEvents();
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
                    // Fresh lists are created here rather than cleared. onSuccess_fetch_listing
                    // then fills the new lists and passes listEvents to the adapter through
                    // updateList.
                    listEvents = new ArrayList<>();
                    listBanner = new ArrayList<>();
                    fetchUpComingEvents();
                    try {
                        // Also refreshes the hosting activity's ride state, which requestPickup
                        // reads through currentRideEventId. A failure here is only logged.
                        HomeListingActivity.getInstance().fetchUserCurrentRide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Stops the spinner here, because no request will run that could stop it
                        // later.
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
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().unregisterReceiver(intentBroadcastReceiver);
        // handler and update are created in the same branch as swipeTimer, so a non-null timer
        // means both exist. Removing update also drops a tick that was posted but has not yet run.
        if (swipeTimer != null) {
            swipeTimer.cancel();
            handler.removeCallbacks(update);
        }
    }

    // set Images to Slider =====================================================
    private void setImagesToSlider() {
        Log.e("listBanner}}", "listBanner}}" + listBanner.size());
        // There are three cases. No banners hides the pager area, one banner gets an adapter
        // without dots or timer, and two or more get dots, auto-advance and a page listener.
        if (listBanner.size() > 0) {
            rLayoutPager.setVisibility(View.VISIBLE);
            // Cleared each time so that repeated loads do not stack new dots after the old ones.
            viewPagerCountDots.removeAllViews();
            if (listBanner.size() > 1) {
                slidingImageAdapter = new SlidingImageAdapter(context, listBanner, homeListingInterface);
                viewPager.setAdapter(slidingImageAdapter);
                // Example: eight banners give five dots while the pager still holds eight pages,
                // and three banners give three dots.
                if (listBanner.size() > 5) {
                    dots = new ImageView[5];
                } else {
                    dots = new ImageView[listBanner.size()];
                }
                if (listBanner.size() > 5) {
                    for (int i = 0; i < 5; i++) {
                        dots[i] = new ImageView(context);
                        dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // setMargins takes raw pixels, so each dot gets 16 pixels of right margin
                        // whatever the screen density.
                        params.setMargins(0, 0, 16, 0);
                        viewPagerCountDots.addView(dots[i], params);
                    }
                } else {
                    for (int i = 0; i < listBanner.size(); i++) {
                        dots[i] = new ImageView(context);
                        dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 16, 0);
                        viewPagerCountDots.addView(dots[i], params);
                    }
                }
                // The first page starts selected. dots has at least two entries here, because this
                // branch needs two or more banners.
                dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_selected));

                if (listBanner.size() > 5) {
                    NUM_PAGES = 5;
                } else {
                    NUM_PAGES = listBanner.size();
                }
                // A Handler built with no arguments binds to the looper of the thread running this
                // method, so update runs on that thread, the one that owns the views.
                handler = new Handler();
                update = new Runnable() {
                    public void run() {
                        // The wrap uses the full banner count, not the dot cap. With eight
                        // banners, currentPage goes back to 0 when it reaches 8, so the timer
                        // walks pages 0 to 7 and starts over. The post-increment shows currentPage
                        // and then points it at the next page.
                        if (currentPage == listBanner.size()) {
                            currentPage = 0;
                        }
                        viewPager.setCurrentItem(currentPage++, true);
                    }
                };
                swipeTimer = new Timer();
                // The first tick comes after postDelay and then one comes every postDelay. Each
                // tick only posts update to the handler, because the timer thread must not touch
                // the pager.
                swipeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(update);
                        int currentItem = currentPage;
                    }
                }, postDelay, postDelay);
                Log.e("dots000}}", "dots000}}" + dots.length);
                // Drops listeners left from earlier loads, so each page change updates the dots
                // only once.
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
                        // Points the shared counter at the page after the one shown, whether a
                        // swipe or the timer brought it there, so the next tick moves on.
                        currentPage = pos + 1;
                        // At most five dots are shown; pages beyond them leave all dots unselected
                        if (listBanner.size() > 5) {
                            for (int i = 0; i < 5; i++) {
                                if (i == pos) {
                                    dots[pos].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_selected));
                                } else {
                                    dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));
                                }
                            }
                        } else {
                            for (int i = 0; i < listBanner.size(); i++) {
                                if (i == pos) {
                                    dots[pos].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_selected));
                                } else {
                                    dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));
                                }
                            }
                        }
                    }
                });
            } else {
                // A single banner is shown as a still page, with no dots, timer or listener.
                slidingImageAdapter = new SlidingImageAdapter(context, listBanner, homeListingInterface);
                viewPager.setAdapter(slidingImageAdapter);
            }
        } else {
            rLayoutPager.setVisibility(View.GONE);
        }
    }

    private List<HomeListingResponse.Events> listEvents = new ArrayList<>();

    /**
     * Creates the only adapter the list uses; later loads reuse it through updateList and
     * notifyDataSetChanged.
     */
    private void setDummyItemsAdapter() {
        upcomingFragmentAdapter = new UpcomingFragmentAdapter(context, listEvents, homeListingInterface);
        recyclerView.setAdapter(upcomingFragmentAdapter);
    }

    // fetchUpComingEvents ======================
    private void fetchUpComingEvents() {
        // Every field is cleared first, so an empty listFilter sends them all blank.
        cats = "";
        eventsNearMe = "";
        location = "";
        locationCity = "";
        currentLat = "";
        currentLong = "";
        // Only the first filter entry is read; any later entries have no effect here.
        if (HomeListingActivity.getInstance().listFilter.size() > 0) {
            eventsNearMe = HomeListingActivity.getInstance().listFilter.get(0).getEventsNearMe();
            if (HomeListingActivity.getInstance().listFilter.get(0).getListCategyId().size() > 0) {
                // Categories
                try {
                    // Example: category ids 3 and 7 give cats "3,7".
                    cats = TextUtils.join(",", HomeListingActivity.getInstance().listFilter.get(0).getListCategyId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Near-me mode sends the activity's current coordinates and blanks the location. Otherwise
        // it sends the filter's location and city, and the coordinates stay blank. Example:
        // eventsNearMe "1" with coordinates 12.9 and 77.6 sends those two values with an empty
        // location and city.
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
        // The result comes back through onSuccess_fetch_listing or onError.
        homeListingPresenter.fetchHomeListing("upcoming", getSessionManager().getUserId(), eventsNearMe, cats, currentLat, currentLong, location, locationCity, load_more);
    }

    // OnError =================================================================================
    @Override
    public void onError(String message, String code) {
        try {
            // Stopped first so that a failed pull-to-refresh does not leave the spinner running.
            swipyRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A "401" code signs the user out: it clears the session data, finishes this activity
        // along with those below it that share its affinity, and opens the login screen. context
        // must be an activity for finishAffinity and overridePendingTransition to compile. Any
        // other code hides the list and pager and shows the fixed no-campaigns message.
        if (code.equals("401")) {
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

    // onSuccess_fetch_listing====Upcoming====================================================
    @Override
    public void onSuccess_fetch_listing(String status, List<HomeListingResponse.Events> listEvent, List<HomeListingResponse.Banner> listBanners) {
        // Both lists are cleared before the status check, so a response whose status is not "true"
        // also leaves them empty.
        listEvents.clear();
        listBanner.clear();
        try {
            swipyRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (status.equals("true")) {
            recyclerView.setVisibility(View.VISIBLE);
            listEvents.addAll(listEvent);
            listBanner.addAll(listBanners);
            upcomingFragmentAdapter.updateList(listEvents);

            // Slider
            try {
                // The old handler and timer are stopped before setImagesToSlider builds new ones.
                // Otherwise the old timer would keep posting update and advancing the pager
                // alongside the new timer.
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
            // Reset so that the new carousel starts its ticks from page 0.
            currentPage = 0;
            try {
                // Errors while building the carousel are only logged, so the empty-list text below
                // is still set.
                setImagesToSlider();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listEvents.size() == 0) {
                txtNoEvent.setVisibility(View.VISIBLE);
            } else {
                txtNoEvent.setVisibility(View.GONE);
            }
        } else {
            txtNoEvent.setVisibility(View.VISIBLE);
        }
    }

    // Event Details ======================================================================
    @Override
    public void fetchEventDetail(String eventId, String eventActive) {
        // Opens the details screen with the event id, its active flag and "upcoming" as the source
        // marker.
        context.startActivity(new Intent(context, EventDetailsActivity.class).putExtra("eventId", eventId).putExtra("event_active", eventActive).putExtra("fromClass", "upcoming"));
    }

    // Request PickUp ======================================================================
    @Override
    public void requestPickup(HomeListingResponse.Events event) {
        if (isInternetAvailable()) {
            // A non-empty currentRideEventId on the hosting activity means a ride is in progress.
            // Tapping that same event opens the current ride screen, and any other event only
            // shows a toast.
            if (HomeListingActivity.getInstance().currentRideEventId.length() > 0) {
                if (event.getEvent_id().equals(HomeListingActivity.getInstance().currentRideEventId)) {
                    context.startActivity(new Intent(context, CurrentRideActivity.class).putExtra("fromType", "CurrentRide"));
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    showToast(context.getResources().getString(R.string.ride_in_progress));
                }
            } else {
                // With no ride in progress, the destination and event are saved in the session and
                // also passed as extras to the ride screen.
                getSessionManager().setEventDestination(event.getLocation());
                getSessionManager().setCompanyId(event.getCompany_id());
                getSessionManager().setEventId(event.getEvent_id());
                getSessionManager().setEventDestLat(event.getEvent_latitude());
                getSessionManager().setEventDestLong(event.getEvent_longitude());
                context.startActivity(new Intent(context, CurrentRideActivity.class).putExtra("company_id", event.getCompany_id()).putExtra("event_id", event.getEvent_id()).putExtra("dest_lat", event.getEvent_latitude()).putExtra("dest_lng", event.getEvent_longitude()).putExtra("dest_location", event.getLocation()));
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } else {
            showToast(getString(R.string.api_error_internet));
        }
    }

    // onFavEvent====Fav & Un Fav==========================================================================
    @Override
    public void onFavEvent(String eventId, String isFav, int pos) {
        if (isInternetAvailable()) {
            try {
                // "0" clears the favourite flag and any other value sets it. The list and adapter
                // change before the server is told.
                if (isFav.equals("0")) {
                    // pos must be a valid index into listEvents. An out-of-range value throws into
                    // the outer catch, so neither broadcast is sent and the server call is
                    // skipped.
                    listEvents.get(pos).setIs_fav("false");
                    upcomingFragmentAdapter.notifyDataSetChanged();
                } else {
                    listEvents.get(pos).setIs_fav("true");
                    upcomingFragmentAdapter.notifyDataSetChanged();
                }

                try {
                    Intent intent = new Intent();
                    intent.putExtra("eventId", eventId);
                    intent.putExtra("isFav", isFav);
                    intent.setAction("favEvent");
                    // broadcastReceiver in this fragment also listens for favEvent, so the
                    // fragment receives its own broadcast and sets the same flag again.
                    context.sendBroadcast(intent);
                    Log.e("Intent", "Intent");
                } catch (Exception e) {
                    Log.e("in catch", "in catch");
                    e.printStackTrace();
                }

                try {
                    Gson gson = new Gson();
                    // The updated event is sent as Gson JSON under the extra eventData, on a
                    // separate "eventData" action.
                    String data = gson.toJson(listEvents.get(pos));
                    Intent intent = new Intent();
                    intent.putExtra("eventId", eventId);
                    intent.putExtra("isFav", isFav);
                    intent.putExtra("eventData", data);
                    intent.setAction("eventData");
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The change goes to the server through the presenter only after both broadcasts
                // are sent.
                homeListingPresenter.favEvent(getSessionManager().getUserId(), eventId, isFav);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.api_error_internet));
        }
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_upcoming_fragment;
    }


    // Receivers ===============================================================================
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.e("broadcastReceiver::", "broadcastReceiver::");
                // Without an eventId extra, both values stay empty strings, so only an event whose
                // id is empty can match.
                String eventId = "", isFav = "";
                if (intent.getStringExtra("eventId") != null) {
                    eventId = intent.getStringExtra("eventId");
                    isFav = intent.getStringExtra("isFav");
                }
                // Only the first event with a matching id is updated, because the loop stops
                // there. The adapter is refreshed afterward whether or not any event matched.
                for (int i = 0; i < listEvents.size(); i++) {
                    if (eventId.equals(listEvents.get(i).getEvent_id())) {
                        // Uses the same mapping as onFavEvent: "0" means not a favourite, and any
                        // other value means a favourite.
                        if (isFav.equals("0")) {
                            listEvents.get(i).setIs_fav("false");
                        } else {
                            listEvents.get(i).setIs_fav("true");
                        }
                        break;
                    }
                }
                upcomingFragmentAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    BroadcastReceiver intentBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("onReceive<><>", "onReceive<><>");
            if (isInternetAvailable()) {
                rlNoInternet.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                rLayoutPager.setVisibility(View.VISIBLE);
                // Removing the slider adapter clears the old banners while the new request runs;
                // onSuccess_fetch_listing installs a fresh adapter.
                viewPager.setAdapter(null);
                fetchUpComingEvents();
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
