/*
 * Loads the home listing of events and banners from filter, location, pin code and paging values,
 * and sends changes to an event's favourite flag. Each request runs on an IO thread, is handled on
 * the main thread, and is added to the base presenter's composite disposable. A "true" listing
 * status sends the events and banners to the view; other statuses send the message and code to
 * onError. The favourite request reports nothing on success.
 */
package com.dorterix.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.HomeListingInterface;
import com.dorterix.response.EventFavResponse;
import com.dorterix.response.HomeListingResponse;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class HomeListingPresenter extends BasePresenter<HomeListingInterface> {

    private APIInterface apiInterface;

    public HomeListingPresenter(APIInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    /**
     * All nine values are strings passed unchanged, in this order, to fetchListing; nothing is
     * checked or defaulted here.
     */
    public void fetchHomeListing(String filter, String userId, String event_near,
                                 String category, String location_lat, String location_long,
                                 String location_all, String pin_code, String load_more) {
        // Logs each request value at error level before sending.
        Log.e("filter}}", "filter}}" + filter);
        Log.e("userId}}", "userId}}" + userId);
        Log.e("event_near}}", "event_near}}" + event_near);
        Log.e("category}}", "category}}" + category);
        Log.e("location_lat}}", "location_lat}}" + location_lat);
        Log.e("location_long}}", "location_long}}" + location_long);
        Log.e("location_all}}", "location_all}}" + location_all);
        Log.e("pin_code}}", "pin_code}}" + pin_code);
        Log.e("load_more}}", "load_more}}" + load_more);

        getCompositeDisposable().add(apiInterface.fetchListing(filter, userId, event_near,
                category, location_lat, location_long, location_all, pin_code, load_more)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<HomeListingResponse>() {
                    @Override
                    public void onSuccess(HomeListingResponse listingResponse) {
                        // The anonymous observer can read filter because the parameter is
                        // effectively final.
                        Log.e("filter<>", "filter<>" + filter);
                        Log.e("listingResponse => ", new Gson().toJson(listingResponse));
                        // Only the exact string "true" counts as success.
                        if (listingResponse.getStatus().equals("true")) {
                            getView().onSuccess_fetch_listing(listingResponse.getStatus(), listingResponse.getEvents(), listingResponse.getBanner());
                        } else {
                            getView().onError(listingResponse.getMessage(), listingResponse.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onError("Something went wrong.", "");
                    }
                }));
    }

    public void favEvent(String userId, String eventId, String isFav) {
        getCompositeDisposable().add(apiInterface.eventFav(userId, eventId, isFav)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<EventFavResponse>() {
                    @Override
                    public void onSuccess(EventFavResponse eventFavResponse) {
                        // Success is only logged; no view callback confirms the change.
                        Log.e("eventFavResponse => ", new Gson().toJson(eventFavResponse));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Thrown errors reach the view as a fixed message with an empty code.
                        getView().onError("Something went wrong.", "");
                    }
                }));
    }
}
