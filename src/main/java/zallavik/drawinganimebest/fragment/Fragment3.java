/*
 * Shows the category grid as the first fragment in MainActivity's container. onCreateView inflates
 * the shared activity_select_image layout, hides Back and builds an adapter that starts empty. It
 * then calls onCheckNetwork, which either requests the categories or shows the network dialog,
 * whose retry comes back to onCheckNetwork. The response is parsed with Gson into ModelCategory
 * and fills the adapter, or shows the no-data dialog. A tap saves the selection to "MyPrefs" and
 * then replaces this fragment with Fragment4 in the same container.
 */
package zallavik.drawinganimebest.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

import zallavik.drawinganimebest.ConnectionDetector;
import zallavik.drawinganimebest.R;
import zallavik.drawinganimebest.adapter.SelectDrawImageCatAdapter;
import zallavik.drawinganimebest.model.ModelCategory;
import zallavik.drawinganimebest.util.Constant;
import zallavik.drawinganimebest.util.NetworkDialogInterface;
import zallavik.drawinganimebest.utils.ConstantData;
import zallavik.drawinganimebest.utils.Constants;

/**
 * The categories in MainActivity's container, a two-column grid. A tap hands the category's id and
 * name to Fragment4 through "MyPrefs" and replaces the container with it.
 */
public class Fragment3 extends Fragment implements NetworkDialogInterface {

    /**
     * The inflated root, kept so the view lookups below can use it.
     */
    View view;
    SharedPreferences sharedPreferences;
    ConnectionDetector connectionDetector;
    RecyclerView recyclerView;
    SelectDrawImageCatAdapter catAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same layout Activity_category uses, so the ids looked up below exist in both.
        view = inflater.inflate(R.layout.activity_select_image, container, false);
        // Marks this screen as current for code that reads Constants.currentFragment.
        Constants.currentFragment = "Fragment_3";

        // Throws if the fragment is not attached; here it runs inside onCreateView, where an
        // activity is present.
        sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        connectionDetector = new ConnectionDetector(getActivity());

        // The first screen of the flow: nothing to go back to.
        view.findViewById(R.id.btn_back).setVisibility(View.GONE);
        TextView tv_toolbar_title = view.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(R.string.images_categories);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The list starts empty; getAllCategories replaces it through setArray.
        catAdapter = new SelectDrawImageCatAdapter(getActivity(), new ArrayList<>(), (v, model) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("sendImgIds", model.id);
            editor.putString("sendImgName", model.name);
            // Written synchronously so that Fragment4 finds the id and name when it starts.
            editor.commit();
            // Replaced without addToBackStack; stepping back from Fragment4 relies on
            // MainActivity's onBackPressed.
            FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, new Fragment4());
            ft.commit();
        });
        recyclerView.setAdapter(catAdapter);

        // Runs after the adapter is attached, because the response handler uses catAdapter.
        onCheckNetwork();
        return view;
    }

    // Loads the categories when online, otherwise shows the network dialog, whose retry comes back
    // here.
    @Override
    public void onCheckNetwork() {
        if (connectionDetector.isConnectingToInternet()) {
            getAllCategories();
        } else {
            // Passing this fragment as the listener lets the dialog's retry call onCheckNetwork
            // again.
            Constants.showNetworkDialog(getActivity(), this);
        }
    }

    /**
     * Leaving the dialog with back does nothing; the grid stays empty.
     */
    @Override
    public void onDialogBackPress() {

    }

    /**
     * Called from onCheckNetwork only when a connection is present; the result arrives later in
     * the response lambda.
     */
    public void getAllCategories() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ConstantData.CATEGORY_URL,
                response -> {
                    // The answer may come after the user has left this screen.
                    if (!isAdded() || TextUtils.isEmpty(response)) {
                        return;
                    }
                    // Parsed only when the fragment is still attached and the body is not empty.
                    ModelCategory categories = new Gson().fromJson(response, ModelCategory.class);
                    // Shows the grid only when success equals 1 and the list has at least one
                    // entry. A null data object, any other success value, or a null or empty list
                    // shows the no-data dialog.
                    if (categories.data != null && categories.data.success == 1
                            && categories.data.category != null && !categories.data.category.isEmpty()) {
                        catAdapter.setArray(categories.data.category);
                    } else {
                        Constant.showNoDataDialog(getActivity());
                    }
                }, error -> Log.e("error==", "--Category" + error));
        // The queue comes from the application context, so the request itself is not tied to this
        // fragment; that is why the response checks isAdded().
        Constant.getRequestQueue(Objects.requireNonNull(getActivity()).getApplicationContext()).add(stringRequest);
    }
}
