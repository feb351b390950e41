package zallavik.drawinganimebest.model;

import java.util.List;

/**
 * Answer of IMAGES_URL: {"data":{"success":1,"images":[{"imageId":..,"name":..,"image":..,
 * "isActive":..,"isVideo":..}]}}. isActive "1": an interstitial before the image opens; isVideo "1":
 * a rewarded video unlocks it.
 */
public class ModelImages {

    public Data data;

    public static class Data {
        public int success;
        public List<Image> images;
    }

    public static class Image {
        public String imageId;
        public String name;
        public String image;
        public String isActive;
        public String isVideo;
    }
}
