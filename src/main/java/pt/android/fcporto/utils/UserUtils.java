/*
 * Persists the signed-in user's state in settings under "preferences_v2:" keys through
 * TPSettingsUtils with the app context. The state covers the session object, the QR code, cached
 * tickets and vouchers, and the fees pop-up flag. A user counts as logged in only while a session
 * object can be read back. Writing the session, updating the user or saving a QR code also
 * rewrites the last-update timestamp. An empty list of tickets or vouchers is stored as an empty
 * string, which the readers turn back into null.
 */
package pt.android.fcporto.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.Globals;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.Ticket;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.models.Voucher;
import pt.fenvenor.utils.TPSettingsUtils;

public class UserUtils {

    /**
     * True only when the stored session deserializes to a non-null LoginResponseModel.
     */
    public static boolean isLoggedIn(){
        return TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:session",
                LoginResponseModel.class) != null;
    }


    /**
     * Saving the session also stamps the last-update time, so getQRCodeLastUpdate reflects session
     * changes too.
     */
    public static void setSessionData(LoginResponseModel loginResponseModel) {
        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:session", loginResponseModel);

        setInfoUpdateTimestamp();
    }

    public static LoginResponseModel getSessionData() {
        return TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:session", LoginResponseModel.class);
    }

    /**
     * Requires a stored session: with none, getSessionData returns null and setUser throws
     * NullPointerException.
     */
    public static void updateUserData(UserModel userModel) {
        LoginResponseModel loginResponseModel = getSessionData();
        loginResponseModel.setUser(userModel);
        setSessionData(loginResponseModel);

        setInfoUpdateTimestamp();
    }

    /**
     * Returns null when logged out, and otherwise the user inside the stored session.
     */
    public static UserModel getLoggedUser() {
        LoginResponseModel loginResponseModel = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:session",
                LoginResponseModel.class);

        if (loginResponseModel != null) {
            return loginResponseModel.getUser();
        }

        return null;
    }

    /**
     * Clears the session, temporary session, QR code, timestamp, tickets and fees-popup keys by
     * storing null for each.
     */
    public static void removeUserFromPreferences() {
        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:session", null);
        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:session_temporary", null);
        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:qrcode", null);
        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:qrcode_last_update", null);
        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:user_tickets", null);
        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:user_fees_popup", null);
    }

    public static void saveQRCodeBase64(String base64) {
        // A null or empty code is ignored, keeping the previous code and its timestamp.
        if (TextUtils.isEmpty(base64)) return;
        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:qrcode", base64);

        setInfoUpdateTimestamp();
    }

    public static void setInfoUpdateTimestamp() {
        // The epoch milliseconds are stored as a decimal string, for example "1700000000000", and
        // read back as a String.
        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:qrcode_last_update",
                String.valueOf(System.currentTimeMillis()));
    }

    public static String getQRCodeBase64() {
        return TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:qrcode", String.class);
    }

    public static String getQRCodeLastUpdate() {
        return TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:qrcode_last_update", String.class);
    }

    public static void cacheTickets(List<Ticket> tickets) {
        // Stays empty when the input is null or every ticket is dropped, so getTicketsFromCache
        // then returns null.
        String ticketsJSON = "";

        if (tickets != null) {
            // Removal happens on a copy while the loop iterates the original, which avoids
            // ConcurrentModificationException. Match dates must use the "yyyy-MM-dd HH:mm"
            // pattern.
            List<Ticket> validTickets = new ArrayList<>(tickets);

            for (Ticket ticket : tickets) {
                // Drops used tickets, whose match started more than two hours ago (the rule of the
                // tickets list). A missing match or unparsable date throws.
                if (DateUtils.stringToDate(ticket.getMatch().getDate(), "yyyy-MM-dd HH:mm")
                        .getTime() < (System.currentTimeMillis() - Globals.GAME_TIME_MS) ) validTickets.remove(ticket);
            }

            if (validTickets.size() > 0) {
                ticketsJSON = new Gson().toJson(validTickets);
            }
        }

        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:user_tickets", ticketsJSON);
    }

    /**
     * Returns null for no cache; cacheTickets never writes "[]", so an empty list is not returned
     * from that path.
     */
    public static List<Ticket> getTicketsFromCache() {
        String ticketsJson = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:user_tickets", String.class);

        if (TextUtils.isEmpty(ticketsJson))
            return null;

        return new Gson().fromJson(ticketsJson, new TypeToken<List<Ticket>>(){}.getType());
    }

    public static void setFeesPopupShown(boolean shown) {
        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:user_fees_popup", shown);
    }

    /**
     * A missing flag reads as false, so the pop-up counts as not shown after logout clears it.
     */
    public static boolean feesPopupShown() {
        Boolean shown = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:user_fees_popup", Boolean.class);

        if (shown != null) return shown.booleanValue();

        return false;
    }

    /**
     * Without a membership the account is SUPPORTER; with a membership holding at least one seat
     * it is DRAGON_SEAT; with null or empty seats it is MEMBER. userModel must not be null.
     */
    public static UserModel.AccountType getUserAccountType(UserModel userModel) {
        if (userModel.getMembership() == null)
            return UserModel.AccountType.SUPPORTER;

        return (userModel.getMembership().getSeats() != null && userModel.getMembership().getSeats().size() > 0) ?
                UserModel.AccountType.DRAGON_SEAT : UserModel.AccountType.MEMBER;
    }

    public static List<Voucher> getVouchersFromCache() {
        String vouchersJson = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:user_vouchers", String.class);

        if (TextUtils.isEmpty(vouchersJson))
            return null;

        return new Gson().fromJson(vouchersJson, new TypeToken<List<Voucher>>(){}.getType());
    }

    /**
     * A null or empty list stores an empty string, which getVouchersFromCache reads back as null.
     */
    public static void cacheVouchers(List<Voucher> vouchers) {
        String vouchersJSON = "";

        if (vouchers != null && !vouchers.isEmpty()) vouchersJSON = new Gson().toJson(vouchers);

        TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), "preferences_v2:user_vouchers", vouchersJSON);
    }
}
