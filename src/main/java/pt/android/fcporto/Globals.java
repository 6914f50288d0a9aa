/*
 * Defines the app-wide constants that the rest of the code reads: API field selectors, push scheme
 * IDs, push channel names and their preference keys, date formats, request codes, preference keys
 * and server URLs. It also has small helpers that build Firebase paths and birthday media URLs,
 * and one that maps a push channel to its preference key. Some fields are not compile-time
 * constants. They are computed once when the class is first loaded, from system properties, the
 * application context, the logged user and the current year. So the application context must
 * already be available before any code touches Globals.
 */
package pt.android.fcporto;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.UserUtils;

public class Globals {

    /**
     * Uses the simple name of TargaryenApplication as the log tag, and TAG_ERROR adds "_E" to it,
     * so error logs can be filtered apart from normal ones.
     */
    public static final String TAG = TargaryenApplication.class.getSimpleName();
    public static final String TAG_ERROR = TAG + "_E";

    public static final String CHROMECAST_DATE_FORMAT = "dd-MM-yyyy HH:mm";

    private static final String SPONSOR_FIELDS = "sponsor(id,uuid,acronym,short_name)";

    /**
     * Nested field selector: parentheses pick sub-fields of a related object, and commas separate
     * fields. Like SPONSOR_FIELDS and POLL_ANSWER_FIELDS, it is private and used only to build
     * POLL_DETAIL_FIELDS.
     */
    private static final String MATCH_FIELDS = "match(id,date,competition(name,top_level(name)),home_team(short_name,is_main,badge(thumb)),away_team(short_name,is_main,badge(thumb)),home_team_score,away_team_score,season(id,name),has_hour,home_team_penalties_score,away_team_penalties_score)";

    public static final String FEED_FIELDS = "media,competition,top_level,tickets_available,sponsor,sponsor_url";

    public static final String MATCH_DETAIL_FIELDS = "away_coach,broadcaster,home_coach,place,players,referees,sport_class,tickets_available,type,sponsor,sponsor_url";
    public static final String TEAM_FIELDS = "place,sport_class,tickets_available,sponsor,sponsor_url";

    private static final String POLL_ANSWER_FIELDS = "answers(uuid,position,text)";
    /**
     * Joins plain fields with the answers, match and sponsor selectors using commas. When adding a
     * field, keep the parentheses balanced and the commas between parts, or the combined selector
     * stops being one list.
     */
    public static final String POLL_DETAIL_FIELDS = "uuid,name,status,start_date,end_date,title," + POLL_ANSWER_FIELDS + "," + MATCH_FIELDS + "," + SPONSOR_FIELDS + ",sponsor_title,visibility(mobile,website)";

    /* IDs related to PUSH Scheme */
    public static final String PUSH_SCHEME_ID_HIGHLIGHT = "1";
    public static final String PUSH_SCHEME_ID_DRAGON_SEAT = "2";
    public static final String PUSH_SCHEME_ID_TICKETS = "3";
    public static final String PUSH_SCHEME_ID_PROFILE = "4";
    public static final String PUSH_SCHEME_ID_CALENDAR = "5";
    public static final String PUSH_SCHEME_ID_FIXTURES = "6";
    public static final String PUSH_SCHEME_ID_GAME = "7";
    /**
     * The IDs are strings, so they are matched by text equality and not by number. They are not
     * declared in numeric order (10 before 9, 17 before 16), and 8 and 13 have no constant here.
     */
    public static final String PUSH_SCHEME_ID_CLASSIFICATION = "10";
    public static final String PUSH_SCHEME_ID_PLAYER = "9";
    public static final String PUSH_SCHEME_ID_SQUAD = "11";
    public static final String PUSH_SCHEME_ID_GALLERY = "12";
    public static final String PUSH_SCHEME_ID_INITIAL_SQUAD = "14";
    public static final String PUSH_SCHEME_ID_STREAM = "15";
    public static final String PUSH_SCHEME_ID_VOUCHERS = "17";
    public static final String PUSH_SCHEME_ID_BIRTHDAY = "16";
    public static final String PUSH_SCHEME_ID_POLLS = "18";


    public static final String PUSH_SCHEME = "fcporto";

    public static final String APP_INDEX_BASE =  "android-app://pt.android.fcporto/";
    public static final String APP_INDEX_PLAYER =  APP_INDEX_BASE + "index/squad/";
    public static final String APP_INDEX_HOST_SQUAD = "squad";
    public static final String APP_INDEX_SCHEME = "index";

