/*
 * Starts the server, then MainActivity, and checks that its first fragment is Fragment3 and that
 * its grid fills with the server's three categories.
 */
package zallavik.drawinganimebest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zallavik.drawinganimebest.fragment.Fragment3;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void startShowsTheCategoriesFromTheServer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Fragment3);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Waits for all 3 categories before laying out, so the first row exists.
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        // Layout gives the grid its row views; without it getChildAt(0) would return null.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        TextView firstName = grid.getChildAt(0).findViewById(R.id.tv_main_cat_name);
        // The expected label is capitalised, while other tests pass the category name as shapes.
        assertEquals("Shapes", firstName.getText().toString());
    }
}
