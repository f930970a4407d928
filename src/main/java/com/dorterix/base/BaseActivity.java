package com.dorterix.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorterix.interfaces.PermissionsInterface;
import com.dorterix.retrofit.APIClient;
import com.dorterix.retrofit.APIInterface;
import com.dorterix.utils.SessionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of every screen. onCreate sets the layout, fills context and then runs initView, initData
 * and initListener in that order. Also offers the helpers every screen shares: API client,
 * session, toast, progress dialog, connectivity, keyboard and runtime permissions.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request code of askPermissions; onRequestPermissionsResult answers only this one.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 1101;

    /**
     * The screen as returned by getActivityContext, set in onCreate before initView.
     */
    protected Context context;

    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    private PermissionsInterface permissionsInterface;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutView());
        context = getActivityContext();
        initView();
        initData();
        initListener();
    }

    protected abstract int getLayoutView();

    protected abstract Context getActivityContext();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    public APIInterface getAPIInterface() {
        return APIClient.getClient(this).create(APIInterface.class);
    }

    public SessionManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new SessionManager(this);
        }
        return sessionManager;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows one modal "Please wait..." dialog; a second call while it shows changes nothing.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * True when there is an active network and it is connected.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Calls onPermissionsGranted at once when every permission is already held. Otherwise asks
     * for the missing ones, and onRequestPermissionsResult answers the listener.
     */
    public void askPermissions(Collection<String> permissions, PermissionsInterface permissionsInterface) {
        this.permissionsInterface = permissionsInterface;
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        Log.e("missingPermissions}}", "missingPermissions}}" + missing);
        if (missing.isEmpty()) {
            if (permissionsInterface != null) {
                permissionsInterface.onPermissionsGranted();
            }
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Granted only when every asked permission is granted. A denial counts as permanent when a
     * denied permission no longer gets a rationale ("don't ask again" was chosen).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE || permissionsInterface == null) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        boolean neverAskAgain = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                if (i < permissions.length
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    neverAskAgain = true;
                }
            }
        }
        Log.e("allGranted}}", "allGranted}}" + allGranted);
        if (allGranted) {
            permissionsInterface.onPermissionsGranted();
        } else {
            permissionsInterface.onPermissionsDenied(neverAskAgain);
        }
    }

    /**
     * Explains why the permissions are needed. OK asks again, or, when they were permanently
     * denied, opens this app's page in the system settings.
     */
    public void openPermissionsScreen(final boolean permanentlyDenied, String message,
                                      final PermissionsInterface permissionsInterface,
                                      final Collection<String> permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (permanentlyDenied) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    askPermissions(permissions, permissionsInterface);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