    public static final String PHOTO_MIME_TYPE = "image/jpg";
    public static final String VIDEO_MIME_TYPE = "video/mp4";
    public static final String TIME_FORMAT = "HH:mm";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String FULL_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * 7,200,000 ms is 2 hours (2 × 60 × 60 × 1000).
     */
    public static final long GAME_TIME_MS = 7200000L;
    /**
     * Read from resources during class initialization and converted to whole pixels for the
     * current screen density, so ContextProvider must return a context by then.
     */
    public static final int GAME_AREA_BADGE_SIZE = ContextProvider.getAppContext().getResources().getDimensionPixelSize(R.dimen.game_area_activity_badge_size);

    //push
    public static final String PUSH_CHANNEL_APP_ALERTS = "app_general";
    /**
     * Each channel name here has a matching preference key in getKeyForPushChannel. A new channel
     * also needs a case there, or it falls back to the general notifications key.
     */
    public static final String PUSH_CHANNEL_MATCH_START_END = "match_start_end";
    public static final String PUSH_CHANNEL_MATCH_RESULTS = "match_results";
    public static final String PUSH_CHANNEL_MATCH_GOALS = "match_goals";
    public static final String PUSH_CHANNEL_MATCH_EVENTS = "match_events";
    public static final String PUSH_CHANNEL_MATCH_VIDEOS = "match_videos";
    public static final String PUSH_CHANNEL_CAMPAIGNS = "campaigns";
    public static final String PUSH_CHANNEL_STREAMING = "streaming";
    public static final String PUSH_WOOSH_SUBSCRIBED_CHANNELS_TAG = "Subscribed Channels";

    //notification
    public static final String NOTIFICATION_COMMON_CHANNEL_ID = "notification_common_channel";
    public static final String NOTIFICATION_COMMON_CHANNEL_NAME = "Notification Common Channel";
    public static final String MY_TEAM_ID = "1";

    //contacts
    public static final String CONTACT_DEVELOPERS_EMAIL = "developers@club.example";
    public static final String CONTACT_SUPPORT_EMAIL = "support@club.example";
    public static final String CRASHLYTICS_USER_KEY_NAME = "Associate Number/E-mail";

    /**
     * Feed item type names: index = type - 1 for the codes 2 to 8 (FEED_ITEM_TWITTER, 2, is
     * "Twitter" at index 1).
     */
    public static final String[] FEED_ITEM_TYPES = {"Unknown", "Twitter", "Instagram", "Facebook", "Photos", "Videos", "Highlight", "Game", "Player", "Store", "Advertisement", "Membership","Poll"};
    public static final int FEED_ITEM_TWITTER = 2;
    public static final int FEED_ITEM_INSTAGRAM = 3;
    public static final int FEED_ITEM_FACEBOOK = 4;
    public static final int FEED_ITEM_PHOTOS = 5;
    public static final int FEED_ITEM_VIDEOS = 6;
    public static final int FEED_ITEM_HIGHLIGHT = 7;
    public static final int FEED_ITEM_GAME = 8;
    public static final int FEED_ITEM_PLAYER = 11;
    public static final int FEED_ITEM_STORE = 12;
    public static final int FEED_ITEM_ADVERTISEMENT = 13;
    public static final int FEED_ITEM_MEMBERSHIP = 14;
    public static final int FEED_ITEM_POLL = 15;


    public static final long SOCKET_TIMEOUT = 30000;
    public static final long CONNECTION_TIMEOUT = 30000;

    //Tabs
    public static final int MAIN_TAB_PAGE_LIMIT = 3;

    public static final int PAGINATION_LIMIT = 20;
    public static final int ANIM_FADE_TIME = 500;

    //rating
    public static final int APP_RATER_LIMIT_COUNT = 10;

    //activity request codes
    public static final int CHILD_ACTIVITY_RESULT = 901;
    public static final int FEED_ITEM_VIDEO_REQUEST_CODE = 902;
    public static final int TERMS_CONDITIONS_ACTIVITY_ID = 902;

    public static final int PERMISSION_REQUEST_CALENDAR = 101;
    public static final int PERMISSION_REQUEST_STORAGE = 102;
    public static final int PERMISSION_REQUEST_LOCATION = 103;
    public static final double QRCODE_RATIO_LIMIT = 0.83;

    public static final int STREAMING_MIN_VIEWERS = 100;

