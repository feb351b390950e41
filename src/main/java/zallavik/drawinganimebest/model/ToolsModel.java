package zallavik.drawinganimebest.model;

import android.graphics.Bitmap;

/**
 * One tool cell: icon shows while selected or pressed, un_select_icon otherwise. The preview
 * cell holds a bitmap instead of icons.
 */
public class ToolsModel {
    public int icon;
    public int un_select_icon;
    public boolean isSelect;
    public Bitmap bitmap;

    public ToolsModel(int icon, int un_select_icon) {
        this.icon = icon;
        this.un_select_icon = un_select_icon;
    }

    public ToolsModel(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setUn_select_icon(int un_select_icon) {
        this.un_select_icon = un_select_icon;
    }
}
