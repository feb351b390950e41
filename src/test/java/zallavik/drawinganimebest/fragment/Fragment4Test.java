/*
 * Tests Fragment4, the image list MainActivity shows after a category cell in Fragment3 is tapped:
 * paging with "load more", lock badges, the favourites heart, ad gates, the offline retry, and a
 * missing ad configuration. setUp installs a default ProxySelector that the app's HTTP requests
 * consult. It makes /api/ paths fail while offline is set, counts refused /settings requests, and
 * holds /settings requests until settingsGate opens. Tests turn ads and settings on by rewriting
 * the served properties files through TestServer.set. Helpers wait on the main looper through
 * TestServer.waitFor, and cell() forces a measure and layout so view holders exist.
 */
package zallavik.drawinganimebest.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import zallavik.drawinganimebest.MainActivity;
import zallavik.drawinganimebest.R;
import zallavik.drawinganimebest.TestServer;
import zallavik.drawinganimebest.database.DatabaseAccess;
import zallavik.drawinganimebest.utils.ConstantData;
import zallavik.drawinganimebest.utils.PrefManager;

/** The fragment flow of a category's images: MainActivity, Fragment3, a tap, Fragment4. */
@RunWith(RobolectricTestRunner.class)
public class Fragment4Test {

    /**
     * Captured once when the class loads and put back in tearDown.
     */
    private static final ProxySelector SYSTEM = ProxySelector.getDefault();
    /**
     * volatile, because select() reads it on whichever thread makes the request.
     */
    private volatile boolean offline;
    /**
     * A count of 0 makes await() return at once. Tests swap in a count of 1 to hold back the
     * settings answer.
     */
    private volatile CountDownLatch settingsGate = new CountDownLatch(0);
    /**
     * Only refusals of paths ending in /settings are counted; the offline test waits for two of
     * them.
     */
    private final AtomicInteger refusedSettings = new AtomicInteger();
    private MainActivity activity;

