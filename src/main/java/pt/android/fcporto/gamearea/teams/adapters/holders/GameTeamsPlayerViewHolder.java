/*
 * Renders a two-column row with one player on each side and a container of badge icons for each.
 * bind fills each side, or blanks it when the role is null or a NullablePlayerRole. It stores
 * player and team ids as view tags, decides the divider from the adapter listener, and then passes
 * the pair to bindPlayersBadges. That method empties both containers, adds a captain icon for
 * captains, and then calls addPlayerBadges. addPlayerBadges merges repeated goals and own goals
 * into one counted badge and drops plain yellow cards when a yellow-red card is present.
 */
package pt.android.fcporto.gamearea.teams.adapters.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import java.util.List;

import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.teams.adapters.GameTeamsAdapter;
import pt.android.fcporto.gamearea.teams.models.IntervenerRole;
import pt.android.fcporto.gamearea.teams.models.MainPlayerRole;
import pt.android.fcporto.gamearea.teams.models.NullablePlayerRole;
import pt.android.fcporto.gamearea.teams.models.PlayerRole;
import pt.android.fcporto.models.GameTeamsBadgeItem;
import pt.android.fcporto.utils.ColorUtils;

/**
 * The RecyclerView reuses instances across rows, so each bind sets visibility, enabled state and
 * badge contents again instead of relying on what a fresh view would have.
 */
public class GameTeamsPlayerViewHolder extends GameTeamsViewHolder {

    /**
     * Caps the children of one badge container, captain icon included, because addPlayerBadges
     * checks getChildCount before each add. For example, a captain with seven distinct badges
     * shows the captain icon and five of those badges.
     */
    private static final int MAX_NUMBER_OF_BADGES = 6;

    private TextView txtRightPlayerNumber;

    private TextView txtRightPlayerName;

    private TextView txtLeftPlayerNumber;

    private TextView txtLeftPlayerName;

    private View divider;

    private View layoutLeftPlayer;

    private View layoutRightPlayer;

    private LinearLayout badgeContainerLeft;

    private LinearLayout badgeContainerRight;

    /**
     * Used to read the item count and the next item's view type. When it is null, the divider
     * stays hidden.
     */
    private GameTeamsAdapter.Listener mInterface;

    public GameTeamsPlayerViewHolder(View itemView, GameTeamsAdapter.Listener mInterface) {
        super(itemView);
        txtLeftPlayerNumber = itemView.findViewById(R.id.playerNumberLeft);
        txtLeftPlayerName = itemView.findViewById(R.id.playerNameLeft);
        txtRightPlayerNumber = itemView.findViewById(R.id.playerNumberRight);
        txtRightPlayerName = itemView.findViewById(R.id.playerNameRight);
        divider = itemView.findViewById(R.id.divider);
        layoutLeftPlayer =  itemView.findViewById(R.id.leftPlayerLayout);
        layoutRightPlayer =  itemView.findViewById(R.id.rightPlayerLayout);
        badgeContainerLeft = itemView.findViewById(R.id.playerBadgeContainerLeft);
        badgeContainerRight = itemView.findViewById(R.id.playerBadgeContainerRight);
        this.mInterface = mInterface;
    }

