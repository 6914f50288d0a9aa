package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

/**
 * An article of the in-app store. customization_price is an integer string, empty when the
 * article cannot be customised.
 */
public class StoreArticle {

    private String id;
    private String title;
    private String description;
    private String price;
    /**
     * Parsing an empty string throws NumberFormatException, so check for empty before turning this
     * into a number.
     */
    @SerializedName("customization_price") private String customizationPrice;
    private Media medium;
    /**
     * Null when the JSON has no sizes key, not an empty array.
     */
    private ArticleSize[] sizes;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getCustomizationPrice() {
        return customizationPrice;
    }

    public Media getMedium() {
        return medium;
    }

    public ArticleSize[] getSizes() {
        return sizes;
    }
}
