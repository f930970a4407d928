package com.dorterix.retrofit;

import android.content.Context;
import android.util.Log;

import com.dorterix.utils.Global;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client on Global.baseUrl. The URL is read on every call, so changing
 * Global.baseUrl at runtime points every later request at the new server.
 */
public class APIClient {

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    public static synchronized Retrofit getClient(Context context) {
        String baseUrl = Global.baseUrl;
        // The client is reused only while it was built on the current URL.
        if (retrofit == null || retrofitBaseUrl == null || !retrofitBaseUrl.equals(baseUrl)) {
            Log.e("baseUrl}}", "baseUrl}}" + baseUrl);
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
