/*
 * View callback that receives the server message after a problem report succeeds.
 */
package com.dorterix.interfaces;

import com.dorterix.base.MvpView;

public interface ReportproblemInterface extends MvpView {

    void onSuccess(String message);
}
