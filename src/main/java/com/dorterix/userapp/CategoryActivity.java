/*
 * Category picker screen: it fetches all categories through CategoriesPresenter and lists them in
 * a RecyclerView with CategoriesAdapter. It also carries the chosen category ids between three
 * places. initData seeds listCategoryId and FilterActivity.listCatId from the first FilterModel of
 * HomeListingActivity.listFilter. Apply copies listCategoryId into FilterActivity.listCatId, and
 * onBackPressed writes FilterActivity.listCatId back into the home filter. Both other screens are
 * reached through their static getInstance without null checks, so this screen relies on both
 * being alive while it runs.
 */
package com.dorterix.userapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorterix.adapters.CategoriesAdapter;
import com.dorterix.base.BaseActivity;
import com.dorterix.interfaces.CategoriesInterface;
import com.dorterix.models.FilterModel;
import com.dorterix.presenters.CategoriesPresenter;
import com.dorterix.response.CategoriesResponse;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements CategoriesInterface {

    private RelativeLayout rLayoutBack, rlProfile;
    private RelativeLayout rlApply, rlNoInternet;
    private RecyclerView recyclerView;
    private CategoriesAdapter categoriesAdapter;
    private CategoriesPresenter categoriesPresenter;
    private NestedScrollView scrollView;
    /**
     * Ids picked on this screen; initData recreates the list and seeds it from the home filter,
     * and it reaches FilterActivity only when Apply is pressed.
     */
    public List<String> listCategoryId = new ArrayList<>();
    private ImageView imgProfile;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Set in initData and not cleared here, so getInstance returns the most recently initialised
     * screen even after that screen has finished.
     */
    public static CategoryActivity instance;

    public static CategoryActivity getInstance() {
        return instance;
    }

    @Override
    protected void initView() {
        // Sets up the shared ImageLoader singleton with default settings before any image is
        // displayed.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // A corner radius of 1000 px exceeds half of any normal avatar size, so a square profile
        // image is drawn as a circle; RGB_565 stores 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(1000))
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        scrollView = findViewById(R.id.scrollView);
        rLayoutBack = findViewById(R.id.rLayoutBack);
        rlProfile = findViewById(R.id.rlProfile);
        rlApply = findViewById(R.id.rlApply);
        rlNoInternet = findViewById(R.id.rlNoInternet);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        imgProfile = findViewById(R.id.imgProfile);
    }

    @Override
    protected void initData() {
        categoriesPresenter = new CategoriesPresenter(getAPIInterface());
        categoriesPresenter.attachView(this);

        listCategoryId = new ArrayList<>();

        instance = this;

        // Preselect the categories of the current home filter
        if (HomeListingActivity.getInstance().listFilter.size() > 0) {
            // Only the first FilterModel is read. FilterActivity.listCatId gets a new list before
            // it is filled, so it holds its own copy of the ids; for example, home ids [3, 7]
            // leave both listCatId and listCategoryId as [3, 7].
            if (HomeListingActivity.getInstance().listFilter.get(0).getListCategyId().size() > 0) {
                Log.e("toString::", "toString::" + HomeListingActivity.getInstance().listFilter.get(0).getListCategyId().toString());
                FilterActivity.getInstance().listCatId = new ArrayList<>();
                FilterActivity.getInstance().listCatId.addAll(HomeListingActivity.getInstance().listFilter.get(0).getListCategyId());
                CategoryActivity.getInstance().listCategoryId.addAll(HomeListingActivity.getInstance().listFilter.get(0).getListCategyId());
                Log.e("toStringgg::", "toStringgg::" + FilterActivity.getInstance().listCatId.toString());
            }
        } else {
            // With no home filter, FilterActivity starts from an empty list, so the back handler
            // copies nothing unless Apply fills it.
            FilterActivity.getInstance().listCatId = new ArrayList<>();
        }

        // Without a network, no request is made: the list and the Apply button are hidden and the
        // no-internet panel is shown instead.
        if (isInternetAvailable()) {
            rlNoInternet.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            rlApply.setVisibility(View.VISIBLE);
            try {
                showProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            getAllCategories();
        } else {
            showToast(getString(R.string.api_error_internet));
            scrollView.setVisibility(View.GONE);
            rlApply.setVisibility(View.GONE);
            rlNoInternet.setVisibility(View.VISIBLE);
        }
    }

    private void getAllCategories() {
        categoriesPresenter.getAllCategories();
    }

    @Override
    protected void initListener() {
        rLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CategoryActivity.this, ProfileActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        rlApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCategories();
            }
        });
    }

    /**
     * Replaces FilterActivity.listCatId with a fresh copy of the picks, then leaves through
     * onBackPressed, which writes them into the home filter.
     */
    private void saveCategories() {
        FilterActivity.getInstance().listCatId = new ArrayList<>();
        FilterActivity.getInstance().listCatId.addAll(listCategoryId);
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // An empty stored image URL shows the bundled placeholder instead of starting a load.
            if (getSessionManager().getUserImage().length() > 0) {
                updateImage(getSessionManager().getUserImage());
            } else {
                imgProfile.setBackground(getResources().getDrawable(R.drawable.user_dummy));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateImage(String imageUrl) {
        Log.e("", "");
        try {
            // Loads asynchronously, using the memory and disk caching set in options.
            imageLoader.displayImage(imageUrl, imgProfile, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Copy the chosen categories back into the home filter
        if (FilterActivity.getInstance().listCatId.size() > 0) {
            Log.e("listCatId}}", "listCatId}}" + FilterActivity.getInstance().listCatId.toString());
            // Only a non-empty selection is written, so an empty listCatId leaves the home
            // filter's categories as they were. Pressing back without Apply writes back the ids
            // seeded in initData: home [3, 7] is cleared and refilled with [3, 7].
            if (HomeListingActivity.getInstance().listFilter.size() > 0) {
                HomeListingActivity.getInstance().listFilter.get(0).getListCategyId().clear();
                HomeListingActivity.getInstance().listFilter.get(0).getListCategyId().addAll(FilterActivity.getInstance().listCatId);
            } else {
                // With no home filter yet, a new FilterModel holding only the category ids becomes
                // its first entry.
                FilterModel filterModel = new FilterModel();
                filterModel.setListCategyId(FilterActivity.getInstance().listCatId);
                HomeListingActivity.getInstance().listFilter.add(filterModel);
            }
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onError(String message, String errorCode) {
        showToast(message);
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A 401 code ends the session: stored data is cleared, the task's activities are finished
        // and the login screen is opened.
        if (errorCode.equals("401")) {
            getSessionManager().clearAllData();
            finishAffinity();
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void getAllCategories(CategoriesResponse.Data[] data) {
        try {
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty result leaves the list without an adapter, so nothing is shown and no
        // message appears.
        if (data != null && data.length > 0) {
            categoriesAdapter = new CategoriesAdapter(CategoryActivity.this, data);
            recyclerView.setAdapter(categoriesAdapter);
        }
    }

    @Override
    protected Context getActivityContext() {
        return CategoryActivity.this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.layout_category;
    }
}
