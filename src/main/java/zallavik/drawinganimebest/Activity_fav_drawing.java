/*
 * Runs the step-by-step tracing screen for a favourite drawing. It reads the image id, image name
 * and category from shared preferences, asks for the list of step images with a Volley POST, and
 * downloads every step bitmap on a background task. Once the downloads finish, it builds the
 * bottom tool row from the last step bitmap, selects brush mode and shows the step at position
 * under the DrawView as a hint to trace over. Previous and next move position through
 * imageStepsList and bitmapList, which share indices, and header tools erase, clear, toggle a
 * favourite row in the local database, save, or hide the bottom row. Saving renders paintLayout to
 * a bitmap on the UI thread, writes it as a PNG in the background, then opens ShareImage or the
 * share sheet.
 */
package zallavik.drawinganimebest;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorListener;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;
import com.warkiz.widget.IndicatorSeekBar;

import hari.bounceview.BounceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import zallavik.drawinganimebest.adapter.HeaderToolsAdapter;
import zallavik.drawinganimebest.database.DatabaseAccess;
import zallavik.drawinganimebest.fragment.FragmentFavDrawingViewModel;
import zallavik.drawinganimebest.model.CustomFlag;
import zallavik.drawinganimebest.model.FavModel;
import zallavik.drawinganimebest.model.ModelAdsDetail;
import zallavik.drawinganimebest.model.ModelStep;
import zallavik.drawinganimebest.model.ToolsModel;
import zallavik.drawinganimebest.util.Constant;
import zallavik.drawinganimebest.util.CreationDialogInterface;
import zallavik.drawinganimebest.util.ImageNetworkDialogInterface;
import zallavik.drawinganimebest.util.NetworkDialogInterface;
import zallavik.drawinganimebest.util.TouchImageView;
import zallavik.drawinganimebest.utils.ConstantData;
import zallavik.drawinganimebest.utils.Constants;
import zallavik.drawinganimebest.view.DrawView;

/**
 * The activity is its own callback for the two network-retry dialogs, DrawView touches and
 * creation dialogs. The image-dialog retry refetches the whole step list, while the plain network
 * retry refetches only the current step image.
 */
