package zallavik.drawinganimebest;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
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

public class Activity_coloring extends AppCompatActivity implements NetworkDialogInterface, ImageNetworkDialogInterface, DrawView.DrawTouch, CreationDialogInterface {

    /**
     * Hint image of the current step; getHintBitmap shows or hides it before drawing paintLayout,
     * which decides whether a snapshot includes it.
     */
    TouchImageView imageView;
    /**
     * Container whose drawing becomes the save preview and the saved image; it must be laid out
     * with a nonzero width and height before Bitmap.createBitmap is called on its size.
     */
    FrameLayout paintLayout;
    LinearLayout img_layout;
    ImageView btn_next, btn_previous, btn_undo, btn_redo;
    TextView text_steps;
    DrawView paintView;
    /**
     * bitmap holds the current step scaled to width by width, previewBitmap the image the first
     * bottom cell opens, and saveBitmap the snapshot that SaveImage writes.
     */
    Bitmap bitmap, previewBitmap, saveBitmap;
    ToolsModel toolsModel;
    ConnectionDetector connectionDetector;
    SharedPreferences sharedPreferences;
    /**
     * Read from the MyPrefs preferences in onCreate: ref_id selects the steps, getImgName forms
     * the preview and favourite URL, and the category pair is stored with a new favourite.
     */
    String ref_id, getImgName, categoryName, categoryId;
    RecyclerView header_rec, bottom_rec;
    HeaderToolsAdapter headerToolsAdapter;
    /**
     * Header models, addressed by the OnItemClick positions 0 to 5 and by ERASE_ACTION and
     * FAV_ACTION.
     */
    List<ToolsModel> headerToolsModels;
    DatabaseAccess databaseAccess;
    RelativeLayout bottom_layout, relProgress;
    /**
     * width is the screen width in pixels and cellSize a sixth of it, e.g. a width of 1080 gives a
     * cellSize of 180.
     */
    int cellSize, width;
    /**
     * Shared by the steps request and all three AsyncTasks; getAllStepsByImageId replaces the one
     * built in onCreate.
     */
    ProgressDialog progressDialog;
    ImageView imgLoad;
    /**
     * ERASE_ACTION indexes the header models while BRUSH_ACTION and ZOOM_ACTION index
     * bottomToolsModels, so the equal values of ERASE_ACTION and BRUSH_ACTION point into different
     * lists.
     */
    int ERASE_ACTION = 1, BRUSH_ACTION = 1, ZOOM_ACTION = 5;
    /**
     * Header index of the favourite cell, whose two icons setFavArray rewrites.
     */
    int FAV_ACTION = 3;
    /**
     * Chooses the hidden .share folder and direct sharing over the public folder and the
     * ShareImage screen; it starts false.
     */
    boolean isShare = false;
    /**
     * sharePath is the last written file, or null after a failed write; SaveImageTask reads it to
     * pick its outcome.
     */
    String sharePath, favId;
    int unSelectIcon, selectIcon;
    ConnectionDetector cd;
    LinearLayout adContainer;
    /**
     * Counts step changes from 0 to 6; setStepAd wraps it back to 0.
     */
    int adSteps = 0;
    /**
     * Steps returned by the server in its order; its size bounds position and gives the total
     * shown in text_steps.
     */
    List<ModelStep.Step> imageStepsList;
    /**
     * One entry per step in imageStepsList order, filled by DownloadBitmaps; an entry is null when
     * that download failed, which sends setSteps to fetch the image again.
     */
    List<Bitmap> bitmapList = new ArrayList<>();
    LinearLayout mAdView;
    /**
     * Bottom tool cells once invalidView builds them: index 0 is the preview of the last step and
     * the icon tools follow. An empty list makes invalidView rebuild it.
     */
    List<ToolsModel> bottomToolsModels = new ArrayList<>();
    /**
     * The ImageViews now in img_layout, recreated on each invalidView call.
     */
    List<ImageView> imageViewList = new ArrayList<>();
    /**
     * Zero-based index of the shown step, kept in 0 to imageStepsList.size() - 1 by the navigation
     * buttons.
     */
    int position;
    /**
     * True while the stroke dialog is up, so a second tap on the stroke cell opens no second
     * dialog.
     */
    boolean isDialogOpen = false;
    /**
     * Whether a snapshot keeps the hint image; the save dialog's buttons set it and getHintBitmap
     * applies it.
     */
    boolean isHintShow = true;