    @Before
    public void setUp() {
        TestServer.start();
        // The network under the app's requests: offline, /api/ requests fail; settings answers
        // wait for the gate.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean settings = uri.getPath().endsWith("/settings");
                if (offline && uri.getPath().startsWith("/api/")) {
                    // Adds 1 for a settings path and 0 for any other, so every refusal passes here
                    // but only settings requests are counted.
                    refusedSettings.addAndGet(settings ? 1 : 0);
                    throw new IllegalStateException("offline");
                }
                try {
                    (settings ? settingsGate : new CountDownLatch(0)).await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, then lets the request go ahead.
                    Thread.currentThread().interrupt();
                }
                // A direct connection to the test server.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    @After
    public void tearDown() {
        // Opens any gate still closed, so a request held on it can finish after the test.
        settingsGate.countDown();
        ProxySelector.setDefault(SYSTEM);
    }

    @Test
    public void categoryShowsPagesWithLockBadgesUntilAllAreShown() {
        // Category 0 opens with a first page of 4 images, and nine in all: 4, then 8, then 9.
        images(0, 4);
        assertEquals("shapes", ((TextView) find(R.id.tv_toolbar_title)).getText().toString());
        assertEquals(View.GONE, lock(0));
        assertEquals(View.GONE, lock(1));
        // With ads off, only the third image shows a lock badge on the first page.
        assertEquals(View.VISIBLE, lock(2));
        find(R.id.btn_load_more).performClick();
        assertEquals(8, shown());
        assertEquals(View.VISIBLE, lock(6));
        assertEquals(View.VISIBLE, find(R.id.btn_load_more).getVisibility());
        find(R.id.btn_load_more).performClick();
        assertEquals(9, shown());
        assertEquals("House chimney", ((TextView) cell(8).findViewById(R.id.tv_main_cat_name)).getText().toString());
        assertEquals(View.GONE, find(R.id.btn_load_more).getVisibility());
    }

    @Test
    public void heartTogglesTheFavouriteInTheDatabaseAndItsIcon() {
        images(0, 4);
        cell(1).findViewById(R.id.img_fav).performClick();
        // The second cell is img_102.png, and the heart stores its full upload URL.
        assertEquals(Collections.singletonList(ConstantData.UPLOAD_URL + "img_102.png"), favourites());
        assertEquals(R.drawable.fav_red_unselect, heartIcon(1));
        cell(1).findViewById(R.id.img_fav).performClick();
        assertTrue(favourites().isEmpty());
        assertEquals(R.drawable.un_fav_select_1, heartIcon(1));
    }

    @Test
    public void adsOffEvenALockedImageOpensTheColouringScreen() {
        images(0, 4);
        cell(2).performClick();
        TestServer.waitFor(() -> current() instanceof Fragment5);
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The four preferences are joined with "|" so one assertion reports all of them.
        assertEquals("img_103.png|103|shapes|1", prefs.getString("sendImgNameSub", null) + "|" + prefs.getString("ref_id", null)
                + "|" + prefs.getString("category_name", null) + "|" + prefs.getString("category_id", null));
    }

    @Test
    public void adMobGatesInterstitialAndVideoImages() {
        adsGateImages("admobId");
    }

    @Test
    public void audienceNetworkGatesInterstitialAndVideoImages() {
        adsGateImages("inmobiId");
    }

    @Test
    public void loadMoreThroughAdMobInterstitial() {
        loadMoreThrough("admobId", "loadMoreInterstitial");
    }

    @Test
    public void loadMoreThroughAdMobVideo() {
        loadMoreThrough("admobId", "loadMoreVideo");
    }

    @Test
    public void loadMoreThroughAudienceNetworkInterstitial() {
        loadMoreThrough("inmobiId", "loadMoreInterstitial");
    }

    @Test
    public void loadMoreThroughAudienceNetworkVideoAddsOnePageAndClosesTheDialog() {
        loadMoreThrough("inmobiId", "loadMoreVideo");
    }

    @Test
    public void offlineRetryOnceOnlineLoadsTheImagesAndTheAdConfiguration() {
        startApp();
        setOffline(true);
        cell(0).performClick();
        // Tapping a category while offline refuses two settings requests; the network dialog is up
        // by then.
        TestServer.waitFor(() -> current() instanceof Fragment4 && refusedSettings.get() == 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        setOffline(false);
        dialog.findViewById(R.id.btn_no_internet_retry).performClick();
        Fragment4 f = (Fragment4) current();
        // The retry loads both the first page and the ad configuration.
        TestServer.waitFor(() -> shown() == 4 && f.modelAdsDetail != null);
        cell(0).performClick();
        TestServer.waitFor(() -> current() instanceof Fragment5);
    }

    // The ad configuration's answer fails: "load more" pages and every image opens, as with ads
    // off. With AdMob on and the settings not yet answered, "load more" has no page to add.
    @Test
    public void withoutTheAdConfigurationLoadMorePagesAndImagesOpen() {
        // Only the ad configuration fails; the images still load.
        TestServer.answer("/api/ads", 500, "");
        openCategory(0);
        TestServer.waitFor(() -> shown() == 4);
        find(R.id.btn_load_more).performClick();
        assertEquals(8, shown());
        cell(2).performClick();
        TestServer.waitFor(() -> current() instanceof Fragment5);
        // Restarts without the override, so /api/ads answers again.
        TestServer.start();
        TestServer.set("ads.properties", "admobId", "1");
        settingsGate = new CountDownLatch(1);
        openCategory(0);
        // The ad configuration is present, but the settings are held, so no page is shown.
        TestServer.waitFor(() -> shown() == 0 && ((Fragment4) current()).modelAdsDetail != null);
        find(R.id.btn_load_more).performClick();
        // "load more" adds nothing while the settings are missing.
        assertEquals(0, shown());
    }

    @Test
    public void firstPageShowsWhenTheSettingsArriveAfterTheImages() {
        settingsGate = new CountDownLatch(1);
        openCategory(1);
        // The images have arrived, but the first page waits for the settings.
        TestServer.waitFor(() -> shown() == 0);
        settingsGate.countDown();
        // Category 1 has three images, fewer than a page, so "load more" is hidden.
        TestServer.waitFor(() -> shown() == 3);
        assertEquals(View.GONE, find(R.id.btn_load_more).getVisibility());
    }

    @Test
    public void categoryWithoutImagesShowsNoDataAndBackReturnsToTheCategories() {
        // Category 2 has no images, so the no-data dialog opens.
        openCategory(2);
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_data_ok) != null);
        activity.onBackPressed();
        TestServer.waitFor(() -> current() instanceof Fragment3);
    }

