/*
 * Puts a slow picture behind TestServer: any upload whose name begins with this test's prefix is
 * answered on its own thread, and only after the release latch opens; served counts down once that
 * answer has gone out. Each grid test renames one picture in a data file to the slow name, opens
 * its screen, and binds a single row first to the slow item and then to the next one. After the
 * slow answer is let through and the main looper drained, the row must still hold the second
 * item's bitmap. One test instead checks that a row tapped during a full refresh starts nothing.
 */
package zallavik.drawinganimebest;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zallavik.drawinganimebest.database.DatabaseAccess;
import zallavik.drawinganimebest.model.FavModel;
import zallavik.drawinganimebest.utils.ConstantData;

/**
 * The three picture grids (categories, a category's images, favourites): a row rebound to another
 * item while its earlier picture is still coming shows only the new item's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class GridRebindTest {

    private Path data;
    /**
     * Opened by the rebind check, or by tearDown so that a waiting thread ends even when a test
     * fails.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counted down only after the slow picture has been written, so the check knows the late
     * answer really arrived.
     */
    private final CountDownLatch served = new CountDownLatch(1);
    /** A name never asked for before, so no cache holds it; its picture comes once released. */
    private final String slow = "slow" + System.nanoTime() + "_";

    @Before
    public void setUp() {
        data = TestServer.start();
        // A slow picture is answered from another thread, so the server goes on answering the rest.
        TestServer.answer("/uploads/", ex -> {
            // Names without the prefix are answered at once from the data folder.
            String name = ex.getRequestURI().getPath().substring("/uploads/".length());
            if (!name.startsWith(slow)) {
                send(ex, name);
                return;
            }
            new Thread(() -> {
                try {
                    // If release does not open within 10 seconds the exchange is left unanswered
                    // and served never counts down, which fails the await in the check.
                    if (release.await(10, TimeUnit.SECONDS)) {
                        send(ex, name.substring(slow.length()));
                        served.countDown();
                    }
                } catch (Exception e) {
                    // An exception here ends only this thread; the test notices it through served
                    // not counting down.
                    throw new IllegalStateException(e);
                }
            }).start();
        });
    }

    private void send(HttpExchange ex, String name) throws IOException {
        byte[] png = Files.readAllBytes(data.resolve("uploads").resolve(name));
        // The exact byte count is sent as the content length before the body; closing the exchange
        // ends the response.
        ex.sendResponseHeaders(200, png.length);
        ex.getResponseBody().write(png);
        ex.close();
    }

    @After
    public void tearDown() {
        // Frees any slow thread still waiting, whatever the test's outcome.
        release.countDown();
    }

    @Test
    public void categoriesRowShowsOnlyItsNewPicture() throws Exception {
        // categories.tsv names cat_shapes.png, so that category's picture becomes the slow one.
        rename("categories.tsv", "cat_shapes.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_category_screen).performClick();
        assertRebindShowsTheNewPicture(open(main, Activity_category.class));
    }

    @Test
    public void aCategoryTappedWhileTheGridRefreshesOpensNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_category_screen).performClick();
        Activity categories = open(main, Activity_category.class);
        RecyclerView grid = categories.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> grid.getChildCount() > 0);
        // After notifyDataSetChanged every holder counts as invalid until the next layout, and the
        // click lands on a child in that state.
        grid.getAdapter().notifyDataSetChanged();
        grid.getChildAt(0).performClick();
        // No recorded intent means the row ignored the tap rather than opening a category by a
        // stale position.
        assertNull(shadowOf(categories).getNextStartedActivity());
    }

    @Test
    public void imagesRowShowsOnlyItsNewPicture() throws Exception {
        rename("images.tsv", "img_101.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_category_screen).performClick();
        Activity categories = open(main, Activity_category.class);
        RecyclerView grid = categories.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // Layout creates the first row so it can be clicked to open that category's images.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        assertRebindShowsTheNewPicture(open(categories, Activity_sub_category.class));
    }

    @Test
    public void favouritesRowShowsOnlyItsNewPicture() throws Exception {
        // The renamed entry in images.tsv matches the slow favourite inserted below.
        rename("images.tsv", "img_101.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseAccess db = DatabaseAccess.getInstance(main);
        db.open();
        // Inserted in this order so the slow favourite is item 0 and img_102 item 1.
        for (String image : new String[]{slow + "img_101.png", "img_102.png"}) {
            FavModel fav = new FavModel();
            fav.categoryId = "1";
            fav.categoryName = "shapes";
            fav.image_url = ConstantData.UPLOAD_URL + image;
            db.insertFavData(fav);
        }
        db.close();
        main.findViewById(R.id.main_favourite_screen).performClick();
        assertRebindShowsTheNewPicture(open(main, Activity_fav_sub_main.class));
    }

    /** Gives the picture in the data file a slow name. */
    private void rename(String file, String picture) throws Exception {
        Path path = data.resolve(file);
        // Every occurrence of the name in the file is replaced.
        Files.writeString(path, Files.readString(path).replace(picture, slow + picture));
    }

    private static Activity open(Activity from, Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Binds a row to item 0 (slow), then to item 1; once item 0's picture comes, item 1's stays. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void assertRebindShowsTheNewPicture(Activity screen) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // A holder made by hand and bound directly, so the grid's own layout cannot rebind it in
        // between.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(row, 0);
        // Binding item 1 while item 0's picture is still held back is the rebind under test.
        adapter.onBindViewHolder(row, 1);
        ImageView image = row.itemView.findViewById(R.id.img_cat_main);
        // Item 1's picture is not slow, so it arrives first; this bitmap is the one that must
        // remain.
        TestServer.waitFor(() -> image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        release.countDown();
        assertTrue(served.await(10, TimeUnit.SECONDS));
        // For 1.5 seconds the main looper is drained every 20 ms, giving the late picture time to
        // reach the view if the adapter lets it through.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // assertSame compares identity: the drawable must hold the very bitmap seen before the
        // release.
        assertSame(shown, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
