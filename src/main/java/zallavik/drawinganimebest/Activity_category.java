/*
 * Fetches the category list from ConstantData.CATEGORY_URL and shows it in a grid. onCreate sets
 * up the toolbar and an adapter that starts empty, then calls onCheckNetwork. That either starts
 * the request or shows the network dialog, whose retry runs onCheckNetwork again. getAllCategories
 * queues a Volley GET, parses the body with Gson into ModelCategory, and either fills the adapter
 * or shows the no-data dialog. The tap handler stores the selection in "MyPrefs" before starting
 * the next screen.
 */
package zallavik.drawinganimebest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import hari.bounceview.BounceView;

import java.util.ArrayList;

import zallavik.drawinganimebest.adapter.SelectDrawImageCatAdapter;
import zallavik.drawinganimebest.model.ModelCategory;
import zallavik.drawinganimebest.util.Constant;
import zallavik.drawinganimebest.util.NetworkDialogInterface;
import zallavik.drawinganimebest.utils.ConstantData;
import zallavik.drawinganimebest.utils.Constants;

/**
 * The categories from the server in a two-column grid. A tap hands the category's id and name to
 * Activity_sub_category through "MyPrefs".
 */
public class Activity_category extends AppCompatActivity implements NetworkDialogInterface {

    /**
     * Opened in onCreate and read by the tap handler, so it is set before any tap can happen.
     */
    SharedPreferences sharedPreferences;
    ConnectionDetector connectionDetector;
    RecyclerView recyclerView;
    SelectDrawImageCatAdapter catAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        // Same file and keys ("sendImgIds", "sendImgName") that Fragment3 writes for its own
        // category tap.
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        connectionDetector = new ConnectionDetector(this);

        ImageView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> finish());
        BounceView.addAnimTo(btn_back);
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(R.string.images_categories);

        recyclerView = findViewById(R.id.recyclerView);
        // Two items per row; the item views come from SelectDrawImageCatAdapter.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter starts with an empty list; setArray fills it once the response arrives.
        catAdapter = new SelectDrawImageCatAdapter(this, new ArrayList<>(), (view, model) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("sendImgIds", model.id);
            editor.putString("sendImgName", model.name);
            // commit() writes to disk before it returns, so the id and name are stored before
            // Activity_sub_category starts.
            editor.commit();
            startActivity(new Intent(Activity_category.this, Activity_sub_category.class));
        });
        recyclerView.setAdapter(catAdapter);

        // Runs last, after the adapter is attached, because a response calls catAdapter.setArray.
        onCheckNetwork();
    }

    // Loads the categories when online, otherwise shows the network dialog, whose retry comes back
    // here.
    @Override
    public void onCheckNetwork() {
        if (connectionDetector.isConnectingToInternet()) {
            getAllCategories();
        } else {
            Constants.showNetworkDialog(this, this);
        }
    }

    /**
     * Leaving the network dialog with back does nothing here: the grid stays empty and the screen
     * stays open.
     */
    @Override
    public void onDialogBackPress() {

    }

    public void getAllCategories() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ConstantData.CATEGORY_URL,
                response -> {
                    // An empty body is dropped without a dialog, leaving the grid as it was.
                    if (!TextUtils.isEmpty(response)) {
                        ModelCategory categories = new Gson().fromJson(response, ModelCategory.class);
                        // All four checks must pass. A missing data object, a success value other
                        // than 1, or a null or empty category list each lead to the no-data
                        // dialog.
                        if (categories.data != null && categories.data.success == 1
                                && categories.data.category != null && !categories.data.category.isEmpty()) {
                            catAdapter.setArray(categories.data.category);
                        } else {
                            Constant.showNoDataDialog(this);
                        }
                    }
                }, error -> Log.e("error==", "--Category" + error));
        // The queue is taken with the application context, so a request is not bound to this
        // activity.
        Constant.getRequestQueue(getApplicationContext()).add(stringRequest);
    }
}
