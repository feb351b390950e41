/*
 * Tests the saved-drawings list and the ShareImage pager, opened from MainActivity's My drawings
 * button, over three PNG files written to a ColorDrawing folder in external storage. Each file i
 * is 10 + i pixels wide and older by i seconds, so a row's bitmap width tells which file it shows.
 * open() replays each started intent into a built activity after checking its target class, and
 * assertSends follows a share from the chooser intent to the bytes behind its content URI. Further
 * tests cover deletes, taps on rows left stale by a delete, Constant.shareImage on a file outside
 * that folder, and ShareImage's back button.
 */
package zallavik.drawinganimebest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import zallavik.drawinganimebest.util.Constant;

/** My drawings and ShareImage, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyDrawingsTest {

    MainActivity main;
    /**
     * Indexed newest first; the tests check these paths on disk after deletes.
     */
    File[] files = new File[3];

    /**
     * Three saved drawings, as a colouring screen's save names them; files[0] is the newest.
     * FileProvider keeps its roots in a static cache, stale once a test has a new storage dir.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Reflection on FileProvider's private static sCache; clearing it makes the next lookup
        // rebuild the roots for this test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File dir = new File(Environment.getExternalStorageDirectory(), "ColorDrawing");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            // The names are 1000.jpg, 999.jpg and 998.jpg, so the newest file also has the highest
            // name.
            files[i] = new File(dir, (1000 - i) + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(10 + i, 10, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Times of 100000000, 99999000 and 99998000 ms set the age order explicitly instead of
            // relying on write order.
            files[i].setLastModified(100_000_000L - i * 1000L);
        }
    }

    private Activity open(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails, naming the class, if a different screen was started.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private Activity myDrawings() {
        main.findViewById(R.id.main_my_drawings).performClick();
        return open(main, Activity_my_creation.class);
    }

    private static View row(RecyclerView list, int i) {
        // Layout creates the row views that getChildAt returns; before it the list has no
        // children.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    /** Width of the picture a row or page shows: file i is 10 + i pixels wide. */
    private static int width(View view) {
        ImageView image = view.findViewById(R.id.imageView);
        // Rows show their picture in imageView and pager pages in img_full_screen; whichever
        // exists is read.
        image = image != null ? image : view.findViewById(R.id.img_full_screen);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    /** The chooser's ACTION_SEND carries a content URI this app's resolver can read: the file's bytes. */
    private static void assertSends(Activity from, File file) throws IOException {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Without the read grant the receiving app could not open the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the resolver shows the provider maps the URI back to the same file.
        try (InputStream in = from.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void listsNewestFirstOpensFullScreenSwipesAndShares() throws IOException {
        Activity screen = myDrawings();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // The edit icon on row 2 shares that row's file directly, so the oldest file must be sent.
        row(list, 2).findViewById(R.id.img_edit).performClick();
        assertSends(screen, files[2]);

        // Tapping row 1 opens ShareImage; its first share must be files[1], showing the pager
        // starts at the tapped picture.
        row(list, 1).performClick();
        Activity share = open(screen, ShareImage.class);
        ViewPager pager = share.findViewById(R.id.share_view_pager);
        share.findViewById(R.id.btn_share).performClick();
        assertSends(share, files[1]);
        // After the leftward swipe the pager must be on the next, older picture.
        swipe(pager);
        share.findViewById(R.id.btn_share).performClick();
        assertSends(share, files[2]);
        // Every page the pager has created must show a decoded bitmap at least 10 pixels wide.
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue(width(pager.getChildAt(i)) >= 10);
        }
    }

    /** A finger drag from right to left across the pager. */
    private static void swipe(View pager) {
        pager.measure(1080, 1600);
        pager.layout(0, 0, 1080, 1600);
        int[][] moves = {{MotionEvent.ACTION_DOWN, 900}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 100}};
        for (int i = 0; i < moves.length; i++) {
            // Events 20 ms apart at y 800 move x from 900 to 100, a drag of 800 pixels.
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 20L, moves[i][0], moves[i][1], 800, 0));
        }
    }

    @Test
    public void deleteRemovesTheFileAndRowThenTheRightNextRow() {
        Activity screen = myDrawings();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Deleting row 0 removes the 10-pixel file; the row now at position 0 must be the 11-pixel
        // files[1], not a leftover.
        row(list, 0).findViewById(R.id.img_delete).performClick();
        assertEquals(11, width(row(list, 0)));
        row(list, 0).findViewById(R.id.img_delete).performClick();
        // Two deletes leave one row, and only files[2] remains on disk.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(files[2].exists() && !files[1].exists() && !files[0].exists());
    }

    /** Taps that come before the list redraws after a delete touch no other file. */
    @Test
    public void tapsBeforeTheListRedrawsAfterADeleteTouchNoOtherFile() {
        Activity screen = myDrawings();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A view captured before the delete; the taps below reach it before any relayout.
        View second = row(list, 1);
        list.getChildAt(0).findViewById(R.id.img_delete).performClick();
        second.findViewById(R.id.img_delete).performClick();
        second.findViewById(R.id.img_edit).performClick();
        second.performClick();
        // Only the first delete takes effect; the stale row deletes, shares and opens nothing.
        assertTrue(!files[0].exists() && files[1].exists() && files[2].exists());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** A colouring screen's share writes to .share in the app's external files dir: readable too. */
    @Test
    public void shareOfAFileInTheAppsShareFolderIsReadable() throws IOException {
        // This path lies in the app's external files dir rather than in ColorDrawing, so sharing
        // must work from both places.
        File shared = new File(main.getExternalFilesDir(null), ".share/1.jpg");
        shared.getParentFile().mkdirs();
        Files.copy(files[0].toPath(), shared.toPath());
        Constant.shareImage(shared.getPath(), main);
        assertSends(main, shared);
    }

    @Test
    public void backAfterSavingReturnsToStartElseJustCloses() {
        // Runs once with IsDrawing true and once with false, each on a fresh ShareImage.
        for (boolean isDrawing : new boolean[]{true, false}) {
            Intent intent = new Intent(main, ShareImage.class).putExtra("imagePath", files[1].getPath()).putExtra("IsDrawing", isDrawing);
            ShareImage share = Robolectric.buildActivity(ShareImage.class, intent).setup().get();
            share.findViewById(R.id.btn_back).performClick();
            assertTrue(share.isFinishing());
            Intent next = shadowOf(share).getNextStartedActivity();
            // With IsDrawing true, back must start MainActivity; otherwise nothing is started and
            // ShareImage only finishes.
            assertEquals(isDrawing ? MainActivity.class.getName() : null, next == null ? null : next.getComponent().getClassName());
        }
    }
}
