/*
 * View callback that receives the status and message after a forgot-password request.
 */
package com.dorterix.interfaces;

import com.dorterix.base.MvpView;

public interface ForgotPswdInterface extends MvpView {

    void onSuccess_updatePassword(String status, String message);
}
