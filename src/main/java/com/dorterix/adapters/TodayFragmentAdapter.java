/*
 * Binds a list of events into RecyclerView rows, showing title, location, a start–end date range,
 * a favourite icon, an image and a status area. The status area switches between a start time, a
 * pickup button and an end label according to each event's active value. Each bind attaches three
 * click handlers that report to HomeListingInterface: open the detail, request a pickup, and
 * toggle the favourite. The adapter never changes favourite or status itself; the row changes only
 * when it is rebound from updated data. updateList swaps the backing list and rebinds every row.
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

public class TodayFragmentAdapter extends RecyclerView.Adapter<TodayFragmentAdapter.ItemViewHolder> {

    private HomeListingInterface homeListingInterface;
    private Activity context;
    private List<HomeListingResponse.Events> listEvents;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;


    public TodayFragmentAdapter(Activity context, List<HomeListingResponse.Events> listEvents, HomeListingInterface homeListingInterface) {
        this.context = context;
        this.listEvents = listEvents;
        this.homeListingInterface = homeListingInterface;
        // Initialises the shared ImageLoader singleton before any row loads an image.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // The view is reset before each load, so a recycled row does not briefly show the previous
        // row's picture. RGB_565 halves memory per pixel at the cost of alpha.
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
        // The parent is passed only to get layout params. RecyclerView attaches the row itself, so
        // attachToRoot is false.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_active_frag_items, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {

        holder.txtRallyName.setText(listEvents.get(position).getTitle());
        holder.txtLocation.setText(listEvents.get(position).getLocation());

        // The text is start month, start day, " - ", end month, end day. For example, if AppUtils
        // gives "Mar" and "5" for the start and "Mar" and "7" for the end, the row reads "Mar 5 -
        // Mar 7".
        holder.txtMonth.setText(AppUtils.getMonth(listEvents.get(position).getStart_date()) + " " +
                AppUtils.getDay(listEvents.get(position).getStart_date()) + " - " +
                AppUtils.getMonth(listEvents.get(position).getEnd_date()) + " " +
                AppUtils.getDay(listEvents.get(position).getEnd_date()));

        // Only the exact string "true" shows the liked icon; any other value shows the unliked
        // one. A null value throws NullPointerException here.
        if (listEvents.get(position).getIs_fav().equals("true")) {
            holder.imgFav.setImageResource(R.drawable.ic_like);
        } else {
            holder.imgFav.setImageResource(R.drawable.ic_unlike);
        }

        // Show start time, pickup button or end label depending on the event's active state
        if (listEvents.get(position).getEvent_active().equals("0")) {
            holder.txtPickup.setVisibility(View.GONE);
            holder.txtActiveTime.setVisibility(View.VISIBLE);
            holder.txtActiveTime.setText("Starts at: "+listEvents.get(position).getStart_time());
            holder.txtEnd.setVisibility(View.GONE);
            // The colour is set only in this branch. The other two branches hide txtActiveTime, so
            // its colour does not matter there.
            holder.txtActiveTime.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else if (listEvents.get(position).getEvent_active().equals("1")){
            holder.txtPickup.setVisibility(View.VISIBLE);
            holder.txtActiveTime.setVisibility(View.GONE);
            holder.txtEnd.setVisibility(View.GONE);
        } else  if (listEvents.get(position).getEvent_active().equals("2")){
            holder.txtPickup.setVisibility(View.GONE);
            holder.txtActiveTime.setVisibility(View.GONE);
            holder.txtEnd.setVisibility(View.VISIBLE);
        }


        loadImage(holder.imgItem, listEvents.get(position).getImage());

        // Listeners are replaced on every bind and capture the bind-time position. A click
        // therefore reads whatever event sits at that index when it happens.
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeListingInterface.fetchEventDetail(listEvents.get(position).getEvent_id(),
                        listEvents.get(position).getEvent_active());
            }
        });

        holder.txtPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole event object is handed over, not just its id.
                homeListingInterface.requestPickup(listEvents.get(position));
            }
        });


        holder.imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "false" sends "1" to mark the event as a favourite, and any other value sends
                // "0". The position is passed so the caller can refresh that row.
                if (listEvents.get(position).getIs_fav().equals("false")) {
                    homeListingInterface.onFavEvent(listEvents.get(position).getEvent_id(),
                            "1", position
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
     * Starts an asynchronous load with the adapter's shared options. The listener callbacks are
     * empty, so only the library's own display affects the view. Exceptions thrown synchronously
     * are printed and swallowed.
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
        // The count follows the current list, so it changes only after updateList or after the
        // caller changes the list it passed in.
        return listEvents.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById
     * calls.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgFav, imgItem;
        private RelativeLayout rlMain;
        private TextView txtRallyName, txtLocation, txtPickup, txtMonth, txtActiveTime,txtEnd;

        public ItemViewHolder(View itemView) {
            super(itemView);

            imgFav = itemView.findViewById(R.id.imgFav);
            imgItem = itemView.findViewById(R.id.imgItem);
            rlMain = itemView.findViewById(R.id.rlMain);
            txtPickup = itemView.findViewById(R.id.txtPickup);
            txtRallyName = itemView.findViewById(R.id.txtRallyName);
            txtLocation = itemView.findViewById(R.id.txtLocation);
            txtMonth = itemView.findViewById(R.id.txtMonth);
            txtActiveTime=itemView.findViewById(R.id.txtActiveTime);
            txtEnd=itemView.findViewById(R.id.txtEnd);
        }
    }

    /**
     * Stores the caller's list reference rather than a copy. notifyDataSetChanged then rebinds
     * every visible row, which refreshes positions captured in the click listeners.
     */
    public void updateList(List<HomeListingResponse.Events> events) {
        listEvents = events;
        notifyDataSetChanged();
    }

}
