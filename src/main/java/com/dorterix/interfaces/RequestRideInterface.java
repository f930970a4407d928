package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.CurrentRideResponse;
import com.dorterix.response.NearByDriversResponse;

public interface RequestRideInterface extends MvpView {

    void onCurrentRideResponse(CurrentRideResponse.Data data);
    /**
     * Arguments are (code, status), which is the reverse order of onError's (message, code).
     */
    void onErrorCancelRide(String code, String status);
    void onCancelRideResponse(String status);
    void onNearByDriversResponse(NearByDriversResponse.Data[] data);
    void onRequestRide(String status,String message);
    void onRatingResponse(String status);

}
