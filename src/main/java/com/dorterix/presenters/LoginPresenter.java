/*
 * Logs a user in with a username, password and device id, always sending "android" as the fourth
 * argument, and reports the result to the view. The call runs on an IO thread and reports back on
 * the main thread.
 */
package com.dorterix.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.LoginInterface;
import com.dorterix.response.LoginResponse;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class LoginPresenter extends BasePresenter<LoginInterface> {

    private APIInterface apiInterface;

    public LoginPresenter(APIInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    public void loginUser(String username, String password, String deviceId) {
        // Logs the device id before the request.
        Log.e("deviceId:::", "deviceId:::" + deviceId);
        getCompositeDisposable().add(apiInterface.loginUser(username, password, deviceId, "android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse loginResponse) {
                        Log.e("loginResponse => ", new Gson().toJson(loginResponse));
                        // Success is judged by the presence of data, not by the status string, so
                        // a response with data reaches onSuccess_login whatever its status.
                        if (loginResponse.getData() != null) {
                            getView().onSuccess_login(loginResponse.getStatus(), loginResponse.getData());
                        } else {
                            // Without data, the server message goes to onError with an empty code.
                            getView().onError(loginResponse.getMessage(), "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Thrown errors become a fixed message with an empty code.
                        getView().onError("Something went wrong.", "");
                    }
                }))
        ;
    }

}
