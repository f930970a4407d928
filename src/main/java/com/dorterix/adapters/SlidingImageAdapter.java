/*
 * Shows up to five banners as swipeable pages, each with the event name, a formatted event date
 * and a large image. instantiateItem builds a page and adds it to the pager container, and returns
 * that same view as the page key. isViewFromObject and destroyItem rely on that key being the
 * view. A tap on a page passes the banner's event id and active flag to the HomeListingInterface
 * callback. Images load asynchronously through the ImageLoader singleton that the other adapters
 * also use.
 */
package com.dorterix.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorterix.interfaces.HomeListingInterface;
import com.dorterix.response.HomeListingResponse;
import com.dorterix.userapp.R;
import com.dorterix.utils.AppUtils;

import java.util.List;

public class SlidingImageAdapter extends PagerAdapter {

    /**
     * Read on every page build and on every click, so its contents at click time decide which
     * event is opened.
     */
    private List<HomeListingResponse.Banner> listImages;
    private LayoutInflater inflater;
    private Activity context;
    private HomeListingInterface homeListingInterface;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public SlidingImageAdapter(Activity context, List<HomeListingResponse.Banner> listImages, HomeListingInterface homeListingInterface) {
        // ImageLoader is a process-wide singleton, and it must be initialised before the
        // displayImage call in instantiateItem.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // There is no placeholder for an empty URI or a failed load, and the view is cleared
        // before each load. Images are cached in memory and on disk, EXIF orientation is applied,
        // and RGB_565 uses 2 bytes per pixel instead of 4 by dropping alpha.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
                .resetViewBeforeLoading(true)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        this.context = context;
        this.listImages = listImages;
        this.homeListingInterface = homeListingInterface;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The number of pages is capped at five. For example, 8 banners give 5 pages, 3 give 3,
        // and an empty list gives none.
        if (listImages.size() > 5) {
            return 5;
        } else {
            return listImages.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, because instantiateItem returns the inflated view itself
        // as the key. The inflated root must be a LinearLayout, or the cast throws
        // ClassCastException.
        return view == ((LinearLayout) object);
    }

    @Override
    public void   destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page view that was added in instantiateItem.
        container.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {

        // attachToRoot is false because the view is added to the container explicitly below.
        View imageLayout = inflater.inflate(R.layout.layout_sliding_images, view, false);
        TextView txtPickup = imageLayout.findViewById(R.id.txtPickup);
        TextView txtEventName = imageLayout.findViewById(R.id.txtEventName);
        TextView txtEventDate = imageLayout.findViewById(R.id.txtEventDate);
        RelativeLayout rlMain = imageLayout.findViewById(R.id.rlMain);

        // position is below getCount, so only the first five banners are ever read.
        txtEventName.setText(listImages.get(position).getEvent_name());
        txtEventDate.setText(AppUtils.getDate(listImages.get(position).getEvent_date()));

        // The click reads the list when it happens, at the page's index, rather than using a copy
        // taken at build time.
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               homeListingInterface.fetchEventDetail(listImages.get(position).getEvent_id(),
                       listImages.get(position).getEvent_active());
            }
        });

        final ImageView image = imageLayout.findViewById(R.id.image);
        try {
            // Any exception thrown synchronously is printed and swallowed, so the page is still
            // added even if its image never loads.
            imageLoader.displayImage(listImages.get(position).getLarge_img(), image, options, new SimpleImageLoadingListener() {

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

        // The page must be attached before it is returned, or the pager would hold a key with no
        // view on screen.
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null, with restoreState doing nothing, means no adapter state survives recreation.
     * Pages are rebuilt from the list.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
