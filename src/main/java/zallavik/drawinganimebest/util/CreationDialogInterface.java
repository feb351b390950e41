package zallavik.drawinganimebest.util;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

/**
 * Callback of the "watch a video to unlock" dialog. Constant.showAdsDialog calls the AlertDialog
 * variant; the listener dismisses the dialog.
 */
public interface CreationDialogInterface {

    void onCreationDialogDismiss(AlertDialog dialog);

    void onCreationDialogDismiss(Dialog dialog);
}
