/*
 * Lists image categories in a RecyclerView using the same row layout as the image lists. Each row
 * shows a capitalised category name and a picture fetched by Glide from UPLOAD_URL plus the
 * category's image field. The holder keeps its current Glide target, so each bind can cancel the
 * previous load before starting the next. A row click passes the category under it to the
 * ClickInterface given at construction, and setArray swaps the whole list and redraws every row.
 */
package zallavik.drawinganimebest.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import zallavik.drawinganimebest.model.ModelCategory;
import zallavik.drawinganimebest.util.Constant;
import zallavik.drawinganimebest.utils.ConstantData;

public class SelectDrawImageCatAdapter extends RecyclerView.Adapter<SelectDrawImageCatAdapter.MyViewHolder> {

    private Activity context;
    /**
     * Must be non-null, because getItemCount and bind read it without checks.
     */
    private List<ModelCategory.Category> imgList;
    private ClickInterface clickInterface;

    public SelectDrawImageCatAdapter(Activity context,
                                     List<ModelCategory.Category> imgList,
                                     ClickInterface clickInterface) {
        this.context = context;
        this.imgList = imgList;
        this.clickInterface = clickInterface;
    }

    public void setArray(List<ModelCategory.Category> imgList) {
        this.imgList = imgList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses item_select_image, but only its image, name and spinner views are looked up here.
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_image, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.textView.setText(Constant.getCapitalizeString(imgList.get(position).name));
        // The spinner stays visible until onResourceReady hides it. There is no failure callback,
        // so a failed load keeps it showing.
        holder.progressImg.setVisibility(View.VISIBLE);

        // The row's earlier load is cleared first, so a recycled row gets only its new picture.
        Glide.with(context).clear(holder.target);
        holder.target = Glide.with(context)
                .asBitmap()
                .load(ConstantData.UPLOAD_URL + imgList.get(position).image)
                .skipMemoryCache(true)
                .skipMemoryCache(false)
                .into(new CustomTarget<Bitmap>() {
                    // Clearing leaves img_main untouched, so the previous bitmap remains visible
                    // until the new one is ready.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        holder.progressImg.setVisibility(View.GONE);
                        holder.img_main.setImageBitmap(resource);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return imgList.size();
    }

    public interface ClickInterface {
        /**
         * Receives only the view and the category, not a position.
         */
        void recItemClick(View view, ModelCategory.Category model);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView img_main;
        TextView textView;
        ProgressBar progressImg;
        /**
         * Target of the row's running load, kept so the next bind can pass it to Glide's clear. It
         * is null before the first load.
         */
        CustomTarget<Bitmap> target;

        MyViewHolder(View itemView) {
            super(itemView);
            progressImg = itemView.findViewById(R.id.progressImg);
            img_main = itemView.findViewById(R.id.img_cat_main);
            textView = itemView.findViewById(R.id.tv_main_cat_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The category is resolved through getAdapterPosition() when the click happens; a
            // pending position does nothing.
            if (clickInterface != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickInterface.recItemClick(v, imgList.get(getAdapterPosition()));
            }
        }
    }
}
