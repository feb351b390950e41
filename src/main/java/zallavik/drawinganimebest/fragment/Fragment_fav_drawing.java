/*
 * Runs a step-by-step drawing screen for one favourite picture: it fetches the picture's step
 * images from the server, lets the user trace over the current step on a paint canvas, and saves
 * or shares the result. onCreateView reads the image id, image name and category from the MyPrefs
 * preferences, posts the id for the step list and binds the views. Once the steps arrive,
 * DownloadBitmaps fetches the step images into bitmapList, then builds the bottom tool row, turns
 * on brush mode and shows the current step. position is the shared step index that setSteps,
 * getImageFromUrl and the previous and next buttons read, while headerToolsModels and
 * bottomToolsModels hold the tool cell states that the click handlers change before redrawing.
 * Saving goes through the save dialog, a storage permission check and SaveImageTask, and the
 * favourite toggle writes to the local database through DatabaseAccess.
 */
package zallavik.drawinganimebest.fragment;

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
 * Its interfaces are callbacks. The network dialogs call onCheckNetwork and onImageCheckNetwork to
 * retry, or the back-press methods to leave. DrawView reports touches through onDrawTouch, and the
 * creation dialogs close through onCreationDialogDismiss. Of the rewarded-ad callbacks, only a
 * failed load does any work, by starting the save.
 */
public class Fragment_fav_drawing extends Fragment implements ImageNetworkDialogInterface, NetworkDialogInterface, DrawView.DrawTouch, CreationDialogInterface, RewardedVideoAdListener {
    ProgressDialog progressDialog;
    RelativeLayout bottom_layout;
    ImageView btn_undo, btn_redo, btn_next, btn_previous, imgLoad;
    DrawView paintView;
    FrameLayout paintLayout;
    LinearLayout img_layout;

    RecyclerView header_rec, bottom_rec;
    /**
     * width is the screen width in pixels, set in init and used for both sides when a step bitmap
     * is scaled. position is the zero-based step on screen, kept between 0 and the step count
     * minus one by the previous and next buttons.
     */
    int width, cellSize, position;
    RelativeLayout relProgress;
    TextView text_steps;
    TouchImageView imageView;
    String ref_id, getImgName, categoryId, categoryName;
    /**
     * Path of the last saved file, set by SaveImage and read by SaveImageTask.onPostExecute; it is
     * null after a failed write.
     */
    String sharePath;
    SharedPreferences sharedPreferences;
    ModelAdsDetail modelAdsDetail;
    private FragmentFavDrawingViewModel mViewModel;
    View view;
    List<ModelStep.Step> imageStepsList;
    Bitmap bitmap;
    Fragment fragment;
    HeaderToolsAdapter headerToolsAdapter;
    List<ToolsModel> headerToolsModels;
    /**
     * Indexes into the tool lists: ERASE_ACTION and FAV_ACTION pick cells of headerToolsModels,
     * and BRUSH_ACTION and ZOOM_ACTION pick cells of bottomToolsModels. Both lists must be longer
     * than these indexes before any code that uses them runs.
     */
    int ERASE_ACTION = 1, BRUSH_ACTION = 1, ZOOM_ACTION = 5, FAV_ACTION = 3;
    LinearLayout mAdView;
    int selectIcon, unSelectIcon;
    String favId;
    boolean isShare = false;
    /**
     * Counts step moves from 0 to 6; setStepAd wraps it back to 0 on the seventh move.
     */
    int adSteps = 0;
    /**
     * Step images in step order, with one entry per step and null where a download failed, so
     * index i belongs to imageStepsList.get(i).
     */
    List<Bitmap> bitmapList = new ArrayList<>();
    List<ToolsModel> bottomToolsModels = new ArrayList<>();
    ToolsModel toolsModel;
    /**
     * previewBitmap is what a tap on the preview cell shows; saveBitmap is the snapshot passed
     * from SaveImageTask.onPreExecute to SaveImage.
     */
    Bitmap previewBitmap, saveBitmap;
    List<ImageView> imageViewList = new ArrayList<>();
    ConnectionDetector connectionDetector;
    /**
     * isDialogOpen stops a second stroke-width dialog from opening while one is up. isHintShow is
     * the with-hint or without-hint choice from the save dialog, and getHintBitmap applies it.
     */
    boolean isDialogOpen = false, isHintShow = true;

