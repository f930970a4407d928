package com.dorterix.interfaces;

import com.dorterix.base.MvpView;
import com.dorterix.response.RegisterResponse;

public interface RegisterInterface extends MvpView {

    /**
     * The first parameter is a String named data, and data1 holds the payload.
     */
    void onSuccess_register(String data, String status, RegisterResponse.Data data1);
}
