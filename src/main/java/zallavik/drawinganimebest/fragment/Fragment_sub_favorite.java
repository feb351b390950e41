/*
 * Shows the saved favourites as a fragment in MainActivity's container. onCreateView sets up the
 * toolbar and an adapter over favImages. When online, loadFavourites reads the database rows and
 * passes them to FavouriteImages.load, whose callback showFavourites fills favImages and
 * favRecords together. Taps look up the image's index in favImages and use the record at that same
 * index in favRecords. That shared index is what keeps opening and removing correct. Opening a
 * favourite writes it to "MyPrefs" and replaces the container with Fragment_fav_drawing.
 */
package zallavik.drawinganimebest.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import zallavik.drawinganimebest.ConnectionDetector;
import zallavik.drawinganimebest.R;
import zallavik.drawinganimebest.adapter.SelectFavImageAdapter;
import zallavik.drawinganimebest.database.DatabaseAccess;
import zallavik.drawinganimebest.model.FavModel;
import zallavik.drawinganimebest.model.ModelImages;
import zallavik.drawinganimebest.util.FavouriteImages;
import zallavik.drawinganimebest.util.NetworkDialogInterface;
import zallavik.drawinganimebest.utils.Constants;

/**
 * Fragment flow of the favourites list, inside MainActivity's R.id.container: the favourites
 * stored in the database in a two-column grid, each found among its category's images. A tap
 * replaces the container with Fragment_fav_drawing; the heart removes the favourite.
 */
public class Fragment_sub_favorite extends Fragment {

    /**
     * Root view inflated in onCreateView, kept for the lookups that follow.
     */
    View view;
    TextView tv_toolbar_title, btn_load_more;
    RecyclerView recyclerView;
    SharedPreferences sharedPreferences;
    SelectFavImageAdapter favImageAdapter;
    /**
     * Reassigned from getInstance on each database call rather than set once.
     */
    DatabaseAccess databaseAccess;
    ConnectionDetector connectionDetector;
    /**
     * The favourites shown, and at the same index the database record each one came from.
     */
    List<ModelImages.Image> favImages = new ArrayList<>();
    /**
     * Must stay the same length as favImages and in the same order; every change below alters both
     * lists together.
     */
    List<FavModel> favRecords = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_select_image, container, false);
        // MainActivity's Back reads this: from here it closes the app instead of stepping back.
        Constants.currentFragment = "Fragment_sub_favorite";
        // The same "MyPrefs" file the category screens write, read later by the drawing fragment.
        sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        connectionDetector = new ConnectionDetector(getActivity());

        ImageView btn_back = view.findViewById(R.id.btn_back);
        // Back replaces the container with Fragment3, the categories.
        btn_back.setOnClickListener(v -> {
            // Replaced without a back stack entry, so this button works the same way whatever
            // screen came before.
            FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, new Fragment3());
            ft.commit();
        });
        tv_toolbar_title = view.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.favourites_title));
        // Favourites are all shown at once.
        btn_load_more = view.findViewById(R.id.btn_load_more);
        btn_load_more.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerView);
        // Two columns; the item layout comes from SelectFavImageAdapter.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 2));
        // The adapter gets the favImages list itself, and showFavourites and removeFavourite pass
        // it back through setArray after each change.
        favImageAdapter = new SelectFavImageAdapter(getActivity(), favImages, new SelectFavImageAdapter.ClickInterface() {
            @Override
            public void recItemClick(View view, int pos, ModelImages.Image model) {
                // Finds the entry by indexOf rather than trusting pos. A miss (−1) is ignored, so
                // a tap never reaches the wrong record.
                int index = favImages.indexOf(model);
                if (index >= 0) {
                    passIntent(model, favRecords.get(index));
                }
            }

            @Override
            public void onFavClick(View view, int pos, ModelImages.Image model) {
                removeFavourite(model);
            }
        });
        recyclerView.setAdapter(favImageAdapter);

        // Favourites are stored locally but their images come from category requests, so loading
        // waits for a connection.
        if (connectionDetector.isConnectingToInternet()) {
            loadFavourites();
        } else {
            Constants.showNetworkDialog(getActivity(), new NetworkDialogInterface() {
                @Override
                public void onCheckNetwork() {
                    // If the retry still finds no connection, nothing loads and the grid stays
                    // empty.
                    if (connectionDetector.isConnectingToInternet()) {
                        loadFavourites();
                    }
                }

                @Override
                public void onDialogBackPress() {

                }
            });
        }
        return view;
    }

    /**
     * Opens and closes the database around the read, as DatabaseAccess requires; the rows come
     * back oldest first.
     */
    public List<FavModel> getFavModels() {
        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        List<FavModel> favModels = databaseAccess.getFavModels();
        databaseAccess.close();
        return favModels;
    }

    /**
     * Deletes every row with this URL, so a duplicate favourite disappears as well.
     */
    public void deleteData(String imgUrl) {
        databaseAccess = DatabaseAccess.getInstance(getActivity());
        databaseAccess.open();
        databaseAccess.deleteFavData(imgUrl);
        databaseAccess.close();
    }

    /**
     * Shows the favourites found among their categories' images (FavouriteImages).
     */
    public void loadFavourites() {
        // Reads the rows synchronously, then lets FavouriteImages call showFavourites with the
        // matched images and their records.
        FavouriteImages.load(Objects.requireNonNull(getActivity()), getFavModels(), this::showFavourites);
    }

    /**
     * Clears and refills both lists from the arguments, so a second load replaces the grid instead
     * of adding to it.
     */
    public void showFavourites(List<ModelImages.Image> images, List<FavModel> records) {
        favImages.clear();
        favImages.addAll(images);
        favRecords.clear();
        favRecords.addAll(records);
        favImageAdapter.setArray(favImages);
    }

    /**
     * Deletes the favourite and rebinds the whole grid.
     */
    public void removeFavourite(ModelImages.Image model) {
        // Looks the image up again so that the database row and both list entries are taken from
        // the same index.
        int index = favImages.indexOf(model);
        if (index < 0) {
            return;
        }
        // The database row goes first; both lists then lose the same index and stay aligned. For
        // example, removing B from A, B, C leaves A, C, each with its own record.
        deleteData(favRecords.get(index).image_url);
        favImages.remove(index);
        favRecords.remove(index);
        favImageAdapter.setArray(favImages);
    }

    /**
     * Hands the favourite and its category to Fragment_fav_drawing through "MyPrefs". commit()
     * writes synchronously, so the values are stored before the fragment replaces this one.
     */
    public void passIntent(ModelImages.Image model, FavModel favModel) {
        // commit() finishes writing before the fragment swap, so Fragment_fav_drawing can read all
        // four keys.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sendImgNameSub", model.image);
        editor.putString("ref_id", model.imageId);
        editor.putString("category_name", favModel.categoryName);
        editor.putString("category_id", favModel.categoryId);
        editor.commit();

        // Recorded in no back stack; Back from the drawing fragment relies on MainActivity reading
        // "Fragment_fav_drawing".
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, new Fragment_fav_drawing());
        ft.commit();
    }
}
