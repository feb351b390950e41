/*
 * Shows a two-column grid of drawing images for one category and sends a tapped image to the
 * coloring screen, with some taps gated by ads. The category id and name come from the "MyPrefs"
 * shared preferences, which the chosen image is also written back to. Three network requests run
 * on their own and their responses can arrive in any order: a settings request that supplies the
 * page size, an ad-configuration request that picks AdMob or Audience Network and preloads their
 * ads, and a POST that returns every image of the category at once. Paging is done locally by
 * copying slices of the full list into the shown list. Favorites live in a database reached
 * through DatabaseAccess, and images unlocked by a rewarded ad are kept through PrefManager.
 */
package zallavik.drawinganimebest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hari.bounceview.BounceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import zallavik.drawinganimebest.adapter.SelectDrawImageAdapter;
import zallavik.drawinganimebest.database.DatabaseAccess;
import zallavik.drawinganimebest.model.FavModel;
import zallavik.drawinganimebest.model.ModelAdsDetail;
import zallavik.drawinganimebest.model.ModelAdsSetting;
import zallavik.drawinganimebest.model.ModelImages;
import zallavik.drawinganimebest.util.Constant;
import zallavik.drawinganimebest.util.CreationDialogInterface;
import zallavik.drawinganimebest.util.ImageAdDialogInterface;
import zallavik.drawinganimebest.util.NetworkDialogInterface;
import zallavik.drawinganimebest.utils.ConstantData;
import zallavik.drawinganimebest.utils.Constants;
import zallavik.drawinganimebest.utils.PrefManager;

/**
 * The activity implements the network, image-ad and creation dialog callbacks, but its own
 * overrides of those callbacks do nothing except onCheckNetwork. The ad flows below pass anonymous
 * listeners instead.
 */
public class Activity_sub_category extends AppCompatActivity implements NetworkDialogInterface, ImageAdDialogInterface, CreationDialogInterface {

    /**
     * btn_load_more is a TextView used as a button. It is shown or hidden depending on whether any
     * downloaded images are still not displayed.
     */
    TextView tv_toolbar_title, btn_load_more;
    SharedPreferences sharedPreferences;
    /**
     * Adapter position of the last tapped grid item. onResume reloads favorites and redraws only
     * this row.
     */
    int notifyPosition;
    /**
     * Images shown so far. It is always a prefix of fillimages in the same order, because items
     * are only appended, copying from fillimages at index loadFillimages.size().
     */
    List<ModelImages.Image> loadFillimages = new ArrayList<>();
    /**
     * Every image received from the images request. New responses append to it and it is never
     * trimmed.
     */
    List<ModelImages.Image> fillimages = new ArrayList<>();
    /**
     * Favorite image URLs, each built as UPLOAD_URL plus the image name. getData replaces the list
     * object rather than filling it, so the adapter must be handed the new list through
     * setFavArray or a new adapter.
     */
    List<String> favModels = new ArrayList<>();
    RecyclerView recyclerView;
    SelectDrawImageAdapter recMainAdapter;
    /**
     * Set true by the load-more click and cleared by most ad paths before they append a page. This
     * keeps one click from appending more than one page when ad callbacks arrive late.
     */
    boolean isLoadMore = false;

    String categoryId, categoryName;
    /**
     * Only whether this is null matters. It decides if the Audience Network interstitial and
     * rewarded ads are created.
     */
    String inmobi_app_id;
    /**
     * Rewarded ad for the load-more video path. It is fetched again and a new load is started on
     * every load-more click.
     */
    RewardedVideoAd rewardedVideoAd;
    ProgressDialog progressDialog;
    // load more get it from api
    ModelAdsDetail modelAdsDetail;
    /**
     * Stays null until the settings response is parsed. checkloadAddData then appends pages with
     * no ad.
     */
    ModelAdsSetting modelAdsSetting;
    /**
     * Zero until the settings response arrives. While it is zero, a paging pass copies nothing,
     * because targetSize equals the current size.
     */
    int imagesPerPage;
    /**
     * Name of the image waiting to be unlocked. Unlock paths clear it to "" so that a second
     * reward callback does not store it again.
     */
    public String selectedImage;
    DatabaseAccess databaseAccess;
    /**
     * Used for the network checks in init and onCheckNetwork. cd is a separate detector that is
     * recreated in several places.
     */
    ConnectionDetector connectionDetector;
    /**
     * AdMob rewarded ad used to unlock images on tap. It is loaded when the AdMob configuration
     * arrives.
     */
    private RewardedVideoAd mAd;
    /**
     * Two AdMob interstitials with the same unit id, one for image taps and one for load more.
     * Each is shown from its own flow.
     */
    InterstitialAd mInterstitialAdimages, mInterstitialAdloadmore;
    LinearLayout adContainer;
    ConnectionDetector cd;

