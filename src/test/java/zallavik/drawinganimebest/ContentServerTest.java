/*
 * Drives the category-image screen and the colouring screen against TestServer. Each screen is
 * opened by first writing the MyPrefs keys its calling screen would write, then building the
 * activity. setUp starts the server and keeps the data directory it returns, so a test can compare
 * what a screen shows with the files the server serves. Every check first waits with
 * TestServer.waitFor until the asynchronous answer has reached the views, and only then asserts.
 */
package zallavik.drawinganimebest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The content server's answers as the app's screens use them. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {

    /**
     * Data directory returned by TestServer.start; its uploads folder holds the PNGs the colouring
     * test decodes for comparison.
     */
    private Path data;

    @Before
    public void setUp() {
        data = TestServer.start();
    }

    /** Activity_sub_category for a category, with the prefs Activity_category writes. */
    private static Activity_sub_category openCategory(String id, String name) {
        // commit writes synchronously, so the keys are in place before the activity below is built
        // and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("sendImgIds", id).putString("sendImgName", name).commit();
        return Robolectric.buildActivity(Activity_sub_category.class).setup().get();
    }

    /** Activity_coloring for an image, with the prefs the image list writes. */
    private static Activity_coloring openColouring(String id, String image) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("ref_id", id).putString("sendImgNameSub", image)
                .putString("category_id", "1").putString("category_name", "shapes").commit();
        return Robolectric.buildActivity(Activity_coloring.class).setup().get();
    }

    @Test
    public void categoryShowsJustItsImages() {
        Activity_sub_category screen = openCategory("2", "faces");
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // Waits for exactly 3 items so the assertion never runs against an empty or partly filled
        // list; category 2 is expected to hold images 201 to 203 in that order.
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("201", "202", "203"),
                screen.fillimages.stream().map(i -> i.imageId).collect(Collectors.toList()));
    }

    @Test
    public void unknownIdsShowTheNoDataDialog() {
        // Ids 99 and 999 are not in the server's data, so each screen should show the no-data
        // dialog; closing the first one means the later wait on isShowing can only pass for the
        // second dialog.
        openCategory("99", "none");
        closeNoDataDialog();
        openColouring("999", "img_999.png");
        closeNoDataDialog();
    }

    /** Waits for the no-data dialog, then closes it with its OK button. */
    private static void closeNoDataDialog() {
        // Waits for the OK button as well as the dialog, since the click below needs the dialog's
        // content view in place.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_data_ok) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no_data_ok).performClick();
        // The OK button alone must be enough to dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adsConfigurationIsReadOnEachRequest() {
        Activity_sub_category adsOff = openCategory("1", "shapes");
        // With the server's starting settings ads are off, so once the ads detail has arrived the
        // container must still be empty.
        TestServer.waitFor(() -> adsOff.modelAdsDetail != null);
        assertEquals(0, ((ViewGroup) adsOff.findViewById(R.id.adContainer)).getChildCount());
        // Changes the served ads settings between two openings; an AdView on the second screen
        // shows the setting is fetched again rather than kept from the first request.
        TestServer.set("ads.properties", "admobId", "1");
        ViewGroup onAds = openCategory("1", "shapes").findViewById(R.id.adContainer);
        TestServer.waitFor(() -> onAds.getChildCount() == 1);
        assertTrue(onAds.getChildAt(0) instanceof AdView);
    }

    @Test
    public void stepsOfAnImageComeInTheirOrder() throws IOException {
        Activity_coloring screen = openColouring("104", "img_104.png");
        // The progress view turning GONE is taken as the end of loading, after which both lists
        // are read.
        TestServer.waitFor(() -> screen.findViewById(R.id.relProgress).getVisibility() == View.GONE);
        List<String> names = screen.imageStepsList.stream().map(s -> s.image).collect(Collectors.toList());
        assertEquals(Arrays.asList("b_1.png", "b_2.png", "img_104.png"), names);
        // Each bitmap is compared pixel for pixel with the same file decoded straight from the
        // uploads folder, so order and content are both checked; the file name is the failure
        // message.
        for (int i = 0; i < names.size(); i++) {
            byte[] png = Files.readAllBytes(data.resolve("uploads").resolve(names.get(i)));
            assertTrue(names.get(i), screen.bitmapList.get(i).sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
        }
    }
}
