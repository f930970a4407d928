/*
 * Drives the ride flow against the server: requesting a ride, cancelling it, looking up nearby
 * drivers, fetching the user's current ride and submitting a rating, and reports each result to
 * the RequestRideInterface view. Every method follows the same pattern: it calls the injected
 * APIInterface, runs the Single on the io scheduler, observes on the Android main thread and adds
 * the resulting observer to getCompositeDisposable(). In each case success means a status string
 * exactly equal to "true"; other statuses pass the server's message and code back, and every
 * transport failure becomes onError with "Something went wrong." and an empty code. The methods
 * share no state beyond apiInterface.
 */
package com.dorterix.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.RequestRideInterface;
import com.dorterix.response.CommonResponse;
import com.dorterix.response.CurrentRideResponse;
import com.dorterix.response.NearByDriversResponse;
import com.dorterix.response.RequestRideResponse;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class RequestRidePresenter extends BasePresenter<RequestRideInterface> {

    private APIInterface apiInterface;

    public RequestRidePresenter(APIInterface apiInterface){
        this.apiInterface = apiInterface;
    }

    /**
     * Coordinates arrive as strings and are logged, then passed to the server unchanged; on
     * success the view receives the message and the ride id from the reply.
     */
    public void requestRide(String userId, String companyId, String eventId, String pickupLat,
                            String pickupLng,  String destinationLat,String destinationLng){

        Log.e("userId::","userId::"+userId);
        Log.e("company_id::","company_id::"+companyId);
        Log.e("eventId::","eventId::"+eventId);
        Log.e("startLat::","startLat::"+pickupLat);
        Log.e("startLong::","startLong::"+pickupLng);
        Log.e("destLat::","destLat::"+destinationLat);
        Log.e("destLong::","destLong::"+destinationLng);

        // The arguments are positional and go in this order: user, company, event, pickup latitude
        // and longitude, then destination latitude and longitude.
        getCompositeDisposable().add(apiInterface.requestRide(userId,companyId,eventId,pickupLat,pickupLng,destinationLat,destinationLng)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<RequestRideResponse>(){
                    @Override
                    public void onSuccess(RequestRideResponse value) {
                        Log.e("requestRideResponse => ",new Gson().toJson(value));
                        if (value.getStatus().equals("true")){
                            getView().onRequestRide(value.getMessage(),value.getRide_id());
                        }else {
                            getView().onError(value.getMessage(),value.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onError("Something went wrong.","");
                    }
                }));
    }

    /**
     * Rating, rating type and the is-rated flag are all strings forwarded as given; the view gets
     * only the server message through onRatingResponse.
     */
    public void setDriverRating(String userId,String driverId,String rideId,String rating,String ratingType,String isRated){
        getCompositeDisposable().add(apiInterface.submitRating(userId,driverId,rideId,rating,ratingType,isRated)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<CommonResponse>(){
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        Log.e("ratingResponse => ",new Gson().toJson(commonResponse));
                        if (commonResponse.getStatus().equals("true")){
                            getView().onRatingResponse(commonResponse.getMessage());
                        }else {
                            getView().onError(commonResponse.getMessage(),commonResponse.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        getView().onError("Something went wrong.","");
                    }
                }));
    }

    /**
     * Only the pickup point is sent; on success the reply's data goes to onNearByDriversResponse
     * as returned.
     */
    public void geetNearByDrivers(String pickupLat,String pickupLng){
        getCompositeDisposable().add(apiInterface.getUsersNearDrivers(pickupLat,pickupLng)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<NearByDriversResponse>(){
                    @Override
                    public void onSuccess(NearByDriversResponse value) {
                        Log.e("nearByDriversRes=> ",new Gson().toJson(value));
                        if (value.getStatus().equals("true")){
                            getView().onNearByDriversResponse(value.getData());
                        }else {
                            getView().onError(value.getMessage(),value.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onError("Something went wrong.","");
                    }
                }));
    }

    public void cancelRideRequest(String rideId){
        Log.e("rideId}}", "rideId}}" + rideId);
        getCompositeDisposable().add(apiInterface.cancelRideRequest(rideId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<CommonResponse>(){
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        Log.e("commonResponse => ",new Gson().toJson(commonResponse));
                        if (commonResponse.getStatus().equals("true")){
                            getView().onCancelRideResponse(commonResponse.getMessage());
                        }else {
                            // A refused cancellation goes to onErrorCancelRide rather than
                            // onError, and its arguments come code first, then message, the
                            // reverse of onError's message-then-code order.
                            getView().onErrorCancelRide(commonResponse.getCode(),commonResponse.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed cancel request still lands in the general onError, not
                        // onErrorCancelRide, so only server-side refusals reach the
                        // cancel-specific handler.
                        getView().onError("Something went wrong.","");

                    }
                }));
    }

    public void getCurrentRide(String userId){
        getCompositeDisposable().add(apiInterface.userCurrentRide(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<CurrentRideResponse>(){
                    @Override
                    public void onSuccess(CurrentRideResponse currentRideResponse) {
                        Log.e("currentRideResponse => ",new Gson().toJson(currentRideResponse));
                        if (currentRideResponse.getStatus().equals("true")){
                            // On success only the data part of the reply is handed on, and the
                            // message is dropped.
                            getView().onCurrentRideResponse(currentRideResponse.getData());
                        }else {
                            getView().onError(currentRideResponse.getMessage(),currentRideResponse.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onError("Something went wrong.","");
                    }
                }));
    }
}
