/*
 * Submits a user's problem description through the injected APIInterface as an RxJava Single on
 * the io scheduler and reports the result to the ReportproblemInterface view on the main thread;
 * the subscription is added to getCompositeDisposable().
 */
package com.dorterix.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.ReportproblemInterface;
import com.dorterix.response.ReportProblemResponse;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class ReportProblemPresenter extends BasePresenter<ReportproblemInterface> {

    private APIInterface apiInterface;

    public ReportProblemPresenter(APIInterface apiInterface){
        this.apiInterface = apiInterface;
    }

    public void reportProblem(String userId, String supportDesc){
        getCompositeDisposable().add(apiInterface.reportProblem(userId,supportDesc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<ReportProblemResponse>(){
                    @Override
                    public void onSuccess(ReportProblemResponse value) {
                        Log.e("reportProblemRes=> ",new Gson().toJson(value));
                        // Only a status exactly equal to "true" calls onSuccess with the message;
                        // any other status passes the server's message and code to onError, while
                        // a network or parsing failure gives the fixed "Something went wrong."
                        // with an empty code.
                        if (value.getStatus().equals("true")){
                            getView().onSuccess(value.getMessage());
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
