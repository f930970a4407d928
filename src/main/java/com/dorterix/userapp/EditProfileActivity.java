/*
 * Pre-fills the form from the profile ProfileActivity already loaded, checks the fields on save
 * and sends them through UpdateProfilePresenter with the session's user id. The presenter answers
 * through updateProfile on success or onError on failure. updateProfile pushes the new data back
 * into the open ProfileActivity and closes this screen. An error code of "401" clears the session
 * and restarts at login. initView must run before initData and initListener, because both use the
 * views it looks up.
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
import com.dorterix.interfaces.UpdateProfileInterface;
import com.dorterix.presenters.UpdateProfilePresenter;
import com.dorterix.response.EditProfileResponse;
import com.dorterix.response.ProfileResponse;
import com.dorterix.utils.AppUtils;

/**
 * Edits the name, email and phone shown on the profile screen, which opens this one.
 */
public class EditProfileActivity extends BaseActivity implements UpdateProfileInterface {
    private CoordinatorLayout mainLayout;
    private RelativeLayout rlMain, rlSave;
    private LinearLayout llBack;
    private EditText etFirstName, etLastName, etEmail, etPhone;

    private UpdateProfilePresenter updateProfilePresenter;

    @Override
    protected int getLayoutView() {
        return R.layout.layout_edit_profile;
    }

    @Override
    protected Context getActivityContext() {
        return EditProfileActivity.this;
    }

    @Override
    protected void initView() {
        mainLayout = findViewById(R.id.mainLayout);
        rlMain = findViewById(R.id.rlMain);
        rlSave = findViewById(R.id.rlSave);
        llBack = findViewById(R.id.llBack);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmail = findViewById(R.id.etEmail);
        etPhone = findViewById(R.id.etPhone);
    }

    @Override
    protected void initData() {
        // The presenter gets this activity as its view, so its replies come back to updateProfile
        // and onError below.
        updateProfilePresenter = new UpdateProfilePresenter(getAPIInterface());
        updateProfilePresenter.attachView(this);

        try {
            // Reads the static ProfileActivity instance rather than fetching again. If that screen
            // or its data is missing, the catch leaves the fields empty.
            ProfileResponse.User_details user = ProfileActivity.getInstance().data.getUser_details();
            etFirstName.setText(user.getFirstname());
            etLastName.setText(user.getLastname());
            etEmail.setText(user.getEmail());
            etPhone.setText(user.getPhone());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A tap on the background hides the keyboard. A failure there is only logged.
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

        rlSave.setOnClickListener(new View.OnClickListener() {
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
        // Values are trimmed before sending, so " Riya " goes out as "Riya". The phone is only
        // checked for being non-empty.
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
        } else if (isInternetAvailable()) {
            // Shown before the request. Both callbacks hide it again.
            try {
                showProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The user id comes from the session, not from the form.
            updateProfilePresenter.UpdateProfile(getSessionManager().getUserId(), etFirstName.getText().toString().trim(),
                    etLastName.getText().toString().trim(), etEmail.getText().toString().trim(),
                    etPhone.getText().toString().trim());
        } else {
            // Offline, no request is made and the fields stay as typed.
            showToast(getString(R.string.api_error_internet));
        }
    }

    /**
     * Snackbar on the coordinator root, with its text forced to white.
     */
    private void showMessage(int message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly after super and plays the slide-right exit, the same exit used after
        // a save.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void updateProfile(String message, EditProfileResponse.Data data) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showToast(message);
        try {
            // Updates the profile screen in place, so it shows the new values without a refetch. A
            // missing instance is caught, and the screen still closes.
            ProfileActivity.getInstance().updateProfile(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onError(String message, String errorCode) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showToast(message);
        // "401" means the server no longer knows this session. The session is cleared,
        // finishAffinity closes this task's screens, and login starts fresh.
        if (errorCode.equals("401")) {
            getSessionManager().clearAllData();
            finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