public class Activity_fav_drawing extends AppCompatActivity implements ImageNetworkDialogInterface, NetworkDialogInterface, DrawView.DrawTouch, CreationDialogInterface {
    TouchImageView imageView;
    List<ToolsModel> headerToolsModels;
    HeaderToolsAdapter headerToolsAdapter;
    int cellSize;
    RecyclerView header_rec, bottom_rec;
    DrawView paintView;
    /**
     * These are indices into the tool lists, not action codes. ERASE_ACTION and FAV_ACTION index
     * headerToolsModels, while BRUSH_ACTION and ZOOM_ACTION index bottomToolsModels after
     * invalidView has reversed it, so the two 1 values point into different lists.
     */
    int ERASE_ACTION = 1, BRUSH_ACTION = 1, ZOOM_ACTION = 5, FAV_ACTION = 3;
    ImageView btn_redo, btn_undo, btn_next, btn_previous;
    TextView text_steps;
    RelativeLayout bottom_layout;
    ToolsModel toolsModel;
    int width;
    /**
     * Holds one entry per step, in step order, appended by DownloadBitmaps. An entry is null when
     * that step's download or decode failed, and setSteps then fetches that single image again.
     */
    List<Bitmap> bitmapList = new ArrayList<>();
    ProgressDialog progressDialog;
    ConnectionDetector connectionDetector;
    /**
     * Zero-based index of the shown step into both imageStepsList and bitmapList. It starts at 0,
     * and the previous and next handlers keep it within 0 to size minus one.
     */
    int position;
    /**
     * bitmap holds the current step scaled to width by width, previewBitmap holds the finished
     * image shown when the first bottom cell is tapped, and saveBitmap holds the paintLayout
     * snapshot that SaveImage writes.
     */
    Bitmap bitmap, previewBitmap, saveBitmap;
    FrameLayout paintLayout;
    /**
     * Absolute path of the last PNG written, reset to null when writing fails; SaveImageTask reads
     * it to choose between the failure toast and the next screen.
     */
    String sharePath;
    /**
     * When true, SaveImage writes into a hidden .share folder under the app's external files
     * directory, and the result goes to the share sheet instead of ShareImage.
     */
    boolean isShare = false;
    List<ModelStep.Step> imageStepsList;
    /**
     * Model of the bottom tool row. setBottomAdapter empties it and invalidView rebuilds it
     * lazily, with the preview cell at index 0.
     */
    List<ToolsModel> bottomToolsModels = new ArrayList<>();
    String ref_id, getImgName, categoryId, categoryName;
    SharedPreferences sharedPreferences;
    LinearLayout img_layout;
    /**
     * Views of the bottom row, cleared and refilled together with img_layout on each invalidView
     * call.
     */
    List<ImageView> imageViewList = new ArrayList<>();
    ConnectionDetector cd;
    LinearLayout mAdView;
    /**
     * Set while the stroke dialog is up, so another tap on the stroke tool does not open a second
     * one.
     */
    boolean isDialogOpen = false;
    /**
     * Favourite icon pair for header cell FAV_ACTION, chosen by setFavArray from the database
     * state.
     */
    int selectIcon, unSelectIcon;
    /**
     * Whether the step image (imageView) is drawn into the saved snapshot; the save dialog's hint
     * buttons change it.
     */
    boolean isHintShow = true;
    DatabaseAccess databaseAccess;
    /**
     * Image URLs stored as favourites, reloaded from the database by getData before every check.
     */
    private List<String> favModel = new ArrayList<>();
    String favId;
    private FragmentFavDrawingViewModel mViewModel;
    LinearLayout adContainer;
    ModelAdsDetail modelAdsDetail;
    com.facebook.ads.AdView mfbAdView;
    /**
     * Counts step changes and wraps from 7 back to 0 in setStepAd.
     */
    int adSteps = 0;
    ImageView imgLoad;
    RelativeLayout relProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);
        // Lets this thread run every operation that the StrictMode thread policy would otherwise
        // flag.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        adContainer = findViewById(R.id.adContainer);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        // Reset before any download, so step indices start at 0.
        bitmapList = new ArrayList<>();
        // Records the current screen in the shared Constants marker.
        Constants.currentFragment = "Fragment_fav_drawing";

        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // ref_id is sent as the image id of the step request, getImgName is appended to UPLOAD_URL
        // for the finished image and the favourite key, and the category fields are stored with a
        // new favourite. Missing keys leave these fields null.
        ref_id = sharedPreferences.getString("ref_id", null);
        getImgName = sharedPreferences.getString("sendImgNameSub", null);
        categoryId = sharedPreferences.getString("category_id", null);
        categoryName = sharedPreferences.getString("category_name", null);
        // Bound here, ahead of init, because getAllStepsByImageId calls visibleProgress straight
        // away.
        relProgress = findViewById(R.id.relProgress);

        cd = new ConnectionDetector(this);
        // Volley delivers the step response later on the main thread, so init and setClick have
        // bound the views before the response handler uses them. When offline, the dialog's retry,
        // onImageCheckNetwork, repeats this same sequence.
        if (cd.isConnectingToInternet()) {
            checkBannerAddData();
            getAllStepsByImageId(ref_id);
            init();
            setClick();
        } else {
            Constants.showImageNetworkDialog(this, this);
        }
    }

    /**
     * Loads the ad configuration and adds at most one banner to adContainer. Only a success flag
     * of 1 goes further, and a failed request or empty body leaves the container as it was.
     */
    private void checkBannerAddData() {
        adContainer = findViewById(R.id.adContainer);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ConstantData.ADS_URL, response -> {
            if (!TextUtils.isEmpty(response)) {
                if (response != null) {
                    Gson gson = new Gson();
                    modelAdsDetail = gson.fromJson(response, new TypeToken<ModelAdsDetail>() {
                    }.getType());
                    if (modelAdsDetail.data.success == 1) {
                        // This branch runs when the admob id field matches ACTIVE_ADD_AL and the
                        // banner status is "1". It initialises MobileAds with the served app id
                        // and adds a standard BANNER that fills the container.
                        if (modelAdsDetail.data.adsdetail.getAdmobId().equals(ConstantData.ACTIVE_ADD_AL)) {
                            if (modelAdsDetail.data.adsdetail.getBannerIdStatus().equals("1")) {
                                adContainer.setVisibility(View.VISIBLE);
                                String app_id = modelAdsDetail.data.adsdetail.getAppId();
                                String banner_id = modelAdsDetail.data.adsdetail.getBannerId();
                                MobileAds.initialize(getApplicationContext(), app_id);
                                AdView adView = new AdView(getApplicationContext());
                                adView.setAdSize(AdSize.BANNER);
                                adView.setAdUnitId(banner_id);
                                adView.loadAd(Constant.getAdRequest(getApplicationContext()));
                                LinearLayout.LayoutParams params
                                        = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                adContainer.addView(adView, params);
                            }
                        } else if (modelAdsDetail.data.adsdetail.getInmobiId().equals(ConstantData.ACTIVE_ADD_AL)) {
                            String inmobiAppId = modelAdsDetail.data.adsdetail.getInmobiAppId();
                            if (modelAdsDetail.data.adsdetail.getInmobiBannerIdStatus().equals("1")) {
                                Log.e("inbobi", "inmibi");
                                if (Build.VERSION.SDK_INT >= 3) {
                                    boolean isTablet = getResources().getBoolean(R.bool
                                            .is_tablet);
                                }
                                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(getApplicationContext(), modelAdsDetail.data.adsdetail.getInmobiBannerId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                                mfbAdView = adView;
                                // Add the ad view to your activity layout
                                adContainer.addView(adView);
                                // Request an ad
                                adView.loadAd();
                            }
                        }
                    }
                }
            }
        }, error -> {
        });
        // Uses the app-wide queue from Constant instead of creating one per call.
        RequestQueue requestQueue = Constant.getRequestQueue(Objects.requireNonNull(getApplicationContext()));
        requestQueue.add(stringRequest);
    }

    /**
     * Each call makes a new progress dialog and empties imageStepsList. Bitmaps are downloaded
     * only after the step list arrives, and tools are set up only after that. A failed request
     * shows the network dialog, whose retry asks again.
     */
    public void getAllStepsByImageId(String imageId) {
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        progressDialog.setMessage(getString(R.string.please_wait));
        // A fresh list, so a retry after a failure does not append the steps to imageStepsList
        // twice.
        imageStepsList = new ArrayList<>();
        visibleProgress(true);
        Log.e("getstepurl===", "--" + ConstantData.STEP_URL + "---" + imageId);
        // Sends a POST whose form body comes from getParams below.
        StringRequest request = new StringRequest(Request.Method.POST, ConstantData.STEP_URL,
                response -> {
                    Log.e("result==", "--StepByImage" + response);
                    if (!TextUtils.isEmpty(response)) {
                        if (response != null) {
                            Gson gson = new Gson();
                            // Gson maps the body onto ModelStep, and data.success and data.step
                            // decide the branch below.
                            ModelStep modelStep = gson.fromJson(response, ModelStep.class);
                            Log.e("getmodeldata==", "--steps" + modelStep.toString() + "--" + (modelStep.data.step != null ? modelStep.data.step.size() : 0));
                            // A non-1 success flag or a missing or empty step list shows the
                            // no-data dialog instead of downloading.
                            if (modelStep.data.success == 1 && modelStep.data.step != null && !modelStep.data.step.isEmpty()) {
                                imageStepsList.addAll(modelStep.data.step);
                                // DownloadBitmaps fetches every step off the main thread and
                                // builds the tools when done; progressDialog stays up until then.
                                new DownloadBitmaps().execute();
                            } else {
                                Constant.showNoDataDialog(this);
                                visibleProgress(false);
                                progressDialog.dismiss();
                            }
                        }
                    } else {
                        // An empty body is handled the same way as a no-data reply.
                        Constant.showNoDataDialog(this);
                        visibleProgress(false);
                        progressDialog.dismiss();
                    }
                }, error -> {
            Log.e("error==", "--StepByImage" + error);
            // Both the dialog and the overlay are hidden before the retry dialog appears.
            progressDialog.dismiss();
            visibleProgress(false);
            // Retry asks for the steps again; the views are bound already.
            Constants.showImageNetworkDialog(this, new ImageNetworkDialogInterface() {
                @Override
                public void onImageCheckNetwork() {
                    getAllStepsByImageId(imageId);
                }

                @Override
                public void onImageDialogBackPress() {
                    Activity_fav_drawing.this.onImageDialogBackPress();
                }
            });
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The image id, under PARAM_IMG_ID, is the only form field.
                Map<String, String> params = new HashMap<>();
                params.put(ConstantData.PARAM_IMG_ID, imageId);
                return params;
            }
        };
        RequestQueue queue = Constant.getRequestQueue(getApplicationContext());
        queue.add(request);
    }

    /**
     * Asks before leaving. The confirm button returns to Activity_fav_sub_main through backIntent,
     * and the close button only dismisses. It is reached from the back key and from header cell 0.
     */
    public void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_exit_paint, null);
        builder.setView(view);
        ImageView btn_close = view.findViewById(R.id.btn_close);
        ImageView btn_right = view.findViewById(R.id.btn_right);
        BounceView.addAnimTo(btn_close);
        BounceView.addAnimTo(btn_right);
        final AlertDialog dialog = builder.create();
        // A transparent window background, so only the inflated layout's own shape shows.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        dialog.show();
        btn_close.setOnClickListener(v -> {
            dialog.dismiss();
        });
        btn_right.setOnClickListener(v -> {
            dialog.dismiss();
            backIntent();
        });
    }

    /**
     * Applies isHintShow to the step image, then renders the whole paintLayout, step image plus
     * drawing, into a new ARGB_8888 bitmap of the layout's size. A GONE imageView is skipped by
     * the draw, so the result leaves the hint out. The visibility change also stays on screen
     * until something resets it, which SaveImageTask does afterwards. paintLayout must already be
     * laid out, since createBitmap rejects a zero width or height.
     */
    public Bitmap getHintBitmap() {
        if (isHintShow)
            imageView.setVisibility(View.VISIBLE);
        else
            imageView.setVisibility(View.GONE);
        Bitmap bitmap = Bitmap.createBitmap(paintLayout.getWidth(), paintLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paintLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Wires the step arrows. A press shows the red icon, and a release moves position by one and
     * refreshes the step, or at either end only shows the disabled icon. Example with 5 steps: at
     * position 3, next moves to 4, and because 4 >= 5 - 1 the next arrow turns disabled.
     */
    private void setClick() {
        btn_previous.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    btn_previous.setImageResource(R.drawable.previous_red);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // At the first step the release only shows the disabled icon.
                    if (position > 0) {
                        btn_next.setImageResource(R.drawable.forward_blue);
                        btn_previous.setImageResource(R.drawable.previous_blue);
                        position--;
                        setSteps();
                        setStepAd();
                        if (position <= 0) {
                            btn_previous.setImageResource(R.drawable.previous_disable);
                        }
                    } else {
                        btn_previous.setImageResource(R.drawable.previous_disable);
                    }
                }
            }
            // Returning true on ACTION_DOWN keeps the gesture coming to this listener, so the
            // ACTION_UP that does the move arrives.
            return true;
        });
        btn_next.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    btn_next.setImageResource(R.drawable.forward_red);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // The upper bound is the step count minus one, and bitmapList has the same
                    // length after a full download.
                    if (position < imageStepsList.size() - 1) {
                        btn_next.setImageResource(R.drawable.forward_blue);
                        btn_previous.setImageResource(R.drawable.previous_blue);
                        position++;
                        setSteps();
                        setStepAd();
                        if (position >= imageStepsList.size() - 1) {
                            btn_next.setImageResource(R.drawable.forward_disable);
                        }
                    } else {
                        btn_next.setImageResource(R.drawable.forward_disable);
                    }
                    break;
                }
            }
            return true;
        });
    }

    /**
     * Blocking download of UPLOAD_URL plus the given relative path, so in this class only
     * DownloadBitmaps' background thread calls it. It returns null for a malformed URL, an I/O
     * error, or data BitmapFactory cannot decode. try-with-resources closes the stream before the
     * finally disconnects.
     */
    public Bitmap getBitmapFromUrl(String bitmapUrl) {
        try {
            URL url = new URL(ConstantData.UPLOAD_URL + bitmapUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void requestPermission() {
        // Request code 1 is the value onRequestPermissionsResult matches to resume the save.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    public boolean checkPermission(Context context) {
        int readResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    // Only the first result, for the read permission, is checked. A grant starts
                    // SaveImageTask, and a denial leaves the save undone with no message.
                    boolean storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (storageAccepted) {
                        new SaveImageTask().execute();
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Counts step changes modulo 7. Values run from 0 to 6, and the call that turns 6 into 7
     * resets the counter to 0.
     */
    public void setStepAd() {
        adSteps++;
        if (adSteps == 7) {
            adSteps = 0;
        }
    }

    /**
     * Stroke width picker with a seek bar from 0 to 50 that starts at DrawView's current width. OK
     * applies the bar's value through setDrawingStroke, and cancel changes nothing. Back presses
     * and outside touches cannot cancel the dialog, so one of the two buttons always clears
     * isDialogOpen.
     */
    public void showBrushDialog(Activity activity) {
        isDialogOpen = true;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_stroke);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        ImageView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView textView = dialog.findViewById(R.id.textView);
        IndicatorSeekBar seekBar = dialog.findViewById(R.id.i_seekbar);
        ImageView btnOk = dialog.findViewById(R.id.btn_ok);
        seekBar.setMax(50);
        textView.setText(Constant.getTextString(String.valueOf(paintView.getPaintWidth())));
        seekBar.setProgress(paintView.getPaintWidth());
        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
            isDialogOpen = false;
        });
        btnOk.setOnClickListener(view -> {
            isDialogOpen = false;
            paintView.setDrawingStroke(seekBar.getProgress());
            dialog.dismiss();
        });
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows the step at position. The raw bitmap goes into imageView as the tracing hint, the
     * field keeps a width by width scaled copy, and the label reads position+1 over the step
     * count, e.g. "3/5" at position 2 of five steps. A null entry from a failed download falls
     * back to fetching just this step with getImageFromUrl, or to the network dialog whose retry
     * is onCheckNetwork.
     */
    public void setSteps() {
        Log.e("bitmapList12=====", "" + bitmapList.size());
        // position must be below bitmapList.size(), because get throws otherwise, so the downloads
        // must be complete before this runs.
        if (bitmapList != null && bitmapList.get(position) != null) {
            bitmap = bitmapList.get(position);
            imageView.setImageBitmap(bitmap);
            bitmap = Constant.scaleBitmap(bitmap, width, width);
            text_steps.setText(Constant.getTextString((position + 1) + "/" + imageStepsList.size() + "\n" + getString(R.string.steps)));
        } else {
            if (connectionDetector.isConnectingToInternet()) {
                new getImageFromUrl().execute();
            } else {
                Constants.showNetworkDialog(this, this);
            }
        }
    }

    /**
     * Puts the screen into brush mode: eraser and zoom off, the header eraser cell unselected, and
     * only the brush cell selected in the bottom row. It needs bottomToolsModels to reach the
     * brush index, which DownloadBitmaps ensures by calling setBottomAdapter first. It ends by
     * refreshing the undo and redo icons.
     */
    public void setPaintAction() {
        paintView.setEraserEnable(false);
        paintView.setPaintEnable(true);
        paintView.setZoomEnabled(false);

        headerToolsModels.get(ERASE_ACTION).setSelect(false);
        headerToolsAdapter.setArray(headerToolsModels);
        for (int i = 0; i < bottomToolsModels.size(); i++) {
            bottomToolsModels.get(i).setSelect(false);
        }
        bottomToolsModels.get(BRUSH_ACTION).setSelect(true);

        invalidView();
        paintView.setPaintEnable(true);
        paintView.setEnabled(true);
        paintView.setClickable(true);
        setRedoUndoAction();

    }

    /**
     * Empties the tool list so the following invalidView rebuilds it, with a fresh preview cell
     * from the last step bitmap. When init calls this, no bitmap has arrived yet: invalidView's
     * bitmapList.get(-1) throws IndexOutOfBoundsException, this catch absorbs it, and
     * bottomToolsModels is left as Constant.getBottomModel's list without the preview cell. The
     * call after DownloadBitmaps clears that list and builds the full row.
     */
    public void setBottomAdapter() {
        if (bottomToolsModels != null)
            bottomToolsModels.clear();
        try {
            bottom_rec.setLayoutManager(new GridLayoutManager(getApplicationContext(), 6));
            invalidView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on SaveImageTask's background thread and only writes saveBitmap, which was rendered on
     * the UI thread. A normal save goes to a ColorDrawing folder at the external storage root, and
     * a share goes to a hidden .share folder in the app's external files directory. The file name
     * is the current time in milliseconds plus .png.
     */
    private void SaveImage() {
        File path = getApplicationContext().getExternalFilesDir(null);
        String dirPath = Environment.getExternalStorageDirectory() + "/ColorDrawing/";
        if (isShare) {
            dirPath = path.getAbsolutePath() + File.separator + ".share" + File.separator;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File imageFile = new File(dir, System.currentTimeMillis() + ".png");
        if (imageFile.exists()) {
            imageFile.delete();
        }
        sharePath = imageFile.getAbsolutePath();
        // PNG is lossless, so the quality value 100 has no effect. Any exception leaves sharePath
        // null for onPostExecute to report.
        try (OutputStream fileOutPutStream = new FileOutputStream(imageFile)) {
            saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutPutStream);
            fileOutPutStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            sharePath = null;
        }
        // Sends two scan broadcasts, one for the storage root and one for the new file, so the
        // gallery can pick the image up.
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        getApplicationContext().sendBroadcast(intent);
        getApplicationContext().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
                        imageFile.getAbsolutePath()))));
    }

    /**
     * Binds the drawing views after the step request has been queued. width is the screen width in
     * pixels, used to scale step bitmaps, and cellSize is a sixth of it, so 1080 gives 180. The
     * header adapter must exist before anything calls setRedoUndoAction, which notifies it.
     */
    private void init() {
        connectionDetector = new ConnectionDetector(this);
        imgLoad = findViewById(R.id.imgLoad);
        bottom_layout = findViewById(R.id.bottom_layout);
        paintLayout = findViewById(R.id.paintLayout);
        img_layout = findViewById(R.id.img_layout);
        imageView = findViewById(R.id.imageView);
        btn_next = findViewById(R.id.btn_next);
        btn_undo = findViewById(R.id.btn_undo);
        btn_redo = findViewById(R.id.btn_redo);
        btn_previous = findViewById(R.id.btn_previous);
        text_steps = findViewById(R.id.text_steps);
        paintView = findViewById(R.id.paintView);
        paintView.setDrawlisteners(this);
        header_rec = findViewById(R.id.header_rec);
        bottom_rec = findViewById(R.id.bottom_rec);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        cellSize = width / 6;
        setHeaderAdapter();
        setBottomAdapter();
        // DrawView calls back after changes, so the undo and redo icons follow the stack sizes.
        paintView.setEvent(this::setRedoUndoAction);
        // A release turns painting off before the redo and then refreshes the icons; a press only
        // shows the red icon. The undo button below works the same way.
        btn_redo.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    btn_redo.setImageResource(R.drawable.redo_red);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    paintView.setPaintEnable(false);
                    paintView.onClickRedo();
                    setRedoUndoAction();
                }
            }
            return true;
        });
        btn_undo.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    btn_undo.setImageResource(R.drawable.undo_red);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    paintView.setPaintEnable(false);
                    paintView.onClickUndo();
                    setRedoUndoAction();
                }
            }
            return true;
        });
    }

    /**
     * Each button shows u_1 or u_2 when its stack is empty and its blue icon otherwise, then the
     * header is redrawn. It uses btn_redo, btn_undo and headerToolsAdapter, so it must run only
     * after init and setHeaderAdapter.
     */
    public void setRedoUndoAction() {
        if (paintView.getRedoSize() <= 0) {
            btn_redo.setImageResource(R.drawable.u_1);
        } else {
            btn_redo.setImageResource(R.drawable.redo_blue);
        }
        if (paintView.getUndoSize() <= 0) {
            btn_undo.setImageResource(R.drawable.u_2);
        } else {
            btn_undo.setImageResource(R.drawable.undo_blue);
        }
        Log.e("getRedoSize", paintView.getRedoSize() + "==" + paintView.getUndoSize());
        headerToolsAdapter.notifyDataSetChanged();
    }

    /**
     * Header cells in order: 0 exit, 1 eraser, 2 clear drawing, 3 favourite toggle, 4 save, 5 show
     * or hide the bottom row. It ends with setFavArray, so the favourite icon matches the database
     * from the start.
     */
    public void setHeaderAdapter() {
        try {
            header_rec.setLayoutManager(new GridLayoutManager(getApplicationContext(), 5));
            headerToolsModels = Constant.getHeaderModel();
            // Inside this lambda, imageView is the tapped header cell handed in by the adapter,
            // shadowing the step image field.
            headerToolsAdapter = new HeaderToolsAdapter(this, headerToolsModels, (position, imageView) -> {
                switch (position) {
                    case 0:
                        showExitDialog();
                        break;
                    case 1:
                        // Eraser mode keeps painting enabled with the eraser on and turns zoom
                        // off.
                        headerToolsModels.get(ERASE_ACTION).setSelect(true);
                        headerToolsAdapter.setArray(headerToolsModels);
                        // The bottom row holds all its cells only once the steps are in.
                        if (bottomToolsModels.size() > ZOOM_ACTION) {
                            bottomToolsModels.get(ZOOM_ACTION).setSelect(false);
                            bottomToolsModels.get(BRUSH_ACTION).setSelect(false);
                        }
                        paintView.setZoomEnabled(false);
                        paintView.setPaintEnable(true);
                        paintView.setEraserEnable(true);
                        invalidView();
                        break;
                    case 2:
                        // Clearing changes the undo stack, so the icons are refreshed.
                        paintView.clearDrawing();
                        setRedoUndoAction();
                        break;
                    case 3:
                        // Toggles first, then rereads the database to choose the icon.
                        addFavImage();
                        setFavArray();
                        break;
                    case 4:
                        showSaveDialog();
                        break;
                    case 5:
                        if (bottom_layout.getVisibility() == View.VISIBLE) {
                            bottom_layout.setVisibility(View.GONE);
                            imageView.setImageResource(R.drawable.ic_more_vert_black_24dp);
                        } else {
                            bottom_layout.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.ic_more_horiz_black_24dp);
                        }
                        // The last model's icons follow the row's visibility, so a later rebind of
                        // this cell shows the same icon that was just set on the view.
                        if (bottom_layout.getVisibility() == View.VISIBLE) {
                            headerToolsModels.get(headerToolsModels.size() - 1).icon = R.drawable.ic_more_horiz_black_24dp;
                            headerToolsModels.get(headerToolsModels.size() - 1).un_select_icon = R.drawable.ic_more_horiz_black_24dp;
                        } else {
                            headerToolsModels.get(headerToolsModels.size() - 1).icon = R.drawable.ic_more_vert_black_24dp;
                            headerToolsModels.get(headerToolsModels.size() - 1).un_select_icon = R.drawable.ic_more_vert_black_24dp;
                        }
                        break;
                }
            });
            header_rec.setAdapter(headerToolsAdapter);
            setFavArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Favourites are keyed by the full URL, UPLOAD_URL plus getImgName. The icons default to the
     * un_fav pair and switch to the red pair when that URL is in the reloaded list, and then the
     * header adapter is notified.
     */
    public void setFavArray() {
        selectIcon = R.drawable.un_fav_select;
        unSelectIcon = R.drawable.un_fav_select_1;
        getData();
        Log.e("imgList1===", ConstantData.UPLOAD_URL + getImgName);
        if (favModel.size() > 0) {
            if (favModel.contains(ConstantData.UPLOAD_URL + getImgName)) {
                selectIcon = R.drawable.fav_red_select;
                unSelectIcon = R.drawable.fav_red_unselect;
            }
        }
        headerToolsModels.get(FAV_ACTION).setIcon(selectIcon);
        headerToolsModels.get(FAV_ACTION).setUn_select_icon(unSelectIcon);
        headerToolsAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the favourite. With an empty list or a URL not yet stored it inserts, and with the
     * URL present it deletes. getData runs before the check and again after, so favModel matches
     * the database afterwards.
     */
    public void addFavImage() {
        String img_url = ConstantData.UPLOAD_URL + getImgName;
        getData();
        Log.e("imgList2===", "" + img_url);
        if (favModel.size() > 0) {
            if (favModel.contains(img_url)) {
                deleteData(img_url);
            } else {
                insertData(img_url);
            }
        } else {
            insertData(img_url);
        }
        getData();
    }

    /**
     * Opens the shared DatabaseAccess instance, copies the favourite URLs into favModel and closes
     * it again. deleteData and insertData follow the same open, act, close pattern.
     */
    public void getData() {
        databaseAccess = DatabaseAccess.getInstance(Activity_fav_drawing.this);
        databaseAccess.open();
        favModel = databaseAccess.getFavData();
        databaseAccess.close();
    }

    public void deleteData(String img_url) {
        databaseAccess = DatabaseAccess.getInstance(Activity_fav_drawing.this);
        databaseAccess.open();
        databaseAccess.deleteFavData(img_url);
        databaseAccess.close();
    }

    /**
     * Stores the image URL with the category id and name from shared preferences, which are null
     * when those keys were absent.
     */
    public void insertData(String img_url) {
        FavModel fav_model = new FavModel();
        fav_model.categoryId = categoryId;
        fav_model.categoryName = categoryName;
        fav_model.image_url = img_url;
        databaseAccess = DatabaseAccess.getInstance(Activity_fav_drawing.this);
        databaseAccess.open();
        databaseAccess.insertFavData(fav_model);
        databaseAccess.close();
    }

    /**
     * Handles touches on bottom cells 1 to 5; cell 0, the preview, has a click listener instead. A
     * press shows icon, and a release shows un_select_icon and runs the tool: 1 brush, 2 colour
     * dialog, 3 stroke dialog unless one is open, 4 hint toggle, 5 zoom toggle.
     */
    public void setActionClick(int position, ImageView view, MotionEvent event) {
        toolsModel = bottomToolsModels.get(position);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view.setImageResource(toolsModel.icon);
                break;
            }
            case MotionEvent.ACTION_UP: {
                view.setImageResource(toolsModel.un_select_icon);
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        setPaintAction();
                        break;
                    case 2:
                        setColorDialog();
                        break;
                    case 3:
                        if (!isDialogOpen)
                            showBrushDialog(this);
                        break;
                    case 4:
                        // Hides or shows the step image, then swaps the cell's icon pair to match
                        // and redraws the row.
                        if (imageView.getVisibility() == View.VISIBLE) {
                            imageView.setVisibility(View.GONE);
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                        }
                        int icon, un_select_icon;
                        if (imageView.getVisibility() == View.VISIBLE) {
                            icon = R.drawable.select_hide_view;
                            un_select_icon = R.drawable.un_select_hide_view;
                        } else {
                            icon = R.drawable.un_select_view;
                            un_select_icon = R.drawable.select_view;
                        }
                        toolsModel = bottomToolsModels.get(position);
                        toolsModel.setIcon(icon);
                        toolsModel.setUn_select_icon(un_select_icon);
                        bottomToolsModels.set(position, toolsModel);
                        invalidView();
                        break;
                    case 5:
                        // With zoom on, the tap returns to brush mode. Zoom is turned on only
                        // while the step image is visible; this disables painting and leaves only
                        // the zoom cell selected.
                        if (paintView.getZoomEnabled()) {
                            disableZoomView();
                        } else {
                            if (imageView.getVisibility() == View.VISIBLE) {
                                paintView.setPaintEnable(false);
                                paintView.setEnabled(false);
                                paintView.setClickable(false);
                                paintView.setZoomEnabled(true);
                                headerToolsModels.get(ERASE_ACTION).setSelect(false);
                                headerToolsAdapter.setArray(headerToolsModels);
                                for (int i = 0; i < bottomToolsModels.size(); i++) {
                                    bottomToolsModels.get(i).setSelect(false);
                                }
                                bottomToolsModels.get(ZOOM_ACTION).setSelect(true);
                                invalidView();
                            }
                        }
                }
            }
        }
    }

    /**
     * Rebuilds the bottom row in img_layout from bottomToolsModels. An empty list is refilled from
     * Constant.getBottomModel plus a preview cell made from the last step bitmap, then reversed so
     * the preview lands at index 0. The tool indices used elsewhere refer to this reversed order.
     * The refill needs at least one bitmap in bitmapList.
     */
    public void invalidView() {
        Log.e("bottomToolsModels1==", "===" + bottomToolsModels.size());
        if (bottomToolsModels == null || bottomToolsModels.size() == 0) {
            bottomToolsModels = Constant.getBottomModel();
            bottomToolsModels.add(new ToolsModel(bitmapList.get(bitmapList.size() - 1)));
            Log.e("bottomToolsModels1==", "===" + bottomToolsModels.size());
            Collections.reverse(bottomToolsModels);
            bottomToolsModels.get(BRUSH_ACTION).setSelect(true);
        }
        imageViewList.clear();
        img_layout.removeAllViews();
        Log.e("bottomToolsModels=", "" + bottomToolsModels.size());
        for (int i = 0; i < bottomToolsModels.size(); i++) {

            // Weight 1 with 15-pixel margins spreads the cells evenly across the row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.weight = 1;
            layoutParams.setMargins(15, 15, 15, 15);
            final ImageView imageView = new ImageView(getApplicationContext());
            imageView.setLayoutParams(layoutParams);
            toolsModel = bottomToolsModels.get(i);
            Log.e("tools===", "--" + toolsModel.bitmap + "===" + i);
            // Cell 0 shows the finished image. Glide loads it from UPLOAD_URL plus getImgName,
            // bypassing the memory cache, and replaces both the cell image and previewBitmap.
            // Until that load finishes, a tap shows the last step bitmap.
            if (i == 0) {
                previewBitmap = toolsModel.bitmap;
                Glide.with(this)
                        .asBitmap()
                        .load(ConstantData.UPLOAD_URL + getImgName)
                        .skipMemoryCache(true)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                previewBitmap = resource;
                                imageView.setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                imageView.setOnClickListener(v -> {
                    Constant.displayImageDialog(Activity_fav_drawing.this, previewBitmap);
                });
            } else {
                // Other cells show icon when selected and un_select_icon otherwise.
                if (toolsModel.isSelect) {
                    imageView.setImageResource(toolsModel.icon);
                } else {
                    imageView.setImageResource(toolsModel.un_select_icon);
                }
                if (i != 0) {
                    // A copy of i, because the lambda needs an effectively final index.
                    int toolIndex = i;
                    imageView.setOnTouchListener((v, event) -> {
                        setActionClick(toolIndex, imageView, event);
                        return true;
                    });
                }
            }
            imageViewList.add(imageView);
            img_layout.addView(imageView);
        }
    }

    /**
     * Leaves zoom mode and hands over to setPaintAction, which selects the brush cell again.
     */
    public void disableZoomView() {
        paintView.setZoomEnabled(false);

        headerToolsModels.get(ERASE_ACTION).setSelect(false);
        headerToolsAdapter.setArray(headerToolsModels);
        for (int i = 0; i < bottomToolsModels.size(); i++) {
            bottomToolsModels.get(i).setSelect(false);
        }

        setPaintAction();
        invalidView();

    }

    /**
     * Colour picker with a brightness slider. The listener stores the latest colour in a
     * one-element array, which the lambda can update, and select passes that colour to DrawView.
     * If no colour event has fired yet, the array still holds 0, which is Color.TRANSPARENT. Back
     * cancels the dialog, but outside touches do not.
     */
    public void setColorDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_color_pallete);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ColorPickerView colorPickerView = dialog.findViewById(R.id.colorPickerView);
        ImageView btnClose = dialog.findViewById(R.id.btn_close_picker);
        ImageView btnSelect = dialog.findViewById(R.id.btn_select_color);
        int[] selectedColor = new int[1];
        BrightnessSlideBar brightnessSlideBar = dialog.findViewById(R.id.brightnessSlide);
        colorPickerView.attachBrightnessSlider(brightnessSlideBar);
        CustomFlag customFlag = new CustomFlag(this, R.layout.layout_flag);
        colorPickerView.setFlagView(customFlag);
        colorPickerView.setColorListener((ColorListener) (color, fromUser) -> {
            selectedColor[0] = color;
        });
        btnClose.setOnClickListener(view -> {
            dialog.dismiss();
        });
        btnSelect.setOnClickListener(view -> {
            paintView.setDrawingColor(selectedColor[0]);
            dialog.dismiss();
        });
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Save preview that starts with a snapshot of paintLayout as currently shown. The with-hint
     * and without-hint buttons set isHintShow and re-render through getHintBitmap, which also
     * shows or hides the step image on screen. Done runs goSaveImage, which renders again with the
     * chosen isHintShow.
     */
    public void showSaveDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_dialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView imageView = dialog.findViewById(R.id.imageView);
        ImageView btnWithHint = dialog.findViewById(R.id.btn_with_hint);
        ImageView btnWithoutHint = dialog.findViewById(R.id.btn_without_hint);
        ImageView btnCancel = dialog.findViewById(R.id.btn_cancel);
        ImageView btnDone = dialog.findViewById(R.id.btn_done);
        BounceView.addAnimTo(btnCancel);
        BounceView.addAnimTo(btnWithHint);
        BounceView.addAnimTo(btnWithoutHint);
        BounceView.addAnimTo(btnDone);
        Bitmap bitmap = Bitmap.createBitmap(paintLayout.getWidth(), paintLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paintLayout.draw(canvas);

        imageView.setImageBitmap(bitmap);
        btnWithHint.setOnClickListener(v -> {
            isHintShow = true;
            imageView.setImageBitmap(getHintBitmap());
        });
        btnWithoutHint.setOnClickListener(v -> {
            isHintShow = false;
            imageView.setImageBitmap(getHintBitmap());
        });
        btnDone.setOnClickListener(v -> {
            goSaveImage();
            dialog.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Opens the favourites list screen and finishes this one, so back does not return here.
     */
    private void backIntent() {
        startActivity(new Intent(getApplicationContext(), Activity_fav_sub_main.class));
        finish();
    }

    /**
     * Saves at once when both storage permissions are held. Otherwise it asks, and
     * onRequestPermissionsResult starts the save on a grant.
     */
    public void goSaveImage() {
        if (!checkPermission(getApplicationContext())) {
            requestPermission();
        } else {
            new SaveImageTask().execute();
        }
    }

    /**
     * Retry from setSteps' network dialog; it refetches only the current step image, and only when
     * connected.
     */
    @Override
    public void onCheckNetwork() {
        if (connectionDetector.isConnectingToInternet())
            new getImageFromUrl().execute();
    }

    @Override
    public void onDialogBackPress() {
    }

    /**
     * Retry from onCreate's offline dialog; it repeats the online start-up sequence, or shows the
     * dialog again if still offline.
     */
    @Override
    public void onImageCheckNetwork() {
        if (cd.isConnectingToInternet()) {
            getAllStepsByImageId(ref_id);
            init();
            setClick();
        } else {
            Constants.showImageNetworkDialog(this, this);
        }
    }

    /**
     * Backing out of the network dialog leaves for the favourites list.
     */
    @Override
    public void onImageDialogBackPress() {
        startActivity(new Intent(this, Activity_fav_sub_main.class));
        finish();
    }

    @Override
    public void onDrawTouch() {
    }

    /**
     * Shows or hides the relProgress overlay, which callers switch together with progressDialog.
     */
    public void visibleProgress(boolean progress) {
        if (progress)
            relProgress.setVisibility(View.VISIBLE);
        else
            relProgress.setVisibility(View.GONE);
    }

    @Override
    public void onCreationDialogDismiss(AlertDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onCreationDialogDismiss(Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * Releases the Audience Network banner, if one was shown.
     */
    @Override
    protected void onDestroy() {
        if (mfbAdView != null) {
            mfbAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back goes through the exit confirmation instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Downloads only the step at position, used when its bitmapList entry is null. The result is
     * shown but not stored in bitmapList, so returning to this step downloads it again.
     */
    public class getImageFromUrl extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog unless it is already up.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // Uses the same URL scheme as getBitmapFromUrl: UPLOAD_URL plus the step's
                // relative image path.
                URL url = new URL(ConstantData.UPLOAD_URL + imageStepsList.get(position).image);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream input = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A failed download only dismisses the dialog and leaves the previous step on screen.
            if (result != null) {
                bitmap = result;
                imageView.setImageBitmap(bitmap);
                bitmap = Constant.scaleBitmap(bitmap, width, width);
                text_steps.setText(Constant.getTextString((position + 1) + "/" + imageStepsList.size() + "\n" + getString(R.string.steps)));
            }
        }
    }

    /**
     * Downloads every step image one after another, in step order, so bitmapList indices match
     * imageStepsList.
     */
    public class DownloadBitmaps extends AsyncTask<String, String, List<Bitmap>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Bitmap> doInBackground(String... strings) {
            // Failed steps add null, which keeps later indices aligned; e.g. 4 steps with step 2
            // failing give [b0, b1, null, b3], and the preview cell uses b3.
            for (int i = 0; i < imageStepsList.size(); i++) {
                Bitmap bitmap = getBitmapFromUrl(imageStepsList.get(i).image);
                bitmapList.add(bitmap);
            }
            return bitmapList;
        }

        @Override
        protected void onPostExecute(List<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
            progressDialog.dismiss();
            setBottomAdapter();
            setPaintAction();
            setSteps();
            visibleProgress(false);
        }
    }

    /**
     * Saves the drawing in three stages: a snapshot on the UI thread, the file write in the
     * background, then a result chosen by sharePath and isShare.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            // Applies the hint choice again and draws paintLayout on the UI thread; SaveImage only
            // writes the snapshot. onPostExecute makes the hint visible again either way.
            saveBitmap = getHintBitmap();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Writes the snapshot and sets sharePath; the returned value is not used.
            SaveImage();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Shows the step image again, whatever hint choice the save dialog made.
            imageView.setVisibility(View.VISIBLE);

            // Sharing opens the share sheet; otherwise the saved path goes to ShareImage and a
            // toast confirms the save. A file that could not be written gets a toast alone.
            if (sharePath == null) {
                Toast.makeText(Activity_fav_drawing.this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
            } else if (isShare) {
                Constant.shareImage(sharePath, Activity_fav_drawing.this);
            } else {
                Intent intent = new Intent(Activity_fav_drawing.this, ShareImage.class);
                intent.putExtra("imagePath", sharePath);
                intent.putExtra("IsDrawing", true);
                startActivity(intent);
                Toast.makeText(Activity_fav_drawing.this, "" + getString(R.string.save_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
