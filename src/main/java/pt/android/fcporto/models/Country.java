package pt.android.fcporto.models;

/**
 * A country by its ISO 3166 alpha-3 code, with its name and the nationality adjective.
 */
public class Country {

    private String iso3;
    private String name;
    private String nationality;

    /**
     * The nationality is not set here and stays null for countries built this way.
     */
    public Country(String iso3, String name) {
        this.iso3 = iso3;
        this.name = name;
    }

    public String getIso3() {
        return iso3;
    }

    public String getName() {
        return name;
    }

    public String getNationality() {
        return nationality;
    }
}
