/*
 * Lists the user's favourite images in a RecyclerView. Each row shows a capitalised name and a
 * picture loaded by Glide from UPLOAD_URL plus the image field, with the heart always drawn as a
 * favourite. Every entry is treated as a favourite, so there is no favourite lookup. The adapter
 * only reports heart taps through onFavClick, and a changed list reaches it through setArray. Row
 * clicks go to recItemClick with the position and the image.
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

public class SelectFavImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    /**
     * The favourite images on display. getItemCount and bind read this list directly, so it must
     * be non-null.
     */
    private List<ModelImages.Image> imgList;
    private ClickInterface clickInterface;

    public SelectFavImageAdapter(Activity context, List<ModelImages.Image> imgList, ClickInterface clickInterface) {
        this.context = context;
        this.imgList = imgList;
        this.clickInterface = clickInterface;
    }

    /**
     * Replaces the list reference and rebinds every row, with no per-row notify.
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
        // If building the name throws, the error is printed and the row keeps its previous text.
        try {
            holder.textView.setText(Constant.getCapitalizeString(imgList.get(position).name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shown on every bind and hidden only when a bitmap arrives. No failure callback hides it.
        holder.progressImg.setVisibility(View.VISIBLE);
        try {
            // Bitmaps bypass the memory cache and go through a CustomTarget that sets img_main and
            // hides the spinner. The row's earlier load is cleared first, so a recycled row gets
            // only its new item's picture.
            Glide.with(context).clear(holder.target);
            holder.target = Glide.with(context)
                    .asBitmap()
                    .load(ConstantData.UPLOAD_URL + imgList.get(position).image)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Bitmap>() {
                        // Nothing is removed from img_main here, so a recycled row shows its old
                        // bitmap until the new one is ready.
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
        holder.img_fav.setVisibility(View.VISIBLE);

        Log.e("imgList1===", ConstantData.UPLOAD_URL + imgList.get(position).image);

        // Every row gets the filled heart, because this list holds only favourites.
        holder.img_fav.setImageResource(R.drawable.fav_red_unselect);

        // The favourite click passes the row's position when the click happens and the item at
        // that position; a pending position does nothing.
        holder.img_fav.setOnClickListener(view -> {
            int clicked = holder.getAdapterPosition();
            if (clickInterface != null && clicked != RecyclerView.NO_POSITION) {
                clickInterface.onFavClick(view, clicked, imgList.get(clicked));

            }
        });
    }

    /**
     * Has the same shape as the interface in SelectDrawImageAdapter but is a separate type, so a
     * host must implement each one it uses.
     */
    public interface ClickInterface {
        void recItemClick(View view, int pos, ModelImages.Image model);

        void onFavClick(View view, int pos, ModelImages.Image model);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * imgLock is looked up, but this adapter never sets its visibility, so it keeps the
         * layout's default.
         */
        ImageView img_main, imgLock, img_fav;
        TextView textView;
        ProgressBar progressImg;
        /**
         * The row's current Glide target, passed to clear on the next bind so a late result for
         * the old item cannot overwrite the new picture.
         */
        CustomTarget<Bitmap> target;

        MyViewHolder(View itemView) {
            super(itemView);
            imgLock = itemView.findViewById(R.id.imgLock);
            img_main = itemView.findViewById(R.id.img_cat_main);
            textView = itemView.findViewById(R.id.tv_main_cat_name);
            img_fav = itemView.findViewById(R.id.img_fav);
            progressImg = itemView.findViewById(R.id.progressImg);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickInterface != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Position and model are resolved through getAdapterPosition() when the click
                // happens; a pending position does nothing.
                clickInterface.recItemClick(v, getAdapterPosition(), imgList.get(getAdapterPosition()));
            }
        }
    }
}
