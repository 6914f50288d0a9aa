/*
 * Holds one text in English, Portuguese and Spanish and picks the value for the app's configured
 * language, falling back to English when that translation is empty. The language comes from a
 * string resource read through the app-wide context, so getLocalizedValue needs ContextProvider to
 * be ready. It is a Parcelable so it can travel inside GameLiveEvent.
 */
package pt.android.fcporto.gamearea.live.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.R;

public class LocalizedString
        implements Parcelable {

    public static final Parcelable.Creator<LocalizedString> CREATOR = new Parcelable.Creator<LocalizedString>() {
        @Override
        public LocalizedString createFromParcel(Parcel source) {
            return new LocalizedString(source);
        }

        @Override
        public LocalizedString[] newArray(int size) {
            return new LocalizedString[size];
        }
    };



    private String en;
    private String pt;
    private String es;

    /**
     * Gson uses this constructor and fills en, pt and es by field name.
     */
    public LocalizedString() {}

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getEs() {
        return es;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public String getLocalizedValue() {
        // An app_lang of "es" with an empty es value returns en, and an unknown code such as "fr"
        // also returns en. The result is null when en is null and the chosen translation is empty.
        String value;

        switch (ContextProvider.getAppContext().getString(R.string.app_lang)) {
            case "pt":
                value = pt;
                break;
            case "es":
                value = es;
                break;
            case "en":
            default:
                value = en;
                break;
        }

        if (TextUtils.isEmpty(value)) {
            value = en;
        }

        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.en);
        dest.writeString(this.pt);
        dest.writeString(this.es);
    }


    protected LocalizedString(Parcel in) {
        this.en = in.readString();
        this.pt = in.readString();
        this.es = in.readString();
    }

}
