/*
 * Shows category rows, each with a name, a rounded icon and a checkbox, and keeps a collection of
 * selected category ids in step with taps. The starting checked state comes from the first entry
 * of HomeListingActivity's listFilter, reached through that activity's static getInstance. Each
 * tap adds or removes the row's cat_id in CategoryActivity's listCategoryId, also reached through
 * getInstance, so both activities must have live instances whenever rows bind or are tapped. This
 * adapter does not copy the seeded ids into listCategoryId. The category array is fixed at
 * construction; there is no update method.
 */
package com.dorterix.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.dorterix.response.CategoriesResponse;
import com.dorterix.userapp.CategoryActivity;
import com.dorterix.userapp.HomeListingActivity;
import com.dorterix.userapp.R;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ItemViewHolder> {
    private Activity act;
    /**
     * Fixed array from the response; its length is the row count, and a null array makes
     * getItemCount throw.
     */
    private CategoriesResponse.Data[] data;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public CategoriesAdapter(Activity act, CategoriesResponse.Data[] data) {
        this.act = act;
        this.data = data;
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.act));
        // Same options as the event adapters, plus RoundedBitmapDisplayer with a 1000-pixel corner
        // radius. Android limits corner radii to half a bitmap's sides, so icons smaller than that
        // come out fully round or oval.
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
        View v = LayoutInflater.from(act).inflate(R.layout.layout_category_items, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ItemViewHolder holder, final int position) {
        holder.txtCatName.setText(data[position].getCc_name());
        // Only the first filter entry is consulted. The box is checked when its category ids
        // contain this row's cat_id, compared with equals, and cleared otherwise, since recycled
        // rows keep their previous state.
        holder.checkType.setChecked(false);
        // Needed because get(0) on an empty list would throw; with no filter entry every box stays
        // unchecked.
        if (HomeListingActivity.getInstance().listFilter.size() > 0) {
            for (int i = 0; i < HomeListingActivity.getInstance().listFilter.get(0).getListCategyId().size(); i++) {
                // Ids must be equal objects: a String "5" and an Integer 5 would not match. The
                // loop has no break, so a duplicate id just sets true again.
                if (HomeListingActivity.getInstance().listFilter.get(0).getListCategyId().get(i).equals(data[position].getCat_id())) {
                    holder.checkType.setChecked(true);
                }
            }
        }

        // The bottom view shows on every row except the last. With 5 categories it is gone at
        // position 4 and visible at 0–3. Both branches are set because recycled holders keep their
        // visibility.
        if (position == data.length - 1) {
            holder.viewBottom.setVisibility(View.GONE);
        } else {
            holder.viewBottom.setVisibility(View.VISIBLE);
        }
        // getIcon must be non-null. An empty string clears the icon: the loader shows no image
        // for an empty URI and drops a load still pending for that view.
        if (data[position].getIcon().length() > 0) {
            loadImage(holder.imgCat, data[position].getIcon());
        } else {
            loadImage(holder.imgCat, "");
        }
        
        // A tap on the row flips the box by hand. setChecked does not fire the box's
        // OnClickListener, so this handler updates the id collection itself.
        holder.rlType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.checkType.isChecked()) {
                    holder.checkType.setChecked(false);
                    // remove does nothing when the id is not in the collection.
                    CategoryActivity.getInstance().listCategoryId.remove(data[position].getCat_id());
                } else {
                    holder.checkType.setChecked(true);
                    // The contains check keeps the same id from being added twice.
                    if (!CategoryActivity.getInstance().listCategoryId.contains(data[position].getCat_id()))
                        CategoryActivity.getInstance().listCategoryId.add(data[position].getCat_id());
                }
            }
        });

        // A tap on the box itself has already toggled it by the time onClick runs, so isChecked is
        // the new state: checked adds the id, unchecked removes it.
        holder.checkType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.checkType.isChecked()) {
                    if (!CategoryActivity.getInstance().listCategoryId.contains(data[position].getCat_id()))
                        CategoryActivity.getInstance().listCategoryId.add(data[position].getCat_id());
                } else {
                    CategoryActivity.getInstance().listCategoryId.remove(data[position].getCat_id());
                }
            }
        });
    }

    /**
     * Same loader call as the event adapters, with the rounded displayer coming from the options;
     * a synchronous exception is printed and the view keeps its reset state.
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
        return data.length;
    }

    /**
     * Caches the row's views once per inflated layout; viewBottom and imgCat rely on the generic
     * findViewById, so no cast is needed.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlType;
        private TextView txtCatName;
        private CheckBox checkType;
        private View viewBottom;
        private ImageView imgCat;

        public ItemViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            rlType = (RelativeLayout) itemView.findViewById(R.id.rlType);
            txtCatName = (TextView) itemView.findViewById(R.id.txtCatName);
            checkType = (CheckBox) itemView.findViewById(R.id.checkType);
            viewBottom = itemView.findViewById(R.id.viewBottom);
            imgCat = itemView.findViewById(R.id.imgCat);
        }
    }
}
