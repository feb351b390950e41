package zallavik.drawinganimebest.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zallavik.drawinganimebest.R;
import zallavik.drawinganimebest.model.ToolsModel;

/**
 * Static helpers shared by the screens.
 */
public class Constant {

    // The text with its first letter in upper case.
    public static String getCapitalizeString(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    private static RequestQueue requestQueue;

    // The one request queue of the app, started on first use and kept while the app runs, so its
    // dispatcher threads are not started again for every request.
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    // Tells that the server has nothing for the request; OK closes it.
    public static void showNoDataDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_no_data, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        view.findViewById(R.id.btn_no_data_ok).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    // Asks to watch a video to unlock an image; Watch hands the dialog to the listener, which
    // dismisses it.
    public static void showAdsDialog(Activity activity, CreationDialogInterface listener) {
        AlertDialog dialog = showWatchVideoDialog(activity, R.string.images_watch_to_unlock);
        dialog.findViewById(R.id.btn_watch_video).setOnClickListener(v -> listener.onCreationDialogDismiss(dialog));
    }

    // Asks to watch a video to see more images; Watch hands the dialog to onLoadMore.
    public static void showAdsImageDialog(Activity activity, ImageAdDialogInterface listener) {
        AlertDialog dialog = showWatchVideoDialog(activity, R.string.images_watch_to_see_more);
        dialog.findViewById(R.id.btn_watch_video).setOnClickListener(v -> listener.onLoadMore(dialog));
    }

    private static AlertDialog showWatchVideoDialog(Activity activity, int messageId) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_watch_video, null);
        ((TextView) view.findViewById(R.id.tv_watch_video_message)).setText(messageId);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        view.findViewById(R.id.btn_watch_video_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }

    /**
     * Header tools of the colouring screen, in the order its switch reads: 0 exit, 1 eraser,
     * 2 clear, 3 favourite, 4 save, 5 show or hide the bottom row.
     */
    public static List<ToolsModel> getHeaderModel() {
        List<ToolsModel> list = new ArrayList<>();
        list.add(new ToolsModel(R.drawable.col_exit_select, R.drawable.col_exit_unselect));
        list.add(new ToolsModel(R.drawable.col_eraser_select, R.drawable.col_eraser_unselect));
        list.add(new ToolsModel(R.drawable.col_clear_select, R.drawable.col_clear_unselect));
        list.add(new ToolsModel(R.drawable.un_fav_select, R.drawable.un_fav_select_1));
        list.add(new ToolsModel(R.drawable.col_save_select, R.drawable.col_save_unselect));
        list.add(new ToolsModel(R.drawable.ic_more_horiz_black_24dp, R.drawable.ic_more_horiz_black_24dp));
        return list;
    }

    /**
     * Bottom tools in reverse: the screens append the preview cell and reverse the list, giving
     * 1 brush, 2 colour, 3 stroke, 4 hint show/hide, 5 zoom.
     */
    public static List<ToolsModel> getBottomModel() {
        List<ToolsModel> list = new ArrayList<>();
        list.add(new ToolsModel(R.drawable.col_zoom_select, R.drawable.col_zoom_unselect));
        list.add(new ToolsModel(R.drawable.select_hide_view, R.drawable.un_select_hide_view));
        list.add(new ToolsModel(R.drawable.col_stroke_select, R.drawable.col_stroke_unselect));
        list.add(new ToolsModel(R.drawable.col_colour_select, R.drawable.col_colour_unselect));
        list.add(new ToolsModel(R.drawable.col_brush_select, R.drawable.col_brush_unselect));
        return list;
    }

    /**
     * Label text as shown, e.g. "3/10\nSteps" or a stroke width.
     */
    public static String getTextString(String text) {
        return text;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Shows the picture in a dialog; a tap on it closes the dialog.
     */
    public static void displayImageDialog(Activity activity, Bitmap bitmap) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(view -> dialog.dismiss());
        dialog.setContentView(imageView);
        dialog.show();
    }

    /**
     * Sends the image at path through a chooser. The receiving app gets a content URI with read
     * permission from the manifest's FileProvider, whose folders res/xml/file_paths.xml lists
     * (ColorDrawing and the app's external files dir).
     */
    public static void shareImage(String path, Activity activity) {
        Uri uri = FileProvider.getUriForFile(activity, "zallavik.drawinganimebest.fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)));
    }
}