    //SETTINGS
    public static final String SETTINGS = "preferences_v2:settings";
    public static final String FIRST_TIME_PREFIX = "preferences_v2:first_time-";
    public static final String QR_CODE_IMAGE = "preferences_v2:qrcode";
    public static final String TICKET_QR_CODE_IMAGE = "preferences_v2:ticket_qrcode";
    public static final String USER_INFO_LAST_UPDATE = "preferences_v2:qrcode_last_update";
    public static final String USER_TICKETS = "preferences_v2:user_tickets";
    public static final String USER_VOUCHERS = "preferences_v2:user_vouchers";
    public static final String USER_FEES_POPUP = "preferences_v2:user_fees_popup";
    public static final String PLAYER_PROFILE_PICTURE = "preferences_v2:player_profile_picture";
    public static final String PREFERENCES_SESSION = "preferences_v2:session";
    public static final String PREFERENCES_LANGUAGE = "preferences_v2:language";
    public static final String PREFERENCES_SESSION_TEMPORARY = "preferences_v2:session_temporary";
    public static final String PREFERENCES_STREAMING_CONNECTION = "preferences_v3:streaming_connection";

    public static final String PREFERENCE_NOTIFICATION_KEY = "notificationsEnable";
    public static final String PREFERENCE_NOTIFICATION_APP_ALERTS_KEY = "notificationsAppAlertsEnable";
    public static final String PREFERENCE_NOTIFICATION_MATCH_START_END_KEY = "notificationsMatchStartEndEnable";
    public static final String PREFERENCE_NOTIFICATION_MATCH_RESULTS_KEY = "notificationsMatchResultsEnable";
    public static final String PREFERENCE_NOTIFICATION_MATCH_GOALS_KEY = "notificationsGoalsEnable";
    public static final String PREFERENCE_NOTIFICATION_MATCH_EVENTS_KEY = "notificationsEventsEnable";
    public static final String PREFERENCE_NOTIFICATION_MATCH_VIDEOS_KEY = "notificationsVideosEnable";
    public static final String PREFERENCE_NOTIFICATION_CAMPAIGNS = "notificationsCampaigns";
    public static final String PREFERENCE_NOTIFICATION_STREAMING_KEY = "notificationsStreamingEnable";
    public static final String PREFERENCE_CHROMECAST_TUTORIAL_KEY = "chromecastTutorial";

    public static final String POPUP_LAST_SHOW = "preferences_v2:popup_last_show";

    /* Preferences for the wear app */
    public static final String WEAR_ANUAL_SEATS = "preferences_v2:user_seats_wear";
    public static final String WEAR_TICKETS = "preferences_v2:user_tickets_wear";
    public static final String WEAR_USER = "preferences_v2:user_wear";

    //SHORTCUTS
    public static final String SHORTCUT_NEXT_GAME = "nextgame";
    public static final String SHORTCUT_FIXTURE = "fixture";
    public static final String SHORTCUT_MEMBERSHIP = "membership";
    public static final String SHORTCUT_TICKETS = "tickets";
    public static final String SHORTCUT_VOUCHERS = "vouchers";

    public static final String PREFERENCE_INSTALLED_APPS = "preferences_v3:installed_apps";

    public static final String CLUB_FILTER_SELECTED_SPORT = "preferences_v2:club_filter_selected_sport";
    public static final String CLUB_FILTER_SELECTED_TEAM = "preferences_v2:club_filter_selected_team";
    public static final String CLUB_FILTER_SELECTED_TITLE = "preferences_v2:club_filter_selected_title";
    public static final String FEED_FILTER_SELECTED = "preferences_v2:feed_filter_selected";
    public static final String FEED_FILTER_DEFAULT_FROM_APP = "preferences_v2:feed_filter_default_from_app";

    /* API URLS */
    public static final String API_VERSION = "v2";
    /**
     * The "api.base.url" system property replaces the default base when it is set. The default
     * ends with "v2/", so the paths appended below start without a slash. This field is not a
     * compile-time constant, so fields that use it must be declared after it.
     */
    public static final String API_BASE_URL = System.getProperty("api.base.url", "https".concat("://").concat("api.app.club.example").concat("/").concat(API_VERSION).concat("/"));

    /**
     * Callers must append a locale value after "?locale=". The same holds for the other URLs
     * ending that way.
     */
    public static final String REGISTER_MEMBER_URL = API_BASE_URL + "pages/dragon-seat?locale=";
    /**
     * Built from a fixed host and not from API_BASE_URL, so the system property override does not
     * change it.
     */
    public static final String RECOVER_USER_URL = "https://app.club.example/users/recover?locale=";
    public static final String MEMBER_INFO_URL = API_BASE_URL + "pages/member-area?locale=";
    public static final String TERMS_AND_CONDITIONS = API_BASE_URL.concat("pages/terms-and-conditions")
            .concat("?locale=");
    public static final String PRIVACY_POLICY = API_BASE_URL.concat("pages/privacy-policy/mobile")
            .concat("?locale=");

    /**
     * Has no locale query, unlike the page URLs above it.
     */
    public static final String MEMBERSHIP_BALANCE_INFO = API_BASE_URL.concat("pages/membership-balance-info");

