/*
 * View callback that receives the server message after a password change succeeds.
 */
package com.dorterix.interfaces;

import com.dorterix.base.MvpView;

public interface ChangePswdInterface extends MvpView {

    void updatePassword(String message);
}
