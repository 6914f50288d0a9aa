package pt.android.fcporto.store.models;

/**
 * One cell of the store grid: picture, title and price of an article.
 */
public class StoreItem {

    private final String imageUrl;
    private final String title;
    private final String price;

    /**
     * Fields are final; build a new item to change any value. Nulls are stored as given.
     */
    public StoreItem(String imageUrl, String title, String price) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