    public void bind(Pair<IntervenerRole, IntervenerRole> players) {
        IntervenerRole leftPlayer = players.first;
        IntervenerRole rightPlayer = players.second;
        // An empty slot is disabled and its texts are set INVISIBLE, not GONE, so the slot keeps
        // its space in the layout.
        if (leftPlayer == null || leftPlayer instanceof NullablePlayerRole) {
            layoutLeftPlayer.setEnabled(false);
            txtLeftPlayerName.setVisibility(View.INVISIBLE);
            txtLeftPlayerNumber.setVisibility(View.INVISIBLE);
        } else {
            layoutLeftPlayer.setEnabled(true);
            // The player and team ids are stored on the layout as keyed tags so that code holding
            // only the view can read them back. getTeam() must not be null for a shown player.
            layoutLeftPlayer.setTag(R.id.game_area_teams_player_id_tag, leftPlayer.getId());
            layoutLeftPlayer.setTag(R.id.game_area_teams_player_team_id_tag, leftPlayer.getTeam().getId());
            txtLeftPlayerName.setVisibility(View.VISIBLE);
            txtLeftPlayerName.setText(leftPlayer.getName());
            txtLeftPlayerNumber.setVisibility(View.VISIBLE);
            // Any shown role is cast to PlayerRole, so it must be one, or a ClassCastException is
            // thrown.
            PlayerRole leftPlayerRole = (PlayerRole) leftPlayer;
            // -1 means there is no number, and the text is blanked so a reused view does not keep
            // an earlier number. For example, 9 shows "9" and -1 shows an empty string.
            if (leftPlayerRole.getNumber() != -1) {
                txtLeftPlayerNumber.setText(String.valueOf(leftPlayerRole.getNumber()));
            } else {
                txtLeftPlayerNumber.setText("");
            }
        }
        if (rightPlayer == null || rightPlayer instanceof NullablePlayerRole) {
            layoutRightPlayer.setEnabled(false);
            txtRightPlayerName.setVisibility(View.INVISIBLE);
            txtRightPlayerNumber.setVisibility(View.INVISIBLE);
        } else {
            layoutRightPlayer.setEnabled(true);
            layoutRightPlayer.setTag(R.id.game_area_teams_player_id_tag, rightPlayer.getId());
            layoutRightPlayer.setTag(R.id.game_area_teams_player_team_id_tag, rightPlayer.getTeam().getId());
            txtRightPlayerName.setVisibility(View.VISIBLE);
            txtRightPlayerName.setText(rightPlayer.getName());
            txtRightPlayerNumber.setVisibility(View.VISIBLE);
            PlayerRole rightPlayerRole = (PlayerRole) rightPlayer;
            if (rightPlayerRole.getNumber() != -1) {
                txtRightPlayerNumber.setText(String.valueOf(rightPlayerRole.getNumber()));
            } else {
                txtRightPlayerNumber.setText("");
            }
        }

        // The divider is hidden on the last item and whenever no listener is set. With 20 items,
        // position 19 fails the check 19 < 19 and hides it.
        if (mInterface == null || !(getAdapterPosition() < (mInterface.itemCount() - 1))) {
            divider.setVisibility(View.GONE);
        } else {
            // Otherwise the divider shows only when the next item has a different view type, so a
            // run of rows of this type gets a single divider after its last row.
            divider.setVisibility(mInterface.itemViewType(getAdapterPosition() + 1) == getItemViewType() ? View.GONE : View.VISIBLE);
        }

        bindPlayersBadges(players);
    }

    private void bindPlayersBadges(Pair<IntervenerRole, IntervenerRole> players) {
        IntervenerRole leftPlayerRole = players.first;
        IntervenerRole rightPlayerRole = players.second;

        LayoutInflater inflater = (LayoutInflater) itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both containers start GONE and empty so a reused row loses its old badges. A container
        // becomes VISIBLE again only when the captain icon is added or its badge list is
        // non-empty.
        badgeContainerLeft.setVisibility(View.GONE);
        badgeContainerRight.setVisibility(View.GONE);

        badgeContainerLeft.removeAllViews();
        badgeContainerRight.removeAllViews();

        // The captain icon is added before any other badge, so it comes first and counts toward
        // the six-child cap.
        if (leftPlayerRole instanceof MainPlayerRole && ((MainPlayerRole)leftPlayerRole).isCaptain()) {
            addCaptainBadge(inflater, badgeContainerLeft);
        }
        if (rightPlayerRole instanceof MainPlayerRole && ((MainPlayerRole)rightPlayerRole).isCaptain()) {
            addCaptainBadge(inflater, badgeContainerRight);
        }

        // A null role gets no badges. A NullablePlayerRole still has its getBadges list drawn.
        if (leftPlayerRole != null) {
            List<GameTeamsBadgeItem> badges = leftPlayerRole.getBadges();
            addPlayerBadges(inflater, badgeContainerLeft, leftPlayerRole, badges);
        }
        if (rightPlayerRole != null) {
            List<GameTeamsBadgeItem> badges = rightPlayerRole.getBadges();
            addPlayerBadges(inflater, badgeContainerRight, rightPlayerRole, badges);
        }
    }

    private void addCaptainBadge(LayoutInflater inflater, LinearLayout parent) {
        View captainBadge = inflater.inflate(R.layout.game_area_team_list_item_player_badges, parent, false);
        ImageView captainBadgeIcon = captainBadge.findViewById(R.id.playerBadgeIcon);
        captainBadgeIcon.setImageResource(R.drawable.game_area_captain);
        parent.setVisibility(View.VISIBLE);
        parent.addView(captainBadge);
    }

