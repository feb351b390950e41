/*
 * Shows a drawing guide one step at a time. onCreateView reads the image id and name from the
 * MyPrefs shared preferences and posts the id to the step service. DownloadBitmaps then fetches
 * every step image in the background, and setSteps shows the step at position as a hint layer
 * above the DrawView the user paints on. The header row (exit, eraser, clear, favorite, save,
 * bottom-bar toggle) and the bottom row built by invalidView (preview, brush, color, stroke, hint,
 * zoom) switch DrawView modes. Saving runs showSaveDialog, goSaveImage, SaveImageTask and
 * SaveImage. Favorites live in DatabaseAccess, keyed by the full image URL.
 */
package zallavik.drawinganimebest.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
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

import zallavik.drawinganimebest.ConnectionDetector;
import zallavik.drawinganimebest.R;
import zallavik.drawinganimebest.ShareImage;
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

/**
 * Serves as the callback for both network dialogs (retry and back), for DrawView touches, for the
 * creation-dialog dismiss hooks and for rewarded-video events. Most of the rewarded-video and draw
 * callbacks are empty; a failed ad load starts the save task.
 */
public class Fragment5 extends Fragment implements ImageNetworkDialogInterface, NetworkDialogInterface, DrawView.DrawTouch, CreationDialogInterface, RewardedVideoAdListener {

    private Fragment5ViewModel mViewModel;
    View view;
    /**
     * The hint layer that shows the current step. Its visibility decides whether the hint ends up
     * in a saved picture and whether zoom may start.
     */
    TouchImageView imageView;
    ImageView btn_next, btn_previous, btn_undo, btn_redo;
    /**
     * Holds the current step after display, scaled by Constant.scaleBitmap to width by width.
     */
    Bitmap bitmap;
    TextView text_steps;
    /**
     * position is the zero-based step index, used for both imageStepsList and bitmapList; the two
     * icon ids are the favorite icons chosen by setFavArray.
     */
    int position, selectIcon, unSelectIcon;
    RecyclerView header_rec;
    RecyclerView bottom_rec;
    HeaderToolsAdapter headerToolsAdapter;
    /**
     * width is the screen width in pixels measured in init; cellSize is one sixth of it.
     */
    int width, cellSize;
    DrawView paintView;
    Fragment fragment;

    /**
     * ERASE_ACTION and FAV_ACTION index headerToolsModels. BRUSH_ACTION and ZOOM_ACTION index
     * bottomToolsModels after invalidView has reversed it, when index 0 is the preview tile, so
     * ERASE_ACTION and BRUSH_ACTION share the value 1 but point into different lists.
     */
    int ERASE_ACTION = 1;
    int BRUSH_ACTION = 1;
    int ZOOM_ACTION = 5;
    int FAV_ACTION = 3;
    /**
     * Selects the folder SaveImage writes to and whether SaveImageTask shares the file or opens
     * ShareImage.
     */
    boolean isShare = false;
    /**
     * Counts step changes and cycles through 0 to 6.
     */
    int adSteps = 0;
    /**
     * Filled in step order by DownloadBitmaps, one entry per step and null where a download or
     * decode failed; the last entry seeds the preview tile.
     */
    List<Bitmap> bitmapList = new ArrayList<>();
    List<ToolsModel> headerToolsModels;
    List<ToolsModel> bottomToolsModels = new ArrayList<>();
    /**
     * Receives the tiles invalidView creates and is emptied at each rebuild.
     */
    List<ImageView> imageViewList = new ArrayList<>();
    List<ModelStep.Step> imageStepsList;
    LinearLayout mAdView, img_layout;
    ToolsModel toolsModel;
    RelativeLayout bottom_layout, relProgress;
    FrameLayout paintLayout;
    ImageView imgLoad;
    /**
     * Absolute path of the PNG that SaveImage last wrote, or null after a failed write;
     * SaveImageTask reads it to choose its outcome.
     */
    String sharePath;
    ConnectionDetector connectionDetector;
    ProgressDialog progressDialog;
    /**
     * isDialogOpen keeps a second stroke dialog from opening; isHintShow, set in the save dialog,
     * decides whether getHintBitmap keeps the hint visible.
     */
    boolean isDialogOpen = false, isHintShow = true;
    /**
     * previewBitmap is what the preview tile opens in its dialog; saveBitmap is the snapshot that
     * SaveImageTask takes on the UI thread and SaveImage writes.
     */
    Bitmap previewBitmap, saveBitmap;
    /**
     * cd serves onCreateView and its retry; connectionDetector is created in init and used when a
     * single step image must be fetched again.
     */
    ConnectionDetector cd;

