/*
 * Shows a row of drawing-tool buttons built from ToolsModel entries, each with a selected icon and
 * an unselected icon. Bind picks the icon from isSelect. A touch listener shows the pressed icon
 * on finger down and the unselected icon on finger up, then reports the tool's position to the
 * listener given at construction. setArray swaps in a new tool list and redraws every row, so a
 * selection change appears only once an updated list is passed in.
 */
package zallavik.drawinganimebest.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import zallavik.drawinganimebest.R;
import zallavik.drawinganimebest.model.ToolsModel;

public class HeaderToolsAdapter extends RecyclerView.Adapter<HeaderToolsAdapter.Holder> {
    private List<ToolsModel> toolsModelList;
    private Activity context;

    public HeaderToolsAdapter(Activity context, List<ToolsModel> toolsModelList, SetClickListener setClickListener) {
        this.context = context;
        this.toolsModelList = toolsModelList;
        this.clickListener = setClickListener;
    }

    /**
     * Assigned in the constructor and may be null, which the touch handler checks before calling
     * it.
     */
    private SetClickListener clickListener;

    public interface SetClickListener {
        /**
         * Receives the tool index and its button, so the caller can change the button's look
         * directly.
         */
        void OnItemClick(int pos, ImageView imageView);
    }

    @NonNull

    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tools, parent, false);
        return new Holder(view);
    }

    public void onBindViewHolder(@NonNull Holder holder, int position) {

        if (toolsModelList.get(position).isSelect) {
            holder.imageView.setImageResource(toolsModelList.get(position).icon);
        } else {
            holder.imageView.setImageResource(toolsModelList.get(position).un_select_icon);
        }

        // Returning true consumes every touch event, so no click listener on the button runs.
        // ACTION_CANCEL and ACTION_MOVE fall through the switch, so a cancelled press keeps the
        // pressed icon until the next bind.
        holder.imageView.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // PRESSED
                    holder.imageView.setImageResource(toolsModelList.get(position).icon);
                    break;

                case MotionEvent.ACTION_UP:

                    // On release the icon returns to un_select_icon whatever isSelect holds, and
                    // stays that way until the row is bound again.
                    holder.imageView.setImageResource(toolsModelList.get(position).un_select_icon);
                    if (clickListener != null) {
                        clickListener.OnItemClick(position, holder.imageView);
                    }
                    break;
            }

            return true;
        });

    }

    @Override
    public int getItemCount() {
        return toolsModelList.size();
    }

    /**
     * Replaces the list reference rather than its contents, then rebinds all rows.
     */
    public void setArray(List<ToolsModel> toolsModelList) {
        this.toolsModelList = toolsModelList;
        notifyDataSetChanged();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageButton imageView;
        LinearLayout cell;

        Holder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
            cell = itemView.findViewById(R.id.cell);

        }
    }

}
