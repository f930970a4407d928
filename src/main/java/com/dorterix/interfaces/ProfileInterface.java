package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.ProfileResponse;

public interface ProfileInterface extends MvpView {

    /**
     * Receives two separate status strings, status and status1.
     */
    void onFetchProfile(String status, ProfileResponse.Data data, String status1);
    void onLogoutResponse(String status);
    void onUpdateImage(String status,String message);
}
