/*
 * Converts the handheld seat and ticket models into the smaller wear models and saves them in
 * settings. WearCommunication.sendUserDataToWear later reads them under ANUAL_SEAT_WEAR_DATA and
 * TICKETS_WEAR_DATA. It builds its user from the session rather than from USER_WEAR_DATA. The
 * ticket list is trimmed by match time: a ticket counts as used once its match start has passed,
 * and is judged in the device's default time zone.
 */
package pt.android.fcporto.wearcom;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.android.fcporto.R;
import pt.android.fcporto.models.Seat;
import pt.android.fcporto.models.Ticket;
import pt.android.fcporto.models.wear.WearAnualSeat;
import pt.android.fcporto.models.wear.WearSeat;
import pt.android.fcporto.models.wear.WearTicket;
import pt.android.fcporto.models.wear.WearTickets;
import pt.android.fcporto.models.wear.WearUser;
import pt.android.fcporto.utils.DateUtils;
import pt.fenvenor.utils.TPSettingsUtils;

public class WearUtils {

    public static final String USER_WEAR_DATA = "user-wear-data";
    public static final String ANUAL_SEAT_WEAR_DATA = "anual-seat-wear-data";
    public static final String TICKETS_WEAR_DATA = "tickets-wear-data";

    /**
     * Caps the first pass over tickets; tickets for today can push the saved list past this
     * number.
     */
    public static final int MAX_TICKETS = 5;

    public static void createAndSaveUser(Context context, String name, String code) {
        TPSettingsUtils.saveObjectToSettings(context, USER_WEAR_DATA, new WearUser(name, code));
    }

    /**
     * Deprecated :(
     */
    @Deprecated
    public static void createAndSaveAnualSeat(Context context, List<WearSeat> seats) {
        TPSettingsUtils.saveObjectToSettings(context, ANUAL_SEAT_WEAR_DATA, new WearAnualSeat(seats));
    }

    /**
     * A null list is saved as null rather than as an empty seat list, and the method returns
     * before the loop.
     */
    public static void createAndSaveAnualSeatWithHandheldModel(Context context,
                                                               List<Seat> seats) {

        if(seats == null) {
            TPSettingsUtils.saveObjectToSettings(context, ANUAL_SEAT_WEAR_DATA, null);
            return;
        }


        List<WearSeat> mSeats = new ArrayList<>(seats.size());
        for(int i = 0; i < seats.size(); ++i) {
            // The access text defaults to the place name and is replaced only for place id 1.
            // There, a competition access of 2 gives the UEFA text, a missing value or 1 gives the
            // league text, and any other value such as 3 keeps the place name.
            String competitionAccess =  seats.get(i).getPlace().getName();
            // Integer.parseInt throws NumberFormatException on a non-numeric place id or
            // competition access, so both must hold digits.
            if (Integer.parseInt(seats.get(i).getPlace().getId()) == 1) {
                if (seats.get(i).getCompetitionAccess() != null
                        && Integer.parseInt(seats.get(i).getCompetitionAccess()) != 1){
                    if (Integer.parseInt(seats.get(i).getCompetitionAccess()) == 2){
                        competitionAccess = context.getString(R.string.card_qrcode_seat_info_access_uefa);
                    }
                } else {
                    competitionAccess = context.getString(R.string.card_qrcode_seat_info_access_league);
                }
            }
            // Door, sector, row and seat are turned into strings by concatenation with an empty
            // string, matching the String fields the WearSeat constructor takes here.
            mSeats.add(i,
                    new WearSeat("" + seats.get(i).getDoor(),
                            "" + seats.get(i).getSector(),
                            "" + seats.get(i).getRow(),
                            "" + seats.get(i).getSeat(),
                            competitionAccess));
        }

        TPSettingsUtils.saveObjectToSettings(context, ANUAL_SEAT_WEAR_DATA, new WearAnualSeat
                (mSeats));
    }

