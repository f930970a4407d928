/*
 * Contract for presenters that bind to, then release, an MvpView.
 */
package com.dorterix.base;

public interface BasePresenterView<T extends MvpView> {

    void attachView(T mvpView);

    void detachView();

}
