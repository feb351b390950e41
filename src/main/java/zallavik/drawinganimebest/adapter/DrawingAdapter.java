/*
 * Shows a list of image file paths as RecyclerView rows, decoding each file into a bitmap and
 * offering delete, share and open actions. The host passes the path list to the constructor and
 * registers a SetClickListener through setListener. Every click is forwarded to that listener with
 * a path read from the same list. The adapter never changes the list itself, so the host must edit
 * the list and notify the adapter after a delete before paths and positions line up again.
 */
package zallavik.drawinganimebest.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import zallavik.drawinganimebest.R;

public class DrawingAdapter extends RecyclerView.Adapter<DrawingAdapter.Holder> {

    /**
     * Backing list of file paths. The adapter only reads it, and positions passed to listeners
     * index into it.
     */
    private List<String> stringList;

    private Context context;

    public DrawingAdapter(Context context, List<String> stringList) {
        this.context = context;
        this.stringList = stringList;
    }

    /**
     * Stays null until setListener is called, and clicks before that are dropped by the null
     * checks.
     */
    private SetClickListener clickListener;

    public void setListener(SetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Delete and share receive the path and its position, while a plain row click receives only
     * the path.
     */
    public interface SetClickListener {
        void OnDeleteClick(String path, int position);

        void OnItemClick(String path);

        void OnShareClick(String path,int position);
    }

    public DrawingAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.mycreation_item, parent, false);
        return new DrawingAdapter.Holder(view);
    }

    public void onBindViewHolder(DrawingAdapter.Holder holder, final int position) {
        // Decodes the whole file on every bind with no sampling options. decodeFile returns null
        // for an unreadable path, which leaves the image empty.
        Bitmap myBitmap = BitmapFactory.decodeFile(stringList.get(position));
        holder.imageView.setImageBitmap(myBitmap);

        // Delete and share report the row's position when the click happens, together with the
        // path at that position. A row whose position is pending (removed, or not yet laid out
        // again) does nothing.
        holder.img_delete.setOnClickListener(view -> {
            int clicked = holder.getAdapterPosition();
            if (clickListener != null && clicked != RecyclerView.NO_POSITION) {
                clickListener.OnDeleteClick(stringList.get(clicked), clicked);
            }
        });
        holder.img_edit.setOnClickListener(view -> {
            int clicked = holder.getAdapterPosition();
            if (clickListener != null && clicked != RecyclerView.NO_POSITION) {
                clickListener.OnShareClick(stringList.get(clicked), clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size directly, so the list must not change without a
        // matching notify call.
        return stringList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView img_edit;
        ImageView imageView;
        ImageView img_delete;

        Holder(View view) {
            super(view);
            img_edit = view.findViewById(R.id.img_edit);
            imageView = view.findViewById(R.id.imageView);
            img_delete = view.findViewById(R.id.img_delete);
            // The edit slot is given a share icon, matching the OnShareClick that onBindViewHolder
            // wires to it.
            img_edit.setImageResource(R.drawable.share_1);
            // A row click looks up the path with getAdapterPosition() when the click happens, not
            // when the row was bound; a pending position does nothing.
            view.setOnClickListener(v -> {
                if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    clickListener.OnItemClick(stringList.get(getAdapterPosition()));

            });
        }
    }
}
