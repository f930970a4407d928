package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.CurrentRideResponse;
import com.dorterix.response.NearByDriversResponse;

public interface RequestRideInterface extends MvpView {

    void onCurrentRideResponse(CurrentRideResponse.Data data);
    /**
     * Arguments are (code, message), which is the reverse order of onError's (message, code).
     */
    void onErrorCancelRide(String code, String message);
    void onCancelRideResponse(String message);
    void onNearByDriversResponse(NearByDriversResponse.Data[] data);
    void onRequestRide(String message,String rideId);
    void onRatingResponse(String message);

}
