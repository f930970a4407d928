/*
 * Gives the tab fragments a fixed setup order and a set of shared helpers. onAttach stores
 * getActivityContext() in context. onCreateView inflates getLayoutView() without attaching it, and
 * onViewCreated passes that root to initView, initData and initListener in turn. The API client,
 * session, toast, progress dialog and connectivity helpers all work through context, so they
 * depend on onAttach having run first.
 */
package com.dorterix.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorterix.retrofit.APIClient;
import com.dorterix.retrofit.APIInterface;
import com.dorterix.utils.SessionManager;

/**
 * Base of the tab fragments. onCreateView fills context with the host Activity and inflates
 * getLayoutView(); onViewCreated then runs initView, initData and initListener on that view.
 * The helpers match those of BaseActivity and work on the host Activity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The host Activity as returned by getActivityContext.
     */
    protected Activity context;

    /**
     * Built on the first showProgressDialog and reused after that, so it stays bound to the
     * context it was built with.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on demand by getSessionManager and then cached for the life of the fragment.
     */
    private SessionManager sessionManager;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Filled here, before onCreateView, so the helpers below can use it once the fragment is
        // attached. The context argument itself is not stored.
        this.context = getActivityContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutView(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three receive the root inflated in onCreateView, and they run in this order each
        // time the view is created.
        initView(view);
        initData(view);
        initListener(view);
    }

    protected abstract int getLayoutView();

    protected abstract Activity getActivityContext();

    protected abstract void initView(View view);

    protected abstract void initData(View view);

    protected abstract void initListener(View view);

    public APIInterface getAPIInterface() {
        // Builds a new APIInterface proxy on each call, using the client for context.
        return APIClient.getClient(context).create(APIInterface.class);
    }

    public SessionManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new SessionManager(context);
        }
        return sessionManager;
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Keeps a second call from showing the same dialog again while it is already on screen.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false at once when the system gives no ConnectivityManager.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, and also when one exists but is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
