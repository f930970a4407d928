package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.EditProfileResponse;

public interface UpdateProfileInterface extends MvpView {

    /**
     * Receives the server message together with the edited profile data.
     */
    void updateProfile(String message, EditProfileResponse.Data data);
}
