/*
 * Binds a caller-owned list of favourited events to the same row layout the active-events adapter
 * uses, with the pickup control hidden once per holder. Each row gets a title, location, a guarded
 * start–end date line, the heart icon and the event image. Row taps and heart taps pass the event
 * id, and for the heart a flag and the position, to the FavListingInterface given at construction,
 * which does the work. The list is read live by reference and replaced through updateList, which
 * rebinds all rows. Images come from the shared Universal Image Loader singleton.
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
import com.dorterix.interfaces.FavListingInterface;
import com.dorterix.response.FavListingResponse;
import com.dorterix.userapp.R;
import com.dorterix.utils.AppUtils;

import java.util.List;

public class FavFragmentAdapter extends RecyclerView.Adapter<FavFragmentAdapter.ItemViewHolder> {
    private Activity context;
    private List<FavListingResponse.Events> listEvents;
    private DisplayImageOptions options;
    /**
     * Shared process-wide singleton; the init in the constructor only configures it the first time
     * it runs in the process.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private FavListingInterface favListingInterface;

    public FavFragmentAdapter(Activity context, List<FavListingResponse.Events> listEvents, FavListingInterface favListingInterface) {
        this.context = context;
        this.listEvents = listEvents;
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        this.favListingInterface = favListingInterface;
        // resetViewBeforeLoading clears recycled image views before a new load starts, and RGB_565
        // halves bitmap memory by dropping alpha.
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
        // Same layout as ActiveFragmentAdapter, so both holders look up identical view ids.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_active_frag_items, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ItemViewHolder holder, final int position) {
        holder.txtRallyName.setText(listEvents.get(position).getTitle());
        holder.txtLocation.setText(listEvents.get(position).getLocation());
        // A null start date gives an empty line. Any exception thrown while formatting either date
        // is printed and also empties the line. Every path sets the text, so a recycled row never
        // keeps another event's dates.
        try {
            if (listEvents.get(position).getStart_date() != null) {
                holder.txtMonth.setText(AppUtils.getMonth(listEvents.get(position).getStart_date()) + " "
                        + AppUtils.getDay(listEvents.get(position).getStart_date()) + " - "
                        + AppUtils.getMonth(listEvents.get(position).getEnd_date()) + " "
                        + AppUtils.getDay(listEvents.get(position).getEnd_date()));
            } else {
                holder.txtMonth.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
            holder.txtMonth.setText("");
        }

        // Exact "true" shows ic_like and anything else shows ic_unlike; a null is_fav throws here,
        // outside the try above.
        if (listEvents.get(position).getIs_fav().equals("true")) {
            holder.imgFav.setImageResource(R.drawable.ic_like);
        } else {
            holder.imgFav.setImageResource(R.drawable.ic_unlike);
        }
        loadImage(holder.imgItem, listEvents.get(position).getImage());

        // Only the event id is passed here, while the active list also sends the event's active
        // flag.
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favListingInterface.fetchEventDetail(listEvents.get(position).getEvent_id());
            }
        });

        holder.txtPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favListingInterface.requestPickup(listEvents.get(position));
            }
        });

        holder.imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exact "false" sends "1"; anything else sends "0", so a row with is_fav "true"
                // sends "0". The bound position is passed along with the id.
                if (listEvents.get(position).getIs_fav().equals("false")) {
                    favListingInterface.onFavEvent(listEvents.get(position).getEvent_id(), "1", position);
                } else {
                    favListingInterface.onFavEvent(listEvents.get(position).getEvent_id(), "0", position);
                }
            }
        });

    }

    /**
     * The loader fetches asynchronously and has empty callbacks; an empty URI or a failed load
     * leaves the view blank, and a synchronous exception is printed.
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
     * Swaps the reference and rebinds every row; a null list makes the next getItemCount throw.
     */
    public void updateList(List<FavListingResponse.Events> listEvents) {
        this.listEvents = listEvents;
        notifyDataSetChanged();
    }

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
            // Hidden once per holder rather than on each bind; nothing in this adapter shows it
            // again, so recycled holders stay hidden.
            txtPickup.setVisibility(View.GONE);
            txtRallyName = (TextView) itemView.findViewById(R.id.txtRallyName);
            txtLocation = (TextView) itemView.findViewById(R.id.txtLocation);
            txtMonth = (TextView) itemView.findViewById(R.id.txtMonth);

        }
    }
}
