/*
 * Loads one event's details for a user and sends an event's favourite flag to the server. Both
 * calls run on an IO thread, report on the main thread, and join the base presenter's composite
 * disposable. Details reach the view whenever the server sends a message. The favourite call only
 * logs its reply and surfaces only thrown errors.
 */
package com.dorterix.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.EventDetailInterface;
import com.dorterix.response.EventDetailResponse;
import com.dorterix.response.EventFavResponse;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class EventDetailPresenter extends BasePresenter<EventDetailInterface> {

    private APIInterface apiInterface;

    public EventDetailPresenter(APIInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    public void getEventDetail(String eventId, String userId) {
        // Logs the requested event id.
        Log.e("eventId::", "eventId::" + eventId);
        getCompositeDisposable().add(
                apiInterface.getEventDetails(eventId, userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<EventDetailResponse>() {
                            @Override
                            public void onSuccess(EventDetailResponse eventDetailResponse) {
                                Log.e("EventDetailResponse => ", new Gson().toJson(eventDetailResponse));
                                // Success is judged by a non-null message, not by status. A
                                // "false" status that comes with a message still reaches
                                // fetchEventDetail, which receives that status.
                                if (eventDetailResponse.getMessage() != null) {
                                    getView().fetchEventDetail(eventDetailResponse.getStatus(), eventDetailResponse.getMessage(), eventDetailResponse.getEvent_details());
                                } else {
                                    // This branch runs only when the message is null, so onError
                                    // receives a null message here along with the server code.
                                    getView().onError(eventDetailResponse.getMessage(), eventDetailResponse.getCode());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                getView().onError("Something went wrong.", "");
                            }
                        })
        );
    }

    public void favEvent(String userId, String eventId, String isFav) {

        // Logs the three request values before sending.
        Log.e("userId}}}", "userId}}}" + userId);
        Log.e("eventId}}}", "eventId}}}" + eventId);
        Log.e("isFav}}}", "isFav}}}" + isFav);

        getCompositeDisposable().add(apiInterface.eventFav(userId, eventId, isFav)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<EventFavResponse>() {
                    @Override
                    public void onSuccess(EventFavResponse eventFavResponse) {
                        // The reply is only logged. No view callback runs on success, so the view
                        // gets no confirmation.
                        Log.e("eventFavResponse => ", new Gson().toJson(eventFavResponse));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A thrown error, by contrast, does reach the view through onError with a
                        // fixed message.
                        getView().onError("Something went wrong.", "");
                    }
                }));
    }

}