    /**
     * One minute, that is 60,000 ms.
     */
    public static final long TIME_TO_REFRESH = TimeUnit.MINUTES.toMillis(1);

    /* BIRTHDAYS */
    private static final int NUM_BIRTHDAY_VIDEOS = 20;
    /**
     * Computed once at class load, so they use the user logged in at that moment, the year at that
     * moment and the app language. They stay the same until they are reassigned. They also depend
     * on API_BASE_URL and NUM_BIRTHDAY_VIDEOS being set first, which the declaration order
     * ensures.
     */
    public static String BIRTHDAY_IMAGE_URL = getBirthdayImageUrl();
    public static String BIRTHDAY_VIDEO_URL = getBirthdayVideoUrl();

    /**
     * Prefixes the match id with "m". For example, "42" gives "v3/matches/m42", and
     * getFirebaseKeyForLive gives "v3/live/m42/events". A null id becomes the text "mnull" through
     * string concatenation.
     */
    public static String getFirebaseKey(String matchId) {
        return "v3/matches/m" + matchId;
    }

    public static String getFirebaseKeyForLive(String matchId) {
        return "v3/live/m" + matchId + "/events";
    }
    /**
     * Always returns the same single streaming path. It takes no id, unlike the match keys.
     */
    public static String getFirebaseKeyForStream() {
        return "v3/streaming/s0";
    }

    private static String getBirthdayImageUrl() {
        // Produces API_BASE_URL + "birthdays/images/" + a bucket from 0 to 19 + "?locale=" + the
        // app_lang string. For example, bucket 5 gives ".../birthdays/images/5?locale=" followed
        // by the language. The video URL is built the same way under "birthdays/videos/".
        return API_BASE_URL.concat("birthdays/images/").concat(getBirthdayHash(UserUtils.getLoggedUser()))
                .concat("?locale=").concat(ContextProvider.getAppContext().getString(R.string.app_lang));
    }

    private static String getBirthdayVideoUrl() {
        return API_BASE_URL.concat("birthdays/videos/").concat(getBirthdayHash(UserUtils.getLoggedUser()))
                .concat("?locale=").concat(ContextProvider.getAppContext().getString(R.string.app_lang));
    }

    /**
     * Private so that the class only serves as a holder of static members and is never
     * instantiated.
     */
    private Globals() {}

    private static String getBirthdayHash(UserModel userModel) {
        // Adds the current year to the id, so the same user usually gets a different bucket each
        // year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // With no logged user, "0" stands in for the id, so every logged-out device in a given
        // year shares one bucket.
        String id = (userModel != null ? userModel.getId() : "0").concat(year);

        // Java's % keeps the sign of the dividend, so a hash of -45 gives -5, and Math.abs turns
        // it into 5. Taking abs after the remainder keeps the value within -19..19 before the sign
        // is removed, so the result is always from 0 to 19.
        return String.valueOf(Math.abs(id.hashCode() % NUM_BIRTHDAY_VIDEOS));
    }

    /**
     * Turns a push channel name into the preference key that stores whether that channel is
     * enabled. Each of the eight channel constants has its own key.
     */
    public static String getKeyForPushChannel(String channel) {
        // A switch on a String calls hashCode on it, so a null channel throws NullPointerException
        // instead of reaching the default.
        switch (channel) {
            case PUSH_CHANNEL_APP_ALERTS:
                return PREFERENCE_NOTIFICATION_APP_ALERTS_KEY;
            case PUSH_CHANNEL_MATCH_START_END:
                return PREFERENCE_NOTIFICATION_MATCH_START_END_KEY;
            case PUSH_CHANNEL_MATCH_RESULTS:
                return PREFERENCE_NOTIFICATION_MATCH_RESULTS_KEY;
            case PUSH_CHANNEL_MATCH_GOALS:
                return PREFERENCE_NOTIFICATION_MATCH_GOALS_KEY;
            case PUSH_CHANNEL_MATCH_EVENTS:
                return PREFERENCE_NOTIFICATION_MATCH_EVENTS_KEY;
            case PUSH_CHANNEL_MATCH_VIDEOS:
                return PREFERENCE_NOTIFICATION_MATCH_VIDEOS_KEY;
            case PUSH_CHANNEL_CAMPAIGNS:
                return PREFERENCE_NOTIFICATION_CAMPAIGNS;
            case PUSH_CHANNEL_STREAMING:
                return PREFERENCE_NOTIFICATION_STREAMING_KEY;
            // Any unknown channel name falls back to the general notifications key.
            default:
                return PREFERENCE_NOTIFICATION_KEY;
        }
    }
}
