/*
 * Declares a single callback that receives a Player for an indexing action.
 */
package pt.android.fcporto.club.squad;

import pt.android.fcporto.models.Player;

public interface SquadIndexingInterface {
    void indexAction(Player player);
}
