package zallavik.drawinganimebest.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zallavik.drawinganimebest.model.FavModel;
import zallavik.drawinganimebest.model.ModelImages;
import zallavik.drawinganimebest.utils.ConstantData;

/**
 * Finds the stored favourites among their categories' images, for the two favourites screens. The
 * database keeps each favourite's image URL with its category, so the images of every category that
 * holds a favourite are requested, one request per category.
 */
public class FavouriteImages {

    public interface Listener {
        /** The favourites found, in database order, and at the same index the record of each. */
        void onFavouritesFound(List<ModelImages.Image> images, List<FavModel> records);
    }

    /**
     * When the last answer (or error) is in, the listener gets the favourites found; a favourite its
     * category no longer lists is left out.
     */
    public static void load(Context context, List<FavModel> favModels, Listener listener) {
        Set<String> categoryIds = new LinkedHashSet<>();
        for (FavModel favModel : favModels) {
            categoryIds.add(favModel.categoryId);
        }
        Map<String, ModelImages.Image> imagesByUrl = new HashMap<>();
        int[] pendingRequests = {categoryIds.size()};
        if (pendingRequests[0] == 0) {
            deliver(favModels, imagesByUrl, listener);
            return;
        }
        RequestQueue queue = Constant.getRequestQueue(context.getApplicationContext());
        for (String categoryId : categoryIds) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstantData.IMAGES_URL,
                    response -> {
                        Log.e("result==", "--FavImageByCat" + response);
                        if (!TextUtils.isEmpty(response)) {
                            ModelImages images = new Gson().fromJson(response, ModelImages.class);
                            if (images.data.success == 1 && images.data.images != null) {
                                for (ModelImages.Image image : images.data.images) {
                                    imagesByUrl.put(ConstantData.UPLOAD_URL + image.image, image);
                                }
                            }
                        }
                        if (--pendingRequests[0] == 0) {
                            deliver(favModels, imagesByUrl, listener);
                        }
                    }, error -> {
                Log.e("error==", "--FavImageByCat" + error);
                if (--pendingRequests[0] == 0) {
                    deliver(favModels, imagesByUrl, listener);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(ConstantData.PARAM_CAT_ID, categoryId);
                    return params;
                }
            };
            queue.add(stringRequest);
        }
    }

    private static void deliver(List<FavModel> favModels, Map<String, ModelImages.Image> imagesByUrl, Listener listener) {
        List<ModelImages.Image> images = new ArrayList<>();
        List<FavModel> records = new ArrayList<>();
        for (FavModel favModel : favModels) {
            ModelImages.Image image = imagesByUrl.get(favModel.image_url);
            if (image != null) {
                images.add(image);
                records.add(favModel);
            }
        }
        listener.onFavouritesFound(images, records);
    }
}