    /**
     * Ad settings parsed from the ad response; null until that response arrives.
     */
    ModelAdsDetail modelAdsDetail;
    /**
     * Audience Network banner kept so onDestroy can release it; null when none was created.
     */
    com.facebook.ads.AdView mfbAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);

        // Lets this thread run disk and network operations without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Log.e("indrawing===", "true");

        // Not cancelable, so the back key cannot dismiss it.
        progressDialog = new ProgressDialog(Activity_coloring.this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        bitmapList = new ArrayList<>();

        // Each read value is null when its key is absent from the preferences.
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ref_id = sharedPreferences.getString("ref_id", null);
        getImgName = sharedPreferences.getString("sendImgNameSub", null);
        categoryId = sharedPreferences.getString("category_id", null);
        categoryName = sharedPreferences.getString("category_name", null);
        relProgress = findViewById(R.id.relProgress);

        cd = new ConnectionDetector(Activity_coloring.this);

        // Offline, nothing is bound or requested; the dialog's retry runs onImageCheckNetwork,
        // which does the same steps but makes no banner request.
        if (cd.isConnectingToInternet()) {
            // The request is only queued here; its response arrives on the main thread after
            // onCreate returns, so init has bound the views by then.
            getAllStepsByImageId(ref_id);
            init();
            setClick();
            checkBannerAddData();

        } else {
            // Anonymous wrapper that forwards both callbacks to this activity's own handlers.
            Constants.showImageNetworkDialog(Activity_coloring.this,
                    new ImageNetworkDialogInterface() {
                        @Override
                        public void onImageCheckNetwork() {
                            Activity_coloring.this.onImageCheckNetwork();
                        }

                        @Override
                        public void onImageDialogBackPress() {
                            Activity_coloring.this.onImageDialogBackPress();
                        }
                    });
        }
    }

    /**
     * Fetches the ad settings with a GET request and adds at most one banner to adContainer: AdMob
     * when the AdMob id equals ACTIVE_ADD_AL, otherwise Audience Network when the other id does,
     * each only when its banner status is "1". A success value other than 1 adds nothing.
     */
    private void checkBannerAddData() {
        adContainer = findViewById(R.id.adContainer);


        StringRequest adsRequest = new StringRequest(Request.Method.GET,
                ConstantData.ADS_URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {

                    if (response != null) {
                        modelAdsDetail = new Gson().fromJson(response, new TypeToken<ModelAdsDetail>() {
                        }.getType());

                        if (modelAdsDetail.data.success == 1) {
                            if (modelAdsDetail.data.adsdetail.getAdmobId().equals(ConstantData.ACTIVE_ADD_AL)) {
                                if (modelAdsDetail.data.adsdetail.getBannerIdStatus().equals("1")) {
                                    adContainer.setVisibility(View.VISIBLE);
                                    String appKey = modelAdsDetail.data.adsdetail.getAppId();
                                    String bannerKey = modelAdsDetail.data.adsdetail.getBannerId();

                                    // MobileAds is initialized with the app id from the response
                                    // before the banner loads, and the banner is added to fill the
                                    // container.
                                    MobileAds.initialize(getApplicationContext(), appKey);
                                    AdView adView = new AdView(getApplicationContext());
                                    adView.setAdSize(AdSize.BANNER);
                                    adView.setAdUnitId(bannerKey);
                                    adView.loadAd(Constant.getAdRequest(getApplicationContext()));

                                    LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    adContainer.addView(adView, LLParams);
                                }
                            } else if (modelAdsDetail.data.adsdetail.getInmobiId().equals(ConstantData.ACTIVE_ADD_AL)) {

                                String appIdFb = modelAdsDetail.data.adsdetail.getInmobiAppId();
                                if (modelAdsDetail.data.adsdetail.getInmobiBannerIdStatus().equals("1")) {
                                    if (Build.VERSION.SDK_INT >= 3) {
                                        getResources().getBoolean(R.bool.is_tablet);
                                    }
                                    // The banner size is fixed at a height of 50, and its
                                    // placement id comes from the inmobi fields of the response.
                                    com.facebook.ads.AdView adView = new com.facebook.ads.AdView(getApplicationContext(), modelAdsDetail.data.adsdetail.getInmobiBannerId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                                    mfbAdView = adView;

                                    adContainer.addView(adView);
                                    adView.loadAd();
                                }

                            }
                        }
                    }
                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            // Errors are ignored, leaving adContainer as it was.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestQueue requestQueue = Constant.getRequestQueue(Objects.requireNonNull(getApplicationContext()));
        requestQueue.add(adsRequest);
    }

    /**
     * Clears imageStepsList and posts ref_id under PARAM_IMG_ID. On success with a non-empty step
     * list, DownloadBitmaps runs; otherwise the no-data dialog shows and the progress dialog and
     * overlay hide. A failed request hides them too and shows the network dialog, whose retry asks
     * again.
     */
    public void getAllStepsByImageId(final String ref_id) {
        // A fresh dialog replaces the field, so the later dismiss calls reach the one shown here.
        progressDialog = new ProgressDialog(Activity_coloring.this);
        progressDialog.show();
        progressDialog.setMessage(getString(R.string.please_wait));
        imageStepsList = new ArrayList<>();
        visibleProgress(true);

        Log.e("getstepurl===", "--" + ConstantData.STEP_URL + "---" + ref_id);

        StringRequest stepsRequest = new StringRequest(Request.Method.POST,
                ConstantData.STEP_URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("result==", "--StepByImage" + response + "");

                if (!TextUtils.isEmpty(response)) {
                    if (response != null) {
                        ModelStep modelStep = new Gson().fromJson(response, ModelStep.class);
                        Log.e("getmodeldata==", "--steps" + modelStep.toString() + "--" + (modelStep.data.step != null ? modelStep.data.step.size() : 0));
                        // All three conditions must hold; a success of 1 with a null or empty step
                        // list counts as no data.
                        if (modelStep.data.success == 1 && modelStep.data.step != null && !modelStep.data.step.isEmpty()) {
                            imageStepsList.addAll(modelStep.data.step);
                            // DownloadBitmaps dismisses the dialog and hides the overlay once
                            // every step is fetched.
                            new DownloadBitmaps().execute();
                        } else {
                            Constant.showNoDataDialog(Activity_coloring.this);
                            visibleProgress(false);
                            progressDialog.dismiss();
                        }

                    }


                } else {
                    Constant.showNoDataDialog(Activity_coloring.this);
                    visibleProgress(false);
                    progressDialog.dismiss();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error==", "--StepByImage" + error + "");
                progressDialog.dismiss();
                visibleProgress(false);
                // Retry asks for the steps again; the views are bound already.
                Constants.showImageNetworkDialog(Activity_coloring.this, new ImageNetworkDialogInterface() {
                    @Override
                    public void onImageCheckNetwork() {
                        getAllStepsByImageId(ref_id);
                    }

                    @Override
                    public void onImageDialogBackPress() {
                        Activity_coloring.this.onImageDialogBackPress();
                    }
                });

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ConstantData.PARAM_IMG_ID, ref_id);
                return params;
            }
        };
        RequestQueue requestQueue = Constant.getRequestQueue(getApplicationContext());
        requestQueue.add(stepsRequest);
    }

    /**
     * Asks before leaving: the close button only dismisses the dialog, while the confirm button
     * dismisses it and finishes the activity.
     */
    public void showExitDialog() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(Activity_coloring.this);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.dialog_exit_paint, null);
        aBuilder.setView(view);

        ImageView btn_close = view.findViewById(R.id.btn_close);
        ImageView btn_right = view.findViewById(R.id.btn_right);

        BounceView.addAnimTo(btn_close);
        BounceView.addAnimTo(btn_right);

        AlertDialog dialog = aBuilder.create();
        // A transparent window background lets only the inflated layout's own shape show.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        dialog.show();

        btn_close.setOnClickListener(v -> dialog.dismiss());

        btn_right.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

    }

    /**
     * Applies isHintShow to the hint view, then renders paintLayout into a new ARGB_8888 bitmap of
     * its current size. The visibility stays as set afterwards; SaveImageTask makes the hint
     * visible again after saving.
     */
    public Bitmap getHintBitmap() {
        if (isHintShow) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        Bitmap bitmap = Bitmap.createBitmap(paintLayout.getWidth(), paintLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A ViewGroup draws only visible children, so a hint set to GONE is left out of this
        // bitmap at once, without waiting for a layout pass.
        paintLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Wires step navigation. ACTION_DOWN shows the pressed red icon; ACTION_UP moves position by
     * one within range, shows the new step, advances the ad counter and greys out a button that
     * reaches either end. Returning true consumes the whole gesture.
     */
    private void setClick() {
        btn_previous.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_previous.setImageResource(R.drawable.previous_red);
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: with 4 steps and position 1, a tap moves to 0 and the previous
                    // button turns disabled; at 0 the tap only keeps it disabled.
                    if (position > 0) {
                        btn_next.setImageResource(R.drawable.forward_blue);
                        btn_previous.setImageResource(R.drawable.previous_blue);
                        position -= 1;
                        setSteps();
                        setStepAd();
                        if (position <= 0) {
                            btn_previous.setImageResource(R.drawable.previous_disable);
                        }

                    } else {
                        btn_previous.setImageResource(R.drawable.previous_disable);
                    }
                    break;
            }
            return true;
        });

        btn_next.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_next.setImageResource(R.drawable.forward_red);
                    break;
                case MotionEvent.ACTION_UP:
                    // The last valid index is size - 1: with 4 steps, position 2 moves to 3 and
                    // the next icon turns disabled.
                    if (position < imageStepsList.size() - 1) {
                        btn_next.setImageResource(R.drawable.forward_blue);
                        btn_previous.setImageResource(R.drawable.previous_blue);
                        position += 1;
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
            return true;
        });

    }

    /**
     * Downloads one step image by joining UPLOAD_URL with the relative name and decodes it. It
     * returns null on a malformed URL, an I/O error or data BitmapFactory cannot decode, and it
     * blocks, so DownloadBitmaps calls it from its background thread.
     */
    public Bitmap getBitmapFromUrl(String imageUrl) {
        URL url = null;
        try {
            url = new URL(ConstantData.UPLOAD_URL + imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream inputStream = connection.getInputStream()) {
                Bitmap mBitmap = BitmapFactory.decodeStream(inputStream);
                return mBitmap;
            } finally {
                // Runs after the stream closes, whether decoding returned or threw.
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Request code 1 is the code onRequestPermissionsResult checks before saving.
     */
    public void requestPermission() {
        ActivityCompat.requestPermissions(Activity_coloring.this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * True only when both storage permissions are granted; one missing makes goSaveImage request
     * both.
     */
    public boolean checkPermission(Context mContext) {
        int readResult = ContextCompat.checkSelfPermission(mContext, READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE);

        return readResult == PackageManager.PERMISSION_GRANTED
                && writeResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, read storage, is checked. An empty result array, as after a
        // cancelled request, saves nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new SaveImageTask().execute();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Cycles adSteps through 0 to 6: from 6 the increment reaches 7 and resets to 0.
     */
    public void setStepAd() {
        adSteps++;
        if (adSteps == 7) {
            adSteps = 0;
        }
    }

    /**
     * Shows the stroke width dialog with the seek bar, capped at 50, set to the current DrawView
     * width. OK applies the chosen value while cancel keeps the old one, and both clear
     * isDialogOpen.
     */
    public void showBrushDialog(Activity activity) {
        isDialogOpen = true;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_stroke);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        // Neither outside taps nor back close it, so it ends only through its two buttons, each of
        // which clears isDialogOpen.
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;

        ImageView btn_cancel, btn_ok;
        TextView textView;
        IndicatorSeekBar indicatorSeekBar;

        btn_cancel = dialog.findViewById(R.id.btn_cancel);
        textView = dialog.findViewById(R.id.textView);
        indicatorSeekBar = dialog.findViewById(R.id.i_seekbar);
        btn_ok = dialog.findViewById(R.id.btn_ok);

        indicatorSeekBar.setMax(50F);

        textView.setText(Constant.getTextString(String.valueOf(paintView.getPaintWidth())));
        indicatorSeekBar.setProgress(paintView.getPaintWidth());

        btn_cancel.setOnClickListener(view -> {
            dialog.dismiss();
            isDialogOpen = false;
        });

        btn_ok.setOnClickListener(view -> {
            isDialogOpen = false;
            // The seek bar's progress becomes the DrawView stroke width.
            int intValue = indicatorSeekBar.getProgress();
            paintView.setDrawingStroke(intValue);
            dialog.dismiss();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Empties bottomToolsModels so invalidView rebuilds the row from scratch. When bitmapList is
     * still empty, as on the call from init, invalidView throws inside this try and the exception
     * is printed; DownloadBitmaps calls this again once the bitmaps are in.
     */
    public void setBottomAdapter() {
        if (bottomToolsModels != null)
            bottomToolsModels.clear();

        try {
            // Six columns for the bottom tool list.
            bottom_rec.setLayoutManager(new GridLayoutManager(getApplicationContext(), 6));
            invalidView();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Shows the step at position: a downloaded bitmap appears right away, a null entry is fetched
     * again by getImageFromUrl, and when offline the network dialog offers the same retry.
     */
    public void setSteps() {
        Log.e("bitmapList12=====", bitmapList.size() + "");

        // bitmapList holds one entry per step, so get(position) is in range once DownloadBitmaps
        // has filled it.
        if (bitmapList != null && bitmapList.get(position) != null) {
            bitmap = bitmapList.get(position);
            imageView.setImageBitmap(bitmap);
            // The view shows the full bitmap, while the field keeps a copy scaled to a square of
            // the screen width.
            bitmap = Constant.scaleBitmap(bitmap, width, width);
            // Shows a one-based counter: e.g. position 2 of 5 steps reads 3/5 above the steps
            // label.
            text_steps.setText(Constant.getTextString((position + 1) + "/" + imageStepsList.size() + "\n" + getString(R.string.steps)));
        } else {
            if (connectionDetector.isConnectingToInternet()) {
                new getImageFromUrl().execute();
            } else {
                Constants.showNetworkDialog(Activity_coloring.this,
                        new NetworkDialogInterface() {
                            @Override
                            public void onCheckNetwork() {
                                if (connectionDetector.isConnectingToInternet()) {
                                    new getImageFromUrl().execute();
                                }
                            }

                            @Override
                            public void onDialogBackPress() {

                            }
                        });
            }
        }

    }

    /**
     * Writes saveBitmap, the snapshot of paintLayout, as a PNG stream to a timestamp-named file,
     * and stores its path in sharePath for onPostExecute, or null when the file cannot be written.
     */
    private void SaveImage() {
        File myDir = Activity_coloring.this.getApplicationContext().getExternalFilesDir(null);

        File file;
        File imageFile;
        // Shares go to a hidden folder in the app's external files directory, and saves go to a
        // ColorDrawing folder at the storage root.
        if (isShare) {
            file = new File(myDir.getAbsolutePath() + "/.share/");
        } else {
            file = new File(Environment.getExternalStorageDirectory() + "/ColorDrawing/");
        }
        // mkdirs creates any missing parent folders as well.
        if (!file.exists()) {
            file.mkdirs();
        }

        // The file name is the current time in milliseconds, e.g. 1700000000000.png.
        imageFile = new File(file, System.currentTimeMillis() + ".png");
        if (imageFile.exists()) {
            imageFile.delete();
        }

        sharePath = imageFile.getAbsolutePath();
        try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
            saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (Exception ioerror) {
            ioerror.printStackTrace();
            sharePath = null;
        }

        // Asks the media scanner to index the storage root and then the new file, so gallery apps
        // can list the PNG.
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        scanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        sendBroadcast(scanIntent);
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(imageFile.getAbsolutePath()))));
    }

    /**
     * Binds the views, takes the screen width, builds both tool rows and wires undo and redo. It
     * runs before any step exists, so DownloadBitmaps rebuilds the bottom row later.
     */
    private void init() {
        connectionDetector = new ConnectionDetector(getApplicationContext());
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
        // The DrawView gets this activity as its listener; onDrawTouch takes no action.
        paintView.setDrawlisteners(this);

        header_rec = findViewById(R.id.header_rec);
        bottom_rec = findViewById(R.id.bottom_rec);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        // Example: a screen 720 pixels wide gives cells of 120.
        cellSize = width / 6;

        setHeaderAdapter();
        setBottomAdapter();

        // Hands setRedoUndoAction to the DrawView as its event callback.
        paintView.setEvent(this::setRedoUndoAction);

        btn_redo.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_redo.setImageResource(R.drawable.redo_red);
                    break;
                case MotionEvent.ACTION_UP:
                    // Painting is switched off before redo; setPaintAction and the eraser cell are
                    // the paths shown here that switch it on again.
                    paintView.setPaintEnable(false);
                    paintView.onClickRedo();
                    // Refreshing the icons also replaces the red pressed icon with the blue or
                    // disabled one.
                    setRedoUndoAction();
                    break;
            }
            return true;
        });

        btn_undo.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_undo.setImageResource(R.drawable.undo_red);
                    break;
                case MotionEvent.ACTION_UP:
                    // Undo follows the same order as redo: painting off, one step back, then the
                    // icons refreshed.
                    paintView.setPaintEnable(false);
                    paintView.onClickUndo();
                    setRedoUndoAction();
                    break;
            }
            return true;
        });

    }

    /**
     * Shows each button's disabled icon when its DrawView stack is empty and the blue icon
     * otherwise, then rebinds the header so its cells redraw.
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
     * Builds the five-column header, where cell positions 0 to 5 map to exit, eraser, clear,
     * favourite, save and the bottom-row toggle. setFavArray runs after the adapter exists because
     * it notifies that adapter.
     */
    public void setHeaderAdapter() {
        try {
            header_rec.setLayoutManager(new GridLayoutManager(getApplicationContext(), 5));
            headerToolsModels = Constant.getHeaderModel();
            headerToolsAdapter = new HeaderToolsAdapter(Activity_coloring.this, headerToolsModels, new HeaderToolsAdapter.SetClickListener() {
                @Override
                public void OnItemClick(int position, ImageView imageView) {
                    switch (position) {
                        case 0:
                            showExitDialog();
                            break;
                        case 1:
                            // Eraser mode: the header eraser cell is marked, the brush and zoom
                            // cells are unmarked, zoom goes off, and painting with the eraser goes
                            // on.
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
                            // Clears the canvas, then refreshes the undo and redo icons for the
                            // changed history.
                            paintView.clearDrawing();
                            setRedoUndoAction();
                            break;
                        case 3:
                            // Toggles the favourite row in the database first, so setFavArray
                            // reads the new state.
                            addFavImage();
                            setFavArray();
                            break;
                        case 4:
                            showSaveDialog();
                            break;
                        case 5:
                            // Flips the bottom row and the cell's icon: horizontal dots while the
                            // row shows, vertical dots while it is hidden.
                            if (bottom_layout.getVisibility() == View.VISIBLE) {
                                bottom_layout.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.ic_more_vert_black_24dp);
                            } else {
                                bottom_layout.setVisibility(View.VISIBLE);
                                imageView.setImageResource(R.drawable.ic_more_horiz_black_24dp);
                            }

                            // The last header model gets the same icon for both states, so a later
                            // rebind keeps the icon just set on the view.
                            if (bottom_layout.getVisibility() == View.VISIBLE) {
                                headerToolsModels.get(headerToolsModels.size() - 1).icon = R.drawable.ic_more_horiz_black_24dp;
                                headerToolsModels.get(headerToolsModels.size() - 1).un_select_icon = R.drawable.ic_more_horiz_black_24dp;

                            } else {
                                headerToolsModels.get(headerToolsModels.size() - 1).icon = R.drawable.ic_more_vert_black_24dp;
                                headerToolsModels.get(headerToolsModels.size() - 1).un_select_icon = R.drawable.ic_more_vert_black_24dp;

                            }

                            break;
                    }
                }
            });

            header_rec.setAdapter(headerToolsAdapter);
            setFavArray();

        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    /**
     * Picks the favourite cell's icons: red when the database holds UPLOAD_URL joined with
     * getImgName, plain otherwise, then redraws the header. The match is on the exact URL string.
     */
    public void setFavArray() {

        selectIcon = R.drawable.un_fav_select;
        unSelectIcon = R.drawable.un_fav_select_1;

        getData();
        String favUrl = ConstantData.UPLOAD_URL + getImgName;
        Log.e("imgList1===", favUrl + "");

        if (favModel.size() > 0) {
            if (favModel.contains(favUrl)) {
                selectIcon = R.drawable.fav_red_select;
                unSelectIcon = R.drawable.fav_red_unselect;
            }
        }
        headerToolsModels.get(FAV_ACTION).setIcon(selectIcon);
        headerToolsModels.get(FAV_ACTION).setUn_select_icon(unSelectIcon);
        headerToolsAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles this image's favourite row: an existing URL is deleted, a missing one is inserted,
     * and favModel is reloaded afterwards.
     */
    public void addFavImage() {
        String fav_url = ConstantData.UPLOAD_URL + getImgName;
        getData();
        Log.e("imgList2===", "" + fav_url);
        if (favModel.size() > 0) {
            if (favModel.contains(fav_url)) {
                deleteData(fav_url);
            } else {
                insertData(fav_url);
            }
        } else {
            insertData(fav_url);
        }
        getData();
    }

    /**
     * Favourite image URLs from the database, replaced on each getData call.
     */
    private List<String> favModel = new ArrayList<>();

    /**
     * Loads every stored favourite URL into favModel, opening and closing the database around the
     * read.
     */
    public void getData() {
        databaseAccess = DatabaseAccess.getInstance(getApplicationContext());
        // Opening The Connection
        databaseAccess.open();

        // Getting Data From Db
        favModel = databaseAccess.getFavData();

        // Closing Connection After getting data
        databaseAccess.close();
    }

    /**
     * Removes the favourite row that matches this URL.
     */
    public void deleteData(String fav_url) {

        databaseAccess = DatabaseAccess.getInstance(getApplicationContext());
        // Opening The Connection
        databaseAccess.open();

        // Deleting Data From Db
        databaseAccess.deleteFavData(fav_url);

        // Closing Connection
        databaseAccess.close();

    }

    /**
     * Stores the URL with the category id and name read from preferences, either of which may be
     * null.
     */
    public void insertData(String image_url) {

        FavModel favModel = new FavModel();
        favModel.categoryId = categoryId;
        favModel.categoryName = categoryName;
        favModel.image_url = image_url;

        databaseAccess = DatabaseAccess.getInstance(Activity_coloring.this);
        // Opening The Connection
        databaseAccess.open();

        // Inserting Data Into Db
        databaseAccess.insertFavData(favModel);

        // Closing Connection
        databaseAccess.close();
    }

    /**
     * Switches to brush mode: eraser and zoom off, painting on, the header eraser unmarked and
     * only the brush cell marked. It reads bottomToolsModels at BRUSH_ACTION, so the bottom row
     * must be built first, which DownloadBitmaps does by calling setBottomAdapter before this.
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
        // Recreates the cell views so the new selection shows.
        invalidView();
        paintView.setPaintEnable(true);
        paintView.setEnabled(true);
        paintView.setClickable(true);
        setRedoUndoAction();
    }

    /**
     * Handles one touch on the bottom cell at position: DOWN shows the selected icon as feedback,
     * and UP restores the unselected one and runs the tool. Cells 1 to 5 are brush, colour,
     * stroke, hint toggle and zoom; cell 0 has no touch listener.
     */
    public void setActionClick(int position, ImageView view, MotionEvent motionEvent) {
        toolsModel = bottomToolsModels.get(position);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setImageResource(toolsModel.icon);
                break;
            case MotionEvent.ACTION_UP:
                view.setImageResource(toolsModel.un_select_icon);
                switch (position) {
                    case 1:
                        setPaintAction();
                        break;
                    case 2:
                        setColorDialog();
                        break;
                    case 3:
                        if (!isDialogOpen) {
                            showBrushDialog(Activity_coloring.this);
                        }
                        break;
                    case 4:
                        int setSelect = R.drawable.select_hide_view;
                        int setUnSelect = R.drawable.un_select_hide_view;

                        // toggles the hint image shown under the drawing
                        if (imageView.getVisibility() == View.VISIBLE) {
                            imageView.setVisibility(View.GONE);
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                        }

                        // The icon pair follows the new state: e.g. hiding the hint swaps in
                        // un_select_view and select_view, which invalidView then draws according
                        // to isSelect.
                        if (imageView.getVisibility() != View.VISIBLE) {
                            setSelect = R.drawable.un_select_view;
                            setUnSelect = R.drawable.select_view;
                        }

                        toolsModel = bottomToolsModels.get(position);
                        toolsModel.setIcon(setSelect);
                        toolsModel.setUn_select_icon(setUnSelect);

                        bottomToolsModels.set(position, toolsModel);
                        invalidView();
                        break;
                    case 5:
                        // Zoom toggles: when on, disableZoomView turns it off and returns to brush
                        // mode; when off, it turns on only while the hint is visible, with
                        // painting, enabling and clicks on the DrawView all disabled.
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
                                // Only the zoom cell stays marked, and the header eraser mark is
                                // cleared.
                                bottomToolsModels.get(ZOOM_ACTION).setSelect(true);
                                invalidView();
                            }
                        }
                        break;

                }
                break;
        }
    }

    /**
     * Redraws the bottom row from bottomToolsModels, first filling an empty or null list from
     * Constant.getBottomModel plus a cell that holds the last step bitmap. Each call removes and
     * recreates all the cell views.
     */
    public void invalidView() {

        Log.e("bottomToolsModels1==", "===" + bottomToolsModels.size());
        if (bottomToolsModels == null || bottomToolsModels.size() == 0) {
            bottomToolsModels = Constant.getBottomModel();
            bottomToolsModels.add(new ToolsModel(bitmapList.get(bitmapList.size() - 1)));
            Log.e("bottomToolsModels1==", "===" + bottomToolsModels.size());
            // Reversing moves the appended bitmap cell to index 0 and flips the rest, e.g. tools
            // a, b, c plus bitmap X become X, c, b, a, so BRUSH_ACTION then points at c.
            Collections.reverse(bottomToolsModels);
            bottomToolsModels.get(BRUSH_ACTION).setSelect(true);

        }

        imageViewList.clear();
        img_layout.removeAllViews();
        Log.e("bottomToolsModels=", "" + bottomToolsModels.size());
        for (int i = 0; i < bottomToolsModels.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.weight = 1;
            // Each cell gets weight 1, is centred and has a 15 pixel margin on every side.
            params.setMargins(15, 15, 15, 15);

            ImageView imageView = new ImageView(Activity_coloring.this);
            imageView.setLayoutParams(params);

            // A copy of i that the touch lambda can capture.
            int toolIndex = i;
            toolsModel = bottomToolsModels.get(i);
            Log.e("tools===", "--" + toolsModel.bitmap + "===" + i);

            if (i == 0) {
                // Starts as the last step bitmap and is replaced by the full image once Glide
                // loads it from UPLOAD_URL and getImgName, bypassing the memory cache. A tap shows
                // whichever of the two is current.
                previewBitmap = toolsModel.bitmap;
                Glide.with(this).asBitmap().load(ConstantData.UPLOAD_URL + getImgName).skipMemoryCache(true).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        previewBitmap = bitmap;
                        imageView.setImageBitmap(previewBitmap);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
                imageView.setOnClickListener(v -> Constant.displayImageDialog(Activity_coloring.this, previewBitmap));

            } else {
                // Icon tools draw their selected or unselected icon according to isSelect.
                if (toolsModel.isSelect) {
                    imageView.setImageResource(toolsModel.icon);
                } else {
                    imageView.setImageResource(toolsModel.un_select_icon);
                }
                if (i != 0) {
                    imageView.setOnTouchListener((view, motionEvent) -> {
                        setActionClick(toolIndex, imageView, motionEvent);
                        return true;
                    });

                }

            }

            imageViewList.add(imageView);
            img_layout.addView(imageView);
        }
    }

    /**
     * Leaves zoom and returns to brush mode; setPaintAction marks the brush cell again after every
     * mark is cleared.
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
     * Colour picker with a brightness slider: the picker's listener records each colour and the
     * select button sets the last one as the drawing colour. The close button and back keep the
     * old colour, and outside taps do not close it.
     */
    public void setColorDialog() {
        Dialog dialog = new Dialog(Activity_coloring.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_color_pallete);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ColorPickerView colorPickerView;
        ImageView btn_close_picker, btn_select_color;
        BrightnessSlideBar brightnessSlide;

        colorPickerView = dialog.findViewById(R.id.colorPickerView);
        btn_close_picker = dialog.findViewById(R.id.btn_close_picker);
        btn_select_color = dialog.findViewById(R.id.btn_select_color);
        brightnessSlide = dialog.findViewById(R.id.brightnessSlide);
        // A one-element array lets the listener lambda update the value that the select button
        // reads.
        int[] selectedColor = new int[1];

        colorPickerView.attachBrightnessSlider(brightnessSlide);

        colorPickerView.setFlagView(new CustomFlag(Activity_coloring.this, R.layout.layout_flag));

        colorPickerView.setColorListener((ColorListener) (color, fromUser) -> selectedColor[0] = color);

        btn_close_picker.setOnClickListener(view -> dialog.dismiss());

        btn_select_color.setOnClickListener(view -> {
            paintView.setDrawingColor(selectedColor[0]);
            dialog.dismiss();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Previews the canvas as it looks now and lets the user switch the preview with or without the
     * hint; done saves through goSaveImage, which takes a new snapshot using the last chosen
     * isHintShow.
     */
    public void showSaveDialog() {
        Dialog dialog = new Dialog(Activity_coloring.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView iv_show, btn_with_hint, btn_without_hint, btn_cancel, btn_done;

        iv_show = dialog.findViewById(R.id.imageView);
        btn_with_hint = dialog.findViewById(R.id.btn_with_hint);
        btn_without_hint = dialog.findViewById(R.id.btn_without_hint);
        btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_done = dialog.findViewById(R.id.btn_done);

        BounceView.addAnimTo(btn_cancel);
        BounceView.addAnimTo(btn_with_hint);
        BounceView.addAnimTo(btn_without_hint);
        BounceView.addAnimTo(btn_done);

        // The first preview uses the hint's current visibility and leaves isHintShow unchanged.
        Bitmap bitmap = Bitmap.createBitmap(paintLayout.getWidth(), paintLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paintLayout.draw(canvas);
        iv_show.setImageBitmap(bitmap);

        btn_with_hint.setOnClickListener(view -> {
            isHintShow = true;
            // getHintBitmap changes the hint view's visibility as it renders this preview.
            iv_show.setImageBitmap(getHintBitmap());
        });

        btn_without_hint.setOnClickListener(view -> {
            isHintShow = false;
            iv_show.setImageBitmap(getHintBitmap());
        });

        btn_done.setOnClickListener(view -> {
            goSaveImage();
            dialog.dismiss();
        });

        btn_cancel.setOnClickListener(view -> dialog.dismiss());

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Saves at once when both storage permissions are held; otherwise it asks for them, and the
     * result callback starts the save if read access is granted.
     */
    public void goSaveImage() {
        if (!checkPermission(getApplicationContext())) {
            requestPermission();
        } else {
            new SaveImageTask().execute();
        }
    }

    /**
     * Shows the dialog and applies isHintShow before the snapshot. Afterwards it makes the hint
     * visible again and shares the file or opens ShareImage, or says that the save failed.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            // Hint visibility is set and paintLayout drawn here, on the UI thread; doInBackground
            // only writes the snapshot.
            saveBitmap = getHintBitmap();

        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the UI thread; only the file write and the media scan broadcasts happen
            // here.
            SaveImage();
            // The result is unused; the outcome comes from the sharePath that SaveImage sets.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();
            // Shows again the hint that getHintBitmap may have hidden for the snapshot.
            imageView.setVisibility(View.VISIBLE);
            if (sharePath == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
            } else if (isShare) {
                Constant.shareImage(sharePath, Activity_coloring.this);
            } else {
                // Opens ShareImage with the saved path and IsDrawing set to true.
                Intent intent = new Intent(Activity_coloring.this, ShareImage.class);
                intent.putExtra("imagePath", sharePath);
                intent.putExtra("IsDrawing", true);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), "" + getString(R.string.save_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches only the image of the step at position and shows it as setSteps does, keeping the
     * progress dialog up in the meantime. Its parameters are unused.
     */
    public class getImageFromUrl extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show is skipped when the dialog is already up.
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            URL url;
            try {
                // position is read on the background thread when the task runs.
                url = new URL(ConstantData.UPLOAD_URL + imageStepsList.get(position).image);
                HttpURLConnection connection = null;
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream inputStream = connection.getInputStream()) {
                    Bitmap mBitmap = BitmapFactory.decodeStream(inputStream);
                    return mBitmap;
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
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result leaves the previous image in place.
            progressDialog.dismiss();
            if (bitmap != null) {
                Activity_coloring.this.bitmap = bitmap;
                imageView.setImageBitmap(Activity_coloring.this.bitmap);
                Activity_coloring.this.bitmap = Constant.scaleBitmap(Activity_coloring.this.bitmap, width, width);
                text_steps.setText(Constant.getTextString((position + 1) + "/" + imageStepsList.size() + "\n" + getString(R.string.steps)));
            }
        }
    }

    /**
     * Fetches every step image one after another on a background thread and appends each result,
     * null included, to bitmapList, so each list index matches its step index.
     */
    public class DownloadBitmaps extends AsyncTask<String, String, List<Bitmap>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Bitmap> doInBackground(String... strings) {
            for (int i = 0; i < imageStepsList.size(); i++) {
                Bitmap bmp = getBitmapFromUrl(imageStepsList.get(i).image);
                bitmapList.add(bmp);
            }
            // The same list is returned; onPostExecute works from the fields rather than this
            // result.
            return bitmapList;
        }

        @Override
        protected void onPostExecute(List<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
            progressDialog.dismiss();
            // Order matters: setBottomAdapter builds the row from the last bitmap, setPaintAction
            // needs the brush cell that the row creates, and setSteps then shows the step at
            // position.
            setBottomAdapter();
            setPaintAction();
            setSteps();
            visibleProgress(false);
        }
    }


    /**
     * Shows or hides the relProgress overlay used while the steps load.
     */
    public void visibleProgress(boolean isVisible) {
        if (isVisible) {
            relProgress.setVisibility(View.VISIBLE);
        } else {
            relProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Retry for the offline start dialog: once connected it loads the steps and binds the views
     * that onCreate skipped; otherwise the dialog returns with this activity as its listener. No
     * banner request is made on this path.
     */
    @Override
    public void onImageCheckNetwork() {
        if (cd.isConnectingToInternet()) {
            getAllStepsByImageId(ref_id);
            init();
            setClick();
        } else {
            Constants.showImageNetworkDialog(Activity_coloring.this, this);
        }
    }

    /**
     * Leaving the network dialog closes the screen.
     */
    @Override
    public void onImageDialogBackPress() {
        finish();
    }

    /**
     * Retry for a single step image from NetworkDialogInterface; offline it does nothing.
     */
    @Override
    public void onCheckNetwork() {
        if (connectionDetector.isConnectingToInternet()) {
            new getImageFromUrl().execute();
        }
    }

    @Override
    public void onDialogBackPress() {

    }

    /**
     * The DrawView gets this activity as its listener in init; this callback takes no action.
     */
    @Override
    public void onDrawTouch() {

    }

    @Override
    public void onCreationDialogDismiss(AlertDialog dialog) {

    }

    @Override
    public void onCreationDialogDismiss(Dialog dialog) {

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
}
