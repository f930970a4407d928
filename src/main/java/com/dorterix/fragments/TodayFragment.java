/*
 * Shows today's event listing with a banner slider on top, and keeps it in step with filter and
 * favourite broadcasts. initData registers two receivers, attaches the presenter, installs an
 * empty list adapter and requests the listing; pull-to-refresh and the "applyFilter" broadcast
 * request it again. The presenter answers through onSuccess_fetch_listing or onError, which fill
 * the shared listEvents and listBanner lists and rebuild the slider. The slider uses a Timer that
 * posts a Runnable to a Handler, with indicator dots kept in step by a page listener.
 * onDestroyView must undo the receiver registrations and stop the timer that initData and the
 * slider start.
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
import com.dorterix.adapters.TodayFragmentAdapter;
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

public class TodayFragment extends BaseFragment implements HomeListingInterface {

    /**
     * Bundle key under which newInstance stores the page number.
     */
    public static final String ARG_PAGE = "Acc_PAGE";
    /**
     * Delay and period in milliseconds of the banner auto-slide timer, so pages advance once a
     * second after a one-second wait.
     */
    int postDelay = 1000;
    /**
     * Backing data for the event list; it is cleared and refilled on each successful fetch, and
     * onRefresh replaces it with a new list object.
     */
    List<HomeListingResponse.Events> listEvents = new ArrayList<>();
    List<HomeListingResponse.Banner> listBanner = new ArrayList<>();
    private SwipyRefreshLayout swipyRefreshLayout;
    private TextView txtNoEvent;
    private RelativeLayout rLayoutPager;
    private SlidingImageAdapter slidingImageAdapter;
    private TodayFragmentAdapter todayFragmentAdapter;
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    /**
     * Passed unchanged to every listing request, since nothing in this class reassigns it.
     */
    private String load_more = "0";
    private Handler handler;
    /**
     * Static, so every instance of this fragment shares one slider position; it holds the index
     * the next timer tick will show.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    private ArrayList<String> ImagesArray = new ArrayList<>();
    private HomeListingPresenter homeListingPresenter;
    private HomeListingInterface homeListingInterface;
    private LinearLayout viewPagerCountDots;
    private ImageView[] dots;
    private Timer swipeTimer;
    private RelativeLayout rlNoInternet;
    private IntentFilter filter = new IntentFilter("favEvent");
    private IntentFilter filterIntent = new IntentFilter("applyFilter");
    /**
     * Request parameters that fetchTodayEvents rebuilds from the current filter before each call;
     * the initial values are overwritten there.
     */
    private String cats = "", eventsNearMe = "0", location = "", locationCity = "", currentLat = "", currentLong = "";
    private Runnable update;

    /**
     * Builds the fragment with its page number in the arguments Bundle, so the value survives
     * fragment re-creation by the framework.
     */
    public static Fragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        TodayFragment instance = new TodayFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected Activity getActivityContext() {
        return getActivity();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_today_fragment;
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
        // A vertical, non-reversed layout manager must be set before the adapter so the list can
        // lay itself out.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initData(View view) {
        // Both registrations are paired with the unregister calls in onDestroyView; registering
        // again without unregistering would deliver each broadcast twice.
        getActivity().registerReceiver(broadcastReceiver, filter);
        getActivity().registerReceiver(intentBroadcastReceiver, filterIntent);

        // Kept as a field so the slider adapter built later in setImagesToSlider can report clicks
        // back to this fragment.
        homeListingInterface = this;

        homeListingPresenter = new HomeListingPresenter(getAPIInterface());
        homeListingPresenter.attachView(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Installs the adapter over the still-empty list before any fetch, because
        // onSuccess_fetch_listing calls updateList on this adapter and would fail if it were
        // missing.
        setDummyItemsAdapter();

        // Without a connection no request is made; the offline panel is shown and the banner area
        // hidden until a refresh or a filter broadcast retries.
        if (isInternetAvailable()) {
            rlNoInternet.setVisibility(View.GONE);
            try {
                fetchTodayEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rlNoInternet.setVisibility(View.VISIBLE);
            rLayoutPager.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener(View view) {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A refresh starts from fresh, empty lists, then asks the host activity to reload
                // the user's current ride as well as the listing.
                if (isInternetAvailable()) {
                    rlNoInternet.setVisibility(View.GONE);
                    listEvents = new ArrayList<>();
                    listBanner = new ArrayList<>();
                    fetchTodayEvents();
                    try {
                        HomeListingActivity.getInstance().fetchUserCurrentRide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When offline, the spinner is stopped here because no response callback will
                    // arrive to stop it.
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
        // Undoes the registrations from initData; the view is gone, so the receivers must not keep
        // touching its widgets.
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().unregisterReceiver(intentBroadcastReceiver);
        // Stops the background timer and drops any update already queued on the handler, so no
        // page change is posted to a destroyed ViewPager.
        if (swipeTimer != null) {
            swipeTimer.cancel();
            handler.removeCallbacks(update);
        }
    }

    private void setImagesToSlider() {
        Log.e("listBanner}}", "listBanner}}" + listBanner.size());
        // No banners hides the whole slider; a single banner gets the adapter but no dots, timer
        // or page listener; two or more get all three.
        if (listBanner.size() > 0) {
            rLayoutPager.setVisibility(View.VISIBLE);
            // Clears dots left from an earlier response before new ones are added.
            viewPagerCountDots.removeAllViews();
            if (listBanner.size() > 1) {
                slidingImageAdapter = new SlidingImageAdapter(context, listBanner, homeListingInterface);
                viewPager.setAdapter(slidingImageAdapter);

                // At most five indicator dots are shown
                if (listBanner.size() > 5) {
                    dots = new ImageView[5];
                } else {
                    dots = new ImageView[listBanner.size()];
                }

                // Builds one default-styled dot per page up to five, each with a 16 px right
                // margin; for example 3 banners give 3 dots, 8 banners give 5.
                if (listBanner.size() > 5) {
                    for (int i = 0; i < 5; i++) {
                        dots[i] = new ImageView(context);
                        dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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

                // The first dot starts selected because the pager opens on page 0.
                dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_selected));

                if (listBanner.size() > 5) {
                    NUM_PAGES = 5;
                } else {
                    NUM_PAGES = listBanner.size();
                }

                handler = new Handler();
                update = new Runnable() {
                    public void run() {
                        // Wraps to the first page once the index runs past the last banner, then
                        // shows the page and moves the index on; with 3 banners the ticks show 0,
                        // 1, 2, then 0 again.
                        if (currentPage == (listBanner.size())) {
                            currentPage = 0;
                        }

                        viewPager.setCurrentItem(currentPage++, true);
                    }
                };

                // TimerTask runs on the timer's background thread, so it posts the update to the
                // handler rather than touching the ViewPager itself; the Handler is bound to the
                // looper of the thread that built it.
                swipeTimer = new Timer();
                swipeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(update);
                        int sldeCurrentPage = currentPage;
                    }
                }, postDelay, postDelay);

                Log.e("dots000}}", "dots000}}" + dots.length);

                // Removes listeners from earlier rebuilds so only this one updates the dots.
                viewPager.clearOnPageChangeListeners();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Syncs the auto-slide index with a manual swipe: after the user lands on
                        // page 1, the next tick shows page 2.
                        currentPage = position + 1;

                        // Resets every dot, then marks the selected one; with more than five
                        // banners, pages past index 4 leave all dots unselected, so with 7 banners
                        // page 6 lights none.
                        if (listBanner.size() > 5) {
                            for (int i = 0; i < 5; i++) {
                                dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));
                            }
                            if (position < dots.length) {
                                dots[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_selected));
                            }
                        } else {
                            for (int i = 0; i < listBanner.size(); i++) {
                                dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_default));
                            }
                            dots[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_selected));
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            } else {
                slidingImageAdapter = new SlidingImageAdapter(context, listBanner, homeListingInterface);
                viewPager.setAdapter(slidingImageAdapter);
            }
        } else {
            rLayoutPager.setVisibility(View.GONE);
        }
    }

    private void setDummyItemsAdapter() {
        todayFragmentAdapter = new TodayFragmentAdapter(context, listEvents, homeListingInterface);
        recyclerView.setAdapter(todayFragmentAdapter);
    }

    /**
     * Resets all parameters first so values from an earlier filter never leak into this request.
     */
    private void fetchTodayEvents() {

        cats = "";
        eventsNearMe = "";
        location = "";
        locationCity = "";
        currentLat = "";
        currentLong = "";

        // Only the first filter entry in the host activity is read; it gives the near-me flag and
        // the category ids joined by commas, for example ids 3 and 7 become "3,7".
        if (HomeListingActivity.getInstance().listFilter.size() > 0) {
            eventsNearMe = HomeListingActivity.getInstance().listFilter.get(0).getEventsNearMe();

            if (HomeListingActivity.getInstance().listFilter.get(0).getListCategyId().size() > 0) {
                try {
                    cats = TextUtils.join(",", HomeListingActivity.getInstance().listFilter.get(0).getListCategyId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Near-me mode sends the device coordinates and blank location fields; otherwise the
        // filter's location and city are sent with blank coordinates, and with no filter every
        // field stays blank.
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

        Log.e("getUserId}}", "getUserId}}" + getSessionManager().getUserId());
        Log.e("eventsNearMe}}", "eventsNearMe}}" + eventsNearMe);
        Log.e("cats}}", "cats}}" + cats);
        Log.e("currentLat}}", "currentLat}}" + currentLat);
        Log.e("currentLong}}", "currentLong}}" + currentLong);
        Log.e("location}}", "location}}" + location);
        Log.e("load_more}}", "load_more}}" + load_more);

        // The first argument selects the "today" listing; the presenter answers through
        // onSuccess_fetch_listing or onError.
        homeListingPresenter.fetchHomeListing("today", getSessionManager().getUserId(), eventsNearMe, cats, currentLat, currentLong, location, locationCity, load_more);
    }

    @Override
    public void onError(String message, String errorCode) {
        Log.e("onError", "onError");
        try {
            swipyRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An error code of "401" clears the stored session, closes this task's activities and
        // opens the login screen; any other error hides the list and banners and shows the fixed
        // message.
        if (errorCode.equals("401")) {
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

    @Override
    public void onSuccess_fetch_listing(String status, List<HomeListingResponse.Events> listEvent, List<HomeListingResponse.Banner> listBan) {
        try {
            swipyRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both lists are emptied even when status is not "true", so a failed response leaves no
        // stale events in the lists.
        listEvents.clear();
        listBanner.clear();

        if (status.equals("true")) {
            recyclerView.setVisibility(View.VISIBLE);
            listEvents.addAll(listEvent);
            listBanner.addAll(listBan);
            // Hands over the current list object, which can differ from the one the adapter was
            // built with because onRefresh replaces listEvents.
            todayFragmentAdapter.updateList(listEvents);

            // Stops the previous slider's queued update and its timer before building a new one,
            // so only one timer drives the pager; the index is reset so the new slider starts at
            // page 0.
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
            currentPage = 0;
            try {
                setImagesToSlider();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty event list swaps the list for the no-event text.
            if (listEvents.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                txtNoEvent.setVisibility(View.VISIBLE);
            } else {
                txtNoEvent.setVisibility(View.GONE);
            }
        } else {
            txtNoEvent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fetchEventDetail(String eventId, String eventActive) {
        // Opens the detail screen, passing the event id, its active flag and "today" as the source
        // screen.
        context.startActivity(new Intent(context, EventDetailsActivity.class)
                .putExtra("eventId", eventId)
                .putExtra("event_active", eventActive)
                .putExtra("fromClass", "today"));
    }

    @Override
    public void requestPickup(HomeListingResponse.Events event) {
        if (isInternetAvailable()) {
            // A non-empty current ride id means a ride is in progress: the same event reopens that
            // ride, a different event only shows a toast.
            if (HomeListingActivity.getInstance().currentRideEventId.length() > 0) {
                if (event.getEvent_id().equals(HomeListingActivity.getInstance().currentRideEventId)) {
                    context.startActivity(new Intent(context, CurrentRideActivity.class)
                            .putExtra("fromType", "CurrentRide"));
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    showToast(context.getResources().getString(R.string.ride_in_progress));
                }
            } else {
                // With no ride in progress, the event's destination, company and id are saved to
                // the session and also passed as extras to the ride screen.
                getSessionManager().setEventDestination(event.getLocation());
                getSessionManager().setCompanyId(event.getCompany_id());
                getSessionManager().setEventId(event.getEvent_id());
                getSessionManager().setEventDestLat(event.getEvent_latitude());
                getSessionManager().setEventDestLong(event.getEvent_longitude());
                context.startActivity(new Intent(context, CurrentRideActivity.class)
                        .putExtra("company_id", event.getCompany_id())
                        .putExtra("event_id", event.getEvent_id())
                        .putExtra("dest_lat", event.getEvent_latitude())
                        .putExtra("dest_lng", event.getEvent_longitude())
                        .putExtra("dest_location", event.getLocation()));
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } else {
            showToast(getString(R.string.api_error_internet));
        }
    }

    @Override
    public void onFavEvent(String eventId, String isFav, int pos) {
        if (isInternetAvailable()) {
            try {
                // An isFav of "0" stores "false" on the event and any other value stores "true",
                // and the list redraws at once before the server call.
                if (isFav.equals("0")) {
                    listEvents.get(pos).setIs_fav("false");
                    todayFragmentAdapter.notifyDataSetChanged();
                } else {
                    listEvents.get(pos).setIs_fav("true");
                    todayFragmentAdapter.notifyDataSetChanged();
                }

                // The "favEvent" broadcast also reaches this fragment's own broadcastReceiver,
                // which finds the same event and sets the same flag again.
                try {
                    Intent broadCastIntent = new Intent();
                    broadCastIntent
                            .putExtra("eventId", eventId)
                            .putExtra("isFav", isFav)
                            .setAction("favEvent");
                    context.sendBroadcast(broadCastIntent);
                    Log.e("Intent", "Intent");
                } catch (Exception e) {
                    Log.e("in catch", "in catch");
                    e.printStackTrace();
                }

                try {
                    // Sends the whole updated event as JSON under the "eventData" action so
                    // listeners can refresh their copy without a fetch.
                    String eventData = new Gson().toJson(listEvents.get(pos));
                    Intent broadCastIntent = new Intent();
                    broadCastIntent
                            .putExtra("eventId", eventId)
                            .putExtra("isFav", isFav)
                            .putExtra("eventData", eventData)
                            .setAction("eventData");
                    context.sendBroadcast(broadCastIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The server update runs last; if pos is out of range, the outer catch skips the
                // broadcasts and this call.
                homeListingPresenter.favEvent(getSessionManager().getUserId(), eventId, isFav);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.api_error_internet));
        }
    }

    /**
     * Receives the "applyFilter" action: when online it clears the slider's adapter and refetches
     * with the new filter, otherwise it shows the offline panel.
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
                fetchTodayEvents();
            } else {
                showToast(getString(R.string.api_error_internet));
                rlNoInternet.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                rLayoutPager.setVisibility(View.GONE);
                viewPager.setAdapter(null);
            }
        }
    };

    /**
     * Receives the "favEvent" action, sets the flag on the first event whose id matches, then
     * redraws the list; an event that is not in the list leaves the data unchanged.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventId = "", isFav = "";
            try {
                Log.e("broadcastReceiver::", "broadcastReceiver::");

                // Both extras are read only when an event id is present; otherwise the id stays
                // blank.
                if (intent.getStringExtra("eventId") != null) {
                    eventId = intent.getStringExtra("eventId");
                    isFav = intent.getStringExtra("isFav");
                }

                for (int i = 0; i < listEvents.size(); i++) {
                    if (eventId.equals(listEvents.get(i).getEvent_id())) {
                        if (isFav.equals("0")) {
                            listEvents.get(i).setIs_fav("false");
                        } else {
                            listEvents.get(i).setIs_fav("true");
                        }
                        break;
                    }
                }

                todayFragmentAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
