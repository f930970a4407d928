/*
 * Binds a caller-owned list of event records to rows of layout_active_frag_items, filling in
 * title, location, a start–end month/day line, a heart icon and a remote image. The pickup control
 * is always shown. Taps are not acted on here. The row, the pickup control and the heart each pass
 * data about the tapped event to the HomeListingInterface given at construction, and that
 * interface does the work. The list is read live by reference and swapped through updateList,
 * which rebinds every row. Images go through the Universal Image Loader singleton with memory and
 * disk caching.
 */
package com.dorterix.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorterix.interfaces.HomeListingInterface;
import com.dorterix.response.HomeListingResponse;
import com.dorterix.userapp.R;
import com.dorterix.utils.AppUtils;

import java.util.List;

public class ActiveFragmentAdapter extends RecyclerView.Adapter<ActiveFragmentAdapter.ItemViewHolder> {
    private Activity context;
    /**
     * Stored by reference, not copied, so getItemCount, every bind and every click read whatever
     * the list holds at that moment; changes show on screen only after a notify call such as the
     * one in updateList.
     */
    private List<HomeListingResponse.Events> listEvents;
    private DisplayImageOptions options;
    /**
     * Process-wide singleton shared with the other adapters; the init in the constructor
     * configures it only the first time, and later calls keep the existing configuration.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private HomeListingInterface homeListingInterface;

    public ActiveFragmentAdapter(Activity context, List<HomeListingResponse.Events> listEvents, HomeListingInterface homeListingInterface) {
        this.context = context;
        this.listEvents = listEvents;
        this.homeListingInterface = homeListingInterface;
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        // resetViewBeforeLoading blanks a recycled ImageView before the new URL loads, so a
        // previous row's picture doesn't linger. RGB_565 uses 2 bytes per pixel instead of 4,
        // halving bitmap memory but dropping alpha. considerExifParams applies the photo's EXIF
        // orientation.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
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
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout's own layout params are applied.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_active_frag_items, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ItemViewHolder holder, final int position) {
        holder.txtRallyName.setText(listEvents.get(position).getTitle());
        holder.txtLocation.setText(listEvents.get(position).getLocation());
        // Builds "month day - month day" from AppUtils applied to the start and end dates; both
        // dates go straight to AppUtils with no null check or catch.
        holder.txtMonth.setText(AppUtils.getMonth(listEvents.get(position).getStart_date()) + " "
                + AppUtils.getDay(listEvents.get(position).getStart_date()) + " - "
                + AppUtils.getMonth(listEvents.get(position).getEnd_date()) + " "
                + AppUtils.getDay(listEvents.get(position).getEnd_date()));
        Log.e("getIs_fav/////", "getIs_fav/////" + listEvents.get(position).getIs_fav());
        // Only the exact string "true" shows ic_like; "false" or any other text shows ic_unlike,
        // and a null is_fav throws. Both branches set the icon because holders are recycled.
        if (listEvents.get(position).getIs_fav().equals("true")) {
            holder.imgFav.setImageResource(R.drawable.ic_like);
        } else {
            holder.imgFav.setImageResource(R.drawable.ic_unlike);
        }
        loadImage(holder.imgItem, listEvents.get(position).getImage());

        // The listeners capture the position as bound and look the event up again at click time.
        // They stay matched to the row as long as every list change is followed by a notify.
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeListingInterface.fetchEventDetail(listEvents.get(position).getEvent_id(), listEvents.get(position).getEvent_active());
            }
        });

        // Set on every bind; FavFragmentAdapter inflates the same layout and hides this view.
        holder.txtPickup.setVisibility(View.VISIBLE);
        holder.txtPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeListingInterface.requestPickup(listEvents.get(position));
            }
        });

        holder.imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("getIs_fav}}", "getIs_fav}}" + listEvents.get(position).getIs_fav());
                // Exact "false" sends "1"; anything else sends "0". So a row whose is_fav is
                // "true" shows ic_like and a tap sends "0", while a row whose is_fav is "yes"
                // shows ic_unlike yet a tap still sends "0".
                if (listEvents.get(position).getIs_fav().equals("false")) {
                    homeListingInterface.onFavEvent(listEvents.get(position).getEvent_id(), "1",position);
                } else {
                    homeListingInterface.onFavEvent(listEvents.get(position).getEvent_id(), "0",position);
                }
            }
        });

    }

    /**
     * Hands the URL to the loader, which fetches asynchronously and sets the bitmap later. The
     * callbacks are empty, so an empty URI or a failed load leaves the view blank as the options
     * define. An exception thrown synchronously by displayImage is printed and the row keeps its
     * reset image.
     */
    private void loadImage(final ImageView imageView, String icon) {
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
        return listEvents.size();
    }

    /**
     * Replaces the reference and rebinds every row; passing null makes the next getItemCount
     * throw.
     */
    public void updateList(List<HomeListingResponse.Events> listEvents) {
        this.listEvents = listEvents;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once per inflated layout, so binds don't repeat findViewById.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgFav;
        private ImageView imgItem;
        private TextView txtRallyName;
        private TextView txtLocation;
        private TextView txtMonth;
        private TextView txtPickup;
        private RelativeLayout rlMain;

        public ItemViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);

            imgFav = (ImageView) itemView.findViewById(R.id.imgFav);
            imgItem = (ImageView) itemView.findViewById(R.id.imgItem);
            rlMain = (RelativeLayout) itemView.findViewById(R.id.rlMain);
            txtPickup = (TextView) itemView.findViewById(R.id.txtPickup);
            txtRallyName = (TextView) itemView.findViewById(R.id.txtRallyName);
            txtLocation = (TextView) itemView.findViewById(R.id.txtLocation);
            txtMonth = (TextView) itemView.findViewById(R.id.txtMonth);

        }
    }
}
