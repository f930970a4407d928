/*
 * View callbacks for loading the current ride and cancelling it; the cancel-failure callback takes
 * the code before the message.
 */
package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.CurrentRideResponse;

public interface CurrentRideInterface extends MvpView {

    void onCurrentRideResponse(CurrentRideResponse.Data data);
    void onCancelRideResponse(String message);
    void onErrorCancelRide(String code, String message);

}
