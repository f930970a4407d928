/*
 * Validates the sign-up form and sends it with the session's device id through RegisterPresenter,
 * which replies via onSuccess_register or onError. A status of "true" stores the new user's id,
 * email and image plus the logged-in flag in SessionManager. It then opens HomeListingActivity and
 * finishes both this screen and the login screen behind it. Any other status only shows the
 * server's message and keeps the form. initView must run before initData and initListener, since
 * they use its views.
 */
package com.dorterix.userapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dorterix.base.BaseActivity;
import com.dorterix.interfaces.RegisterInterface;
import com.dorterix.presenters.RegisterPresenter;
import com.dorterix.response.RegisterResponse;
import com.dorterix.utils.AppUtils;

/**
 * Sign-up screen, opened from the login screen. On success the user is logged in and home opens.
 */
public class RegisterActivity extends BaseActivity implements RegisterInterface {
    private CoordinatorLayout mainLayout;
    private RelativeLayout rlMain, rlRegister;
    private LinearLayout llBack;
    private EditText etFirstName, etLastName, etEmail, etPhone, etPassword;

    private RegisterPresenter registerPresenter;

    @Override
    protected int getLayoutView() {
        return R.layout.layout_register;
    }

    @Override
    protected Context getActivityContext() {
        return RegisterActivity.this;
    }

    @Override
    protected void initView() {
        mainLayout = findViewById(R.id.mainLayout);
        rlMain = findViewById(R.id.rlMain);
        rlRegister = findViewById(R.id.rlRegister);
        llBack = findViewById(R.id.llBack);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmail = findViewById(R.id.etEmail);
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
    }

    @Override
    protected void initData() {
        // Attaches this activity as the presenter's view, so replies arrive at the two callbacks
        // below.
        registerPresenter = new RegisterPresenter(getAPIInterface());
        registerPresenter.attachView(this);
    }

    @Override
    protected void initListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard(rlMain);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rlRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });
    }

    /**
     * Checks run in order and only the first failure is shown.
     */
    private void checkData() {
        // For example, with every field filled but the email set to "asha@", only invalid_email is
        // shown. The phone is not checked again.
        if (AppUtils.isEditTextEmpty(etFirstName)) {
            showMessage(R.string.first_name_empty);
        } else if (AppUtils.isEditTextEmpty(etLastName)) {
            showMessage(R.string.last_name_empty);
        } else if (AppUtils.isEditTextEmpty(etEmail)) {
            showMessage(R.string.email_empty);
        } else if (!AppUtils.isValidEmail(etEmail)) {
            showMessage(R.string.invalid_email);
        } else if (AppUtils.isEditTextEmpty(etPhone)) {
            showMessage(R.string.phone_empty);
        } else if (AppUtils.isEditTextEmpty(etPassword)) {
            showMessage(R.string.password_empty);
        } else if (!(etPassword.getText().length() >= 6 && etPassword.getText().length() <= 15)) {
            showMessage(R.string.password_length);
        } else if (isInternetAvailable()) {
            try {
                showProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stored device id goes to the server with the form, which is how the server
            // learns this device's token.
            registerPresenter.registerUser(etFirstName.getText().toString().trim(), etLastName.getText().toString().trim(),
                    etEmail.getText().toString().trim(), etPhone.getText().toString().trim(),
                    etPassword.getText().toString().trim(), getSessionManager().getUserDeviceId());
        } else {
            // Offline, nothing is sent.
            showToast(getString(R.string.api_error_internet));
        }
    }

    private void showMessage(int message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onSuccess_register(String status, String message, RegisterResponse.Data data) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Status is compared as the string "true". Any other value, such as a known email being
        // refused, toasts the message and leaves the form for another try.
        if (status.equals("true")) {
            // These session values make LauncherActivity open home instead of login on the next
            // start.
            getSessionManager().setUserLoginStatus(true);
            getSessionManager().setUserId(data.getUser_id());
            getSessionManager().setUserEmail(data.getEmail());
            getSessionManager().setUserImage(data.getImage());

            startActivity(new Intent(context, HomeListingActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            try {
                // Closes the login screen that opened this one, so back from home does not return
                // to it. If no login instance exists, the exception is caught.
                LoginActivity.getInstance().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else {
            showToast(message);
        }
    }

    @Override
    public void onError(String message, String errorCode) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showToast(message);
        // "401" clears the session, closes the task's screens and starts login.
        if (errorCode.equals("401")) {
            getSessionManager().clearAllData();
            finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
