/*
 * Signs a user in with email and password. checkData validates the fields in order and, when
 * online, sends the trimmed credentials plus the stored device id through LoginPresenter. The
 * result comes back to onSuccess_login or onError. A successful login saves the user's status, id,
 * email and image in the session manager, opens HomeListingActivity and closes this screen. The
 * screen also links to ForgotPswdActivity and RegisterActivity, and publishes itself through the
 * static instance field.
 */
package com.dorterix.userapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dorterix.base.BaseActivity;
import com.dorterix.interfaces.LoginInterface;
import com.dorterix.presenters.LoginPresenter;
import com.dorterix.response.LoginResponse;
import com.dorterix.utils.AppUtils;

public class LoginActivity extends BaseActivity implements LoginInterface {
    /**
     * Set in initData and returned by getInstance. It holds whichever LoginActivity was
     * initialized most recently, until that one is destroyed.
     */
    public static LoginActivity instance;

    private CoordinatorLayout mainLayout;
    private EditText etEmail, etPassword;
    private RelativeLayout rlMain, rlLogin;
    private TextView txtForgotPswd;
    private LinearLayout llRegister;

    private LoginPresenter loginPresenter;

    @Override
    protected int getLayoutView() {
        return R.layout.layout_login;
    }

    @Override
    protected Context getActivityContext() {
        return LoginActivity.this;
    }


    @Override
    protected void initView() {
        mainLayout = findViewById(R.id.mainLayout);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        rlMain = findViewById(R.id.rlMain);
        rlLogin = findViewById(R.id.rlLogin);
        txtForgotPswd = findViewById(R.id.txtForgotPswd);
        llRegister = findViewById(R.id.llRegister);
    }

    public static LoginActivity getInstance() {
        return instance;
    }

    @Override
    protected void initData() {
        // The instance is recorded here rather than at construction, so getInstance returns null
        // until initData has run for some LoginActivity.
        instance = LoginActivity.this;

        loginPresenter = new LoginPresenter(getAPIInterface());
        // Attaching lets the presenter deliver results to this activity's onSuccess_login and
        // onError.
        loginPresenter.attachView(this);
    }

    @Override
    protected void initListener() {
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The private helper picks which field to hide the keyboard from.
                hideKeyboard();
            }
        });

        rlLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });

        txtForgotPswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset screen opens on top of this one, which stays in the back stack;
                // ForgotPswdActivity's right slide undoes this left slide on return.
                startActivity(new Intent(LoginActivity.this, ForgotPswdActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        llRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void checkData() {
        // The keyboard is hidden on every attempt, whether or not validation passes.
        hideKeyboard();
        // Checks run in order and stop at the first failure: empty email, malformed email, then
        // empty password. The password is only checked for being non-empty.
        if (AppUtils.isEditTextEmpty(etEmail)) {
            Snackbar snackbar = Snackbar.make(mainLayout, R.string.email_empty, Snackbar.LENGTH_LONG);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
        } else if (!AppUtils.isValidEmail(etEmail)) {
            Snackbar snackbar = Snackbar.make(mainLayout, R.string.invalid_email, Snackbar.LENGTH_LONG);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
        } else if (AppUtils.isEditTextEmpty(etPassword)) {
            Snackbar snackbar = Snackbar.make(mainLayout, R.string.password_empty, Snackbar.LENGTH_LONG);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
        } else {
            if (isInternetAvailable()) {
                try {
                    showProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both fields are trimmed, so a password's leading or trailing spaces are not
                // sent; the device id comes from the session manager.
                loginPresenter.loginUser(etEmail.getText().toString().trim(), etPassword.getText().toString().trim(), getSessionManager().getUserDeviceId());
            } else {
                showToast(getString(R.string.api_error_internet));
            }
        }
    }

    private void hideKeyboard() {
        try {
            // Only one field is passed on: the email field when it holds focus, otherwise the
            // password field, even when neither has focus.
            if (etEmail.hasFocus()) {
                hideKeyboard(etEmail);
            } else {
                hideKeyboard(etPassword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only if it still points at this activity, so destroying
        // an older instance does not drop a newer one's reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onSuccess_login(String status, LoginResponse.Data data) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("getUser_id??", "getUser_id??" + data.getUser_id());
        // The session values are written before HomeListingActivity starts.
        getSessionManager().setUserLoginStatus(true);
        getSessionManager().setUserId(data.getUser_id());
        getSessionManager().setUserEmail(data.getEmail());
        getSessionManager().setUserImage(data.getImage());

        startActivity(new Intent(context, HomeListingActivity.class));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        try {
            // This finishes whichever LoginActivity is registered, which may not be this one. If
            // none is registered, the exception is only logged, and this activity is finished next
            // in either case.
            LoginActivity.getInstance().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    @Override
    public void onError(String errormessage, String error_code) {
        showToast(errormessage);
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A "401" code wipes session data and restarts the task with a fresh LoginActivity, which
        // replaces this one as well.
        if (error_code.equals("401")) {
            getSessionManager().clearAllData();
            finishAffinity();
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
