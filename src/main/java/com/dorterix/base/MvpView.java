/*
 * Base view callback through which presenters report an error message and code.
 */
package com.dorterix.base;

public interface MvpView {

    void onError(String message, String errorCode);
}