    /**
     * Audience Network interstitials, one for image taps and one for load more. They are created
     * only when the Audience Network configuration arrives, and onDestroy releases them.
     */
    com.facebook.ads.InterstitialAd minmobiInterstitialAdimages, minmobiInterstitialAd_load_more;
    /**
     * Audience Network rewarded ads, one for image unlocking and one for load more.
     */
    com.facebook.ads.RewardedVideoAd mfbvideoads, mfbvideoadsloadmore;
    com.facebook.ads.AdView mfbAdView;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        // Same preference file that passIntent writes the chosen image into for the coloring
        // screen.
        sharedPreferences = Objects.requireNonNull(getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
        cd = new ConnectionDetector(getApplicationContext());

        // Written by the previous screen under these keys. If a key is absent the value is null,
        // and that value is sent as the category parameter of the images request.
        categoryId = sharedPreferences.getString("sendImgIds", null);
        categoryName = sharedPreferences.getString("sendImgName", null);
        adContainer = findViewById(R.id.adContainer);
        // Queued before init so the page size is requested before the images. The responses can
        // still come back in either order, which the settings listener handles.
        call_api_load_more_size();
        init();

        // Ads are requested only if the device is online at creation. The offline dialog set up in
        // init requests them again once a retry finds a connection.
        if (cd.isConnectingToInternet()) {
            checkBannerAddData();
        }

        // Falls back to the app name if setting the category title throws.
        try {
            tv_toolbar_title.setText(categoryName);
        } catch (Exception e) {
            e.printStackTrace();
            tv_toolbar_title.setText(getResources().getString(R.string.app_name));
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }


    //Fetch ads details, then load banner, interstitial and rewarded ads
    private void checkBannerAddData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ConstantData.ADS_URL,
                response -> {
                    // An empty or null body leaves modelAdsDetail null, so the app behaves as if
                    // ads were off.
                    if (!TextUtils.isEmpty(response) && response!=null) {
                        Gson gson = new Gson();
                        // modelAdsDetail is assigned before the success check. Later code
                        // therefore sees it as present even when success is not 1 and no ad
                        // objects were created.
                        modelAdsDetail = gson.fromJson(response, new TypeToken<ModelAdsDetail>() {
                        }.getType());
                        if (modelAdsDetail.data.success == 1) {
                            if (modelAdsDetail.data.adsdetail.getAdmobId().equals(ConstantData.ACTIVE_ADD_AL)) {

                                // Interstitial for image taps, created with the application
                                // context.
                                mInterstitialAdimages = new InterstitialAd(getApplicationContext());
                                mInterstitialAdimages.setAdUnitId(modelAdsDetail.data.adsdetail.getInterstitialId());
                                AdRequest adRequest = Constant.getAdRequest(getApplicationContext());
                                mInterstitialAdimages.loadAd(adRequest);

                                // Interstitial for load more, with the same unit id as the
                                // image-tap interstitial.
                                mInterstitialAdloadmore = new InterstitialAd(this);
                                mInterstitialAdloadmore.setAdUnitId(modelAdsDetail.data.adsdetail.getInterstitialId());
                                AdRequest loadMoreAdRequest = Constant.getAdRequest(getApplicationContext());
                                mInterstitialAdloadmore.loadAd(loadMoreAdRequest);

                                // Rewarded ad for unlocking video images. The tap handler replaces
                                // it when it is found not loaded.
                                mAd = MobileAds.getRewardedVideoAdInstance(this);
                                mAd.loadAd(modelAdsDetail.data.adsdetail.getRewardId(), Constant.getAdRequest(getApplicationContext()));

                                // The banner is added only when its status is "1". MobileAds is
                                // initialized with the configured app id before the AdView is
                                // created.
                                if (modelAdsDetail.data.adsdetail.getBannerIdStatus().equals("1")) {
                                    adContainer.setVisibility(View.VISIBLE);
                                    String appId = modelAdsDetail.data.adsdetail.getAppId();
                                    String ad_unit_id = modelAdsDetail.data.adsdetail.getBannerId();
                                    MobileAds.initialize(getApplicationContext(), appId);
                                    AdView adView = new AdView(getApplicationContext());
                                    adView.setAdSize(AdSize.BANNER);
                                    adView.setAdUnitId(ad_unit_id);
                                    adView.loadAd(Constant.getAdRequest(getApplicationContext()));
                                    // The banner fills adContainer, which was just made visible.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    adContainer.addView(adView, layoutParams);

                                }


                            } else if (modelAdsDetail.data.adsdetail.getInmobiId().equals(ConstantData.ACTIVE_ADD_AL)) {

                                // Only its nullness is used, just below, to decide whether the
                                // full-screen Audience Network ads are created.
                                inmobi_app_id = modelAdsDetail.data.adsdetail.getInmobiAppId();

                                if (modelAdsDetail.data.adsdetail.getInmobiBannerIdStatus().equals("1")) {
                                    Log.e("inbobi", "inmibi");
                                    if (Build.VERSION.SDK_INT >= 3) {
                                        getResources().getBoolean(R.bool.is_tablet);
                                    }
                                    // Fixed 50dp banner, kept in mfbAdView so that onDestroy can
                                    // release it.
                                    com.facebook.ads.AdView adView = new com.facebook.ads.AdView(getApplicationContext(), modelAdsDetail.data.adsdetail.getInmobiBannerId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                                    mfbAdView = adView;
                                    adContainer.addView(adView);
                                    adView.loadAd();
                                }
                                //Audience Network interstitial and rewarded video
                                if (inmobi_app_id != null) {
                                    // The SDK is initialized before any full-screen ad is created.
                                    // Each placement id is used for two objects, so image taps and
                                    // load more each have their own instance.
                                    AudienceNetworkAds.initialize(getApplicationContext());
                                    minmobiInterstitialAdimages = new com.facebook.ads.InterstitialAd(getApplicationContext(), modelAdsDetail.data.adsdetail.getInmobiInterstitialId());
                                    minmobiInterstitialAdimages.loadAd();

                                    minmobiInterstitialAd_load_more = new com.facebook.ads.InterstitialAd(getApplicationContext(), modelAdsDetail.data.adsdetail.getInmobiInterstitialId());
                                    minmobiInterstitialAd_load_more.loadAd();

                                    mfbvideoads = new com.facebook.ads.RewardedVideoAd(getApplicationContext(), modelAdsDetail.data.adsdetail.getInmobiRewardId());
                                    mfbvideoads.loadAd();

                                    mfbvideoadsloadmore = new com.facebook.ads.RewardedVideoAd(getApplicationContext(), modelAdsDetail.data.adsdetail.getInmobiRewardId());
                                    mfbvideoadsloadmore.loadAd();
                                }

                            }
                        }
                    }
                }, error -> {


        });
        Constant.getRequestQueue(Objects.requireNonNull(getApplicationContext())).add(stringRequest);
    }

