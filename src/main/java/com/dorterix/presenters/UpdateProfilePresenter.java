/*
 * Sends edited profile fields through the injected APIInterface as an RxJava Single on the io
 * scheduler and reports to the UpdateProfileInterface view on the main thread, with the
 * subscription added to getCompositeDisposable().
 */
package com.dorterix.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.UpdateProfileInterface;
import com.dorterix.response.EditProfileResponse;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class UpdateProfilePresenter extends BasePresenter<UpdateProfileInterface> {

    private APIInterface apiInterface;

    public UpdateProfilePresenter(APIInterface apiInterface){
        this.apiInterface = apiInterface;
    }

    /**
     * Each field is logged, then all five go to updateProfile in the order user id, first name,
     * last name, email, phone.
     */
    public void UpdateProfile(String userId, String firstName, String lastName, String email, String phone){
        Log.e("userId::","userId::"+userId );
        Log.e("firstName::","firstName::"+firstName );
        Log.e("lastName::","lastName::"+lastName );
        Log.e("email::","email::"+email );
        Log.e("phone::","phone::"+phone );
        getCompositeDisposable().add(apiInterface.updateProfile(userId,firstName,lastName,email,phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<EditProfileResponse>(){
                    @Override
                    public void onSuccess(EditProfileResponse value) {
                        Log.e("editProfileResponse => ",new Gson().toJson(value));
                        // A status exactly equal to "true" hands both the message and the returned
                        // data to the view's updateProfile; any other status, such as "false",
                        // passes the server's message and code to onError.
                        if (value.getStatus().equals("true")){
                            getView().updateProfile(value.getMessage(),value.getData());
                        }else {
                            getView().onError(value.getMessage(),value.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onError("Something went wrong.","");
                    }
                }));
    }
}
