/*
 * Loads a user's favourite events and sends changes to an event's favourite flag to the server.
 * Each call runs on an IO thread, delivers on the main thread, and is kept in the base presenter's
 * composite disposable. A "true" listing status passes the events to onSuccess_fetch_listing;
 * other statuses pass the message and code to onError. The favourite call gives the view no
 * success callback.
 */
package com.dorterix.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.FavListingInterface;
import com.dorterix.response.EventFavResponse;
import com.dorterix.response.FavListingResponse;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class FavListingPresenter extends BasePresenter<FavListingInterface> {

    private APIInterface apiInterface;

    public FavListingPresenter(APIInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    /**
     * The result comes back through the view callbacks, not as a return value.
     */
    public void fetchFavListing(String userId) {
        getCompositeDisposable().add(apiInterface.getFavListing(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<FavListingResponse>() {
                    @Override
                    public void onSuccess(FavListingResponse listingResponse) {
                        Log.e("favListingResponse => ", new Gson().toJson(listingResponse));
                        Log.e("getStatus::", "getStatus::" + listingResponse.getStatus());
                        // Status must equal the string "true" exactly. It is still passed to the
                        // view, although on this path it is always "true".
                        if (listingResponse.getStatus().equals("true")) {
                            Log.e("true:::", "true:::");
                            getView().onSuccess_fetch_listing(listingResponse.getStatus(), listingResponse.getEvents());
                        } else {
                            Log.e("false:::", "false:::");
                            getView().onError(listingResponse.getMessage(), listingResponse.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable is dropped; the view sees a fixed message and an empty
                        // code.
                        getView().onError("Something went wrong.", "");
                    }
                }));
    }

    public void favEvent(String userId, String eventId, String isFav) {

        // Logs the user, event and flag values before the request.
        Log.e("userId::", "userId::" + userId);
        Log.e("eventId::", "eventId::" + eventId);
        Log.e("isFav::", "isFav::" + isFav);

        getCompositeDisposable().add(apiInterface.eventFav(userId, eventId, isFav)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<EventFavResponse>() {
                    @Override
                    public void onSuccess(EventFavResponse eventFavResponse) {
                        // Success is only logged; the view learns nothing unless the call throws.
                        Log.e("eventFavResponse => ", new Gson().toJson(eventFavResponse));
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onError("Something went wrong.", "");
                    }
                }));
    }

}