    public static Fragment_fav_drawing newInstance() {
        return new Fragment_fav_drawing();
    }

    ConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment5_fragment, container, false);

        // Lifts the StrictMode thread policy for the current thread, so network or disk work on
        // the main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Records this fragment's name in both shared static name fields of Constants.
        Constants.currentfavoriteFragment = "Fragment_fav_drawing";
        fragment = null;

        Log.e("indrawing===", "true");
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        bitmapList = new ArrayList<>();

        Constants.currentFragment = "Fragment_fav_drawing";
        // A missing key leaves its field null; ref_id becomes the id posted for steps, and
        // getImgName becomes the file name joined to UPLOAD_URL for the preview and favourites.
        sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ref_id = sharedPreferences.getString("ref_id", null);
        getImgName = sharedPreferences.getString("sendImgNameSub", null);
        categoryId = sharedPreferences.getString("category_id", null);
        categoryName = sharedPreferences.getString("category_name", null);


        relProgress = view.findViewById(R.id.relProgress);

        cd = new ConnectionDetector(getActivity());
        // When offline, the image network dialog appears instead, and its retry lands in
        // onImageCheckNetwork, which runs the same three calls. The step request is only queued
        // here, and its answer arrives later on the main thread, after init and setClick have
        // bound the views.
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
     * Posts the image id to STEP_URL and fills imageStepsList. Steps are used only when
     * data.success is 1 and data.step is non-empty; otherwise a no-data dialog is shown. A request
     * error shows the network dialog, whose retry asks again. Either way the progress goes.
     */
    public void getAllStepsByImageId(final String imageId) {
        // A fresh dialog replaces the one made in onCreateView, so later dismiss calls in this
        // class act on this one.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        progressDialog.setMessage(getString(R.string.please_wait));

        // The step list is emptied on every call, so a retry starts from no steps.
        imageStepsList = new ArrayList<>();
        visibleProgress(true);
        Log.e("getstepurl===", "--" + ConstantData.STEP_URL + "---" + imageId);
        StringRequest request = new StringRequest(Request.Method.POST, ConstantData.STEP_URL, response -> {
            Log.e("result==", "--StepByImage" + response);
            if (!TextUtils.isEmpty(response)) {
                if (response != null) {
                    ModelStep modelStep = new Gson().fromJson(response, ModelStep.class);
                    Log.e("getmodeldata==", "--steps" + modelStep.toString() + "--"
                            + (modelStep.data.step != null ? modelStep.data.step.size() : 0));
                    if (modelStep.data.success == 1) {
                        if (modelStep.data.step != null && !modelStep.data.step.isEmpty()) {
                            imageStepsList.addAll(modelStep.data.step);
                            // The progress stays up on this branch; DownloadBitmaps dismisses it
                            // after it has fetched the step images.
                            new DownloadBitmaps().execute();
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
                }

            } else {
                Constant.showNoDataDialog(getActivity());
                visibleProgress(false);
                progressDialog.dismiss();
            }

        }, error -> {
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
                    Fragment_fav_drawing.this.onImageDialogBackPress();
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

        RequestQueue requestQueue = Constant.getRequestQueue(getActivity().getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * Fetches the step images one at a time on a background thread and appends them to bitmapList
     * in step order. Null results from failed fetches are kept too, so indexes stay aligned with
     * imageStepsList. onPostExecute runs back on the main thread and has to wait for the fetches,
     * because setBottomAdapter reads the last bitmap and setSteps reads the bitmap at position.
     */
    public class DownloadBitmaps extends AsyncTask<String, String, List<Bitmap>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Bitmap> doInBackground(String... voids) {
            // The fetches run one after another, so the wait is the sum of all the step downloads.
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
            // Order matters: setBottomAdapter rebuilds bottomToolsModels before setPaintAction
            // marks BRUSH_ACTION in it, and setSteps then shows the step at position.
            setBottomAdapter();
            setPaintAction();
            setSteps();
            visibleProgress(false);
        }
    }

    /**
     * Asks before leaving. Confirming replaces this fragment in R.id.container with
     * Fragment_sub_favorite, and closing keeps the user on this screen.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exit_paint, null);
        builder.setView(dialogView);
        ImageView btn_close = dialogView.findViewById(R.id.btn_close);
        ImageView btn_right = dialogView.findViewById(R.id.btn_right);
        BounceView.addAnimTo(btn_close);
        BounceView.addAnimTo(btn_right);
        final AlertDialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        dialog.show();
        btn_close.setOnClickListener(v -> dialog.dismiss());
        btn_right.setOnClickListener(v -> {
            dialog.dismiss();

            fragment=new Fragment_sub_favorite();
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.commit();
            }

        });
    }

    /**
     * Snapshots paintLayout, hint image and drawing together, into a new ARGB_8888 bitmap of the
     * layout's current size. The hint's visibility is set from isHintShow first, so the capture
     * includes or leaves out the hint, and that visibility stays in place after the method
     * returns. The layout must already be laid out, because a width or height of 0 makes
     * Bitmap.createBitmap throw IllegalArgumentException.
     */
    public Bitmap getHintBitmap() {
        if (isHintShow) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        Bitmap b = Bitmap.createBitmap(paintLayout.getWidth(), paintLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        paintLayout.draw(c);
        return b;
    }

    private void setClick() {
        // Previous and next react to touches, not clicks. ACTION_DOWN turns the arrow red,
        // ACTION_UP moves the step when there is one to move to, and returning true consumes every
        // event.
        btn_previous.setOnTouchListener((view, motionEvent) -> {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    btn_previous.setImageResource(R.drawable.previous_red);
                    break;

                case MotionEvent.ACTION_UP:
                    // Example: at position 1, a release moves to 0, shows the first step and then
                    // greys out the previous arrow because there is no earlier step.
                    if (position > 0) {

                        btn_next.setImageResource(R.drawable.forward_blue);
                        btn_previous.setImageResource(R.drawable.previous_blue);
                        position = position - 1;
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
                    // With 4 steps the last index is 3: a release at position 2 moves to 3 and
                    // greys out the next arrow, and a release at 3 only greys it again. With an
                    // empty list the test 0 < -1 fails, so next never moves.
                    if (position < imageStepsList.size() - 1) {
                        btn_next.setImageResource(R.drawable.forward_blue);
                        btn_previous.setImageResource(R.drawable.previous_blue);
                        position = position + 1;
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
     * Downloads one image from UPLOAD_URL joined with the given path and decodes it. A bad URL, a
     * connection or read failure, or a body that cannot be decoded all give null. The call blocks,
     * and DownloadBitmaps makes it from doInBackground.
     */
    public Bitmap getBitmapFromUrl(String imagePath) {
        Bitmap bmp = null;
        try {
            URL url = new URL(ConstantData.UPLOAD_URL + imagePath);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream and the finally block disconnects, on success
            // and on error alike.
            try (InputStream input = connection.getInputStream()) {
                bmp = BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;

    }

    /**
     * Asks for read and then write storage under request code 1, the code that
     * onRequestPermissionsResult checks.
     */
    public void requestPermission() {
        requestPermissions(
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    /**
     * True only when both read and write storage are granted; in that case goSaveImage saves at
     * once.
     */
    public boolean checkPermission(Context context) {
        int readResult = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, which is read access given the order in requestPermission,
        // decides whether the save starts. A denial, or an empty result such as a cancelled
        // request, does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    new SaveImageTask().execute();

                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Refetches only the current step's image, reading position when doInBackground runs and
     * ignoring its arguments. setSteps uses it when the stored bitmap for that step is null. The
     * fetched bitmap is shown and scaled but not written back to bitmapList, so coming back to
     * that step fetches it again.
     */
    public class getImageFromUrl extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Bitmap doInBackground(String... url) {
            Bitmap bmp = null;
            try {
                URL mUrl = new URL(ConstantData.UPLOAD_URL + imageStepsList.get(position).image);
                HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream input = connection.getInputStream()) {
                    bmp = BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // On a failed fetch the dialog just closes, and the previous image and counter stay on
            // screen.
            if (result != null) {
                bitmap = result;
                imageView.setImageBitmap(bitmap);
                bitmap = Constant.scaleBitmap(bitmap, width, width);

                text_steps.setText(Constant.getTextString((position + 1) + "/" + imageStepsList.size()
                        + "\n" + getString(R.string.steps)));
            }
        }
    }

    /**
     * Advances the step-move counter and wraps it to 0 on reaching 7: six moves leave it at 6, and
     * the seventh resets it.
     */
    public void setStepAd() {
        adSteps = adSteps + 1;
        if (adSteps == 7) {
            adSteps = 0;

        }
    }

    /**
     * Opens the stroke-width dialog with a seek bar capped at 50 and set to the current paint
     * width. OK applies the chosen width through setDrawingStroke, and cancel leaves it unchanged.
     * Back and outside touches cannot cancel the dialog, so only its two buttons close it, and
     * both clear isDialogOpen.
     */
    public void showBrushDialog(Activity act) {
        isDialogOpen = true;
        final Dialog dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_stroke);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;

        ImageView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        TextView textView_dialog = dialog.findViewById(R.id.textView);
        IndicatorSeekBar indicatorSeekBar = dialog.findViewById(R.id.i_seekbar);
        ImageView btn_ok = dialog.findViewById(R.id.btn_ok);
        indicatorSeekBar.setMax(50);

        textView_dialog.setText((Constant.getTextString(String.valueOf(paintView.getPaintWidth()))));
        indicatorSeekBar.setProgress(paintView.getPaintWidth());
        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
            isDialogOpen = false;
        });
        btn_ok.setOnClickListener(v -> {
            isDialogOpen = false;
            paintView.setDrawingStroke(indicatorSeekBar.getProgress());
            dialog.dismiss();
        });
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Clearing bottomToolsModels makes invalidView rebuild it from Constant.getBottomModel plus a
     * preview cell built from the last step bitmap. That is why the call made after the download
     * picks up the bitmaps. The layout manager gives bottom_rec a six-column grid, while the tool
     * cells themselves go into img_layout.
     */
    public void setBottomAdapter() {

        if (bottomToolsModels != null) {
            bottomToolsModels.clear();
        }
        try {
            bottom_rec.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 6));
            invalidView();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the step at position from bitmapList when its bitmap is present. A null bitmap, left
     * by a failed download, triggers a refetch through getImageFromUrl when online; otherwise the
     * network dialog appears, and its retry comes back through onCheckNetwork. position must be a
     * valid index of bitmapList. Example: position 2 of 5 steps sets the counter to 3/5, followed
     * by a new line and the steps label.
     */
    public void setSteps() {
        Log.e("bitmapList12=====", "" + bitmapList.size());
        if (bitmapList != null && bitmapList.get(position) != null) {

            bitmap = bitmapList.get(position);
            imageView.setImageBitmap(bitmap);
            // bitmap keeps the copy returned by Constant.scaleBitmap for a width-by-width box,
            // while the view shows the unscaled image.
            bitmap = Constant.scaleBitmap(bitmap, width, width);
            text_steps.setText(Constant.getTextString((position + 1) + "/" + imageStepsList.size()
                    + "\n" + getString(R.string.steps)));

        } else {
            if (connectionDetector.isConnectingToInternet()) {
                new getImageFromUrl().execute();
            } else {
                Constants.showNetworkDialog(getActivity(), this);
            }

        }

    }


    /**
     * Background save. onPreExecute applies isHintShow to the hint view and draws the snapshot on
     * the UI thread, so the saved image matches the choice made in the save dialog. onPostExecute
     * always shows the hint again.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            // saveBitmap passes the snapshot to SaveImage, so doInBackground only encodes and
            // writes it.
            saveBitmap = getHintBitmap();
        }

        @Override
        protected String doInBackground(Void... voids) {
            SaveImage();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            imageView.setVisibility(View.VISIBLE);
            // A null sharePath means the write failed. With isShare set, the file goes to
            // Constant.shareImage; otherwise ShareImage opens with the path and IsDrawing set to
            // true.
            if (sharePath == null)
                Toast.makeText(getActivity(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
            else if (isShare)
                Constant.shareImage(sharePath, getActivity());
            else {
                Intent intent = new Intent(getActivity(), ShareImage.class);
                intent.putExtra("imagePath", sharePath);
                intent.putExtra("IsDrawing", true);
                startActivity(intent);
                Toast.makeText(getActivity(), "" + getString(R.string.save_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes saveBitmap, the snapshot of paintLayout, to a file named with the current time in
     * milliseconds. isShare selects the hidden .share folder under the app's external files dir;
     * otherwise the ColorDrawing folder on external storage is used. A write failure sets
     * sharePath to null, and onPostExecute then says that the save failed.
     */
    private void SaveImage() {
        File extStore = getActivity().getApplicationContext().getExternalFilesDir(null);

        String dirPath = Environment.getExternalStorageDirectory() + "/ColorDrawing/";

        if (isShare) {
            dirPath = extStore.getAbsolutePath() + "/.share/";
        }

        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();

        // The name comes from the current milliseconds, and any existing file with that name is
        // deleted first.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        if (file.exists())
            file.delete();

        // sharePath is set before the write so that onPostExecute can read it, and the catch
        // resets it to null on failure.
        sharePath = file.getAbsolutePath();

        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG compression is lossless and ignores the quality value, so 100 does not change
            // the output.
            saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            sharePath = null;
        }

        // Two media-scan broadcasts follow, one for the storage root and one for the new file, so
        // the media store can list the file. They are sent even when the write failed.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        getActivity().sendBroadcast(intent);

        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(file.getAbsolutePath()))));
    }



    /**
     * Binds every view from the inflated layout, sizes cells from the screen width, builds both
     * tool rows and wires undo and redo. It has to run before any code that touches these fields,
     * including the step download callbacks. cellSize is a sixth of the width, for example 180 on
     * a 1080-pixel screen.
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
        cellSize = width / 6;
        setHeaderAdapter();
        setBottomAdapter();
        // Whenever DrawView fires this callback, the undo and redo icons are refreshed from the
        // current stack sizes.
        paintView.setEvent(() -> {
            setRedoUndoAction();
        });

        // Undo and redo act on release: painting is turned off, the stack changes, and then both
        // icons are refreshed from the new sizes.
        btn_redo.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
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

        btn_undo.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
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
     * Each button shows its active icon only when its stack holds at least one entry. The header
     * adapter is also notified, so header cells redraw after a clear, undo or redo.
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
     * Builds the header row of tool cells in a five-column grid. The click switch maps each cell
     * index to an action: 0 exit, 1 eraser, 2 clear, 3 favourite toggle, 4 save, and 5 show or
     * hide the bottom tool bar. setFavArray at the end picks the favourite icon for the current
     * image.
     */
    public void setHeaderAdapter() {
        try {
            header_rec.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 5));
            headerToolsModels = Constant.getHeaderModel();
            headerToolsAdapter = new HeaderToolsAdapter(getActivity(), headerToolsModels, new HeaderToolsAdapter.SetClickListener() {
                @Override
                public void OnItemClick(int position, ImageView imageView) {
                    switch (position) {
                        case 0:
                            showExitDialog();
                            break;

                        case 1:
                            // Eraser mode turns paint and eraser on and zoom off. The header cell
                            // stays marked until brush or zoom mode clears it.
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
                            // Clearing empties the drawing, so the undo and redo icons are
                            // refreshed right after.
                            paintView.clearDrawing();
                            setRedoUndoAction();

                            break;

                        case 3:
                            // Toggles the database entry first, then rereads it so the header icon
                            // matches what is stored.
                            addFavImage();
                            setFavArray();

                            break;

                        case 4:
                            showSaveDialog();
                            break;

                        case 5:
                            // imageView here is the tapped header cell, not the hint field; its
                            // icon flips between horizontal and vertical dots.
                            if (bottom_layout.getVisibility() == View.VISIBLE) {
                                bottom_layout.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.ic_more_vert_black_24dp);
                            } else {
                                bottom_layout.setVisibility(View.VISIBLE);
                                imageView.setImageResource(R.drawable.ic_more_horiz_black_24dp);
                            }


                            // The last header model's icons are rewritten too, so the cell keeps
                            // the same dots when the adapter binds it again.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the favourite icons for FAV_ACTION: the red pair when the stored favourites contain
     * UPLOAD_URL followed by getImgName, and the plain pair otherwise. It rereads the database
     * each time, so it sees the state left by addFavImage.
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
     * Toggles the current image in favourites by its full URL: an existing entry is deleted, and a
     * missing one is inserted with the category id and name from preferences. An empty list leads
     * to an insert, the same as a miss, and the final getData reloads favModel.
     */
    public void addFavImage() {
        String getImgUrl = ConstantData.UPLOAD_URL + getImgName;
        getData();
        Log.e("imgList2===", "" + getImgUrl);

        if (favModel.size() > 0) {
            if (favModel.contains(getImgUrl)) {
                deleteData(getImgUrl);
            } else {
                insertData(getImgUrl);
            }
        } else {
            insertData(getImgUrl);
        }
        getData();
    }


    /**
     * Image URLs of all stored favourites as last read by getData; contains tests them with String
     * equality.
     */
    private List<String> favModel = new ArrayList<>();
    DatabaseAccess databaseAccess;

    /**
     * Each database helper opens and closes the shared DatabaseAccess instance around a single
     * call, so no connection stays open between taps.
     */
    public void getData() {
        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        favModel = databaseAccess.getFavData();
        databaseAccess.close();
    }


    public void deleteData(String getImgUrl) {
        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        databaseAccess.deleteFavData(getImgUrl);
        databaseAccess.close();
    }

    public void insertData(String getImgUrl) {

        FavModel model = new FavModel();
        model.categoryId = categoryId;
        model.categoryName = categoryName;
        model.image_url = getImgUrl;

        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        databaseAccess.insertFavData(model);
        databaseAccess.close();
    }

    /**
     * Puts the canvas in brush mode: eraser and zoom off, painting on, and every cell unmarked
     * except BRUSH_ACTION, including the header eraser cell. bottomToolsModels must already hold
     * the rebuilt row because BRUSH_ACTION is indexed directly, and DownloadBitmaps calls this
     * only after setBottomAdapter.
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
     * Handles a touch on a bottom tool cell. A press shows the cell's icon, and a release shows
     * its unselected icon and runs the tool for that index. The position parameter is the cell
     * index, not the step. Cell 0, the preview, never reaches here because invalidView gives it a
     * click listener instead.
     */
    public void setActionClick(final int position, ImageView imageView, MotionEvent motionEvent) {
        toolsModel = bottomToolsModels.get(position);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                imageView.setImageResource(toolsModel.icon);
                break;

            case MotionEvent.ACTION_UP:
                imageView.setImageResource(toolsModel.un_select_icon);
                switch (position) {

                    case 1:
                        setPaintAction();
                        break;

                    case 2:
                        setColorDialog();
                        break;

                    case 3:
                        // Stops repeated taps from stacking stroke dialogs; showBrushDialog sets
                        // the flag and its buttons clear it.
                        if (!isDialogOpen) {
                            showBrushDialog(getActivity());
                        }
                        break;

                    case 4:
                        // toggles the hint image shown under the drawing
                        if (this.imageView.getVisibility() == View.VISIBLE) {
                            this.imageView.setVisibility(View.GONE);
                        } else {
                            this.imageView.setVisibility(View.VISIBLE);
                        }
                        // The icons follow the new hint state: a visible hint gets the hide-view
                        // pair, and a hidden hint gets the view pair. The model is then put back
                        // in the list and the row is redrawn.
                        int icon, un_select_icon;
                        icon = R.drawable.un_select_view;
                        un_select_icon = R.drawable.select_view;
                        if (this.imageView.getVisibility() == View.VISIBLE) {
                            icon = R.drawable.select_hide_view;
                            un_select_icon = R.drawable.un_select_hide_view;
                        }

                        toolsModel = bottomToolsModels.get(position);
                        toolsModel.setIcon(icon);
                        toolsModel.setUn_select_icon(un_select_icon);
                        bottomToolsModels.set(position, toolsModel);

                        invalidView();
                        break;

                    case 5:
                        // A second zoom tap returns to brush mode through disableZoomView. When
                        // zoom is off, it turns on only while the hint is visible, with painting,
                        // touches and clicks off and only the zoom cell marked. With the hint
                        // hidden, the tap does nothing.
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
     * Rebuilds the bottom tool bar from bottomToolsModels as plain ImageViews in img_layout,
     * removing the old ones first. An empty list is refilled: base tools from
     * Constant.getBottomModel, then a cell for the last step bitmap, then the order is reversed.
     * The reversal puts that cell at index 0 and the last base tool at index 1, which is marked as
     * the brush. The refill needs bitmapList to hold at least one entry.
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
        // Every cell gets an equal weight, so the cells share the bar width evenly.
        for (int i = 0; i < bottomToolsModels.size(); i++) {
            LinearLayout.LayoutParams row = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            row.gravity = Gravity.CENTER;
            row.weight = 1f;
            row.setMargins(15, 15, 15, 15);

            final ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(row);
            final int j = i;
            toolsModel = bottomToolsModels.get(i);
            Log.e("tools===", "--" + toolsModel.bitmap + "===" + i);
            // Cell 0 is the preview. previewBitmap holds the last step bitmap until Glide loads
            // the full image from UPLOAD_URL plus getImgName, bypassing the memory cache, and the
            // cell stays empty until then. A tap opens Constant.displayImageDialog with whichever
            // bitmap is held at that moment.
            if (i == 0) {
                previewBitmap = toolsModel.bitmap;
                Glide.with(this)
                        .asBitmap()
                        .load(ConstantData.UPLOAD_URL + getImgName)
                        .skipMemoryCache(true)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                previewBitmap = resource;
                                imageView.setImageBitmap(resource);

                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });

                imageView.setOnClickListener(v -> Constant.displayImageDialog(getActivity(), previewBitmap));
            } else {

                // Other cells show icon when marked and un_select_icon otherwise. Touches go to
                // setActionClick with the cell index captured in j.
                if (toolsModel.isSelect) {
                    imageView.setImageResource(toolsModel.icon);
                } else {
                    imageView.setImageResource(toolsModel.un_select_icon);
                }


                if (j != 0) {
                    imageView.setOnTouchListener((v, event) -> {
                        setActionClick(j, imageView, event);
                        return true;
                    });
                }

            }

            imageViewList.add(imageView);
            img_layout.addView(imageView);
        }
    }

    /**
     * Turns zoom off and falls back to brush mode through setPaintAction, which re-marks the brush
     * cell after this loop has unmarked them all.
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
     * Opens a colour picker with a brightness slider. selectedColor is a one-element array so the
     * listener lambda can write to it. The select button applies the last reported colour through
     * setDrawingColor. Close, or back since the dialog is cancelable, leaves the brush colour
     * unchanged.
     */
    public void setColorDialog() {
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_color_pallete);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ColorPickerView colorPickerView = dialog.findViewById(R.id.colorPickerView);
        ImageView btn_close_picker = dialog.findViewById(R.id.btn_close_picker);
        ImageView btn_select_color = dialog.findViewById(R.id.btn_select_color);
        final int[] selectedColor = new int[1];
        colorPickerView.attachBrightnessSlider(dialog.findViewById(R.id.brightnessSlide));
        colorPickerView.setFlagView(new CustomFlag(getActivity(), R.layout.layout_flag));
        colorPickerView.setColorListener((ColorListener) (color, fromUser) -> selectedColor[0] = color);
        btn_close_picker.setOnClickListener(v -> dialog.dismiss());

        btn_select_color.setOnClickListener(v -> {
            paintView.setDrawingColor(selectedColor[0]);
            dialog.dismiss();
        });
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Opens the save dialog, whose preview starts as a snapshot of paintLayout as it looks now.
     * The with-hint and without-hint buttons set isHintShow and refresh the preview through
     * getHintBitmap, which also changes the hint's visibility on screen. Done starts the save with
     * that choice.
     */
    public void showSaveDialog() {
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_dialog);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView previewImage = dialog.findViewById(R.id.imageView);
        ImageView btnWithHint = dialog.findViewById(R.id.btn_with_hint);
        ImageView btnWithoutHint = dialog.findViewById(R.id.btn_without_hint);
        ImageView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        ImageView btn_done = dialog.findViewById(R.id.btn_done);

        BounceView.addAnimTo(btn_cancel);
        BounceView.addAnimTo(btnWithHint);
        BounceView.addAnimTo(btnWithoutHint);
        BounceView.addAnimTo(btn_done);

        Bitmap b = Bitmap.createBitmap(paintLayout.getWidth(), paintLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        paintLayout.draw(c);
        previewImage.setImageBitmap(b);
        btnWithHint.setOnClickListener(v -> {
            isHintShow = true;
            previewImage.setImageBitmap(getHintBitmap());
        });

        btnWithoutHint.setOnClickListener(v -> {
            isHintShow = false;
            previewImage.setImageBitmap(getHintBitmap());
        });

        btn_done.setOnClickListener(v -> {
            goSaveImage();
            dialog.dismiss();
        });

        btn_cancel.setOnClickListener(v -> dialog.dismiss());

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Saves at once when both storage permissions are held. Otherwise it asks for them, and the
     * save resumes from onRequestPermissionsResult if read access is granted.
     */
    public void goSaveImage() {
        if (!checkPermission(getActivity().getApplicationContext())) {
            requestPermission();
        } else {
            new SaveImageTask().execute();
        }
    }

    /**
     * Shows or hides the relProgress overlay, which stays up while the step list and its images
     * load.
     */
    public void visibleProgress(boolean isvisible) {
        if (isvisible) {
            relProgress.setVisibility(View.VISIBLE);
        } else {
            relProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment and survives configuration changes.
        mViewModel = ViewModelProviders.of(this).get(FragmentFavDrawingViewModel.class);
    }

    @Override
    public void onRewarded(RewardItem item) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    /**
     * When a rewarded ad fails to load, the code goes straight to saving.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        new SaveImageTask().execute();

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
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onDrawTouch() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    /**
     * Retry from the network dialog shown by setSteps; it refetches the current step only when a
     * connection is found, and otherwise does nothing.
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
     * Both dialog kinds are simply dismissed.
     */
    @Override
    public void onCreationDialogDismiss(AlertDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onCreationDialogDismiss(Dialog dialog) {
        dialog.dismiss();

    }


    /**
     * Retry from the image network dialog. After an offline start, init and setClick have not run
     * yet, so the whole start-up sequence runs here. The retry from the request error handler in
     * getAllStepsByImageId uses its own callback and does not reach this method.
     */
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

    /**
     * Backing out of the image network dialog finishes the host activity, not just this fragment.
     */
    @Override
    public void onImageDialogBackPress() {
        getActivity().finish();

    }
}
