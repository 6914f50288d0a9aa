/*
 * Holds a user's membership card data deserialized by Gson: codes, a QR image, validity flag,
 * level, balance, seats and a renumbering flag. It chooses which code to show and formats the
 * balance as money in the device locale.
 */
package pt.android.fcporto.models;

import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class Membership {

    private Media qrcode;
    @SerializedName("payment_date") private String paymentDate;
    @SerializedName("current_code") private String currentCode;
    @SerializedName("previous_code") private String previousCode;
    @SerializedName("serial_key") private String serialKey;
    @SerializedName("is_valid") private int isValid;
    private int level;
    private Double balance;
    private boolean renumbering;

    /**
     * Shows the current code once the renumbering flag is set, otherwise the previous code.
     */
    public String getCodeToDisplay(){
        if(renumbering == true) {
            return currentCode;
        } else {
            return previousCode;
        }
    }

    public String getCurrentCode() {
        return currentCode;
    }

    public String getSerialKey() {
        return serialKey;
    }

    public int getLevel() {
        return level;
    }

    public int getIsValid() {
        return isValid;
    }

    public Media getQrcode() {
        return qrcode;
    }

    public void setQrcode(Media qrcode) {
        this.qrcode = qrcode;
    }

    public List<Seat> getSeats() {
        return seats;
    }

    public Double getBalance() {
        return balance;
    }

    /**
     * Wraps the primitive flag in a Boolean, so the result is never null.
     */
    public Boolean hasRenumbered() {
        return renumbering;
    }

    private List<Seat> seats;

    /**
     * Formats the balance using the currency of the default locale. Currency.getInstance throws
     * IllegalArgumentException when the locale has no country, and a null balance fails on
     * unboxing.
     */
    public String getFormattedBalance(){
        Locale locale = Locale.getDefault();
        Currency currency = Currency.getInstance(locale);

        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setCurrency(currency);

        // Whole amounts show no decimals and others show two, e.g. 12.0 prints with no fraction
        // and 12.5 with two digits.
        format.setMaximumFractionDigits(balance != Math.floor(balance) ? 2 : 0);
        return format.format(balance);
    }

}
