/*
 * Holds the string codes carried by a live game event's type, side and subtype fields, grouped
 * under the type they belong to, and maps minute and extra-time-penalty events to the drawable
 * used as their icon. Subtype codes repeat across types: "1" is a goal under type "3" but a scored
 * penalty under type "4". A subtype therefore means something only together with its type, which
 * is why getResourceForMinuteSubtype checks the type first.
 */
package pt.android.fcporto.gamearea.live;

import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.live.models.GameLiveEvent;

public class GameAreaLiveGlobals {

    /**
     * Type codes are plain numeric strings and are compared against GameLiveEvent.getType().
     */
    public static final String TYPE_DUMMY = "-1";
    public static final String TYPE_SEPARATOR = "1";
    public static final String TYPE_SCORE = "2";
    public static final String TYPE_MINUTE_EVENT = "3";
    public static final String TYPE_EXTRA_TIME_PENALTY = "4";
    public static final String TYPE_FREE_TEXT = "5";

    public static final String SIDE_NONE = "0";
    public static final String SIDE_HOME = "1";
    public static final String SIDE_AWAY = "2";

    // $type == 1
    public static final String SUBTYPE_SEPARATOR_PERIOD_START = "1";
    public static final String SUBTYPE_SEPARATOR_PERIOD_END = "2";

    // $type == 3
    public static final String SUBTYPE_MINUTE_EVENT_GOAL = "1";
    public static final String SUBTYPE_MINUTE_EVENT_SUBSTITUTUION = "2";
    public static final String SUBTYPE_MINUTE_EVENT_YELLOW_CARD = "3";
    public static final String SUBTYPE_MINUTE_EVENT_SECOND_YELLOW_CARD = "4";
    public static final String SUBTYPE_MINUTE_EVENT_RED_CARD = "5";
    public static final String SUBTYPE_MINUTE_EVENT_PENALTY_AWARDED = "6";
    public static final String SUBTYPE_MINUTE_EVENT_PENALTY_MISSED = "7";
    public static final String SUBTYPE_MINUTE_EVENT_EXTRA_TIME = "8";
    public static final String SUBTYPE_MINUTE_EVENT_DISALLOWED_GOAL = "9";
    public static final String SUBTYPE_MINUTE_EVENT_INJURY = "10";
    public static final String SUBTYPE_MINUTE_EVENT_GOAL_OPPORTUNITY = "11";
    public static final String SUBTYPE_MINUTE_EVENT_FREEKICK = "12";
    public static final String SUBTYPE_MINUTE_EVENT_POST = "13";
    public static final String SUBTYPE_MINUTE_EVENT_BAR = "14";
    public static final String SUBTYPE_MINUTE_EVENT_DEFENSE = "15";

    // $type == 4
    public static final String SUBTYPE_EXTRA_TIME_PENALTY_EVENT_AWARDED = "0";
    public static final String SUBTYPE_EXTRA_TIME_PENALTY_EVENT_SCORED = "1";
    public static final String SUBTYPE_EXTRA_TIME_PENALTY_EVENT_MISSED = "2";

    // $type == 5
    public static final String SUBTYPE_FREE_TEXT = "0";
    public static final String SUBTYPE_FREE_TEXT_ASSIST = "1";
    public static final String SUBTYPE_FREE_TEXT_MVP = "2";

    /**
     * The private constructor leaves the class as a holder of constants and one static helper.
     */
    private GameAreaLiveGlobals() {
    }

    /**
     * Returns a drawable resource id, or -1 when no icon applies, so callers must check for -1
     * before using the value as a resource. For example, type "3" with subtype "8" (extra time)
     * has no case and gives -1, while type "4" with subtype "0" gives the same penalty-awarded
     * icon as type "3" with subtype "6".
     */
    public static int getResourceForMinuteSubtype(final GameLiveEvent event) {
        // Because the type codes are digits, equalsIgnoreCase behaves like equals here. A null
        // type throws NullPointerException at this call.
        if (event.getType().equalsIgnoreCase(TYPE_MINUTE_EVENT)) {
            // A switch on a String throws NullPointerException for a null subtype, and its case
            // matching is exact rather than case-insensitive.
            switch (event.getSubtype()) {
                case SUBTYPE_MINUTE_EVENT_GOAL:
                    return R.drawable.game_area_live_icon_goal;
                case SUBTYPE_MINUTE_EVENT_SUBSTITUTUION:
                    return R.drawable.game_area_live_icon_sub;
                case SUBTYPE_MINUTE_EVENT_YELLOW_CARD:
                    return R.drawable.game_area_live_icon_card_yellow;
                case SUBTYPE_MINUTE_EVENT_SECOND_YELLOW_CARD:
                    return R.drawable.game_area_live_icon_card_yellow_red;
                case SUBTYPE_MINUTE_EVENT_RED_CARD:
                    return R.drawable.game_area_live_icon_card_red;
                case SUBTYPE_MINUTE_EVENT_PENALTY_AWARDED:
                    return R.drawable.game_area_live_icon_penalty_awarded;
                case SUBTYPE_MINUTE_EVENT_PENALTY_MISSED:
                    return R.drawable.game_area_live_icon_penalty_missed;
                case SUBTYPE_MINUTE_EVENT_INJURY:
                    return R.drawable.game_area_live_icon_injury;
                case SUBTYPE_MINUTE_EVENT_FREEKICK:
                    return R.drawable.game_area_live_icon_free_kick;
                case SUBTYPE_MINUTE_EVENT_GOAL_OPPORTUNITY:
                    return R.drawable.game_area_live_icon_goal_opportunity;
                case SUBTYPE_MINUTE_EVENT_DEFENSE:
                    return R.drawable.game_area_live_icon_defense;
                case SUBTYPE_MINUTE_EVENT_POST:
                    return R.drawable.game_area_live_icon_post;
                case SUBTYPE_MINUTE_EVENT_BAR:
                    return R.drawable.game_area_live_icon_bar;
                case SUBTYPE_MINUTE_EVENT_DISALLOWED_GOAL:
                    return R.drawable.game_area_live_icon_disallowed_goal;
                // This covers minute subtypes that have no icon, such as
                // SUBTYPE_MINUTE_EVENT_EXTRA_TIME, and any unknown code.
                default:
                    return -1;
            }
        } else if (event.getType().equalsIgnoreCase(TYPE_EXTRA_TIME_PENALTY)) {
            switch (event.getSubtype()) {
                case SUBTYPE_EXTRA_TIME_PENALTY_EVENT_AWARDED:
                    return R.drawable.game_area_live_icon_penalty_awarded;
                case SUBTYPE_EXTRA_TIME_PENALTY_EVENT_SCORED:
                    return R.drawable.game_area_live_icon_penalty_scored;
                case SUBTYPE_EXTRA_TIME_PENALTY_EVENT_MISSED:
                    return R.drawable.game_area_live_icon_penalty_missed;
                default:
                    return -1;
            }
        } else {
            // Separators, scores, free text and any unknown type have no icon.
            return -1;
        }
    }
}
