/*
 * Parses the category list; each Category image is a picture name, and UPLOAD_URL is prefixed to
 * it to form a URL.
 */
package zallavik.drawinganimebest.model;

import java.util.List;

/**
 * Answer of CATEGORY_URL: {"data":{"success":1,"category":[{"id":..,"name":..,"image":..}]}}.
 */
public class ModelCategory {

    public Data data;

    public static class Data {
        public int success;
        public List<Category> category;
    }

    public static class Category {
        public String id;
        public String name;
        public String image;
    }
}
