/*
 * Drives MainActivity under Robolectric to the colouring screen of image 101, and checks what that
 * screen does when it is pressed, stroked and read back as pixels, icons and database rows. It
 * reaches the screen from the category list or, for the favourites variant, from a favourite row
 * that openList inserts first. Every test starts with TestServer.start(), so deleted uploads and
 * answer() overrides from one test never reach the next. Most actions go through press() or
 * stroke(), which send raw touch events and then run the main looper, so pending UI work is done
 * before the assertions read the screen. Reads use activity.findViewById, so they see whichever
 * fragment is in R.id.container at that moment.
 */
package zallavik.drawinganimebest.fragment;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.colorpickerview.ColorPickerView;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zallavik.drawinganimebest.MainActivity;
import zallavik.drawinganimebest.R;
import zallavik.drawinganimebest.ShareImage;
import zallavik.drawinganimebest.TestServer;
import zallavik.drawinganimebest.database.DatabaseAccess;
import zallavik.drawinganimebest.model.FavModel;
import zallavik.drawinganimebest.utils.ConstantData;
import zallavik.drawinganimebest.view.DrawView;

/**
 * The colouring screen's fragment variants inside MainActivity, against the content server stand-in:
 * Fragment5 (category, then image 101) and Fragment_fav_drawing (Favourites, then favourite 101).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp-mdpi")
public class ColouringFragmentsTest {

    /**
     * Each row becomes the single constructor argument, and "{0}" names each run after its
     * variant.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> variants() {
        return Arrays.asList(new Object[][]{{"Fragment5"}, {"Fragment_fav_drawing"}});
    }

    /**
     * The same URL is stored as the favourite row in openList, so the header heart test can look
     * it up in the database.
     */
    private static final String IMAGE = ConstantData.UPLOAD_URL + "img_101.png";
    /**
     * True only for "Fragment_fav_drawing". It picks the path into the screen and the fragment and
     * icons the tests expect.
     */
    private final boolean fav;
    /**
     * A temporary copy of the shipped data. Tests delete or rewrite files under uploads/ here, and
     * picture() decodes the expected bitmaps from it.
     */
    private Path data;
    private MainActivity activity;

    public ColouringFragmentsTest(String variant) {
        fav = variant.equals("Fragment_fav_drawing");
    }

    @Before
    public void setUp() {
        // Putting the data back and restarting the server if a previous test used answer() keeps
        // every test starting from the same content.
        data = TestServer.start();
    }

    @Test
    public void stepsLoadAndNextPreviousWalkThemWithEndIconsDisabled() throws IOException {
        // Image 101 has three steps, so the steps text runs from 1/3 to 3/3.
        open();
        assertEquals("1/3\nSteps", steps());
        assertEquals(R.drawable.previous_disable, icon(view(R.id.btn_previous)));
        press(view(R.id.btn_next));
        assertEquals("2/3\nSteps", steps());
        assertTrue(hint().sameAs(picture("a_2.png")));
        assertEquals(R.drawable.previous_blue, icon(view(R.id.btn_previous)));
        // The press on this line reaches 3/3; the press after it checks that next does not go past
        // the last step.
        press(view(R.id.btn_next));
        press(view(R.id.btn_next));
        assertEquals("3/3\nSteps", steps());
        assertEquals(R.drawable.forward_disable, icon(view(R.id.btn_next)));
        // Two presses get back to 1/3; the third checks that previous does not go below the first
        // step.
        press(view(R.id.btn_previous));
        press(view(R.id.btn_previous));
        press(view(R.id.btn_previous));
        assertEquals("1/3\nSteps", steps());
        assertTrue(hint().sameAs(picture("a_1.png")));
        assertEquals(R.drawable.previous_disable, icon(view(R.id.btn_previous)));
        assertEquals(R.drawable.forward_blue, icon(view(R.id.btn_next)));
    }

    @Test
    public void toolsPaintColourStrokeEraseUndoRedoAndClear() {
        open();
        // stroke(50) draws a horizontal line at y=50 from x=20 to x=180, so pixel (100, 50) lies
        // on it.
        stroke(50);
        assertEquals(Color.BLACK, pixel(100, 50));
        assertEquals(R.drawable.undo_blue, icon(view(R.id.btn_undo)));
        press(tool(2));
        ColorPickerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.colorPickerView);
        // Runs the pending main-looper work so the dialog's picker has been laid out and its width
        // and height are non-zero before they are used as the touch point.
        idle();
        send(picker, ACTION_DOWN, picker.getWidth() * 0.8f, picker.getHeight() / 2f);
        send(picker, ACTION_UP, picker.getWidth() * 0.8f, picker.getHeight() / 2f);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_color).performClick();
        // The new stroke at y=100 must take the colour the picker reports, not the black of the
        // first stroke.
        stroke(100);
        int red = pixel(100, 100);
        assertNotEquals(Color.BLACK, red);
        assertEquals(picker.getColor(), red);
        // Twelve pixels below the line is still transparent (0), so the default stroke is narrower
        // than 24 px.
        assertEquals(0, pixel(100, 112));
        press(tool(3));
        ((IndicatorSeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.i_seekbar)).setProgress(40);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        stroke(150);
        assertEquals(red, pixel(100, 162));
        press(header(1));
        // With header tool 1 active, the same stroke turns the black line back to transparent;
        // undo and redo then swap it back and forth.
        stroke(50);
        assertEquals(0, pixel(100, 50));
        press(view(R.id.btn_undo));
        assertEquals(Color.BLACK, pixel(100, 50));
        assertEquals(R.drawable.redo_blue, icon(view(R.id.btn_redo)));
        press(view(R.id.btn_redo));
        assertEquals(0, pixel(100, 50));
        // Once the only undone step has been redone, the redo icon goes back to u_1.
        assertEquals(R.drawable.u_1, icon(view(R.id.btn_redo)));
        // Header tool 2 clears the canvas, so even the coloured line at y=100 is gone and the undo
        // icon becomes u_2.
        press(header(2));
        assertEquals(0, pixel(100, 100));
        assertEquals(R.drawable.u_2, icon(view(R.id.btn_undo)));
    }

    @Test
    public void hintHidesAndShowsZoomTurnsOnAndOffAndPreviewShowsThePicture() throws IOException {
        open();
        View hint = view(R.id.paintLayout).findViewById(R.id.imageView);
        DrawView paint = view(R.id.paintView);
        // Tool 4 toggles the hint ImageView's visibility, and tool 5 toggles zoom on the DrawView.
        press(tool(4));
        assertEquals(View.GONE, hint.getVisibility());
        press(tool(5));
        assertFalse(paint.getZoomEnabled());
        press(tool(4));
        assertEquals(View.VISIBLE, hint.getVisibility());
        press(tool(5));
        assertTrue(paint.getZoomEnabled());
        stroke(50);
        // While zoom is on, a stroke adds nothing to the undo stack; once zoom is off, the same
        // stroke adds exactly one entry.
        assertEquals(0, paint.getUndoSize());
        press(tool(5));
        assertFalse(paint.getZoomEnabled());
        stroke(50);
        assertEquals(1, paint.getUndoSize());
        // Tool 0 opens a preview dialog whose content view's first child holds the picture.
        tool(0).performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Glide's decoding differs from BitmapFactory's in a few edge pixels; a step differs in thousands.
        assertTrue(differing(bitmap(content.getChildAt(0)), picture("img_101.png")) < 100);
    }

    @Test
    public void headerHeartTogglesTheFavouriteInTheDatabase() {
        open();
        // In the favourites variant the row already exists, so the first press removes it;
        // otherwise the first press adds it. The second press undoes the first either way.
        press(header(3));
        assertEquals(!fav, favourites().contains(IMAGE));
        assertEquals(fav ? R.drawable.un_fav_select_1 : R.drawable.fav_red_unselect, icon(header(3)));
        press(header(3));
        assertEquals(fav, favourites().contains(IMAGE));
    }

    @Test
    public void saveAsksForStorageThenWritesPngsWithAndWithoutHintAndOpensShareImage() throws IOException {
        open();
        saveDialog(R.id.btn_with_hint);
        // The first save asks for storage before writing anything.
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // permission is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // Nothing has been drawn, so the saved picture shows more than one colour only because the
        // hint is included. Without the hint it is a single colour.
        assertTrue(colours(saved()) > 1);
        // The grant already stands, so this second save writes straight away.
        saveDialog(R.id.btn_without_hint);
        assertEquals(1, colours(saved()));
    }

    @Test
    public void exitAsksThenLeavesForTheList() {
        open();
        Class<?> screen = current().getClass();
        // Header tool 0 asks before leaving. btn_close keeps the screen open, and btn_right goes
        // back to the list the picture came from.
        press(header(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        idle();
        assertEquals(screen, current().getClass());
        press(header(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idle();
        assertEquals(fav ? Fragment_sub_favorite.class : Fragment4.class, current().getClass());
    }

    @Test
    public void backReturnsToTheList() {
        open();
        // Back leads to the same list fragment as the exit dialog's confirm button.
        activity.onBackPressed();
        idle();
        assertEquals(fav ? Fragment_sub_favorite.class : Fragment4.class, current().getClass());
    }

    @Test
    public void offlineTheNetworkDialogRetryLoadsTheStepsOnceOnline() {
        openList();
        // Going offline after the list has loaded makes the tap on the cell bring up the network
        // dialog.
        online(false);
        first().performClick();
        retry();
        // A retry while still offline leaves no steps shown: steps() returns "" when text_steps
        // does not exist yet.
        assertEquals("", steps());
        online(true);
        retry();
        TestServer.waitFor(() -> steps().equals("1/3\nSteps"));
    }

    @Test
    public void offlineAStepThatFailedToDownloadLoadsOnRetryOnceOnline() throws IOException {
        // The step file is deleted before the screen opens, so only the download of step 2 fails.
        Path step = data.resolve("uploads/a_2.png");
        byte[] png = Files.readAllBytes(step);
        Files.delete(step);
        open();
        online(false);
        press(view(R.id.btn_next));
        // The file is back before the network returns, so the retried download finds it.
        Files.write(step, png);
        online(true);
        retry();
        TestServer.waitFor(() -> steps().equals("2/3\nSteps"));
        assertTrue(hint().sameAs(picture("a_2.png")));
    }

    @Test
    public void aStepThatFailsAgainLeavesNoProgressDialog() throws IOException {
        // The server is online but step 2 is gone, so its download fails while the screen stays on
        // step 1.
        Files.delete(data.resolve("uploads/a_2.png"));
        open();
        press(view(R.id.btn_next));
        // Both progress indicators must close even though the step never arrives.
        TestServer.waitFor(() -> !progressShowing());
        assertTrue(hint().sameAs(picture("a_1.png")));
    }

    // No step list, success with an empty one, an empty body: the no-data dialog, nothing left
    // loading, and the header tools still work.
    @Test
    public void stepAnswersWithoutStepsShowTheNoDataDialog() {
        // The bodies are, in turn: a reply with success 0, a successful reply with an empty step
        // list, and an empty body.
        for (String body : new String[]{"{\"data\":{\"success\":0}}", "{\"data\":{\"success\":1,\"step\":[]}}", ""}) {
            // Each override replaces the previous one for /api/steps, and openList builds a new
            // activity, so no dialog carries over between bodies.
            TestServer.answer("/api/steps", 200, body);
            openList();
            first().performClick();
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_data_ok) != null);
            assertFalse(body, progressShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_data_ok).performClick();
            // This only checks that a header tool can still be pressed without throwing once the
            // dialog is closed.
            press(header(1));
        }
    }

    @Test
    public void aFailedStepsRequestOffersTheNetworkDialogWhoseRetryLoads() {
        // Status 500 with an empty body: answer() sends length -1, so the reply has no body.
        TestServer.answer("/api/steps", 500, "");
        openList();
        first().performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_internet_retry) != null);
        assertFalse(progressShowing());
        // answer() set the answering flag, so start() restarts the server and drops the override;
        // the retry then reaches the shipped steps.
        TestServer.start();
        retry();
        TestServer.waitFor(() -> steps().equals("1/3\nSteps"));
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndOpensNothing() throws IOException {
        open();
        // Both permissions are granted up front, so the save goes straight to writing without the
        // request round trip.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "ColorDrawing");
        folder.getParentFile().mkdirs();
        // An empty file named ColorDrawing takes the place of the folder the save writes into, so
        // the save cannot write there.
        Files.write(folder.toPath(), new byte[0]);
        try {
            saveDialog(R.id.btn_with_hint);
            TestServer.waitFor(() -> !progressShowing());
            assertEquals(null, shadowOf(activity).peekNextStartedActivity());
            assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // The file is removed even when an assertion fails.
            folder.delete();
        }
    }

    /** The steps request's progress dialog or the overlay is up. */
    private boolean progressShowing() {
        Fragment f = current();
        // Assumes the current fragment is one of the two variants; any other fragment throws
        // ClassCastException.
        ProgressDialog dialog = f instanceof Fragment5 ? ((Fragment5) f).progressDialog : ((Fragment_fav_drawing) f).progressDialog;
        // Either the steps request's dialog or the relProgress overlay counts as progress still
        // showing.
        return dialog.isShowing() || view(R.id.relProgress).getVisibility() == View.VISIBLE;
    }

    private void open() {
        openList();
        first().performClick();
        // Waiting for "1/" accepts any step count. The extra idle lets the first step's hint
        // finish loading.
        TestServer.waitFor(() -> steps().startsWith("1/"));
        idle();
    }

    private void openList() {
        // A new activity on every call, so a loop that calls this again starts from the category
        // list each time.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (fav) {
            // As Fragment4's heart stores it.
            FavModel model = new FavModel();
            model.categoryId = "1";
            model.categoryName = "shapes";
            model.image_url = IMAGE;
            // The row is written before Favourites is opened, so the favourites list shows it as
            // its first cell.
            DatabaseAccess db = DatabaseAccess.getInstance(activity);
            db.open();
            db.insertFavData(model);
            db.close();
            activity.findViewById(R.id.main_favourites).performClick();
        } else {
            // In the other variant the first category cell opens that category's image list.
            first().performClick();
        }
        // Waits for the second list to fill; the caller then taps its first cell.
        first();
    }

    /** Waits for the list in the container and returns its first cell. */
    private View first() {
        // A one-element array lets the lambda keep the grid it last found, since the lambda can
        // only capture effectively final locals.
        RecyclerView[] grid = new RecyclerView[1];
        TestServer.waitFor(() -> {
            grid[0] = activity.findViewById(R.id.recyclerView);
            // For Fragment4 this also waits for its ad configuration, so a tap on the cell is
            // handled once that configuration is there.
            return grid[0] != null && grid[0].getChildCount() > 0
                    && !(current() instanceof Fragment4 && ((Fragment4) current()).modelAdsDetail == null);
        });
        return grid[0].getChildAt(0);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String steps() {
        TextView text = view(R.id.text_steps);
        // A missing text_steps counts as the empty string.
        return text == null ? "" : text.getText().toString();
    }

    private Bitmap hint() {
        return bitmap(view(R.id.paintLayout).findViewById(R.id.imageView));
    }

    private static Bitmap bitmap(View image) {
        // Assumes the ImageView currently holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    private Bitmap picture(String name) throws IOException {
        // Decodes from the served copy, so it is the same file the app downloaded.
        byte[] png = Files.readAllBytes(data.resolve("uploads/" + name));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private Fragment current() {
        // Whichever fragment currently fills the activity's container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private List<String> favourites() {
        // The database is opened and closed around each read.
        DatabaseAccess db = DatabaseAccess.getInstance(activity);
        db.open();
        List<String> list = db.getFavData();
        db.close();
        return list;
    }

    private void saveDialog(int hintButton) {
        // Header tool 4 opens the save dialog. hintButton chooses whether the hint goes into the
        // picture, and btn_done starts the save.
        press(header(4));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(hintButton).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        idle();
    }

    /** Waits for ShareImage, checks it got a PNG under ColorDrawing and returns its picture. */
    private Bitmap saved() throws IOException {
        Intent[] started = new Intent[1];
        // Skips the permission request's own intent.
        TestServer.waitFor(() -> {
            started[0] = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are passed over until ShareImage's explicit intent
            // arrives.
            return started[0] != null && started[0].getComponent() != null;
        });
        Intent intent = started[0];
        assertEquals(ShareImage.class.getName(), intent.getComponent().getClassName());
        File file = new File(intent.getStringExtra("imagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ColorDrawing"), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        byte[] png = Files.readAllBytes(file.toPath());
        // A PNG file starts with byte 0x89 followed by the ASCII letters "PNG", so bytes 1 to 3
        // read "PNG".
        assertEquals("PNG", new String(png, 1, 3));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static int differing(Bitmap a, Bitmap b) {
        // Comparing the sizes as "WxH" strings makes a failure show both sizes.
        assertEquals(a.getWidth() + "x" + a.getHeight(), b.getWidth() + "x" + b.getHeight());
        int count = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                // Counts every pixel whose ARGB value differs, with no tolerance.
                count += a.getPixel(x, y) == b.getPixel(x, y) ? 0 : 1;
            }
        }
        return count;
    }

    private static int colours(Bitmap bitmap) {
        Set<Integer> set = new HashSet<>();
        // Samples every fourth pixel in each direction: a 400x400 picture gives 100 x 100 = 10,000
        // samples.
        for (int x = 0; x < bitmap.getWidth(); x += 4) {
            for (int y = 0; y < bitmap.getHeight(); y += 4) {
                set.add(bitmap.getPixel(x, y));
            }
        }
        return set.size();
    }

    private void online(boolean on) {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // The arguments are the detailed state, type Wi-Fi, subtype 0, available, and the state.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private void retry() {
        // Idles first so the network dialog is showing, and again afterwards so the work the retry
        // started has run.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_internet_retry).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View tool(int index) {
        idle();
        // Tools are the img_layout children, addressed by index; idling first lets pending layout
        // finish.
        return ((ViewGroup) view(R.id.img_layout)).getChildAt(index);
    }

    private View header(int index) {
        idle();
        // Header items are the header_rec rows, and each row's icon is its imageView. Only
        // laid-out rows exist as children, so the idle comes first.
        return ((RecyclerView) view(R.id.header_rec)).getChildAt(index).findViewById(R.id.imageView);
    }

    private void stroke(float y) {
        DrawView paint = view(R.id.paintView);
        send(paint, ACTION_DOWN, 20, y);
        send(paint, ACTION_MOVE, 100, y);
        // DOWN at x=20, MOVE to x=100, UP at x=180, all at the same height.
        send(paint, ACTION_UP, 180, y);
    }

    private int pixel(int x, int y) {
        View paint = view(R.id.paintView);
        // Renders the whole view into a new bitmap on each call. A return of 0 means fully
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(paint.getWidth(), paint.getHeight(), Bitmap.Config.ARGB_8888);
        paint.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static int icon(View view) {
        // The resource id the icon drawable was created from, so icons are compared as R.drawable
        // ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static void press(View view) {
        // (1, 1) lies inside any view that is at least 2 px square.
        send(view, ACTION_DOWN, 1, 1);
        send(view, ACTION_UP, 1, 1);
        idle();
    }

    private static void send(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
