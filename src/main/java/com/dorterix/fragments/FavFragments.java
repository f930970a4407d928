/*
 * Shows the signed-in user's favourite events in a vertical RecyclerView and keeps that list in
 * step with favourite changes made here and in other screens. initView binds the views, and
 * initData then registers the "eventData" receiver, creates the presenter and requests the list,
 * whose results come back through onSuccess_fetch_listing or onError. listEvents is the one list
 * that the adapter, the receiver, the refresh listener and the favourite toggle all read and
 * change. Toggling a favourite here updates the list first, then broadcasts "favEvent", then sends
 * the change to the server through the presenter.
 */
package com.dorterix.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.dorterix.adapters.FavFragmentAdapter;
import com.dorterix.adapters.SlidingImageAdapter;
import com.dorterix.base.BaseFragment;
import com.dorterix.interfaces.FavListingInterface;
import com.dorterix.presenters.FavListingPresenter;
import com.dorterix.response.FavListingResponse;
import com.dorterix.response.HomeListingResponse;
import com.dorterix.userapp.CurrentRideActivity;
import com.dorterix.userapp.EventDetailsActivity;
import com.dorterix.userapp.HomeListingActivity;
import com.dorterix.userapp.LoginActivity;
import com.dorterix.userapp.R;
import com.dorterix.utils.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Implements FavListingInterface so that the presenter and FavFragmentAdapter can call back into
 * this fragment for results, item taps, pickups and favourite toggles.
 */
public class FavFragments extends BaseFragment implements FavListingInterface {

    private TextView txtNoEvent;
    private SwipyRefreshLayout swipyRefreshLayout;
    private RelativeLayout rlNoInternet;
    public static final String ARG_PAGE = "Acc_PAGE";
    private SlidingImageAdapter slidingImageAdapter;
    private int postDelay = 3000;
    private RecyclerView recyclerView;
    private RelativeLayout rLayoutPager;
    private LinearLayout viewPagerCountDots;
    private CustomViewPager viewPager;
    private Timer swipeTimer;
    private FavFragmentAdapter favFragmentAdapter;
    private FavListingPresenter favListingPresenter;
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    private String load_more = "0";
    private ArrayList<String> ImagesArray = new ArrayList<>();
    private List<FavListingResponse.Events> listEvents = new ArrayList<>();
    private List<HomeListingResponse.Banner> listBanner = new ArrayList<>();
    /**
     * Set to this in initData before setDummyItemsAdapter runs, because every adapter built there
     * receives this reference for its item callbacks.
     */
    private FavListingInterface favListingInterface;

    /**
     * Matches only the "eventData" action, while onFavEvent broadcasts "favEvent", so this
     * fragment's receiver never reacts to its own toggles.
     */
    private IntentFilter filter = new IntentFilter("eventData");

    /**
     * Stores the page number in the arguments bundle under ARG_PAGE, which the framework keeps
     * when it recreates the fragment.
     */
    public static Fragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        FavFragments fragment = new FavFragments();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Activity getActivityContext() {
        return getActivity();
    }

