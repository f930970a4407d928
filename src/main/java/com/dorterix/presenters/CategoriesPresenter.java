/*
 * Fetches all categories on an IO thread and passes them, or an error, to the attached view on the
 * main thread. The subscription is added to the base presenter's composite disposable.
 */
package com.dorterix.presenters;

import android.util.Log;

import com.google.gson.Gson;
import com.dorterix.base.BasePresenter;
import com.dorterix.interfaces.CategoriesInterface;
import com.dorterix.response.CategoriesResponse;
import com.dorterix.retrofit.APIInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class CategoriesPresenter extends BasePresenter<CategoriesInterface> {

    private APIInterface apiInterface;

    public CategoriesPresenter(APIInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    public void getAllCategories() {
        getCompositeDisposable().add(apiInterface.getAllcategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<CategoriesResponse>() {
                    @Override
                    public void onSuccess(CategoriesResponse categoriesResponse) {
                        // Logs the whole response as JSON at error level.
                        Log.e("categoriesResponse => ", new Gson().toJson(categoriesResponse));
                        // Status is a string, so success means exactly "true". Any other value
                        // sends the server message to onError with an empty code.
                        if (categoriesResponse.getStatus().equals("true")) {
                            getView().getAllCategories(categoriesResponse.getData());
                        } else {
                            getView().onError(categoriesResponse.getMessage(), "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable is dropped, and the view gets a fixed message with an
                        // empty code.
                        getView().onError("Something went wrong.", "");
                    }
                }));
    }

}
