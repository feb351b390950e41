/*
 * Lists downloadable drawing images in a RecyclerView. Each row shows a capitalised name, a
 * picture loaded by Glide from UPLOAD_URL plus the image field, a lock badge and a favourite
 * heart. Favourite state comes from favModel, a list of full image URLs, and setFavArray swaps
 * that list and redraws one row. setArray replaces the image list and redraws all rows. Row clicks
 * and heart clicks go to the ClickInterface given at construction, together with a position and
 * the ModelImages.Image.
 */
package zallavik.drawinganimebest.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

import zallavik.drawinganimebest.R;
import zallavik.drawinganimebest.model.ModelImages;
import zallavik.drawinganimebest.util.Constant;
import zallavik.drawinganimebest.utils.ConstantData;
import zallavik.drawinganimebest.utils.PrefManager;

public class SelectDrawImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Full URLs (UPLOAD_URL plus image name) of favourite images. An image counts as a favourite
     * only on an exact string match.
     */
    private List<String> favModel;
    private Activity context;
    private List<ModelImages.Image> imgList;
    private ClickInterface clickInterface;

    public SelectDrawImageAdapter(List<String> favModel, Activity context, List<ModelImages.Image> imgList,
                                  ClickInterface clickInterface) {
        this.favModel = favModel;
        this.context = context;
        this.imgList = imgList;
        this.clickInterface = clickInterface;
    }

    /**
     * Rebinds only the row at position, so the caller must pass the position of the item whose
     * favourite state changed.
     */
    public void setFavArray(List<String> favModel, int position) {
        this.favModel = favModel;
        notifyItemChanged(position);
    }

    /**
     * Replaces the list reference and rebinds every row. The list must be non-null because
     * getItemCount reads its size.
     */
    public void setArray(List<ModelImages.Image> imgList) {
        this.imgList = imgList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_image, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return imgList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        MyViewHolder holder = (MyViewHolder) holder1;
        // If the name lookup or capitalising throws, the error is printed and setText is skipped,
        // so a recycled row keeps its earlier text.
        try {
            holder.textView.setText(Constant.getCapitalizeString(imgList.get(position).name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The spinner is shown on every bind and hidden only in onResourceReady. No failure
        // callback is overridden, so a failed load leaves the spinner visible.
        holder.progressImg.setVisibility(View.VISIBLE);
        try {
            // skipMemoryCache(true) means a bitmap is never reused from Glide's memory cache, so
            // each bind loads it again. The CustomTarget sets the result straight onto img_main
            // and also hides the spinner. The row's earlier load is cleared first, so a recycled
            // row gets only its new item's picture.
            Glide.with(context).clear(holder.target);
            holder.target = Glide.with(context)
                    .asBitmap()
                    .load(ConstantData.UPLOAD_URL + imgList.get(position).image)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Bitmap>() {
                        // Clearing does nothing to img_main, so the previous bitmap stays in place
                        // until a new one arrives.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            holder.progressImg.setVisibility(View.GONE);
                            holder.img_main.setImageBitmap(resource);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        //---------show lock image-----------

        if (imgList.get(position).isVideo.equals(ConstantData.ACTIVE_VAL) ||
                (PrefManager.getAllUnlockedData(context) != null &&
                        PrefManager.getAllUnlockedData(context).contains(imgList.get(position).image))) {
            // The lock is hidden when isVideo equals ACTIVE_VAL or the image name is listed in
            // getAllUnlockedData. Otherwise it is shown. isVideo is called on directly, so it must
            // be non-null.
            holder.imgLock.setVisibility(View.GONE);
        } else {

            holder.imgLock.setVisibility(View.VISIBLE);
        }
        //---------show lock image-----------
        holder.img_fav.setVisibility(View.VISIBLE);

        Log.e("imgList1===", ConstantData.UPLOAD_URL + imgList.get(position).image);

        // Example: with favModel holding UPLOAD_URL + "cat.png", the row whose image is "cat.png"
        // gets fav_red_unselect and every other row gets un_fav_select_1. An empty favModel gives
        // un_fav_select_1 to every row.
        if (favModel.size() > 0) {
            if (favModel.contains(ConstantData.UPLOAD_URL + imgList.get(position).image)) {
                holder.img_fav.setImageResource(R.drawable.fav_red_unselect);
            } else {
                holder.img_fav.setImageResource(R.drawable.un_fav_select_1);
            }
        } else {
            holder.img_fav.setImageResource(R.drawable.un_fav_select_1);
        }

        holder.img_fav.setOnClickListener(view -> {
            if (clickInterface != null) {
                clickInterface.onFavClick(view, position, imgList.get(position));

            }
        });
    }

    /**
     * recItemClick fires on a row click and onFavClick on the heart. Both receive the clicked
     * view, a row position and that row's image.
     */
    public interface ClickInterface {
        void recItemClick(View view, int pos, ModelImages.Image model);

        void onFavClick(View view, int pos, ModelImages.Image model);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView img_main, imgLock, img_fav;
        TextView textView;
        ProgressBar progressImg;
        /**
         * Holds the target of the row's running Glide load, so the next bind can cancel it before
         * starting a new one. It is null before the first load.
         */
        CustomTarget<Bitmap> target;

        MyViewHolder(View itemView) {
            super(itemView);
            imgLock = itemView.findViewById(R.id.imgLock);
            img_main = itemView.findViewById(R.id.img_cat_main);
            textView = itemView.findViewById(R.id.tv_main_cat_name);
            img_fav = itemView.findViewById(R.id.img_fav);
            progressImg = itemView.findViewById(R.id.progressImg);
            // The holder itself handles row clicks, registered once when the view is created
            // rather than on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row click resolves position and model through getAdapterPosition() when the
            // click happens; a pending position does nothing.
            if (clickInterface != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickInterface.recItemClick(v, getAdapterPosition(), imgList.get(getAdapterPosition()));
            }
        }
    }
}
