package zallavik.drawinganimebest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zallavik.drawinganimebest.adapter.SelectFavImageAdapter;
import zallavik.drawinganimebest.database.DatabaseAccess;
import zallavik.drawinganimebest.model.FavModel;
import zallavik.drawinganimebest.model.ModelImages;
import zallavik.drawinganimebest.util.FavouriteImages;
import zallavik.drawinganimebest.util.NetworkDialogInterface;
import zallavik.drawinganimebest.utils.Constants;

/**
 * Lists the favourites stored in the database in a two-column grid. The database keeps each
 * favourite's image URL with its category, so each category's images are fetched once and the
 * favourites are picked out of them. A tap opens Activity_fav_drawing; the heart removes the
 * favourite.
 */
public class Activity_fav_sub_main extends AppCompatActivity {

    TextView tv_toolbar_title, btn_load_more;
    RecyclerView recyclerView;
    SharedPreferences sharedPreferences;
    SelectFavImageAdapter favImageAdapter;
    DatabaseAccess databaseAccess;
    ConnectionDetector connectionDetector;
    /**
     * The favourites shown, and at the same index the database record each one came from.
     */
    List<ModelImages.Image> favImages = new ArrayList<>();
    List<FavModel> favRecords = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        connectionDetector = new ConnectionDetector(this);

        ImageView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> finish());
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.favourites_title));
        // Favourites are all shown at once.
        btn_load_more = findViewById(R.id.btn_load_more);
        btn_load_more.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        favImageAdapter = new SelectFavImageAdapter(this, favImages, new SelectFavImageAdapter.ClickInterface() {
            @Override
            public void recItemClick(View view, int pos, ModelImages.Image model) {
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

        if (connectionDetector.isConnectingToInternet()) {
            loadFavourites();
        } else {
            Constants.showNetworkDialog(this, new NetworkDialogInterface() {
                @Override
                public void onCheckNetwork() {
                    if (connectionDetector.isConnectingToInternet()) {
                        loadFavourites();
                    }
                }

                @Override
                public void onDialogBackPress() {

                }
            });
        }
    }

    public List<FavModel> getFavModels() {
        databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        List<FavModel> favModels = databaseAccess.getFavModels();
        databaseAccess.close();
        return favModels;
    }

    public void deleteData(String imgUrl) {
        databaseAccess = DatabaseAccess.getInstance(this);
        databaseAccess.open();
        databaseAccess.deleteFavData(imgUrl);
        databaseAccess.close();
    }

    /**
     * Shows the favourites found among their categories' images (FavouriteImages).
     */
    public void loadFavourites() {
        FavouriteImages.load(this, getFavModels(), this::showFavourites);
    }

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
        int index = favImages.indexOf(model);
        if (index < 0) {
            return;
        }
        deleteData(favRecords.get(index).image_url);
        favImages.remove(index);
        favRecords.remove(index);
        favImageAdapter.setArray(favImages);
    }

    /**
     * Hands the favourite and its category to Activity_fav_drawing through "MyPrefs". This screen
     * closes, since the colouring screen opens a new one when it exits.
     */
    public void passIntent(ModelImages.Image model, FavModel favModel) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sendImgNameSub", model.image);
        editor.putString("ref_id", model.imageId);
        editor.putString("category_name", favModel.categoryName);
        editor.putString("category_id", favModel.categoryId);
        editor.commit();

        startActivity(new Intent(Activity_fav_sub_main.this, Activity_fav_drawing.class));
        finish();
    }
}
