/*
 * Holds the signed-in user's account as Gson reads it, with setters for the editable profile
 * fields. getCardImageResource asks UserUtils for the account type and picks a card background
 * from it. The birthday methods all parse the birthday string through one private helper and
 * return false or 0 when that gives no date.
 */
package pt.android.fcporto.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

import pt.android.fcporto.R;
import pt.android.fcporto.utils.DateUtils;
import pt.android.fcporto.utils.UserUtils;

/**
 * The signed-in user: profile data, birthday ("yyyy-MM-dd") and, for members, the membership.
 */
public class UserModel {

    private String id;
    private String username;
    @SerializedName("full_name") private String fullName;
    private String email;
    private String phone;
    private String birthday;
    private String gender;
    @SerializedName("marital_status") private String maritalStatus;
    private String identification;
    @SerializedName("tax_number") private String taxNumber;
    private String address;
    private String city;
    @SerializedName("postal_code") private String zipCode;
    private Country country;
    private Media profile;
    private Membership membership;

    /**
     * Kinds of account that UserUtils reports; getCardImageResource maps each one to a membership
     * card background.
     */
    public enum AccountType {
        SUPPORTER,
        MEMBER,
        DRAGON_SEAT
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The full name, or the username when the account has none.
     */
    public String getNameToDisplay() {
        return !TextUtils.isEmpty(fullName) ? fullName : username;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public Media getProfile() {
        return profile;
    }

    public Membership getMembership() {
        return membership;
    }

    /**
     * Background of the membership card for this kind of account.
     */
    public int getCardImageResource() {
        switch (UserUtils.getUserAccountType(this)) {
            case DRAGON_SEAT:
                return R.drawable.member_card_background_dragon_seat;
            case MEMBER:
                return R.drawable.member_card_background_member;
            // SUPPORTER, and any value not matched above, gets the supporter card.
            default:
                return R.drawable.member_card_background_supporter;
        }
    }

    /**
     * True when today is the user's birthday (same day and month).
     */
    public boolean isBirthday() {
        // Parsed again on each call, so a value changed through setBirthday is seen at once.
        Calendar birthdayCalendar = getBirthdayCalendar();
        if (birthdayCalendar == null) {
            return false;
        }

        Calendar today = Calendar.getInstance();
        // The year is ignored, so a birthday of 2000-03-15 matches every 15 March; a 29 February
        // birthday matches only in leap years.
        return today.get(Calendar.DAY_OF_MONTH) == birthdayCalendar.get(Calendar.DAY_OF_MONTH)
                && today.get(Calendar.MONTH) == birthdayCalendar.get(Calendar.MONTH);
    }

    /**
     * Day of month from 1 to 31, or 0 when there is no parsable birthday, so 0 never clashes with
     * a real day.
     */
    public int getDayOfBirthday() {
        Calendar birthdayCalendar = getBirthdayCalendar();
        return birthdayCalendar != null ? birthdayCalendar.get(Calendar.DAY_OF_MONTH) : 0;
    }

    /**
     * The month as people write it, 1 to 12.
     */
    public int getMonthOfBirthday() {
        Calendar birthdayCalendar = getBirthdayCalendar();
        // Calendar.MONTH counts from 0, so March (2) is returned as 3; 0 still means no birthday.
        return birthdayCalendar != null ? birthdayCalendar.get(Calendar.MONTH) + 1 : 0;
    }

    private Calendar getBirthdayCalendar() {
        // When stringToDate returns null, for example for a null birthday, the callers get null
        // and fall back to false or 0.
        Date date = DateUtils.stringToDate(birthday, "yyyy-MM-dd");
        return date != null ? DateUtils.dateToCalendar(date) : null;
    }
}
