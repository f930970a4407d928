/*
 * Sends a sign-up request through the injected APIInterface as an RxJava Single, running it on the
 * io scheduler and reporting to the RegisterInterface view on the main thread, with the
 * subscription added to getCompositeDisposable().
 */
package com.dorterix.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.RegisterInterface;
import com.dorterix.response.RegisterResponse;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class RegisterPresenter extends BasePresenter<RegisterInterface> {

    private APIInterface apiInterface;

    public  RegisterPresenter(APIInterface apiInterface){
        this.apiInterface = apiInterface;
    }

    public void registerUser(String firstName,String lastName,String email,String phoneNumber,String password,String deviceToken){
        // The platform argument is always the literal "android", placed between password and
        // deviceToken in the call.
        getCompositeDisposable().add(apiInterface.registerUser(firstName,lastName,email,phoneNumber,
                password,"android",deviceToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<RegisterResponse>() {
                    @Override
                    public void onSuccess(RegisterResponse value) {
                        Log.e("registerResponse||","registerResponse||"+value.toString());
                        Log.e("registerResponse => ",new Gson().toJson(value));
                        // Success depends on non-null data, not on status; without data the server
                        // message goes to onError with an empty code, so the code alone does not
                        // let the view tell a server rejection from a network failure.
                        if (value.getData()!=null){
                            getView().onSuccess_register(value.getStatus(),value.getMessage(),value.getData());}
                        else{
                            getView().onError(value.getMessage(),"");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onError("Something went wrong.","");
                    }
                }));
    }
}
