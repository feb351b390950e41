/*
 * Runs each colouring test twice through ParameterizedRobolectricTestRunner, with fav false for
 * Activity_coloring and true for Activity_fav_drawing. type picks the class, and colouringIntent
 * reaches it through MainActivity, seeding a favourite first in the fav case. open starts the
 * screen and waits for the step counter. Tests then drive the screen with synthetic MotionEvents
 * through tap, stroke and pinch, reaching header tools by index in header_rec and bottom tools by
 * index in img_layout. Results are checked by rendering views to bitmaps, reading drawable
 * resource ids, dialogs, the favourites table and the PNG that a save writes; network and
 * TestServer.answer make step loading fail or return chosen bodies.
 */
package zallavik.drawinganimebest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.colorpickerview.ColorPickerView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import zallavik.drawinganimebest.database.DatabaseAccess;
import zallavik.drawinganimebest.model.FavModel;
import zallavik.drawinganimebest.utils.ConstantData;
import zallavik.drawinganimebest.view.DrawView;

/**
 * The colouring screen through both activity variants, each reached from MainActivity:
 * Activity_coloring (categories, then a free image) and Activity_fav_drawing (the favourites).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ColouringActivitiesTest {

    /**
     * The name shows fav=false or fav=true in reports; each one-element Object[] becomes the
     * constructor argument.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "fav={0}")
    public static List<Object[]> variants() {
        return Arrays.asList(new Object[][]{{false}, {true}});
    }

    /**
     * True runs the favourites variant; it is fixed for the whole run by the parameter.
     */
    private final boolean fav;
    private Path data;
    /**
     * The screen under test, set by open or by tests that build it themselves; find, header,
     * bottom and hint all read from it.
     */
    private Activity screen;

    public ColouringActivitiesTest(boolean fav) {
        this.fav = fav;
    }

    @Before
    public void setUp() {
        data = TestServer.start();
    }

    @Test
    public void stepsWalkWithTheEndIconsDisabled() {
        open();
        // The server holds three steps: a_1, a_2 and the full picture img_101. Tapping previous on
        // step 1 leaves it on step 1.
        ImageView next = find(R.id.btn_next), previous = find(R.id.btn_previous);
        assertStep(1, "a_1");
        tap(previous);
        assertStep(1, "a_1");
        assertEquals(R.drawable.previous_disable, icon(previous));
        tap(next);
        assertStep(2, "a_2");
        assertEquals(R.drawable.previous_blue, icon(previous));
        // From step 2 the first next reaches step 3, and the second must be ignored at the end.
        tap(next);
        tap(next);
        assertStep(3, "img_101");
        assertEquals(R.drawable.forward_disable, icon(next));
        tap(previous);
        tap(previous);
        assertStep(1, "a_1");
        assertEquals(R.drawable.previous_disable, icon(previous));
        assertEquals(R.drawable.forward_blue, icon(next));
    }

    @Test
    public void brushUndoRedoEraserAndClear() {
        open();
        DrawView paint = find(R.id.paintView);
        ImageView undo = find(R.id.btn_undo), redo = find(R.id.btn_redo);
        // With the default brush a stroke at y 100 draws black; pixel samples x 110, which is
        // mid-stroke.
        stroke(paint, 100);
        assertEquals(Color.BLACK, pixel(paint, 100));
        assertEquals(R.drawable.undo_blue, icon(undo));
        // After undo the pixel is transparent (0), redo turns blue, and undo shows u_2 because
        // nothing is left to undo.
        tap(undo);
        assertEquals(0, pixel(paint, 100));
        assertEquals(R.drawable.redo_blue, icon(redo));
        assertEquals(R.drawable.u_2, icon(undo));
        tap(redo);
        assertEquals(Color.BLACK, pixel(paint, 100));
        assertEquals(R.drawable.u_1, icon(redo));
        // header(1) switches to the eraser, so the same stroke removes the black line, and undoing
        // the erase brings it back.
        tap(header(1));
        stroke(paint, 100);
        assertEquals(0, pixel(paint, 100));
        tap(undo);
        assertEquals(Color.BLACK, pixel(paint, 100));
        // bottom(1) returns to the brush, and the new stroke at y 60 makes redo show u_1 again.
        tap(bottom(1));
        stroke(paint, 60);
        assertEquals(Color.BLACK, pixel(paint, 60));
        assertEquals(R.drawable.u_1, icon(redo));
        // header(2) clears the canvas; undo then shows the same u_2 icon as an empty history.
        tap(header(2));
        assertEquals(0, pixel(paint, 60));
        assertEquals(R.drawable.u_2, icon(undo));
    }

    @Test
    public void colourAndStrokeDialogsChangeTheBrush() {
        open();
        DrawView paint = find(R.id.paintView);
        tap(bottom(2));
        Dialog colours = ShadowDialog.getLatestDialog();
        ColorPickerView picker = colours.findViewById(R.id.colorPickerView);
        // Lets the picker lay out before touching it; the point (220, 120) must pick a colour
        // other than black.
        settle();
        touch(picker, MotionEvent.ACTION_DOWN, 220, 120);
        touch(picker, MotionEvent.ACTION_UP, 220, 120);
        settle();
        int chosen = picker.getColor();
        assertNotEquals(Color.BLACK, chosen);
        colours.findViewById(R.id.btn_select_color).performClick();
        assertFalse(colours.isShowing());
        tap(bottom(3));
        Dialog stroke = ShadowDialog.getLatestDialog();
        // The stroke dialog opens at width 10.
        assertEquals("10", ((TextView) stroke.findViewById(R.id.textView)).getText().toString());
        ((SeekBar) stroke.findViewById(R.id.i_seekbar)).setProgress(30);
        stroke.findViewById(R.id.btn_ok).performClick();
        assertEquals(30, paint.getPaintWidth());
        stroke(paint, 100);
        assertEquals(chosen, pixel(paint, 100));
        // A width of 30 reaches y 112, which is 12 px from the stroke's line; a width-10 brush
        // would stop about 5 px away.
        assertEquals(chosen, pixel(paint, 112));
    }

    @Test
    public void hintHidesAndShowsAndZoomPassesTouchesToIt() {
        open();
        View hint = hint();
        DrawView paint = find(R.id.paintView);
        // bottom(4) toggles the hint image and changes its own icon while the hint is hidden.
        tap(bottom(4));
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(R.drawable.select_view, icon(bottom(4)));
        tap(bottom(4));
        assertEquals(View.VISIBLE, hint.getVisibility());
        // bottom(5) turns on zoom mode, in which touches on paintLayout move the hint and do not
        // draw.
        tap(bottom(5));
        assertTrue(paint.getZoomEnabled());
        View layout = find(R.id.paintLayout);
        float scale = matrix(hint, Matrix.MSCALE_X), left = matrix(hint, Matrix.MTRANS_X);
        // A 100 px horizontal stroke pans the hint by 100 px, read from the translation in its
        // image matrix.
        stroke(layout, 100);
        assertEquals(100, matrix(hint, Matrix.MTRANS_X) - left, 0.01);
        pinch(layout);
        // The pinch spreads the fingers from 180 to 300 px, a ratio of about 1.67, and the check
        // requires more than 1.3.
        assertTrue(matrix(hint, Matrix.MSCALE_X) > 1.3f * scale);
        // Pan and pinch add nothing to the undo history.
        assertEquals(0, paint.getUndoSize());
        tap(bottom(5));
        assertFalse(paint.getZoomEnabled());
        stroke(paint, 100);
        assertEquals(Color.BLACK, pixel(paint, 100));
    }

    @Test
    public void previewShowsTheWholePicture() {
        open();
        // bottom(0) opens the preview dialog, whose content view holds a single ImageView.
        bottom(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView shown = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The preview must match the final step img_101 within the decoding tolerance and must not
        // match step a_2.
        assertTrue(looksLike(bitmap, picture("img_101")));
        assertFalse(looksLike(bitmap, picture("a_2")));
    }

    @Test
    public void saveWithAndWithoutTheHintWritesPngsAndOpensShareImage() throws Exception {
        open();
        stroke(find(R.id.paintView), 100);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        tapSave(R.id.btn_without_hint);
        // The first save asks for both storage permissions with request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(storage, request.requestedPermissions);
        settle();
        // The permission prompt is recorded as a started activity, and nothing else may have
        // started, so the save is still waiting.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Grant results of 0 are PERMISSION_GRANTED; calling the callback directly lets the save
        // go on.
        screen.onRequestPermissionsResult(1, storage, new int[]{0, 0});
        Bitmap without = saved();
        // The stroke is in the saved file, and without the hint no pixel more than 10 px from it
        // is non-white.
        assertEquals(Color.BLACK, without.getPixel(110, 100));
        assertEquals(0, hintMarks(without));
        tapSave(R.id.btn_with_hint);
        Bitmap with = saved();
        assertEquals(Color.BLACK, with.getPixel(110, 100));
        // With the hint, over 1000 marks must appear away from the stroke, and the on-screen hint
        // must be visible again after saving.
        assertTrue(hintMarks(with) > 1000);
        assertEquals(View.VISIBLE, hint().getVisibility());
    }

    @Test
    public void offlineRetryLoadsTheStepsOnceOnline() {
        Intent intent = colouringIntent();
        // The network is off before the screen is built, so loading the steps first raises the
        // network dialog.
        network(false);
        screen = Robolectric.buildActivity(type(), intent).setup().get();
        Dialog first = retry();
        network(true);
        // The offline retry raised a fresh dialog, and pressing that one once online loads the
        // steps.
        assertNotSame(first, retry());
        TestServer.waitFor(() -> ((TextView) find(R.id.text_steps)).getText().length() > 0);
        assertStep(1, "a_1");
        tap(find(R.id.btn_next));
        assertStep(2, "a_2");
    }

    @Test
    public void aFailedStepIsFetchedByTheNetworkDialogsRetry() throws Exception {
        Path step = data.resolve("uploads/a_2.png"), away = data.resolve("a_2.png");
        // a_2 is off the server only while the screen opens, and it is back before next asks for
        // it while offline.
        Files.move(step, away);
        open();
        Files.move(away, step);
        network(false);
        tap(find(R.id.btn_next));
        assertStep(1, "a_1");
        network(true);
        // The retry on the network dialog raised by the offline next must fetch step 2.
        retry();
        TestServer.waitFor(() -> ((TextView) find(R.id.text_steps)).getText().toString().startsWith("2/"));
        assertStep(2, "a_2");
    }

    @Test
    public void aStepThatFailsAgainLeavesNoProgressDialog() throws Exception {
        // a_2 is gone for good, so the fetch for step 2 fails every time.
        Files.delete(data.resolve("uploads/a_2.png"));
        open();
        tap(find(R.id.btn_next));
        TestServer.waitFor(() -> !progressShowing());
        assertStep(1, "a_1");
    }

    // No step list, success with an empty one, an empty body: the no-data dialog, nothing left
    // loading, and the header tools still work.
    @Test
    public void stepAnswersWithoutStepsShowTheNoDataDialog() {
        // The three bodies are: success 0 with no step list, success 1 with an empty list, and an
        // empty body.
        for (String body : new String[]{"{\"data\":{\"success\":0}}", "{\"data\":{\"success\":1,\"step\":[]}}", ""}) {
            TestServer.answer("/api/steps", 200, body);
            screen = Robolectric.buildActivity(type(), colouringIntent()).setup().get();
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_data_ok) != null);
            assertFalse(body, progressShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_data_ok).performClick();
            // The header still answers taps after the no-data dialog is closed.
            tap(header(1));
        }
    }

    @Test
    public void aFailedStepsRequestOffersTheNetworkDialogWhoseRetryLoads() {
        // Every steps request answers HTTP 500 with an empty body.
        TestServer.answer("/api/steps", 500, "");
        screen = Robolectric.buildActivity(type(), colouringIntent()).setup().get();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_internet_retry) != null);
        assertFalse(progressShowing());
        // TestServer.start runs again before retry, and the retry must then load step 1.
        TestServer.start();
        retry();
        TestServer.waitFor(() -> ((TextView) find(R.id.text_steps)).getText().length() > 0);
        assertStep(1, "a_1");
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndOpensNothing() throws Exception {
        open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "ColorDrawing");
        folder.getParentFile().mkdirs();
        // A plain empty file named ColorDrawing sits where the save folder would go, so the save
        // cannot write into that folder.
        Files.write(folder.toPath(), new byte[0]);
        try {
            tapSave(R.id.btn_with_hint);
            TestServer.waitFor(() -> !progressShowing());
            assertNull(shadowOf(screen).peekNextStartedActivity());
            assertEquals(screen.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // The file is removed even if an assertion fails, so later saves can create the
            // folder.
            folder.delete();
        }
    }

    @Test
    public void heartTogglesTheFavourite() {
        open();
        String url = ConstantData.UPLOAD_URL + "img_101.png";
        // In the fav variant colouringIntent has already stored img_101 as a favourite; otherwise
        // it starts out not a favourite.
        assertEquals(fav, favourites().contains(url));
        tap(header(3));
        assertEquals(!fav, favourites().contains(url));
        settle();
        // Waits before reading the icon, which must show the new state.
        assertEquals(fav ? R.drawable.un_fav_select_1 : R.drawable.fav_red_unselect, icon(header(3)));
        tap(header(3));
        assertEquals(fav, favourites().contains(url));
    }

    @Test
    public void exitAsksThenLeaves() {
        open();
        tap(header(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btn_close only dismisses the dialog, and the screen stays open.
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        tap(header(0));
        // btn_right leaves the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(screen.isFinishing());
        if (fav) {
            // The favourites variant also starts Activity_fav_sub_main as it leaves.
            next(screen, Activity_fav_sub_main.class);
        }
    }

    // ---- helpers ----

    /** Taps the header's save, picks with or without the hint and taps done. */
    private void tapSave(int hintButton) {
        tap(header(4));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(hintButton).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
    }

    /** The PNG that the save wrote under ColorDrawing, as ShareImage was told. */
    private Bitmap saved() throws Exception {
        // The save runs in the background, so this waits until ShareImage has been started.
        TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = next(screen, ShareImage.class);
        assertTrue(intent.getBooleanExtra("IsDrawing", false));
        File file = new File(intent.getStringExtra("imagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ColorDrawing"), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        byte[] png = Files.readAllBytes(file.toPath());
        // Bytes 1 to 3 of every PNG file spell PNG in ASCII.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** The steps request's progress dialog or the overlay is up. */
    private boolean progressShowing() {
        // Each variant keeps its own progressDialog field, so the screen is cast according to fav.
        ProgressDialog dialog = fav ? ((Activity_fav_drawing) screen).progressDialog : ((Activity_coloring) screen).progressDialog;
        return dialog.isShowing() || find(R.id.relProgress).getVisibility() == View.VISIBLE;
    }

    /** Pixels that are not white away from the stroke at y = 100. */
    private static int hintMarks(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Skips pixels within 10 px of y 100, where the stroke lies, and counts every
                // other pixel that is not white.
                count += Math.abs(y - 100) > 10 && bitmap.getPixel(x, y) != Color.WHITE ? 1 : 0;
            }
        }
        return count;
    }

    /** Same size and every channel within 2 (decoders differ slightly). */
    private static boolean looksLike(Bitmap a, Bitmap b) {
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return false;
        }
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                // Compares the four 8-bit ARGB channels one by one; for example 0xFF102030 and
                // 0xFF102033 differ by 3 in the lowest byte and fail.
                for (int shift = 0; shift < 32; shift += 8) {
                    if (Math.abs((p >>> shift & 0xFF) - (q >>> shift & 0xFF)) > 2) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Taps retry on the network dialog showing now and returns that dialog. */
    private static Dialog retry() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_no_internet_retry).performClick();
        return dialog;
    }

    private static void settle() {
        // Runs main-looper tasks that fall due within the next 100 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> favourites() {
        DatabaseAccess db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        List<String> list = db.getFavData();
        db.close();
        return list;
    }

    private void open() {
        screen = Robolectric.buildActivity(type(), colouringIntent()).setup().get();
        // The step counter is filled only once the steps have loaded, so tests start from step 1.
        TestServer.waitFor(() -> ((TextView) find(R.id.text_steps)).getText().length() > 0);
    }

    /** Walks from MainActivity to the colouring screen as a person would and returns its intent. */
    private Intent colouringIntent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (fav) {
            FavModel model = new FavModel();
            // Seeds img_101 as a favourite of category 1, so that the favourites screen has a cell
            // to tap.
            model.categoryId = "1";
            model.categoryName = "shapes";
            model.image_url = ConstantData.UPLOAD_URL + "img_101.png";
            DatabaseAccess db = DatabaseAccess.getInstance(main);
            db.open();
            db.insertFavData(model);
            db.close();
            main.findViewById(R.id.main_favourite_screen).performClick();
            // Favourites screen, then the first favourite, then the colouring variant.
            return next(tapFirst(started(main, Activity_fav_sub_main.class)), type());
        }
        main.findViewById(R.id.main_category_screen).performClick();
        Activity_sub_category images = started(tapFirst(started(main, Activity_category.class)), Activity_sub_category.class);
        // Waits for the ad details before tapping, since the images screen reads them on a tap.
        TestServer.waitFor(() -> images.modelAdsDetail != null);
        return next(tapFirst(images), type());
    }

    private Class<? extends Activity> type() {
        return fav ? Activity_fav_drawing.class : Activity_coloring.class;
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T tapFirst(T activity) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // Raw ints used as measure specs have mode bits of zero, meaning UNSPECIFIED, with sizes
        // 1080 and 1920; the layout then gives the grid real children to click.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        // getChildAt(0) is the first child that was laid out, which is the top-left cell.
        grid.getChildAt(0).performClick();
        return activity;
    }

    private <T extends View> T find(int id) {
        return screen.findViewById(id);
    }

    private ImageView header(int i) {
        // Header cells sit in a RecyclerView, so the index is a laid-out child position, and each
        // cell's icon has the id imageView.
        return ((RecyclerView) find(R.id.header_rec)).getChildAt(i).findViewById(R.id.imageView);
    }

    private ImageView bottom(int i) {
        return (ImageView) ((ViewGroup) find(R.id.img_layout)).getChildAt(i);
    }

    private static void tap(View view) {
        // A down and an up at (0, 0) in the view's own coordinates, which is enough for its click
        // handling.
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    /** A finger stroke from (60, y) to (160, y). */
    private static void stroke(View view, float y) {
        touch(view, MotionEvent.ACTION_DOWN, 60, y);
        touch(view, MotionEvent.ACTION_MOVE, 110, y);
        touch(view, MotionEvent.ACTION_MOVE, 160, y);
        touch(view, MotionEvent.ACTION_UP, 160, y);
    }

    private static void touch(View view, int action, float x, float y) {
        // downTime, eventTime and metaState are 0; recycle hands the event back to the pool once
        // it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The DrawView's pixel at (110, y), the middle of a stroke. */
    private static int pixel(View view, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(110, y);
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static float matrix(View hint, int index) {
        float[] values = new float[9];
        ((ImageView) hint).getImageMatrix().getValues(values);
        return values[index];
    }

    /** Two fingers 180 px apart around (160, 120) spread to 300 px (zoom in). */
    private static void pinch(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 70, 120);
        // Pointer index 1 encoded into the action, so ACTION_POINTER_DOWN refers to the second
        // finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // half goes from 90 to 150 in steps of 10, putting the fingers at 160 ± half, 180 to 300
        // px apart. The first pass puts the second finger down and the rest are moves.
        for (int half = 90; half <= 150; half += 10) {
            int action = half == 90 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int i = 0; i < 2; i++) {
                ids[i].id = i;
                at[i].x = 160 + (i == 0 ? -half : half);
                at[i].y = 120;
            }
            // The event time is half, so the events move forward in time; there are 2 pointers and
            // scales of 1.
            MotionEvent event = MotionEvent.obtain(0, half, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void assertStep(int step, String picture) {
        // For example, step 2 reads 2/3, then a newline, then Steps.
        assertEquals(step + "/3\nSteps", ((TextView) find(R.id.text_steps)).getText().toString());
        Bitmap shown = ((BitmapDrawable) hint().getDrawable()).getBitmap();
        // sameAs needs an exact pixel match with the file decoded from the server's uploads
        // folder.
        assertTrue(shown.sameAs(picture(picture)));
    }

    private Bitmap picture(String name) {
        try {
            byte[] png = Files.readAllBytes(data.resolve("uploads/" + name + ".png"));
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (IOException e) {
            // Turns an IOException into an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The hint (header cells share its id). */
    private ImageView hint() {
        // The search is limited to paintLayout so it does not hit a header cell.
        return ((View) find(R.id.paintLayout)).findViewById(R.id.imageView);
    }

    private void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Wi-Fi as the active network, either connected or disconnected; the test server
        // itself keeps answering.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