    @Override
    public void onResume() {
        // Requested again on every resume, so on first start it runs twice, together with
        // onCreate. A later response only appends a page while nothing is shown yet.
        call_api_load_more_size();
        mFirebaseAnalytics= FirebaseAnalytics.getInstance(this);
        // Logs the screen to Firebase Analytics under the activity's class name.
        mFirebaseAnalytics.setCurrentScreen(this,"CurrentScreen: " + this.getClass().getSimpleName(),null);

        cd = new ConnectionDetector(this);
        // The adapter is null until the first images response. After that, favorites are reloaded
        // from the database and only the row at notifyPosition is redrawn. Other rows keep their
        // old favorite state until they are rebound.
        if (recMainAdapter != null) {
            getData();
            recMainAdapter.setFavArray(favModels, notifyPosition);
            recMainAdapter.notifyItemChanged(notifyPosition);
        }
        // super.onResume runs after the refresh instead of before it.
        super.onResume();
    }


    /**
     * Opens the database, reads the favorite URLs and closes it on each call. favModels then
     * refers to a new list.
     */
    public void getData() {
        databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        favModels = databaseAccess.getFavData();
        databaseAccess.close();
    }

    /**
     * Removes the favorite matching this URL, opening and closing the database around the call.
     */
    public void deleteData(String imgUrl) {
        databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        databaseAccess.deleteFavData(imgUrl);
        databaseAccess.close();
    }

