/*
 * Groups a sponsor with a list of other apps as Gson reads them from JSON; unlike the other models
 * here it is not Parcelable.
 */
package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UpdateModel
{
    private SponsorsModel sponsor;
    /**
     * Filled from the JSON key "more_apps".
     */
    @SerializedName("more_apps") private ArrayList<InstalledAppsModel> moreApps;

    public SponsorsModel getSponsor()
    {
        return sponsor;
    }

    public void setSponsor(SponsorsModel sponsor)
    {
        this.sponsor = sponsor;
    }

    public ArrayList<InstalledAppsModel> getMoreApps()
    {
        return moreApps;
    }

    public void setMoreApps(ArrayList<InstalledAppsModel> moreApps)
    {
        this.moreApps = moreApps;
    }
}
