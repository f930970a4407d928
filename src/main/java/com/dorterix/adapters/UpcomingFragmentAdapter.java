/*
 * Binds events into RecyclerView rows with title, location, a start–end date range, a favourite
 * icon and an asynchronously loaded image. It uses the shared row layout and the same image
 * options as the other event lists. The pickup view is hidden in the holder constructor and stays
 * hidden, so rows here carry no status switching. A row tap requests the event detail, and the
 * favourite icon sends a toggle request with the row position, both through HomeListingInterface.
 * updateList swaps in a new list and rebinds everything.
 */
package com.dorterix.adapters;

import android.app.Activity;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorterix.interfaces.HomeListingInterface;
import com.dorterix.response.HomeListingResponse;
import com.dorterix.userapp.R;
import com.dorterix.utils.AppUtils;

import java.util.List;

public class UpcomingFragmentAdapter extends RecyclerView.Adapter<UpcomingFragmentAdapter.ItemViewHolder> {

    private Activity context;
    private HomeListingInterface homeListingInterface;
    private List<HomeListingResponse.Events> listEvents;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public UpcomingFragmentAdapter(Activity context, List<HomeListingResponse.Events> listEvents, HomeListingInterface homeListingInterface) {
        this.context = context;
        this.listEvents = listEvents;

        // The shared ImageLoader singleton must be initialised before loadImage runs.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.homeListingInterface = homeListingInterface;
        // The view is reset before loading to avoid a stale picture in a recycled row. Images are
        // cached in memory and on disk, EXIF orientation is honoured, and RGB_565 saves memory by
        // dropping alpha.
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

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView performs the attach.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_active_frag_items, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {

        holder.txtRallyName.setText(listEvents.get(position).getTitle());
        holder.txtLocation.setText(listEvents.get(position).getLocation());

        // For example, month and day parts "Oct"/"1" for the start and "Oct"/"3" for the end read
        // "Oct 1 - Oct 3". What each part looks like is decided by AppUtils.
        holder.txtMonth.setText(AppUtils.getMonth(listEvents.get(position).getStart_date()) + " " +
                AppUtils.getDay(listEvents.get(position).getStart_date()) + " - " +
                AppUtils.getMonth(listEvents.get(position).getEnd_date()) + " " +
                AppUtils.getDay(listEvents.get(position).getEnd_date()));

        // Any value other than "true" shows the unliked icon. A null value throws
        // NullPointerException.
        if (listEvents.get(position).getIs_fav().equals("true")) {
            holder.imgFav.setImageResource(R.drawable.ic_like);
        } else {
            holder.imgFav.setImageResource(R.drawable.ic_unlike);
        }

        // The load is asynchronous, so the picture may appear after the bind has finished.
        loadImage(holder.imgItem, listEvents.get(position).getImage());

        // Replaced on every bind. The captured position is used to read the list at click time.
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeListingInterface.fetchEventDetail(listEvents.get(position).getEvent_id(),
                        listEvents.get(position).getEvent_active());
            }
        });

        // The view stays GONE from holder creation, so this listener never receives a tap.
        holder.txtPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeListingInterface.requestPickup(listEvents.get(position));
            }
        });

        holder.imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "false" asks to mark the event as a favourite by sending "1", and anything else
                // sends "0". The adapter leaves the icon as it is until the row is rebound from
                // changed data.
                if (listEvents.get(position).getIs_fav().equals("false")) {
                    homeListingInterface.onFavEvent(listEvents.get(position).getEvent_id(),
                            "1",  position
                    );
                } else {
                    homeListingInterface.onFavEvent(listEvents.get(position).getEvent_id(),
                            "0",
                            position);
                }
            }
        });

    }

    /**
     * Delegates to the shared loader with this adapter's options. The listener does nothing, and a
     * synchronous exception is printed and swallowed.
     */
    private void loadImage(ImageView imageView, String imageUrl) {

        try {

            imageLoader.displayImage(imageUrl, imageView, options, new SimpleImageLoadingListener() {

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
    public int getItemCount() {
        // The count reflects the list reference currently held.
        return listEvents.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgFav, imgItem;
        private RelativeLayout rlMain;
        private TextView txtRallyName, txtLocation, txtPickup, txtMonth;

        public ItemViewHolder(View itemView) {
            super(itemView);

            imgFav = itemView.findViewById(R.id.imgFav);
            imgItem = itemView.findViewById(R.id.imgItem);
            rlMain = itemView.findViewById(R.id.rlMain);
            txtPickup = itemView.findViewById(R.id.txtPickup);
            // Hidden once per inflated row and never made visible during binding.
            txtPickup.setVisibility(View.GONE);
            txtRallyName = itemView.findViewById(R.id.txtRallyName);
            txtLocation = itemView.findViewById(R.id.txtLocation);
            txtMonth = itemView.findViewById(R.id.txtMonth);
        }
    }

    /**
     * Stores the given reference rather than a copy. notifyDataSetChanged then rebinds all rows,
     * refreshing the captured positions.
     */
    public void updateList(List<HomeListingResponse.Events> events) {
        listEvents = events;
        notifyDataSetChanged();
    }
}
