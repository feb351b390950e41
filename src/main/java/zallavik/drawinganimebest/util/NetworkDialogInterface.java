package zallavik.drawinganimebest.util;

/**
 * Callbacks of the "no internet" dialog (Constants.showNetworkDialog).
 */
public interface NetworkDialogInterface {

    // The retry button was pressed.
    void onCheckNetwork();

    // The dialog was left with back.
    void onDialogBackPress();
}