    /**
     * Adds one view per badge in list order, with merging and skipping. For example, the badges
     * goal, yellow, goal, yellow-red give a goal badge labelled 2 and a yellow-red badge with its
     * minute label; the yellow and the second goal are skipped.
     */
    private void addPlayerBadges(LayoutInflater inflater, LinearLayout parent, IntervenerRole player, List<GameTeamsBadgeItem> badges) {
        if (badges == null) {
            return;
        }
        int goalsScored = 0;
        int ownGoalsScored = 0;
        for (GameTeamsBadgeItem badgeItem : badges) {
            // goalsScored and ownGoalsScored act as first-seen flags. They stay 0 until the first
            // badge of that kind is drawn and then hold the total, so every later badge of that
            // kind is skipped.
            if (badgeItem.getIcon() == R.drawable.game_area_live_icon_goal && goalsScored > 0) {
                continue;
            } else if (badgeItem.getIcon() == R.drawable.game_area_live_icon_own_goal && ownGoalsScored > 0) {
                continue;
            } else if (badgeItem.getIcon() == R.drawable.game_area_live_icon_card_yellow && hasDoubleYellow(player.getBadges())) {
                continue;
            }

            View badgeItemView = inflater.inflate(R.layout.game_area_team_list_item_player_badges, parent, false);
            if (badgeItem.getIcon() == R.drawable.game_area_live_icon_goal) {
                // The count covers the whole list, not only the badges seen so far, so the single
                // goal badge shows the final total. The label is written only when the total is
                // above 1.
                goalsScored = getGoalsScored(badges);
                setGoalsScoredBadgeLabel(badgeItemView, goalsScored);
            } else if (badgeItem.getIcon() == R.drawable.game_area_live_icon_own_goal) {
                ownGoalsScored = getOwnGoalsScored(badges);
                setOwnGoalsScoredBadgeLabel(badgeItemView, ownGoalsScored);
            } else {
                setMinuteBadgeLabel(badgeItem, badgeItemView);
            }

            ImageView badgeIcon = badgeItemView.findViewById(R.id.playerBadgeIcon);
            badgeIcon.setImageResource(badgeItem.getIcon());
            // Badges past the cap are still inflated and configured but are not added, and the
            // loop runs to the end.
            if (parent.getChildCount() < MAX_NUMBER_OF_BADGES) {
                parent.addView(badgeItemView);
            }
        }
        // A non-empty list makes the container visible. An empty list leaves it GONE unless the
        // captain icon was added.
        if (!badges.isEmpty()) {
            parent.setVisibility(View.VISIBLE);
        }
    }

    private void setGoalsScoredBadgeLabel(View parent, int goalsScored) {
        if (goalsScored > 1) {
            TextView label = parent.findViewById(R.id.playerBadgeLabel);
            label.setText(String.valueOf(goalsScored));
        }
    }

    /**
     * Uses the same above-1 rule as goals, but the count is drawn in the orange_stream colour,
     * resolved through the app-wide context.
     */
    private void setOwnGoalsScoredBadgeLabel(View parent, int ownGoalsScored) {
        if (ownGoalsScored > 1) {
            TextView label = parent.findViewById(R.id.playerBadgeLabel);
            label.setText(String.valueOf(ownGoalsScored));
            label.setTextColor(ColorUtils.getColor(ContextProvider.getAppContext(), R.color.orange_stream));
        }
    }

    /**
     * A non-empty label gets an apostrophe appended, so "45" becomes "45'". A null or empty label
     * leaves the layout's default text.
     */
    private void setMinuteBadgeLabel(GameTeamsBadgeItem badgeItem, View parent) {
        if (!TextUtils.isEmpty(badgeItem.getLabel())) {
            TextView label = parent.findViewById(R.id.playerBadgeLabel);
            label.setText(badgeItem.getLabel().concat("'"));
        }
    }

    /**
     * Counts badges with the goal icon. For example, goal, yellow, goal gives 2.
     */
    private int getGoalsScored(List<GameTeamsBadgeItem> badges) {
        int result = 0;
        for (GameTeamsBadgeItem badge : badges) {
            if (badge.getIcon() == R.drawable.game_area_live_icon_goal) {
                result++;
            }
        }
        return result;
    }

    private int getOwnGoalsScored(List<GameTeamsBadgeItem> badges) {
        int result = 0;
        for (GameTeamsBadgeItem badge : badges) {
            if (badge.getIcon() == R.drawable.game_area_live_icon_own_goal) {
                result++;
            }
        }
        return result;
    }

    /**
     * Returns true at the first yellow-red badge. An empty list gives false.
     */
    private boolean hasDoubleYellow(List<GameTeamsBadgeItem> badges) {
        for (GameTeamsBadgeItem badge : badges) {
            if (badge.getIcon() == R.drawable.game_area_live_icon_card_yellow_red) {
                return true;
            }
        }
        return false;
    }

}
