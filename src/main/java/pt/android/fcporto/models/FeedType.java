package pt.android.fcporto.models;

/**
 * A feed filter (an item type the user can show or hide); selected is kept on the device.
 */
public class FeedType {

    private int id;
    private String name;
    /**
     * Changed by the user's choice through setSelected and kept on the device.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
