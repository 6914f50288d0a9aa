/*
 * Fills a two-column match list: an optional tactics row at position 0, then one row per index
 * pairing home and away entries (starters, substitutes, then coach), then one row per referee.
 * Each row's view type comes from the classes of the roles in its pair, and getHeaderId reuses
 * that type, so the sticky header decoration groups consecutive rows of one kind under a single
 * header. Live events become badge items attached to whichever home or away player has a matching
 * id. Badges are later removed by event id, and each change triggers notifyItemChanged on the
 * affected row.
 */
package pt.android.fcporto.gamearea.teams.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.live.GameAreaLiveGlobals;
import pt.android.fcporto.gamearea.live.models.GameLiveEvent;
import pt.android.fcporto.gamearea.teams.adapters.holders.GameTeamsCoachViewHolder;
import pt.android.fcporto.gamearea.teams.adapters.holders.GameTeamsHeaderViewHolder;
import pt.android.fcporto.gamearea.teams.adapters.holders.GameTeamsPlayerViewHolder;
import pt.android.fcporto.gamearea.teams.adapters.holders.GameTeamsRefereeViewHolder;
import pt.android.fcporto.gamearea.teams.adapters.holders.GameTeamsTacticsViewHolder;
import pt.android.fcporto.gamearea.teams.adapters.holders.GameTeamsViewHolder;
import pt.android.fcporto.gamearea.teams.models.IntervenerRole;
import pt.android.fcporto.gamearea.teams.models.MainPlayerRole;
import pt.android.fcporto.gamearea.teams.models.RefereeRole;
import pt.android.fcporto.gamearea.teams.models.SubstitutePlayerRole;
import pt.android.fcporto.models.GameTeamsBadgeItem;
import pt.android.fcporto.utils.StickyHeaderAdapter;

