/*
 * Empty ViewModel subclass that holds no state and has no methods.
 */
package zallavik.drawinganimebest.fragment;

import androidx.lifecycle.ViewModel;

public class FragmentFavDrawingViewModel extends ViewModel {
}
