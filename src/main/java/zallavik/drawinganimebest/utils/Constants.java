package zallavik.drawinganimebest.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import zallavik.drawinganimebest.R;
import zallavik.drawinganimebest.util.ImageNetworkDialogInterface;
import zallavik.drawinganimebest.util.NetworkDialogInterface;

/**
 * The screen shown now (set by the fragments, read by MainActivity's back) and the "no internet"
 * dialogs.
 */
public class Constants {

    public static String currentFragment;
    public static String currentfavoriteFragment;

    public static void showNetworkDialog(Activity activity, NetworkDialogInterface listener) {
        showNoInternetDialog(activity, listener::onCheckNetwork, listener::onDialogBackPress);
    }

    public static void showImageNetworkDialog(Activity activity, ImageNetworkDialogInterface listener) {
        showNoInternetDialog(activity, listener::onImageCheckNetwork, listener::onImageDialogBackPress);
    }

    // Retry closes the dialog and calls retry; the back button or the back key calls back.
    private static void showNoInternetDialog(Activity activity, Runnable retry, Runnable back) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_no_internet, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> back.run());
        view.findViewById(R.id.btn_no_internet_retry).setOnClickListener(v -> {
            dialog.dismiss();
            retry.run();
        });
        view.findViewById(R.id.btn_no_internet_back).setOnClickListener(v -> dialog.cancel());
        dialog.show();
    }
}
