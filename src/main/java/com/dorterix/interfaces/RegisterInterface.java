/*
 * View callback that receives the status, message and new user data after registration.
 */
package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.RegisterResponse;

public interface RegisterInterface extends MvpView {

    void onSuccess_register(String status, String message, RegisterResponse.Data data);
}
