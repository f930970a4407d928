/*
 * View callback that receives the status and user data after a login.
 */
package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.LoginResponse;

public interface LoginInterface extends MvpView {

    void onSuccess_login(String status, LoginResponse.Data data);
}
