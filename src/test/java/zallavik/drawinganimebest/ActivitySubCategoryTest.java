/*
 * Drives the category-to-images flow against TestServer. Each test builds screens through
 * Robolectric with the helpers categories, tap and images. It then waits with ready, waitShown or
 * cell until asynchronous answers have filled the adapter and the ad fields, and only then clicks
 * cells, the load-more button or dialog buttons. Ad networks and load-more ads are switched on by
 * writing keys into the server's ads.properties and settings.properties. hide moves those files
 * aside so their answers fail, and online also flips the shadowed ConnectivityManager. Results are
 * read from started intents, the MyPrefs ref_id, the favourites database, PrefManager's unlocked
 * list and drawable resource ids.
 */
package zallavik.drawinganimebest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import zallavik.drawinganimebest.database.DatabaseAccess;
import zallavik.drawinganimebest.utils.ConstantData;
import zallavik.drawinganimebest.utils.PrefManager;

/**
 * The activity flow of a category's images: MainActivity's "Category screen" button, Activity_category,
 * a tap on a category, Activity_sub_category, against the content server stand-in. Category 0 (shapes)
 * holds 101 free, 102 interstitial, 103 video, ... 107 video, 108, 109; four images a page.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySubCategoryTest {

    /**
     * The server's data directory returned by TestServer.start; hide resolves property files
     * against it.
     */
    private Path data;

    @Before
    public void setUp() {
        // Starts the content server before each test and keeps its data directory.
        data = TestServer.start();
    }

    @Test
    public void categoryOpensItsImagesPageByPageWithLocksOnVideoImages() {
        Activity_category cats = categories();
        // The category grid holds three entries, and a category cell shows neither the lock nor
        // the heart.
        View catCell = cell(cats.findViewById(R.id.recyclerView), 3, 0);
        assertEquals(View.GONE, catCell.findViewById(R.id.imgLock).getVisibility());
        assertEquals(View.GONE, catCell.findViewById(R.id.img_fav).getVisibility());
        Activity_sub_category sub = ready(images(tap(cats, 0)));
        assertEquals("shapes", ((TextView) sub.findViewById(R.id.tv_toolbar_title)).getText().toString());
        View more = sub.findViewById(R.id.btn_load_more);
        // Expected trace: 4 images with load more visible, a click, 8 still visible, a click, then
        // 9 with the button no longer visible, since shown < 9 is false only for the last page.
        for (int shown : new int[]{4, 8, 9}) {
            waitShown(sub, shown);
            assertEquals(shown < 9, more.getVisibility() == View.VISIBLE);
            more.performClick();
        }
        // Positions 2 and 6 hold images 103 and 107, the video images, and only those cells show
        // the lock.
        for (int i = 0; i < 9; i++) {
            assertEquals(i == 2 || i == 6, imageCell(sub, i).findViewById(R.id.imgLock).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void heartTogglesTheFavouriteInTheDatabaseAndItsIcon() {
        Activity_sub_category sub = ready(images(tap(categories(), 0)));
        String url = ConstantData.UPLOAD_URL + "img_101.png";
        // The first pass adds img_101 to the favourites and expects fav_red_unselect; the second
        // pass removes it and expects un_fav_select_1.
        for (boolean fav : new boolean[]{true, false}) {
            imageCell(sub, 0).findViewById(R.id.img_fav).performClick();
            DatabaseAccess db = DatabaseAccess.getInstance(sub);
            db.open();
            List<String> favs = db.getFavData();
            db.close();
            assertEquals(fav, favs.contains(url));
            // The cell is looked up again after the click instead of reusing the earlier view.
            ImageView heart = imageCell(sub, 0).findViewById(R.id.img_fav);
            assertEquals(fav ? R.drawable.fav_red_unselect : R.drawable.un_fav_select_1,
                    shadowOf(heart.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void adsOffEveryImageOpensTheColouringScreen() {
        Activity_sub_category sub = ready(images(tap(categories(), 0)));
        // No network key is written to ads.properties, so the interstitial image 102 and the video
        // image 103 also open straight away.
        for (int i = 0; i < 3; i++) {
            imageCell(sub, i).performClick();
            assertColouring(sub, "10" + (i + 1));
        }
    }

    @Test
    public void aTapRightAfterLoadMoreBeforeTheGridRedrawsOpensNothing() {
        Activity_sub_category sub = ready(images(tap(categories(), 0)));
        // The cell is taken before load more; clicking that stale view after load more but before
        // the grid is laid out again must start no activity.
        View first = imageCell(sub, 0);
        sub.findViewById(R.id.btn_load_more).performClick();
        first.performClick();
        assertNull(shadowOf(sub).getNextStartedActivity());
    }

    @Test
    public void adMobGatesInterstitialAndVideoImages() {
        // Only the admobId key is set to 1; adGatedImagesOpen checks both gated images.
        adGatedImagesOpen("admobId");
    }

    @Test
    public void audienceNetworkGatesInterstitialAndVideoImagesAndShowsItsBanner() {
        // Sets inmobiId, and the first child of adContainer must be an Audience Network AdView
        // that is shown.
        Activity_sub_category sub = adGatedImagesOpen("inmobiId");
        ViewGroup ads = sub.findViewById(R.id.adContainer);
        assertTrue(ads.isShown() && ads.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void audienceNetworkBannerIsReleasedWithTheScreen() {
        TestServer.set("ads.properties", "inmobiId", "1");
        ActivityController<Activity_sub_category> controller = Robolectric.buildActivity(Activity_sub_category.class, tap(categories(), 0)).setup();
        ViewGroup ads = controller.get().findViewById(R.id.adContainer);
        // Waits until the banner view has been added, then keeps a reference to it across the
        // teardown.
        TestServer.waitFor(() -> ads.getChildCount() == 1);
        TextView banner = (TextView) ads.getChildAt(0);
        controller.pause().stop().destroy();
        // The banner's text must be empty once the activity has been paused, stopped and
        // destroyed.
        assertEquals("", banner.getText().toString());
    }

    // The ad configuration's answer fails: "load more" pages and every image opens, as with ads
    // off. With AdMob on and the settings' answer failing, "load more" has no page to add.
    @Test
    public void withoutTheAdConfigurationLoadMorePagesAndImagesOpen() throws IOException {
        // With ads.properties hidden its answer fails, and paging and tapping must behave as with
        // ads off; image 103 at position 2 opens without a video.
        hide("ads.properties", true);
        Activity_sub_category sub = images(tap(categories(), 0));
        waitShown(sub, 4);
        sub.findViewById(R.id.btn_load_more).performClick();
        waitShown(sub, 8);
        imageCell(sub, 2).performClick();
        assertColouring(sub, "103");
        hide("ads.properties", false);
        // Second half: AdMob on and settings.properties hidden instead.
        TestServer.set("ads.properties", "admobId", "1");
        hide("settings.properties", true);
        Activity_sub_category noSettings = images(tap(categories(), 0));
        // Waits for both fields before clicking, so the click reads the ad details while the
        // settings are missing.
        TestServer.waitFor(() -> noSettings.modelAdsDetail != null && noSettings.recMainAdapter != null);
        noSettings.findViewById(R.id.btn_load_more).performClick();
        // The grid must then hold no items at all after the click.
        assertEquals(0, noSettings.recMainAdapter.getItemCount());
    }

    // The app's requests share one queue: a resume and the colouring screen start no more
    // request threads.
    @Test
    public void resumingAndOpeningScreensStartNoNewRequestThreads() {
        ActivityController<Activity_sub_category> controller = Robolectric.buildActivity(Activity_sub_category.class, tap(categories(), 0)).setup();
        Activity_sub_category sub = ready(controller.get());
        // Baseline count of Volley NetworkDispatcher threads, taken after the first screen has
        // finished loading.
        long threads = requestThreads();
        controller.pause().resume();
        imageCell(sub, 0).performClick();
        Activity_coloring colouring = Robolectric.buildActivity(Activity_coloring.class, shadowOf(sub).getNextStartedActivity()).setup().get();
        // Waits for the colouring screen's loading overlay to go before counting again.
        TestServer.waitFor(() -> colouring.findViewById(R.id.relProgress).getVisibility() == View.GONE);
        assertEquals(threads, requestThreads());
    }

    private static long requestThreads() {
        // Matches the exact class name, so subclasses of the dispatcher are not counted.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    @Test
    public void adMobLoadMoreThroughInterstitial() {
        loadMoreThrough("admobId", "loadMoreInterstitial", false);
    }

    @Test
    public void adMobLoadMoreThroughRewardedVideo() {
        loadMoreThrough("admobId", "loadMoreVideo", true);
    }

    @Test
    public void adMobLoadMoreWithNoVideoReadyStillAddsOnePage() {
        // An empty rewardId is written before the network is switched on; the ask dialog must
        // still appear and load more must still add exactly one page.
        TestServer.set("ads.properties", "rewardId", "");
        loadMoreThrough("admobId", "loadMoreVideo", true);
    }

    @Test
    public void audienceNetworkLoadMoreThroughInterstitial() {
        loadMoreThrough("inmobiId", "loadMoreInterstitial", false);
    }

    @Test
    public void audienceNetworkLoadMoreThroughRewardedVideoAddsOnePage() {
        loadMoreThrough("inmobiId", "loadMoreVideo", true);
    }

    @Test
    public void offlineBothScreensShowTheNetworkDialogAndRetryLoadsOnceOnline() throws IOException {
        // Offline before the category screen is built, so it shows the network dialog first and
        // its list loads only after retryOnline.
        online(false);
        Activity_category cats = categories();
        retryOnline();
        Intent next = tap(cats, 0);
        // Offline again before the images screen, whose own network dialog must also load on
        // retry.
        online(false);
        Activity_sub_category sub = images(next);
        retryOnline();
        ready(sub);
        imageCell(sub, 0).performClick();
        assertColouring(sub, "101");
    }

    @Test
    public void categoryWithNoImagesShowsTheNoDataDialog() {
        // The third category (index 2) has no images on the server.
        images(tap(categories(), 2));
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_data_ok) != null);
    }

    // The settings answer fails at first (file hidden), so it comes only after the images, on resume.
    @Test
    public void imagesAnsweredBeforeTheSettingsStillShowTheFirstPage() throws Exception {
        Intent next = tap(categories(), 0);
        hide("settings.properties", true);
        // Only create() runs here, so the images request goes out while the settings file is still
        // hidden.
        ActivityController<Activity_sub_category> controller = Robolectric.buildActivity(Activity_sub_category.class, next).create();
        Activity_sub_category sub = controller.get();
        TestServer.waitFor(() -> sub.recMainAdapter != null);
        hide("settings.properties", false);
        // The rest of the order that setup() uses, run by hand once the images have arrived and
        // the file is back.
        controller.start().postCreate(null).resume().visible();
        waitShown(sub, 4);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.btn_load_more).getVisibility());
    }

    // With one network on, an interstitial image opens once its ad closes; a video image asks,
    // plays the rewarded ad, loses its lock and opens on the next tap.
    private Activity_sub_category adGatedImagesOpen(String network) {
        TestServer.set("ads.properties", network, "1");
        Activity_sub_category sub = ready(images(tap(categories(), 0)));
        // Position 1 is image 102, the interstitial one; the tap starts no activity until its ad
        // finishes.
        imageCell(sub, 1).performClick();
        assertNull(shadowOf(sub).peekNextStartedActivity());
        // peek leaves the intent in place so that assertColouring can take it with
        // getNextStartedActivity.
        TestServer.waitFor(() -> shadowOf(sub).peekNextStartedActivity() != null);
        assertColouring(sub, "102");

        imageCell(sub, 2).performClick();
        watchVideo();
        // The rewarded video is played from the ask dialog; the lock must clear and img_103.png
        // must be stored as unlocked.
        TestServer.waitFor(() -> imageCell(sub, 2).findViewById(R.id.imgLock).getVisibility() == View.GONE);
        assertTrue(PrefManager.getAllUnlockedData(sub).contains("img_103.png"));
        // The tap that played the video itself opens nothing.
        assertNull(shadowOf(sub).getNextStartedActivity());
        imageCell(sub, 2).performClick();
        assertColouring(sub, "103");
        return sub;
    }

    // "Load more" with the given network and load-more ad on adds exactly one page once the ad
    // (asked for first when it is a video) ends.
    private void loadMoreThrough(String network, String setting, boolean asks) {
        TestServer.set("ads.properties", network, "1");
        TestServer.set("settings.properties", setting, "1");
        Activity_sub_category sub = ready(images(tap(categories(), 0)));
        waitShown(sub, 4);
        sub.findViewById(R.id.btn_load_more).performClick();
        // Only a video load-more ad shows the ask dialog that has to be accepted first.
        if (asks) {
            watchVideo();
        }
        waitShown(sub, 8);
        TestServer.waitFor(() -> true);
        // Exactly 8 items: one page was added and no second page followed once the ad ended.
        assertEquals(8, sub.recMainAdapter.getItemCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No ask dialog or ad dialog may be left showing.
        assertFalse(dialog != null && dialog.isShowing());
    }

    private void watchVideo() {
        // The ask dialog must be the most recent dialog, and it must be showing before its watch
        // button is clicked.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_watch_video).performClick();
    }

    private void retryOnline() throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        online(true);
        dialog.findViewById(R.id.btn_no_internet_retry).performClick();
    }

    private void assertColouring(Activity_sub_category sub, String refId) {
        Intent intent = shadowOf(sub).getNextStartedActivity();
        assertEquals(Activity_coloring.class.getName(), intent.getComponent().getClassName());
        // ref_id in MyPrefs holds the tapped image's id, for example 101 for img_101.
        assertEquals(refId, sub.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("ref_id", null));
    }

    // Offline, the server's answers fail too (its ad and settings files are hidden).
    private void online(boolean on) throws IOException {
        // Offline hides both property files as well; online puts back whichever was hidden.
        hide("ads.properties", !on);
        hide("settings.properties", !on);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private void hide(String file, boolean hidden) throws IOException {
        Path shown = data.resolve(file);
        Path kept = data.resolve(file + ".kept");
        // Hiding always moves file to file.kept, replacing any older copy. Showing moves it back
        // only when a kept copy exists, so showing a file that was never hidden does nothing.
        if (hidden || Files.exists(kept)) {
            Files.move(hidden ? shown : kept, hidden ? kept : shown, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Activity_category categories() {
        // Reaches the category screen the way a user does, through MainActivity's category button
        // and the intent it starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_category_screen).performClick();
        return Robolectric.buildActivity(Activity_category.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Intent tap(Activity_category cats, int index) {
        // The count of 3 makes cell wait until the category grid holds all three categories.
        cell(cats.findViewById(R.id.recyclerView), 3, index).performClick();
        return shadowOf(cats).getNextStartedActivity();
    }

    private static Activity_sub_category images(Intent intent) {
        // Fails straight away if the tap started some other screen or none.
        assertEquals(Activity_sub_category.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_sub_category.class, intent).setup().get();
    }

    // Waits for the first page and the ad configuration that taps and "load more" read.
    private static Activity_sub_category ready(Activity_sub_category sub) {
        // All three are needed: the adapter for the first page, plus the ad detail and ad setting
        // that taps and load more read.
        TestServer.waitFor(() -> sub.recMainAdapter != null && sub.modelAdsDetail != null && sub.modelAdsSetting != null);
        return sub;
    }

    private static void waitShown(Activity_sub_category sub, int count) {
        // Waits for the exact count, so a test goes on only once a whole page has been added.
        TestServer.waitFor(() -> sub.recMainAdapter != null && sub.recMainAdapter.getItemCount() == count);
    }

    private static View imageCell(Activity_sub_category sub, int position) {
        // Passes the current item count, so cell does not wait and only lays the grid out.
        return cell(sub.findViewById(R.id.recyclerView), sub.recMainAdapter.getItemCount(), position);
    }

    // Lays the whole grid out and returns the cell at position, once the grid holds count items.
    private static View cell(RecyclerView grid, int count, int position) {
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        // The width is fixed at 1080 and the height is left unbounded, so every row is laid out
        // and findViewHolderForAdapterPosition also finds positions far down the list.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