public class GameTeamsAdapter extends
        RecyclerView.Adapter<GameTeamsViewHolder>
        implements StickyHeaderAdapter<GameTeamsHeaderViewHolder> {

    // List item types
    private final static int ITEM_VIEW_TYPE_MAIN_PLAYER = 0;
    /**
     * Values 1 to 3 also index the header title array through viewType - 1 in getHeaderTitle;
     * tactics uses 10, which is outside that range.
     */
    private final static int ITEM_VIEW_TYPE_SUBSTITUTE_PLAYER = 1;
    private final static int ITEM_VIEW_TYPE_COACH = 2;
    private final static int ITEM_VIEW_TYPE_REFEREE = 3;
    private final static int ITEM_VIEW_TYPE_TACTICS = 10;

    // Interveners rows
    private List<IntervenerRole> mHomeTeam;
    /**
     * Must be as long as mHomeTeam, because getPairOfRoles reads both lists at the same index; the
     * fragment pads them to equal length.
     */
    private List<IntervenerRole> mAwayTeam;
    private List<RefereeRole> mRefs;
    // Tactics URL that might or might not exist
    private boolean hasTactics;
    private String mTacticsUrl;

    //
    // Setup callbacks for ViewHolders
    //

    public interface Listener {

        /**
         * Passed to player and referee holders so they can ask the adapter about positions without
         * holding a reference to it.
         */
        int itemViewType(int position);

        int itemCount();

        boolean lastReferee(int position);
    }

    private Listener mInterface = new Listener() {
        @Override
        public int itemViewType(int position) {
            return getItemViewType(position);
        }

        @Override
        public int itemCount() {
            return getItemCount();
        }

        @Override
        public boolean lastReferee(int position) {
            return isLastReferee(position);
        }
    };

    public GameTeamsAdapter() {
        mHomeTeam = new ArrayList<>();
        mAwayTeam = new ArrayList<>();
        mRefs = new ArrayList<>();
        hasTactics = false;
        mTacticsUrl = "";
    }

    /**
     * Appends to the current lists instead of replacing them, then redraws everything; calling it
     * twice would list each role twice.
     */
    public void setData(List<IntervenerRole> homeTeam, List<IntervenerRole> awayTeam, List<RefereeRole> refs) {

        mHomeTeam.addAll(homeTeam);
        mAwayTeam.addAll(awayTeam);
        mRefs.addAll(refs);

        notifyDataSetChanged();
    }

    /**
     * An empty or null URL is ignored, and no method resets hasTactics once it is true.
     */
    public void setTactics(String tacticsUrl) {
        if (!TextUtils.isEmpty(tacticsUrl)) {
            mTacticsUrl = tacticsUrl;
            hasTactics = true;
        }
    }

    //region Firebase Management

    // Map GameLive icons to display them
    private GameTeamsBadgeItem[] getBadges(GameLiveEvent gameLiveEvent) {
        String firstPlayerId = gameLiveEvent.getFirstPlayerId();
        String secondPlayerId = gameLiveEvent.getSecondPlayerId();
        GameTeamsBadgeItem gameTeamsBadgeFirstItem = new GameTeamsBadgeItem();
        gameTeamsBadgeFirstItem.setPlayerId(firstPlayerId);
        // The event id serves as the badge id, which is how removeBadgesFromPlayers later finds
        // every badge an event created.
        gameTeamsBadgeFirstItem.setBadgeId(gameLiveEvent.getId());
        GameTeamsBadgeItem gameTeamsBadgeSecondItem = null;

        // For a substitution the first player gets the "on" badge and the second the "off" badge,
        // both tied to the same event id so one removal clears both.
        if (gameLiveEvent.getType().equals(GameAreaLiveGlobals.TYPE_MINUTE_EVENT) && gameLiveEvent.getSubtype().equals(GameAreaLiveGlobals.SUBTYPE_MINUTE_EVENT_SUBSTITUTUION)) {
            gameTeamsBadgeFirstItem.setIcon(R.drawable.game_area_live_icon_sub_on);
            gameTeamsBadgeFirstItem.setLabel(gameLiveEvent.getMinute());
            gameTeamsBadgeSecondItem = new GameTeamsBadgeItem(secondPlayerId, gameLiveEvent.getId(), R.drawable.game_area_live_icon_sub_off, gameLiveEvent.getMinute());
        } else {
            if (gameLiveEvent.getType().equals(GameAreaLiveGlobals.TYPE_MINUTE_EVENT)) { // minute
                if (gameLiveEvent.isOwnGoal()) {
                    gameTeamsBadgeFirstItem.setIcon(R.drawable.game_area_live_icon_own_goal);
                } else {
                    gameTeamsBadgeFirstItem.setIcon(GameAreaLiveGlobals
                        .getResourceForMinuteSubtype(gameLiveEvent));
                }
            } else if (gameLiveEvent.getType().equals(GameAreaLiveGlobals.TYPE_FREE_TEXT)) { //mvp
                // An assist free-text event can reach here only through updateBadge, since
                // addBadge filters with isBadgeEligible and updateBadge does not.
                gameTeamsBadgeFirstItem.setIcon(gameLiveEvent.getSubtype().equals(GameAreaLiveGlobals.SUBTYPE_FREE_TEXT_ASSIST) ? R.drawable.game_area_live_icon_assistance : R.drawable.game_area_live_icon_mvp);
            }
        }


        return new GameTeamsBadgeItem[]{gameTeamsBadgeFirstItem, gameTeamsBadgeSecondItem};
    }

    /**
     * Accepts free-text events only for MVP, and minute events only for goal, substitution,
     * yellow, second yellow and red card; any other type or subtype is rejected.
     */
    private boolean isBadgeEligible(GameLiveEvent gameLiveEvent) {
        if (gameLiveEvent.getType().equals(GameAreaLiveGlobals.TYPE_FREE_TEXT)) {
            if (gameLiveEvent.getSubtype().equals(GameAreaLiveGlobals.SUBTYPE_FREE_TEXT_MVP)) {//MVP
                return true;
            } else {
                return false;

            }
        } else if (!gameLiveEvent.getType().equals(GameAreaLiveGlobals.TYPE_MINUTE_EVENT)) {
            return false;
        }

        switch (gameLiveEvent.getSubtype()) {
            case GameAreaLiveGlobals.SUBTYPE_MINUTE_EVENT_GOAL:
            case GameAreaLiveGlobals.SUBTYPE_MINUTE_EVENT_SUBSTITUTUION:
            case GameAreaLiveGlobals.SUBTYPE_MINUTE_EVENT_YELLOW_CARD:
            case GameAreaLiveGlobals.SUBTYPE_MINUTE_EVENT_SECOND_YELLOW_CARD:
            case GameAreaLiveGlobals.SUBTYPE_MINUTE_EVENT_RED_CARD:
                return true;
        }
        return false;
    }

    public void addBadge(GameLiveEvent gameLiveEvent) {
        if (!isBadgeEligible(gameLiveEvent)) {
            return;
        }
        // With no first player id, no player row can be matched, so the event is skipped.
        if (TextUtils.isEmpty(gameLiveEvent.getFirstPlayerId())) {
            return;
        }
        GameTeamsBadgeItem[] gameTeamsBadgeItems = getBadges(gameLiveEvent);
        addBadgeToPlayer(gameTeamsBadgeItems[0]);
        if (gameTeamsBadgeItems[1] != null) {
            addBadgeToPlayer(gameTeamsBadgeItems[1]);
        }
    }

    /**
     * The home team is searched first, and the away team only when no home row has the player's
     * id.
     */
    private void addBadgeToPlayer(GameTeamsBadgeItem gameTeamsBadgeItem) {
        if (!addBadgeToTeamPlayer(gameTeamsBadgeItem, mHomeTeam)) {
            addBadgeToTeamPlayer(gameTeamsBadgeItem, mAwayTeam);
        }
    }

    /**
     * Returns true as soon as a row with a matching id is found, even when the badge was already
     * there, so the other team is not searched. Duplicates are detected through
     * GameTeamsBadgeItem's equals.
     */
    private boolean addBadgeToTeamPlayer(GameTeamsBadgeItem gameTeamsBadgeItem, List<IntervenerRole> team) {
        for (IntervenerRole player : team) {
            if (player != null && player.getId().equals(gameTeamsBadgeItem.getPlayerId())) {
                if (!player.getBadges().contains(gameTeamsBadgeItem)) {
                    player.getBadges().add(gameTeamsBadgeItem);
                    // The team list index is shifted by the tactics row to give the adapter position.
                    notifyItemChanged(team.indexOf(player) + (hasTactics ? 1 : 0));
                }
                return true;
            }
        }
        return false;
    }

    public void removeBadge(GameLiveEvent gameLiveEvent) {
        if (TextUtils.isEmpty(gameLiveEvent.getFirstPlayerId())) {
            return;
        }
        removeBadgesFromPlayers(gameLiveEvent.getId());
    }

    /**
     * Removes every badge with the given id, so both badges of a substitution are cleared.
     */
    private void removeBadgesFromPlayers(String badgeId) {
        // Each pass removes at most one badge, so the loop repeats until a pass removes nothing. A
        // substitution's two badges take two removing passes and a third, empty pass to stop.
        boolean removed;
        do {
            // The || short-circuits, so the away team is searched only in passes where the home
            // team had no badge with this id.
            removed = removeBadgesFromTeamPlayers(badgeId, mHomeTeam)
                    || removeBadgesFromTeamPlayers(badgeId, mAwayTeam);
        } while (removed);
    }

    private boolean removeBadgesFromTeamPlayers(String badgeId, List<IntervenerRole> team) {
        for (IntervenerRole player : team) {
            if (player != null) {
                int itemPosition = -1;
                // Only the index is recorded inside the loop; the removal happens after break,
                // because removing while iterating over the badge list would fail.
                for (GameTeamsBadgeItem gameTeamsBadgeItem : player.getBadges()) {
                    if (gameTeamsBadgeItem.getBadgeId().equals(badgeId)) {
                        itemPosition = player.getBadges().indexOf(gameTeamsBadgeItem);
                        break;
                    }
                }
                if (itemPosition > -1) {
                    player.getBadges().remove(itemPosition);
                    // The row index is shifted by one when the tactics row exists, matching the
                    // adapter position used by addBadgeToTeamPlayer.
                    notifyItemChanged(team.indexOf(player) + (hasTactics ? 1 : 0));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes every badge with this event id, then builds badges from the new event data; there is
     * no eligibility check here, unlike addBadge.
     */
    public void updateBadge(GameLiveEvent gameLiveEvent) {
        if (TextUtils.isEmpty(gameLiveEvent.getFirstPlayerId())) {
            return;
        }
        removeBadgesFromPlayers(gameLiveEvent.getId());
        GameTeamsBadgeItem[] gameTeamsBadgeItems = getBadges(gameLiveEvent);
        addBadgeToPlayer(gameTeamsBadgeItems[0]);
        if (gameTeamsBadgeItems[1] != null) {
            addBadgeToPlayer(gameTeamsBadgeItems[1]);
        }
    }
    //endregion

    //region RecyclerView Adapter Implementation

    @Override
    public int getItemCount() {
        if (mHomeTeam == null || mAwayTeam == null || mRefs == null) return 0;

        // The paired rows count once per index, not once per team. For example, 19 rows per team,
        // 4 referees and tactics give 19 + 4 + 1 = 24.
        return Math.max(mHomeTeam.size(), mAwayTeam.size()) + mRefs.size() + (hasTactics ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasTactics && position == 0) {
            return ITEM_VIEW_TYPE_TACTICS;
        }

        // From here, the position indexes the team and referee lists directly.
        position = hasTactics ? (position - 1) : position;

        Pair<IntervenerRole, IntervenerRole> itemRows = getPairOfRoles(position);

        if (itemRows != null) {
            // A pair counts as starters if either side is a MainPlayerRole, so a starter beside a
            // placeholder still gets the starter type; any pair that is neither starter nor
            // substitute is treated as the coach row.
            if (pairHasMainTeamPlayers(itemRows)) {

                // Must check first whether we are dealing with main players
                return ITEM_VIEW_TYPE_MAIN_PLAYER;

            } else if (pairHasSubstitutePlayers(itemRows)) {

                // Second level must check for substitute players
                return ITEM_VIEW_TYPE_SUBSTITUTE_PLAYER;
            } else {

                // If were are left with pairs of rows, we can dealing with coaches
                return ITEM_VIEW_TYPE_COACH;
            }
        }

        // if not player or coach, we are dealing with referees
        return ITEM_VIEW_TYPE_REFEREE;
    }

    @Override
    public GameTeamsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Starters and substitutes share one player layout, and every type not matched below,
        // which is tactics, gets the tactics layout.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if (viewType == ITEM_VIEW_TYPE_MAIN_PLAYER || viewType == ITEM_VIEW_TYPE_SUBSTITUTE_PLAYER) {

            View row = layoutInflater.inflate(R.layout.game_area_team_list_item_player, parent, false);

            return new GameTeamsPlayerViewHolder(row, mInterface);
        } else if (viewType == ITEM_VIEW_TYPE_REFEREE) {

            View row = layoutInflater.inflate(R.layout.game_area_team_list_item_referee, parent, false);

            return new GameTeamsRefereeViewHolder(row, mInterface);
        } else if (viewType == ITEM_VIEW_TYPE_COACH) {

            View row = layoutInflater.inflate(R.layout.game_area_team_list_item_coach, parent, false);

            return new GameTeamsCoachViewHolder(row);
        } else {

            View row = layoutInflater.inflate(R.layout.game_area_team_list_item_tactics, parent, false);

            return new GameTeamsTacticsViewHolder(row);
        }
    }

    @Override
    public void onBindViewHolder(GameTeamsViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (hasTactics && position == 0 && viewType == ITEM_VIEW_TYPE_TACTICS) {

            GameTeamsTacticsViewHolder tacticsViewHolder = (GameTeamsTacticsViewHolder) holder;
            tacticsViewHolder.bind(mTacticsUrl);
        } else {

            // Tactics is bound only at position 0; every other position is shifted back so it
            // indexes the team and referee lists.
            position = hasTactics ? (position - 1) : position;

            switch (viewType) {
                case ITEM_VIEW_TYPE_MAIN_PLAYER:
                case ITEM_VIEW_TYPE_SUBSTITUTE_PLAYER:
                    Pair<IntervenerRole, IntervenerRole> itemRows = getPairOfRoles(position);

                    if (itemRows == null) return;

                    GameTeamsPlayerViewHolder playerViewHolder = (GameTeamsPlayerViewHolder) holder;
                    playerViewHolder.bind(itemRows);

                    break;
                case ITEM_VIEW_TYPE_REFEREE:
                    // getReferee subtracts the paired-row count from the already-shifted position.
                    RefereeRole refereeRole = getReferee(position);

                    if (refereeRole == null) return;

                    GameTeamsRefereeViewHolder refereeViewHolder = (GameTeamsRefereeViewHolder) holder;
                    refereeViewHolder.bind(refereeRole);

                    break;
                case ITEM_VIEW_TYPE_COACH:
                    Pair<IntervenerRole, IntervenerRole> coachRows = getPairOfRoles(position);

                    if (coachRows == null) return;

                    GameTeamsCoachViewHolder coachViewHolder = (GameTeamsCoachViewHolder) holder;
                    coachViewHolder.bind(coachRows);
                    break;
            }
        }
    }

    //endregion

    //region Header Stick RecyclerView Decorator

    @Override
    public long getHeaderId(int position) {
        // The header id equals the row's view type, so all consecutive rows of one type share a
        // header, and the tactics row gets id 10.
        return getItemViewType(position);
    }

    @Override
    public GameTeamsHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerId) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if (hasTactics && headerId == 0) {
            return new GameTeamsHeaderViewHolder(layoutInflater.inflate(R.layout.dummy_header, parent, false));
        }

        return new GameTeamsHeaderViewHolder(layoutInflater.inflate(R.layout.common_list_item_double_text_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(GameTeamsHeaderViewHolder holder, int position) {
        // Starter headers are bound with the row's home/away pair, while substitute, coach and
        // referee headers get a text title; the tactics type binds nothing.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case ITEM_VIEW_TYPE_MAIN_PLAYER:
                holder.bind(getPairOfRoles(position));
                break;

            case ITEM_VIEW_TYPE_COACH:
            case ITEM_VIEW_TYPE_SUBSTITUTE_PLAYER:
            case ITEM_VIEW_TYPE_REFEREE:
                holder.bind(getHeaderTitle(holder.itemView.getContext(), viewType));
                break;
        }
    }

    //endregion

    //region Local methods

    private String getHeaderTitle(Context context, int viewType) {
        // Maps substitute 1, coach 2 and referee 3 to array indices 0, 1 and 2, so the string
        // array must hold at least three entries.
        return context.getResources().getStringArray(R.array.game_area_team_permanent_interveners)[viewType - 1];
    }

    private RefereeRole getReferee(int position) {
        int mainPlayers = Math.max(mHomeTeam.size(), mAwayTeam.size());

        // For example, with 19 paired rows, list position 20 maps to mRefs index 1.
        return mRefs.get(position - mainPlayers);
    }

    private Pair<IntervenerRole, IntervenerRole> getPairOfRoles(int position) {
        int roles = Math.max(mHomeTeam.size(), mAwayTeam.size());

        // Returning null at or past the paired rows tells callers the position belongs to the
        // referee section.
        if (position >= roles) {
            return null;
        }

        // Both lists are read at the same index, which throws if one is shorter, so the caller's
        // padding to equal length is required.
        return new Pair<>(mHomeTeam.get(position), mAwayTeam.get(position));
    }

    private boolean isLastReferee(int position) {
        // True only for the final adapter position, which is always a referee row when any
        // referees exist.
        return position == getItemCount() - 1;
    }

    private boolean pairHasMainTeamPlayers(Pair<IntervenerRole, IntervenerRole> itemRows) {
        // Either column having a starter is enough; placeholders on the other side do not change
        // the type.
        return itemRows.first instanceof MainPlayerRole || itemRows.second instanceof MainPlayerRole;
    }

    private boolean pairHasSubstitutePlayers(Pair<IntervenerRole, IntervenerRole> itemRows) {
        return itemRows.first instanceof SubstitutePlayerRole || itemRows.second instanceof SubstitutePlayerRole;
    }

    //endregion
}
