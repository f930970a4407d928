/*
 * Shows the signed-in user's profile and lets them change their picture, log out, or open related
 * screens. initView binds the views and configures the image loader. initData attaches a
 * ProfilePresenter and requests the profile, and the presenter answers through onFetchProfile,
 * onUpdateImage, onLogoutResponse or onError. A picture change runs in a fixed order: permission
 * check, source dialog, camera or gallery pick, square crop, display through loadImage, a copy
 * saved to the media store, then a multipart upload. The fields userImg, image_path and
 * isUpdateImage carry that state between the asynchronous callbacks, and a 401 error or a logout
 * clears the session and returns to the login screen.
 */
package com.dorterix.userapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorterix.adapters.PastRidesAdapter;
import com.dorterix.base.BaseActivity;
import com.dorterix.interfaces.PermissionsInterface;
import com.dorterix.interfaces.ProfileInterface;
import com.dorterix.presenters.ProfilePresenter;
import com.dorterix.response.EditProfileResponse;
import com.dorterix.response.ProfileResponse;
import com.dorterix.utils.AppUtils;
import com.sw926.imagefileselector.ErrorResult;
import com.sw926.imagefileselector.ImageCropper;
import com.sw926.imagefileselector.ImageFileSelector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Acts both as the presenter's view and as its own permission callback, so request results and
 * permission outcomes all arrive in this class's methods.
 */
public class ProfileActivity extends BaseActivity implements ProfileInterface, PermissionsInterface {
    private RelativeLayout rLayoutBack, rlProfile, rlNoInternet, rlLogout, rlMain, rlCurrentRide, rlReportProblem,rlUserImg;
    private TextView txtEdit, txtPastRides, txtNoPastRides, txtRideNumber, txtRatingNumber, txtActiveSince, txtViewAllPastRides, txtUserName, txtPhone,txtEmail;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private RelativeLayout llChangePswd;
    private ProfilePresenter profilePresenter;
    /**
     * Set in initData to the most recently initialised screen and cleared in onDestroy, so
     * getInstance returns null until one has run initData.
     */
    public static ProfileActivity instance;
    private DisplayImageOptions options;
    /**
     * Library singleton shared across the app; initView configures it and loadImage uses it for
     * both the server picture and the local crop.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageView imgUser,imgEditProfile;
    private String userImg="";
    /**
     * Filesystem path of the media store copy made by getUserImgRealPath; when empty,
     * updateProfilePic builds no picture part.
     */
    private String image_path="";
    /**
     * Set to 1 by a successful crop and reset by the next finished load that finds a connection,
     * so only that load leads to an upload.
     */
    private int isUpdateImage=0;
    private PermissionsInterface permissionsInterface;
    private ImageFileSelector mImageFileSelector;
    private ImageCropper mImageCropper;
    private File mCurrentSelectFile;
    public int updateProfile=0;

    /**
     * Three permissions requested together on API 23 and above before the photo dialog opens;
     * because the list holds three, onPermissionsDenied picks the plural message when the denial
     * is not permanent.
     */
    private Collection<String> permissions = Arrays.asList(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);

    public static ProfileActivity getInstance() {
        return instance;
    }

    public ProfileResponse.Data data;
    public ProfileResponse.Past_rides past_rides[];
    private PastRidesAdapter pastRidesAdapter;

    @Override
    protected Context getActivityContext() {
        return ProfileActivity.this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_profile;
    }

