/*
 * Lists past rides from a profile response, giving each row a title, company name, reformatted
 * date, start time and rounded picture. showType sets how many rows appear: every ride for
 * "viewAll", otherwise at most ten. It is also passed, with the tapped position, to
 * PastRideActivity when a row is tapped. The ride array is fixed at construction, and images come
 * from the shared Universal Image Loader singleton.
 */
package com.dorterix.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorterix.response.ProfileResponse;
import com.dorterix.userapp.PastRideActivity;
import com.dorterix.userapp.R;
import com.dorterix.utils.AppUtils;

public class PastRidesAdapter extends RecyclerView.Adapter<PastRidesAdapter.ItemViewHolder> {
    private Activity context;
    /**
     * Compared case-insensitively with "viewAll" in getItemCount and forwarded unchanged to
     * PastRideActivity; a null value throws in getItemCount.
     */
    private String showType;
    private ProfileResponse.Past_rides[] past_rides;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public PastRidesAdapter(Activity context, ProfileResponse.Past_rides[] past_rides, String showType) {
        this.context = context;
        this.past_rides = past_rides;
        this.showType = showType;
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        // Like CategoriesAdapter, uses a 1000-pixel corner radius, so ride pictures smaller than
        // that are drawn round or oval; images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
                .displayer(new RoundedBitmapDisplayer(1000))
                .resetViewBeforeLoading(true)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @androidx.annotation.NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_past_rides_items, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ItemViewHolder holder, final int position) {
        holder.rlPastRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the index is sent, as a String extra: the fourth row sends "3". The
                // receiving activity must turn it back into a number and find the ride itself,
                // since the ride object is not passed.
                context.startActivity(new Intent(context, PastRideActivity.class).putExtra("showType", showType).putExtra("position", String.valueOf(position)));
            }
        });
        holder.txtRideName.setText(past_rides[position].getTitle());
        holder.txtUserName.setText(past_rides[position].getCompany_name());
        // These fields must be non-null. An empty string clears that view, since recycled rows
        // keep their previous content.
        if (!past_rides[position].getRide_date().equals("")) {
            // Asks AppUtils to read a yyyy-MM-dd value and write it as MMM dd, yyyy: abbreviated
            // month, two-digit day, comma, year.
            holder.txtDate.setText(AppUtils.convertDateTime(past_rides[position].getRide_date(), "yyyy-MM-dd", "MMM dd, yyyy"));
        } else {
            holder.txtDate.setText("");
        }

        if (!past_rides[position].getRide_started_at().equals("")) {
            // The pattern pair drops the seconds, so "07:45:30 PM" is asked to come out as "07:45
            // PM".
            holder.txtTime.setText(AppUtils.convertDate(past_rides[position].getRide_started_at(), "hh:mm:ss a", "hh:mm a"));
        } else {
            holder.txtTime.setText("");
        }
        if (!past_rides[position].getPicture().equals("")) {
            loadImages(past_rides[position].getPicture(), holder.imgRide);
        } else {
            // The loader shows no image for an empty URI and drops a load still pending for it.
            loadImages("", holder.imgRide);
        }
    }

    /**
     * The loader fetches asynchronously and its callbacks are empty; a synchronous exception is
     * printed and the row keeps its reset image.
     */
    private void loadImages(String icon, final ImageView imageView) {
        try {
            imageLoader.displayImage(icon, imageView, options, new SimpleImageLoadingListener() {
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // With 25 rides, "viewAll" or "VIEWALL" gives 25 rows and any other showType gives 10;
        // with 7 rides both give 7. In the capped mode, rides after the tenth are never bound.
        if (showType.equalsIgnoreCase("viewAll")) {
            return past_rides.length;
        } else {
            if (past_rides.length > 10) {
                return 10;
            } else {
                return past_rides.length;
            }
        }
    }

    /**
     * Caches the row's views once per inflated layout; the row container and picture use the
     * generic findViewById without a cast.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlPastRide;
        private ImageView imgRide;
        private TextView txtRideName;
        private TextView txtUserName;
        private TextView txtDate;
        private TextView txtTime;

        public ItemViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            rlPastRide = itemView.findViewById(R.id.rlPastRide);
            imgRide = itemView.findViewById(R.id.imgRide);
            txtRideName = (TextView) itemView.findViewById(R.id.txtRideName);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
        }
    }
}
