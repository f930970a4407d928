package com.dorterix.base;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the attached view and the Rx subscriptions of one presenter. Detaching disposes every
 * pending request, so no callback reaches a view that is gone.
 */
public class BasePresenter<T extends MvpView> implements BasePresenterView<T> {

    private T mvpView;
    private CompositeDisposable compositeDisposable;

    @Override
    public void attachView(T mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void detachView() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        mvpView = null;
    }

    public T getView() {
        return mvpView;
    }

    public CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }
}
