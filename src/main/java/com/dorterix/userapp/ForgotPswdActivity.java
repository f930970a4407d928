/*
 * Lets a user request a password reset by email. The submit handler checks the email field
 * locally, shows a progress dialog and passes the trimmed address to ForgotPasswordPresenter. The
 * presenter answers through onError or onSuccess_updatePassword, and each of these first closes
 * that dialog. A "true" status closes the screen, while a "401" error wipes the stored session and
 * restarts at LoginActivity as the only remaining activity.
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
import com.dorterix.interfaces.ForgotPswdInterface;
import com.dorterix.presenters.ForgotPasswordPresenter;
import com.dorterix.utils.AppUtils;

public class ForgotPswdActivity extends BaseActivity implements ForgotPswdInterface {
    private CoordinatorLayout mainLayout;
    private LinearLayout llBack;
    private RelativeLayout rlMain, rlSubmit;
    private EditText etEmail;

    private ForgotPasswordPresenter forgotPasswordPresenter;


    @Override
    protected int getLayoutView() {
        return R.layout.layout_forgot_pswd;
    }

    @Override
    protected Context getActivityContext() {
        return ForgotPswdActivity.this;
    }

    @Override
    protected void initView() {
        mainLayout = findViewById(R.id.mainLayout);
        llBack = findViewById(R.id.llBack);
        rlMain = findViewById(R.id.rlMain);
        rlSubmit = findViewById(R.id.rlSubmit);
        etEmail = findViewById(R.id.etEmail);

    }

    @Override
    protected void initData() {
        // The presenter is attached to this activity so its results reach the ForgotPswdInterface
        // callbacks below; the submit handler relies on it being set here.
        forgotPasswordPresenter = new ForgotPasswordPresenter(getAPIInterface());
        forgotPasswordPresenter.attachView(this);
    }

    @Override
    protected void initListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tapping the background area dismisses the keyboard opened for the email field; a failure
        // there is only logged.
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard(etEmail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rlSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first failing check: an empty field reports email_empty,
                // a filled but malformed one reports invalid_email, and only a well-formed address
                // reaches the network step.
                if (AppUtils.isEditTextEmpty(etEmail)) {
                    Snackbar snackbar = Snackbar.make(mainLayout, R.string.email_empty, Snackbar.LENGTH_LONG);
                    // The snackbar's own message TextView is looked up so its text can be forced
                    // to white.
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (!AppUtils.isValidEmail(etEmail)) {
                    Snackbar snackbar = Snackbar.make(mainLayout, R.string.invalid_email, Snackbar.LENGTH_LONG);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {
                    if (isInternetAvailable()) {
                        try {
                            // A failure to show the dialog is only logged and does not stop the
                            // request from being sent.
                            showProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        forgotPasswordPresenter.forgotPswd(etEmail.getText().toString().trim());
                    } else {
                        // Without a connection no request is made and no dialog is shown.
                        showToast(getString(R.string.api_error_internet));
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The right-in/right-out slide reverses the left slide LoginActivity plays when it opens
        // this screen.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onError(String errormessage, String error_code) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showToast(errormessage);
        // A "401" code clears all saved session data; finishAffinity then closes this activity and
        // those below it in the task before a new LoginActivity starts.
        if (error_code.equals("401")) {
            getSessionManager().clearAllData();
            finishAffinity();
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onSuccess_updatePassword(String status, String message) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showToast(message);
        // The comparison ignores case, so "TRUE" or "True" also closes the screen; any other
        // status keeps the user here after the toast.
        if (status.equalsIgnoreCase("true")) {
            onBackPressed();
        }
    }
}
