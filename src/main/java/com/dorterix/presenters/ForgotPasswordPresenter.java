/*
 * Sends a forgot-password request for an email and reports the result to the view on the main
 * thread. The network call runs on an IO thread, and the subscription is kept in the base
 * presenter's composite disposable.
 */
package com.dorterix.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.ForgotPswdInterface;
import com.dorterix.response.ForgotPswdResponse;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class ForgotPasswordPresenter extends BasePresenter<ForgotPswdInterface> {

    private APIInterface apiInterface;

    public ForgotPasswordPresenter(APIInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    public void forgotPswd(String email) {
        getCompositeDisposable().add(apiInterface.forgotPswd(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<ForgotPswdResponse>() {
                    @Override
                    public void onSuccess(ForgotPswdResponse forgotPswdResponse) {
                        Log.e("forgotPswdResponse => ", new Gson().toJson(forgotPswdResponse));
                        // A non-null message counts as a result whatever the status, so the view
                        // receives the status to tell success from failure.
                        if (forgotPswdResponse.getMessage() != null) {
                            getView().onSuccess_updatePassword(forgotPswdResponse.getStatus(), forgotPswdResponse.getMessage());
                        } else {
                            // Reached only when the message is null, so onError gets that null
                            // message plus the server code.
                            getView().onError(forgotPswdResponse.getMessage(), forgotPswdResponse.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures give a fixed message and an empty code.
                        getView().onError("Something went wrong.", "");
                    }
                }));
    }
}
