package zallavik.drawinganimebest.util;

/**
 * Callbacks of the "no internet" dialog of the colouring screens (Constants.showImageNetworkDialog).
 */
public interface ImageNetworkDialogInterface {

    // The retry button was pressed.
    void onImageCheckNetwork();

    // The dialog was left with back.
    void onImageDialogBackPress();
}
