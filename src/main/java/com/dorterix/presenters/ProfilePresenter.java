/*
 * Runs the profile screen's three server calls, which fetch a user's profile, upload a new profile
 * picture and log out, and reports each outcome to the attached ProfileInterface view. The fetch
 * and logout use the injected APIInterface as RxJava Singles. Each does its network work on the io
 * scheduler, delivers its result on the Android main thread and adds its subscription to
 * getCompositeDisposable(). The picture upload instead builds its own APIInterface from APIClient
 * and uses a Retrofit Call with enqueue, so that container does not track it. Every transport
 * failure reaches the view as onError with "Something went wrong." and an empty code.
 */
package com.dorterix.presenters;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.ProfileInterface;
import com.dorterix.response.CommonResponse;
import com.dorterix.response.ProfileResponse;
import com.dorterix.response.UpdateProfileImageResponse;
import com.dorterix.retrofit.APIClient;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePresenter  extends BasePresenter<ProfileInterface> {

    /**
     * Set through the constructor and used by fetchUserProfile and logoutUser;
     * updateProfilePicture does not use it.
     */
    private APIInterface apiInterface;

    public ProfilePresenter(APIInterface apiInterface){
        this.apiInterface = apiInterface;
    }

    public void fetchUserProfile(String userId){
        // subscribeWith returns the observer itself, which is a Disposable, so adding it lets the
        // request be disposed along with the presenter's other subscriptions; observeOn makes
        // onSuccess and onError run on the main thread.
        getCompositeDisposable().add(apiInterface.getUserProfile(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<ProfileResponse>(){
                    @Override
                    public void onSuccess(ProfileResponse profileResponse) {
                        Log.e("profileResponse => ",new Gson().toJson(profileResponse));
                        // Success here depends on whether data is present, not on the status
                        // field, so a reply with status "false" but non-null data still goes to
                        // onFetchProfile.
                        if (profileResponse.getData()!=null){
                            getView().onFetchProfile(profileResponse.getStatus(),profileResponse.getData(),profileResponse.getMessage());
                        }else {
                            getView().onError(profileResponse.getMessage(),profileResponse.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("throwable}}", "throwable}}" + throwable.toString());
                        getView().onError("Something went wrong.","");
                    }
                }));
    }

    public void updateProfilePicture(RequestBody requestBody, MultipartBody.Part imageFileBody, Activity activity)
    {
        // A client is created from the Activity on every upload rather than reusing apiInterface.
        APIInterface uploadImageAPI = APIClient.getClient(activity).create(APIInterface.class);
        Call<UpdateProfileImageResponse> fileUpload = uploadImageAPI.updatePicture(requestBody,imageFileBody);
        fileUpload.enqueue(new Callback<UpdateProfileImageResponse>() {
            @Override
            public void onResponse(Call<UpdateProfileImageResponse> call, Response<UpdateProfileImageResponse> response) {
                // Retrofit leaves body() null for non-2xx replies. Those replies, and bodies
                // without a status, get the same generic error as a transport failure.
                if (response!=null && response.body()!=null && response.body().getStatus()!=null){
                    // Only the exact, case-sensitive string "true" counts as success; for example,
                    // "True" or "1" goes to onError with the body's message and code.
                    if (response.body().getStatus().equals("true")){
                        getView().onUpdateImage(response.body().getStatus(),response.body().getMessage());
                    }else {
                        getView().onError(response.body().getMessage(),response.body().getCode());
                    }
                }else {
                    getView().onError("Something went wrong.","");
                }
            }

            @Override
            public void onFailure(Call<UpdateProfileImageResponse> call, Throwable t) {
                Log.e("onFailure::", "onFailure::"+t.toString());
                getView().onError("Something went wrong.","");
            }
        });
    }

    public void logoutUser(String userId,String deviceToken){
        getCompositeDisposable().add(apiInterface.userLogout(userId,deviceToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<CommonResponse>(){
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        Log.e("logoutResponse => ",new Gson().toJson(commonResponse));
                        // Unlike the fetch, logout judges success by status alone; a status of
                        // "false" passes the server's message and code to onError.
                        if (commonResponse.getStatus().equals("true")){
                            getView().onLogoutResponse(commonResponse.getMessage());
                        }else {
                            getView().onError(commonResponse.getMessage(),commonResponse.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        getView().onError("Something went wrong.","");
                    }
                }));
    }
}
