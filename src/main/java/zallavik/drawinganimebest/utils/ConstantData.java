package zallavik.drawinganimebest.utils;

/**
 * Addresses of the content server and the values its answers are compared with. Every URL is built
 * from BASE_URL, which the system property "content.server.url" overrides (read once, when this
 * class is loaded).
 */
public class ConstantData {

    public static final String BASE_URL = withSlash(System.getProperty("content.server.url", "http://localhost:8765/"));

    // Pictures: UPLOAD_URL + the picture name a model gives.
    public static final String UPLOAD_URL = BASE_URL + "uploads/";
    // GET: the category list.
    public static final String CATEGORY_URL = BASE_URL + "api/categories";
    // POST PARAM_CAT_ID: the images of a category.
    public static final String IMAGES_URL = BASE_URL + "api/images";
    // POST PARAM_IMG_ID: the ordered steps of an image.
    public static final String STEP_URL = BASE_URL + "api/steps";
    // GET: the ad configuration.
    public static final String ADS_URL = BASE_URL + "api/ads";
    // GET: the settings (images per page, ads on load more).
    public static final String ADS_SETTING_URL = BASE_URL + "api/settings";

    public static final String PARAM_CAT_ID = "cat_id";
    public static final String PARAM_IMG_ID = "img_id";

    // An ad network's id when that network is on.
    public static final String ACTIVE_ADD_AL = "1";
    // isActive and isVideo of a free image.
    public static final String ACTIVE_VAL = "0";

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
