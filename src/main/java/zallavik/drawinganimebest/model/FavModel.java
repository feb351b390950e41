package zallavik.drawinganimebest.model;

/**
 * One favourite: the full image URL and the category it was chosen from.
 */
public class FavModel {
    public String categoryId;
    public String categoryName;
    public String image_url;
}