    // share preference declare
    String ref_id, getImgName, favId, categoryId, categoryName;
    SharedPreferences sharedPreferences;
    /**
     * Image URLs of all favorites as last read by getData; they are compared with UPLOAD_URL plus
     * getImgName.
     */
    private List<String> favModel = new ArrayList<>();
    DatabaseAccess databaseAccess;
    ModelAdsDetail modelAdsDetail;

    public static Fragment5 newInstance() {
        return new Fragment5();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment5_fragment, container, false);
        // Installs a thread policy that permits every operation, so StrictMode reports nothing for
        // the thread running onCreateView.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        fragment = null;
        Log.e("indrawing===","true");
        // Non-cancelable wait dialog; getAllStepsByImageId replaces it with a new one.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // A fresh list per created view, so a fragment instance whose view is rebuilt does not
        // append to old bitmaps.
        bitmapList = new ArrayList<>();
        Constants.currentFragment = "Fragment_5";

        // ref_id is sent as the image id for the steps, getImgName is appended to UPLOAD_URL for
        // the preview and the favorite key, and the category fields are stored with a favorite.
        sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ref_id = sharedPreferences.getString("ref_id", null);
        getImgName = sharedPreferences.getString("sendImgNameSub", null);
        categoryId = sharedPreferences.getString("category_id", null);
        categoryName = sharedPreferences.getString("category_name", null);

        relProgress = view.findViewById(R.id.relProgress);
        cd = new ConnectionDetector(getActivity());
        // Online, the steps are requested first and the views bound right after; Volley delivers
        // the response later on the main thread, once init and setClick have run. Offline, the
        // dialog's retry comes back through onImageCheckNetwork and its back action finishes the
        // activity.
        if (cd.isConnectingToInternet()) {
            getAllStepsByImageId(ref_id);
            init();
            setClick();
        } else {
            Constants.showImageNetworkDialog(getActivity(), this);
        }

