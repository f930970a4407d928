/*
 * Change-password screen: it checks the three password fields in order, sends the old and new
 * passwords through ChangePasswordPresenter, and reacts to the presenter's callbacks. Success and
 * a 401 error both clear the stored session, finish the task's activities and open LoginActivity,
 * so the user must sign in again. Any other error only shows a toast. The profile button of the
 * shared header is hidden on this screen.
 */
package com.dorterix.userapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dorterix.base.BaseActivity;
import com.dorterix.interfaces.ChangePswdInterface;
import com.dorterix.presenters.ChangePasswordPresenter;
import com.dorterix.utils.AppUtils;

public class ChangePasswordActivity extends BaseActivity implements ChangePswdInterface {

    private RelativeLayout rLayoutBack, rlProfile;
    private RelativeLayout rlSubmit;
    private EditText etOldPswd, etNewPswd, etConfirmPswd;
    private ChangePasswordPresenter changePasswordPresenter;
    private CoordinatorLayout llMain;

    @Override
    protected void initView() {
        etOldPswd = findViewById(R.id.etOldPswd);
        etNewPswd = findViewById(R.id.etNewPswd);
        etConfirmPswd = findViewById(R.id.etConfirmPswd);
        llMain = findViewById(R.id.llMain);
        rlSubmit = findViewById(R.id.rlSubmit);
        rLayoutBack = findViewById(R.id.rLayoutBack);
        rlProfile = findViewById(R.id.rlProfile);
        // The header layout includes a profile button that this screen does not offer.
        rlProfile.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        changePasswordPresenter = new ChangePasswordPresenter(getAPIInterface());
        changePasswordPresenter.attachView(this);
    }

    @Override
    protected void initListener() {
        rLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Tapping the background dismisses the keyboard.
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });
        rlSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Passwords must be 6 to 15 characters and the confirmation must match
                if (AppUtils.isEditTextEmpty(etOldPswd)) {
                    // Checks run in order and only the first failure is shown; the old password is
                    // checked only for being empty, not for length. In each branch the snackbar's
                    // text view is looked up by the Material id snackbar_text and turned white.
                    Snackbar snackbar = Snackbar.make(llMain, R.string.old_pswd_empty, Snackbar.LENGTH_LONG);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (AppUtils.isEditTextEmpty(etNewPswd)) {
                    Snackbar snackbar = Snackbar.make(llMain, R.string.new_pswd_empty, Snackbar.LENGTH_LONG);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (!(etNewPswd.getText().length() >= 6 && etNewPswd.getText().length() <= 15)) {
                    // Length is measured on the untrimmed text, while updatePassword sends it
                    // trimmed: "  abcd  " has 8 characters and passes, yet the server receives the
                    // 4-character abcd.
                    Snackbar snackbar = Snackbar.make(llMain, R.string.password_length, Snackbar.LENGTH_LONG);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (AppUtils.isEditTextEmpty(etConfirmPswd)) {
                    Snackbar snackbar = Snackbar.make(llMain, R.string.confirm_pswd_empty, Snackbar.LENGTH_LONG);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (!(etConfirmPswd.getText().length() >= 6 && etConfirmPswd.getText().length() <= 15)) {
                    Snackbar snackbar = Snackbar.make(llMain, R.string.password_length, Snackbar.LENGTH_LONG);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (!etNewPswd.getText().toString().equals(etConfirmPswd.getText().toString())) {
                    // The comparison is done before trimming, so two values that differ only in
                    // outer spaces are rejected here.
                    Snackbar snackbar = Snackbar.make(llMain, R.string.pswd_not_match, Snackbar.LENGTH_LONG);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {
                    updatePassword();
                }
            }
        });
    }

    private void updatePassword() {
        // Without a network, no request is made and only a toast is shown. The progress dialog
        // opens only when a request goes out, and updatePassword or onError closes it.
        if (isInternetAvailable()) {
            try {
                showProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            changePasswordPresenter.updatePassword(getSessionManager().getUserId(), etOldPswd.getText().toString().trim(),
                    etNewPswd.getText().toString().trim());
        } else {
            showToast(getString(R.string.api_error_internet));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Hides the keyboard for whichever of the three fields has focus; when none has focus it does
     * nothing.
     */
    private void hideKeyboard() {
        try {
            if (etOldPswd.hasFocus()) {
                hideKeyboard(etOldPswd);
            } else if (etNewPswd.hasFocus()) {
                hideKeyboard(etNewPswd);
            } else if (etConfirmPswd.hasFocus()) {
                hideKeyboard(etConfirmPswd);
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        // A 401 code triggers the same logout as a successful change, after the error toast.
        if (errorCode.equals("401")) {
            getSessionManager().clearAllData();
            finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void updatePassword(String message) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After the change, the stored session is dropped, so the next request must come from a
        // fresh login with the new password.
        showToast("Password changed successfully. Please login the app with new password to continue.");
        getSessionManager().clearAllData();
        finishAffinity();
        startActivity(new Intent(context, LoginActivity.class));

    }

    @Override
    protected Context getActivityContext() {
        return ChangePasswordActivity.this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_change_pswd;
    }
}
