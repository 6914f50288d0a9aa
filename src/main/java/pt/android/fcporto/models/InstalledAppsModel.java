package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

/**
 * Another app of the club offered in settings, found on the device by its package name.
 */
public class InstalledAppsModel {

    private String name;
    @SerializedName("icon_url") private String iconUrl;
    /**
     * Matched against installed packages, so it must be the exact application id.
     */
    @SerializedName("package_name") private String packageName;

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