    @Override
    protected void initView(View view) {

        // Binds every view field used later, so this must run before initData and initListener
        // touch rlNoInternet, recyclerView or swipyRefreshLayout.
        swipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        txtNoEvent = (TextView) view.findViewById(R.id.txtNoEvent);
        rlNoInternet = (RelativeLayout) view.findViewById(R.id.rlNoInternet);
        rLayoutPager = (RelativeLayout) view.findViewById(R.id.rLayoutPager);
        viewPager = (CustomViewPager) view.findViewById(R.id.pager);
        viewPagerCountDots = (LinearLayout) view.findViewById(R.id.viewPagerCountDots);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initData(View view) {
        // Registered as not exported, so broadcasts from other apps are not delivered; the
        // matching unregister is in onDestroyView.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        favListingInterface = this;
        favListingPresenter = new FavListingPresenter(getAPIInterface());
        favListingPresenter.attachView(this);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // Attaches an adapter over the current, possibly empty, list before the request goes out,
        // because onSuccess_fetch_listing calls updateList on it.
        setDummyItemsAdapter();

        // When offline, no request is made and the list stays empty until a pull-to-refresh finds
        // a connection.
        if (isInternetAvailable()) {
            rlNoInternet.setVisibility(View.GONE);
            try {
                fetchFavEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rlNoInternet.setVisibility(View.VISIBLE);
            txtNoEvent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initData so the receiver does not outlive this fragment's
        // view.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    // Keeps the favourites list in sync when an event is (un)favourited elsewhere
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("favBroadcast???", "favBroadcast???");
            // Both default to "", so an intent without "eventId" reaches the else branch, where
            // new JSONObject("") throws and the outer catch ends the handler without touching the
            // list.
            String eventId = "", isFav = "";
            try {
                String eventData = "";
                if (intent.getStringExtra("eventId") != null) {

                    eventId = intent.getStringExtra("eventId");
                    isFav = intent.getStringExtra("isFav");
                    eventData = intent.getStringExtra("eventData");
                    Log.e("eventData}}", "eventData}}" + eventData);
                    Log.e("isFav}}", "isFav}}" + isFav);
                }

                // "0" means the event was unfavourited elsewhere: only the first entry with a
                // matching event_id is removed, and an id not in the list changes nothing.
                if (isFav.equals("0")) {
                    for (int i = 0; i < listEvents.size(); i++) {
                        if (eventId.equals(listEvents.get(i).getEvent_id())) {
                            listEvents.remove(i);
                            break;
                        }
                    }
                } else {
                    // Any other isFav value expects eventData to be a JSON object; getString
                    // throws on a missing key, so the event is not added and the visibility update
                    // below is skipped.
                    JSONObject obj = new JSONObject(eventData);

                    FavListingResponse.Events currentValue = new FavListingResponse.Events();
                    currentValue.setIs_fav("true");
                    currentValue.setCompany_id(obj.getString("company_id"));
                    currentValue.setCompany_name(obj.getString("company_name"));
                    currentValue.setEvent_id(obj.getString("event_id"));
                    currentValue.setImage(obj.getString("image"));
                    currentValue.setLocation(obj.getString("location"));
                    currentValue.setStart_date(obj.getString("start_date"));
                    currentValue.setEnd_date(obj.getString("end_date"));
                    // Built from the broadcast data, with is_fav forced to "true" and thumb_image
                    // left empty because the JSON is not read for it.
                    currentValue.setThumb_image("");
                    currentValue.setTitle(obj.getString("title"));

                    Log.e("size11::", "size11::" + listEvents.size());
                    // Appended at the end without searching the list first, so it shows after the
                    // events from the last fetch.
                    listEvents.add(currentValue);
                    Log.e("size22::", "size22::" + listEvents.size());

                    try {
                        // Rebuilds the adapter over the same listEvents and reattaches it to the
                        // RecyclerView.
                        setDummyItemsAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    favFragmentAdapter.notifyDataSetChanged();
                }
                favFragmentAdapter.notifyDataSetChanged();
                // Shows the list when at least one event remains and the empty-state text
                // otherwise, for example after the last favourite is removed.
                if (listEvents.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    txtNoEvent.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    txtNoEvent.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void initListener(View view) {
        // Pull-to-refresh in any direction reloads the favourites and asks HomeListingActivity to
        // refresh the current ride.
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (isInternetAvailable()) {
                    rlNoInternet.setVisibility(View.GONE);
                    // Points listEvents at a new list; onSuccess_fetch_listing fills it and passes
                    // it to updateList, and until then the adapter still holds the old list.
                    listEvents = new ArrayList<>();
                    listBanner = new ArrayList<>();
                    fetchFavEvents();
                    try {
                        // Wrapped in its own catch so that a failure reaching the activity does
                        // not skip the rest of the refresh.
                        HomeListingActivity.getInstance().fetchUserCurrentRide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When offline, stops the spinner, shows a toast and hides everything except
                    // the no-internet panel.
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

    /**
     * Creates a new adapter on each call, sharing the listEvents reference rather than a copy of
     * it.
     */
    private void setDummyItemsAdapter() {
        favFragmentAdapter = new FavFragmentAdapter(context, listEvents, favListingInterface);
        recyclerView.setAdapter(favFragmentAdapter);
    }

    private void fetchFavEvents() {
        // The request is keyed by the user id held in the session, and its result arrives
        // asynchronously through the interface callbacks.
        favListingPresenter.fetchFavListing(getSessionManager().getUserId());
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_fav_fragment;
    }

    @Override
    public void onError(String message, String errorCode) {
        // Stops the refresh spinner first so it never stays on after a failed request.
        try {
            swipyRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Error code "401" clears the session, finishes every activity in the task's affinity and
        // opens login with a slide animation; any other code only shows the empty-state message.
        if (errorCode.equals("401")) {
            getSessionManager().clearAllData();
            context.finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            recyclerView.setVisibility(View.GONE);
            txtNoEvent.setVisibility(View.VISIBLE);
            txtNoEvent.setText("No campaign in your favourites.");
        }
    }


    @Override
    public void onSuccess_fetch_listing(String status, List<FavListingResponse.Events> fav_events) {
        // Stops the refresh spinner first so it never stays on after a completed request.
        try {
            swipyRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before the status check, so a status other than "true" also leaves an empty
        // list. For example, status "true" with zero events shows the empty text, and status
        // "true" with three events shows the list.
        listEvents.clear();
        if (status.equals("true")) {

            recyclerView.setVisibility(View.VISIBLE);

            listEvents.addAll(fav_events);
            favFragmentAdapter.updateList(listEvents);
            if (listEvents.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                txtNoEvent.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                txtNoEvent.setVisibility(View.GONE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            txtNoEvent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fetchEventDetail(String event_id) {
        // Opens event details marked as coming from favourites ("fav"), with an empty event_active
        // value.
        context.startActivity(new Intent(context, EventDetailsActivity.class)
                .putExtra("eventId", event_id)
                .putExtra("event_active", "")
                .putExtra("fromClass", "fav"));
    }

    @Override
    public void requestPickup(FavListingResponse.Events current_value) {
        // When a ride is already in progress, only the ride's own event opens CurrentRideActivity
        // in "CurrentRide" mode, and any other event shows the ride-in-progress toast. With no
        // ride in progress, the event's destination is saved to the session and also passed as
        // extras to start a new ride.
        if (isInternetAvailable()) {

            if (HomeListingActivity.getInstance().currentRideEventId.length() > 0) {
                if (current_value.getEvent_id().equals(HomeListingActivity.getInstance().currentRideEventId)) {

                    context.startActivity(new Intent(context, CurrentRideActivity.class)
                            .putExtra("fromType","CurrentRide"));
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    showToast(context.getResources().getString(R.string.ride_in_progress));
                }
            } else {
                // Writes company, event id, destination name and coordinates to the session before
                // launching, so the same values are stored as well as sent in the intent.
                getSessionManager().setEventDestination(current_value.getLocation());
                getSessionManager().setCompanyId(current_value.getCompany_id());
                getSessionManager().setEventId(current_value.getEvent_id());
                getSessionManager().setEventDestLat(current_value.getEvent_latitude());
                getSessionManager().setEventDestLong(current_value.getEvent_longitude());
                context.startActivity(new Intent(context, CurrentRideActivity.class)
                        .putExtra("company_id", current_value.getCompany_id())
                        .putExtra("event_id", current_value.getEvent_id())
                        .putExtra("dest_lat", current_value.getEvent_latitude())
                        .putExtra("dest_lng", current_value.getEvent_longitude())
                        .putExtra("dest_location", current_value.getLocation()));
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } else showToast(getString(R.string.api_error_internet));
    }

    @Override
    public void onFavEvent(String event_id, String isFav, int position) {
        // Updates the list before calling the server. If isFav is "0", the entry at position is
        // removed, so with three events and position 2 the third is dropped. An invalid position
        // throws, and the outer catch then skips the broadcast and the server call.
        if (isInternetAvailable()) {
            try {
                if (isFav.equals("0")) {
                    listEvents.get(position).setIs_fav("false");
                    listEvents.remove(position);
                    favFragmentAdapter.notifyDataSetChanged();
                } else {
                    listEvents.get(position).setIs_fav("true");
                    favFragmentAdapter.notifyDataSetChanged();
                }
                try {
                    Intent i = new Intent();
                    i.putExtra("eventId", event_id);
                    i.putExtra("isFav", isFav);
                    // Sends "favEvent" so that other screens listening for that action can update
                    // their own copies of this event.
                    i.setAction("favEvent");
                    context.sendBroadcast(i);
                    Log.e("Intent", "Intent");
                } catch (Exception e) {
                    Log.e("in catch", "in catch");
                    e.printStackTrace();
                }

                // Sent after the UI has already changed, and nothing here checks the server's
                // result.
                favListingPresenter.favEvent(getSessionManager().getUserId(), event_id, isFav);

                // Switches to the empty-state text once removing an item leaves no favourites.
                if (listEvents.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    txtNoEvent.setVisibility(View.GONE);

                } else {
                    recyclerView.setVisibility(View.GONE);
                    txtNoEvent.setVisibility(View.VISIBLE);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else showToast(getString(R.string.api_error_internet));
    }
}
