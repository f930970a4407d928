/*
 * Sends a password change request and reports the result to the attached view. On a "true" status
 * the server message goes to updatePassword; otherwise the message and code go to onError. The
 * call runs on an IO thread, results come back on the main thread, and the subscription is kept in
 * the base presenter's composite disposable.
 */
package com.dorterix.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.ChangePswdInterface;
import com.dorterix.response.UpdatePasswordResponse;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class ChangePasswordPresenter extends BasePresenter<ChangePswdInterface> {

    private APIInterface apiInterface;

    public ChangePasswordPresenter(APIInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    /**
     * Id, old and new password are sent exactly as given, and no check happens here.
     */
    public void updatePassword(String userId, String oldPassword, String newPassword) {
        getCompositeDisposable().add(apiInterface.updatePswd(userId, oldPassword, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<UpdatePasswordResponse>() {
                    @Override
                    public void onSuccess(UpdatePasswordResponse updatePasswordResponse) {
                        // Logs the full response as JSON.
                        Log.e("updatePasswordRes=> ", new Gson().toJson(updatePasswordResponse));
                        // Unlike the categories call, a failure here passes on the server's own
                        // error code.
                        if (updatePasswordResponse.getStatus().equals("true")) {
                            getView().updatePassword(updatePasswordResponse.getMessage());
                        } else {
                            getView().onError(updatePasswordResponse.getMessage(), updatePasswordResponse.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parsing failures replace the throwable with a fixed message
                        // and an empty code.
                        getView().onError("Something went wrong.", "");
                    }
                }));
    }

}
