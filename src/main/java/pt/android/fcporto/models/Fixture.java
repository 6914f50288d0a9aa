/*
 * Models one match as deserialized from JSON through the Gson field names and passed between
 * Android components as a Parcelable. The raw date string, the has_hour flag and the two score
 * strings drive most derived output. setActionType sorts the match into one of four action
 * constants. The date helpers parse the string with DateUtils before building titles, week days,
 * months and hours from string-array and string resources. The cached actionType changes only when
 * setActionType runs or a parcel restores it, and writeToParcel and the Parcel constructor must
 * handle fields in the same order.
 */
package pt.android.fcporto.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.utils.DateUtils;

/**
 * The fixture is commonly used on main information about a match. It holds
 * information about
 * the <code>{@link Team}</code>s that are playing, location, score, etc.
 */
@SuppressWarnings("unused")
public class Fixture implements Parcelable {
    /**
     * Action constants assigned by setActionType and returned by getActionType; they are also
     * written to the parcel as plain ints, so their values must stay stable between writer and
     * reader.
     */
    public static final int NONE = 0;
    public static final int AVAILABLE_TICKETS = 1;
    public static final int MATCH_INFO = 2;
    public static final int TRACK_MATCH = 3;
    public static final Creator<Fixture> CREATOR = new Creator<Fixture>() {
        @Override
        public Fixture createFromParcel(Parcel in) {
            return new Fixture(in);
        }

        @Override
        public Fixture[] newArray(int size) {
            return new Fixture[size];
        }
    };
    private String id;
    /**
     * Kickoff as text; the parsers here read it with yyyy-MM-dd HH:mm, except the comparable
     * descriptions, which use the date-only pattern when hasHour is not 1.
     */
    private String date;
    private Competition competition;
    @SerializedName("home_team") private Team homeTeam;
    @SerializedName("away_team") private Team awayTeam;
    /**
     * Scores are kept as strings; a null or empty value counts as no score in hasScore, isInGame
     * and setActionType.
     */
    @SerializedName("home_team_score")private String homeTeamScore;
    @SerializedName("home_team_penalties_score") private String homeTeamPenaltiesScore;
    @SerializedName("away_team_score") private String awayTeamScore;
    @SerializedName("away_team_penalties_score") private String awayTeamPenaltiesScore;
    private boolean isNextGame;
    private Broadcaster broadcaster;
    private Place place;
    private Season season;
    private String attendance;
    //Helpers
    @SerializedName("has_hour") private int hasHour; //The fixture can have the hour applied or not (1 means yes)
    @SerializedName("has_live") private int hasLive; //The fixture can have a live streaming signal
    @SerializedName("home_team_formation_preview") private Media homeTeamFormationPreview;
    @SerializedName("away_team_formation_preview") private Media awayTeamFormationPreview;
    @SerializedName("tickets_available") private int ticketsAvailable;
    /**
     * Cached result of setActionType; zero (NONE) until that method runs or a parcel restores it.
     */
    private int actionType;
    private SponsorsModel sponsor;
    @SerializedName("sponsor_url") private String sponsorUrl;

    public Fixture() {
    }

    /**
     * Leaves scores, flags and every other field at their defaults, so actionType stays NONE and
     * applyTimeOffset is false.
     */
    public Fixture(String id, String date, Competition competition, Team homeTeam, Team awayTeam) {
        this.id = id;
        this.date = date;
        this.competition = competition;
        this.awayTeam = awayTeam;
        this.homeTeam = homeTeam;
    }

    public int getActionType() {
        return actionType;
    }

    /**
     * Branches are tested in order, so a match inside the live window gets TRACK_MATCH even when
     * both scores are set; only after that window does a past match with both scores become
     * MATCH_INFO, and ticket availability counts only when neither applies. Example: a match that
     * started an hour ago, with scores and tickets_available 1, yields TRACK_MATCH if an hour is
     * below Globals.GAME_TIME_MS, otherwise MATCH_INFO.
     */
    public void setActionType() {
        long now = System.currentTimeMillis();
        // A date that getConvertedDate cannot turn into a Date gives gameTime 0, so both time
        // checks then compare against the epoch start.
        long gameTime = getConvertedDate() != null ? getConvertedDate().getTime() : 0;

        if (now > gameTime && now < gameTime + Globals.GAME_TIME_MS) {
            actionType = TRACK_MATCH;
        } else if (now > gameTime && !TextUtils.isEmpty(homeTeamScore) && !TextUtils.isEmpty(awayTeamScore)) {
            actionType = MATCH_INFO;
        } else if (getTicketsAvailable() == 1) {
            actionType = AVAILABLE_TICKETS;
        } else {
            actionType = NONE;
        }
    }