    @Override
    protected void initView() {
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Applies to both the server picture and the local crop: a large corner radius for a round
        // look, memory and disk caching, EXIF orientation, and RGB_565 (2 bytes per pixel, no
        // alpha); the null drawables leave the view blank for empty or failed loads.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(1000))
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        txtViewAllPastRides = (TextView) findViewById(R.id.txtViewAllPastRides);
        txtEdit = (TextView) findViewById(R.id.txtEdit);
        txtPastRides = (TextView) findViewById(R.id.txtPastRides);
        txtNoPastRides = (TextView) findViewById(R.id.txtNoPastRides);
        txtRideNumber = (TextView) findViewById(R.id.txtRideNumber);
        txtRatingNumber = (TextView) findViewById(R.id.txtRatingNumber);
        txtActiveSince = (TextView) findViewById(R.id.txtActiveSince);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        rlNoInternet = (RelativeLayout) findViewById(R.id.rlNoInternet);
        rlLogout = (RelativeLayout) findViewById(R.id.rlLogout);
        rlCurrentRide = (RelativeLayout) findViewById(R.id.rlCurrentRide);
        rLayoutBack = (RelativeLayout) findViewById(R.id.rLayoutBack);
        rlUserImg = (RelativeLayout) findViewById(R.id.rlUserImg);
        rlProfile = (RelativeLayout) findViewById(R.id.rlProfile);
        rlProfile.setVisibility(View.GONE);
        llChangePswd = (RelativeLayout) findViewById(R.id.llChangePswd);
        rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        rlReportProblem = (RelativeLayout) findViewById(R.id.rlReportProblem);
        imgUser = (ImageView) findViewById(R.id.imgUser);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initData() {
        instance = this;
        // Kept as a field so the click listener in initListener can hand this activity to
        // askPermissions as the callback.
        permissionsInterface = this;
        profilePresenter = new ProfilePresenter(getAPIInterface());
        // The presenter must be attached before fetchUserProfile below, since its answers come
        // back through this activity's interface methods.
        profilePresenter.attachView(this);
        // Creates the selector and cropper before any click can reach them; onActivityResult and
        // selectImage's handlers call into both.
        initializeImageSelectLib();
        fetchUserProfile(getSessionManager().getUserId());
        try {
            // Moving focus off the list and onto rlMain keeps the scroll view from jumping down to
            // the rides when their adapter is set.
            recyclerView.setFocusable(false);
            rlMain.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        rlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutUser();
            }
        });
        rLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtViewAllPastRides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each navigation tap opens its screen with the left-push animation; onBackPressed
                // uses the matching right-push pair.
                startActivity(new Intent(ProfileActivity.this, ViewAllPastRidesActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileActivity.this, EditProfileActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        rlReportProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileActivity.this, ReportAProblemActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        llChangePswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileActivity.this, ChangePasswordActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        rlCurrentRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileActivity.this, CurrentRideActivity.class)
                        .putExtra("fromType", "CurrentRide"));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        rlUserImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist from API 23 (M). There the dialog opens only from
                // onPermissionsGranted, while older versions grant them at install, so the dialog
                // opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    askPermissions(permissions, permissionsInterface);
                } else {
                    selectImage();
                }
            }
        });
    }

    /**
     * Offers camera, gallery or cancel; the label strings double as the keys tested in the click
     * handler, so changing a label means changing its test too.
     */
    private void selectImage() {
        final CharSequence[] items = new CharSequence[]{"Take Photo", "Choose from Gallery","Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    takePicture();
                    dialog.dismiss();
                }
                else if (items[item].equals("Choose from Gallery")) {
                    chooseImage();
                    dialog.dismiss();
                }
                else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    private void chooseImage() {
        Log.e("chooseImage:::","chooseImage:::");
        // Request code 2 marks a gallery pick, takePicture uses 1 and the crop uses 3, so the
        // libraries can tell the three results apart in onActivityResult.
        mImageFileSelector.selectImage(this, 2);
    }
    private  void takePicture(){
        mImageFileSelector.takePhoto(this, 1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            mImageFileSelector.onActivityResult(this, requestCode, resultCode, data);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            mImageCropper.onActivityResult(requestCode, resultCode, data);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Asks for confirmation first. On Yes, the presenter gets both the user id and the device id
     * and onLogoutResponse finishes the logout; offline, only a toast is shown and the session
     * stays.
     */
    private void logoutUser() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(Html.fromHtml("<font color='#000000'>Logout</font>"));
        builder.setMessage(Html.fromHtml("<font color='#000000'>Are you sure you want to logout?</font>"));
        builder.setPositiveButton(Html.fromHtml("<font color='#000000'>Yes</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (isInternetAvailable()) {
                    try {
                        showProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    profilePresenter.logoutUser(getSessionManager().getUserId(), getSessionManager().getUserDeviceId());
                } else {
                    showToast(getString(R.string.api_error_internet));
                }
            }
        });
        builder.setNegativeButton(Html.fromHtml("<font color='#000000'>No</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Online, the content is shown with a progress dialog that stays up until onFetchProfile or
     * onError hides it; offline, the content is swapped for the no-internet panel and no request
     * is made.
     */
    private void fetchUserProfile(String userId) {
        if (isInternetAvailable()) {
            scrollView.setVisibility(View.VISIBLE);
            rlNoInternet.setVisibility(View.GONE);
            try {
                showProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            profilePresenter.fetchUserProfile(userId);
        } else {
            showToast(getString(R.string.api_error_internet));
            scrollView.setVisibility(View.GONE);
            rlNoInternet.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows the new name and phone at once, then refetches the whole profile so onFetchProfile
     * repaints the remaining fields; being public, it can be called on the object returned by
     * getInstance.
     */
    public void updateProfile(EditProfileResponse.Data data){
        txtUserName.setText(data.getFirstname() + " " + data.getLastname());
        txtPhone.setText(data.getPhone());
        profilePresenter.fetchUserProfile(getSessionManager().getUserId());
    }
    @Override
    public void onPermissionsDenied(boolean permanentlyDenied) {
        // A permanent denial gets permanentlyDeniedMessage; otherwise the singular text applies
        // only to a one-item list, so with the three permissions here the plural text is shown.
        openPermissionsScreen(permanentlyDenied,permanentlyDenied?getString(R.string.permanentlyDeniedMessage):
                permissions.size()==1?getString(R.string.permissionRequired):getString(R.string.permissionsRequired),
                this,permissions);
    }

    @Override
    public void onPermissionsGranted() {
        selectImage();
    }


    /**
     * Wires the two library steps: a captured or picked file goes to the cropper, and a cropped
     * file goes to loadImage with isUpdateImage set, which leads to the upload.
     */
    private void initializeImageSelectLib(){
        ImageFileSelector.setDebug(true);
        mImageFileSelector = new ImageFileSelector(this);
        mImageFileSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onError(ErrorResult result) {
                // Each error kind only shows its own toast; the shown picture stays as it was and
                // nothing is uploaded.
                switch (result){
                    case permissionDenied:
                        Toast.makeText(ProfileActivity.this,"Permission Denied",Toast.LENGTH_LONG).show();
                        break;
                    case canceled:
                        Toast.makeText(ProfileActivity.this,"cancelled",Toast.LENGTH_LONG).show();

                        break;
                    case error:
                        Toast.makeText(ProfileActivity.this,"Please upload image from your local storage.",Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onSuccess(String path) {
                mCurrentSelectFile = new File(path);
                if (null != mCurrentSelectFile){
                    // Asks for a 1000 x 1000 output at aspect 1:1 under request code 3, so the
                    // picture that reaches the upload is square.
                    mImageCropper.setOutPut(1000, 1000);
                    mImageCropper.setOutPutAspect(1, 1);
                    mImageCropper.cropImage(ProfileActivity.this,mCurrentSelectFile.getPath(),3);
                }
            }
        });
        mImageCropper = new ImageCropper();
        mImageCropper.setCallback(new ImageCropper.ImageCropperCallback() {
            @Override
            public void onError(ImageCropper.CropperErrorResult result) {
                switch (result){
                    case error:
                        Toast.makeText(ProfileActivity.this,"crop image error",Toast.LENGTH_LONG).show();
                        break;
                    case canceled:
                        Toast.makeText(ProfileActivity.this,"Image crop process cancelled.",Toast.LENGTH_LONG).show();
                        break;
                    case notSupport:
                        Toast.makeText(ProfileActivity.this,"crop image not support",Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onSuccess(String path) {
                userImg="file://"+path;
                isUpdateImage=1;
                loadImage(imgUser,"file://"+path);
            }
        });

    }
    /**
     * Loads asynchronously; the empty start and failure overrides do nothing, so a failed load
     * only leaves the view blank. onLoadingComplete runs after every successful load, including
     * the server picture from onFetchProfile, so each one is copied to the media store, and only
     * isUpdateImage decides whether it is uploaded.
     */
    private void loadImage(ImageView imgUser,String path) {
        try {
            imageLoader.displayImage(path, imgUser, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    getUserImgRealPath(loadedImage);
                    // Offline, the flag stays 1, so the next completed load with a connection
                    // uploads the media copy made from that load.
                    if (isInternetAvailable()) {
                        // Upload only when the image comes from a fresh crop
                        if (isUpdateImage == 1) {
                            isUpdateImage=0;
                            updateProfilePic(image_path);
                        }
                    } else {
                        showToast(getString(R.string.api_error_internet));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void updateProfilePic(String filePath) {
        // Stays null when the path is empty or building the part throws, so the presenter then
        // gets a request with only user_id.
        MultipartBody.Part body = null;
        try {
            if (filePath.length() != 0) {
                File file = new File(filePath);
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                body = MultipartBody.Part.createFormData("profile_picture", file.getName(), requestFile);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), getSessionManager().getUserId());

        profilePresenter.updateProfilePicture(user_id, body,this);
    }
    // Saves the bitmap to the media store and keeps its file path for upload
    private void getUserImgRealPath(Bitmap loadedImage) {
        // Cleared first so a failed copy cannot leave the path of an earlier picture to be
        // uploaded again.
        image_path="";
        if(loadedImage!=null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                loadedImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                // Returns the new entry's content URI string. If it is null the parse throws, the
                // exception is caught and image_path stays empty, so no picture part is sent.
                String userImgPath = MediaStore.Images.Media.insertImage(getContentResolver(), loadedImage, "Title", null);
                Log.e("userImgPath:::::::","userImgPath:::::::"+userImgPath);
                image_path = (getRealPathFromURI(Uri.parse(userImgPath)));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Reads the DATA column, which holds the file path, from the first row of the media store
     * entry; updateProfilePic needs a File, not a content URI.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only while it still points here, so destroying an older screen does
        // not wipe one that registered later.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The right-push animation reverses the left-push used when screens were opened from here.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onError(String errorMessage, String errorCode) {
        showToast(errorMessage);
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (errorCode.equals("401")) {
            getSessionManager().clearAllData();
            finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onFetchProfile(String status, ProfileResponse.Data data, String message) {
        this.data = data;
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (status.equals("false")) {
            showToast(message);
        } else {
            txtUserName.setText(data.getUser_details().getFirstname() + " " + data.getUser_details().getLastname());
            txtPhone.setText(data.getUser_details().getPhone());
            txtEmail.setText(data.getUser_details().getEmail());
            // An empty rides count shows 0; for example "" gives 0 and "12" is shown as is.
            if (!data.getUser_details().getRides().equals("")) {
                txtRideNumber.setText(data.getUser_details().getRides());
            } else {
                txtRideNumber.setText("0");
            }
            if (!data.getUser_details().getRatings().equals("")) {
                // Shown with one decimal in the default locale: "4" gives 4.0 and "3.87" gives
                // 3.9; an empty rating shows N/A.
                Float rating=Float.valueOf(data.getUser_details().getRatings());
                txtRatingNumber.setText(String.format("%.1f",rating));
            } else {
                txtRatingNumber.setText("N/A");
            }

            txtActiveSince.setText(AppUtils.getEventActiveSince(data.getUser_details().getActive_from()));
            // The server picture goes to the session and, when non-empty, into loadImage;
            // isUpdateImage is not set here, so this load alone does not start an upload.
            userImg=data.getUser_details().getPicture();
            getSessionManager().setUserImage(userImg);
            try {
                if (data.getUser_details().getPicture().length()>0) {
                    loadImage(imgUser, data.getUser_details().getPicture());
                }else {
                    imgUser.setBackground(getResources().getDrawable(R.drawable.user_dummy));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // A non-empty array shows the list, its heading and the view-all link; an empty one
            // shows only the no-past-rides text.
            if (data.getPast_rides().length > 0) {
                txtViewAllPastRides.setVisibility(View.VISIBLE);
                txtPastRides.setVisibility(View.VISIBLE);
                txtNoPastRides.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                showPastRides(data.getPast_rides());
            } else {
                txtViewAllPastRides.setVisibility(View.GONE);
                txtPastRides.setVisibility(View.GONE);
                txtNoPastRides.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the array in past_rides and builds a new adapter in showSpecific mode on each fetch,
     * replacing any earlier one.
     */
    private void showPastRides(ProfileResponse.Past_rides[] past_rides) {
        this.past_rides = past_rides;
        pastRidesAdapter = new PastRidesAdapter(ProfileActivity.this, past_rides,"showSpecific");
        recyclerView.setAdapter(pastRidesAdapter);
    }

    @Override
    public void onUpdateImage(String message, String userImgResponse) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getSessionManager().setUserImage(userImg);
        showToast("Profile picture updated successfully.");
    }

    @Override
    public void onLogoutResponse(String response) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getSessionManager().clearAllData();
        finishAffinity();
        startActivity(new Intent(context, LoginActivity.class));
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
