/*
 * Checks the favourites list in both its forms, the Activity_fav_sub_main screen and the fragment
 * shown inside MainActivity, against one fixture. favourites() writes four rows straight into the
 * app database, stored() reads back what remains, and row() lays out the grid to find a row by its
 * shown name. listRemoveAndOpen holds the shared checks, so both flows must show the same three
 * rows, remove the same two and hand the same image on through MyPrefs. Each flow then waits for
 * the drawing screen to show its first of three steps.
 */
package zallavik.drawinganimebest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import zallavik.drawinganimebest.database.DatabaseAccess;
import zallavik.drawinganimebest.fragment.Fragment_fav_drawing;
import zallavik.drawinganimebest.model.FavModel;
import zallavik.drawinganimebest.utils.ConstantData;

/** The favourites screens, activity and fragment flows, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    MainActivity main;

    @Before
    public void setUp() {
        TestServer.start();
        // Built after the server starts so the activity's first requests reach it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Stores a favourite the way the image list does; category 9 is unknown to the server. */
    private void favourites() {
        // Each row is category id, category name and image file; the two img_10x rows share
        // category 1, so removing one must leave the other.
        String[][] rows = {{"1", "shapes", "img_101.png"}, {"2", "faces", "img_201.png"},
                {"1", "shapes", "img_102.png"}, {"9", "gone", "img_901.png"}};
        // The database is opened and closed around the writes, as stored() does around its reads.
        DatabaseAccess db = DatabaseAccess.getInstance(main);
        db.open();
        for (String[] row : rows) {
            FavModel fav = new FavModel();
            fav.categoryId = row[0];
            fav.categoryName = row[1];
            fav.image_url = ConstantData.UPLOAD_URL + row[2];
            db.insertFavData(fav);
        }
        db.close();
    }

    private List<String> stored() {
        DatabaseAccess db = DatabaseAccess.getInstance(main);
        db.open();
        List<String> urls = new ArrayList<>();
        for (String url : db.getFavData()) {
            // Strips UPLOAD_URL so the assertions compare bare file names.
            urls.add(url.substring(ConstantData.UPLOAD_URL.length()));
        }
        db.close();
        return urls;
    }

    private static View row(RecyclerView grid, String name) {
        // Measuring and laying out makes the grid create the row views that getChildAt walks;
        // without it there are no children to search.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_main_cat_name)).getText().toString())) {
                return row;
            }
        }
        // Only rows currently laid out are searched, so a name that is not on screen fails here.
        throw new AssertionError("no row " + name);
    }

    /**
     * Three favourites show (the unknown category's is left out); the heart removes one, then the
     * row now third-to-second removes its own; a tap on the last hands it on through MyPrefs.
     */
    private void listRemoveAndOpen(RecyclerView grid) {
        // Three, not four: img_901 belongs to category 9, which the server does not know, yet the
        // later stored() check shows its row stays in the database.
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        row(grid, "Circle square triangle").findViewById(R.id.img_fav).performClick();
        // row() is called again after the first removal, so the heart is found by name in the
        // re-laid grid rather than at a stale position.
        row(grid, "Circle square bar").findViewById(R.id.img_fav).performClick();
        assertEquals(List.of("img_201.png", "img_901.png"), stored());
        assertEquals(1, grid.getAdapter().getItemCount());
        // The tap writes image name, ref id, category name and category id to MyPrefs, which the
        // assertion joins with | to compare in one go.
        row(grid, "Smile").performClick();
        SharedPreferences prefs = main.getSharedPreferences("MyPrefs", 0);
        assertEquals("img_201.png|201|faces|2", prefs.getString("sendImgNameSub", "") + "|" + prefs.getString("ref_id", "")
                + "|" + prefs.getString("category_name", "") + "|" + prefs.getString("category_id", ""));
    }

    private static void waitForSteps(View screen) {
        TextView steps = screen.findViewById(R.id.text_steps);
        // Step text starting with 1/3 shows the drawing screen has loaded the image's three steps
        // and is on the first.
        TestServer.waitFor(() -> steps.getText().toString().startsWith("1/3"));
    }

    @Test
    public void activityFlowListsRemovesAndOpensFavourites() {
        favourites();
        main.findViewById(R.id.main_favourite_screen).performClick();
        // Robolectric only records started activities, so the recorded intent is replayed into a
        // built activity.
        Activity screen = Robolectric.buildActivity(Activity_fav_sub_main.class, shadowOf(main).getNextStartedActivity()).setup().get();
        listRemoveAndOpen(screen.findViewById(R.id.recyclerView));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_fav_drawing.class.getName(), next.getComponent().getClassName());
        // The drawing activity is checked through its decor view, just as the fragment flow passes
        // its container.
        waitForSteps(Robolectric.buildActivity(Activity_fav_drawing.class, next).setup().get().getWindow().getDecorView());
    }

    /** Taps that come before the grid redraws after a heart's removal touch no other favourite. */
    @Test
    public void tapsBeforeTheGridRedrawsAfterARemovalTouchNoOtherFavourite() {
        favourites();
        main.findViewById(R.id.main_favourite_screen).performClick();
        Activity screen = Robolectric.buildActivity(Activity_fav_sub_main.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // The Smile row's view is captured before the removal, so the later taps reach a view the
        // grid has not yet rebound.
        View second = row(grid, "Smile");
        row(grid, "Circle square triangle").findViewById(R.id.img_fav).performClick();
        second.findViewById(R.id.img_fav).performClick();
        second.performClick();
        // Only img_101 is gone; the heart and the tap on the stale view neither remove img_201 nor
        // open a screen.
        assertEquals(List.of("img_201.png", "img_102.png", "img_901.png"), stored());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void fragmentFlowIsEmptyWithoutFavouritesThenListsRemovesAndOpens() {
        main.findViewById(R.id.main_favourites).performClick();
        // Called with an always-true condition, so only whatever waitFor runs before its first
        // check matters here.
        TestServer.waitFor(() -> true);
        RecyclerView empty = main.findViewById(R.id.recyclerView);
        assertEquals(0, empty.getAdapter().getItemCount());
        // The fixture is written after the first visit, so the second tap on the same tab must
        // read the database again rather than keep the empty list.
        favourites();
        main.findViewById(R.id.main_favourites).performClick();
        TestServer.waitFor(() -> true);
        listRemoveAndOpen(main.findViewById(R.id.recyclerView));
        // In this flow the tap replaces the container's fragment instead of starting an activity.
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Fragment_fav_drawing);
        waitForSteps(main.findViewById(R.id.container));
    }
}
