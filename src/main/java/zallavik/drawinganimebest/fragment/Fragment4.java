/*
 * Shows a two-column grid of images for one category and opens a tapped image in Fragment5, with
 * ad steps in front of some taps and of each extra page. The category id and name come from shared
 * preferences. The images come from a Volley POST and collect in fillimages, while loadFillimages
 * holds the prefix shown, grown by imagesPerPage from a separate settings request. A third request
 * fetches the ad configuration, which decides whether Google Mobile Ads or Audience Network
 * objects are created and which branch a tap or load-more click takes. Rewarded unlocks go through
 * selectedImage into PrefManager's unlocked list, and favorites toggle in a local database that
 * the adapter is refreshed from.
 */
package zallavik.drawinganimebest.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.inmobi.sdk.InMobiSdk;

import hari.bounceview.BounceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import zallavik.drawinganimebest.ConnectionDetector;
import zallavik.drawinganimebest.R;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment4 extends Fragment implements ImageAdDialogInterface, RewardedVideoAdListener, CreationDialogInterface, NetworkDialogInterface {

    /**
     * Obtained in onActivityCreated from the ViewModel provider scoped to this fragment.
     */
    private Fragment4ViewModel mViewModel;
    View view;
    /**
     * Read from the "MyPrefs" keys in onCreateView, then sent as the POST parameter for the image
     * request, stored with each favorite, and handed on to Fragment5 by passIntent.
     */
    String categoryId, categoryName;
    RecyclerView recyclerView;
    SelectDrawImageAdapter recMainAdapter;
    /**
     * Adapter position of the last tapped image, so onResume can refresh just that row after
     * reloading favorites.
     */
    int notifyPosition;
    ProgressDialog progressDialog;
    TextView tv_toolbar_title, btn_load_more;
    Fragment fragment;
    /**
     * The "MyPrefs" store, used both to read the category and to pass the chosen image to
     * Fragment5.
     */
    SharedPreferences sharedPreferences;
    /**
     * init and the network dialogs use connectionDetector, while onCreateView and onResume assign
     * cd.
     */
    ConnectionDetector connectionDetector;
    ConnectionDetector cd;
    DatabaseAccess databaseAccess;
    /**
     * Path of the image waiting to be unlocked by an ad. Every unlock step checks it is non-empty
     * and then resets it to "", so a second callback for the same ad adds nothing.
     */
    public String selectedImage;
    /**
     * Rewarded video for unlocking tapped images on the AdMob path, loaded in checkBannerAddData.
     */
    private RewardedVideoAd mAd;
    /**
     * Rewarded video for the load-more path, fetched and loaded again on each video-gated click.
     */
    RewardedVideoAd rewardedVideoAd;
    /**
     * Two interstitials built from the same unit id, one shown before opening an image and one
     * before a new page, so each path has its own loaded ad.
     */
    InterstitialAd mInterstitialAdimages, mInterstitialAdloadmore;
    /**
     * Shown prefix of fillimages. It is the list the adapter displays, and it only grows, one page
     * at a time.
     */
    List<ModelImages.Image> loadFillimages = new ArrayList<>();
    /**
     * Every image received so far. Responses are appended with addAll, so it grows with each
     * successful image response.
     */
    List<ModelImages.Image> fillimages = new ArrayList<>();
    /**
     * Favorite entries from the database, stored as full URLs (UPLOAD_URL plus the image path).
     * addFavImage compares against them.
     */
    List<String> favModels = new ArrayList<>();
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays null until the ad response parses. Each ad decision treats null as ads switched off.
     */
    ModelAdsDetail modelAdsDetail;
    /**
     * Starts at 0 and is set from the settings response. Until then no page of images can be
     * added.
     */
    int imagesPerPage;
    /**
     * Set by the load-more click. The guarded branches clear it before loading, so their callbacks
     * add a page only once for that click.
     */
    boolean isLoadMore = false;
    String cat_ads;
    /**
     * Null until the settings response parses. checkloadAddData treats null as ads switched off.
     */
    ModelAdsSetting modelAdsSetting;
    LinearLayout mAdView;

    // inmobi ads
    String inmobi_app_id;
    /**
     * Audience Network interstitials, created only when the configuration's inmobi id matches the
     * active value and an app id is present.
     */
    com.facebook.ads.InterstitialAd minmobiInterstitialAdimages,minmobiInterstitialAd_load_more;
    /**
     * Audience Network rewarded videos, one for unlocking images and one for load-more, created
     * under the same condition.
     */
    com.facebook.ads.RewardedVideoAd mfbvideoads,mfbvideoadsloadmore;
    public static boolean interstitialCanceledimages=false;
    long inmobiinsertial_ads_id;
    // inmobi ads

    public static Fragment4 newInstance() {
        return new Fragment4();
    }


    /**
     * Fetches the ad configuration with a GET and builds the ad objects for the chosen network.
     * Errors are ignored, so the ad fields stay null and the tap and load-more paths fall back to
     * acting at once.
     */
    private void checkBannerAddData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ConstantData.ADS_URL
                , response -> {
            // TextUtils.isEmpty is true for null as well as "", so only a non-empty body reaches
            // Gson.
            if (!TextUtils.isEmpty(response) && response != null) {
                Gson gson = new Gson();
                modelAdsDetail = gson.fromJson(response, new TypeToken<ModelAdsDetail>() {
                }.getType());
                // Any success value other than 1 leaves every ad field null.
                if (modelAdsDetail.data.success == 1) {
                    // The AdMob id is checked first, so when both ids equal the active value only
                    // the Google ads are built.
                    if (modelAdsDetail.data.adsdetail.getAdmobId().equals(ConstantData.ACTIVE_ADD_AL)) {
                        mInterstitialAdimages = new InterstitialAd(getActivity().getApplicationContext());
                        mInterstitialAdimages.setAdUnitId(modelAdsDetail.data.adsdetail.getInterstitialId());
                        AdRequest interstitialRequestImages = new AdRequest.Builder().build();
                        mInterstitialAdimages.loadAd(interstitialRequestImages);

                        mInterstitialAdloadmore = new InterstitialAd(getActivity());
                        mInterstitialAdloadmore.setAdUnitId(modelAdsDetail.data.adsdetail.getInterstitialId());
                        AdRequest interstitialRequestLoadMore = new AdRequest.Builder().build();{
                            mInterstitialAdloadmore.loadAd(interstitialRequestLoadMore);
                        }

                        // mAd serves the unlock dialogs in setAdapter. The load-more path fetches
                        // its own instance into rewardedVideoAd.
                        mAd = MobileAds.getRewardedVideoAdInstance(getActivity());
                        mAd.loadAd(modelAdsDetail.data.adsdetail.getRewardId(), new AdRequest.Builder().build());

                    }else if (modelAdsDetail.data.adsdetail.getInmobiId().equals(ConstantData.ACTIVE_ADD_AL)) {
                        inmobi_app_id=modelAdsDetail.data.adsdetail.getInmobiAppId();
                        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
                        JSONObject consentObject = new JSONObject();
                        try {
                            consentObject.put("gdpr_consent_available", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // With no app id in the configuration no Audience Network object is made,
                        // and every later null check falls through to the no-ad outcome.
                        if(inmobi_app_id!=null){
                            // The SDK is initialized before any ad object is created. onCreateView
                            // initializes it as well.
                            AudienceNetworkAds.initialize(getActivity());

                            // Both interstitials and both rewarded videos use the ids from the
                            // configuration. Each starts loading at once so it may be ready by the
                            // first tap.
                            minmobiInterstitialAdimages = new com.facebook.ads.InterstitialAd(getActivity().getApplicationContext(), modelAdsDetail.data.adsdetail.getInmobiInterstitialId());
                            minmobiInterstitialAdimages.loadAd();


                            minmobiInterstitialAd_load_more = new com.facebook.ads.InterstitialAd(getActivity().getApplicationContext(), modelAdsDetail.data.adsdetail.getInmobiInterstitialId());
                            minmobiInterstitialAd_load_more.loadAd();


                            mfbvideoads = new com.facebook.ads.RewardedVideoAd(getActivity(), modelAdsDetail.data.adsdetail.getInmobiRewardId());
                            mfbvideoads.loadAd();

                            mfbvideoadsloadmore = new com.facebook.ads.RewardedVideoAd(getActivity(), modelAdsDetail.data.adsdetail.getInmobiRewardId());
                            mfbvideoadsloadmore.loadAd();

                        }
                    }
                }
            }
        }, error -> {

        });
        // requireNonNull throws if the fragment is detached when the request is queued. The queue
        // is built on the application context.
        Constant.getRequestQueue(Objects.requireNonNull(getActivity()).getApplicationContext()).add(stringRequest);

    }

    /**
     * Each resume reloads the page size, logs the screen to Firebase Analytics and refreshes
     * favorites, so a change made on another screen shows in the grid.
     */
    @Override
    public void onResume() {
        // imagesPerPage is fetched again on every resume.
        call_api_load_more_size();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "CurrentScreen: " + this.getClass().getSimpleName(), null);


        cd = new ConnectionDetector(getActivity());
        // The adapter is null until the first image response arrives, so an early resume skips the
        // favorite refresh.
        if (recMainAdapter != null) {
            getData();
            // Only the row at notifyPosition is redrawn with the reloaded favorites, not the whole
            // grid.
            recMainAdapter.setFavArray(favModels, notifyPosition);
            recMainAdapter.notifyItemChanged(notifyPosition);
        }
        super.onResume();
    }

    /**
     * Opens the database, reassigns favModels to the stored favorite URLs and closes it again.
     * Callers then hand the list to the adapter through setFavArray or a new adapter.
     */
    public void getData() {
        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        favModels = databaseAccess.getFavData();
        databaseAccess.close();
    }

    /**
     * Removes the favorite whose stored URL equals imageurl. addFavImage passes the full URL, not
     * the bare path.
     */
    public void deleteData(String imageurl) {
        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        databaseAccess.deleteFavData(imageurl);
        databaseAccess.close();
    }

    // insert fevrate store
    public void insertData(String image_url) {
        // Each favorite records the current category id and name beside the full image URL.
        FavModel favModel = new FavModel();
        favModel.categoryId = categoryId;
        favModel.categoryName = categoryName;
        favModel.image_url = image_url;

        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        databaseAccess.insertFavData(favModel);
        databaseAccess.close();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Constants.currentFragment is set to "Fragment_4" so shared code can tell which screen is
        // showing.
        view = inflater.inflate(R.layout.fragment4_fragment, container, false);
        Constants.currentFragment = "Fragment_4";

        sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        cd = new ConnectionDetector(getActivity());
        // Both keys fall back to null when missing. A null id is then sent as the POST parameter.
        categoryId = sharedPreferences.getString("sendImgIds", null);
        categoryName = sharedPreferences.getString("sendImgName", null);

        fragment = null;
        // The settings request starts before init fetches images. Either response may arrive
        // first, and call_api_load_more_size handles the images-first case.
        call_api_load_more_size();

        AudienceNetworkAds.initialize(getActivity());

        // init must run before the title is set, because it assigns tv_toolbar_title and the other
        // views.
        init();

        // The ad configuration is requested only when online. Offline, the network dialog's retry
        // requests it later.
        if (cd.isConnectingToInternet()) {
            checkBannerAddData();
        }
        // If setting the category name throws, the title shows the app name instead.
        try {
            tv_toolbar_title.setText(categoryName);
        } catch (Exception e) {
            e.printStackTrace();
            tv_toolbar_title.setText(getResources().getString(R.string.app_name));

        }


        return view;
    }

    /**
     * Reads the images-per-page setting into imagesPerPage. parseInt throws NumberFormatException if
     * the value is not a whole number. An error response leaves the previous value in place.
     */
    private void call_api_load_more_size() {
        // Each response replaces modelAdsSetting, which checkloadAddData reads for its
        // interstitial and video flags.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ConstantData.ADS_SETTING_URL
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response) && response != null) {
                    Gson gson = new Gson();
                    modelAdsSetting = gson.fromJson(response, new TypeToken<ModelAdsSetting>() {
                    }.getType());
                    imagesPerPage = Integer.parseInt(modelAdsSetting.data.settingdetail.getImagePerPage());
                    // Images can arrive while imagesPerPage is still 0. They are stored but none
                    // shown, and getLoadMoreData then fills the first page: with 25 fetched and a
                    // setting of 10, it shows 10.
                    if (loadFillimages.isEmpty() && !fillimages.isEmpty()) {
                        getLoadMoreData();
                    }
                }
            }
        }, error -> {

        });
        Constant.getRequestQueue(Objects.requireNonNull(getActivity()).getApplicationContext()).add(stringRequest);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewModel is scoped to this fragment.
        mViewModel = ViewModelProviders.of(this).get(Fragment4ViewModel.class);
    }

    private void init() {
        connectionDetector = new ConnectionDetector(getActivity());
        // Not cancelable. The image response dismisses it as soon as a reply arrives.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ImageView btn_back = view.findViewById(R.id.btn_back);
        // Back replaces the container with a new Fragment3. The transaction is not added to the
        // back stack.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment = new Fragment3();
                if (fragment != null) {
                    FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container, fragment);
                    ft.commit();
                }
            }
        });
        BounceView.addAnimTo(btn_back);
        tv_toolbar_title = view.findViewById(R.id.tv_toolbar_title);
        recyclerView = view.findViewById(R.id.recyclerView);
        btn_load_more = view.findViewById(R.id.btn_load_more);
        // Two columns, built on the application context.
        GridLayoutManager mLayoutManager = new GridLayoutManager(Objects.requireNonNull(getActivity()).getApplicationContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);

        if (connectionDetector.isConnectingToInternet()) {
            getAllImageByCategory(categoryId);
        } else {
            // When offline, the dialog's retry fetches images, ad configuration and settings
            // together, but only if the connection is up by then. Otherwise the retry does
            // nothing.
            Constants.showNetworkDialog(getActivity(), new NetworkDialogInterface() {
                @Override
                public void onCheckNetwork() {
                    if (connectionDetector.isConnectingToInternet()) {
                        getAllImageByCategory(categoryId);
                        checkBannerAddData();
                        call_api_load_more_size();
                    }
                }

                @Override
                public void onDialogBackPress() {

                }
            });
        }


        // Raises isLoadMore before choosing a branch, since several branches only load a page
        // while it is true.
        btn_load_more.setOnClickListener(v -> {
            isLoadMore = true;
            checkloadAddData();
        });

    }


    /**
     * Chooses how a load-more click is paid for, by ad network and setting flags. Until both the
     * ad configuration and the settings have arrived, the click is handled as with ads off.
     */
    private void checkloadAddData() {
        // With both network ids "0", or no configuration or settings, no ad is shown and the next
        // page loads at once.
        if (modelAdsDetail == null || modelAdsSetting == null || modelAdsDetail.data.adsdetail.getAdmobId().equals("0") && modelAdsDetail.data.adsdetail.getInmobiId().equals("0")) {
            getLoadMoreData();

        } else if (modelAdsDetail.data.adsdetail.getAdmobId().equals(ConstantData.ACTIVE_ADD_AL)) {
            if (modelAdsSetting.data.settingdetail.getLoadMoreInterstitial().equals("0") && modelAdsSetting.data.settingdetail.getLoadMoreVideo().equals("0")) {

                // Both flags "0" loads the page at once. isLoadMore is not cleared on this branch.
                getLoadMoreData();
            } else if (modelAdsSetting.data.settingdetail.getLoadMoreInterstitial().equals("1")) {
                cd = new ConnectionDetector(getActivity());
                // A loaded ad is shown first, and the page loads from onAdClosed. Clearing
                // isLoadMore there keeps the page from loading twice on one click.
                if (mInterstitialAdloadmore != null && mInterstitialAdloadmore.isLoaded()) {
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
                    // If the ad is not ready, a fresh interstitial starts loading for the next
                    // click and the page loads now, so the user is not blocked.
                    if (mInterstitialAdloadmore != null) {
                        mInterstitialAdloadmore = new InterstitialAd(getActivity());
                        mInterstitialAdloadmore.setAdUnitId(modelAdsDetail.data.adsdetail.getInterstitialId());
                        AdRequest interstitialRequestLoadMore = new AdRequest.Builder().build();
                        mInterstitialAdloadmore.loadAd(interstitialRequestLoadMore);
                    }
                    getLoadMoreData();
                }

            } else if (modelAdsSetting.data.settingdetail.getLoadMoreVideo().equals("1")) {
                // A rewarded video is requested before the dialog opens, so it has the dialog's
                // lifetime to load.
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
                rewardedVideoAd.loadAd(modelAdsDetail.data.adsdetail.getRewardId(), new AdRequest.Builder().build());
                if (isLoadMore) {
                    isLoadMore = false;
                    Constant.showAdsImageDialog(getActivity(), new ImageAdDialogInterface() {
                        @Override
                        public void onLoadMore(AlertDialog dialog) {
                            // On the dialog's load-more action, a ready video is shown. Only
                            // onRewarded loads the page, and onRewardedVideoCompleted just closes
                            // the dialog.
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
                                // With no video ready, another load is started for later, and the
                                // page loads and the dialog closes straight away.
                                if (rewardedVideoAd != null) {
                                    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
                                    rewardedVideoAd.loadAd(modelAdsDetail.data.adsdetail.getRewardId(), new AdRequest.Builder().build());
                                }
                                getLoadMoreData();
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        } else {
            // Any configuration whose AdMob id is not the active value and whose two ids are not
            // both "0" lands here. The Audience Network fields may then still be null, and each
            // null check falls through to loading the page at once.
            if (modelAdsSetting.data.settingdetail.getLoadMoreInterstitial().equals("0") && modelAdsSetting.data.settingdetail.getLoadMoreVideo().equals("0")) {
                if (isLoadMore) {
                    isLoadMore = false;
                    getLoadMoreData();
                }
            } else if (modelAdsSetting.data.settingdetail.getLoadMoreInterstitial().equals("1")) {
                if (isLoadMore) {
                    isLoadMore = false;
                    // A ready Audience Network interstitial is shown, and onInterstitialDismissed
                    // loads the page.
                    if (minmobiInterstitialAd_load_more != null && minmobiInterstitialAd_load_more.isAdLoaded()) {
                        minmobiInterstitialAd_load_more.show();
                        minmobiInterstitialAd_load_more.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                getLoadMoreData();
                            }

                            @Override
                            public void onError(Ad ad, AdError error) {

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
                            public void onInterstitialDisplayed(Ad ad) {

                            }
                        });
                    } else {
                        // If the interstitial is not ready, it is asked to load again for the next
                        // click, and this click's page loads now.
                        if (minmobiInterstitialAd_load_more != null) {
                            minmobiInterstitialAd_load_more.loadAd();
                        }
                        getLoadMoreData();
                    }
                } else {
                    if (isLoadMore) {
                        isLoadMore = false;
                        getLoadMoreData();
                    }
                }
            } else if (modelAdsSetting.data.settingdetail.getLoadMoreVideo().equals("1")) {
                if (isLoadMore) {
                    isLoadMore = false;
                    // Video path: the dialog's action shows the ready video. Only
                    // onRewardedVideoCompleted loads the page, while a close without completion
                    // just dismisses the dialog.
                    Constant.showAdsImageDialog(getActivity(), new ImageAdDialogInterface() {
                        @Override
                        public void onLoadMore(AlertDialog dialog) {
                            if (mfbvideoadsloadmore != null && mfbvideoadsloadmore.isAdLoaded()) {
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

                                    @Override
                                    public void onRewardedVideoClosed() {
                                        dialog.dismiss();

                                    }

                                    @Override
                                    public void onRewardedVideoCompleted() {
                                        getLoadMoreData();
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                // With no video ready, it starts loading again, and the page loads
                                // and the dialog closes at once.
                                if (mfbvideoadsloadmore != null) {
                                    mfbvideoadsloadmore.loadAd();
                                }
                                getLoadMoreData();
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    if (isLoadMore) {
                        isLoadMore = false;
                        getLoadMoreData();
                    }
                }
            }

        }


    }


    /**
     * POSTs the category id and appends the returned images. It shows at most one page beyond what
     * is already visible, then rebuilds the adapter. Network errors are only logged.
     */
    public void getAllImageByCategory(final String catId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstantData.IMAGES_URL,
                response -> {
                    Log.e("result==", "--ImageByCat" + response);
                    if (!TextUtils.isEmpty(response) && response != null) {
                        Gson gson = new Gson();
                        // Parsed straight into ModelImages. Missing data or images fields lead to
                        // the no-data dialog below.
                        ModelImages images = gson.fromJson(response, ModelImages.class);
                        Log.e("getmodeldata==", "--images" + images.toString());
                        // The progress dialog is dismissed for any non-empty reply, success or
                        // not.
                        progressDialog.dismiss();
                        if (images.data.success == 1) {
                            if (images.data.images != null) {
                                fillimages.addAll(images.data.images);
                                // Shows at most one page of imagesPerPage items from fillimages,
                                // continuing after what is already shown. With imagesPerPage 10 and 25
                                // fetched images, the first response fills 10. Later pages add 10
                                // and then 5.
                                int length = imagesPerPage + loadFillimages.size();
                                for (int i = loadFillimages.size(); i < fillimages.size(); i++) {
                                    if (loadFillimages.size() < length) {
                                        loadFillimages.add(fillimages.get(i));
                                    } else {
                                        break;
                                    }
                                }
                                // setAdapter builds a new adapter over loadFillimages with freshly
                                // read favorites.
                                setAdapter();
                                // The button is hidden when everything fetched fits in one page,
                                // e.g. 8 images with imagesPerPage 10. imagesPerPage stays 0 until the
                                // settings response arrives. With 0, nothing is added above and
                                // that response adds the first page.
                                if (fillimages.size() <= imagesPerPage) {
                                    btn_load_more.setVisibility(View.GONE);
                                } else {
                                    btn_load_more.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Constant.showNoDataDialog(getActivity());
                            }
                        } else {
                            Constant.showNoDataDialog(getActivity());
                        }


                    }
                },
                error -> Log.e("error==", "--ImageByCat" + error)) {
            // Volley sends these params as the form body of the POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ConstantData.PARAM_CAT_ID, catId);
                return params;
            }
        };
        Constant.getRequestQueue(Objects.requireNonNull(getActivity()).getApplicationContext()).add(stringRequest);

    }

    /**
     * Reads favorites, then creates a new adapter over loadFillimages. Its click interface routes
     * taps through the ad checks below, and heart taps to addFavImage.
     */
    public void setAdapter() {
        getData();
        Log.e("loadFillimages--", "--" + loadFillimages.size());
        recMainAdapter = new SelectDrawImageAdapter(favModels, getActivity(), loadFillimages, new SelectDrawImageAdapter.ClickInterface() {
            @Override
            public void recItemClick(View view, int position, ModelImages.Image image) {
                notifyPosition = position;
                // With both network ids "0", or no ad configuration, every image opens directly.
                if (modelAdsDetail == null || modelAdsDetail.data.adsdetail.getAdmobId().equals("0") && modelAdsDetail.data.adsdetail.getInmobiId().equals("0")) {
                    passIntent(image.image, image.imageId);
                } else {
                    // An image opens at once when both its isActive and isVideo equal ACTIVE_VAL,
                    // or when its path is already in PrefManager's unlocked list.
                    // getAllUnlockedData is read twice here.
                    if ((image.isActive.equals(ConstantData.ACTIVE_VAL) && image.isVideo.equals(ConstantData.ACTIVE_VAL)) || (PrefManager.getAllUnlockedData(Objects.requireNonNull(getActivity()).getApplicationContext()) != null && PrefManager.getAllUnlockedData(getActivity().getApplicationContext()).contains(image.image))) {
                        passIntent(image.image, image.imageId);
                    } else {
                        // Remembered before any ad, so the reward callbacks know which path to
                        // unlock.
                        selectedImage = image.image;
                        if (modelAdsDetail != null && modelAdsDetail.data.adsdetail.getAdmobId().equals(ConstantData.ACTIVE_ADD_AL)) {
                            // An isActive of "1" costs an interstitial, and the image opens once
                            // the ad closes. If no ad is loaded, it opens right away.
                            if (image.isActive.equals("1")) {
                                selectedImage = image.image;
                                if (mInterstitialAdimages.isLoaded()) {
                                    mInterstitialAdimages.show();
                                    mInterstitialAdimages.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            passIntent(image.image, image.imageId);
                                        }


                                    });
                                    Toast.makeText(getActivity(), "ads_showed_alert", Toast.LENGTH_SHORT).show();
                                } else {
                                    passIntent(image.image, image.imageId);
                                }
                            } else if (image.isVideo.equals("1")) {
                                Constant.showAdsDialog(getActivity(), new CreationDialogInterface() {

                                    @Override
                                    public void onCreationDialogDismiss(AlertDialog alertDialog) {
                                        selectedImage = image.image;
                                        alertDialog.dismiss();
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
                                                    // onRewarded and onRewardedVideoCompleted can both
                                                    // fire for one video. Clearing selectedImage to ""
                                                    // after the first unlock makes the isEmpty guard
                                                    // skip the second, so the path is added once.
                                                    if (!TextUtils.isEmpty(selectedImage)) {
                                                        PrefManager.addToUnlocked(getActivity(), selectedImage);
                                                        selectedImage = "";
                                                        // A full redraw lets the adapter re-read the
                                                        // unlocked list for every visible item.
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
                                                        PrefManager.addToUnlocked(getActivity(), selectedImage);
                                                        selectedImage = "";
                                                        recMainAdapter.notifyDataSetChanged();
                                                    }


                                                }
                                            });
                                        } else {
                                            // With no video ready, a new load is started and the
                                            // image is unlocked anyway, so a missing ad does not
                                            // leave it locked.
                                            if (mAd != null) {
                                                mAd = MobileAds.getRewardedVideoAdInstance(getActivity());
                                                mAd.loadAd(modelAdsDetail.data.adsdetail.getRewardId(), new AdRequest.Builder().build());
                                            }
                                            Toast.makeText(getActivity(), "alert_video not show but leave", Toast.LENGTH_SHORT).show();

                                            if (!TextUtils.isEmpty(selectedImage)) {
                                                PrefManager.addToUnlocked(Objects.requireNonNull(getActivity()).getApplicationContext(), selectedImage);
                                                selectedImage = "";
                                                recMainAdapter.notifyDataSetChanged();

                                            }
                                        }
                                    }

                                    @Override
                                    public void onCreationDialogDismiss(Dialog dialog) {
                                        dialog.dismiss();
                                        selectedImage = image.image;
                                        if (mAd != null && mAd.isLoaded()) {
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
                                                        PrefManager.addToUnlocked(getActivity().getApplicationContext(), selectedImage);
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
                                                        PrefManager.addToUnlocked(getActivity().getApplicationContext(), selectedImage);
                                                        selectedImage = "";
                                                        recMainAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        } else {
                                            if (mAd != null) {
                                                mAd = MobileAds.getRewardedVideoAdInstance(getActivity());
                                                mAd.loadAd(modelAdsDetail.data.adsdetail.getRewardId(), new AdRequest.Builder().build());
                                            }
                                            Toast.makeText(getActivity(), "dialog_video not show but leave", Toast.LENGTH_SHORT).show();
                                            if (!TextUtils.isEmpty(selectedImage)) {
                                                PrefManager.addToUnlocked(Objects.requireNonNull(getActivity()).getApplicationContext(), selectedImage);
                                                selectedImage = "";
                                                recMainAdapter.notifyDataSetChanged();

                                            }
                                        }
                                    }
                                });
                            }
                        } else if (modelAdsDetail != null && modelAdsDetail.data.adsdetail.getInmobiId().equals(ConstantData.ACTIVE_ADD_AL) ) {
                            if (image.isActive.equals("1")) {
                                // A ready interstitial is shown and the image opens on dismissal.
                                // Otherwise it opens at once.
                                if (minmobiInterstitialAdimages != null && minmobiInterstitialAdimages.isAdLoaded()) {
                                    minmobiInterstitialAdimages.show();
                                    minmobiInterstitialAdimages.setAdListener(new InterstitialAdListener() {
                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {
                                            passIntent(image.image, image.imageId);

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

                                        @Override
                                        public void onInterstitialDisplayed(Ad ad) {

                                        }
                                    });
                                }else {
                                    passIntent(image.image, image.imageId);
                                }

                            } else if (image.isVideo.equals("1")) {
                                Constant.showAdsDialog(getActivity(), new CreationDialogInterface() {
                                    @Override
                                    public void onCreationDialogDismiss(AlertDialog alertDialog) {
                                        alertDialog.dismiss();
                                        selectedImage = image.image;
                                        // The AlertDialog overload shows the rewarded video, and
                                        // only onRewardedVideoCompleted unlocks the image.
                                        if (mfbvideoads != null && mfbvideoads.isAdLoaded()) {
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
                                                public void onRewardedVideoClosed() {

                                                }

                                                @Override
                                                public void onRewardedVideoCompleted() {
                                                    if (!TextUtils.isEmpty(selectedImage)) {
                                                        Log.e("in3==", "true");
                                                        PrefManager.addToUnlocked(getActivity(), selectedImage);
                                                        selectedImage = "";
                                                        recMainAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        } else {
                                            // With no video ready, a reload starts and the image
                                            // unlocks at once.
                                            if (mfbvideoads != null) {
                                                mfbvideoads.loadAd();
                                            }
                                            Toast.makeText(getActivity(), "load ads again", Toast.LENGTH_SHORT).show();

                                            if (!TextUtils.isEmpty(selectedImage)) {
                                                Log.e("in3==", "true");
                                                PrefManager.addToUnlocked(Objects.requireNonNull(getActivity()), selectedImage);
                                                selectedImage = "";
                                                recMainAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCreationDialogDismiss(Dialog dialog) {
                                        dialog.dismiss();
                                        // The Dialog overload shows the image interstitial instead
                                        // of a video. It unlocks on dismissal, and also on an
                                        // error, so a failed ad still unlocks. selectedImage was
                                        // already set before the dialog opened.
                                        if (minmobiInterstitialAdimages != null && minmobiInterstitialAdimages.isAdLoaded()) {
                                            minmobiInterstitialAdimages.show();
                                            minmobiInterstitialAdimages.setAdListener(new InterstitialAdListener() {
                                                @Override
                                                public void onInterstitialDismissed(Ad ad) {
                                                    if (!TextUtils.isEmpty(selectedImage)) {
                                                        Log.e("in3==", "true");
                                                        PrefManager.addToUnlocked(getActivity(), selectedImage);
                                                        selectedImage = "";
                                                        recMainAdapter.notifyDataSetChanged();
                                                    }
                                                }

                                                @Override
                                                public void onError(Ad ad, AdError adError) {
                                                    Toast.makeText(getActivity(), "fb_insertial ads error", Toast.LENGTH_SHORT).show();
                                                    if (!TextUtils.isEmpty(selectedImage)) {
                                                        Log.e("in3==", "true");
                                                        PrefManager.addToUnlocked(getActivity(), selectedImage);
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

                                                @Override
                                                public void onInterstitialDisplayed(Ad ad) {

                                                }
                                            });
                                        } else {
                                            // With no interstitial ready, the rewarded video is
                                            // reloaded and the image unlocks right away.
                                            if (mfbvideoads != null) {
                                                mfbvideoads.loadAd();
                                            }
                                            if (!TextUtils.isEmpty(selectedImage)) {
                                                Log.e("in3==", "true");
                                                PrefManager.addToUnlocked(Objects.requireNonNull(getActivity()), selectedImage);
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

            }

            @Override
            public void onFavClick(View view, int position, ModelImages.Image image) {
                // The heart tap toggles the favorite by path and redraws that position.
                addFavImage(image.image, position);
            }
        });
        // Attaching the new adapter replaces any previous one, along with its favorite list.
        recyclerView.setAdapter(recMainAdapter);
        recMainAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the chosen image, its reference id and the category under fixed keys, then replaces
     * the container with Fragment5.
     */
    public void passIntent(String bgImage, String ref_id) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sendImgNameSub", bgImage);
        editor.putString("ref_id", ref_id);
        editor.putString("category_name", categoryName);
        editor.putString("category_id", categoryId);
        // commit writes to disk before returning, so the new fragment finds the values already
        // saved.
        editor.commit();
        Fragment5 fragment = new Fragment5();
        // No back stack entry is added, so returning relies on Fragment5's own navigation.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    // add to fevrate
    public void addFavImage(String image, int position) {
        // Favorites are keyed by the full URL. An image "a.png" is stored as UPLOAD_URL + "a.png"
        // and matched the same way.
        String imgUrl = ConstantData.UPLOAD_URL + image;
        getData();
        Log.e("imgList2===", "" + imgUrl);
        // Present means delete, absent means insert, so each tap flips the state. An empty list
        // can contain nothing, so it goes straight to insert.
        if (favModels.size() > 0) {
            if (favModels.contains(imgUrl)) {
                deleteData(imgUrl);
            } else {
                insertData(imgUrl);
            }
        } else {
            insertData(imgUrl);
        }
        // Re-reads after the write so the adapter gets what the database now holds, not a locally
        // edited copy.
        getData();
        recMainAdapter.setFavArray(favModels, position);
        recMainAdapter.notifyItemChanged(position);
    }


    /**
     * Class-level reward callback. It unlocks selectedImage once, guarded the same way as the
     * inline listeners.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.e("selectedSong===", "===" + selectedImage);
        if (!TextUtils.isEmpty(selectedImage)) {
            PrefManager.addToUnlocked(getActivity().getApplicationContext(), selectedImage);
            selectedImage = "";
            recMainAdapter.notifyDataSetChanged();
        }
    }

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
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }


    /**
     * The class-level retry fetches images if online. Otherwise it opens another network dialog
     * whose retry again fetches images only when the connection is back.
     */
    @Override
    public void onCheckNetwork() {
        if (connectionDetector.isConnectingToInternet()) {
            getAllImageByCategory(categoryId);
        } else {
            Constants.showNetworkDialog(getActivity(), new NetworkDialogInterface() {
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
     * Appends the next imagesPerPage items from fillimages to the shown list and scrolls to where
     * the new page starts. It needs recMainAdapter to exist, which holds once an image response
     * has called setAdapter.
     */
    public void getLoadMoreData() {
        // length is the target size after this page. With imagesPerPage 10, 20 shown and 35 fetched,
        // it is 30, so items 20 to 29 are added.
        int length = (imagesPerPage + loadFillimages.size());
        // Kept so the scroll lands on the first new item. With 20 shown before, the grid moves to
        // position 20.
        int previousSize = loadFillimages.size();
        for (int i = loadFillimages.size(); i < fillimages.size(); i++) {
            if (loadFillimages.size() < length) {
                loadFillimages.add(fillimages.get(i));
            } else {
                break;
            }
        }
        Log.e("loadFillimages ", loadFillimages.size() + "==" + fillimages.size() + "==" + length);
        // setArray hands the grown list to the adapter for display.
        recMainAdapter.setArray(loadFillimages);
        recyclerView.scrollToPosition(previousSize);

        // Hidden only once every fetched image is shown. A short last page, e.g. 5 left with
        // imagesPerPage 10, also ends here because the sizes then match.
        if (loadFillimages.size() == fillimages.size()) {
            btn_load_more.setVisibility(View.GONE);
        }

    }

    /**
     * This fragment gives its dialogs inline listeners, not itself, so these interface methods
     * stay empty.
     */
    @Override
    public void onDialogBackPress() {

    }


    @Override
    public  void onCreationDialogDismiss(AlertDialog dialog) {

    }

    @Override
    public void onCreationDialogDismiss(Dialog dialog) {

    }

    @Override
    public void onLoadMore(AlertDialog dialog) {

    }

    /**
     * Releases each Audience Network ad object that exists. Null checks cover setups where the
     * Audience Network branch never ran.
     */
    @Override
    public void onDestroy() {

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

        super.onDestroy();
    }

}
