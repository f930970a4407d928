/*
 * View callbacks for the profile screen: profile data with its status and message, a logout reply,
 * and the result of an image update.
 */
package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.ProfileResponse;

public interface ProfileInterface extends MvpView {

    void onFetchProfile(String status, ProfileResponse.Data data, String message);
    void onLogoutResponse(String message);
    void onUpdateImage(String status,String message);
}