    public int getTicketsAvailable() {
        return ticketsAvailable;
    }

    void setTicketsAvailable(int ticketsAvailable) {
        this.ticketsAvailable = ticketsAvailable;
    }

    public int getHasHour() {
        return hasHour;
    }

    void setHasHour(int hasHour) {
        this.hasHour = hasHour;
    }

    public int getHasLive() {
        return hasLive;
    }

    public Media getHomeTeamFormationPreview() {
        return homeTeamFormationPreview;
    }

    public Media getAwayTeamFormationPreview() {
        return awayTeamFormationPreview;
    }

    void setHasLive(int hasLive) {
        this.hasLive = hasLive;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Competition getCompetition() {
        return competition;
    }

    public void setCompetition(Competition competition) {
        this.competition = competition;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    void setHomeTeam(Team homeTeam) {
        this.homeTeam = homeTeam;
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

    void setAwayTeam(Team awayTeam) {
        this.awayTeam = awayTeam;
    }

    public String getHomeTeamScore() {
        return homeTeamScore;
    }

    public void setHomeTeamScore(String homeTeamScore) {
        this.homeTeamScore = homeTeamScore;
    }

    public String getAwayTeamScore() {
        return awayTeamScore;
    }

    public void setAwayTeamScore(String awayTeamScore) {
        this.awayTeamScore = awayTeamScore;
    }

    public String getHomeTeamPenaltiesScore() {
        return homeTeamPenaltiesScore;
    }

    public String getAwayTeamPenaltiesScore() {
        return awayTeamPenaltiesScore;
    }

    public boolean isNextGame() {
        return isNextGame;
    }

    public void setIsNextGame(boolean isNextGame) {
        this.isNextGame = isNextGame;
    }

    public Broadcaster getBroadcaster() {
        return broadcaster;
    }

    void setBroadcaster(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public Season getSeason() {
        return season;
    }

    void setSeason(Season season) {
        this.season = season;
    }

    public String getAttendance() {
        return attendance;
    }

    void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public boolean hasSponsor() {
        // A sponsor object whose logo is null or empty counts as no sponsor.
        return (sponsor != null && !TextUtils.isEmpty(sponsor.getLogo()));
    }

    public SponsorsModel getSponsor() {
        return sponsor;
    }

    @SuppressWarnings("unused")
    public void setSponsor(SponsorsModel sponsor) {
        this.sponsor = sponsor;
    }

    public String getSponsorUrl() {
        if (sponsorUrl != null && !sponsorUrl.contains("https") && !sponsorUrl.contains("http")) {
            sponsorUrl = "http://" + sponsorUrl;
        }
        return sponsorUrl;
    }

    @SuppressWarnings("unused")
    public void setSponsorUrl(String sponsorUrl) {
        this.sponsorUrl = sponsorUrl;
    }

    /**
     * @return Match title in the form <code>{Home team short name} vs {Away team short name} ({Sport class name})</code>
     */
    public String getMatchTitle() {

        // Reads the home team, away team, competition and its sport class without null checks, so
        // all of them must be set before calling.
        return getHomeTeam().getShortName()
                            .concat(" vs ")
                            .concat(getAwayTeam().getShortName())
                            .concat(" (")
                            .concat(getCompetition().getSportClass().getName())
                            .concat(")");
    }

    /**
     * @return Match title in the form <code>{Home team short name} vs {Away team short name}</code>
     */
    private String getMatchTitleLegacy() {

        return getHomeTeam().getShortName().concat(" vs ").concat(getAwayTeam().getShortName());
    }

    public boolean hasScore() {
        return !TextUtils.isEmpty(homeTeamScore) && !TextUtils.isEmpty(awayTeamScore);
    }

    public boolean hasPenalties() {
        return !TextUtils.isEmpty(homeTeamPenaltiesScore) && !TextUtils.isEmpty(awayTeamPenaltiesScore);
    }

    /**
     * @return A comparable identifier for a fixture
     */
    public String comparableDescription() {
        // The suffix is the parsed date in epoch milliseconds after a dash; the pattern with hours
        // is used only when hasHour is 1, otherwise the date is parsed with the date-only pattern.
        return getMatchTitle() + "-"
                    + DateUtils.stringToDate(date, applyTimeOffset() ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").getTime();
    }

    /**
     * @return A comparable identifier for a fixture similar
     * to {@link #comparableDescription()} but with the old title format.
     */
    public String comparableDescriptionLegacy() {
        // Same key shape as comparableDescription but built from the title without the sport class
        // suffix, for matching keys that use the shorter title.
        return getMatchTitleLegacy() + "-"
                + DateUtils.stringToDate(date, applyTimeOffset() ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").getTime();
    }

    public boolean applyTimeOffset() {
        // Only the exact value 1 turns on time-aware behaviour; 0 or any other value makes the
        // hour getters return the no-hour string.
        return hasHour == 1;
    }

    public boolean isInGame() {
        Date gameDate = DateUtils.stringToDate(this.date, "yyyy-MM-dd HH:mm");

        // True only when both scores are present and the parsed kickoff is at or before now; the
        // null check makes a date that fails to parse return false instead of throwing.
        return !TextUtils.isEmpty(homeTeamScore) && !TextUtils.isEmpty(awayTeamScore) && gameDate != null
                && gameDate.getTime() <= System.currentTimeMillis();
    }

    public String getDaysLeftToGameDate() {
        return DateUtils.getGameDate(date, "yyyy-MM-dd HH:mm");
    }

    public String getCompetitionName() {
        // Builds "Top - Name" from the parent competition and this one; an empty name leaves "Top
        // - ", a missing parent leaves just the name, and a null competition yields an empty
        // string.
        String competitionName = "";

        Competition competition = getCompetition();

        if (competition != null) {
            if (getCompetition().getTopLevel() != null
                    && !TextUtils.isEmpty(getCompetition().getTopLevel().getName())) {
                competitionName = getCompetition().getTopLevel().getName() + " - ";
            }

            if (!TextUtils.isEmpty(getCompetition().getName())) {
                competitionName = competitionName + getCompetition().getName();
            }
        }

        return competitionName;
    }

    public String getFormattedMatchDay(Context ctx, boolean showWeekDay) {
        // With showWeekDay the result is the three-letter upper-case week day, a comma, a space
        // and dd/MM; without it only dd/MM. An empty date replaces the whole result with the
        // no-date string resource.
        String weekDay = (showWeekDay) ? getWeekDay(ctx) : "";

        if (!TextUtils.isEmpty(date)) {
            String day = getFormattedDate("dd/MM").toUpperCase(Locale.getDefault());

            weekDay = (showWeekDay) ? weekDay.concat(", ").concat(day) : weekDay.concat(day);
        } else {
            weekDay = ctx.getString(R.string.common_game_without_date);
        }

        return weekDay;
    }

    public Calendar getCalendar() {
        return DateUtils.dateToCalendar(getConvertedDate());
    }

    public String getWeekDay(Context ctx) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes a
        // seven-entry array that starts at Sunday, and each entry needs at least three characters
        // for substring. Example: a Monday gives DAY_OF_WEEK 2 and index 1.
        return ctx.getResources()
                  .getStringArray(R.array.calendar_week_day_array)[getCalendar()
                                                                                  .get(Calendar.DAY_OF_WEEK) - 1]
                                                           .substring(0, 3)
                                                           .toUpperCase();
    }

    public String getWeekDay(Context ctx, Calendar dateByRequirement) {
        // Same lookup for a caller-supplied Calendar, but the three-letter abbreviation is not
        // upper-cased.
        return ctx.getResources()
                  .getStringArray(R.array.calendar_week_day_array)[dateByRequirement
                                                                                  .get(Calendar.DAY_OF_WEEK)
                - 1]
                                                           .substring(0, 3);
    }

    public String getMonthAndYear(Context ctx) {
        Calendar calendar = getCalendar();

        // Calendar.MONTH is zero-based, so it indexes the month array directly (January is index
        // 0), and the year is appended after a space.
        return ctx.getResources()
                  .getStringArray(R.array.calendar_month_array)[calendar.get(Calendar.MONTH)]
                                                           .concat(" " + calendar.get(Calendar.YEAR));
    }

    public String getDayAndMonthAndYear(Context ctx) {
        Calendar calendar = getCalendar();

        String monthAndYear = ctx.getResources()
                                 .getStringArray(R.array.calendar_month_array)[calendar.get(Calendar.MONTH)]
                                                           .concat(" " + calendar.get(Calendar.YEAR));

        // The day of month goes first without padding, e.g. day 5 gives "5 " followed by the month
        // name and year.
        return calendar.get(Calendar.DAY_OF_MONTH) + " " + monthAndYear;
    }

    public String getMatchHour(Context ctx) {
        String hour;

        // Returns HH:mm only when a date exists and hasHour is 1; otherwise the no-hour string
        // resource.
        if (!TextUtils.isEmpty(this.date) && applyTimeOffset()) {
            hour = DateUtils.dateToString(getConvertedDate(), "HH:mm");
        } else {
            hour = ctx.getString(R.string.common_game_without_hour);
        }

        return hour;
    }

    public String getFormattedMatchHour(Context ctx, String formatPattern) {
        String hour;

        if (!TextUtils.isEmpty(this.date) && applyTimeOffset()) {
            // Formats with the caller's pattern under the same date and hasHour rule as
            // getMatchHour.
            hour = getFormattedDate(formatPattern);
        } else {
            hour = ctx.getString(R.string.common_game_without_hour);
        }

        return hour;
    }

    public String getFormattedDate(String outputFormat) {
        // Parses the stored date, prints it back as yyyy-MM-dd HH:mm, then reformats that text
        // into outputFormat, so the input is normalised before formatting.
        return DateUtils.formatDateFromString("yyyy-MM-dd HH:mm", outputFormat,
                DateUtils.dateToString(getConvertedDate(), "yyyy-MM-dd HH:mm"));
    }

    public String getCompetitionSportIconUrl() {
        // Returns an empty string when the competition, its sport class or the sport is missing.
        if (competition != null && competition.getSportClass() != null) {
            Sport sport = competition.getSportClass().getSport();

            if (sport != null) {
                return sport.getIcon().getUrl();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public Date getConvertedDate() {
        return DateUtils.stringToDate(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * Parses with a caller-chosen pattern instead of the fixed yyyy-MM-dd HH:mm.
     */
    public Date getConvertedDate(String desiredPattern) {
        return DateUtils.stringToDate(date, desiredPattern);
    }

    /**
     * Annotation with no members and SOURCE retention, so it is dropped at compile time and leaves
     * no trace at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; a new field has to be added at
        // the same position in both.
        dest.writeString(this.id);
        dest.writeString(this.date);
        dest.writeParcelable(this.competition, flags);
        dest.writeParcelable(this.homeTeam, flags);
        dest.writeParcelable(this.awayTeam, flags);
        dest.writeString(this.homeTeamScore);
        dest.writeString(this.homeTeamPenaltiesScore);
        dest.writeString(this.awayTeamScore);
        dest.writeString(this.awayTeamPenaltiesScore);
        // The flag is stored as byte 1 or 0 and read back with any nonzero byte meaning true.
        dest.writeByte(this.isNextGame ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.broadcaster, flags);
        dest.writeParcelable(this.place, flags);
        dest.writeParcelable(this.season, flags);
        dest.writeString(this.attendance);
        dest.writeInt(this.hasHour);
        dest.writeInt(this.hasLive);
        dest.writeParcelable(this.homeTeamFormationPreview, flags);
        dest.writeParcelable(this.awayTeamFormationPreview, flags);
        dest.writeInt(this.ticketsAvailable);
        // actionType travels with the parcel, so the receiver keeps the classification without
        // calling setActionType again.
        dest.writeInt(this.actionType);
        dest.writeParcelable(this.sponsor, flags);
        dest.writeString(this.sponsorUrl);
    }

    protected Fixture(Parcel in) {
        this.id = in.readString();
        this.date = in.readString();
        // Each nested Parcelable is read with its own class's loader so the framework can rebuild
        // the concrete type.
        this.competition = in.readParcelable(Competition.class.getClassLoader());
        this.homeTeam = in.readParcelable(Team.class.getClassLoader());
        this.awayTeam = in.readParcelable(Team.class.getClassLoader());
        this.homeTeamScore = in.readString();
        this.homeTeamPenaltiesScore = in.readString();
        this.awayTeamScore = in.readString();
        this.awayTeamPenaltiesScore = in.readString();
        this.isNextGame = in.readByte() != 0;
        this.broadcaster = in.readParcelable(Broadcaster.class.getClassLoader());
        this.place = in.readParcelable(Place.class.getClassLoader());
        this.season = in.readParcelable(Season.class.getClassLoader());
        this.attendance = in.readString();
        this.hasHour = in.readInt();
        this.hasLive = in.readInt();
        this.homeTeamFormationPreview = in.readParcelable(Media.class.getClassLoader());
        this.awayTeamFormationPreview = in.readParcelable(Media.class.getClassLoader());
        this.ticketsAvailable = in.readInt();
        this.actionType = in.readInt();
        this.sponsor = in.readParcelable(SponsorsModel.class.getClassLoader());
        this.sponsorUrl = in.readString();
    }
}