    /**
     * Stores the URL together with this screen's category id and name, so the favorite record
     * keeps its category.
     */
    public void insertData(String imgUrl) {
        FavModel favModel = new FavModel();
        favModel.categoryId = categoryId;
        favModel.categoryName = categoryName;
        favModel.image_url = imgUrl;
        databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        databaseAccess.insertFavData(favModel);
        databaseAccess.close();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    //call setting api to get load more size
    private void call_api_load_more_size() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ConstantData.ADS_SETTING_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response) && response!=null) {
                    Gson gson = new Gson();
                    modelAdsSetting = gson.fromJson(response, new TypeToken<ModelAdsSetting>() {
                    }.getType());
                    // imagesPerPage stays 0 until this response is parsed, so images that arrived
                    // first get their first page here. A value that is not numeric makes
                    // parseInt throw inside this listener.
                    imagesPerPage = Integer.parseInt(modelAdsSetting.data.settingdetail.getImagePerPage());
                    // fillimages is filled only in the images response, right before setAdapter,
                    // so the adapter exists here. For example, 8 images arrive first: with
                    // imagesPerPage 0 none are shown and the button is visible because 8 > 0.
                    // Settings then give 10, and getLoadMoreData shows all 8 and hides the button.
                    if (loadFillimages.isEmpty() && !fillimages.isEmpty()) {
                        getLoadMoreData();
                    }
                }
            }
        }, error -> {

        });
        Constant.getRequestQueue(Objects.requireNonNull(getApplicationContext())).add(stringRequest);
    }

    /**
     * Builds the views and starts the images request, or offers a retry dialog when offline. The
     * progress dialog cannot be cancelled and is dismissed when the images response arrives.
     */
    private void init() {
        connectionDetector = new ConnectionDetector(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView btn_back = findViewById(R.id.btn_back);
        // Back starts Activity_category as a new activity. This screen is not finished here.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_sub_category.this, Activity_category.class);
                startActivity(intent);
            }
        });
        // Adds the BounceView press animation to the back button.
        BounceView.addAnimTo(btn_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);


        recyclerView = findViewById(R.id.recyclerView);
        btn_load_more = findViewById(R.id.btn_load_more);

        // Two columns, so each adapter position maps to row p / 2.
        GridLayoutManager layoutManager = new GridLayoutManager(Objects.requireNonNull(getApplicationContext()), 2);
        recyclerView.setLayoutManager(layoutManager);

        if (connectionDetector.isConnectingToInternet()) {
            getAllImageByCategory(categoryId);
        } else {
            // The retry also requests settings and ads. When onCreate ran offline it skipped the
            // ad request, and the settings response may have failed too.
            Constants.showNetworkDialog(this, new NetworkDialogInterface() {
                @Override
                public void onCheckNetwork() {
                    if (connectionDetector.isConnectingToInternet()) {
                        getAllImageByCategory(categoryId);
                        call_api_load_more_size();
                        checkBannerAddData();
                    }
                }

                // Going back from the dialog does nothing, and the screen stays empty.
                @Override
                public void onDialogBackPress() {

                }
            });
        }


        // isLoadMore is set before the ad check, so the ad paths that test it see a pending
        // request from this click.
        btn_load_more.setOnClickListener(view -> {
            isLoadMore = true;
            checkloadAddData();
        });

    }

    //show the configured ad, then load the next page of images
    private void checkloadAddData() {
        // When neither network is active, or the ad configuration or settings never arrived, the
        // page is appended at once with no ad.
        if (modelAdsDetail == null || modelAdsSetting == null || (modelAdsDetail.data.adsdetail.getAdmobId().equals("0")) && (modelAdsDetail.data.adsdetail.getInmobiId().equals("0"))) {
            getLoadMoreData();
        }

        //Admob ads
        else if (modelAdsDetail.data.adsdetail.getAdmobId().equals(ConstantData.ACTIVE_ADD_AL)) {
            // With both flags "0" the page is appended without reading or clearing isLoadMore.
            if ((modelAdsSetting.data.settingdetail.getLoadMoreInterstitial().equals("0")) && (modelAdsSetting.data.settingdetail.getLoadMoreVideo().equals("0"))) {
                getLoadMoreData();
            } else if (modelAdsSetting.data.settingdetail.getLoadMoreInterstitial().equals("1")) {
                // interstitial ads
                cd = new ConnectionDetector(this);

                // The page is appended only after the interstitial closes. Its listener is
                // replaced on each show.
                if (mInterstitialAdloadmore!=null && mInterstitialAdloadmore.isLoaded()) {
                    mInterstitialAdloadmore.show();
                    mInterstitialAdloadmore.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            if (isLoadMore) {
                                isLoadMore = false;
                                getLoadMoreData();
                            }
                        }
                    });
                } else {
                    // No interstitial is ready, so the page is appended immediately.
                    if (isLoadMore) {
                        isLoadMore = false;
                        getLoadMoreData();
                    }
                }
            } else if (modelAdsSetting.data.settingdetail.getLoadMoreVideo().equals("1")) {
                // video ads
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                rewardedVideoAd.loadAd(modelAdsDetail.data.adsdetail.getRewardId(), Constant.getAdRequest(getApplicationContext()));

                if (isLoadMore) {
                    isLoadMore = false;
                    // The dialog hands back its AlertDialog so the ad callbacks can dismiss it
                    // after the video.
                    Constant.showAdsImageDialog(this, new ImageAdDialogInterface() {
                        @Override
                        public void onLoadMore(AlertDialog dialog) {
                            if (rewardedVideoAd.isLoaded()) {
                                rewardedVideoAd.show();
                                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                    @Override
                                    public void onRewardedVideoAdLoaded() {

                                    }

                                    @Override
                                    public void onRewardedVideoAdOpened() {

                                    }

                                    @Override
                                    public void onRewardedVideoStarted() {

                                    }

                                    @Override
                                    public void onRewardedVideoAdClosed() {

                                    }

                                    // Only the reward appends the page. Completion alone just
                                    // dismisses the dialog, so closing early adds nothing.
                                    @Override
                                    public void onRewarded(RewardItem rewardItem) {
                                        getLoadMoreData();
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onRewardedVideoAdLeftApplication() {

                                    }

                                    @Override
                                    public void onRewardedVideoAdFailedToLoad(int i) {

                                    }

                                    @Override
                                    public void onRewardedVideoCompleted() {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                getLoadMoreData();
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }

        }
        //Audience Network ads
        else {
            if ((modelAdsSetting.data.settingdetail.getLoadMoreInterstitial().equals("0")) && (modelAdsSetting.data.settingdetail.getLoadMoreVideo().equals("0"))) {
                if (isLoadMore) {
                    isLoadMore = false;
                    getLoadMoreData();
                }
            } else if (modelAdsSetting.data.settingdetail.getLoadMoreInterstitial().equals("1")) {
                if (isLoadMore) {
                    isLoadMore = false;
                    // The page is appended only when the interstitial is dismissed. An ad error
                    // leaves the page unchanged.
                    if (minmobiInterstitialAd_load_more!=null && minmobiInterstitialAd_load_more.isAdLoaded()) {
                        minmobiInterstitialAd_load_more.show();
                        minmobiInterstitialAd_load_more.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                getLoadMoreData();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                    } else {
                        // A new load is started so a later click can show an ad, and this click's
                        // page is appended now.
                        if (minmobiInterstitialAd_load_more!=null) {
                            minmobiInterstitialAd_load_more.loadAd();
                        }
                        getLoadMoreData();

                    }
                }
            } else if (modelAdsSetting.data.settingdetail.getLoadMoreVideo().equals("1")) {
                if (isLoadMore) {
                    isLoadMore = false;
                    Constant.showAdsImageDialog(this, new ImageAdDialogInterface() {
                        @Override
                        public void onLoadMore(AlertDialog dialog) {
                            // Shows the Audience Network load-more rewarded video if it is ready.
                            if (mfbvideoadsloadmore!=null && mfbvideoadsloadmore.isAdLoaded()) {
                                mfbvideoadsloadmore.show();
                                mfbvideoadsloadmore.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {
                                    @Override
                                    public void onError(Ad ad, AdError adError) {

                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {

                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {

                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {

                                    }

                                    // Completion both appends the page and dismisses the dialog. A
                                    // plain close only dismisses it.
                                    @Override
                                    public void onRewardedVideoCompleted() {
                                        getLoadMoreData();
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onRewardedVideoClosed() {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                // Not ready: a reload is started for later, and the page is
                                // appended with no ad.
                                if (mfbvideoadsloadmore!=null){
                                    mfbvideoadsloadmore.loadAd();
                                }
                                getLoadMoreData();
                                dialog.dismiss();

                            }
                        }
                    });
                } else {

                    if (mfbvideoadsloadmore!=null){
                        mfbvideoadsloadmore.loadAd();
                    }
                    getLoadMoreData();
                }
            }
        }
    }

    /**
     * POSTs the category id and parses the full image list. It appends to fillimages, shows the
     * first page, rebuilds the adapter and sets the load-more button. If success is not 1 or the
     * list is null, the no-data dialog is shown instead.
     */
    public void getAllImageByCategory(String imgId) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstantData.IMAGES_URL,
                response -> {
                    Log.e("result==", "--ImageByCat" + response);
                    if (!TextUtils.isEmpty(response) && response!=null) {
                        Gson gson = new Gson();
                        ModelImages images = gson.fromJson(response, ModelImages.class);
                        Log.e("getmodeldata==", "--images" + images.toString());
                        // The progress dialog is dismissed only on a non-empty response; the error
                        // listener leaves it as it is.
                        progressDialog.dismiss();
                        if (images.data.success == 1 && images.data.images != null) {
                            fillimages.addAll(images.data.images);
                            // Local paging: fillimages holds every image received and
                            // loadFillimages holds the prefix shown so far. targetSize is the size the
                            // shown list may reach on this pass. For example, with 25 images and
                            // imagesPerPage 10, targetSize is 10 and indices 0 to 9 are copied. The loop
                            // keeps running, but the size check stops any further copying.
                            int targetSize = loadFillimages.size() + imagesPerPage;
                            for (int i = loadFillimages.size(); i < fillimages.size(); i++) {
                                if (loadFillimages.size() < targetSize) {
                                    loadFillimages.add(fillimages.get(i));
                                }
                            }
                            // A new adapter is built on every images response, so the favorites
                            // are reread each time.
                            setAdapter();

                            // If the first page already holds everything, there is nothing to load
                            // more. For example, 8 images with imagesPerPage 10 hide the button.
                            if (fillimages.size() <= imagesPerPage) {
                                btn_load_more.setVisibility(View.GONE);
                            } else {
                                btn_load_more.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The no-data dialog is used when success is not 1 or the image list
                            // is null.
                            Constant.showNoDataDialog(this);
                        }
                    }
                }, error -> {
            // Errors are only logged. No dialog or retry follows.
            Log.e("error==", "--ImageByCat" + error);

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put(ConstantData.PARAM_CAT_ID, imgId);

                return params;
            }
        };
        Constant.getRequestQueue(getApplicationContext()).add(stringRequest);

    }

    /**
     * Rebuilds the grid adapter over loadFillimages with fresh favorites. The tap handler decides
     * whether the image opens directly, after an interstitial, or gets unlocked by a rewarded ad.
     * The adapter holds the same list object that getLoadMoreData keeps appending to.
     */
    public void setAdapter() {
        getData();
        Log.e("loadFillimages--", "--" + loadFillimages.size());
        recMainAdapter = new SelectDrawImageAdapter(favModels, this, loadFillimages, new SelectDrawImageAdapter.ClickInterface() {
            @Override
            public void recItemClick(View v, int p, ModelImages.Image model) {
                // Stored so that onResume can redraw this row after the coloring screen closes.
                notifyPosition = p;

                // The checks run in order. With no ad network active, or no ad configuration,
                // every image opens directly. Images where both flags equal ACTIVE_VAL also open
                // directly. Images already in the unlocked list open directly. Only the rest go
                // through an ad.
                if (modelAdsDetail == null || modelAdsDetail.data.adsdetail.getAdmobId().equals("0") && modelAdsDetail.data.adsdetail.getInmobiId().equals("0")) {
                    passIntent(model.image, model.imageId);
                } else if ((model.isActive.equals(ConstantData.ACTIVE_VAL)) && (model.isVideo.equals(ConstantData.ACTIVE_VAL))) {
                    passIntent(model.image, model.imageId);
                } else if (PrefManager.getAllUnlockedData(getApplicationContext()) != null && PrefManager.getAllUnlockedData(getApplicationContext()).contains(model.image)) {
                    passIntent(model.image, model.imageId);
                } else {
                    // Set before any ad is shown, so every unlock callback below has a name to
                    // store.
                    selectedImage = model.image;

                    // AdMob: an image with isActive "1" opens after an interstitial. Otherwise, if
                    // isVideo is "1", a rewarded video unlocks it. An image matching neither does
                    // nothing.
                    if ((modelAdsDetail != null) && (modelAdsDetail.data.adsdetail.getAdmobId().equals(ConstantData.ACTIVE_ADD_AL))) {
                        if (model.isActive.equals("1")) {
                            selectedImage = model.image;

                            // If the interstitial is not ready, the image opens at once. When it
                            // is shown, the image opens only after it closes.
                            if (mInterstitialAdimages.isLoaded()) {
                                mInterstitialAdimages.show();
                                mInterstitialAdimages.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        passIntent(model.image, model.imageId);
                                    }
                                });
                                // The toast is shown right after the ad is shown, not when it
                                // closes.
                                Toast.makeText(getApplicationContext(), "ads_showed_alert", Toast.LENGTH_SHORT).show();
                            } else {
                                passIntent(model.image, model.imageId);
                            }

                        } else if (model.isVideo.equals("1")) {
                            // Both overloads of the dialog callback run the same AdMob steps. They
                            // differ only in the toast text and in whether the dialog is dismissed
                            // before or after selectedImage is set.
                            Constant.showAdsDialog(Activity_sub_category.this, new CreationDialogInterface() {
                                @Override
                                public void onCreationDialogDismiss(AlertDialog dialog) {
                                    selectedImage = model.image;
                                    dialog.dismiss();

                                    // Shows the AdMob rewarded ad if it is ready.
                                    if (mAd.isLoaded()) {
                                        mAd.show();
                                        mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                            @Override
                                            public void onRewardedVideoAdLoaded() {

                                            }

                                            @Override
                                            public void onRewardedVideoAdOpened() {

                                            }

                                            @Override
                                            public void onRewardedVideoStarted() {

                                            }

                                            @Override
                                            public void onRewardedVideoAdClosed() {

                                            }

                                            @Override
                                            public void onRewarded(RewardItem rewardItem) {
                                                // selectedImage is cleared after the first unlock. If
                                                // both onRewarded and onRewardedVideoCompleted fire,
                                                // the image is added only once. Unlocking does not
                                                // open the image. The next tap finds it in the
                                                // unlocked list and opens it.
                                                if (!TextUtils.isEmpty(selectedImage)) {
                                                    PrefManager.addToUnlocked(getApplicationContext(), selectedImage);
                                                    selectedImage = "";
                                                    recMainAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onRewardedVideoAdLeftApplication() {

                                            }

                                            @Override
                                            public void onRewardedVideoAdFailedToLoad(int i) {

                                            }

                                            @Override
                                            public void onRewardedVideoCompleted() {
                                                if (!TextUtils.isEmpty(selectedImage)) {
                                                    PrefManager.addToUnlocked(getApplicationContext(), selectedImage);
                                                    selectedImage = "";
                                                    recMainAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    } else {
                                        if (mAd!=null) {
                                            // The application context replaces the activity
                                            // context that was used when the ad was first loaded.
                                            mAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
                                            mAd.loadAd(modelAdsDetail.data.adsdetail.getRewardId(),
                                                    Constant.getAdRequest(getApplicationContext()));
                                        }

                                        Toast.makeText(getApplicationContext(), "alert_video not show but leave", Toast.LENGTH_SHORT).show();

                                        if (!TextUtils.isEmpty(selectedImage)) {
                                            PrefManager.addToUnlocked(Objects.requireNonNull(getApplicationContext()), selectedImage);
                                            selectedImage = "";
                                            recMainAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onCreationDialogDismiss(Dialog dialog) {
                                    dialog.dismiss();
                                    selectedImage = model.image;

                                    if (mAd.isLoaded()) {
                                        mAd.show();
                                        mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                            @Override
                                            public void onRewardedVideoAdLoaded() {

                                            }

                                            @Override
                                            public void onRewardedVideoAdOpened() {

                                            }

                                            @Override
                                            public void onRewardedVideoStarted() {

                                            }

                                            @Override
                                            public void onRewardedVideoAdClosed() {

                                            }

                                            @Override
                                            public void onRewarded(RewardItem rewardItem) {
                                                if (!TextUtils.isEmpty(selectedImage)) {
                                                    PrefManager.addToUnlocked(getApplicationContext(), selectedImage);
                                                    selectedImage = "";
                                                    recMainAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onRewardedVideoAdLeftApplication() {

                                            }

                                            @Override
                                            public void onRewardedVideoAdFailedToLoad(int i) {

                                            }

                                            @Override
                                            public void onRewardedVideoCompleted() {
                                                if (!TextUtils.isEmpty(selectedImage)) {
                                                    PrefManager.addToUnlocked(getApplicationContext(), selectedImage);
                                                    selectedImage = "";
                                                    recMainAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    } else {
                                        if (mAd!=null) {
                                            mAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
                                            mAd.loadAd(modelAdsDetail.data.adsdetail.getRewardId(),
                                                    Constant.getAdRequest(getApplicationContext()));
                                        }

                                        Toast.makeText(getApplicationContext(), "dialog_video not show but leave", Toast.LENGTH_SHORT).show();

                                        if (!TextUtils.isEmpty(selectedImage)) {
                                            PrefManager.addToUnlocked(Objects.requireNonNull(getApplicationContext()), selectedImage);
                                            selectedImage = "";
                                            recMainAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                        }
                    } else if ((modelAdsDetail != null) && (modelAdsDetail.data.adsdetail.getInmobiId().equals(ConstantData.ACTIVE_ADD_AL))) {
                        if (model.isActive.equals("1")) {
                            // Opens after the interstitial is dismissed, or at once if it is not
                            // ready. An ad error does not open the image.
                            if (minmobiInterstitialAdimages!=null && minmobiInterstitialAdimages.isAdLoaded()) {
                                minmobiInterstitialAdimages.show();
                                minmobiInterstitialAdimages.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {

                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        passIntent(model.image, model.imageId);
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {

                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {

                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {

                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {

                                    }
                                });

                            } else {
                                passIntent(model.image, model.imageId);
                            }
                        } else if (model.isVideo.equals("1")) {

                            // In this overload the unlock happens only on video completion. A
                            // close or an error before completion leaves the image locked.
                            Constant.showAdsDialog(Activity_sub_category.this, new CreationDialogInterface() {
                                @Override
                                public void onCreationDialogDismiss(AlertDialog dialog) {
                                    dialog.dismiss();
                                    selectedImage = model.image;
                                    // Shows the Audience Network rewarded video if it is ready.
                                    if (mfbvideoads!=null && mfbvideoads.isAdLoaded()) {
                                        mfbvideoads.show();
                                        mfbvideoads.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {
                                            @Override
                                            public void onError(Ad ad, AdError adError) {
                                                Log.e("ads error", "ads error");
                                            }

                                            @Override
                                            public void onAdLoaded(Ad ad) {

                                            }

                                            @Override
                                            public void onAdClicked(Ad ad) {

                                            }

                                            @Override
                                            public void onLoggingImpression(Ad ad) {

                                            }

                                            @Override
                                            public void onRewardedVideoCompleted() {
                                                if (!TextUtils.isEmpty(selectedImage)) {
                                                    Log.e("in3==", "true");
                                                    PrefManager.addToUnlocked(getApplicationContext(), selectedImage);
                                                    selectedImage = "";
                                                    recMainAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onRewardedVideoClosed() {

                                            }
                                        });
                                    } else {
                                        // Not ready: a reload starts and the image is unlocked
                                        // anyway.
                                        if (mfbvideoads!=null) {
                                            mfbvideoads.loadAd();
                                        }

                                        Toast.makeText(getApplicationContext(), "load ads again", Toast.LENGTH_SHORT).show();

                                        if (!TextUtils.isEmpty(selectedImage)) {
                                            Log.e("in3==", "true");
                                            PrefManager.addToUnlocked(Objects.requireNonNull(getApplicationContext()), selectedImage);
                                            selectedImage = "";
                                            recMainAdapter.notifyDataSetChanged();
                                        }

                                    }
                                }


                                // In this overload the Audience Network path shows an interstitial
                                // instead of the rewarded video. The image is unlocked when it is
                                // dismissed or fails. selectedImage was already set before the
                                // dialog opened.
                                @Override
                                public void onCreationDialogDismiss(Dialog dialog) {
                                    dialog.dismiss();
                                    if (minmobiInterstitialAdimages!=null && minmobiInterstitialAdimages.isAdLoaded()) {
                                        minmobiInterstitialAdimages.show();
                                        minmobiInterstitialAdimages.setAdListener(new InterstitialAdListener() {
                                            @Override
                                            public void onInterstitialDisplayed(Ad ad) {

                                            }

                                            @Override
                                            public void onInterstitialDismissed(Ad ad) {
                                                if (!TextUtils.isEmpty(selectedImage)) {
                                                    Log.e("in3==", "true");
                                                    PrefManager.addToUnlocked(getApplicationContext(), selectedImage);
                                                    selectedImage = "";
                                                    recMainAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onError(Ad ad, AdError adError) {
                                                Toast.makeText(getApplicationContext(), "fb_insertial ads error", Toast.LENGTH_SHORT).show();
                                                if (!TextUtils.isEmpty(selectedImage)) {
                                                    Log.e("in3==", "true");
                                                    PrefManager.addToUnlocked(getApplicationContext(), selectedImage);
                                                    selectedImage = "";
                                                    recMainAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onAdLoaded(Ad ad) {

                                            }

                                            @Override
                                            public void onAdClicked(Ad ad) {

                                            }

                                            @Override
                                            public void onLoggingImpression(Ad ad) {

                                            }
                                        });

                                    } else {
                                        // The interstitial was not ready, so the rewarded video is
                                        // reloaded and the image is unlocked without an ad.
                                        if (mfbvideoads!=null) {
                                            mfbvideoads.loadAd();
                                        }
                                        if (!TextUtils.isEmpty(selectedImage)) {
                                            Log.e("in3==", "true");
                                            PrefManager.addToUnlocked(Objects.requireNonNull(getApplicationContext()), selectedImage);
                                            selectedImage = "";
                                            recMainAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFavClick(View v, int p, ModelImages.Image model) {
                // The favorite toggle uses the tapped position to redraw only that cell.
                addFavImage(model.image, p);
            }
        });
        recyclerView.setAdapter(recMainAdapter);

        // Notifies the new adapter so it binds the current list.
        recMainAdapter.notifyDataSetChanged();
    }

    /**
     * Hands the chosen image to Activity_coloring through shared preferences instead of intent
     * extras. commit writes synchronously, so the values are stored before the next screen starts.
     */
    public void passIntent(String img, String refId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sendImgNameSub", img);
        editor.putString("ref_id", refId);
        editor.putString("category_name", categoryName);
        editor.putString("category_id", categoryId);
        editor.commit();

        Intent intent = new Intent(Activity_sub_category.this, Activity_coloring.class);
        startActivity(intent);
    }

    /**
     * Toggles a favorite keyed by UPLOAD_URL plus the name. For example, if the built URL is
     * already listed it is deleted, otherwise it is inserted. The size check only changes how an
     * empty list is handled: it takes the insert branch directly, which contains() would have
     * reached anyway.
     */
    public void addFavImage(String imageName, int position) {

        String img = ConstantData.UPLOAD_URL + imageName;

        // Reread before the toggle so the contains check sees the database and not a stale list.
        getData();
        Log.e("imgList2===", "" + img);
        if (favModels.size() > 0) {
            if (favModels.contains(img)) {
                deleteData(img);
            } else {
                insertData(img);
            }
        } else {
            insertData(img);
        }
        // Reread after the change, and the new list is given to the adapter for the single row.
        getData();
        recMainAdapter.setFavArray(favModels, position);
        recMainAdapter.notifyItemChanged(position);
    }

    @Override
    public void onDestroy() {
        // Releases the Audience Network banner and ads. Each is null unless the Audience Network
        // configuration arrived.
        if (mfbAdView != null) {
            mfbAdView.destroy();
        }
        if (mfbvideoadsloadmore != null) {
            mfbvideoadsloadmore.destroy();
        }
        if (mfbvideoads != null) {
            mfbvideoads.destroy();
        }
        if (minmobiInterstitialAdimages != null) {
            minmobiInterstitialAdimages.destroy();
        }
        if (minmobiInterstitialAd_load_more != null) {
            minmobiInterstitialAd_load_more.destroy();
        }
        // super.onDestroy runs after the ads are released.
        super.onDestroy();
    }


    /**
     * Loads the images if online. If the device is still offline, the dialog is shown again with a
     * listener that retries once when checked.
     */
    @Override
    public void onCheckNetwork() {
        // Uses the detector created in init, so this must not run before init.
        if (connectionDetector.isConnectingToInternet()) {
            getAllImageByCategory(categoryId);
        } else {
            Constants.showNetworkDialog(this, new NetworkDialogInterface() {
                @Override
                public void onCheckNetwork() {
                    if (connectionDetector.isConnectingToInternet()) {
                        getAllImageByCategory(categoryId);
                    }
                }

                @Override
                public void onDialogBackPress() {

                }
            });
        }
    }

    /**
     * Shows the next page from images already downloaded; no request is made. For example, with 10
     * of 25 shown and imagesPerPage 10, targetSize is 20 and indices 10 to 19 are copied. The next call
     * copies 20 to 24.
     */
    public void getLoadMoreData() {
        // Kept so that the grid scrolls to the first new image, at index previousSize.
        int previousSize = loadFillimages.size();
        int targetSize = loadFillimages.size() + imagesPerPage;
        for (int i = loadFillimages.size(); i < fillimages.size(); i++) {
            if (loadFillimages.size() < targetSize) {
                loadFillimages.add(fillimages.get(i));
            }
        }
        Log.e("loadFillimages ", loadFillimages.size() + "==" + fillimages.size() + "==" + targetSize);
        // The adapter already holds this same list, and setArray refreshes it after the append.
        recMainAdapter.setArray(loadFillimages);
        // Scrolls so that the first newly added image is in view.
        recyclerView.scrollToPosition(previousSize);


        // Hides the button once every downloaded image is shown. For example, with 25 images and
        // imagesPerPage 10, this happens on the second load-more call, when both sizes are 25.
        // With imagesPerPage 0 nothing is copied and the button stays.
        if (loadFillimages.size() == fillimages.size()) {
            btn_load_more.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogBackPress() {

    }

    @Override
    public void onLoadMore(AlertDialog dialog) {

    }

    @Override
    public void onCreationDialogDismiss(Dialog dialog) {

    }

    @Override
    public void onCreationDialogDismiss(AlertDialog dialog) {

    }


}
