package com.dorterix.userapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorterix.utils.SessionManager;

/**
 * Start screen: opens home when the user is logged in and login otherwise, then finishes.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new SessionManager(this).isUserLoggedIn()) {
            startActivity(new Intent(this, HomeListingActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
