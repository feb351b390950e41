package zallavik.drawinganimebest.fragment;

import androidx.lifecycle.ViewModel;

/**
 * ViewModel of Fragment4; the screen keeps its state in its own fields.
 */
public class Fragment4ViewModel extends ViewModel {
}