    /** Video image 103 asks, plays the rewarded ad, loses its lock (remembered) and opens; interstitial 102 opens after its ad. */
    private void adsGateImages(String network) {
        // Setting the network's key to 1 in ads.properties turns that network on.
        TestServer.set("ads.properties", network, "1");
        images(0, 4);
        cell(2).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_watch_video).performClick();
        // Right after the click the image is not yet recorded as unlocked; that happens only when
        // the rewarded ad ends.
        assertTrue(PrefManager.getAllUnlockedData(activity).isEmpty());
        TestServer.waitFor(() -> lock(2) == View.GONE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(current() instanceof Fragment4);
        cell(2).performClick();
        TestServer.waitFor(() -> current() instanceof Fragment5);
        // Reopening the category shows image 103 still unlocked.
        images(0, 4);
        assertEquals(View.GONE, lock(2));
        cell(1).performClick();
        // ref_id still holds 103 right after the tap on 102, so Fragment5 opens only after the
        // interstitial.
        assertEquals("103", activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("ref_id", null));
        TestServer.waitFor(() -> current() instanceof Fragment5);
        assertEquals("102", activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("ref_id", null));
    }

    /** One click (and for a video, its dialog) shows the ad; its end adds exactly one page. */
    private void loadMoreThrough(String network, String setting) {
        TestServer.set("ads.properties", network, "1");
        TestServer.set("settings.properties", setting, "1");
        images(0, 4);
        find(R.id.btn_load_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (setting.equals("loadMoreVideo")) {
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btn_watch_video).performClick();
        }
        // Straight after the click the list still has the first page; the next page arrives only
        // when the ad ends.
        assertEquals(4, shown());
        TestServer.waitFor(() -> shown() > 4);
        // Idling once more confirms that exactly one page, 4 images, was added.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, shown());
        // getLatestDialog() may be null when no dialog was shown, as on the interstitial path.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    private void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The category list has three categories.
        TestServer.waitFor(() -> shown() == 3);
    }

    private void openCategory(int position) {
        startApp();
        cell(position).performClick();
        TestServer.waitFor(() -> current() instanceof Fragment4);
    }

    /** The category's first page, with the ad configuration in place. */
    private void images(int category, int firstPage) {
        openCategory(category);
        // Also waits for the ad configuration, since the lock badges and taps depend on it.
        TestServer.waitFor(() -> shown() == firstPage && ((Fragment4) current()).modelAdsDetail != null);
    }

    private void setOffline(boolean off) {
        offline = off;
        // A null active network means no connection at all. The proxy flag makes the requests fail
        // as well.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View find(int id) {
        return current().requireView().findViewById(id);
    }

    private int shown() {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) find(R.id.recyclerView)).getAdapter();
        // Returns -1 when there is no adapter yet, which keeps it apart from an empty list (0).
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private View cell(int position) {
        RecyclerView grid = (RecyclerView) find(R.id.recyclerView);
        // A raw int used as a MeasureSpec has mode bits 0 (UNSPECIFIED) with sizes 1080 and 1920.
        // The layout then creates holders for the positions that fit.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        // Assumes the position has a bound holder after the layout; otherwise this throws
        // NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private int lock(int position) {
        return cell(position).findViewById(R.id.imgLock).getVisibility();
    }

    private int heartIcon(int position) {
        // Compares the heart by the drawable resource it was created from.
        return shadowOf(((ImageView) cell(position).findViewById(R.id.img_fav)).getDrawable()).getCreatedFromResId();
    }

    private List<String> favourites() {
        DatabaseAccess db = DatabaseAccess.getInstance(activity);
        // The database is opened and closed around each read, as the app's own use does.
        db.open();
        List<String> urls = db.getFavData();
        db.close();
        return urls;
    }
}