        return view;
    }

    /**
     * Fetches the step list for imageId and hands it to DownloadBitmaps. A new progress dialog and
     * the relProgress overlay stay up until the download chain or a failure branch hides them.
     * imageStepsList is replaced on each call, so a retry does not double the steps.
     */
    public void getAllStepsByImageId(final String imageId) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        progressDialog.setMessage(getString(R.string.please_wait));
        imageStepsList = new ArrayList<>();
        visibleProgress(true);
        Log.e("getstepurl===","--"+ConstantData.STEP_URL+"---"+imageId);
        // The id travels in the POST form body built by getParams, under PARAM_IMG_ID.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstantData.STEP_URL, response -> {

            Log.e("result==", "--StepByImage" + response);
            // An empty response, like any answer without steps, shows the no-data dialog.
            if (!TextUtils.isEmpty(response) && response != null) {
                // Gson maps the JSON response onto ModelStep; success and step are read from its
                // data object.
                ModelStep stepData = new Gson().fromJson(response, ModelStep.class);
                Log.e("getmodeldata==","--steps"+stepData.toString()+"--"+(stepData.data.step != null ? stepData.data.step.size() : 0));
                // Steps are used only when success is 1 and the list is non-empty. Any other
                // result shows the no-data dialog.
                if (stepData.data.success == 1 && stepData.data.step != null && !stepData.data.step.isEmpty()) {
                    imageStepsList.addAll(stepData.data.step);
                    // The images download off the main thread, and the views change only in
                    // onPostExecute.
                    new Fragment5.DownloadBitmaps().execute();
                } else {
                    Constant.showNoDataDialog(getActivity());
                    visibleProgress(false);
                    progressDialog.dismiss();
                }
            } else {
                Constant.showNoDataDialog(getActivity());
                visibleProgress(false);
                progressDialog.dismiss();
            }
        }, error -> {
            // On a network error the dialog and overlay go and the network dialog offers a retry.
            // imageStepsList stays empty.
            Log.e("error==", "--StepByImage" + error);
            progressDialog.dismiss();
            visibleProgress(false);
            // Retry asks for the steps again; the views are bound already.
            Constants.showImageNetworkDialog(getActivity(), new ImageNetworkDialogInterface() {
                @Override
                public void onImageCheckNetwork() {
                    getAllStepsByImageId(imageId);
                }

                @Override
                public void onImageDialogBackPress() {
                    Fragment5.this.onImageDialogBackPress();
                }
            });
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ConstantData.PARAM_IMG_ID, imageId);
                return params;
            }
        };
        // The shared queue comes from Constant and is built on the application context.
        RequestQueue requestQueue = Constant.getRequestQueue(getActivity().getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Asks before leaving the drawing. The right button replaces this fragment in R.id.container
     * with a new Fragment4; the close button only dismisses.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_exit_paint, null);
        builder.setView(dialogView);

        ImageView imgNo = dialogView.findViewById(R.id.btn_close);
        ImageView imgYes = dialogView.findViewById(R.id.btn_right);

        BounceView.addAnimTo(imgNo);
        BounceView.addAnimTo(imgYes);

        AlertDialog alertDialog = builder.create();
        // A transparent window background lets the dialog layout's own shape show.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        alertDialog.show();

        imgNo.setOnClickListener(view -> {
            alertDialog.dismiss();
        });

        imgYes.setOnClickListener(view -> {
            alertDialog.dismiss();

            fragment = new Fragment4();
            if (fragment != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment);
                transaction.commit();
            }

        });
    }

    /**
     * Sets the hint's visibility from isHintShow, then renders all of paintLayout, hint and
     * strokes, into a new ARGB_8888 bitmap of the layout's size. The visibility change stays on
     * screen after the call. It must run on the UI thread after layout, because a zero width or
     * height makes createBitmap throw.
     */
    public Bitmap getHintBitmap() {
        Bitmap newBitmap;
        if (isHintShow) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        newBitmap = Bitmap.createBitmap(paintLayout.getWidth(), paintLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        paintLayout.draw(canvas);
        return newBitmap;
    }

    /**
     * Step navigation. Each button shows its red icon while pressed and moves one step on release,
     * only inside the range. Example with 4 steps at position 2: next gives 3, which equals size
     * minus 1, so next turns disabled; a further tap only repeats the disabled icon. Returning
     * true consumes the event stream, so ACTION_UP reaches the listener.
     */
    private void setClick() {
        btn_previous.setOnTouchListener((v, event) -> {
            int eveAction = event.getAction();
            switch (eveAction) {
                case MotionEvent.ACTION_DOWN:
                    btn_previous.setImageResource(R.drawable.previous_red);
                    break;
                case MotionEvent.ACTION_UP:
                    if (position > 0) {
                        btn_next.setImageResource(R.drawable.forward_blue);
                        btn_previous.setImageResource(R.drawable.previous_blue);
                        position--;
                        setSteps();
                        setStepAd();
                        if (position <= 0)
                            btn_previous.setImageResource(R.drawable.previous_disable);
                    } else {
                        btn_previous.setImageResource(R.drawable.previous_disable);
                    }
                    break;
            }
            return true;
        });
        btn_next.setOnTouchListener((v, event) -> {
            int eveAction = event.getAction();
            switch (eveAction) {
                case MotionEvent.ACTION_DOWN:
                    btn_next.setImageResource(R.drawable.forward_red);
                    break;
                case MotionEvent.ACTION_UP:

                    // If no steps were loaded, size minus 1 is -1, so position 0 fails the test
                    // and the tap only shows the disabled icon.
                    if (position < (imageStepsList.size() - 1)) {
                        btn_next.setImageResource(R.drawable.forward_blue);
                        btn_previous.setImageResource(R.drawable.previous_blue);
                        position++;
                        setSteps();
                        setStepAd();
                        if (position >= (imageStepsList.size() - 1)) {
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
     * Blocking download of one step image from UPLOAD_URL plus its name; DownloadBitmaps calls it
     * on its worker thread. It returns null on a malformed URL, an I/O error or a stream
     * BitmapFactory cannot decode. try-with-resources closes the stream before the finally block
     * disconnects.
     */
    public Bitmap getBitmapFromUrl(String image) {
        try {
            URL url = new URL(ConstantData.UPLOAD_URL + image);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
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

    /**
     * Downloads every step one after another in list order, so bitmapList index i matches step i.
     * The UI waits for the whole set before the bottom row, brush mode and the current step
     * appear.
     */
    public class DownloadBitmaps extends AsyncTask<String, String, List<Bitmap>> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected List<Bitmap> doInBackground(String... args) {
            for (int i = 0; i < imageStepsList.size(); i++) {
                Bitmap bitmapFromUrl = getBitmapFromUrl(imageStepsList.get(i).image);
                // A failed step still adds its null entry, which keeps the indexes aligned with
                // imageStepsList.
                bitmapList.add(bitmapFromUrl);
            }
            return bitmapList;
        }

        protected void onPostExecute(final List<Bitmap> bitmapList) {
            super.onPostExecute(bitmapList);

            progressDialog.dismiss();
            // The order matters: setBottomAdapter rebuilds bottomToolsModels with the preview
            // taken from the last bitmap, setPaintAction then selects the brush entry that now
            // exists, and setSteps shows the step at position.
            setBottomAdapter();
            setPaintAction();
            setSteps();
            visibleProgress(false);
        }
    }

    public void requestPermission() {
        // Request code 1 is the one onRequestPermissionsResult answers.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Returns true only when both read and write storage are granted.
     */
    public boolean checkPermission(Context context) {
        int readResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Only the first result, read storage, is looked at; a grant starts the save and a
            // denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Fragment5.SaveImageTask().execute();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Counts from 0 up to 6 and wraps: the increment that reaches 7 resets the count to 0, so it
     * restarts after every seventh step change.
     */
    public void setStepAd() {
        adSteps++;
        if (adSteps == 7)
            adSteps = 0;
    }

    /**
     * Stroke-width dialog. isDialogOpen stays true while it is open; the dialog cannot be
     * cancelled, so only the cancel and OK buttons close it and clear the flag. The seek bar runs
     * from 0 to 50, starts at DrawView's current width, and OK applies the chosen value.
     */
    public void showBrushDialog(Activity context) {
        isDialogOpen = true;
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_stroke);
        WindowManager.LayoutParams par = new WindowManager.LayoutParams();
        par.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        par.width = WindowManager.LayoutParams.FILL_PARENT;
        par.height = WindowManager.LayoutParams.WRAP_CONTENT;
        par.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(par);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        ImageView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        TextView textView = dialog.findViewById(R.id.textView);
        IndicatorSeekBar seekBar = dialog.findViewById(R.id.i_seekbar);
        ImageView btn_ok = dialog.findViewById(R.id.btn_ok);

        seekBar.setMax(50);
        textView.setText(Constant.getTextString(String.valueOf(paintView.getPaintWidth())));
        seekBar.setProgress(paintView.getPaintWidth());

        btn_cancel.setOnClickListener(view -> {
            dialog.dismiss();
            isDialogOpen = false;
        });
        btn_ok.setOnClickListener(view -> {
            isDialogOpen = false;
            paintView.setDrawingStroke(seekBar.getProgress());
            dialog.dismiss();
        });
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Empties bottomToolsModels so that invalidView rebuilds it from Constant. On the call from
     * init, bitmapList is still empty, so the preview lookup in invalidView throws and the catch
     * here prints the exception; the call from DownloadBitmaps builds the full row.
     */
    public void setBottomAdapter() {
        if (bottomToolsModels != null)
            bottomToolsModels.clear();
        try {
            bottom_rec.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 6));
            invalidView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the step at position. With its bitmap present, it displays it, keeps a scaled copy and
     * sets a label such as 2/5 plus the steps text for position 1 of 5 steps. A null entry is
     * fetched again through getImageFromUrl; offline, a network dialog offers a retry.
     */
    public void setSteps() {
        Log.e("bitmapList12=====", "" + bitmapList.size());
        if (bitmapList != null && bitmapList.get(position) != null) {
            bitmap = bitmapList.get(position);
            imageView.setImageBitmap(bitmap);
            // The displayed image is the unscaled bitmap; only the field keeps the width by width
            // copy.
            bitmap = Constant.scaleBitmap(bitmap, width, width);
            text_steps.setText(Constant.getTextString((position + 1) + "/" + imageStepsList.size() + "\n" + getString(R.string.steps)));
        } else {
            if (connectionDetector.isConnectingToInternet()) {
                new Fragment5.getImageFromUrl().execute();
            } else {
                Constants.showNetworkDialog(getActivity(), new NetworkDialogInterface() {
                    @Override
                    public void onCheckNetwork() {
                        if (connectionDetector.isConnectingToInternet())
                            new Fragment5.getImageFromUrl().execute();
                    }

                    @Override
                    public void onDialogBackPress() {

                    }
                });
            }
        }
    }

    /**
     * Fetches the image of the step at position, as read when the task runs, showing the progress
     * dialog unless it is already up. The result goes to the view and the bitmap field but not
     * into bitmapList, so returning to that step downloads it again.
     */
    public class getImageFromUrl extends AsyncTask<String, String, Bitmap> {
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        protected Bitmap doInBackground(String... args) {
            try {
                URL url = new URL(ConstantData.UPLOAD_URL + imageStepsList.get(position).image);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream input = connection.getInputStream()) {
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    return myBitmap;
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

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // On a failed download nothing else changes.
            progressDialog.dismiss();
            if (result != null) {
                bitmap = result;
                imageView.setImageBitmap(bitmap);
                bitmap = Constant.scaleBitmap(bitmap, width, width);
                text_steps.setText(Constant.getTextString((position + 1) + "/" + imageStepsList.size() + "\n" + getString(R.string.steps)));
            }
        }
    }

    /**
     * Runs on the background thread and writes saveBitmap. A share goes to the app-specific .share
     * folder; otherwise the file goes to ColorDrawing on external storage. The file name is the
     * current time in milliseconds.
     */
    private void SaveImage() {
        File externalFilesDir = getActivity().getApplicationContext().getExternalFilesDir(null);

        // Path used when isShare is false; a share swaps in the .share folder under the app's
        // external files directory.
        String storePath = Environment.getExternalStorageDirectory() + "/ColorDrawing/";
        if (isShare)
            storePath = externalFilesDir.getAbsolutePath() + "/.share/";
        File dir = new File(storePath);
        if (!dir.exists())
            dir.mkdirs();

        // Example: a save at 1700000000000 ms since the epoch writes 1700000000000.png.
        File file = new File(dir, System.currentTimeMillis() + ".png");

        if (file.exists())
            file.delete();
        // Set before writing; a failed write sets it to null.
        sharePath = file.getAbsolutePath();
        try (FileOutputStream out = new FileOutputStream(file)) {
            saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            sharePath = null;
        }
        // Tell the media scanner about the new file so that it is immediately available to the user.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        getActivity().sendBroadcast(intent);
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getAbsolutePath()))));
    }

    /**
     * Binds the views, measures the screen width, builds both tool rows and wires undo and redo.
     * Any method that touches these views needs it to have run first.
     */
    private void init() {
        connectionDetector = new ConnectionDetector(getActivity());
        imgLoad = view.findViewById(R.id.imgLoad);
        bottom_layout = view.findViewById(R.id.bottom_layout);
        paintLayout = view.findViewById(R.id.paintLayout);
        img_layout = view.findViewById(R.id.img_layout);


        imageView = view.findViewById(R.id.imageView);
        btn_next = view.findViewById(R.id.btn_next);
        btn_undo = view.findViewById(R.id.btn_undo);
        btn_redo = view.findViewById(R.id.btn_redo);
        btn_previous = view.findViewById(R.id.btn_previous);

        text_steps = view.findViewById(R.id.text_steps);
        paintView = view.findViewById(R.id.paintView);
        paintView.setDrawlisteners(this);
        header_rec = view.findViewById(R.id.header_rec);
        bottom_rec = view.findViewById(R.id.bottom_rec);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        // Example: a 1080 px wide screen gives cells of 180 px.
        cellSize = width / 6;
        setHeaderAdapter();
        setBottomAdapter();
        // Events from DrawView refresh the undo and redo icons.
        paintView.setEvent(this::setRedoUndoAction);
        // Red icon while pressed; on release, DrawView painting is switched off before redo, and
        // the icons are then refreshed from the stack sizes.
        btn_redo.setOnTouchListener((v, event) -> {
            int eveAction = event.getAction();
            switch (eveAction) {
                case MotionEvent.ACTION_DOWN:
                    btn_redo.setImageResource(R.drawable.redo_red);
                    break;
                case MotionEvent.ACTION_UP:
                    paintView.setPaintEnable(false);
                    paintView.onClickRedo();
                    setRedoUndoAction();
                    break;
            }
            return true;
        });
        // Same pattern as redo: painting off, then undo, then the icon refresh.
        btn_undo.setOnTouchListener((v, event) -> {

            int eveAction = event.getAction();
            switch (eveAction) {
                case MotionEvent.ACTION_DOWN:
                    btn_undo.setImageResource(R.drawable.undo_red);
                    break;
                case MotionEvent.ACTION_UP:
                    paintView.setPaintEnable(false);
                    paintView.onClickUndo();
                    setRedoUndoAction();
                    break;
            }
            return true;
        });
    }

    /**
     * Picks each icon from its stack size: zero or fewer entries gives u_1 for redo or u_2 for
     * undo, otherwise the blue icon. The header adapter is then notified, so the header redraws
     * together with these buttons.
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
     * Five-column header grid whose clicks arrive by index in OnItemClick. Exceptions during setup
     * are caught and printed.
     */
    public void setHeaderAdapter() {
        try {
            header_rec.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 5));
            headerToolsModels = Constant.getHeaderModel();
            headerToolsAdapter = new HeaderToolsAdapter(getActivity(), headerToolsModels, new HeaderToolsAdapter.SetClickListener() {
                @Override
                public void OnItemClick(int position, ImageView imageView) {
                    // Here position is the index of the tapped header tool, not the step index
                    // field it shadows.
                    switch (position) {
                        case 0:
                            showExitDialog();
                            break;
                        case 1:
                            // Eraser: the header eraser is marked selected, the brush and zoom
                            // tiles are deselected, zoom goes off and DrawView paints with the
                            // eraser; invalidView redraws the row.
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
                            // Clears the strokes, then refreshes the undo and redo icons.
                            paintView.clearDrawing();
                            setRedoUndoAction();
                            break;
                        case 3:
                            // Toggles the favorite, then reloads the heart icon.
                            addFavImage();
                            setFavArray();
                            break;
                        case 4:
                            showSaveDialog();
                            break;
                        case 5:
                            // Shows or hides the bottom bar. imageView here is the tapped header
                            // icon, not the hint. Updating the last header model as well keeps the
                            // matching icon when the adapter rebinds.
                            if (bottom_layout.getVisibility() == View.VISIBLE) {
                                bottom_layout.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.ic_more_vert_black_24dp);
                            } else {
                                bottom_layout.setVisibility(View.VISIBLE);
                                imageView.setImageResource(R.drawable.ic_more_horiz_black_24dp);
                            }
                            if (bottom_layout.getVisibility()==View.VISIBLE){
                                headerToolsModels.get(headerToolsModels.size() - 1).setIcon(R.drawable.ic_more_horiz_black_24dp);
                                headerToolsModels.get(headerToolsModels.size() - 1).setUn_select_icon(R.drawable.ic_more_horiz_black_24dp);
                            }
                            else {
                                headerToolsModels.get(headerToolsModels.size() - 1).setIcon(R.drawable.ic_more_vert_black_24dp);
                                headerToolsModels.get(headerToolsModels.size() - 1).setUn_select_icon(R.drawable.ic_more_vert_black_24dp);
                            }
                            break;
                    }
                }
            });
            header_rec.setAdapter(headerToolsAdapter);
            // Runs after the adapter is set, because setFavArray notifies headerToolsAdapter.
            setFavArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses the heart icons for FAV_ACTION: the un_fav icons by default and the red ones when
     * the favorites list holds UPLOAD_URL plus getImgName. getData reloads the list first, so the
     * icon follows the database.
     */
    public void setFavArray() {
        selectIcon = R.drawable.un_fav_select;
        unSelectIcon = R.drawable.un_fav_select_1;

        getData();
        Log.e("imgList1===",ConstantData.UPLOAD_URL+getImgName);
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
     * Toggles this image in favorites: a stored URL is deleted, and an absent URL or an empty
     * table leads to an insert. favModel is then reloaded from the database.
     */
    public void addFavImage() {

        String getImage = ConstantData.UPLOAD_URL + getImgName;

        getData();
        Log.e("imgList2===",""+getImage);
        if (favModel.size() > 0) {
            if (favModel.contains(getImage)) {
                deleteData(getImage);
            } else {
                insertData(getImage);
            }
        } else {
            insertData(getImage);
        }
        getData();
    }

    /**
     * Opens the DatabaseAccess instance, replaces favModel with the stored favorite URLs and
     * closes it again; each helper below opens and closes it the same way.
     */
    public void getData() {
        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        favModel = databaseAccess.getFavData();
        databaseAccess.close();
    }

    public void deleteData(String getImage) {
        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        databaseAccess.deleteFavData(getImage);
        databaseAccess.close();
    }

    /**
     * Stores the category id and name from preferences together with the image URL.
     */
    public void insertData(String getImage) {
        FavModel favModel = new FavModel();
        favModel.categoryId = categoryId;
        favModel.categoryName = categoryName;
        favModel.image_url = getImage;

        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        databaseAccess.insertFavData(favModel);
        databaseAccess.close();
    }

    /**
     * Brush mode: eraser and zoom off, painting on, the header eraser deselected and only the
     * brush tile selected; the row is rebuilt and the undo and redo icons refreshed. It needs
     * bottomToolsModels to have an entry at BRUSH_ACTION, which holds once invalidView has built
     * the row with its preview.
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
     * Handles touches on bottom tiles, where pos indexes bottomToolsModels. Press shows the tile's
     * icon and release shows un_select_icon before the action runs. Tile 0 is the preview and gets
     * a click listener instead, so case 0 does nothing.
     */
    public void setActionClick(int pos, ImageView imageView, MotionEvent event) {
        toolsModel = bottomToolsModels.get(pos);
        int eveAction = event.getAction();
        switch (eveAction) {
            case MotionEvent.ACTION_DOWN:
                imageView.setImageResource(toolsModel.icon);
                break;
            case MotionEvent.ACTION_UP:
                imageView.setImageResource(toolsModel.un_select_icon);
                switch (pos) {
                    case 0:
                        break;
                    case 1:
                        setPaintAction();
                        break;
                    case 2:
                        setColorDialog();
                        break;
                    case 3:
                        // The flag keeps a second stroke dialog from stacking on an open one.
                        if (!isDialogOpen)
                            showBrushDialog(getActivity());
                        break;

                    case 4:
                        // toggles the hint image, not the tapped tool button
                        if (this.imageView.getVisibility() == View.VISIBLE) {
                            this.imageView.setVisibility(View.GONE);
                        } else {
                            this.imageView.setVisibility(View.VISIBLE);
                        }
                        // The icon pair follows the hint's new visibility, so the tile shows the
                        // current state.
                        int icon, un_select_icon;
                        if (this.imageView.getVisibility() == View.VISIBLE) {
                            icon = R.drawable.select_hide_view;
                            un_select_icon = R.drawable.un_select_hide_view;
                        } else {
                            icon = R.drawable.un_select_view;
                            un_select_icon = R.drawable.select_view;
                        }
                        toolsModel = bottomToolsModels.get(pos);
                        toolsModel.setIcon(icon);
                        toolsModel.setUn_select_icon(un_select_icon);

                        // Writes the same model back and redraws the row so the new icons appear.
                        bottomToolsModels.set(pos, toolsModel);
                        invalidView();
                        break;
                    case 5:
                        // Zoom toggle. When zoom is on, disableZoomView returns to brush mode.
                        // Zoom starts only while the hint is visible; it then disables painting
                        // and clicks on DrawView, deselects the eraser and leaves only the zoom
                        // tile selected.
                        if (paintView.getZoomEnabled()) {
                            disableZoomView();
                        } else {
                            if (this.imageView.getVisibility() == View.VISIBLE) {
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
                        break;
                }
                break;
        }
    }

    /**
     * Rebuilds the bottom row as ImageViews inside img_layout. An empty model list is first
     * rebuilt from Constant.getBottomModel plus a preview model holding the last step bitmap;
     * reversing moves the preview to index 0. Example: models A, B, C plus preview P become P, C,
     * B, A, and index 1 is then selected as the brush.
     */
    public void invalidView() {
        Log.e("bottomToolsModels1==","==="+bottomToolsModels.size());
        if (bottomToolsModels == null || bottomToolsModels.size() == 0) {
            bottomToolsModels = Constant.getBottomModel();
            // Needs at least one downloaded bitmap, since the preview takes the last entry.
            bottomToolsModels.add(new ToolsModel(bitmapList.get(bitmapList.size() - 1)));
            Log.e("bottomToolsModels1==","==="+bottomToolsModels.size());
            Collections.reverse(bottomToolsModels);
            bottomToolsModels.get(BRUSH_ACTION).setSelect(true);
        }
        imageViewList.clear();
        img_layout.removeAllViews();
        Log.e("bottomToolsModels=",""+bottomToolsModels.size());
        for (int i = 0; i < bottomToolsModels.size(); i++) {
            // Each tile gets weight 1, center gravity and 15 px margins on every side.
            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tileParams.gravity = Gravity.CENTER;
            tileParams.weight = 1;
            tileParams.setMargins(15, 15, 15, 15);

            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(tileParams);

            toolsModel = bottomToolsModels.get(i);
            Log.e("tools===","--"+toolsModel.bitmap+"==="+i);
            // The preview tile starts with the model's step bitmap. Glide then loads the full
            // image past its memory cache and replaces both the tile and previewBitmap, so a click
            // opens whichever image has arrived by then.
            if (i == 0) {
                previewBitmap = toolsModel.bitmap;
                Glide.with(this).asBitmap().load(ConstantData.UPLOAD_URL + getImgName).skipMemoryCache(true).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        previewBitmap = bitmap;
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
                imageView.setOnClickListener(view -> Constant.displayImageDialog(getActivity(), previewBitmap));
            } else {
                // Other tiles show icon when selected and un_select_icon otherwise; the copied
                // index finalI routes their touches to setActionClick.
                if (toolsModel.isSelect) {
                    imageView.setImageResource(toolsModel.icon);
                } else {
                    imageView.setImageResource(toolsModel.un_select_icon);
                }
                if (i != 0) {
                    int finalI = i;
                    imageView.setOnTouchListener((view, event) -> {
                        setActionClick(finalI, imageView, event);
                        return true;
                    });
                }
            }
            imageViewList.add(imageView);
            img_layout.addView(imageView);
        }
    }

    /**
     * Turns zoom off and returns to brush mode through setPaintAction, which already clears the
     * selections and rebuilds the row; the row is then rebuilt once more.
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
     * Color picker dialog. A one-element array lets the listener lambda record each reported
     * color; it starts at 0. Select applies the last recorded color to DrawView, while cancel or
     * back discards it. An outside touch does not close the dialog.
     */
    public void setColorDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_color_pallete);
        WindowManager.LayoutParams par = new WindowManager.LayoutParams();
        par.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        par.width = WindowManager.LayoutParams.FILL_PARENT;
        par.height = WindowManager.LayoutParams.WRAP_CONTENT;
        par.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.getWindow().setAttributes(par);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ColorPickerView pickerView = dialog.findViewById(R.id.colorPickerView);
        ImageView btnCancel = dialog.findViewById(R.id.btn_close_picker);
        ImageView btn_select_color = dialog.findViewById(R.id.btn_select_color);
        int[] selectedColor = new int[1];

        BrightnessSlideBar brightnessSlideBar = dialog.findViewById(R.id.brightnessSlide);
        pickerView.attachBrightnessSlider(brightnessSlideBar);
        pickerView.setFlagView(new CustomFlag(getActivity(), R.layout.layout_flag));
        pickerView.setColorListener((ColorListener) (color, fromUser) -> selectedColor[0] = color);

        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
        btn_select_color.setOnClickListener(view -> {
            paintView.setDrawingColor(selectedColor[0]);
            dialog.dismiss();
        });
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Save dialog. It first shows paintLayout as it looks now. The with-hint and without-hint
     * buttons redraw the preview through getHintBitmap, which also changes the hint on screen;
     * done starts goSaveImage. The local imageView is the dialog's preview, while getHintBitmap
     * works on the hint field.
     */
    public void showSaveDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_dialog);
        android.view.WindowManager.LayoutParams par = new android.view.WindowManager.LayoutParams();
        par.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        par.width = WindowManager.LayoutParams.FILL_PARENT;
        par.height = WindowManager.LayoutParams.WRAP_CONTENT;
        par.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(par);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView imageView = dialog.findViewById(R.id.imageView);

        ImageView btn_with_hint = dialog.findViewById(R.id.btn_with_hint);
        ImageView btn_without_hint = dialog.findViewById(R.id.btn_without_hint);
        ImageView btnCancel = dialog.findViewById(R.id.btn_cancel);
        ImageView btn_done = dialog.findViewById(R.id.btn_done);

        BounceView.addAnimTo(btnCancel);
        BounceView.addAnimTo(btn_with_hint);
        BounceView.addAnimTo(btn_without_hint);
        BounceView.addAnimTo(btn_done);
        // Needs paintLayout laid out with a nonzero size, or createBitmap throws.
        Bitmap returnedBitmap = Bitmap.createBitmap(paintLayout.getWidth(), paintLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        paintLayout.draw(canvas);
        imageView.setImageBitmap(returnedBitmap);

        btn_with_hint.setOnClickListener(view -> {
            isHintShow = true;
            imageView.setImageBitmap(getHintBitmap());
        });
        btn_without_hint.setOnClickListener(view -> {
            isHintShow = false;
            imageView.setImageBitmap(getHintBitmap());
        });
        btn_done.setOnClickListener(view -> {
            goSaveImage();
            dialog.dismiss();
        });
        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Saves at once when storage permission is held; otherwise it requests permission, and the
     * grant path in onRequestPermissionsResult starts the task.
     */
    public void goSaveImage() {
        if (!checkPermission(getActivity().getApplicationContext()))
            requestPermission();
        else {
            new Fragment5.SaveImageTask().execute();
        }
    }

    /**
     * onPreExecute applies the hint choice and draws the snapshot on the main thread before the
     * background write. onPostExecute makes the hint visible again, then shares the file or opens
     * ShareImage, or says that the save failed.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();

            // Drawn here, on the UI thread; SaveImage only writes the snapshot.
            saveBitmap = getHintBitmap();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The outcome travels through sharePath; the returned null carries nothing.
            SaveImage();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            imageView.setVisibility(View.VISIBLE);
            if (sharePath == null) {
                Toast.makeText(getActivity(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
            } else if (isShare) {
                Constant.shareImage(sharePath, getActivity());
            } else {
                Intent in = new Intent(getActivity(), ShareImage.class);
                // ShareImage gets the saved path and an IsDrawing flag set to true.
                in.putExtra("imagePath", sharePath);
                in.putExtra("IsDrawing", true);
                startActivity(in);
                Toast.makeText(getActivity(), "" + getString(R.string.save_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows or hides the full-screen relProgress overlay.
     */
    public void visibleProgress(boolean show) {
        if (show)
            relProgress.setVisibility(View.VISIBLE);
        else
            relProgress.setVisibility(View.GONE);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(Fragment5ViewModel.class);

    }

    @Override
    public void onDrawTouch() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // When the rewarded ad fails to load, the save task starts directly.
        new Fragment5.SaveImageTask().execute();
    }

    @Override
    public void onCreationDialogDismiss(AlertDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onCreationDialogDismiss(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onImageCheckNetwork() {
        if (cd.isConnectingToInternet()) {
            getAllStepsByImageId(ref_id);
            init();
            setClick();
        } else {
            Constants.showImageNetworkDialog(getActivity(), this);
        }
    }

    @Override
    public void onImageDialogBackPress() {
        // Backing out of the image network dialog finishes the host activity.
        getActivity().finish();
    }

    @Override
    public void onCheckNetwork() {
        if (connectionDetector.isConnectingToInternet())
            new Fragment5.getImageFromUrl().execute();
    }

    @Override
    public void onDialogBackPress() {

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
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
