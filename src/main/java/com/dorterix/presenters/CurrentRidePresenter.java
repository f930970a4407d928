/*
 * Loads the user's current ride and cancels a ride request. Each is a single network call on an IO
 * thread, with its result handled on the main thread. Both subscriptions go into the base
 * presenter's composite disposable. A "true" status goes to the ride-specific callbacks; other
 * statuses go to error callbacks, and thrown errors go to onError with a fixed message.
 */
package com.dorterix.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.CurrentRideInterface;
import com.dorterix.response.CommonResponse;
import com.dorterix.response.CurrentRideResponse;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class CurrentRidePresenter extends BasePresenter<CurrentRideInterface> {

    private APIInterface apiInterface;

    public CurrentRidePresenter(APIInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    /**
     * Requests the ride for userId. The result arrives later through the view, not as a return
     * value.
     */
    public void getCurrentRide(String userId) {
        getCompositeDisposable().add(apiInterface.userCurrentRide(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<CurrentRideResponse>() {
                    @Override
                    public void onSuccess(CurrentRideResponse currentRideResponse) {
                        Log.e("currentRideResponse => ", new Gson().toJson(currentRideResponse));
                        // Any status other than "true" sends the server's message and code to the
                        // generic onError.
                        if (currentRideResponse.getStatus().equals("true")) {
                            getView().onCurrentRideResponse(currentRideResponse.getData());
                        } else {
                            getView().onError(currentRideResponse.getMessage(), currentRideResponse.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onError("Something went wrong.", "");
                    }
                }));
    }

    /**
     * Cancels the ride whose id is given, passing the id on unchanged.
     */
    public void cancelRideRequest(String ride_Id) {
        getCompositeDisposable().add(apiInterface.cancelRideRequest(ride_Id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        Log.e("commonResponse => ", new Gson().toJson(commonResponse));
                        if (commonResponse.getStatus().equals("true")) {
                            getView().onCancelRideResponse(commonResponse.getMessage());
                        } else {
                            // Cancel failures use onErrorCancelRide, which takes the code before
                            // the message, the reverse of onError's order.
                            getView().onErrorCancelRide(commonResponse.getCode(), commonResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Even for a cancel, a thrown error goes to the generic onError rather
                        // than onErrorCancelRide.
                        getView().onError("Something went wrong.", "");
                    }
                }));
    }
}