    /**
     * Deprecated :(
     */
    @Deprecated
    public static void createAndSaveTickets(Context context, List<WearTicket> tickets) {
        TPSettingsUtils.saveObjectToSettings(context, TICKETS_WEAR_DATA, new WearTickets(tickets));
    }

    /**
     * The first loop stops at the first used ticket instead of skipping it, so tickets after it
     * are never looked at.
     */
    public static void createAndSaveTicketsWithHandheldModel(Context context, List<Ticket> tickets) {
        if(tickets == null) {
            TPSettingsUtils.saveObjectToSettings(context, TICKETS_WEAR_DATA, null);
            return;
        }

        List<WearTicket> mTickets = new ArrayList<>(tickets.size());
        int i;
        for(i = 0; i < tickets.size() && i < MAX_TICKETS && !isTicketUsed(tickets.get(i)); ++i) {
            mTickets.add(i, new WearTicket(tickets.get(i).getId(), "" + tickets.get(i).getDoor(),
                    "" + tickets.get(i).getSector(), "" + tickets.get(i).getRow(),
                    "" + tickets.get(i).getSeat(),
                    tickets.get(i).getMatch().getHomeTeam().getShortName(),
                    tickets.get(i).getMatch().getAwayTeam().getShortName(),
                    tickets.get(i).getSerialKey(), tickets.get(i).getMatch()
                    .getDate(), tickets.get(i).getMatch().getCompetition().getName()));
        }

        // past the limit, keep adding unused tickets as long as they are for today
        if(i >= MAX_TICKETS && i < tickets.size()) {
            // Example with seven unused tickets, the sixth later today and the seventh tomorrow:
            // the first loop saves indexes 0 to 4 and stops at i = 5. This loop then adds index 5
            // and stops at index 6, saving six tickets.
            for (; i < tickets.size() && !isTicketUsed(tickets.get(i))
                    && isTicketForThisDay(tickets.get(i)); ++i) {
                mTickets.add(i, new WearTicket(tickets.get(i).getId(), "" + tickets.get(i).getDoor(),
                        "" + tickets.get(i).getSector(), "" + tickets.get(i).getRow(),
                        "" + tickets.get(i).getSeat(),
                        tickets.get(i).getMatch().getHomeTeam().getShortName(),
                        tickets.get(i).getMatch().getAwayTeam().getShortName(),
                        tickets.get(i).getSerialKey(),
                        tickets.get(i).getMatch().getDate(),
                        tickets.get(i).getMatch().getCompetition().getName()));
            }
        }
        TPSettingsUtils.saveObjectToSettings(context, TICKETS_WEAR_DATA, new WearTickets(mTickets));
    }

    /**
     * Returns whether the match start is still in the future; a null ticket counts as for another
     * day.
     */
    private static boolean isTicketForAnotherDay(Ticket ticket) {
        if (ticket != null)
            return DateUtils.stringToDate(ticket.getMatch().getDate(), "yyyy-MM-dd HH:mm")
                    .after(new Date(System.currentTimeMillis()));
        return true;
    }

    /**
     * Compares calendar year, month and day in the default time zone, so a match at 23:30 today
     * matches while one at 00:10 tomorrow does not; a null ticket gives false.
     */
    private static boolean isTicketForThisDay(Ticket ticket) {
        if (ticket != null) {
            Date date = DateUtils.stringToDate(ticket.getMatch().getDate(), "yyyy-MM-dd HH:mm");
            Date today = new Date(System.currentTimeMillis());
            if(date.getYear() == today.getYear()
                    && date.getMonth() == today.getMonth()
                    && date.getDate() == today.getDate())
                return true;
        }
        return false;
    }

    /**
     * A ticket is used as soon as its match start time has passed, e.g. a 20:00 match is used from
     * 20:01; a null ticket counts as unused.
     */
    private static boolean isTicketUsed(Ticket ticket) {
        if (ticket != null)
            return DateUtils.stringToDate(ticket.getMatch().getDate(), "yyyy-MM-dd HH:mm")
                    .before(new Date(System.currentTimeMillis()));
        return false;
    }

}
