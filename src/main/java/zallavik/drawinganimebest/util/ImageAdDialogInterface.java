package zallavik.drawinganimebest.util;

import androidx.appcompat.app.AlertDialog;

/**
 * Callback of the "watch a video to see more" dialog (Constant.showAdsImageDialog).
 */
public interface ImageAdDialogInterface {

    // The watch button was pressed; the listener dismisses the dialog.
    void onLoadMore(AlertDialog dialog);
}
