/*
 * Lets the user send a written problem report. initView and initData bind the form and attach a
 * ReportProblemPresenter. The submit button runs checkData, which needs text and a connection
 * before the presenter is called, and the answer comes back through onSuccess or onError.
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
import com.dorterix.interfaces.ReportproblemInterface;
import com.dorterix.presenters.ReportProblemPresenter;
import com.dorterix.utils.AppUtils;

public class ReportAProblemActivity extends BaseActivity implements ReportproblemInterface {
    private RelativeLayout rLayoutBack, rlProfile, rlSubmit;
    private EditText etProblem;
    private CoordinatorLayout llMain;
    private ReportProblemPresenter reportProblemPresenter;


    @Override
    protected Context getActivityContext() {
        return ReportAProblemActivity.this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_report_problem;
    }

    @Override
    protected void initView() {
        etProblem = (EditText) findViewById(R.id.etProblem);
        llMain = (CoordinatorLayout) findViewById(R.id.llMain);
        rLayoutBack = (RelativeLayout) findViewById(R.id.rLayoutBack);
        rlSubmit = (RelativeLayout) findViewById(R.id.rlSubmit);
        rlProfile = (RelativeLayout) findViewById(R.id.rlProfile);
        rlProfile.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        reportProblemPresenter = new ReportProblemPresenter(getAPIInterface());
        reportProblemPresenter.attachView(this);
    }

    @Override
    protected void initListener() {
        rLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Tapping anywhere outside the text field hides the keyboard.
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(etProblem);
            }
        });

        rlSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkData();
            }
        });
    }

    /**
     * Empty input shows a white-text snackbar on llMain and sends nothing, and being offline shows
     * a toast; otherwise a progress dialog stays up until onSuccess or onError hides it.
     */
    private void checkData() {
        hideKeyboard(etProblem);
        if (AppUtils.isEditTextEmpty(etProblem)) {
            Snackbar snackbar = Snackbar.make(llMain, R.string.report_problem_empty, Snackbar.LENGTH_LONG);
            TextView snackBarTextView = (TextView) snackbar.getView()
                    .findViewById(R.id.snackbar_text);
            snackBarTextView.setTextColor(Color.WHITE);
            snackbar.show();
        } else {
            if (isInternetAvailable()) {
                try {
                    showProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reportProblem();
            } else {
                showToast(getString(R.string.api_error_internet));
            }
        }
    }

    private void reportProblem() {
        // Sends the session's user id and the text with leading and trailing spaces removed, so "
        // map froze  " becomes "map froze".
        reportProblemPresenter.reportProblem(getSessionManager().getUserId(), etProblem.getText().toString().trim());
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard and leaves with the right-push animation.
        super.onBackPressed();
        hideKeyboard(etProblem);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onSuccess(String data) {
        hideProgressDialog();
        showToast("Thanks for reporting. Your feedback is important for RIZE team.");
        etProblem.setText("");
    }

    @Override
    public void onError(String errorMessage, String errorCode) {
        hideProgressDialog();
        showToast(errorMessage);
        if (errorCode.equals("401")) {
            getSessionManager().clearAllData();
            finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
